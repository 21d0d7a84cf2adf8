/*
 * Tests the read-only faction commands (list, top, info, members and help) and the menu that a
 * bare /f or /faction opens. Output depends on the caller: the console gets help text, bob gets a
 * chest menu, and alice, who plays with the mod's client, gets the panel screen. The menu checks
 * inspect the player's containerMenu and Minecraft.getInstance().screen after each command.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.client.PanelScreen;

import host.Launcher;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.ChestMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Discovery listings, the help text and the menu that bare /f opens. */
class FactionInfoTest {
    @TempDir
    Path run;

    @Test
    void listInfoMembersAndTop() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("join carol");
        // Before any faction exists, list answers with a fixed message instead of an empty table.
        assertTrue(host.act("bob /f list").contains("No factions exist yet."));
        host.act("alice /f create reds Red Guard");
        host.act("alice /f create blues");
        host.act("alice /f join blues bob leader");
        host.act("alice /f join blues carol");
        // reds becomes tier Camp while staying at 0 members, which sets up the ordering check
        // below.
        host.act("alice /f modify reds tier camp");
        host.act("bob /f title carol Scout");
        // Higher tier first, then more members.
        String list = host.act("bob /f list 7");
        assertTrue(list.contains("Factions 1/1"));
        // reds has no members but a higher tier, so it is listed before blues with 2 members. Tier
        // outranks size in the sort.
        assertTrue(list.indexOf("Red Guard [REDG] Camp 0 members") < list.indexOf("blues [BLUE] Team 2 members"));
        assertTrue(host.act("bob /f top").contains("1. Red Guard Camp, 0 chunks, 0 war points"));
        String info = host.act("carol /f info");
        // With no argument, info shows the caller's own faction. The cap of 5 is the Team tier's
        // member limit.
        assertTrue(info.contains("Members: 2 / 5") && info.contains("Leader: bob"));
        // A name with a space cannot be parsed as one argument. Lookup works by id or by tag, as
        // REDG shows next.
        assertTrue(host.act("carol /f info red guard").contains("Incorrect argument"));
        assertTrue(host.act("carol /f info REDG").contains("Tier: Camp (2/12)"));
        assertTrue(host.act("carol /f info greens").contains("No faction called greens."));
        assertTrue(host.act("alice /f info").contains("You are not in a faction."));
        String members = host.act("alice /f members blues");
        // Members are listed with their rank, and a quoted title follows when one is set.
        assertTrue(members.contains(" * bob Leader") && members.contains(" * carol Recruit \"Scout\""));
        assertTrue(host.act("console /f members reds").contains("Nobody has joined this faction yet."));
    }

    @Test
    void helpAndTheMenuOpenFromBareF() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        // The host runs one tick after the joins, before any menu is opened.
        host.act("tick");
        assertTrue(host.act("bob /f help").contains("/f list - every faction on the server"));
        // The console has no menu, so /f answers with the help.
        assertTrue(host.act("console /f").contains("/f create <id> [name] - operators create an empty faction"));
        host.act("bob /f");
        assertInstanceOf(ChestMenu.class, host.player("bob").containerMenu);
        host.act("bob /faction menu");
        assertInstanceOf(ChestMenu.class, host.player("bob").containerMenu);
        // alice plays on the client with the mod: she gets the panel screen, not a chest.
        host.act("alice /f");
        assertInstanceOf(PanelScreen.class, Minecraft.getInstance().screen);
        assertNull(host.player("alice").containerMenu);
        host.act("close");
        host.act("alice /faction");
        assertInstanceOf(PanelScreen.class, Minecraft.getInstance().screen);
    }
}
