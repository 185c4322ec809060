// Stand-in for Minecraft 1.20.1: the sprites a particle type may draw (from its particle json).
package net.minecraft.client.particle;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface SpriteSet {
    List<ResourceLocation> hostSprites();
}
