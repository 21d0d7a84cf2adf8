/*
 * Claim protection, PvP gating, death and kill stats, explosion filtering, faction chat routing
 * and login/logout bookkeeping, all as NeoForge event handlers. The protection handlers follow one
 * path: find the claim for a position through Territory, ask Territory.allows (or pvpAllowed)
 * whether the player may act, then cancel the event and explain the refusal on the action bar
 * through deny. Handlers that touch stored data first fetch the FactionStore and stop if it is
 * null, then call markDirty after changing profiles or factions. Logout also calls
 * CisNetwork.forget, which clears that player's panel state.
 */
package com.teldatix.protect;

import com.teldatix.config.CisConfig;
import com.teldatix.gui.FactionMenu;
import com.teldatix.gui.GuiPage;
import com.teldatix.job.JobSite;
import com.teldatix.job.JobSites;
import com.teldatix.model.ChatChannel;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Relation;
import com.teldatix.net.CisNetwork;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Worlds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * All the claim protection plus the faction-flavoured gameplay hooks:
 * jobsite stations, death and kill tracking, kill-based war points, faction chat
 * and login/logout bookkeeping.
 */
public final class ProtectionEvents {

    // ─────────────────────────── Block protection ────────────────────────────

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        // Only breaks by a server player are checked. The claim may be null on unclaimed ground
        // and is passed to Territory.allows as is, unlike the right-click handler, which returns
        // early on null.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        Claim claim = Territory.at(event.getLevel(), event.getPos());
        // Cancelling the event is what stops the break; deny only tells the player why.
        if (!Territory.allows(player, claim, Territory.Action.BUILD)) {
            event.setCanceled(true);
            deny(player, claim, "break blocks");
        }
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by any entity other than a server player pass through unchecked.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Claim claim = Territory.at(event.getLevel(), event.getPos());
        if (!Territory.allows(player, claim, Territory.Action.BUILD)) {
            event.setCanceled(true);
            deny(player, claim, "build");
        }
    }

    /** Right-clicking blocks: containers, jobsites and general interaction. */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = player.level();
        BlockPos pos = event.getPos();

        // Jobsite stations hijack the interaction: open the GUI instead of the
        // underlying block (furnace, crafting table, …).
        FactionStore store = FactionStore.get();
        // Jobsites are matched only on the main-hand event, so a station opens once per click; the
        // off-hand event falls through to the claim check below.
        if (store != null && event.getHand() == InteractionHand.MAIN_HAND) {
            JobSite site = JobSites.at(store, level, pos);
            if (site != null) {
                // Cancelling stops the underlying block's own use. The return skips the claim
                // check, so a station opens even in a claim that denies interaction.
                event.setCanceled(true);
                FactionMenu.open(player, GuiPage.JOB_STATION, site.key());
                return;
            }
        }

        // Unclaimed ground returns here, so any block use outside claims is allowed.
        Claim claim = Territory.at(level, new ChunkPos(pos));
        if (claim == null) return;

        // Container status comes from the block entity. A chest counts as CONTAINER, while a block
        // without a container block entity, such as a door, counts as INTERACT.
        boolean container = level.getBlockEntity(pos) instanceof Container;
        Territory.Action action = container ? Territory.Action.CONTAINER : Territory.Action.INTERACT;
        if (!Territory.allows(player, claim, action)) {
            event.setCanceled(true);
            deny(player, claim, container ? "open containers" : "use blocks");
        }
    }

    /** Right-clicking entities: item frames, villagers, animals and the like. */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Right-clicking a player skips every check below.
        if (event.getTarget() instanceof Player) return; // Other players are never blocked here.
        Claim claim = Territory.at(player.level(), event.getTarget().chunkPosition());
        // Entities that are containers themselves, such as chest minecarts, need container rights
        // rather than plain interaction rights.
        Territory.Action action = event.getTarget() instanceof Container
                ? Territory.Action.CONTAINER : Territory.Action.INTERACT;
        if (!Territory.allows(player, claim, action)) {
            event.setCanceled(true);
            deny(player, claim, "interact here");
        }
    }

    /** Attacking non-player, non-hostile entities inside claims. */
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity target = event.getTarget();
        if (target instanceof Player) return; // PvP governed by pvpAllowed below.
        if (target instanceof Enemy) return;  // Always fair game for defence.
        // Hanging entities and armour stands are judged as BUILD. Every other non-hostile,
        // non-player target is judged as INTERACT.
        boolean decoration = target instanceof HangingEntity || target instanceof ArmorStand;
        // The claim is taken from the target's chunk, not the attacker's, so hitting across a
        // claim border obeys the target's side.
        Claim claim = Territory.at(player.level(), target.chunkPosition());
        // Item frames, paintings and armour stands count as building, not hurting.
        Territory.Action action = decoration ? Territory.Action.BUILD : Territory.Action.INTERACT;
        if (!Territory.allows(player, claim, action)) {
            event.setCanceled(true);
            deny(player, claim, decoration ? "break things" : "hurt animals here");
        }
    }

    // ────────────────────────────────── PvP ──────────────────────────────────

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage to players is gated. The source's causing entity is used, so an arrow shot
        // by a player counts as that player's attack.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Entity source = event.getSource().getEntity();
        // Non-player damage and self-damage pass untouched.
        if (!(source instanceof ServerPlayer attacker) || attacker == victim) return;
        if (!Territory.pvpAllowed(attacker, victim)) {
            // The attacker alone is told; the victim gets no message.
            event.setCanceled(true);
            Msg.actionBar(attacker, Component.literal("PvP is disabled here").withStyle(ChatFormatting.RED));
        }
    }

    /** Deaths and kills: stats and war points between hostile factions. */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        FactionStore store = FactionStore.get();
        if (store == null) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        // Every player death is counted, including falls and suicides, before the killer is looked
        // at.
        store.profile(victim).addDeath();

        // A kill is credited only when the killer is a different player.
        if (event.getSource().getEntity() instanceof ServerPlayer killer && killer != victim) {
            store.profile(killer).addKill();

            Faction killerFaction = store.factionOf(killer.getUUID());
            Faction victimFaction = store.factionOf(victim.getUUID());
            // Both players must be in factions, and hostility is read from the killer's faction
            // toward the victim's. With warPointsPerKill at 5, the killer's faction gains 5 and
            // the victim's loses 5, so the exchange is zero-sum.
            if (killerFaction != null && victimFaction != null
                    && killerFaction.relationTo(victimFaction.id()).hostile()) {
                int points = CisConfig.get().warPointsPerKill;
                killerFaction.addWarPoints(points);
                victimFaction.addWarPoints(-points);
                store.messageFaction(killerFaction, Msg.good(
                        killer.getGameProfile().getName() + " killed " + victim.getGameProfile().getName()
                                + " (+" + points + " war points)"));
                store.messageFaction(victimFaction, Msg.bad(
                        victim.getGameProfile().getName() + " was killed by " + killer.getGameProfile().getName()
                                + " (-" + points + " war points)"));
            }
        }
        // Reached on every player death, because the death count always changes.
        store.markDirty();
    }

    // ───────────────────────────── Explosions ────────────────────────────────

    @SubscribeEvent
    public void onDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        String dimension = Worlds.dimensionId(level);
        FactionStore store = FactionStore.get();
        if (store == null) return;
        // Only the block list is filtered. The explosion still happens and its entity effects are
        // untouched. Each block looks up its own chunk, so a blast on a claim border can break
        // blocks on one side only.
        event.getAffectedBlocks().removeIf(pos -> {
            ChunkPos cp = new ChunkPos(pos);
            Claim claim = store.claimAt(dimension, cp.x, cp.z);
            return !Territory.allowsExplosions(claim);
        });
    }

    // ─────────────────────────── Faction chat ────────────────────────────────

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        FactionStore store = FactionStore.get();
        // With faction chat disabled in config, every message stays in normal chat.
        if (store == null || !CisConfig.get().factionChatEnabled) return;
        ServerPlayer player = event.getPlayer();
        PlayerProfile profile = store.profile(player);
        ChatChannel channel = profile.chatChannel();
        if (channel == ChatChannel.PUBLIC) return; // Normal chat; other mods format it.

        Faction faction = store.factionOf(player.getUUID());
        if (faction == null) {
            // A player with a non-public channel but no faction is reset to PUBLIC. Because the
            // event is not cancelled, this message still goes to normal chat.
            profile.setChatChannel(ChatChannel.PUBLIC); // No faction, no channel.
            return;
        }
        // Cancelling keeps the line out of public chat; it is delivered only through
        // sendToChannel.
        event.setCanceled(true);
        sendToChannel(store, player, faction, channel, event.getRawText());
    }

    /** Sends one chat line to the player's faction, and for the ally channel to its allies too. */
    public static void sendToChannel(FactionStore store, ServerPlayer player, Faction faction,
                                     ChatChannel channel, String text) {
        // Lines look like "[channel] Name: text", with the tag in the channel's colour and the
        // text in grey.
        MutableComponent message = Component.literal("[" + channel.display() + "] " )
                .withStyle(channel.color())
                .append(Component.literal(player.getGameProfile().getName() + ": ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
        store.messageFaction(faction, message);
        // Ally lines go to the sender's faction first, then to each other faction whose relation
        // toward the sender's faction is ALLY. The id check keeps the sender's faction from
        // receiving the line twice.
        if (channel == ChatChannel.ALLY) {
            for (Faction other : store.factions()) {
                if (!other.id().equals(faction.id())
                        && other.relationTo(faction.id()) == Relation.ALLY) {
                    store.messageFaction(other, message);
                }
            }
        }
    }

    // ───────────────────────────── Lifecycle ─────────────────────────────────

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        FactionStore store = FactionStore.get();
        if (store == null) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerProfile profile = store.profile(player);
        profile.touch();

        Faction faction = store.factionOf(player.getUUID());
        // A faction with no matching member record is treated like no faction, and the greeting is
        // skipped.
        Member member = faction == null ? null : faction.member(player.getUUID());
        if (faction != null && member != null) {
            // Keep the stored member name current.
            if (!player.getGameProfile().getName().equals(member.name())) {
                member.setName(player.getGameProfile().getName());
            }
            // Team sync runs on every login of a faction member, not only after a rename.
            store.syncTeam(faction);
            Msg.tell(player, Msg.info("You are ")
                    .append(Component.literal(member.rank().display()).withStyle(member.rank().color()))
                    .append(Component.literal(" of "))
                    .append(Component.literal(faction.displayName()).withStyle(faction.chatColor())));
            // An empty message of the day prints nothing.
            if (!faction.motd().isEmpty()) {
                Msg.tell(player, Component.literal(faction.motd())
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
            }
        }
        // Marked dirty on every login, because touch always updates the profile.
        store.markDirty();
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        FactionStore store = FactionStore.get();
        if (store == null) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            store.profile(player).touch();
            // Clearing panel state means a reconnect must send ClientHello again before hasPanel
            // is true, and the next openPanel starts from the overview default.
            CisNetwork.forget(player.getUUID());
            store.markDirty();
        }
    }

    // ─────────────────────────────── helper ──────────────────────────────────

    private static void deny(ServerPlayer player, Claim claim, String verb) {
        // The refusal reads "You cannot <verb> in " followed by the claim's label as Territory
        // renders it for this player.
        MutableComponent message = Component.literal("You cannot " + verb + " in ")
                .withStyle(ChatFormatting.RED)
                .append(Territory.label(claim, player));
        Msg.actionBar(player, message);
    }
}
