// Stand-in for Minecraft 1.20.1: holds the camera orientation that renderers billboard against.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf camera = new Quaternionf();

    public Quaternionf m_253208_() { return camera; }

    public void hostSetCamera(float yawDeg, float pitchDeg) {
        camera.rotationYXZ((float) Math.toRadians(-yawDeg), (float) Math.toRadians(pitchDeg), 0f);
    }
}
