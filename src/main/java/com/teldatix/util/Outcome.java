package com.teldatix.util;

/**
 * The answer of an action that either worked or was refused, with the line to show the player
 * either way.
 */
public record Outcome(boolean ok, String message) {

    public static Outcome ok(String message) {
        return new Outcome(true, message);
    }

    public static Outcome fail(String message) {
        return new Outcome(false, message);
    }
}
