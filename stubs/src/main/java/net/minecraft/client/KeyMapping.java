// Stand-in for Minecraft 1.20.1: a named key binding that counts presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name, category;
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name; this.context = context; this.type = type; this.key = key; this.category = category;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean hostMatches(String what) {
        return name.equals(what) || (type == InputConstants.Type.KEYSYM && what.length() == 1 && Character.toUpperCase(what.charAt(0)) == key);
    }

    /** Counts a click when the mapping's context is active; returns whether it counted. */
    public boolean hostPress() {
        if (!context.hostActive()) return false;
        clicks++;
        return true;
    }

    @Override
    public String toString() { return name + " [" + category + ", " + type + " " + key + ", " + context + "]"; }
}
