// Stand-in for the host's net.minecraft.server.level.ServerPlayer: a player on the server, keeping all it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Chat lines sent to this player, in order. */
    public final List<Component> chatLog = new ArrayList<>();
    /** Action bar lines sent to this player, in order. */
    public final List<Component> actionBarLog = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** 4 for an operator, 0 otherwise. */
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public void sendSystemMessage(Component message) {
        chatLog.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBarLog : chatLog).add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getGameProfile().getName(), getPermissionLevel());
    }

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    /** Closes any open menu and opens the provider's; empty when it made none. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Sounds are not played by this stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
