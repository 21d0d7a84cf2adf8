/*
 * Runs the war lifecycle between factions: a justified case, a declared war, chunk sieges, and an
 * end by white peace, surrender, capital capture or timeout. justify creates a War in the
 * FactionStore and declare turns it active, so launchAttack only works after both. Sieges live in
 * a static list shared by every method here, and tick is what advances them. On each call, tick
 * first expires stale wars, then counts players in each sieged chunk and either captures the chunk
 * or drops a collapsed siege. endWar is the single exit for active wars: it clears their sieges,
 * resets relations and announces the result.
 */
package com.teldatix.war;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Relation;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Outcome;
import com.teldatix.util.Perms;
import com.teldatix.util.Worlds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Conquest. War is not something you do on a whim: you draw up a justification,
 * which has to be declared within a time window. Once declared, the war goes
 * loud when sirens are enabled: server wide broadcasts and horns. Then you
 * march on a border chunk and hold it.
 *
 * A faction conquers outside in. Only border chunks can be attacked, while the
 * capital is always open, which funnels every war towards the capital.
 */
public final class WarManager {

    /**
     * Each entry is one attacked chunk. The lookups below scan this list linearly, and siegeAt
     * relies on at most one siege per chunk, which launchAttack enforces before adding.
     */
    private static final List<Siege> sieges = new ArrayList<>();

    private static final int COLLAPSE_GRACE_TICKS = 200;

    private WarManager() {
    }

    /**
     * Returns the live list itself, not a copy, so a caller that changes it changes the siege
     * state that tick works on.
     */
    public static List<Siege> sieges() {
        return sieges;
    }

    /**
     * Matches the faction as either side and ignores case, so a siege the faction leads and one it
     * suffers are both returned, in list order.
     */
    public static List<Siege> siegesOf(String factionId) {
        List<Siege> result = new ArrayList<>();
        for (Siege siege : sieges) {
            if (siege.attackerId().equalsIgnoreCase(factionId) || siege.defenderId().equalsIgnoreCase(factionId)) {
                result.add(siege);
            }
        }
        return result;
    }

    /** Counts only the sieges a faction leads, which are what its tier's military capacity limits. */
    public static int attacksOf(String factionId) {
        // Unlike siegesOf, defended sieges are not counted, so a faction under attack on many
        // chunks can still launch up to its own capacity.
        int count = 0;
        for (Siege siege : sieges) {
            if (siege.attackerId().equalsIgnoreCase(factionId)) {
                count++;
            }
        }
        return count;
    }

    public static Siege siegeAt(String dimension, int chunkX, int chunkZ) {
        for (Siege siege : sieges) {
            if (siege.sameChunk(dimension, chunkX, chunkZ)) {
                return siege;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------
    // casus belli
    // -------------------------------------------------------------------

    public static Outcome justify(ServerPlayer player, Faction attacker, Faction defender, String reason) {
        // The checks run in order and the justification cost is withdrawn only after all the free
        // checks pass, so a refused request costs nothing; if withdraw fails, no War is stored.
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        if (attacker.id().equals(defender.id())) {
            return Outcome.fail("A faction cannot justify a war against itself");
        }
        if (!Perms.can(player, attacker, FactionPermission.DECLARE_WAR)) {
            return Outcome.fail("Your rank cannot draw up a casus belli");
        }
        if (defender.flag(FactionFlag.PEACEFUL)) {
            return Outcome.fail(defender.displayName() + " is a peaceful faction and cannot be attacked");
        }
        if (store.openWarBetween(attacker.id(), defender.id()) != null) {
            return Outcome.fail("There is already a case open against " + defender.displayName());
        }
        if (config.warJustifyCost > 0 && !attacker.withdraw(config.warJustifyCost)) {
            return Outcome.fail("Drawing up a casus belli costs " + config.money(config.warJustifyCost));
        }

        // A full war only when both tiers allow it, otherwise a raid.
        War.Kind kind = attacker.tier().fullWar() && defender.tier().fullWar()
                ? War.Kind.WAR : War.Kind.RAID;

        // The minutes are widened to long before the multiply, so a large config value cannot
        // overflow int. For example, 30 minutes gives now plus 1,800,000 ms.
        long expiry = System.currentTimeMillis() + config.warJustificationMinutes * 60_000L;
        War war = new War(attacker.id(), defender.id(), kind, reason, expiry);
        store.putWar(war);

        store.messageFaction(attacker, Msg.warn("A " + kind.display().toLowerCase(java.util.Locale.ROOT)
                + " against " + defender.displayName() + " has been justified: " + reason));
        store.messageFactionWithPermission(defender, FactionPermission.DECLARE_WAR,
                Msg.bad(attacker.displayName() + " is building a case for war against you."));
        return Outcome.ok("Casus belli drawn up. Declare within "
                + config.warJustificationMinutes + " minutes.");
    }

    /**
     * Needs a stored War for this pair that is still JUSTIFIED, so declaring twice or without
     * justify fails at the state check.
     */
    public static Outcome declare(ServerPlayer player, Faction attacker, Faction defender) {
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        if (!Perms.can(player, attacker, FactionPermission.DECLARE_WAR)) {
            return Outcome.fail("Your rank cannot declare war");
        }
        War war = store.war(War.key(attacker.id(), defender.id()));
        if (war == null || war.state() != War.State.JUSTIFIED) {
            return Outcome.fail("Justify the war first");
        }
        // A stale justification is ended here as well as by expireWars, so a player who tries to
        // declare after the deadline sees it closed at once rather than on the next tick.
        if (war.expired()) {
            war.end("justification expired");
            store.markDirty();
            return Outcome.fail("That justification has gone stale, draw up a new one");
        }
        // The capital requirement applies only to full wars, so a RAID between lower tiers can be
        // declared by a faction with no capital.
        if (war.kind() == War.Kind.WAR && config.capitalRequiredForWar && !attacker.hasCapital()) {
            return Outcome.fail("Nominate a capital first with /f capital set");
        }

        // The expiry is replaced: from here on War.expired measures the war duration, not the
        // justification window, and expireWars will route this war through endWar when it runs
        // out.
        war.declare(System.currentTimeMillis() + config.warDurationMinutes * 60_000L);
        store.setMutualRelation(attacker, defender, Relation.WAR);
        store.markDirty();

        Component siren = Component.literal("WAR: ").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                .append(Component.literal(attacker.displayName()).withStyle(attacker.chatColor()))
                .append(Component.literal(" has declared " + war.kind().display().toLowerCase(java.util.Locale.ROOT)
                        + " on ").withStyle(ChatFormatting.RED))
                .append(Component.literal(defender.displayName()).withStyle(defender.chatColor()));
        // With sirens on, every online player sees the declaration and both sides hear the horn;
        // with sirens off, only the two factions get the same message silently.
        if (config.warSiren) {
            broadcast(store.server(), siren);
            playSiren(store, attacker);
            playSiren(store, defender);
        } else {
            store.messageFaction(attacker, siren);
            store.messageFaction(defender, siren);
        }
        return Outcome.ok("War declared on " + defender.displayName() + ".");
    }

    // -------------------------------------------------------------------
    // sieges
    // -------------------------------------------------------------------

    public static Outcome launchAttack(ServerPlayer player, String dimension, int chunkX, int chunkZ) {
        // The attacker is the player's own faction and the defender is whoever owns the claim at
        // the chunk, so a player cannot attack on behalf of another faction or target wilderness
        // or non-faction claims.
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction attacker = store.factionOf(player.getUUID());
        if (attacker == null) {
            return Outcome.fail("You are not in a faction");
        }
        if (!Perms.can(player, attacker, FactionPermission.CONQUER)) {
            return Outcome.fail("Your rank cannot lead an attack");
        }

        Claim claim = store.claimAt(dimension, chunkX, chunkZ);
        if (claim == null || claim.type() != Claim.Type.FACTION) {
            return Outcome.fail("That chunk is not faction territory");
        }
        Faction defender = store.faction(claim.factionId());
        if (defender == null) {
            return Outcome.fail("That chunk has no owner left");
        }
        if (defender.id().equals(attacker.id())) {
            return Outcome.fail("That chunk is already yours");
        }
        if (defender.flag(FactionFlag.PEACEFUL)) {
            return Outcome.fail("That territory is protected as peaceful");
        }

        // activeWarBetween has to find a declared war; a merely justified war does not allow
        // sieges.
        War war = store.activeWarBetween(attacker.id(), defender.id());
        if (war == null) {
            return Outcome.fail("You are not at war with " + defender.displayName());
        }
        if (siegeAt(dimension, chunkX, chunkZ) != null) {
            return Outcome.fail("That chunk is already under attack");
        }

        // Each tier caps how many attacks can run at once.
        if (attacksOf(attacker.id()) >= attacker.tier().militaryCapacity()) {
            return Outcome.fail("Tier " + attacker.tier().display() + " can only run "
                    + attacker.tier().militaryCapacity() + " attack(s) at once");
        }

        // A capital chunk skips the border test, so it can be hit from anywhere, while every other
        // chunk must be on the defender's border.
        boolean capital = defender.isCapital(dimension, chunkX, chunkZ);
        if (!capital && !store.isBorderChunk(dimension, chunkX, chunkZ, defender.id())) {
            return Outcome.fail("Only border chunks can be attacked, work inwards");
        }

        // The player must be in the target chunk or one of its eight neighbours in the same
        // dimension. For a target at 10, 5, standing in chunk 11, 4 passes, but 12, 5 fails
        // because the x distance is 2.
        ChunkPos here = player.chunkPosition();
        if (Math.abs(here.x - chunkX) > 1 || Math.abs(here.z - chunkZ) > 1
                || !Worlds.dimensionId(player.level()).equals(dimension)) {
            return Outcome.fail("You have to be at the chunk you are attacking");
        }

        // The siege length is passed in as seconds times 20; for example, a 60 second raid gives
        // the Siege 1200. Raids and full wars read separate config values.
        int seconds = war.kind() == War.Kind.WAR ? config.siegeSecondsWar : config.siegeSecondsRaid;
        Siege siege = new Siege(war.key(), attacker.id(), defender.id(), dimension, chunkX, chunkZ,
                capital, player.getGameProfile().getName(), seconds * 20);
        // The siege only advances once tick sees it; launching it just registers it and alerts
        // both sides.
        sieges.add(siege);

        Component alert = Component.literal(capital ? "THE CAPITAL IS UNDER ATTACK: " : "Chunk under attack: ")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                .append(Component.literal(chunkX + ", " + chunkZ).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" by " + attacker.displayName()).withStyle(attacker.chatColor()));
        store.messageFaction(defender, alert);
        playSiren(store, defender);
        store.messageFaction(attacker, Msg.warn("Attack launched on " + chunkX + ", " + chunkZ
                + ". Hold the chunk for " + seconds + "s."));
        return Outcome.ok("Attack launched. Stand your ground in the chunk.");
    }

    /**
     * Either war permission allows a rally. The point is the player's exact position in their
     * current dimension, and every online member hears a short pling.
     */
    public static Outcome callRally(ServerPlayer player) {
        FactionStore store = FactionStore.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction faction = store.factionOf(player.getUUID());
        if (faction == null) {
            return Outcome.fail("You are not in a faction");
        }
        if (!Perms.can(player, faction, FactionPermission.DECLARE_WAR)
                && !Perms.can(player, faction, FactionPermission.CONQUER)) {
            return Outcome.fail("Your rank cannot call a rally");
        }
        faction.setRally(Worlds.dimensionId(player.level()), player.getX(), player.getY(), player.getZ());
        store.markDirty();
        store.messageFaction(faction, Component.literal("RALLY: ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal(player.getGameProfile().getName() + " is calling everyone to "
                        + faction.rallyDescription()).withStyle(ChatFormatting.YELLOW)));
        for (ServerPlayer member : store.onlineMembers(faction)) {
            member.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 1.0f, 1.2f);
        }
        return Outcome.ok("Rally point set.");
    }

    // -------------------------------------------------------------------
    // peace
    // -------------------------------------------------------------------

    public static Outcome offerWhitePeace(ServerPlayer player, Faction own, Faction other) {
        // The same call both offers and accepts: the first side to call records the offer, and a
        // call from the other side ends the war.
        FactionStore store = FactionStore.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        if (!Perms.can(player, own, FactionPermission.RELATIONS)) {
            return Outcome.fail("Your rank cannot negotiate");
        }
        War war = store.activeWarBetween(own.id(), other.id());
        if (war == null) {
            return Outcome.fail("You are not at war with " + other.displayName());
        }
        // equalsIgnoreCase returns false when no offer is recorded, so this only blocks a faction
        // repeating its own offer.
        if (own.id().equalsIgnoreCase(war.whitePeaceOfferedBy())) {
            return Outcome.fail("You have already offered a white peace");
        }
        if (war.whitePeaceOfferedBy() != null) {
            // Offer accepted.
            endWar(store, war, "white peace", null);
            return Outcome.ok("White peace agreed with " + other.displayName() + ".");
        }
        war.offerWhitePeace(own.id());
        store.markDirty();
        store.messageFactionWithPermission(other, FactionPermission.RELATIONS,
                Msg.info(own.displayName() + " proposes a white peace. Accept from the War menu."));
        return Outcome.ok("White peace offered to " + other.displayName() + ".");
    }

    public static Outcome surrender(ServerPlayer player, Faction own, Faction other) {
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        if (!Perms.can(player, own, FactionPermission.RELATIONS)) {
            return Outcome.fail("Your rank cannot surrender on behalf of the faction");
        }
        War war = store.activeWarBetween(own.id(), other.id());
        if (war == null) {
            return Outcome.fail("You are not at war with " + other.displayName());
        }

        // Reparations are a whole-number share of the surrendering treasury, truncated. A treasury
        // of 1000 at 25 percent pays 250, while a treasury of 3 at 25 percent gives 0 and nothing
        // moves. The war ends even if the withdrawal does not happen.
        long reparations = own.treasury() * config.surrenderReparationPercent / 100L;
        if (reparations > 0 && own.withdraw(reparations)) {
            other.deposit(reparations);
        }
        endWar(store, war, own.displayName() + " surrendered", other);
        store.messageFaction(other, Msg.good(own.displayName() + " surrendered. Reparations: "
                + config.money(reparations)));
        return Outcome.ok("You surrendered to " + other.displayName() + ".");
    }

    /**
     * Every active war ends through here. It removes all sieges tied to the war key, so none keep
     * ticking against a finished war, then sets both factions to TRUCE or NEUTRAL. The
     * announcement and relation change are skipped if either faction no longer exists, but the war
     * is still ended and saved.
     */
    private static void endWar(FactionStore store, War war, String outcome, Faction winner) {
        war.end(outcome);
        Faction attacker = store.faction(war.attackerId());
        Faction defender = store.faction(war.defenderId());
        sieges.removeIf(siege -> siege.warKey().equals(war.key()));

        if (attacker != null && defender != null) {
            // A truce follows the war when one is configured.
            Relation after = CisConfig.get().postWarTruceMinutes > 0 ? Relation.TRUCE : Relation.NEUTRAL;
            store.setMutualRelation(attacker, defender, after);
            Component message = Component.literal("The war between ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(attacker.displayName()).withStyle(attacker.chatColor()))
                    .append(Component.literal(" and ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(defender.displayName()).withStyle(defender.chatColor()))
                    .append(Component.literal(" is over: " + outcome).withStyle(ChatFormatting.GRAY));
            if (CisConfig.get().warSiren) {
                broadcast(store.server(), message);
            } else {
                store.messageFaction(attacker, message);
                store.messageFaction(defender, message);
            }
        }
        if (winner != null) {
            store.messageFaction(winner, Msg.good("Victory."));
        }
        store.markDirty();
    }

    // -------------------------------------------------------------------
    // the tick
    // -------------------------------------------------------------------

    public static void tick(MinecraftServer server, FactionStore store) {
        // Expiring first means a war that timed out this call is already ENDED when its sieges are
        // reached, so the state check below drops any that endWar did not already remove.
        expireWars(store);

        // Iterate a copy: capturing a capital ends the war, which removes sieges from the list.
        java.util.Iterator<Siege> iterator = new ArrayList<>(sieges).iterator();
        while (iterator.hasNext()) {
            Siege siege = iterator.next();
            War war = store.war(siege.warKey());
            if (war == null || war.state() != War.State.ACTIVE) {
                sieges.remove(siege);
                continue;
            }
            Faction attacker = store.faction(siege.attackerId());
            Faction defender = store.faction(siege.defenderId());
            if (attacker == null || defender == null) {
                sieges.remove(siege);
                continue;
            }

            // Who is actually standing in the chunk.
            int attackers = 0;
            // Only players standing in exactly the sieged chunk and dimension count, not the
            // neighbouring chunks launchAttack accepts. Members of third factions and factionless
            // players are ignored.
            int defenders = 0;
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (!Worlds.dimensionId(other.level()).equals(siege.dimension())) {
                    continue;
                }
                ChunkPos pos = other.chunkPosition();
                if (pos.x != siege.chunkX() || pos.z != siege.chunkZ()) {
                    continue;
                }
                Faction theirs = store.factionOf(other.getUUID());
                if (theirs == null) {
                    continue;
                }
                if (theirs.id().equals(siege.attackerId())) {
                    attackers++;
                } else if (theirs.id().equals(siege.defenderId())) {
                    defenders++;
                }
            }
            siege.setContested(defenders > 0);

            if (defenders > 0) {
                // The defenders hold it. Nothing moves, and the bar does not
                // slide back.
                siege.advance(0);
            } else if (attackers > 0) {
                // More bodies, faster, capped at three.
                siege.advance(20 * Math.min(attackers, 3));
            } else {
                // With nobody present the siege loses ground at the rate a single attacker gains
                // it. For example, one attacker adds 20 per call, five attackers add 60 because of
                // the cap, and an empty chunk subtracts 20.
                siege.advance(-20);
            }

            // Both sides get the same progress line. It turns gold and is marked contested while
            // defenders stand in the chunk.
            if (siege.shouldAnnounce()) {
                Component bar = Component.literal("[" + siege.progressBar() + "] " + siege.percent() + "% ")
                        .withStyle(siege.contested() ? ChatFormatting.GOLD : ChatFormatting.RED)
                        .append(Component.literal(siege.chunkX() + ", " + siege.chunkZ()
                                + (siege.contested() ? " contested" : "")).withStyle(ChatFormatting.GRAY));
                store.messageFaction(attacker, bar);
                store.messageFaction(defender, bar);
            }

            // A completed siege is captured even if it also counts as collapsed, because the
            // complete check comes first.
            if (siege.complete()) {
                capture(store, war, siege, attacker, defender);
                sieges.remove(siege);
            } else if (siege.collapsed() && System.currentTimeMillis() - siege.startedAt() > 10_000L) {
                store.messageFaction(defender, Msg.good("The attack on " + siege.chunkX() + ", "
                        + siege.chunkZ() + " was repelled."));
                store.messageFaction(attacker, Msg.bad("Your attack on " + siege.chunkX() + ", "
                        + siege.chunkZ() + " collapsed."));
                war.score(defender.id(), 1);
                sieges.remove(siege);
            }
        }
    }

    /**
     * The attacker's claim count is read before any transfer. At or over the limit the chunk is
     * razed instead of transferred, so a capture never takes the attacker past maxClaims.
     */
    private static void capture(FactionStore store, War war, Siege siege, Faction attacker, Faction defender) {
        CisConfig config = CisConfig.get();
        Claim claim = store.claimAt(siege.dimension(), siege.chunkX(), siege.chunkZ());
        boolean atLimit = store.claimCount(attacker.id()) >= attacker.maxClaims(config.claimsPerMember);

        if (claim != null && !atLimit) {
            claim.setFactionId(attacker.id());
            store.putClaim(claim);
        } else if (claim != null) {
            // No room left for the attacker, so the chunk is razed.
            store.removeClaim(siege.dimension(), siege.chunkX(), siege.chunkZ());
        }

        war.countCapture();
        // A capital capture scores 10 and an ordinary chunk 2, against the 1 a defender gets for
        // repelling an attack.
        war.score(attacker.id(), siege.capital() ? 10 : 2);
        attacker.addWarPoints(config.warPointsPerKill);

        store.messageFaction(attacker, Msg.good((atLimit ? "Razed " : "Captured ")
                + siege.chunkX() + ", " + siege.chunkZ() + "."));
        store.messageFaction(defender, Msg.bad("You lost " + siege.chunkX() + ", " + siege.chunkZ()
                + " to " + attacker.displayName() + "."));

        // Taking the capital pays a truncated share of the defender's treasury, works the same way
        // as surrender, clears the capital and ends the whole war with the attacker as winner.
        // tick then removes a siege that endWar has already cleared, which has no further effect.
        if (siege.capital()) {
            long reparations = defender.treasury() * config.capitalReparationPercent / 100L;
            if (reparations > 0 && defender.withdraw(reparations)) {
                attacker.deposit(reparations);
            }
            defender.clearCapital();
            endWar(store, war, attacker.displayName() + " took the capital", attacker);
        }
        store.markDirty();
    }

    /**
     * Ended wars and wars still inside their deadline are skipped. An expired justification ends
     * quietly without a broadcast or relation change, while any other expired state goes through
     * endWar as a timed-out war with no winner.
     */
    private static void expireWars(FactionStore store) {
        for (War war : store.wars().values()) {
            if (war.state() == War.State.ENDED || !war.expired()) {
                continue;
            }
            if (war.state() == War.State.JUSTIFIED) {
                war.end("justification expired");
                store.markDirty();
            } else {
                endWar(store, war, "the war timed out", null);
            }
        }
    }

    /**
     * Sends to every player online, across all dimensions and regardless of faction.
     */
    private static void broadcast(MinecraftServer server, Component message) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * The config check sits here as well as in the callers, so launchAttack's alert to the
     * defender stays silent when sirens are off.
     */
    private static void playSiren(FactionStore store, Faction faction) {
        if (!CisConfig.get().warSiren) {
            return;
        }
        for (ServerPlayer player : store.onlineMembers(faction)) {
            player.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.MASTER, 1.0f, 1.0f);
        }
    }
}
