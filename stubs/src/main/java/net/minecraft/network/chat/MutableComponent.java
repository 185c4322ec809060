// Stand-in for Minecraft 1.20.1: a literal text (the console prints it plain, so colours are not kept).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130940_(ChatFormatting format) { return this; }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
