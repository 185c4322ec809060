/*
 * Draws the finger-thunder beam as three stacked translucent ribbon layers plus two crossed arc
 * strips, all in the entity's own frame. m_7392_ blends the two facing angles between their
 * previous and current values using the partial tick pt and rotates the pose to match. It then
 * calls renderLayer three times, from widest and faintest to narrowest and most opaque, and
 * renderArcRing twice under different spins. Both helpers draw from the current top of the pose
 * stack, so they inherit every rotation applied before them, including the Z spin that builds up
 * between the two arc rings.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.entity.FingerThunderEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FingerThunderRenderer extends EntityRenderer<FingerThunderEntity> {

    private static final ResourceLocation BEAM = new ResourceLocation("guiyi_ninja", "textures/entity/finger_thunder.png");
    private static final RenderType BEAM_TYPE = RenderType.m_110436_(BEAM, 0, 0);

    public FingerThunderRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(FingerThunderEntity e) { return BEAM; }

    @Override
    public void m_7392_(FingerThunderEntity el, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.m_85836_();
        // Linear interpolation between the previous and current angle: with previous 10, current
        // 30 and pt 0.25, ax = 10 + 20 * 0.25 = 15; ay uses the same form.
        float ax = el.f_19859_ + (el.m_146908_() - el.f_19859_) * pt;
        float ay = el.f_19860_ + (el.m_146909_() - el.f_19860_) * pt;
        // The first rotation is applied before the second, so the second rotation acts in the
        // frame the first one produced.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - ax));
        pose.m_252781_(Axis.f_252529_.m_252977_(ay));

        // t is continuous time in ticks, the tick counter plus the partial tick (for example 40 +
        // 0.5 = 40.5); every pulse, spin and texture scroll below derives from it.
        float t = el.f_19797_ + pt;

        // Outer blue-white layer
        renderLayer(pose, buf, t, 0.30f, 0.25f, 0.55f, 1f, 0.35f);
        // Bright blue
        renderLayer(pose, buf, t, 0.2f, 0.45f, 0.75f, 1f, 0.6f);
        // Hot white core
        renderLayer(pose, buf, t, 0.1f, 0.85f, 0.95f, 1f, 0.95f);

        // Electric arcs — small segments along the axis
        // Rotate slightly on Z for flickering variety
        pose.m_252781_(Axis.f_252403_.m_252977_(t * 40F));
        renderArcRing(pose, buf, t, 0.42f);
        // This spin stacks on the +t*40 spin above, so the second ring sits at a net -t*40
        // degrees: at t = 2 the first ring is at 80 degrees and the second at 80 - 160 = -80.
        pose.m_252781_(Axis.f_252403_.m_252977_(-t * 80F));
        renderArcRing(pose, buf, t, 0.34f);

        // Popping before the superclass call hands it the pose as it was on entry, without the
        // beam rotations.
        pose.m_85849_();
        super.m_7392_(el, yaw, pt, pose, buf, light);
    }

    /**
     * Draws one layer as four quads. Each quad runs from the origin back to z = -0.9, with its
     * near edge fairly opaque and its far edge at alpha 0. The second texture offset is t*0.4, so
     * the texture scrolls along the beam over time.
     */
    private void renderLayer(PoseStack pose, MultiBufferSource buf, float t,
                                     float size, float r, float g, float b, float a) {
        // Animate UV by time for plasma motion
        VertexConsumer vc = buf.m_6299_(RenderType.m_110436_(BEAM, 0f, t * 0.4f));
        pose.m_85836_();
        // Width pulses by ±25%: for size 0.30 it ranges from 0.225 to 0.375, and sin(t*0.9)
        // repeats about every 7 ticks (2π/0.9).
        float s = size * (1f + 0.25f * (float) Math.sin(t * 0.9f));
        float hs = s;
        float length = 0.9f;
        for (int i = 0; i < 4; i++) {
            pose.m_85836_();
            // i*45 for i = 0..3 gives 0, 45, 90 and 135 degrees, and each quad spans -hs to hs
            // across the axis, so seen down the axis the four make an eight-spoke star.
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 45f));
            // The matrices are read after the per-quad rotation, so each quad's vertices get its
            // own angle.
            PoseStack.Pose last = pose.m_85850_();
            Matrix4f mm = last.m_252922_();
            Matrix3f nn = last.m_252943_();
            // Vertices go near-left, near-right, far-right, far-left; the near edge at z = 0 uses
            // alpha a*0.8, and every vertex gets the same light value 15728880 and a +Y normal.
            vc.m_252986_(mm, -hs, 0f, 0f).m_85950_(r, g, b, a * 0.8f)
                    .m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nn, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mm, hs, 0f, 0f).m_85950_(r, g, b, a * 0.8f)
                    .m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nn, 0f, 1f, 0f).m_5752_();
            // Far-edge alpha is 0, so each quad fades out along its length.
            vc.m_252986_(mm, hs, 0f, -length).m_85950_(r, g, b, 0f)
                    .m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nn, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mm, -hs, 0f, -length).m_85950_(r, g, b, 0f)
                    .m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nn, 0f, 1f, 0f).m_5752_();
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * Draws two thin strips centred on the origin in the XY plane of the current pose: one
     * 2*radius wide and 2*w tall, the other its transpose. Colour runs from a cooler blue on the
     * -w or -radius edge to near-white on the opposite edge, and the first texture offset scrolls
     * as t*0.2.
     */
    private void renderArcRing(PoseStack pose, MultiBufferSource buf, float t, float radius) {
        VertexConsumer vc = buf.m_6299_(RenderType.m_110436_(BEAM, t * 0.2f, 0f));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        float w = 0.05f;
        // Alpha swings between 0.1 and 0.9 with a period of about 4.8 ticks (2π/1.3).
        float alpha = 0.5f + 0.4f * (float) Math.sin(t * 1.3f);
        // Horizontal ring
        vc.m_252986_(m, -radius, -w, 0f).m_85950_(0.4f, 0.8f, 1f, alpha).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m,  radius, -w, 0f).m_85950_(0.4f, 0.8f, 1f, alpha).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m,  radius,  w, 0f).m_85950_(0.9f, 0.98f, 1f, alpha).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, -radius,  w, 0f).m_85950_(0.9f, 0.98f, 1f, alpha).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        // Vertical ring (perpendicular)
        vc.m_252986_(m, -w, -radius, 0f).m_85950_(0.4f, 0.8f, 1f, alpha).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m,  w, -radius, 0f).m_85950_(0.4f, 0.8f, 1f, alpha).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m,  w,  radius, 0f).m_85950_(0.9f, 0.98f, 1f, alpha).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, -w,  radius, 0f).m_85950_(0.9f, 0.98f, 1f, alpha).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 0f, 1f).m_5752_();
    }
}
