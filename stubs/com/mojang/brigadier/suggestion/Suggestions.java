// Stand-in for the host's com.mojang.brigadier.suggestion.Suggestions: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The completions offered for one word. */
public class Suggestions {

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<String> getList() {
        return list;
    }
}
