// Stand-in for Minecraft 1.20.1: how far a cube grows on every side.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0f);
    public final float hostGrow;

    public CubeDeformation(float grow) { this.hostGrow = grow; }
}
