/*
 * Checks that WarManager.tick ends justifications and wars once their configured time has run out,
 * with durations set to zero in config so they lapse at once. start writes the config into a
 * subdirectory and only then builds the two factions, because the config is read when the host
 * starts. The shared helpers from WarDeclareTest set up the factions and look up wars and
 * factions.
 */
package com.teldatix;

import static com.teldatix.WarDeclareTest.act;
import static com.teldatix.WarDeclareTest.faction;
import static com.teldatix.WarDeclareTest.twoFactions;
import static com.teldatix.WarDeclareTest.war;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Relation;
import com.teldatix.war.War;
import com.teldatix.war.WarManager;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W9: the war clock (WarManager.tick, run by the server tick) with durations set small in config/teldatix.json. */
class WarClockTest {
    @TempDir
    Path run;

    private Launcher start(String name, String config) throws Exception {
        // Each test uses its own subdirectory of the temporary root, so configs do not mix.
        Path dir = run.resolve(name);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/teldatix.json"), config);
        return twoFactions(dir);
    }

    @Test
    void justificationLapsesQuietly() throws Exception {
        Launcher host = start("lapse", "{\"warJustificationMinutes\": 0}");
        assertTrue(host.act("alice /f war justify blues").contains("Declare within 0 minutes."));
        assertTrue(host.act("alice /f war").contains("Raid Blue Band  Justified"));
        // The zero-minute deadline is measured in wall-clock time, so a short sleep lets it pass
        // before the ticks run the clock.
        Thread.sleep(2);
        // A lapsed justification ends without a message mentioning it.
        assertFalse(host.act("tick 20").contains("justification"));
        War war = war("reds>blues");
        assertEquals(War.State.ENDED, war.state());
        assertEquals("justification expired", war.outcome());
        assertTrue(host.act("alice /f war").contains("No wars or open cases."));
        assertTrue(host.act("alice /f war declare blues").contains("Justify the war first"));
        // The lapsed case never reached war, so the relation stays neutral.
        assertEquals(Relation.NEUTRAL, faction("reds").relationTo("blues"));
    }

    @Test
    void warTimesOutIntoATruce() throws Exception {
        Launcher host = start("timeout", "{\"warDurationMinutes\": 0}");
        // Carol claims chunk 2, 0 and walks off, so alice can start a siege there from block 40
        // once war is declared.
        act(host, "carol goto 40 64 8", "carol /f claim", "carol goto 8 64 300",
                "alice /f war justify blues", "alice /f war declare blues", "alice goto 40 64 8", "alice /f war attack");
        assertEquals(1, WarManager.siegesOf("blues").size());
        Thread.sleep(2);
        String out = host.act("tick 20");
        // Dave, an ordinary member of the defending side, is told too.
        assertTrue(out.contains("[dave] The war between Red Guard and Blue Band is over: the war timed out"), out);
        assertEquals(War.State.ENDED, war("reds>blues").state());
        assertEquals(Relation.TRUCE, faction("blues").relationTo("reds"));
        // Ending the war also removes its running siege.
        assertTrue(WarManager.siegesOf("blues").isEmpty());

        // With no truce configured the factions go back to neutral.
        CisConfig.get().postWarTruceMinutes = 0;
        act(host, "alice /f war justify blues", "alice /f war declare blues");
        Thread.sleep(2);
        host.act("tick 20");
        assertEquals(War.State.ENDED, war("reds>blues").state());
        assertEquals(Relation.NEUTRAL, faction("blues").relationTo("reds"));
    }
}
