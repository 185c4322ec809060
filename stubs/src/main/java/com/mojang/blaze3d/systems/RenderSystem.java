// Stand-in for Minecraft 1.20.1: render state recorded without a GPU.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static boolean blend;
    private static String blendFunc = "none";
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    /**
     * Only a label is stored here. The real call sets GL blend factors, with ONE, ZERO for alpha.
     */
    public static void defaultBlendFunc() { blendFunc = "SRC_ALPHA,ONE_MINUS_SRC_ALPHA"; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static String hostState() {
        return "blend=" + blend + " func=" + blendFunc + " color=" + java.util.Arrays.toString(shaderColor);
    }
}
