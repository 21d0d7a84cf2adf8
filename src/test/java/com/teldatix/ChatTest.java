/*
 * Checks chat routing through the player's chosen channel and through the one-line /fc and /ac
 * commands, reading the per-player lines that Launcher.act returns. Lines come back prefixed with
 * the receiving player's name, so a test proves who was reached and who was not. A shared setup
 * builds three factions, two of them allied, and one test starts the server with faction chat
 * switched off in the config file.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.ChatChannel;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat channels (/f chat and chat events) and the one-line /fc and /ac. */
class ChatTest {
    @TempDir
    Path run;

    /** reds (bob, carol) are allied with blues (dave); greens (erin) are not. */
    private Launcher start() throws Exception {
        Launcher host = new Launcher(run);
        for (String join : new String[] {"alice op", "bob", "carol", "dave", "erin"}) host.act("join " + join);
        host.act("alice /f create reds");
        host.act("alice /f create blues");
        host.act("alice /f create greens");
        host.act("alice /f join reds bob leader");
        host.act("alice /f join reds carol");
        host.act("alice /f join blues dave leader");
        host.act("alice /f join greens erin leader");
        // The alliance is declared from both sides before ally chat is tested.
        host.act("bob /f relation ally blues");
        host.act("dave /f relation ally reds");
        return host;
    }

    @Test
    void channelsRouteChat() throws Exception {
        Launcher host = start();
        // alice is an operator but belongs to no faction, so she cannot pick a faction channel.
        assertTrue(host.act("alice /f chat faction").contains("You are not in a faction."));
        // ChatChannel.byId gives null for an unknown name such as shout.
        assertTrue(host.act("bob /f chat shout").contains("Unknown channel."));
        assertTrue(host.act("bob /f chat faction").contains("Chat channel set to Faction."));
        String out = host.act("bob say to reds");
        // The chat event is cancelled, so the line travels only through the faction channel and
        // never through public chat.
        assertTrue(out.contains("[carol] [Faction] bob: to reds") && out.contains("cancelled: ServerChatEvent"));
        assertFalse(out.contains("[dave]") || out.contains("[alice]"));
        host.act("bob /f chat ally");
        // The ally channel reaches the sender's own faction and the allied blues, but not greens,
        // which made no alliance.
        out = host.act("bob say to allies");
        assertTrue(out.contains("[dave] [Ally] bob: to allies") && out.contains("[carol] [Ally] bob: to allies"));
        assertFalse(out.contains("[erin]"));
        host.act("bob /f chat public");
        // Public chat is not cancelled and shows in the normal angle-bracket format.
        assertTrue(host.act("bob say hello all").contains("[erin] <bob> hello all"));
        // Leaving the faction drops a player back to public chat.
        host.act("carol /f chat faction");
        // alice, as an operator, removes carol from reds.
        host.act("alice /f leave carol");
        assertTrue(host.act("carol say back in public").contains("[erin] <carol> back in public"));
        // The channel stored in carol's profile is reset too, not only how her next line is
        // routed.
        assertEquals(ChatChannel.PUBLIC, FactionStore.get().profile(host.player("carol")).chatChannel());
    }

    @Test
    void factionAndAllyLines() throws Exception {
        Launcher host = start();
        String out = host.act("carol /fc one line");
        // /fc sends one line to the sender's faction; dave, an ally, does not get it.
        assertTrue(out.contains("[bob] [Faction] carol: one line") && !out.contains("[dave]"));
        out = host.act("dave /ac hello friends");
        assertTrue(out.contains("[bob] [Ally] dave: hello friends") && !out.contains("[erin]"));
        // After /ac, dave's saved channel is still PUBLIC.
        assertEquals(ChatChannel.PUBLIC, FactionStore.get().profile(host.player("dave")).chatChannel());
        assertTrue(host.act("alice /fc hi").contains("You are not in a faction."));
        // In ChatCommands.send the player check comes before the config check, so the console is
        // refused for not being a player.
        assertTrue(host.act("console /fc hi").contains("Only players can do that."));
    }

    @Test
    void chatCanBeTurnedOff() throws Exception {
        // The config file is written before the Launcher starts, so the server reads
        // factionChatEnabled as false from the start.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/teldatix.json"), "{\"factionChatEnabled\": false}");
        Launcher host = start();
        // /fc is refused outright.
        assertTrue(host.act("carol /fc hi").contains("Faction chat is turned off"));
        host.act("bob /f chat faction");
        // With faction chat turned off, bob's line still reaches erin as public chat even though
        // he chose the faction channel.
        assertTrue(host.act("bob say hi").contains("[erin] <bob> hi"));
    }
}
