// Stand-in for Minecraft 1.20.1: the game window's GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, scale;

    public Window(int width, int height, int scale) { this.width = width; this.height = height; this.scale = scale; }

    public int m_85445_() { return width / scale; }

    public int m_85446_() { return height / scale; }
}
