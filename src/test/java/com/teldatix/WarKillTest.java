/*
 * Checks that a kill between hostile factions moves war points: the killer's side gains 5 and the
 * victim's side is told it lost 5. Players count as hostile while their factions are at war or one
 * has marked the other an enemy; a truce stops points moving. Kills are made with the host's kill
 * command and points are read from FactionStore.
 */
package com.teldatix;

import static com.teldatix.WarDeclareTest.act;
import static com.teldatix.WarDeclareTest.faction;
import static com.teldatix.WarDeclareTest.twoFactions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W10: kills between hostile factions move war points (LivingDeathEvent). */
class WarKillTest {
    @TempDir
    Path run;

    @Test
    void killsBetweenFactionsAtWarMovePoints() throws Exception {
        Launcher host = twoFactions(run);
        // Before any war a kill moves no points.
        String out = host.act("bob kill carol");
        assertFalse(out.contains("war points"), out);
        assertEquals(0, faction("reds").warPoints());

        act(host, "alice /f war justify blues", "alice /f war declare blues");
        out = host.act("bob kill carol");
        assertTrue(out.contains("[alice] [CIS] bob killed carol (+5 war points)"), out);
        assertTrue(out.contains("[dave] [CIS] carol was killed by bob (-5 war points)"), out);
        assertEquals(5, faction("reds").warPoints());
        host.act("dave kill alice");
        // Dave's kill takes reds back from 5 to 0 and gives blues 5, so the earlier -5 did not
        // leave blues below zero.
        assertEquals(0, faction("reds").warPoints());
        assertEquals(5, faction("blues").warPoints());
    }

    @Test
    void enemiesCountAndATruceDoesNot() throws Exception {
        Launcher host = twoFactions(run);
        // An enemy relation set by one side alone is enough for kills to count.
        host.act("alice /f relation enemy blues");
        assertTrue(host.act("bob kill dave").contains("[bob] [CIS] bob killed dave (+5 war points)"));
        assertEquals(5, faction("reds").warPoints());

        // Surrender ends the war in a truce.
        act(host, "alice /f war justify blues", "alice /f war declare blues", "carol /f war surrender reds");
        // Under the truce kills no longer count, and reds keep their 5.
        assertFalse(host.act("bob kill dave").contains("war points"));
        assertEquals(5, faction("reds").warPoints());
    }
}
