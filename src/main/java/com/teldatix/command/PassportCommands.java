/*
 * Builds the /passport command tree and runs its handlers against passport records held in the
 * FactionStore. Issuing creates a PassportRecord, links it to the holder's profile and hands over
 * a written book from Documents. Inspect, lookup and list only read records. Revoke, visa grant
 * and revoke, and stamp change a record in place and then call markDirty so the store knows to
 * persist it. Permission checks go through Perms: operators bypass the faction checks in issue and
 * revoke, while grant, visa revoke and stamp always need the caller's own faction and the matching
 * FactionPermission.
 */
package com.teldatix.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.Documents;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Stamp;
import com.teldatix.credential.Visa;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.PlayerProfile;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.teldatix.util.Serials;
import com.teldatix.util.TimeUtil;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * {@code /passport} tree: issuance, inspection, lookup, revocation, visas and
 * border control stamps.
 */
public final class PassportCommands {

    private PassportCommands() {}

    /**
     * Optional arguments are filled in by separate executes calls. Revoke without a reason uses
     * "No reason given", a grant without days passes 0, and stamp without a note uses a fixed
     * inspection text. Brigadier limits days to the range 0 to 3650 before grant runs. Visa list
     * without a player lists the caller's own visas.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = literal("passport")
            .executes(PassportCommands::inspect);   // bare /passport runs inspect

        // /passport issue <player>
        root.then(literal("issue")
            .then(argument("player", GameProfileArgument.gameProfile())
                .executes(PassportCommands::issue)));

        // /passport inspect
        root.then(literal("inspect")
            .executes(PassportCommands::inspect));

        // /passport print
        root.then(literal("print")
            .executes(PassportCommands::print));

        // /passport lookup <serial>
        root.then(literal("lookup")
            .then(argument("serial", word()).suggests(Suggestions.PASSPORT_SERIALS)
                .executes(PassportCommands::lookup)));

        // /passport revoke <serial> [reason]
        root.then(literal("revoke")
            .then(argument("serial", word()).suggests(Suggestions.PASSPORT_SERIALS)
                .executes(ctx -> revoke(ctx, "No reason given"))
                .then(argument("reason", greedyString())
                    .executes(ctx -> revoke(ctx, getString(ctx, "reason"))))));

        // /passport visa grant|revoke|list|request ...
        root.then(literal("visa")
            .then(literal("grant")
                .then(argument("player", GameProfileArgument.gameProfile())
                    .then(argument("kind", word()).suggests(Suggestions.VISA_KINDS)
                        .executes(ctx -> grant(ctx, 0))
                        .then(argument("days", IntegerArgumentType.integer(0, 3650))
                            .executes(ctx -> grant(ctx, getInteger(ctx, "days")))))))
            .then(literal("revoke")
                .then(argument("player", GameProfileArgument.gameProfile())
                    .executes(PassportCommands::revokeVisa)))
            .then(literal("list")
                .executes(ctx -> visaList(ctx, null))
                .then(argument("player", GameProfileArgument.gameProfile())
                    .executes(ctx -> visaList(ctx, CommandUtil.profile(ctx, "player")))))
            .then(literal("request")
                .then(argument("faction", word()).suggests(Suggestions.FACTIONS)
                    .executes(PassportCommands::request))));

        // /passport stamp <player> [note]
        root.then(literal("stamp")
            .then(argument("player", GameProfileArgument.gameProfile())
                .executes(ctx -> stamp(ctx, "Inspected at the border"))
                .then(argument("note", greedyString())
                    .executes(ctx -> stamp(ctx, getString(ctx, "note"))))));

        dispatcher.register(root);
    }

    // --- issuance -------------------------------------------------------

    private static int issue(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The caller's faction is looked up before the operator check, even though only
        // non-operators are tested on it. That way an operator who belongs to a faction can still
        // supply a fallback nationality below.
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        CommandSourceStack src = ctx.getSource();

        GameProfile target = CommandUtil.profile(ctx, "player");
        Faction faction = store.factionOf(sp.getUUID());
        if (!Perms.isOp(sp)) {
            if (faction == null) throw CommandUtil.NO_FACTION.create();
            if (!Perms.can(sp, faction, FactionPermission.ISSUE_PASSPORT)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
        }

        // The holder's profile is fetched by id and name here and updated only after the new
        // record has been stored.
        PlayerProfile holderProfile = store.profile(target.getId(), target.getName());
        PassportRecord existing = store.passportOf(target.getId());
        // Only an existing record that valid() accepts blocks issuance. When the holder has no
        // record, or one that fails valid(), a new passport is issued.
        if (existing != null && existing.valid()) {
            Msg.fail(src, Msg.bad(target.getName() + " already holds passport "
                + existing.serial() + ". Revoke it first, or use /passport print."));
            return 0;
        }

        // The serial comes from Serials.passport, and the issuer recorded on the passport is the
        // caller's name, not the name of a faction.
        PassportRecord pp = new PassportRecord(
            Serials.passport(), target.getId(), target.getName(), sp.getGameProfile().getName());
        // Expiry is counted from now, using the number of days set in the config.
        pp.setExpiresAt(TimeUtil.daysFromNow(CisConfig.get().passportExpiryDays));

        // Nationality comes from the holder's own faction first and from the issuer's faction
        // second. An operator with no faction issuing to a player with no faction leaves
        // nationality unset.
        Faction nationality = store.factionOf(target.getId());
        if (nationality != null) {
            pp.setNationality(nationality.id(), nationality.displayName());
        } else if (faction != null) {
            pp.setNationality(faction.id(), faction.displayName());
        }

        // Storing the record, pointing the holder's profile at its serial and marking the store
        // dirty together keep the serial lookup and the holder lookup consistent.
        store.putPassport(pp);
        holderProfile.setPassportSerial(pp.serial());
        store.markDirty();

        // Deliver the written book.
        ItemStack book = Documents.passport(pp);
        // The book goes to the holder when they are online. Otherwise it goes to the issuer, and
        // the reply below says so.
        ServerPlayer online = src.getServer().getPlayerList().getPlayer(target.getId());
        if (online != null) {
            deliver(online, book);
        } else {
            deliver(sp, book);
        }

        Msg.ok(src, Msg.good("Issued passport " + pp.serial() + " to " + target.getName()
            + (online == null ? ". They are offline, so the book went to you." : ".")));
        // The reference comparison skips the second message when players issue a passport to
        // themselves.
        if (online != null && online != sp) {
            Msg.tell(online, Msg.good("You were issued passport " + pp.serial() + "."));
        }
        return 1;
    }

    /**
     * Rebuilds the book from the caller's current record, so visas and stamps added since the last
     * printing appear in it. Whether the record is revoked or expired is not checked here.
     */
    private static int print(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);

        PassportRecord pp = store.passportOf(sp.getUUID());
        if (pp == null) {
            Msg.fail(ctx.getSource(), Msg.bad("You do not hold a passport. Ask a border officer."));
            return 0;
        }
        deliver(sp, Documents.passport(pp));
        store.markDirty();
        Msg.ok(ctx.getSource(), Msg.good("Printed passport " + pp.serial()
            + " with your current visas and stamps."));
        return 1;
    }

    private static void deliver(ServerPlayer sp, ItemStack book) {
        // When the inventory cannot take the book, it is dropped into the world at the player
        // instead of being lost.
        if (!sp.addItem(book)) {
            sp.drop(book, false);
        }
    }

    // --- inspection -----------------------------------------------------

    private static int inspect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        CommandSourceStack src = ctx.getSource();

        // Inspect whatever passport is in hand, otherwise your own.
        String serial = Documents.passportSerial(sp.getMainHandItem());
        if (serial == null) {
            PassportRecord own = store.passportOf(sp.getUUID());
            if (own == null) {
                Msg.fail(src, Msg.bad("Hold a passport in your main hand, or get one issued."));
                return 0;
            }
            show(src, own, store);
            return 1;
        }

        // The serial read from the held book is used as is, unlike lookup, which normalises typed
        // input. A serial with no matching record is reported as a forgery.
        PassportRecord pp = store.passport(serial);
        if (pp == null) {
            Msg.fail(src, Msg.bad("Passport " + serial + " is not on record. It is a forgery."));
            return 0;
        }
        show(src, pp, store);
        return 1;
    }

    private static int lookup(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        // Typed serials are normalised before the lookup, and the failure message shows the
        // normalised form.
        String serial = Serials.normalise(getString(ctx, "serial"));
        PassportRecord pp = store.passport(serial);
        if (pp == null) {
            Msg.fail(ctx.getSource(), Msg.bad("No passport with serial " + serial + "."));
            return 0;
        }
        show(ctx.getSource(), pp, store);
        return 1;
    }

    /**
     * The status shows REVOKED before EXPIRED, so a revoked passport never reads as merely
     * expired. A visa whose faction no longer exists is listed under its raw faction id in gray.
     */
    private static void show(CommandSourceStack src, PassportRecord pp, FactionStore store) {
        Msg.ok(src, Msg.header("Passport " + pp.serial()));
        Msg.ok(src, Msg.field("Holder", pp.holderName()));
        Msg.ok(src, Msg.field("Nationality", pp.nationalityName()));
        Msg.ok(src, Msg.field("Issued", TimeUtil.stamp(pp.issuedAt())
            + " by " + pp.issuedBy()));
        Msg.ok(src, Msg.field("Expires", TimeUtil.expiry(pp.expiresAt())));
        Msg.ok(src, Msg.field("Status", pp.revoked()
            ? Component.literal("REVOKED - " + pp.revokedReason()).withStyle(ChatFormatting.RED)
            : pp.expired()
                ? Component.literal("EXPIRED").withStyle(ChatFormatting.GOLD)
                : Component.literal("VALID").withStyle(ChatFormatting.GREEN)));

        Msg.ok(src, Msg.field("Visas", String.valueOf(pp.visaMap().size())));
        pp.visaMap().forEach((factionId, visa) -> {
            Faction f = store.faction(factionId);
            Msg.ok(src, Component.literal("   " + (f == null ? factionId : f.displayName()))
                .withStyle(f == null ? ChatFormatting.GRAY : f.chatColor())
                .append(Component.literal(" " + visa.kind().display())
                    .withStyle(visa.kind().color()))
                .append(Component.literal(" until " + TimeUtil.expiry(visa.expiresAt()))
                    .withStyle(ChatFormatting.DARK_GRAY)));
        });

        // At most six recent stamps are printed, but the count shown is the total. For example, a
        // record with ten stamps shows "10" above six lines.
        List<Stamp> stamps = pp.recentStamps(6);
        if (!stamps.isEmpty()) {
            Msg.ok(src, Msg.field("Recent stamps", String.valueOf(pp.stamps().size())));
            for (Stamp s : stamps) {
                Msg.ok(src, Component.literal("   " + TimeUtil.stamp(s.at())
                    + " " + s.kind().display() + " - " + s.factionName())
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }

    // --- visas ----------------------------------------------------------

    private static int grant(CommandContext<CommandSourceStack> ctx, int days) throws CommandSyntaxException {
        // The visa is always granted for the caller's own faction, and it needs the GRANT_VISA
        // permission there. The holder's passport is checked before the kind argument, so a player
        // without a passport gets that reply even when the kind is also unknown.
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();
        if (!Perms.can(sp, faction, FactionPermission.GRANT_VISA)) throw CommandUtil.NO_PERMISSION.create();

        GameProfile target = CommandUtil.profile(ctx, "player");
        PassportRecord pp = store.passportOf(target.getId());
        if (pp == null) {
            Msg.fail(src, Msg.bad(target.getName() + " does not hold a passport yet."));
            return 0;
        }
        Visa.Kind kind = Visa.Kind.byId(getString(ctx, "kind"));
        if (kind == null) {
            Msg.fail(src, Msg.bad("Unknown visa type."));
            return 0;
        }

        // When days is 0, the default with no days argument, the expiry is computed from 0 days
        // and the reply calls the visa open ended.
        Visa visa = new Visa(faction.id(), kind, TimeUtil.daysFromNow(days), sp.getGameProfile().getName());
        pp.grantVisa(visa);
        // Each grant also adds a VISA_GRANTED stamp carrying the visa kind, so the history
        // survives later revocation.
        pp.stamp(new Stamp(Stamp.Kind.VISA_GRANTED, faction.id(), faction.displayName(), kind.display()));
        store.markDirty();

        Msg.ok(src, Msg.good("Granted a " + kind.display() + " visa for " + faction.displayName()
            + " to " + target.getName() + (days > 0 ? " for " + days + " day(s)." : ", open ended.")));
        ServerPlayer online = src.getServer().getPlayerList().getPlayer(target.getId());
        if (online != null) {
            // The holder's existing book is not changed, so the message tells them to print a new
            // one.
            Msg.tell(online, Msg.good(faction.displayName() + " granted you a "
                + kind.display() + " visa. Run /passport print to update your book."));
        }
        return 1;
    }

    private static int revokeVisa(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();
        if (!Perms.can(sp, faction, FactionPermission.GRANT_VISA)) throw CommandUtil.NO_PERMISSION.create();

        GameProfile target = CommandUtil.profile(ctx, "player");
        PassportRecord pp = store.passportOf(target.getId());
        // revokeVisa runs inside the condition and removes the caller's faction's visa as it goes.
        // A null result, like a missing passport, means there was nothing to revoke, so both cases
        // get the same reply.
        if (pp == null || pp.revokeVisa(faction.id()) == null) {
            Msg.fail(src, Msg.bad(target.getName() + " holds no visa for your territory."));
            return 0;
        }
        // A VISA_REVOKED stamp with an empty note records the revocation on the passport.
        pp.stamp(new Stamp(Stamp.Kind.VISA_REVOKED, faction.id(), faction.displayName(), ""));
        store.markDirty();
        Msg.ok(src, Msg.warn("Visa for " + target.getName() + " revoked."));
        ServerPlayer online = src.getServer().getPlayerList().getPlayer(target.getId());
        if (online != null) {
            Msg.tell(online, Msg.bad("Your visa for " + faction.displayName() + " was revoked."));
        }
        return 1;
    }

    private static int visaList(CommandContext<CommandSourceStack> ctx, GameProfile target)
            throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack src = ctx.getSource();
        // Without a player argument the caller's own UUID is used, so /passport visa list shows
        // the caller's visas.
        UUID who = target != null ? target.getId() : CommandUtil.player(ctx).getUUID();

        PassportRecord pp = store.passportOf(who);
        if (pp == null) {
            Msg.fail(src, Msg.bad("No passport on record for that player."));
            return 0;
        }
        Msg.ok(src, Msg.header("Visas of " + pp.holderName()));
        if (pp.visaMap().isEmpty()) {
            Msg.ok(src, Msg.info("No visas."));
            return 1;
        }
        pp.visaMap().forEach((factionId, visa) -> {
            Faction f = store.faction(factionId);
            Msg.ok(src, Component.literal(" " + (f == null ? factionId : f.displayName()))
                .withStyle(f == null ? ChatFormatting.GRAY : f.chatColor())
                .append(Component.literal(" " + visa.kind().display()).withStyle(visa.kind().color()))
                .append(Component.literal(" until " + TimeUtil.expiry(visa.expiresAt())
                    + ", issued by " + visa.issuedBy()).withStyle(ChatFormatting.DARK_GRAY)));
        });
        return 1;
    }

    private static int request(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        // The target faction is any faction named by the argument. The applicant does not need to
        // belong to a faction.
        Faction faction = CommandUtil.faction(ctx, "faction");
        CommandSourceStack src = ctx.getSource();

        // A passport is required first because visas are stored on the passport record.
        PassportRecord pp = store.passportOf(sp.getUUID());
        if (pp == null) {
            Msg.fail(src, Msg.bad("You need a passport before you can apply for a visa."));
            return 0;
        }

        // Ping the citizens who can actually grant one.
        store.messageFactionWithPermission(faction, FactionPermission.GRANT_VISA,
            Msg.info(sp.getGameProfile().getName() + " is applying for a visa. ")
                .append(Msg.suggest(Msg.raw("[Grant]", ChatFormatting.AQUA),
                    "/passport visa grant " + sp.getGameProfile().getName() + " transit ")));

        Msg.ok(src, Msg.good("Application sent to " + faction.displayName() + "."));
        return 1;
    }

    // --- border control -------------------------------------------------

    private static int stamp(CommandContext<CommandSourceStack> ctx, String note) throws CommandSyntaxException {
        // Stamping needs BORDER_CONTROL in the caller's own faction. The stamp is added whether or
        // not the passport is valid, with the caller's faction and the given note.
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();
        if (!Perms.can(sp, faction, FactionPermission.BORDER_CONTROL)) throw CommandUtil.NO_PERMISSION.create();

        GameProfile target = CommandUtil.profile(ctx, "player");
        PassportRecord pp = store.passportOf(target.getId());
        if (pp == null) {
            Msg.fail(src, Msg.bad(target.getName() + " has no passport to stamp."));
            return 0;
        }
        pp.stamp(new Stamp(Stamp.Kind.INSPECTION, faction.id(), faction.displayName(), note));
        store.markDirty();
        Msg.ok(src, Msg.good("Stamped the passport of " + target.getName() + "."));
        return 1;
    }

    /**
     * The serial is normalised and its record found before permissions are checked. Operators may
     * revoke any passport.
     */
    private static int revoke(CommandContext<CommandSourceStack> ctx, String reason) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        CommandSourceStack src = ctx.getSource();

        String serial = Serials.normalise(getString(ctx, "serial"));
        PassportRecord pp = store.passport(serial);
        if (pp == null) {
            Msg.fail(src, Msg.bad("No passport with serial " + serial + "."));
            return 0;
        }
        if (!Perms.isOp(sp)) {
            Faction own = CommandUtil.ownFaction(ctx);
            // Non-operators may revoke only passports whose nationality id matches their own
            // faction, ignoring case, and only if they also hold ISSUE_PASSPORT. A passport with
            // no nationality id fails the match.
            if (!own.id().equalsIgnoreCase(pp.nationalityId())
                    || !Perms.can(sp, own, FactionPermission.ISSUE_PASSPORT)) {
                Msg.fail(src, Msg.bad("Only the issuing authority can revoke that passport."));
                return 0;
            }
        }

        // The reason is stored on the record. The status line in show prints it after "REVOKED".
        pp.revoke(reason);
        store.markDirty();
        Msg.ok(src, Msg.warn("Revoked passport " + serial + ": " + reason));
        // The holder is found by the UUID stored on the record and told about the revocation only
        // if they are online.
        ServerPlayer holder = src.getServer().getPlayerList().getPlayer(pp.holderUuid());
        if (holder != null) {
            Msg.tell(holder, Msg.bad("Your passport " + serial + " was revoked: " + reason));
        }
        return 1;
    }
}
