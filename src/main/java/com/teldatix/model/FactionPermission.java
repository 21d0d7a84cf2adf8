/*
 * Lists the rights that ranks and jobs can carry, each with a help text. Rank.defaultPermissions
 * builds each rank's starting set from these constants, and Job.grants adds rights per job. byId
 * turns user text into a constant. EnumSet iterates in declaration order, so any set built from
 * these constants lists them in the order written below. Reordering the constants changes that
 * order and their ordinals.
 */
package com.teldatix.model;

import java.util.Locale;

/**
 * Individual rights that can be granted to members. A rank carries a default set and leaders may
 * edit these per rank.
 */
public enum FactionPermission {
    INTERACT("Use doors, buttons, levers and vehicles on faction land"),
    BUILD("Place and break blocks on faction land"),
    CONTAINERS("Open chests, barrels, furnaces and other containers"),
    USE_HOME("Teleport to faction homes"),
    SET_HOME("Create, move and delete faction homes"),
    CLAIM("Claim new chunks for the faction"),
    UNCLAIM("Release chunks the faction owns"),
    INVITE("Invite players to the faction"),
    KICK("Remove members from the faction"),
    PROMOTE("Promote members below your own rank"),
    DEMOTE("Demote members below your own rank"),
    BANK_DEPOSIT("Deposit into the faction treasury"),
    BANK_WITHDRAW("Withdraw from the faction treasury"),
    RELATIONS("Set relations with other factions"),
    DECLARE_WAR("Declare war and end wars"),
    CONQUER("Take border chunks from factions you are at war with"),
    FLAGS("Change faction flags such as pvp or border control"),
    UPGRADE_TIER("Spend the treasury on a tier upgrade"),
    MANAGE_RANKS("Change which permissions each rank has"),
    MANAGE_JOBS("Create, edit and delete faction jobs"),
    ASSIGN_JOBS("Assign and remove jobs from members"),
    ISSUE_ID("Issue and revoke faction ID cards"),
    ISSUE_PASSPORT("Issue and revoke passports"),
    GRANT_VISA("Grant and revoke visas for faction territory"),
    /**
     * This is the right to operate border checks; FactionFlag.BORDER_CONTROL is the separate
     * switch that turns the visa requirement on.
     */
    BORDER_CONTROL("Operate border control and stamp passports"),
    EDIT_PROFILE("Change the faction name, tag, colour, description and motd"),
    DISBAND("Disband the faction");

    private final String description;

    FactionPermission(String description) {
        this.description = description;
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String description() { return description; }

    public static FactionPermission byId(String id) {
        // Both tests accept the same strings, since id() is name() lowercased. For example, build
        // and BUILD both match, while null or unknown text returns null.
        for (FactionPermission p : values()) {
            if (p.id().equalsIgnoreCase(id) || p.name().equalsIgnoreCase(id)) return p;
        }
        return null;
    }
}
