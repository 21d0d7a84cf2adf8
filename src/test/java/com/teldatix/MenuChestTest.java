/*
 * Drives the chest-based faction menu through the Launcher host, where "click n" presses container
 * slot n, optionally as a right or shift click, and returns the chat output. world() sets up two
 * factions: bob leads reds with dave as a member, and carol leads blues, with alice as the
 * operator who creates them. The first test opens every tab and sub page, changes ranks from the
 * members page, checks that clicks move no items and that free-text actions fall back to chat. The
 * second test covers war targeting, the zoomed map and the pages a player without a faction sees.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.gui.FactionMenu;
import com.teldatix.gui.GuiPage;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G1: the chest menu of a player without the client side. */
class MenuChestTest {
    @TempDir
    Path run;

    /**
     * Casts the open container, and the cast fails if the player has no faction menu open.
     */
    private static FactionMenu menu(Launcher host, String name) {
        return (FactionMenu) host.player(name).containerMenu;
    }

    /**
     * Joins an item's lore lines into one string so contains checks can search it.
     */
    private static String lore(ItemStack stack) {
        return stack.get(net.minecraft.core.component.DataComponents.LORE).lines().toString();
    }

    /**
     * The lines run in order, so both factions exist before anyone is added to them.
     */
    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join bob", "join carol", "join dave",
                "alice /f create reds Red Guard", "alice /f create blues Blue Navy", "alice /f join reds bob leader",
                "alice /f join reds dave", "alice /f join blues carol leader"}) {
            host.act(line);
        }
        return host;
    }

    @Test
    void everyPageOpensButtonsRunCommandsAndClicksMoveNothing() throws Exception {
        Launcher host = world();
        host.act("bob /f menu");
        // Clicking the slot equal to a tab's ordinal opens that tab, and slot 18 must show an item
        // on every page.
        for (GuiPage tab : GuiPage.tabs()) {
            host.act("bob click " + tab.ordinal());
            assertEquals(tab, menu(host, "bob").page());
            assertTrue(!menu(host, "bob").getContainer().getItem(18).isEmpty(), tab.id());
        }
        // Sub pages: members and ranks from Faction, map from Land, tutorial from Overview.
        int[][] paths = {{1, 27}, {1, 38}, {2, 27}, {0, 52}};
        GuiPage[] subs = {GuiPage.MEMBERS, GuiPage.RANKS, GuiPage.MAP, GuiPage.TUTORIAL};
        // Each pair is a tab slot followed by a button on that tab, and /f menu reopens the menu
        // so the next path starts from a fresh menu.
        for (int i = 0; i < paths.length; i++) {
            host.act("bob click " + paths[i][0]);
            host.act("bob click " + paths[i][1]);
            assertEquals(subs[i], menu(host, "bob").page());
            host.act("bob /f menu");
        }

        // Members: left click promotes, right click demotes, and the page opens again.
        host.act("bob click 1");
        host.act("bob click 27");
        FactionMenu before = menu(host, "bob");
        // Slot 28 holds dave's entry, and a left click promotes him from Recruit to Citizen.
        assertTrue(host.act("bob click 28").contains("dave is now Citizen"));
        assertEquals(Rank.CITIZEN, FactionStore.get().faction("reds").member(host.player("dave").getUUID()).rank());
        // The click swaps in a new menu object on the same page, which is how the page shows the
        // new rank.
        assertTrue(before != menu(host, "bob") && menu(host, "bob").page() == GuiPage.MEMBERS);
        assertTrue(host.act("bob click 28 right").contains("dave is now Recruit"));

        // Neither a shift click nor a click on the own inventory moves anything.
        host.act("bob give minecraft:iron_ingot 5");
        // Slot 27 holds an item shown by the menu, and a shift click on it or a click on slot 60
        // must leave both that item and the five ingots in place.
        ItemStack shown = menu(host, "bob").getContainer().getItem(27);
        host.act("bob click 27 shift");
        host.act("bob click 60");
        assertSame(shown.getItem(), menu(host, "bob").getContainer().getItem(27).getItem());
        assertEquals(5, host.player("bob").getInventory().getItem(0).getCount());

        // A freehand command closes the menu and suggests the command in chat.
        host.act("bob click 8");
        // The button in slot 18 of the tab at slot 8 needs typed text, so it shows the prompt in
        // chat.
        String out = host.act("bob click 18");
        assertTrue(out.contains("Type the name of the player to invite:") && out.contains("/f invite"));
        assertNull(host.player("bob").containerMenu);
    }

    @Test
    void warTargetMapZoomAndPagesWithoutFaction() throws Exception {
        Launcher host = world();
        // Carol's claim at x 40 lies in chunk 2, 0, which gives the map a Blue Navy cell.
        host.act("carol goto 40 64 0");
        host.act("carol /f claim");
        host.act("bob /f menu");
        // War: no target yet, then one picked from the list in select mode.
        host.act("bob click 3");
        // Slot 36 is the war action, and without a target it refuses.
        assertTrue(host.act("bob click 36").contains("Pick a target faction first"));
        // Slot 18 sets the target to the marker "select", then slot 28 picks blues from the list
        // and returns to the war page.
        host.act("bob click 18");
        assertEquals("select", menu(host, "bob").target());
        host.act("bob click 28");
        assertEquals(GuiPage.WAR, menu(host, "bob").page());
        assertEquals("blues", menu(host, "bob").target());
        // Once a target is set, the action stops at the next requirement.
        assertTrue(host.act("bob click 36").contains("Justify the war first"));

        // Map: zoom stays within 1..8, targeting makes a claimed cell an attack order.
        host.act("bob click 2");
        host.act("bob click 27");
        // Slot 45 zooms in and stops at 1, and slot 46 zooms out to 2, as its lore reports.
        host.act("bob click 45");
        assertEquals(1, menu(host, "bob").zoom());
        host.act("bob click 46");
        assertTrue(lore(menu(host, "bob").getContainer().getItem(46)).contains("One cell is 2 chunk(s)"));
        assertEquals("Blue Navy", menu(host, "bob").getContainer().getItem(23).getHoverName().getString());
        // Without targeting, a click on a claimed cell does nothing and the output is blank.
        assertTrue(host.act("bob click 23").isBlank());
        host.act("bob click 48");
        // Slot 48 turns targeting on, so the same cell now tries an attack that the war check
        // refuses.
        assertTrue(menu(host, "bob").targeting());
        assertTrue(host.act("bob click 23").contains("You are not at war with Blue Navy"));

        // Without a faction the faction pages say so; the factions list runs /f info.
        host.act("join erin");
        host.act("erin /f menu");
        host.act("erin click 1");
        // Erin has no faction, so the faction tab says so in slot 18.
        assertEquals("You are not in a faction", menu(host, "erin").getContainer().getItem(18).getHoverName().getString());
        host.act("erin click 8");
        assertTrue(host.act("erin click 28").contains("Id: blues"));
    }
}
