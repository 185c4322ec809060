// Stand-in for Minecraft 1.20.1: a positioned GUI widget with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y, width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }

    public Component hostMessage() { return message; }

    protected abstract String hostText();

    /**
     * Ignores the mouse and always draws; Minecraft's render skips invisible widgets and tracks
     * hovering.
     */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280488_(Minecraft.m_91087_().f_91062_, hostText(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " '" + message.getString() + "' at " + x + "," + y + " " + width + "x" + height;
    }
}
