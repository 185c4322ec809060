// Stand-in for Minecraft 1.20.1: a renderer factory, given a context that bakes model layers.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context ctx);

    class Context {
        private final Map<ModelLayerLocation, LayerDefinition> layers;
        private final EntityRenderDispatcher dispatcher;
        private final ItemInHandRenderer items;

        public Context(Map<ModelLayerLocation, LayerDefinition> layers, EntityRenderDispatcher dispatcher, ItemInHandRenderer items) {
            this.layers = layers; this.dispatcher = dispatcher; this.items = items;
        }

        public ModelPart m_174023_(ModelLayerLocation loc) {
            LayerDefinition def = layers.get(loc);
            if (def == null) throw new IllegalArgumentException("No model for layer " + loc);
            return def.hostBakeRoot();
        }

        public ItemInHandRenderer m_234598_() { return items; }

        public EntityRenderDispatcher hostDispatcher() { return dispatcher; }
    }
}
