package com.teldatix.command;

import com.teldatix.model.Claim;
import com.teldatix.model.PlayerProfile;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.teldatix.util.Worlds;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * The operator-only {@code /teldatix} tree: protection bypass and claiming land of any type.
 */
public final class AdminCommands {

    private AdminCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(literal("teldatix").requires(Perms::isOp)
                .then(literal("bypass").executes(AdminCommands::bypass))
                .then(literal("claim").then(argument("type", StringArgumentType.word())
                        .suggests(Suggestions.CLAIM_TYPES)
                        .executes(AdminCommands::claim))));
    }

    /** Flips the operator's own bypass; Perms.bypassing honours it only while they are an operator. */
    private static int bypass(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        PlayerProfile profile = store.profile(player);
        profile.setAdminBypass(!profile.adminBypass());
        store.markDirty();
        Msg.ok(c.getSource(), profile.adminBypass()
                ? Msg.warn("Bypass on. Claim protection no longer stops you.")
                : Msg.info("Bypass off."));
        return 1;
    }

    /**
     * Makes the chunk the operator stands in land of the given type, replacing any claim on it:
     * the operator's own faction or personal land, or server land. The limits of /f claim do not apply.
     */
    private static int claim(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Claim.Type type = Claim.Type.byId(StringArgumentType.getString(c, "type"));
        if (type == null) {
            Msg.fail(c.getSource(), Msg.bad("Unknown claim type."));
            return 0;
        }
        ChunkPos chunk = player.chunkPosition();
        String dimension = Worlds.dimensionId(player.level());
        String name = player.getGameProfile().getName();
        store.putClaim(switch (type) {
            case FACTION -> Claim.faction(dimension, chunk.x, chunk.z, CommandUtil.ownFaction(c).id(), name);
            case PERSONAL -> Claim.personal(dimension, chunk.x, chunk.z, player.getUUID(), name);
            default -> Claim.server(type, dimension, chunk.x, chunk.z, name);
        });
        Msg.ok(c.getSource(), Msg.good("Chunk " + chunk.x + ", " + chunk.z + " is now " + type.display() + "."));
        return 1;
    }
}
