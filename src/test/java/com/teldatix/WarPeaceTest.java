/*
 * Checks the two ways a war ends by agreement, white peace and surrender, through /f war commands
 * on the two-faction fixture. White peace needs an offer from one side recorded on the War and
 * then acceptance by the other; surrender ends the war at once and pays reparations. Both leave
 * the factions in a truce.
 */
package com.teldatix;

import static com.teldatix.WarDeclareTest.act;
import static com.teldatix.WarDeclareTest.faction;
import static com.teldatix.WarDeclareTest.twoFactions;
import static com.teldatix.WarDeclareTest.war;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Relation;
import com.teldatix.war.War;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W5 white peace, W6 surrender. */
class WarPeaceTest {
    @TempDir
    Path run;

    @Test
    void whitePeaceNeedsBothSides() throws Exception {
        Launcher host = twoFactions(run);
        // Before any war there is nothing to make peace from.
        assertTrue(host.act("alice /f war whitepeace blues").contains("You are not at war with Blue Band"));
        act(host, "alice /f war justify blues", "alice /f war declare blues");
        assertTrue(host.act("dave /f war whitepeace reds").contains("Your rank cannot negotiate"));

        String out = host.act("carol /f war whitepeace reds");
        assertTrue(out.contains("[carol] [CIS] White peace offered to Red Guard."), out);
        assertTrue(out.contains("[alice] [CIS] Blue Band proposes a white peace."), out);
        // The offering faction's id is stored on the war until the other side answers.
        assertEquals("blues", war("reds>blues").whitePeaceOfferedBy());
        assertTrue(host.act("carol /f war whitepeace reds").contains("You have already offered a white peace"));
        assertTrue(host.act("alice /f war").contains("White peace offered by blues"));

        // The other side sending the same command is what accepts the offer.
        out = host.act("alice /f war whitepeace blues");
        assertTrue(out.contains("[alice] [CIS] White peace agreed with Blue Band."), out);
        assertTrue(out.contains("[dave] The war between Red Guard and Blue Band is over: white peace"), out);
        War war = war("reds>blues");
        assertEquals(War.State.ENDED, war.state());
        assertEquals("white peace", war.outcome());
        // Ending the war clears the stored offer.
        assertNull(war.whitePeaceOfferedBy());
        assertEquals(Relation.TRUCE, faction("reds").relationTo("blues"));
        assertTrue(host.act("alice /f war").contains("No wars or open cases."));
    }

    @Test
    void surrenderPaysReparations() throws Exception {
        Launcher host = twoFactions(run);
        // Blues gets $1,000 so reparations can be paid; reds has $4,000 after paying for the
        // justification.
        act(host, "alice /f modify blues treasury 1000", "alice /f war justify blues", "alice /f war declare blues");
        assertTrue(host.act("dave /f war surrender reds").contains("Your rank cannot surrender on behalf of the faction"));
        assertTrue(host.act("carol /f war surrender nobody").contains("No faction called nobody."));

        String out = host.act("carol /f war surrender reds");
        assertTrue(out.contains("[carol] [CIS] You surrendered to Red Guard."), out);
        // Reparations are $250, a quarter of the $1,000 treasury: blues drops to 750 and reds
        // rises from 4,000 to 4,250.
        assertTrue(out.contains("[bob] [CIS] Blue Band surrendered. Reparations: $250"), out);
        assertTrue(out.contains("[alice] [CIS] Victory."), out);
        assertEquals(750, faction("blues").treasury());
        assertEquals(4250, faction("reds").treasury());
        assertEquals("Blue Band surrendered", war("reds>blues").outcome());
        assertEquals(Relation.TRUCE, faction("blues").relationTo("reds"));
        // Once it is over the war cannot be surrendered a second time.
        assertTrue(host.act("carol /f war surrender reds").contains("You are not at war with Red Guard"));
    }
}
