// Stand-in for Minecraft 1.20.1: GUI drawing, recorded as a list of draw operations.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> hostOps = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Records the fill as a line of text and draws nothing, unlike Minecraft's fill.
        hostOps.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        hostOps.add(String.format("text '%s' at %d,%d #%08X", text, x, y, color));
        return x + font.hostWidth(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        m_280488_(font, s, x - font.hostWidth(s) / 2, y, color);
    }
}
