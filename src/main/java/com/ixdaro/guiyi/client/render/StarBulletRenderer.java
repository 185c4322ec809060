/*
 * Draws the star bullet as a camera-facing, spinning, pulsing billboard built from two textured
 * squares: a larger translucent warm square first, then a smaller opaque white one on top. Both
 * share one pose that is opened at the top of m_7392_ and closed before the parent renderer runs,
 * so the spin and scale never leak into the parent's drawing. quad emits only one vertex per call,
 * and each group of four calls forms one square.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.entity.StarBulletEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 暗器飞镖渲染器：使用 star.png 作为主贴图。
 *
 *  1. 加一个稍大、半透明的“暖光晕”；
 *  2. 内层白色星星本体，全亮度绘制；
 *  3. 自转 + 缩放脉动。
 */
public class StarBulletRenderer extends EntityRenderer<StarBulletEntity> {

    private static final ResourceLocation STAR =
            new ResourceLocation("guiyi_ninja", "textures/particle/star.png");
    private static final RenderType GLOW = RenderType.m_234338_(STAR);

    public StarBulletRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(StarBulletEntity entity) {
        return STAR;
    }

    @Override
    public void m_7392_(StarBulletEntity ent, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        // 永远面朝相机
        pose.m_252781_(this.f_114476_.m_253208_());

        // 自转
        float spin = (ent.f_19797_ + partialTicks) * 30f;
        pose.m_252781_(Axis.f_252403_.m_252977_(spin));

        // 缩放脉动
        pose.m_85841_(0.95f + 0.18f * (float) Math.sin((ent.f_19797_ + partialTicks) * 0.9f),
                   0.95f + 0.18f * (float) Math.sin((ent.f_19797_ + partialTicks) * 0.9f),
                   0.95f + 0.18f * (float) Math.sin((ent.f_19797_ + partialTicks) * 0.9f));
        PoseStack.Pose last = pose.m_85850_();
        VertexConsumer vc = buffer.m_6299_(GLOW);

        // 外层半透明暖光
        quad(vc, last, -0.62f, -0.62f, 0f, 0f, 255, 196, 120, 0xD2);
        quad(vc, last,  0.62f, -0.62f, 1f, 0f, 255, 196, 120, 0xD2);
        quad(vc, last,  0.62f,  0.62f, 1f, 1f, 255, 196, 120, 0xD2);
        quad(vc, last, -0.62f,  0.62f, 0f, 1f, 255, 196, 120, 0xD2);
        // 内层白色星星本体
        quad(vc, last, -0.34f, -0.34f, 0f, 0f, 255, 255, 255, 255);
        quad(vc, last,  0.34f, -0.34f, 1f, 0f, 255, 255, 255, 255);
        quad(vc, last,  0.34f,  0.34f, 1f, 1f, 255, 255, 255, 255);
        quad(vc, last, -0.34f,  0.34f, 0f, 1f, 255, 255, 255, 255);

        pose.m_85849_();
        super.m_7392_(ent, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * Writes one vertex, not a whole square; callers must go round the corners in order (-,-),
     * (+,-), (+,+), (-,+), with UVs matching each corner. The packed light 0xF000F0 ignores
     * packedLight, and the normal is fixed at (0,0,1).
     */
    private void quad(VertexConsumer vc, PoseStack.Pose last,
                      float x, float y, float u, float v,
                      int r, int g, int b, int a) {
        // z 固定 0
        vc.m_252986_(last.m_252922_(), x, y, 0)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(last.m_252943_(), 0, 0, 1)
                .m_5752_();
    }
}
