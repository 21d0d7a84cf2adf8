// Stand-in for the host's net.minecraft.commands.CommandSourceStack: only what the mod calls, enough to compile and run it.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: a player, or the console when the player is null. */
public class CommandSourceStack implements SharedSuggestionProvider {

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final int permissionLevel;

    /** The player may be null: the source is then the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String textName, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public String getTextName() {
        return textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    /** The broadcast flag is accepted, but feedback only goes to this source. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
