/*
 * Tests the faction profile: descriptions, motd, tag and colour, the adopted banner flag, and the
 * operators' /f modify. start() creates reds with bob as leader and carol as recruit, so each test
 * can compare what the leader may change with what a recruit is refused. The Faction object is
 * fetched once per test, and later assertions read edits from that same instance.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Faction;
import com.teldatix.model.Tier;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The faction's profile, its flag, and the operators' /f modify. */
class FactionProfileTest {
    @TempDir
    Path run;

    private Launcher start() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("join carol");
        host.act("alice /f create reds");
        host.act("alice /f join reds bob leader");
        host.act("alice /f join reds carol");
        return host;
    }

    @Test
    void profileEdits() throws Exception {
        Launcher host = start();
        Faction reds = FactionStore.get().faction("reds");
        // Only bob, the leader, may edit the profile. carol as a recruit is refused.
        assertTrue(host.act("carol /f desc Ours").contains("You do not have permission"));
        assertTrue(host.act("bob /f desc Guards of the red hills").contains("Updated the faction desc."));
        host.act("bob /f motd Hold the line");
        host.act("bob /f tag ironhold");
        assertTrue(host.act("bob /f color gold").contains("Faction colour set to gold"));
        assertTrue(host.act("bob /f color pinkish").contains("Unknown color"));
        assertEquals("Hold the line", reds.motd());
        // "ironhold" is stored upper-cased and cut to six characters: IRONHO.
        assertEquals("IRONHO", reds.tag());
        // The colour name "gold" maps to the chat formatting GOLD, and an unknown name is refused.
        assertEquals(ChatFormatting.GOLD, reds.chatColor());
        String info = host.act("carol /f info");
        assertTrue(info.contains("About: Guards of the red hills") && info.contains("Id: reds  [IRONHO]"));
    }

    @Test
    void bannerIsAdoptedGivenAndCleared() throws Exception {
        Launcher host = start();
        Faction reds = FactionStore.get().faction("reds");
        // With no flag adopted, both showing and giving the flag say so. Setting it with a
        // non-banner in hand asks for the banner.
        assertTrue(host.act("bob /f banner").contains("No flag adopted"));
        assertTrue(host.act("bob /f banner give").contains("no flag yet"));
        host.act("bob hold minecraft:stone");
        assertTrue(host.act("bob /f banner set").contains("Hold the banner"));
        host.act("bob hold minecraft:red_banner");
        ItemStack held = host.player("bob").getMainHandItem();
        // Adds one black cross layer to the held banner, looked up by key in the server's banner
        // pattern registry. The adopt message below counts this as 1 layer.
        held.set(DataComponents.BANNER_PATTERNS, new BannerPatternLayers.Builder()
                .add(host.server().registryAccess().registryOrThrow(Registries.BANNER_PATTERN).getHolder(ResourceKey
                        .create(Registries.BANNER_PATTERN, ResourceLocation.parse("minecraft:cross"))).get(), DyeColor.BLACK)
                .build());
        // Adopting the flag notifies the other members, and the message describes the banner and
        // counts its layers.
        assertTrue(host.act("bob /f banner set").contains("[carol] [CIS] bob adopted a new faction flag: red banner, 1 layer(s)"));
        assertTrue(host.act("carol /f banner").contains("Layer: cross in black"));
        assertTrue(host.act("carol /f banner give").contains("Here is the faction flag"));
        // carol's hand was empty, so the given flag lands in inventory slot 0. It keeps the banner
        // item, is named "<id> Flag" and copies the layers.
        ItemStack given = host.player("carol").getInventory().getItem(0);
        assertTrue(given.is(held.getItem()));
        assertEquals("reds Flag", given.getHoverName().getString());
        assertEquals(DyeColor.BLACK, given.get(DataComponents.BANNER_PATTERNS).layers().get(0).color());
        // Clearing the flag needs the same rank as adopting it, so carol is refused and bob
        // succeeds.
        assertTrue(host.act("carol /f banner clear").contains("You do not have permission"));
        host.act("bob /f banner clear");
        assertFalse(reds.hasBanner());
    }

    @Test
    void operatorsModifyFactions() throws Exception {
        Launcher host = start();
        Faction reds = FactionStore.get().faction("reds");
        // Only operators may use modify. For bob the command does not even parse.
        assertTrue(host.act("bob /f modify reds treasury 5").contains("Incorrect argument"));
        for (String edit : List.of("displayname Red Guard", "tag rg", "tier colony", "treasury 500",
                "warpoints 40", "warpoints 25", "bonusclaims 3")) {
            assertTrue(host.act("alice /f modify reds " + edit).contains("Updated " + edit.split(" ")[0]));
        }
        assertTrue(host.act("alice /f modify reds tier bogus").contains("Unknown tier."));
        // A negative treasury is rejected by the argument parser's lower bound before the command
        // runs.
        assertTrue(host.act("alice /f modify reds treasury -1").contains("Long must be at least 0"));
        assertEquals("Red Guard", reds.displayName());
        assertEquals("RG", reds.tag());
        assertEquals(Tier.COLONY, reds.tier());
        assertEquals(500, reds.treasury());
        // warpoints sets the value instead of adding to it: 40 and then 25 leaves 25.
        assertEquals(25, reds.warPoints());
        // maxClaims(0) is the tier's claim limit plus the 3 bonus claims set above.
        assertEquals(Tier.COLONY.maxClaims() + 3, reds.maxClaims(0));
    }
}
