/*
 * Generates random ID-card and passport serials, each a prefix plus two four-character blocks, and
 * normalises typed serials for lookup.
 */
package com.teldatix.util;

import java.security.SecureRandom;
import java.util.Locale;

public final class Serials {

    /**
     * Leaves out I, O, 0 and 1, giving 32 symbols: 24 letters and 8 digits.
     */
    private static final char[] ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Serials() {
    }

    public static String idCard() {
        return "ID-" + block(4) + "-" + block(4);
    }

    public static String passport() {
        return "PP-" + block(4) + "-" + block(4);
    }

    private static String block(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET[RANDOM.nextInt(ALPHABET.length)]);
        }
        return sb.toString();
    }

    /**
     * Trims, upper-cases and turns spaces into dashes, so " id abcd efgh" becomes "ID-ABCD-EFGH";
     * null stays null.
     */
    public static String normalise(String serial) {
        return serial == null ? null : serial.trim().toUpperCase(Locale.ROOT).replace(' ', '-');
    }
}
