// Stand-in for Minecraft 1.20.1: collects the boxes of one model part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /**
     * Boxes carry no mirror flag, so none can be mirrored, unlike Minecraft's CubeListBuilder.
     */
    public record HostCube(float x, float y, float z, float w, float h, float d, float grow, int u, int v) {}

    final List<HostCube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        cubes.add(new HostCube(x, y, z, w, h, d, def.hostGrow, u, v));
        return this;
    }

    public CubeListBuilder m_171525_(String name, float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        return m_171488_(x, y, z, w, h, d, def);
    }

    public CubeListBuilder m_171544_(String name, float x, float y, float z, int w, int h, int d, CubeDeformation def, int u, int v) {
        cubes.add(new HostCube(x, y, z, w, h, d, def.hostGrow, u, v));
        return this;
    }
}
