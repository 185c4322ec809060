// Stand-in for Minecraft 1.20.1: a literal text with the colours set on it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }

    public List<ChatFormatting> hostFormats() { return formats; }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
