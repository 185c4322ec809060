/*
 * Draws the snow sprite with the cat-form model and one fixed texture, applying SCALE on all three
 * axes before drawing. When isSoul() is true, the draw goes through a wrapper buffer source with
 * blending on and a pulsing alpha set as the shader colour. That batch is flushed before the
 * colour is reset, so the pulse reaches the drawn vertices. Otherwise the superclass m_7392_ runs
 * unchanged with the caller's buffer.
 */
package com.ixdaro.zerocelem.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.zerocelem.SnowSpriteEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SnowSpriteRenderer extends MobRenderer<SnowSpriteEntity, CatFormModel<SnowSpriteEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("guiyi_ninja", "textures/entity/zerocelem/snow_sprite.png");
    private static final float SCALE = 0.55f;

    public SnowSpriteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CatFormModel<>(ctx.m_174023_(CatFormModel.LAYER)), 0.35f); // 阴影半径小
    }

    @Override
    public ResourceLocation m_5478_(SnowSpriteEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(SnowSpriteEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(SnowSpriteEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 普通：标准渲染。灵魂态：半透明，透明度随时间浮动。
        if (entity.isSoul()) {
            // Alpha swings between 0.18 and 0.42 (0.3 ± 0.12). Adding partialTick to the tick
            // count keeps the phase smooth between ticks, and 0.12 radians per tick gives a period
            // of about 52 ticks (2π / 0.12 ≈ 52.4).
            float flicker = 0.3f + 0.12f * (float) Math.sin((entity.f_19797_ + partialTick) * 0.12f);
            // Ignores the render type the superclass asks for, so every layer it draws lands in
            // the single m_110464_ buffer for TEXTURE.
            MultiBufferSource soulBuf = renderType -> buffer.m_6299_(RenderType.m_110464_(TEXTURE));
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, flicker);
            try {
                super.m_7392_(entity, entityYaw, partialTick, poseStack, soulBuf, packedLight);
                // Draw the batched translucent vertices now, while the flicker colour is still set.
                if (buffer instanceof MultiBufferSource.BufferSource source) {
                    source.m_109912_(RenderType.m_110464_(TEXTURE));
                }
            } finally {
                // Runs even if drawing throws, restoring opaque white and turning blending off so
                // later entities are not drawn with the soul alpha.
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                RenderSystem.disableBlend();
            }
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
    }
}
