// Stand-in for Brigadier: StringReader, a cursor over a command line.
package com.mojang.brigadier;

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

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Stops only at a space; Brigadier stops at any character outside letters, digits and _-.+
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** A "quoted string" (backslash escapes) or one word. */
    public String readString() {
        if (!canRead() || peek() != '"') return readUnquotedString();
        StringBuilder out = new StringBuilder();
        for (skip(); canRead(); skip()) {
            char c = peek();
            if (c == '"') {
                skip();
                return out.toString();
            }
            if (c == '\\' && cursor + 1 < string.length()) c = string.charAt(++cursor);
            out.append(c);
        }
        return out.toString();
    }

    public String getRemaining() {
        String rest = string.substring(cursor);
        // Brigadier leaves the cursor in place here.
        cursor = string.length();
        return rest;
    }
}
