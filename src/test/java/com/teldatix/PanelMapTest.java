/*
 * Drives the client panel's map pages with mouse clicks at screen coordinates and reads back the
 * panel model held by ClientPanelHandler. The map is an 11 by 11 grid of cells stored row by row,
 * so index 5 * 11 + 6 is the middle row one column right of centre; at zoom 1 with the centre cell
 * on chunk 0, 0 that cell is chunk 1, 0. world() gives Blue Navy the chunk 2, 0 (block x 40) and
 * opens the panel on one nav entry.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.client.ClientPanelHandler;
import com.teldatix.model.FactionBanner;
import com.teldatix.panel.PanelModel;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G3: the panel's territory maps, the isometric tiles and the faction flag. */
class PanelMapTest {
    @TempDir
    Path run;

    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join carol", "alice /f create reds Red Guard",
                "alice /f create blues Blue Navy", "alice /f join reds alice leader", "alice /f join blues carol leader",
                "console /f modify reds treasury 10000", "carol goto 40 64 0", "carol /f claim", "tick", "key panel",
                "mouse 50 77"}) {
            host.act(line);
        }
        return host;
    }

    /**
     * Null while no map page is open.
     */
    private static PanelModel.MapView map() {
        return ClientPanelHandler.current().map;
    }

    @Test
    void claimMapClaimsByTileZoomsAndDrawsFlagAndTiles() throws Exception {
        Launcher host = world();
        FactionBanner flag = new FactionBanner("blue");
        flag.addLayer("minecraft:stripe_top", "red");
        // The banner is set directly on the stored faction before the map opens, so the next frame
        // draws it.
        FactionStore.get().faction("reds").setBanner(flag);
        host.act("mouse 200 70");
        assertEquals("claim", map().mode);
        // 121 cells make up the full 11 by 11 grid.
        assertEquals(121, map().cells.size());
        assertEquals("f claimat 1 0", map().cells.get(5 * 11 + 6).action);

        // Screen point 304,134 hits the cell one right of centre, and claiming it turns its action
        // into an unclaim.
        assertTrue(host.act("mouse 304 134").contains("Claimed 1, 0."));
        assertEquals("reds", FactionStore.get().claimAt("minecraft:overworld", 1, 0).factionId());
        assertEquals("f unclaimat 1 0", map().cells.get(5 * 11 + 6).action);
        // The flag beside the name: blue cloth, red top stripe; the tile under the mouse explains itself.
        String frame = host.act("screen");
        assertTrue(frame.contains("box 140,37-152,53 #ff3c44aa") && frame.contains("box 140,37-152,42 #ffb02e26"), frame);
        assertTrue(frame.contains("Chunk 1, 0") && frame.contains("Click to release this chunk"));
        // Tiles are drawn from several boxes each, so a full map gives more than eight boxes per
        // cell.
        assertTrue(frame.lines().filter(l -> l.contains(" box ")).count() > 121 * 8);
        // The tile at 312,138 belongs to Blue Navy, so claiming it is refused.
        assertTrue(host.act("mouse 312 138").contains("belongs to somebody else"));

        host.act("mouse 280 215");
        // At zoom 2 a cell spans two chunks, so the cell one column right of centre now starts at
        // chunk x 2.
        assertEquals(2, map().zoom);
        assertEquals(2, map().cells.get(5 * 11 + 6).x);
        // The back button returns to the land page and drops the map.
        host.act("mouse 284 233");
        assertEquals("land", ClientPanelHandler.current().page);
        assertNull(ClientPanelHandler.current().map);
    }

    @Test
    void territoryMapTargetingAndZoomBounds() throws Exception {
        Launcher host = world();
        // The territory map gives cells no actions, and index 5 * 11 + 7, two columns right, is
        // Blue Navy's chunk 2, 0.
        host.act("mouse 200 140");
        assertEquals("view", map().mode);
        assertNull(map().cells.get(5 * 11 + 7).action);
        host.act("mouse 330 215");
        assertTrue(map().targeting);
        // Targeting gives claimed land an attack order, wilderness none.
        assertEquals("f war attack 2 0", map().cells.get(5 * 11 + 7).action);
        assertNull(map().cells.get(5 * 11 + 8).action);
        // The attack order is sent, but the war check refuses it.
        assertTrue(host.act("mouse 312 138").contains("You are not at war with Blue Navy"));

        host.act("mouse 180 215");
        // One press of zoom in reaches the lower bound of 1.
        assertEquals(1, map().zoom);
        // Nine presses of zoom out would pass 8, but the zoom stops there, and targeting stays on
        // through the zoom changes.
        for (int i = 0; i < 9; i++) {
            host.act("mouse 250 215");
        }
        assertEquals(8, map().zoom);
        assertTrue(map().targeting);
    }
}
