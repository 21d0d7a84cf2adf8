/*
 * Checks rally points and capitals for a faction. A rally is called by a leader at their position
 * and shown only to their own faction. A capital can only be set on a chunk the faction owns, and
 * the war status reports it.
 */
package com.teldatix;

import static com.teldatix.WarDeclareTest.act;
import static com.teldatix.WarDeclareTest.faction;
import static com.teldatix.WarDeclareTest.twoFactions;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W7 rally, W8 capital. */
class WarRallyCapitalTest {
    @TempDir
    Path run;

    @Test
    void rallyCalledAndShown() throws Exception {
        Launcher host = twoFactions(run);
        assertTrue(host.act("bob /f rally").contains("No rally point has been called."));
        assertTrue(host.act("bob /f rally call").contains("Your rank cannot call a rally"));
        // goto -40 is reported as x -39 in the rally, while y and z keep 70 and 25.
        String out = act(host, "alice goto -40 70 25", "alice /f rally call");
        assertTrue(out.contains("[bob] RALLY: alice is calling everyone to -39, 70, 25 in minecraft:overworld"), out);
        assertTrue(out.contains("[alice] [CIS] Rally point set."), out);
        // Only the caller's faction hears the rally.
        assertFalse(out.contains("[carol]"), out);
        assertTrue(host.act("bob /f rally").contains("Rally point: -39, 70, 25 in minecraft:overworld, called just now"));
        // Another faction has no rally of its own.
        assertTrue(host.act("carol /f rally").contains("No rally point has been called."));
    }

    @Test
    void capitalSitsOnOwnLand() throws Exception {
        Launcher host = twoFactions(run);
        assertTrue(host.act("alice /f capital set").contains("The capital has to sit on land your faction owns."));
        // Carol claims the spawn chunk where alice is standing, so it is owned but by blues, and
        // the capital is still refused.
        act(host, "carol /f claim");
        assertTrue(host.act("alice /f capital set").contains("The capital has to sit on land your faction owns."));
        assertFalse(faction("reds").hasCapital());

        // Block 40, 64, 8 lies in chunk 2, 0, which alice now claims.
        act(host, "alice goto 40 64 8", "alice /f claim");
        // Bob has land under him but his rank lacks the permission.
        assertTrue(host.act("bob /f capital set").contains("You do not have permission to do that."));
        String out = host.act("alice /f capital set");
        assertTrue(out.contains("[bob] [CIS] The capital is now at 2, 0. Defend it: losing it loses the war."), out);
        assertTrue(faction("reds").isCapital("minecraft:overworld", 2, 0));
        assertTrue(host.act("bob /f war").contains("Capital: 2, 0 in minecraft:overworld"));

        // Alice clears the capital while back at spawn on blues land, so clearing does not depend
        // on where she stands.
        act(host, "alice goto 0 64 0");
        assertTrue(host.act("alice /f capital clear").contains("Capital cleared."));
        assertFalse(faction("reds").hasCapital());
        assertTrue(host.act("alice /f war").contains("Capital: not set"));
    }
}
