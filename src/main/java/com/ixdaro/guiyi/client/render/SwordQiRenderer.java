/*
 * Renders sword qi as one camera-facing square using the star texture, tinted pale blue and made
 * translucent, which spins and pulses in size. The pose opened at the start is closed before the
 * parent renderer runs. quad writes a single vertex, so four calls build the square.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.entity.SwordQiEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** 剑气渲染：用星形贴图作为剑气特效（淡蓝发光）。 */
public class SwordQiRenderer extends EntityRenderer<SwordQiEntity> {

    private static final ResourceLocation STAR =
            new ResourceLocation("guiyi_ninja", "textures/particle/star.png");
    private static final RenderType GLOW = RenderType.m_234338_(STAR);

    public SwordQiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(SwordQiEntity entity) {
        return STAR;
    }

    @Override
    public void m_7392_(SwordQiEntity ent, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        pose.m_252781_(this.f_114476_.m_253208_());
        // Spins 22 per tick, slower than the star bullet's 30, and uses partialTicks so the motion
        // is smooth between ticks.
        pose.m_252781_(Axis.f_252403_.m_252977_((ent.f_19797_ + partialTicks) * 22f));
        // pulse stays between 0.45 and 0.65, with a period of about 10.5 ticks (2π / 0.6). With
        // corners at ±0.5, the drawn square is 0.45 to 0.65 wide.
        float pulse = 0.55f + 0.10f * (float) Math.sin((ent.f_19797_ + partialTicks) * 0.6f);
        pose.m_85841_(pulse, pulse, pulse);
        PoseStack.Pose last = pose.m_85850_();
        VertexConsumer vc = buffer.m_6299_(GLOW);

        quad(vc, last, -0.5f, -0.5f, 0f, 0f);
        quad(vc, last,  0.5f, -0.5f, 1f, 0f);
        quad(vc, last,  0.5f,  0.5f, 1f, 1f);
        quad(vc, last, -0.5f,  0.5f, 0f, 1f);

        pose.m_85849_();
        super.m_7392_(ent, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * Every vertex gets the same colour (180, 230, 255, alpha 230) and the fixed packed light
     * 0xF000F0, so the effect does not depend on the world light passed to m_7392_.
     */
    private void quad(VertexConsumer vc, PoseStack.Pose last, float x, float y, float u, float v) {
        // 淡蓝半透明（剑气）
        vc.m_252986_(last.m_252922_(), x, y, 0).m_6122_(180, 230, 255, 230).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(last.m_252943_(), 0, 0, 1).m_5752_();
    }
}
