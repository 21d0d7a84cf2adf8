/*
 * Turns credential records into player items and reads them back. An ID card is a named paper item
 * whose lore lists the record's fields; a passport is a written book whose pages are generated
 * from the record. Each item gets one custom-data string under TAG_KEY, a prefix plus the serial.
 * The readers recognise documents by that string alone, not by item type. Building a passport
 * advances the record's print counter, so passport() changes the record it is given.
 */
package com.teldatix.credential;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Faction;
import com.teldatix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Builds and reads the physical items of the passport system: ID card papers and passport books.
 * Every document carries a marker in its custom data so it can be recognised later, and lore/book
 * content is derived from the records whenever an item is made.
 */
public final class Documents {

    /** The custom-data key every document carries. */
    public static final String TAG_KEY = "teldatix";
    /**
     * The prefix tells the two kinds apart within the one key, e.g. "id:ABC" makes idSerial return
     * "ABC" and passportSerial return null.
     */
    private static final String ID_PREFIX = "id:";
    private static final String PASSPORT_PREFIX = "passport:";
    /**
     * With the 18 stamps taken below, this gives at most three stamp pages.
     */
    private static final int STAMPS_PER_PAGE = 6;

    private Documents() {
    }

    // ── ID card ───────────────────────────────────────────────────────────

    public static ItemStack idCard(IdRecord record, Faction faction) {
        // A new stack is built on every call, so the card is a snapshot. Later changes to the
        // record need a fresh card.
        ItemStack stack = new ItemStack(Items.PAPER);
        // A null faction gives gray for both the name and the faction line.
        ChatFormatting color = faction == null ? ChatFormatting.GRAY : faction.chatColor();
        stack.set(DataComponents.CUSTOM_NAME, plain(Component.literal("ID Card ")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
                .append(Component.literal(record.holderName()).withStyle(color))));

        List<Component> lines = new ArrayList<>();
        lines.add(loreLine("Serial", record.serial(), ChatFormatting.YELLOW));
        lines.add(loreLine("Holder", record.holderName(), ChatFormatting.WHITE));
        lines.add(loreLine("Faction", record.factionName(), color));
        lines.add(loreLine("Rank", record.rank(), ChatFormatting.WHITE));
        lines.add(loreLine("Job", record.jobTitle(), ChatFormatting.WHITE));
        // department() returns "-" when unset, so this check hides an unset department. An unset
        // title reads as "" and is hidden by the next check.
        if (!record.department().equals("-")) {
            lines.add(loreLine("Department", record.department(), ChatFormatting.GRAY));
        }
        if (!record.title().isEmpty()) {
            lines.add(loreLine("Title", record.title(), ChatFormatting.GRAY));
        }
        lines.add(loreLine("Issued", TimeUtil.date(record.issuedAt()) + " by " + record.issuedBy(),
                ChatFormatting.DARK_GRAY));
        lines.add(loreLine("Expires", TimeUtil.expiry(record.expiresAt()), ChatFormatting.DARK_GRAY));
        // Revoked cards are still built. They just get an extra red line.
        if (record.revoked()) {
            lines.add(plain(Component.literal("REVOKED").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
        }
        lines.add(plain(Component.literal("Verify with /id verify").withStyle(ChatFormatting.DARK_GRAY)));
        stack.set(DataComponents.LORE, new ItemLore(lines));

        // The marker is set last and replaces any custom data on the stack. Its payload is "id:"
        // plus the serial.
        tag(stack, ID_PREFIX + record.serial());
        return stack;
    }

    // ── Passport ──────────────────────────────────────────────────────────

    public static ItemStack passport(PassportRecord record) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        // nextPrint() increments and stores the record's count. Every call, even one whose item is
        // discarded, counts as a new printing, e.g. the third call prints "Printing no. 3".
        int print = record.nextPrint();
        List<Filterable<Component>> pages = new ArrayList<>();
        // Page order is cover, identity, visas, stamps. The visa and stamp sections each add at
        // least one page, so a book has at least four.
        pages.add(Filterable.passThrough(coverPage(record, print)));
        pages.add(Filterable.passThrough(identityPage(record)));
        pages.addAll(visaPages(record));
        pages.addAll(stampPages(record));

        // The author falls back to "Border Control" when the record has no issuer. Generation 0 is
        // an original, uncopied book.
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough("Passport " + record.serial()),
                record.issuedBy() == null ? "Border Control" : record.issuedBy(),
                0, pages, true);
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        // The custom name is what players see on the item, in place of the book title.
        stack.set(DataComponents.CUSTOM_NAME, plain(Component.literal("Passport ")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal(record.holderName()).withStyle(ChatFormatting.WHITE))));
        tag(stack, PASSPORT_PREFIX + record.serial());
        return stack;
    }

    private static Component coverPage(PassportRecord record, int print) {
        MutableComponent page = Component.literal("PASSPORT\n").withStyle(ChatFormatting.BOLD);
        page.append(Component.literal("----------------\n\n"));
        page.append(Component.literal("Serial: " + record.serial() + "\n"));
        page.append(Component.literal("Holder: " + record.holderName() + "\n"));
        page.append(Component.literal("Nationality:\n  " + record.nationalityName() + "\n\n"));
        page.append(Component.literal("Issued: " + TimeUtil.date(record.issuedAt()) + "\n"));
        page.append(Component.literal("Expires: " + TimeUtil.expiry(record.expiresAt()) + "\n"));
        page.append(Component.literal("Printing no. " + print + "\n\n"));
        // A revoked passport shows the warning in place of the usual line about presenting it.
        if (record.revoked()) {
            page.append(Component.literal("*** REVOKED ***")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        } else {
            page.append(Component.literal("Present on demand at\nany border post."));
        }
        return page;
    }

    private static Component identityPage(PassportRecord record) {
        MutableComponent page = Component.literal("IDENTITY\n").withStyle(ChatFormatting.BOLD);
        page.append(Component.literal("----------------\n\n"));
        page.append(Component.literal("Name:\n  " + record.holderName() + "\n\n"));
        page.append(Component.literal("Issuing authority:\n  " + record.nationalityName() + "\n\n"));
        page.append(Component.literal("Issuing officer:\n  " + record.issuedBy() + "\n\n"));
        // Both counts cover everything stored. Expired visas are removed only when looked up
        // through PassportRecord.visa(), and the stamp count can exceed the 18 printed.
        page.append(Component.literal("Visas on record: " + record.visaMap().size() + "\n"));
        page.append(Component.literal("Stamps on record: " + record.stamps().size()));
        return page;
    }

    private static List<Filterable<Component>> visaPages(PassportRecord record) {
        List<Filterable<Component>> pages = new ArrayList<>();
        // The list copies the values of a HashMap, so the order of visas on the pages is not
        // fixed.
        List<Visa> visas = new ArrayList<>(record.visaMap().values());
        // With no visas, a single placeholder page is made, so the book always has a visa section.
        if (visas.isEmpty()) {
            MutableComponent page = Component.literal("VISAS\n").withStyle(ChatFormatting.BOLD);
            page.append(Component.literal("----------------\n\n"));
            page.append(Component.literal("No visas on record.\n\nAsk a border officer\n"
                    + "of the territory you\nwant to enter."));
            pages.add(Filterable.passThrough(page));
            return pages;
        }
        // Four visas per page, e.g. 9 visas give pages starting at i = 0, 4 and 8, holding 4, 4
        // and 1 entries.
        int perPage = 4;
        for (int i = 0; i < visas.size(); i += perPage) {
            MutableComponent page = Component.literal("VISAS\n").withStyle(ChatFormatting.BOLD);
            page.append(Component.literal("----------------\n"));
            for (int j = i; j < Math.min(i + perPage, visas.size()); j++) {
                Visa visa = visas.get(j);
                // The faction id is shown upper-cased, since the book stores no faction name for
                // visas. Expired visas still in the map are listed too.
                page.append(Component.literal("\n" + visa.factionId().toUpperCase(Locale.ROOT) + "\n"));
                page.append(Component.literal("  " + visa.kind().display() + " until "
                        + TimeUtil.expiry(visa.expiresAt()) + "\n"));
            }
            pages.add(Filterable.passThrough(page));
        }
        return pages;
    }

    private static List<Filterable<Component>> stampPages(PassportRecord record) {
        List<Filterable<Component>> pages = new ArrayList<>();
        // recentStamps gives newest first, so the first page holds the latest travel.
        List<Stamp> recent = record.recentStamps(18);
        if (recent.isEmpty()) {
            MutableComponent page = Component.literal("STAMPS\n").withStyle(ChatFormatting.BOLD);
            page.append(Component.literal("----------------\n\nNo travel recorded."));
            pages.add(Filterable.passThrough(page));
            return pages;
        }
        // e.g. 14 stamps give pages of 6, 6 and 2 entries.
        for (int i = 0; i < recent.size(); i += STAMPS_PER_PAGE) {
            MutableComponent page = Component.literal("STAMPS\n").withStyle(ChatFormatting.BOLD);
            page.append(Component.literal("----------------\n"));
            for (int j = i; j < Math.min(i + STAMPS_PER_PAGE, recent.size()); j++) {
                Stamp stamp = recent.get(j);
                // Only the date, kind and faction name are printed. A stamp's note does not appear
                // in the book.
                page.append(Component.literal("\n" + TimeUtil.date(stamp.at()) + " "
                        + stamp.kind().display() + "\n  " + stamp.factionName() + "\n"));
            }
            pages.add(Filterable.passThrough(page));
        }
        return pages;
    }

    // ── marking and reading ───────────────────────────────────────────────

    private static void tag(ItemStack stack, String payload) {
        // A new tag holding only the marker replaces any custom data the stack had.
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_KEY, payload);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static String payload(ItemStack stack) {
        // Empty stacks are rejected first, so callers may pass any inventory slot.
        if (stack.isEmpty()) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // A missing key reads back as an empty string. Null and empty both mean the stack is not a
        // document.
        String value = data.copyTag().getString(TAG_KEY);
        return value == null || value.isEmpty() ? null : value;
    }

    /** Serial of an ID card, or {@code null} if {@code stack} is not one. */
    public static String idSerial(ItemStack stack) {
        String payload = payload(stack);
        // The prefix match is case-sensitive. A passport payload, or any other payload, gives null
        // here.
        return payload != null && payload.startsWith(ID_PREFIX) ? payload.substring(ID_PREFIX.length()) : null;
    }

    /** Serial of a passport, or {@code null} if {@code stack} is not one. */
    public static String passportSerial(ItemStack stack) {
        String payload = payload(stack);
        return payload != null && payload.startsWith(PASSPORT_PREFIX)
                ? payload.substring(PASSPORT_PREFIX.length()) : null;
    }

    public static boolean isDocument(ItemStack stack) {
        // Any non-empty marker counts, even one carrying neither known prefix.
        return payload(stack) != null;
    }

    /**
     * Whether the player carries the passport with the given serial anywhere in the inventory or
     * in the off hand. Always true when the config does not require carrying it.
     */
    public static boolean carryingPassport(ServerPlayer player, String serial) {
        // This null check comes before the config check, so a null serial is false even when
        // carrying is not required.
        if (serial == null) return false;
        if (!CisConfig.get().requireCarryPassport) return true;
        Inventory inventory = player.getInventory();
        // Every slot index the inventory reports is scanned, then the off hand is checked
        // separately below.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // equalsIgnoreCase returns false for a null argument, so non-passport items never
            // match. Serials match regardless of case.
            if (serial.equalsIgnoreCase(passportSerial(inventory.getItem(slot)))) return true;
        }
        return serial.equalsIgnoreCase(passportSerial(player.getOffhandItem()));
    }

    // ── component helpers ─────────────────────────────────────────────────

    private static Component loreLine(String label, String value, ChatFormatting valueColor) {
        // The label is dark gray and the value takes the given colour, both with italics turned
        // off.
        return plain(Component.literal(label + ": ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(value).withStyle(valueColor)));
    }

    /** Lore and names render italic by default; this turns italics off. */
    private static Component plain(MutableComponent component) {
        // The lambda picks the overload that edits the existing style, so colours and bold set
        // earlier are kept.
        return component.withStyle(style -> style.withItalic(false));
    }
}
