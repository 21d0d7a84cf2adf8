/*
 * Supplies Brigadier tab-completion providers for command arguments. Fixed lists come from each
 * enum's values, mapped to their ids through the shared names helper. Live lists are read from the
 * FactionStore singleton each time completion is requested. A missing store yields no suggestions,
 * and so does a caller who is not a player or has no faction, for the providers tied to the
 * caller's own faction. Every provider hands its candidate strings to
 * SharedSuggestionProvider.suggest, which matches them against the text typed so far.
 */
package com.teldatix.command;

import com.teldatix.credential.Visa;
import com.teldatix.model.ChatChannel;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Rank;
import com.teldatix.model.Relation;
import com.teldatix.model.Tier;
import com.teldatix.store.FactionStore;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tab completion providers.
 */
public final class Suggestions {

    /**
     * Holds only static providers, so it is never instantiated.
     */
    private Suggestions() {
    }

    /** Every faction id. */
    public static final SuggestionProvider<CommandSourceStack> FACTIONS = (ctx, builder) -> {
        // The store is looked up on every completion request rather than cached, so the list
        // reflects the current factions; when it is null the list stays empty and nothing is
        // suggested.
        FactionStore store = FactionStore.get();
        List<String> ids = new ArrayList<>();
        if (store != null) {
            for (Faction faction : store.factions()) {
                ids.add(faction.id());
            }
        }
        return SharedSuggestionProvider.suggest(ids, builder);
    };

    /** Rank ids. */
    public static final SuggestionProvider<CommandSourceStack> RANKS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(Rank.values(), Rank::id), builder);

    /** Tier ids. */
    public static final SuggestionProvider<CommandSourceStack> TIERS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(Tier.values(), Tier::id), builder);

    /** Faction flag ids. */
    public static final SuggestionProvider<CommandSourceStack> FLAGS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(FactionFlag.values(), FactionFlag::id), builder);

    /** Permission ids. */
    public static final SuggestionProvider<CommandSourceStack> PERMISSIONS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(FactionPermission.values(), FactionPermission::id), builder);

    /** Relation ids. */
    public static final SuggestionProvider<CommandSourceStack> RELATIONS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(Relation.values(), Relation::id), builder);

    /** Chat channel ids. */
    public static final SuggestionProvider<CommandSourceStack> CHANNELS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(ChatChannel.values(), ChatChannel::id), builder);

    /** Visa kind ids. */
    public static final SuggestionProvider<CommandSourceStack> VISA_KINDS = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(Visa.Kind.values(), Visa.Kind::id), builder);

    /** Claim type ids. */
    public static final SuggestionProvider<CommandSourceStack> CLAIM_TYPES = (ctx, builder) -> SharedSuggestionProvider
            .suggest(names(Claim.Type.values(), Claim.Type::id), builder);

    /** Job ids defined by the caller's own faction. */
    public static final SuggestionProvider<CommandSourceStack> OWN_JOBS = (ctx, builder) -> {
        List<String> ids = new ArrayList<>();
        FactionStore store = FactionStore.get();
        // getPlayer gives null when the command comes from a non-player source such as the
        // console, and the check below then turns that into an empty suggestion list.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (store != null && player != null) {
            // Only the caller's own faction is consulted; a player without a faction gets no job
            // suggestions.
            Faction faction = store.factionOf(player.getUUID());
            if (faction != null) {
                for (Job job : faction.jobMap().values()) {
                    ids.add(job.id());
                }
            }
        }
        return SharedSuggestionProvider.suggest(ids, builder);
    };

    /** Government job ids. */
    public static final SuggestionProvider<CommandSourceStack> GOVERNMENT_JOBS = (ctx, builder) -> {
        List<String> ids = new ArrayList<>();
        FactionStore store = FactionStore.get();
        if (store != null) {
            // Suggests the keys of the government job map as they are stored, not ids read from
            // the job values.
            ids.addAll(store.governmentJobs().keySet());
        }
        return SharedSuggestionProvider.suggest(ids, builder);
    };

    /** The caller's own faction homes. */
    public static final SuggestionProvider<CommandSourceStack> OWN_HOMES = (ctx, builder) -> {
        List<String> names = new ArrayList<>();
        FactionStore store = FactionStore.get();
        ServerPlayer player = ctx.getSource().getPlayer();
        if (store != null && player != null) {
            Faction faction = store.factionOf(player.getUUID());
            if (faction != null) {
                // Home names come from the map keys, so each name appears once.
                names.addAll(faction.homeMap().keySet());
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };

    /** All identification record serials. */
    public static final SuggestionProvider<CommandSourceStack> ID_SERIALS = (ctx, builder) -> {
        FactionStore store = FactionStore.get();
        // With no store an empty immutable list is suggested; otherwise a list copy of the current
        // id record keys.
        List<String> serials = store == null ? List.of() : new ArrayList<>(store.idRecords().keySet());
        return SharedSuggestionProvider.suggest(serials, builder);
    };

    /** All passport serials. */
    public static final SuggestionProvider<CommandSourceStack> PASSPORT_SERIALS = (ctx, builder) -> {
        FactionStore store = FactionStore.get();
        // Same pattern as the id serials, over the passport map keys.
        List<String> serials = store == null ? List.of() : new ArrayList<>(store.passports().keySet());
        return SharedSuggestionProvider.suggest(serials, builder);
    };

    /**
     * Maps every constant to its id in array order, so an enum with three constants gives a
     * three-element list; the list is presized to values.length.
     */
    private static <T> List<String> names(T[] values, Function<T, String> id) {
        List<String> list = new ArrayList<>(values.length);
        for (T value : values) {
            list.add(id.apply(value));
        }
        return list;
    }
}
