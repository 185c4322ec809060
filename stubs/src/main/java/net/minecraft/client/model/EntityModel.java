// Stand-in for Minecraft 1.20.1: base of entity models (pose from the entity, then draw).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public float f_102608_;

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public abstract void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a);

    /**
     * The render type is fixed here; Minecraft's EntityModel takes its render-type function
     * through its constructor.
     */
    public RenderType hostRenderType(ResourceLocation texture) { return RenderType.m_110458_(texture); }
}
