/*
 * Exercises faction homes through the Kit driver, where each act line runs a command, a goto or
 * some server ticks and returns the output, and k.sent checks that a message went out. A home is
 * stored at the centre of its block, so goto 3 64 5 gives a home at 3.5, 5.5. A warp waits 60
 * ticks, shown to the player as 3s, and is checked one tick before it lands and again on the tick
 * it lands.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.LandClaimTest.Kit;
import com.teldatix.model.Home;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L6 homes: set, list, delete, and the delayed warp that moving cancels. */
class LandHomeTest {
    @TempDir
    Path run;

    @Test
    void setListAndWarpHome() throws Exception {
        Kit k = new Kit(run, "hw");
        k.act("@lead /f claim", "@lead goto 3 64 5");
        assertTrue(k.act("@lead /f sethome Main").contains("Home main set."), k.out);
        Home home = k.faction("@reds").home("main");
        assertEquals(3.5, home.x());
        assertEquals(5.5, home.z());
        assertTrue(k.act("@lead /f homes").contains(" main 3, 64, 5 in minecraft:overworld"), k.out);

        k.act("@lead goto 200 64 200", "@lead /f home");
        assertTrue(k.sent("[@lead] [CIS] Warping to main in 3s. Do not move."), k.out);
        // After 59 ticks, one short of the 60-tick delay, the player must still be where goto 200
        // put them, at x 200.5.
        k.act("tick 59");
        assertEquals(200.5, k.player("@lead").getX());
        // The sixtieth tick completes the warp.
        k.act("tick 1");
        assertTrue(k.sent("[@lead] [CIS] Welcome to main."), k.out);
        assertEquals(3.5, k.player("@lead").getX());
        assertEquals(5.5, k.player("@lead").getZ());
        // A second warp right after landing runs into the cooldown.
        assertTrue(k.act("@lead /f home main").contains("You can warp again in "), k.out);

        // @rec starts a warp, moves two blocks after 20 ticks, and one more tick lets the movement
        // check run.
        k.act("@rec goto 100 64 100", "@rec /f home", "tick 20", "@rec goto 102 64 100", "tick 1");
        assertTrue(k.sent("[@rec] [CIS] Warp cancelled, you moved."), k.out);
        // Waiting longer than the full delay shows that the cancelled warp never fires, since x
        // stays at 102.5.
        k.act("tick 60");
        assertEquals(102.5, k.player("@rec").getX());
    }

    @Test
    void homeRulesAndDelete() throws Exception {
        Kit k = new Kit(run, "hr");
        assertTrue(k.act("@lead /f homes").contains("No homes yet. Stand on your land and run /f sethome main"));
        // Before any claim the leader stands on land the faction does not own, so sethome is
        // refused.
        assertTrue(k.act("@lead /f sethome main").contains("A faction home has to sit on land your faction owns."));
        k.act("@lead /f claim");
        // The recruit rank lacks the home permission, @op has no faction, and @blue's faction does
        // not own this chunk.
        assertTrue(k.act("@rec /f sethome main").contains("You do not have permission to do that."), k.out);
        assertTrue(k.act("@op /f sethome main").contains("You are not in a faction."), k.out);
        assertTrue(k.act("@blue /f sethome main").contains("A faction home has to sit on land your faction owns."));
        k.act("@lead /f sethome main");
        // A second name goes over the one-home limit of the Team tier.
        assertTrue(k.act("@lead /f sethome second").contains("Tier Team allows 1 home(s)."), k.out);
        k.act("@lead goto 8 64 8");
        // Names are lowercased, so MAIN replaces the existing main instead of counting as a second
        // home, and its x moves to 8.5.
        assertTrue(k.act("@lead /f sethome MAIN").contains("Home main set."), k.out);
        assertEquals(8.5, k.faction("@reds").home("main").x());
        assertTrue(k.act("@lead /f home base").contains("No home called base. Try /f homes"), k.out);
        // A bare /f home looks up main, and Blue Order has no home by that name.
        assertTrue(k.act("@blue /f home").contains("No home called main. Try /f homes"), k.out);

        assertTrue(k.act("@rec /f delhome main").contains("You do not have permission to do that."), k.out);
        // Tab completion offers existing home names that match the typed prefix.
        assertTrue(k.act("@lead suggest /f delhome m").contains("main"), k.out);
        assertTrue(k.act("@lead /f delhome Main").contains("Home main deleted."), k.out);
        assertNull(k.faction("@reds").home("main"));
        assertTrue(k.act("@lead /f delhome main").contains("No home called main."), k.out);
        // With the home deleted, a bare /f home starts no warp.
        assertFalse(k.act("@lead /f home").contains("Warping"), k.out);
    }
}
