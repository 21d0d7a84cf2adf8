/*
 * Tests /f create through the Launcher: who may create a faction, and how the id and display name
 * are checked and stored.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the loader joins it: an operator creates a faction, a plain player may not. */
class FactionCreateTest {
    @TempDir
    Path run;

    @Test
    void operatorCreatesFactionAndPlayerIsRefused() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");

        // The words after the id become the display name, and the faction is stored under the id
        // "reds".
        assertTrue(host.act("alice /f create reds Red Guard").contains("Created faction Red Guard"));
        assertEquals("Red Guard", FactionStore.get().faction("reds").displayName());

        // bob is not an operator, so nothing is stored under blues.
        host.act("bob /f create blues");
        assertNull(FactionStore.get().faction("blues"));
    }

    @Test
    void idsAreCheckedLowercasedAndUnique() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        // "x" is too short and "re.d" holds a character outside the allowed set. Both get the same
        // length-and-format message.
        assertTrue(host.act("alice /f create x").contains("2 to 24 characters"));
        assertTrue(host.act("alice /f create re.d").contains("2 to 24 characters"));
        // An upper-case id is stored lower-cased. With no name given, the id also becomes the
        // display name.
        host.act("alice /f create BLUES");
        assertEquals("blues", FactionStore.get().faction("blues").displayName());
        assertTrue(host.act("alice /f create blues Other").contains("already exists"));
        // The console may create factions too. The tag GREE comes out as the first four letters of
        // "Green Men".
        assertTrue(host.act("console /f create greens Green Men").contains("Created faction Green Men [GREE]"));
        // Only blues and greens exist. The refused and duplicate creates left nothing behind.
        assertEquals(2, FactionStore.get().factions().size());
    }
}
