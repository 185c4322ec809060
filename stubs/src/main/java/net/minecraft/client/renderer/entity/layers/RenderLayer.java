// Stand-in for Minecraft 1.20.1: an extra pass drawn on top of a living entity's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/**
 * Lacks the game's helpers for the parent's model, texture and coloured cutout drawing.
 */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    protected final RenderLayerParent<T, M> hostParent;

    protected RenderLayer(RenderLayerParent<T, M> parent) { this.hostParent = parent; }

    public abstract void m_6494_(PoseStack pose, MultiBufferSource buf, int light, T entity, float limbSwing,
                                 float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
