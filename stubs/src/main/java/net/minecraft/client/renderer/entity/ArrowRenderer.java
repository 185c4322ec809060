// Stand-in for Minecraft 1.20.1: draws an arrow as four crossed fins and two end caps along its flight.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

public abstract class ArrowRenderer<T extends net.minecraft.world.entity.projectile.AbstractArrow> extends EntityRenderer<T> {
    public ArrowRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(T e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buf, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(e.f_19859_ + (e.m_146908_() - e.f_19859_) * partialTick - 90f));
        pose.m_252781_(Axis.f_252403_.m_252977_(e.f_19860_ + (e.m_146909_() - e.f_19860_) * partialTick));
        // Before this scale, the game shakes a stuck arrow by its shake time, tilts it 45° about x
        // and shifts it by -4 along x; this stub does none of these.
        pose.m_85841_(0.05625f, 0.05625f, 0.05625f);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(m_5478_(e)));
        quad(vc, pose.m_85850_(), light, -7, -2, -2, -7, 2, 2, 1, 0, 0);
        quad(vc, pose.m_85850_(), light, -7, 2, -2, -7, -2, 2, -1, 0, 0);
        for (int i = 0; i < 4; i++) {
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            quad(vc, pose.m_85850_(), light, -8, -2, 0, 8, 2, 0, 0, 0, 1);
        }
        pose.m_85849_();
        super.m_7392_(e, yaw, partialTick, pose, buf, light);
    }

    /** One quad spanning (x0,y0,z0)-(x1,y1,z1), flat on x or on z. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, int light, float x0, float y0, float z0,
                             float x1, float y1, float z1, float nx, float ny, float nz) {
        float[][] c = x0 == x1 ? new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}}
                : new float[][]{{x0, y0, z0}, {x1, y0, z0}, {x1, y1, z0}, {x0, y1, z0}};
        for (int k = 0; k < 4; k++) {
            vc.m_252986_(p.m_252922_(), c[k][0], c[k][1], c[k][2]).m_6122_(255, 255, 255, 255)
                    .m_7421_(k == 1 || k == 2 ? 0.5f : 0f, k >= 2 ? 0.15625f : 0f).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(p.m_252943_(), nx, ny, nz).m_5752_();
        }
    }
}
