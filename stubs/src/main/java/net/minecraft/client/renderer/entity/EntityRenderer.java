// Stand-in for Minecraft 1.20.1: base entity renderer (texture, shadow radius, camera).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context ctx) { this.f_114476_ = ctx.hostDispatcher(); }

    public abstract ResourceLocation m_5478_(T entity);

    /** The base pass draws nothing of its own (no name tags in the stand-in). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {}
}
