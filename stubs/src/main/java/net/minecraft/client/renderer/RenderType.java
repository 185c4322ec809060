// Stand-in for Minecraft 1.20.1: a named render type bound to one texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and a texture, with none of the shader, blend or depth state the game's render
 * types carry.
 */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType m_110458_(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull", tex); }

    public static RenderType m_110464_(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull_z_offset", tex); }

    public static RenderType m_110473_(ResourceLocation tex) { return new RenderType("entity_translucent", tex); }

    public static RenderType m_234338_(ResourceLocation tex) { return new RenderType("entity_translucent_emissive", tex); }

    public static RenderType m_110436_(ResourceLocation tex, float u, float v) {
        return new RenderType("energy_swirl[" + u + "," + v + "]", tex);
    }

    public ResourceLocation hostTexture() { return texture; }

    /** The game hands back one render type per name and texture. */
    @Override
    public boolean equals(Object o) { return o instanceof RenderType t && t.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() { return name + "(" + texture + ")"; }
}
