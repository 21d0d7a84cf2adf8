/*
 * Builds two lists of job templates for a faction, one from vanilla ids and one from create: ids,
 * and installs such a list into a Faction. vanilla and createPack construct new Job objects
 * through the private job and order helpers, stamping each with the given faction id and creator.
 * install then checks each template against the running game through JobSites and hands the
 * survivors to Faction.addJob. createInstalled uses the same item lookup to tell whether a single
 * Create item resolves.
 */
package com.teldatix.job;

import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Rank;
import com.teldatix.model.WorkOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Ready-made job packs that can be installed into a faction: one for vanilla items and one for
 * items from Create.
 */
public final class JobTemplates {

    /** A single Create item, used to detect whether Create is installed. */
    public static final String CREATE_PROBE = "create:andesite_alloy";

    /**
     * Static-only holder; the private constructor stops instances.
     */
    private JobTemplates() {
    }

    /** Whether Create's items are known to this game. */
    public static boolean createInstalled() {
        // A null from JobSites.item is read as an unknown id, the same test install uses to prune
        // orders, so one probe item stands for the whole mod.
        return JobSites.item(CREATE_PROBE) != null;
    }

    /**
     * Jobs for the vanilla economy. Every order and station block uses a vanilla Minecraft id.
     */
    public static List<Job> vanilla(String factionId, String createdBy) {
        // New Job objects and a new list are built on every call, which matters because install
        // stores these very objects in the faction and edits their order lists.
        List<Job> out = new ArrayList<>();

        // Each order call reads item id, quota, pay and xp, so the farmer's first order asks for
        // 32 wheat against 120 pay and 6 xp; salary, station block and minimum rank follow the
        // description.
        Job farm = job(factionId, createdBy, "farmer", "Farmer", "Agriculture",
                "Grows and hands in crops for the faction stores.", 120,
                "minecraft:composter", Rank.RECRUIT,
                order("minecraft:wheat", 32, 120, 6),
                order("minecraft:carrot", 32, 110, 6),
                order("minecraft:potato", 32, 110, 6));
        out.add(farm);

        Job timber = job(factionId, createdBy, "lumberjack", "Lumberjack", "Forestry",
                "Fells timber and delivers logs.", 120, "minecraft:fletching_table", Rank.RECRUIT,
                order("minecraft:oak_log", 32, 130, 7),
                order("minecraft:spruce_log", 32, 130, 7),
                order("minecraft:stick", 64, 60, 3));
        out.add(timber);

        Job mine = job(factionId, createdBy, "miner", "Miner", "Extraction",
                "Brings ore and coal up from the deep.", 160, "minecraft:blast_furnace", Rank.RECRUIT,
                order("minecraft:iron_ingot", 16, 240, 10),
                order("minecraft:coal", 32, 140, 6),
                order("minecraft:copper_ingot", 16, 160, 7));
        out.add(mine);

        // Blacksmith and alchemist need Rank.CITIZEN and the archivist Rank.MEMBER, while the
        // other order-based vanilla jobs start at Rank.RECRUIT.
        Job smith = job(factionId, createdBy, "blacksmith", "Blacksmith", "Industry",
                "Works metal into tools and stock.", 200, "minecraft:anvil", Rank.CITIZEN,
                order("minecraft:iron_block", 2, 200, 9),
                order("minecraft:bucket", 4, 180, 8));
        out.add(smith);

        Job mason = job(factionId, createdBy, "mason", "Mason", "Construction",
                "Cuts and dresses stone for public works.", 150, "minecraft:stonecutter", Rank.RECRUIT,
                order("minecraft:stone_bricks", 64, 140, 7),
                order("minecraft:smooth_stone", 32, 120, 6));
        out.add(mason);

        Job bake = job(factionId, createdBy, "baker", "Baker", "Provisions", "Feeds the faction.", 130,
                "minecraft:smoker", Rank.RECRUIT,
                order("minecraft:bread", 16, 120, 6),
                order("minecraft:cake", 2, 180, 9));
        out.add(bake);

        Job fish = job(factionId, createdBy, "fisher", "Fisher", "Provisions", "Works the water.", 120,
                "minecraft:barrel", Rank.RECRUIT,
                order("minecraft:cod", 16, 110, 5),
                order("minecraft:salmon", 16, 120, 6));
        out.add(fish);

        Job brew = job(factionId, createdBy, "alchemist", "Alchemist", "Science", "Brews for the infirmary.",
                190, "minecraft:brewing_stand", Rank.CITIZEN,
                order("minecraft:glass_bottle", 16, 90, 4),
                order("minecraft:blaze_powder", 8, 220, 11));
        out.add(brew);

        Job scribe = job(factionId, createdBy, "archivist", "Archivist", "Administration",
                "Keeps the records and prints the paperwork.", 170, "minecraft:lectern", Rank.MEMBER,
                order("minecraft:book", 16, 160, 8),
                order("minecraft:paper", 64, 90, 4));
        out.add(scribe);

        // Guard and customs pass no orders, so the helper's varargs array is empty and its order
        // loop adds nothing; their role comes from the permissions granted next.
        Job guard = job(factionId, createdBy, "guard", "Guard", "Security",
                "Stands watch on the border. Paid a flat wage.", 200, "minecraft:target", Rank.CITIZEN);
        guard.grant(FactionPermission.BORDER_CONTROL);
        out.add(guard);

        Job customs = job(factionId, createdBy, "customs", "Customs Officer", "Border Control",
                "Checks papers and stamps passports at the gate.", 240, "minecraft:cartography_table",
                Rank.MEMBER);
        customs.grant(FactionPermission.BORDER_CONTROL);
        // Customs holds three permissions against the guard's one.
        customs.grant(FactionPermission.GRANT_VISA);
        customs.grant(FactionPermission.ISSUE_ID);
        out.add(customs);

        return out;
    }

    /**
     * Jobs built around Create's machines and items. Station blocks and orders use {@code create:} ids.
     */
    public static List<Job> createPack(String factionId, String createdBy) {
        List<Job> out = new ArrayList<>();

        // The andesite smith and the sheet presser share create:mechanical_press as their station,
        // so install keeps or skips both on that one block.
        Job andesite = job(factionId, createdBy, "andesite_smith", "Andesite Smith", "Create Works",
                "Runs the andesite line and delivers alloy and shafts.", 220,
                "create:mechanical_press", Rank.RECRUIT,
                order("create:andesite_alloy", 32, 300, 12),
                order("create:shaft", 32, 160, 7),
                order("create:cogwheel", 16, 200, 9));
        out.add(andesite);

        Job brass = job(factionId, createdBy, "brass_founder", "Brass Founder", "Create Works",
                "Mixes zinc and copper and pours brass.", 280, "create:mechanical_mixer",
                Rank.CITIZEN,
                order("create:brass_ingot", 16, 320, 13),
                order("create:brass_sheet", 16, 340, 14),
                order("create:zinc_ingot", 16, 220, 9));
        out.add(brass);

        Job presser = job(factionId, createdBy, "sheet_presser", "Sheet Presser", "Create Works",
                "Feeds the press and stacks finished sheets.", 200, "create:mechanical_press",
                Rank.RECRUIT,
                order("create:copper_sheet", 16, 200, 9),
                order("create:iron_sheet", 16, 220, 10),
                order("create:golden_sheet", 8, 300, 12));
        out.add(presser);

        Job mill = job(factionId, createdBy, "millwright", "Millwright", "Create Works",
                "Keeps the millstones turning.", 170, "create:millstone", Rank.RECRUIT,
                order("create:wheat_flour", 32, 140, 6));
        out.add(mill);

        // One of the pack's two VETERAN jobs, with its largest single order: 4 precision
        // mechanisms for 600 pay and 24 xp.
        Job machinist = job(factionId, createdBy, "machinist", "Precision Machinist", "Create Works",
                "Assembles precision mechanisms and electron tubes.", 420,
                "create:mechanical_crafter", Rank.VETERAN,
                order("create:precision_mechanism", 4, 600, 24),
                order("create:electron_tube", 8, 420, 18));
        out.add(machinist);

        Job track = job(factionId, createdBy, "track_layer", "Track Layer", "Create Rail",
                "Lays track and casts railway casing.", 300, "create:track_station", Rank.CITIZEN,
                order("create:track", 64, 380, 15),
                order("create:railway_casing", 8, 420, 17));
        out.add(track);

        Job engineer = job(factionId, createdBy, "engineer", "Kinetic Engineer", "Create Works",
                "Signs off casings and keeps the kinetic network running.", 380,
                "create:depot", Rank.VETERAN,
                order("create:andesite_casing", 16, 260, 11),
                order("create:brass_casing", 8, 380, 16));
        // Engineer is the only Create job given a permission.
        engineer.grant(FactionPermission.BUILD);
        out.add(engineer);

        return out;
    }

    /**
     * Installs a pack into the faction, skipping jobs it already has and jobs whose station block
     * does not exist. Orders for unknown items are dropped. Returns how many jobs were added.
     */
    public static int install(Faction faction, List<Job> pack) {
        int added = 0;
        for (Job template : pack) {
            // Checked first, so a job the faction already holds is skipped without touching its
            // orders; Faction.job lower-cases the id, and every template id here is already lower
            // case.
            if (faction.job(template.id()) != null) {
                continue; // the faction already has a job with this id
            }
            // A null station block passes this test; only a named block that JobSites.blockExists
            // rejects causes a skip.
            if (template.stationBlock() != null && !JobSites.blockExists(template.stationBlock())) {
                continue; // station block is missing from this game
            }
            // Drop orders for items this game does not have.
            template.orders().removeIf(o -> JobSites.item(o.itemId()) == null);
            // The template object itself is stored under its id, so later edits to the faction's
            // job also show in the pack list.
            faction.addJob(template);
            added++;
        }
        // Example: installing the ten vanilla jobs into a faction that already has farmer, in a
        // game where every station block exists, returns 9.
        return added;
    }

    /**
     * Orders are added in argument order, so each job keeps the sequence written above. When
     * stationBlock is null, setStationBlock is not called at all.
     */
    private static Job job(String factionId, String createdBy, String id, String title,
                           String department, String description, long salary, String stationBlock,
                           Rank minimumRank, WorkOrder... orders) {
        Job job = new Job(id, title, factionId, createdBy);
        job.setDescription(description);
        job.setDepartment(department);
        job.setSalary(salary);
        job.setMinimumRank(minimumRank);
        if (stationBlock != null) {
            job.setStationBlock(stationBlock);
        }
        for (WorkOrder order : orders) {
            job.addOrder(order);
        }
        return job;
    }

    /**
     * Every template order passes null as the fifth WorkOrder argument.
     */
    private static WorkOrder order(String item, int quota, long pay, int xp) {
        return new WorkOrder(item, quota, pay, xp, null);
    }
}
