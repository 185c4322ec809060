/*
 * Draws the flying sword as flat coloured quads in one glow buffer, spun by t*24 degrees. m_7392_
 * builds t from the tick counter plus the partial tick and takes the pose entry once. It then
 * sends groups of four vertices through quad to draw a blade, a crossed blade, a pulsing core and
 * a faint halo. Every group lies in the z = 0 plane, and the core and halo sizes follow sine waves
 * of t.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.entity.FlyingSwordEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class FlyingSwordRenderer extends EntityRenderer<FlyingSwordEntity> {

    private static final ResourceLocation STAR =
            new ResourceLocation("guiyi_ninja", "textures/particle/star.png");
    private static final RenderType GLOW = RenderType.m_234338_(STAR);

    public FlyingSwordRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(FlyingSwordEntity e) { return STAR; }

    @Override
    public void m_7392_(FlyingSwordEntity entity, float yaw, float pt,
                        PoseStack pose, MultiBufferSource buf, int light) {
        // Render two crossed quads as a "sword" plus a pulsing core and a soft halo.
        float t = entity.f_19797_ + pt;
        pose.m_85836_();

        // Spin in place
        pose.m_252781_(Axis.f_252436_.m_252977_(t * 24F));

        // last is taken once and passed to every quad call, and quad reads its matrices again for
        // each vertex.
        PoseStack.Pose last = pose.m_85850_();
        VertexConsumer vc = buf.m_6299_(GLOW);

        // Blade quad (vertical)
        float L = 2.6F, W = 0.22F;
        // Four consecutive quad calls make one quad, in the order (-x,-y), (x,-y), (x,y), (-x,y);
        // the blade is 2*W = 0.44 wide and 2*L = 5.2 long.
        quad(vc, last, -W, -L, 0,0, 190,232,255, 235);
        quad(vc, last,  W, -L, 1,0, 190,232,255, 235);
        quad(vc, last,  W,  L, 1,1, 190,232,255, 235);
        quad(vc, last, -W,  L, 0,1, 190,232,255, 235);

        // Crossed blade
        pose.m_252781_(Axis.f_252436_.m_252977_(90F));
        // Drawn after the 90 degree turn so it stands at right angles to the first blade, and
        // drawn slightly bluer and dimmer (alpha 220); the turn is undone afterwards so the core
        // and halo use the first blade's frame.
        quad(vc, last, -W, -L, 0,0, 160,200,255, 220);
        quad(vc, last,  W, -L, 1,0, 160,200,255, 220);
        quad(vc, last,  W,  L, 1,1, 160,200,255, 220);
        quad(vc, last, -W,  L, 0,1, 160,200,255, 220);
        pose.m_252781_(Axis.f_252436_.m_252977_(-90F)); // reset

        // Pulsing core
        float core = 0.55F + 0.12F * (float)Math.sin(t * 1.1F);
        // Core half-size is 0.55 ± 0.12, so between 0.43 and 0.67, with a period of about 5.7
        // ticks (2π/1.1).
        quad(vc, last, -core, -core, 0,0, 255,255,255, 255);
        quad(vc, last,  core, -core, 1,0, 255,255,255, 255);
        quad(vc, last,  core,  core, 1,1, 255,255,255, 255);
        quad(vc, last, -core,  core, 0,1, 255,255,255, 255);

        // Soft halo
        float R = L*0.5f + 0.25f * (float)Math.sin(t*0.7f);
        // Halo half-size R = 2.6*0.5 + 0.25*sin(t*0.7) = 1.3 ± 0.25, so between 1.05 and 1.55;
        // alpha 90 of 255 keeps it faint.
        quad(vc, last, -R, -R, 0,0, 170,140,255, 90);
        quad(vc, last,  R, -R, 1,0, 170,140,255, 90);
        quad(vc, last,  R,  R, 1,1, 170,140,255, 90);
        quad(vc, last, -R,  R, 0,1, 170,140,255, 90);

        pose.m_85849_();
        super.m_7392_(entity, yaw, pt, pose, buf, light);
    }

    /**
     * Despite its name, quad writes only a single vertex: position (x, y, 0), integer RGBA, UV, a
     * fixed overlay, light value 0xF000F0 and a +Z normal, so callers must call it in groups of
     * four.
     */
    private void quad(VertexConsumer vc, PoseStack.Pose last,
                      float x, float y, float u, float v, int r, int g, int b, int a) {
        vc.m_252986_(last.m_252922_(), x, y, 0F).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(last.m_252943_(), 0F, 0F, 1F).m_5752_();
    }
}
