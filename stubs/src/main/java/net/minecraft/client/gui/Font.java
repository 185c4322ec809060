// Stand-in for Minecraft 1.20.1: the GUI font, measuring text in pixels.
package net.minecraft.client.gui;

public class Font {
    public int hostWidth(String s) { return s.codePointCount(0, s.length()) * 6; }
}
