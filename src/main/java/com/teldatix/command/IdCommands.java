/*
 * Registers the /id command tree and handles issuing, showing, checking, reprinting, revoking and
 * listing ID cards. The held item is read only for its serial, and every read path resolves that
 * serial through the FactionStore, taking status, rank and faction from the stored IdRecord rather
 * than from the item. Issue builds and stores a record, adds its serial to the holder's profile
 * and flags the store dirty before printing the item. Revoke changes the stored record in place.
 * Permission checks follow one pattern: operators pass, and anyone else needs ISSUE_ID in the
 * faction the card belongs to, with reprint also allowing the card's own holder.
 */
package com.teldatix.command;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.Documents;
import com.teldatix.credential.IdRecord;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.teldatix.util.Serials;
import com.teldatix.util.TimeUtil;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The ID card tree: {@code /id}.
 *
 * <h2>How forgeries are caught</h2>
 * {@code /id issue} writes an {@link IdRecord} into the server's saved data
 * keyed by its serial, and prints that serial onto the item. The card itself
 * is held entirely by the player, so anyone can claim it, trade it or forge
 * one. Forgers are caught because {@code /id verify} looks the serial up here
 * and compares what the card says against what the server knows: a serial that
 * exists, has not lapsed and is not revoked is accepted, with a note if the
 * holder has since left the faction on the card. A serial that does not exist
 * is, by definition, a forgery.
 */
public final class IdCommands {

    /**
     * Not instantiable; every handler is static and reached only through register.
     */
    private IdCommands() {}

    /**
     * A bare /id runs the same handler as /id inspect, so holding a card and typing /id shows it.
     */
    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        final var root = Commands.literal("id").executes(IdCommands::inspect);

        // The target is a game profile argument rather than an online player, so cards can be
        // issued to players who are offline.
        root.then(Commands.literal("issue")
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .executes(IdCommands::issue)));

        root.then(Commands.literal("inspect").executes(IdCommands::inspect));
        root.then(Commands.literal("verify").executes(IdCommands::verify));

        root.then(Commands.literal("reprint")
                .then(Commands.argument("serial", StringArgumentType.word())
                        .suggests(Suggestions.ID_SERIALS)
                        .executes(IdCommands::reprint)));

        // The serial node is executable on its own with a default reason. The greedy reason child
        // consumes the rest of the line, spaces included, so it has to stay the last argument.
        root.then(Commands.literal("revoke")
                .then(Commands.argument("serial", StringArgumentType.word())
                        .suggests(Suggestions.ID_SERIALS)
                        .executes(context -> revoke(context, "No reason given"))
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(context ->
                                        revoke(context, StringArgumentType.getString(context, "reason"))))));

        root.then(Commands.literal("lookup")
                .then(Commands.argument("serial", StringArgumentType.word())
                        .suggests(Suggestions.ID_SERIALS)
                        .executes(IdCommands::lookup)));

        root.then(Commands.literal("list")
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .executes(IdCommands::list)));

        dispatcher.register(root);
    }

    // ------------------------------------------------------------------
    // Issuing and printing
    // ------------------------------------------------------------------

    private static int issue(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final ServerPlayer issuer = CommandUtil.player(context);
        final CommandSourceStack source = context.getSource();
        final GameProfile target = CommandUtil.profile(context, "player");

        // The holder's faction is resolved first because both the own-faction restriction and the
        // printed contents depend on it; null means the target belongs to no faction.
        final Faction holderFaction = store.factionOf(target.getId());

        // Staff may always issue; faction members with the permission only
        // for their own members.
        if (!Perms.isOp(issuer)) {
            final Faction own = CommandUtil.ownFaction(context);
            if (!Perms.can(issuer, own, FactionPermission.ISSUE_ID)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
            // For non-staff, an unaffiliated target is refused even when the issuer holds
            // ISSUE_ID, since there is no faction to match. This path reports failure and returns
            // 0 rather than throwing.
            if (holderFaction == null || !holderFaction.id().equals(own.id())) {
                Msg.fail(source, Msg.bad(
                        "You can only issue cards to members of your own faction."));
                return 0;
            }
        }

        // Touch the profile so the holder exists even if they have played no
        // other command.
        final PlayerProfile profile = store.profile(target.getId(), target.getName());

        // The issuer's own name is recorded even when staff issue a card to another faction's
        // member.
        final IdRecord record = new IdRecord(Serials.idCard(), target.getId(),
                target.getName(), issuer.getGameProfile().getName());
        // The expiry is set before the record is stored. For example, with idCardExpiryDays set to
        // 30, the card lapses 30 days after this call.
        record.setExpiresAt(TimeUtil.daysFromNow(CisConfig.get().idCardExpiryDays));
        fill(record, store, holderFaction, target);

        // The record is stored and its serial added to the profile before the item exists, so the
        // card verifies as soon as it is handed out. markDirty flags the saved data for writing.
        store.putIdRecord(record);
        profile.idSerials().add(record.serial());
        store.markDirty();

        final ItemStack card = Documents.idCard(record, holderFaction);
        // An online target receives the card directly; otherwise it goes to the issuer, and the
        // confirmation message says so.
        final ServerPlayer online = source.getServer().getPlayerList().getPlayer(target.getId());
        deliver(online != null ? online : issuer, card);

        Msg.ok(source, Msg.good("Issued " + record.serial() + " to " + target.getName()
                + (online == null ? ". They are offline, so the card went to you." : ".")));
        // The reference check skips the extra notice when players issue to themselves, since they
        // already received the confirmation.
        if (online != null && online != issuer) {
            Msg.tell(online, Msg.good("You were issued ID card " + record.serial() + "."));
        }
        return 1;
    }

    /**
     * Snapshot the holder's current standing into the record, so the card they
     * carry reflects reality and not some unknown.
     */
    private static void fill(final IdRecord record, final FactionStore store,
                             final Faction faction, final GameProfile target) {
        // An unaffiliated holder gets rank Civilian and the job comes from the profile's
        // government job. For example, a holder with no government job prints as Unemployed in
        // department "-".
        if (faction == null) {
            record.setFaction(null, "Unaffiliated");
            record.setRank("Civilian");
            final Job government = store.governmentJob(store.profile(target.getId(),
                    target.getName()).governmentJobId());
            record.setJobTitle(government == null ? "Unemployed" : government.title());
            record.setDepartment(government == null ? "-" : government.department());
            return;
        }

        // A null member, meaning the faction has no entry for the target, falls back to Civilian
        // and Unemployed, as the faction-less branch does.
        final Member member = faction.member(target.getId());
        record.setFaction(faction.id(), faction.displayName());
        record.setRank(member == null ? "Civilian" : member.rank().display());

        final Job job = member == null ? null : faction.job(member.jobId());
        record.setJobTitle(job == null ? "Unemployed" : job.title());
        record.setDepartment(job == null ? "-" : job.department());

        // The title is set only when the member has one. show prints a Title line only when the
        // stored title is non-empty.
        if (member != null && member.title() != null) {
            record.setTitle(member.title());
        }
    }

    /** Put the document in the holder's inventory, dropping it if full. */
    private static void deliver(final ServerPlayer player, final ItemStack stack) {
        // When addItem reports that the stack did not fully fit, it is dropped at the player
        // instead of being lost.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    // ------------------------------------------------------------------
    // Reading and verifying
    // ------------------------------------------------------------------

    private static int inspect(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final ServerPlayer player = CommandUtil.player(context);
        final CommandSourceStack source = context.getSource();

        // A null serial means the main-hand item is not read as an ID card at all.
        final String serial = Documents.idSerial(player.getMainHandItem());
        if (serial == null) {
            Msg.fail(source, Msg.bad("Hold an ID card in your main hand."));
            return 0;
        }
        // Uses the same rule as verify: a serial with no record was never issued, so the card is
        // treated as a forgery.
        final IdRecord record = store.idRecord(serial);
        if (record == null) {
            Msg.fail(source, Msg.bad("Serial " + serial
                    + " is not on record. This card is a forgery."));
            return 0;
        }
        show(source, record, store);
        return 1;
    }

    private static int lookup(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final CommandSourceStack source = context.getSource();
        // Typed serials pass through Serials.normalise before lookup, while serials read from a
        // held card are used as read.
        final String serial = Serials.normalise(StringArgumentType.getString(context, "serial"));

        final IdRecord record = store.idRecord(serial);
        if (record == null) {
            Msg.fail(source, Msg.bad("No card with serial " + serial + "."));
            return 0;
        }
        show(source, record, store);
        return 1;
    }

    /**
     * Prints the server's stored copy, so a tampered item cannot change what appears here. It then
     * compares the stored copy against live membership.
     */
    private static void show(final CommandSourceStack source, final IdRecord record,
                             final FactionStore store) {
        Msg.ok(source, Msg.header("ID " + record.serial()));
        Msg.ok(source, Msg.field("Holder", record.holderName()));
        Msg.ok(source, Msg.field("Faction", record.factionName()));
        Msg.ok(source, Msg.field("Rank", record.rank()));
        Msg.ok(source, Msg.field("Job", record.jobTitle() + " (" + record.department() + ")"));
        if (!record.title().isEmpty()) {
            Msg.ok(source, Msg.field("Title", record.title()));
        }
        Msg.ok(source, Msg.field("Issued", TimeUtil.stamp(record.issuedAt())
                + " by " + record.issuedBy()));
        Msg.ok(source, Msg.field("Expires", TimeUtil.expiry(record.expiresAt())));
        Msg.ok(source, Msg.field("Status", status(record)));

        // Pick up drift: the card records a rank, but the holder may have been
        // promoted or forced out since it was printed.
        final Faction live = store.faction(record.factionId());
        // When no live faction is found for the record's factionId, no drift warning is printed.
        if (live != null) {
            final Member member = live.member(record.holderUuid());
            if (member == null) {
                Msg.ok(source, Msg.warn("The holder has left that faction since this card was printed."));
            } else if (!member.rank().display().equals(record.rank())) {
                Msg.ok(source, Msg.warn("Rank has changed to "
                        + member.rank().display() + " since printing."));
            }
        }
    }

    /**
     * Revocation is checked before expiry. A card that is both revoked and lapsed therefore shows
     * REVOKED with its reason, never EXPIRED.
     */
    private static Component status(final IdRecord record) {
        if (record.revoked()) {
            return Component.literal("REVOKED - " + record.revokedReason())
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        }
        if (record.expired()) {
            return Component.literal("EXPIRED").withStyle(ChatFormatting.GOLD);
        }
        return Component.literal("VALID").withStyle(ChatFormatting.GREEN);
    }

    /**
     * Has three outcomes: FORGED for an unknown serial, REJECTED for a revoked or lapsed record,
     * and ACCEPTED, possibly with a note. Unlike show, it does not report rank drift.
     */
    private static int verify(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final ServerPlayer player = CommandUtil.player(context);
        final CommandSourceStack source = context.getSource();

        final String serial = Documents.idSerial(player.getMainHandItem());
        if (serial == null) {
            Msg.fail(source, Msg.bad("Hold the card you want to check in your main hand."));
            return 0;
        }

        final IdRecord record = store.idRecord(serial);
        if (record == null) {
            Msg.fail(source, Msg.bad("FORGED: serial " + serial + " was never issued."));
            return 0;
        }
        // The message names the revocation reason when revoked() is true; any other invalid record
        // is reported as expired.
        if (!record.valid()) {
            Msg.fail(source, Msg.bad("REJECTED: "
                    + (record.revoked() ? "revoked - " + record.revokedReason() : "expired")));
            return 0;
        }

        final Faction live = store.faction(record.factionId());
        final Member member = live == null ? null : live.member(record.holderUuid());
        // Only cards tied to a faction get the membership note; an unaffiliated card has no
        // faction to leave. If the faction itself no longer resolves, member is null and the note
        // appears, but the card is still accepted with result 1.
        if (record.factionId() != null && member == null) {
            Msg.ok(source, Msg.warn("ACCEPTED WITH NOTE: the holder is no longer in "
                    + record.factionName() + "."));
            return 1;
        }

        // For example, a Sergeant of Guard holding an Unemployed job prints "ACCEPTED: Alex,
        // Sergeant of Guard". An unaffiliated holder prints "Civilian of Unaffiliated".
        Msg.ok(source, Msg.good("ACCEPTED: " + record.holderName() + ", "
                + record.rank() + " of " + record.factionName()
                + (record.jobTitle().equals("Unemployed") ? "" : ", " + record.jobTitle())));
        return 1;
    }

    // ------------------------------------------------------------------
    // Reprinting, revoking, listing
    // ------------------------------------------------------------------

    private static int reprint(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final ServerPlayer player = CommandUtil.player(context);
        final CommandSourceStack source = context.getSource();
        final String serial = Serials.normalise(StringArgumentType.getString(context, "serial"));

        final IdRecord record = store.idRecord(serial);
        if (record == null) {
            Msg.fail(source, Msg.bad("No card with serial " + serial + "."));
            return 0;
        }

        // Anyone may reprint a card that is their own; issuers may reprint any
        // card in their faction; staff may reprint anything.
        if (!Perms.isOp(player)) {
            // factionOf is used instead of CommandUtil.ownFaction, so a player without a faction
            // can still reach the ownCard test and reprint their own card.
            final Faction own = store.factionOf(player.getUUID());
            final boolean ownCard = record.holderUuid().equals(player.getUUID());
            final boolean issuer = own != null && own.id().equals(record.factionId())
                    && Perms.can(player, own, FactionPermission.ISSUE_ID);
            if (!ownCard && !issuer) {
                throw CommandUtil.NO_PERMISSION.create();
            }
        }

        // The copy reuses the same record and serial. Every copy therefore verifies the same way,
        // and revoking the serial rejects all of them. The faction passed in is the current one
        // for the record's factionId, and revoked or lapsed records are reprinted too.
        deliver(player, Documents.idCard(record, store.faction(record.factionId())));
        Msg.ok(source, Msg.good("Printed another copy of " + record.serial() + "."));
        return 1;
    }

    private static int revoke(final CommandContext<CommandSourceStack> context,
                              final String reason) throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final ServerPlayer player = CommandUtil.player(context);
        final CommandSourceStack source = context.getSource();
        final String serial = Serials.normalise(StringArgumentType.getString(context, "serial"));

        final IdRecord record = store.idRecord(serial);
        if (record == null) {
            Msg.fail(source, Msg.bad("No card with serial " + serial + "."));
            return 0;
        }

        if (!Perms.isOp(player)) {
            final Faction own = CommandUtil.ownFaction(context);
            // Non-staff must both belong to the card's faction and hold ISSUE_ID, so holders who
            // lack ISSUE_ID in that faction cannot revoke their own card.
            if (!own.id().equals(record.factionId())
                    || !Perms.can(player, own, FactionPermission.ISSUE_ID)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
        }

        // The record stays in the store once revoked, so later checks report REJECTED with this
        // reason rather than FORGED.
        record.revoke(reason);
        store.markDirty();

        Msg.ok(source, Msg.warn("Revoked " + serial + ": " + reason));

        // Only an online holder is told; an offline holder gets no message from this command.
        final ServerPlayer holder = source.getServer().getPlayerList().getPlayer(record.holderUuid());
        if (holder != null) {
            Msg.tell(holder, Msg.bad("Your ID card " + serial + " was revoked: " + reason));
        }
        return 1;
    }

    private static int list(final CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        final FactionStore store = CommandUtil.store();
        final CommandSourceStack source = context.getSource();
        final GameProfile target = CommandUtil.profile(context, "player");

        // The header is sent before the emptiness check, so a player with no cards sees the header
        // followed by "None on record". The command still returns 1 in that case.
        Msg.ok(source, Msg.header("Cards issued to " + target.getName()));
        final List<IdRecord> records = store.idRecordsOf(target.getId());
        if (records.isEmpty()) {
            Msg.ok(source, Msg.info("None on record."));
            return 1;
        }
        // Each line shows the serial, its status from the same status method used by show, and the
        // faction and rank stored on the record.
        for (final IdRecord record : records) {
            Msg.ok(source, Component.literal(" " + record.serial() + " ")
                    .withStyle(ChatFormatting.YELLOW)
                    .append(status(record))
                    .append(Component.literal("  " + record.factionName() + ", " + record.rank())
                            .withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }
}
