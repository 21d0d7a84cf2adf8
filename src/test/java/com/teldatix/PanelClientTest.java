package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.client.ClientPanelHandler;
import com.teldatix.client.PanelScreen;
import com.teldatix.gui.FactionMenu;
import com.teldatix.net.CisNetwork;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G2: the client panel of the player whose game has the mod's client side. */
class PanelClientTest {
    @TempDir
    Path run;

    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join bob", "alice /f create reds Red Guard",
                "alice /f join reds alice leader", "tick"}) {
            host.act(line);
        }
        return host;
    }

    @Test
    void panelKeyOpensNavPagesAndFieldFilledActions() throws Exception {
        Launcher host = world();
        host.act("key panel");
        assertTrue(Minecraft.getInstance().screen instanceof PanelScreen);
        String frame = host.act("screen");
        // The nav column is drawn, left of the content area.
        assertTrue(frame.contains("text 29,41 Overview") && frame.contains("text 29,185 Tutorial")
                && frame.contains("text 29,201 Settings"), frame);

        host.act("mouse 50 61");
        assertEquals("faction", ClientPanelHandler.current().page);
        host.act("mouse 200 80");
        host.act("type bob");
        assertTrue(host.act("mouse 200 100").contains("[bob] [CIS] You were invited to Red Guard."));
        assertTrue(FactionStore.get().faction("reds").hasValidInvite(host.player("bob").getUUID()));
        // The refresh after the action keeps the page and what was typed.
        assertEquals("faction", ClientPanelHandler.current().page);
        assertTrue(host.act("screen").contains("text 143,77 bob"));
    }

    @Test
    void menuChoiceRefreshDisabledBarsAndCommandWhitelist() throws Exception {
        Launcher host = world();
        // The player with the client side gets the panel, the other one the chest menu.
        host.act("alice /f menu");
        assertTrue(Minecraft.getInstance().screen instanceof PanelScreen);
        host.act("bob /f menu");
        assertTrue(host.player("bob").containerMenu instanceof FactionMenu);
        // After leaving and joining again the client says hello again.
        host.act("quit alice");
        host.act("join alice op");
        host.act("tick");
        host.act("alice /f menu");
        assertTrue(Minecraft.getInstance().screen instanceof PanelScreen);

        // The open panel asks again every second, so changes made elsewhere show up.
        host.act("console /f modify reds treasury 5000");
        assertTrue(!host.act("screen").contains("$5,000"));
        host.act("tick 20");
        assertTrue(host.act("screen").contains("$5,000"));

        // A disabled bar (tier up without the members) sends nothing.
        host.act("mouse 50 61");
        assertTrue(host.act("mouse 200 180").isBlank());
        assertEquals(0, FactionStore.get().faction("reds").tier().level() - 1);
        // A bar cut off below the content area takes no click there.
        host.act("mouse 50 137");
        assertTrue(host.act("mouse 200 258").isBlank());

        // Only whitelisted commands run from the panel.
        PacketDistributor.sendToServer(new CisNetwork.PanelAction("//f claim"));
        PacketDistributor.sendToServer(new CisNetwork.PanelAction("fly f claim"));
        host.act("tick");
        assertEquals(0, FactionStore.get().claimCount("reds"));
        PacketDistributor.sendToServer(new CisNetwork.PanelAction("/f claim"));
        assertTrue(host.act("tick").contains("Claimed 1 chunk(s)"));
        assertEquals(1, FactionStore.get().claimCount("reds"));
    }
}
