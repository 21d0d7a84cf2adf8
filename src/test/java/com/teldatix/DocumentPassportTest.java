/*
 * Integration tests for passports and the things recorded on them: issuing and reprinting the
 * passport book, looking records up and revoking them, visas, and border stamps. Each test drives
 * a Launcher with text lines such as "join bob" or "alice /passport issue bob" and checks the text
 * that act returns. Recipients' messages appear as "[name] [CIS] ...". The test then reads the
 * resulting records back through FactionStore.get() and the player's inventory. world() sets up a
 * fixed roster first; extra setup lines passed to it run only after that, so they can rely on reds
 * and blues existing.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.credential.Documents;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Stamp;
import com.teldatix.credential.Visa;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Passports (D3), their records (D4), visas (D5) and stamps (D6). */
class DocumentPassportTest {
    /**
     * JUnit fills this with a fresh empty directory for each test method, and every Launcher here
     * is built on it.
     */
    @TempDir
    Path run;

    /** alice (op) leads reds with bob and dave as recruits; carol leads blues. */
    private Launcher world(String... more) throws Exception {
        // Players must join before any faction command names them. The faction lines also depend
        // on each other: reds must be created before anyone joins it. Changing the order in this
        // array makes later lines fail.
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join bob", "join carol", "join dave",
                "alice /f create reds Red Guard", "alice /f join reds alice leader", "alice /f join reds bob",
                "alice /f join reds dave", "alice /f create blues", "alice /f join blues carol leader"}) {
            host.act(line);
        }
        // The caller's lines run after the base roster, so they may issue passports or set flags
        // for members that already exist.
        for (String line : more) {
            host.act(line);
        }
        return host;
    }

    private static PassportRecord passport(Launcher host, String name) {
        // Reads the store's current record for the player's UUID, so after a reissue it returns
        // the newest passport, not the one seen earlier in the test.
        return FactionStore.get().passportOf(host.player(name).getUUID());
    }

    private static String pages(ItemStack book) {
        // Pages are joined with no separator, so a contains check on the result can match text
        // anywhere in the book.
        StringBuilder text = new StringBuilder();
        book.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().forEach(page -> text.append(page.raw().getString()));
        return text.toString();
    }

    @Test
    void passportBookIsIssuedInspectedAndReprinted() throws Exception {
        Launcher host = world();
        // bob is a plain recruit of reds, so issuing is refused before any record is made.
        assertTrue(host.act("bob /passport issue dave").contains("You do not have permission"));
        String out = host.act("alice /passport issue bob");
        PassportRecord pp = passport(host, "bob");
        // Each "[bob]" line is what bob himself was sent. The serial is read back from the record
        // because the test cannot know it in advance.
        assertTrue(out.contains("[bob] [CIS] You were issued passport " + pp.serial() + "."), out);
        assertEquals("reds", pp.nationalityId());
        ItemStack book = host.player("bob").getMainHandItem();
        assertEquals(pp.serial(), Documents.passportSerial(book));
        assertTrue(pages(book).contains("Holder: bob") && pages(book).contains("Printing no. 1"), pages(book));
        // A second issue to the same holder is refused while the first passport is still valid.
        assertTrue(host.act("alice /passport issue bob").contains("bob already holds passport " + pp.serial()));

        out = host.act("bob /passport");
        assertTrue(out.contains("Passport " + pp.serial()) && out.contains("Nationality: Red Guard")
                && out.contains("Status: VALID") && out.contains("Visas: 0"), out);
        // carol has neither a record nor a book in hand, so inspect and print give two different
        // refusals.
        assertTrue(host.act("carol /passport inspect").contains("Hold a passport in your main hand, or get one issued."));
        assertTrue(host.act("carol /passport print").contains("You do not hold a passport."));

        // carol leads blues, so this trade visa is for blues. It has to exist before the reprint
        // so that it shows up on the new pages.
        host.act("carol /passport visa grant bob trade");
        assertTrue(host.act("bob /passport print").contains("Printed passport " + pp.serial()));
        // The test reads the reprint from inventory slot 1, next to the first book. The printing
        // count goes from 1 to 2.
        String reprint = pages(host.player("bob").getInventory().getItem(1));
        assertTrue(reprint.contains("Printing no. 2") && reprint.contains("BLUES") && reprint.contains("Visa granted"), reprint);

        // Once dave is offline, the issue still succeeds, but the book goes to the issuer instead.
        host.act("quit dave");
        assertTrue(host.act("alice /passport issue dave").contains("They are offline, so the book went to you."));
        assertTrue(host.act("alice /passport issue erin").contains("Unknown player"));
    }

    @Test
    void recordsAreLookedUpAndRevokedByTheirAuthority() throws Exception {
        Launcher host = world("alice /passport issue bob", "alice /passport issue carol");
        PassportRecord pp = passport(host, "bob");
        String serial = pp.serial();
        // The serial is typed in lower case and still found, so lookup ignores case. The missing
        // serial below is echoed back in upper case.
        assertTrue(host.act("dave /passport lookup " + serial.toLowerCase()).contains("Holder: bob"));
        assertTrue(host.act("dave /passport lookup pp-none-none").contains("No passport with serial PP-NONE-NONE."));

        // The leader of another faction and the holder himself are both refused. Only the issuing
        // faction may revoke.
        assertTrue(host.act("carol /passport revoke " + serial).contains("Only the issuing authority can revoke that passport."));
        assertTrue(host.act("bob /passport revoke " + serial).contains("Only the issuing authority"));
        // After issue_passport is granted to the recruit rank, dave (a reds recruit) counts as the
        // issuing authority and may revoke.
        host.act("alice /f rank perm recruit issue_passport allow");
        // Words after the serial become the reason, which bob is told and which his status line
        // shows. Without them the text "No reason given" is used.
        String out = host.act("dave /passport revoke " + serial + " Forged entries");
        assertTrue(out.contains("[bob] [CIS] Your passport " + serial + " was revoked: Forged entries"), out);
        assertTrue(pp.revoked());
        assertTrue(host.act("bob /passport").contains("Status: REVOKED - Forged entries"));
        assertTrue(host.act("alice /passport revoke " + passport(host, "carol").serial()).contains("No reason given"));

        // A revoked passport no longer blocks a new one.
        host.act("alice /passport issue bob");
        // The new passport gets a different serial, and the passport() helper now returns it
        // instead of the revoked one.
        assertFalse(passport(host, "bob").serial().equals(serial));
        assertTrue(passport(host, "bob").valid());
    }

    @Test
    void visasAreGrantedListedRequestedAndRevoked() throws Exception {
        Launcher host = world("alice /passport issue bob", "alice /passport issue dave");
        // alice was never issued a passport, so a visa for her is refused before the type is
        // checked.
        assertTrue(host.act("carol /passport visa grant alice work").contains("alice does not hold a passport yet."));
        assertTrue(host.act("carol /passport visa grant bob bogus").contains("Unknown visa type."));
        assertTrue(host.act("bob /passport visa grant dave work").contains("You do not have permission"));
        // The trailing 3 is the length in days. Three days is 259,200,000 ms, which the check
        // below compares against two days (172,800,000 ms) from now.
        String out = host.act("carol /passport visa grant bob work 3");
        assertTrue(out.contains("Granted a Work visa for blues to bob for 3 day(s).")
                && out.contains("[bob] [CIS] blues granted you a Work visa."), out);
        Visa visa = passport(host, "bob").visa("blues");
        assertEquals(Visa.Kind.WORK, visa.kind());
        assertTrue(visa.expiresAt() > System.currentTimeMillis() + 2 * 86_400_000L);
        // Granting again with no day count replaces the blues visa with an open-ended Trade visa.
        // There is one visa per faction, kept under the key "blues".
        assertTrue(host.act("carol /passport visa grant bob trade").contains("open ended."));
        assertEquals(Visa.Kind.TRADE, passport(host, "bob").visa("blues").kind());

        assertTrue(host.act("bob /passport visa list").contains("blues Trade until never, issued by carol"));
        assertTrue(host.act("alice /passport visa list dave").contains("No visas."));
        // With no name, the list is for the caller, and alice has no passport record.
        assertTrue(host.act("alice /passport visa list").contains("No passport on record for that player."));

        out = host.act("dave /passport visa request blues");
        // The request reaches the leader of blues with a "[Grant]" action. The applicant gets a
        // separate confirmation.
        assertTrue(out.contains("[carol] [CIS] dave is applying for a visa. [Grant]")
                && out.contains("[dave] [CIS] Application sent to blues."), out);
        assertTrue(host.act("dave /passport visa request nowhere").contains("No faction called nowhere."));
        // A player without a passport cannot apply at all.
        assertTrue(host.act("alice /passport visa request blues").contains("You need a passport"));

        out = host.act("carol /passport visa revoke bob");
        assertTrue(out.contains("[bob] [CIS] Your visa for blues was revoked."), out);
        assertNull(passport(host, "bob").visa("blues"));
        // Revoking a second time fails because the blues visa entry was removed.
        assertTrue(host.act("carol /passport visa revoke bob").contains("bob holds no visa for your territory."));
        List<Stamp> stamps = passport(host, "bob").stamps();
        // Stamps keep the order of events: the work grant, the trade grant that replaced it, then
        // the revoke.
        assertEquals(List.of(Stamp.Kind.VISA_GRANTED, Stamp.Kind.VISA_GRANTED, Stamp.Kind.VISA_REVOKED),
                stamps.stream().map(Stamp::kind).toList());
    }

    @Test
    void bordersStampEntryExitAndDenial() throws Exception {
        // Players of their own: border messages and stamps are kept a while per player.
        Launcher host = world("join pilgrim", "join smuggler", "alice /f join reds pilgrim", "alice /f join reds smuggler",
                "alice /passport issue pilgrim", "alice /passport issue smuggler",
                "carol /f claim", "carol /f flag border_control true", "carol /passport visa grant pilgrim work",
                "pilgrim goto 200 64 200", "smuggler goto 200 64 200", "tick 5");

        // pilgrim holds a blues work visa. The "tick 5" that follows lets the host notice the
        // move, and the entry notice is checked in pilgrim's bar output.
        host.act("pilgrim goto 5 64 5");
        assertTrue(host.act("tick 5").contains("[pilgrim bar] Entering blues territory"));
        host.act("pilgrim goto 200 64 200");
        host.act("tick 5");
        // smuggler has a passport but no blues visa, so with border_control on, his entry is
        // refused with a chat message.
        host.act("smuggler goto 5 64 5");
        String out = host.act("tick 5");
        assertTrue(out.contains("[smuggler] [CIS] Border control: You have no visa for this territory"), out);

        // pilgrim's stamps are the visa grant, then entry, then the exit caused by moving back to
        // 200 64 200.
        assertEquals(List.of(Stamp.Kind.VISA_GRANTED, Stamp.Kind.ENTRY, Stamp.Kind.EXIT),
                passport(host, "pilgrim").stamps().stream().map(Stamp::kind).toList());
        assertEquals(List.of(Stamp.Kind.DENIED), passport(host, "smuggler").stamps().stream().map(Stamp::kind).toList());
        assertTrue(host.act("pilgrim /passport").contains("Exit - blues"));

        // bob lacks the permission to stamp, and carol may stamp only a player who holds a
        // passport.
        assertTrue(host.act("bob /passport stamp pilgrim").contains("You do not have permission"));
        assertTrue(host.act("carol /passport stamp bob").contains("bob has no passport to stamp."));
        assertTrue(host.act("carol /passport stamp pilgrim Papers in order").contains("Stamped the passport of pilgrim."));
        // Index 3 is the fourth stamp, added after the three checked above. The words after the
        // name are stored as its note.
        Stamp last = passport(host, "pilgrim").stamps().get(3);
        assertEquals(Stamp.Kind.INSPECTION, last.kind());
        assertEquals("Papers in order", last.note());
    }
}
