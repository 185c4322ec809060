// Stand-in for Minecraft 1.20.1: input device kinds for key mappings.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, MOUSE }
}
