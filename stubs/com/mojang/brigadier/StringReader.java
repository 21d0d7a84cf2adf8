// Stand-in for the host's com.mojang.brigadier.StringReader: a cursor over the typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

/** Reads the words and values of a command line, failing with the position of the fault. */
public class StringReader {

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** An error at the cursor, shown with the text read so far. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(Component.literal(message), string, cursor);
    }

    /** Reads up to the next space. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads letters, digits and _ - . + only. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquoted(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    private static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** A quoted string ("..." or '...', with backslash escapes) or else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"' && peek() != '\'') {
            return readUnquotedString();
        }
        char quote = peek();
        int start = cursor++;
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            // Any escaped character is kept here, whereas Brigadier accepts only the quote or a
            // backslash after a backslash and otherwise fails with an invalid escape.
            if (c == '\\' && canRead()) {
                out.append(string.charAt(cursor++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        // The error points at the opening quote; Brigadier reports an unclosed quote at the end of
        // the line instead.
        cursor = start;
        throw error("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        return (int) readNumber("integer", Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber("long", Long.MIN_VALUE, Long.MAX_VALUE);
    }

    private long readNumber(String kind, long min, long max) throws CommandSyntaxException {
        int start = cursor;
        // The whole word up to the next space is taken, so "5x" fails as one invalid number and
        // "+5" parses. Brigadier reads only digits, '.' and '-', so "5x" gives 5 and then trailing
        // data, and "+5" finds no number.
        String word = readWord();
        try {
            long value = Long.parseLong(word);
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        cursor = start;
        throw error(word.isEmpty() ? "Expected " + kind : "Invalid " + kind + " '" + word + "'");
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Brigadier reads a possibly quoted string here, so it also accepts "true" in quotes; this
        // stub does not.
        String word = readWord();
        if (word.equals("true") || word.equals("false")) {
            return word.equals("true");
        }
        cursor = start;
        throw error(word.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + word + "'");
    }
}
