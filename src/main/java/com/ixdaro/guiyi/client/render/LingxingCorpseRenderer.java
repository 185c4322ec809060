/*
 * Draws a dead cat-form body with its own CatFormModel instance instead of a mob renderer. Each
 * frame it poses the model through zcDriveDead with a continuous time, then draws it at full
 * colour with the cat texture. The transform is flipped, turned by yaw - 180 and shifted before
 * the draw, and popped before the superclass call.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.guiyi.entity.LingxingCorpseEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class LingxingCorpseRenderer extends EntityRenderer<LingxingCorpseEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("guiyi_ninja","textures/entity/lingxing_cat.png");
    /**
     * Owned by this renderer and posed again every frame by zcDriveDead just before it is drawn.
     */
    private final CatFormModel<LingxingCorpseEntity> model;

    public LingxingCorpseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new CatFormModel<>(ctx.m_174023_(CatFormModel.LAYER));
    }

    @Override
    public ResourceLocation m_5478_(LingxingCorpseEntity e) { return TEXTURE; }

    public void m_7392_(LingxingCorpseEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.m_85836_();
        // Because the shift below comes after this -1,-1 flip, its -1.501 moves the model 1.501
        // upward in the entity's frame.
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw - 180.0F));
        pose.m_85837_(0, -1.501, 0);
        // Time is the tick counter plus the partial tick (for example 100 + 0.3 = 100.3), so the
        // dead pose can change smoothly between ticks.
        model.zcDriveDead(entity.f_19797_ + pt);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEXTURE));
        model.m_7695_(pose, vc, light, OverlayTexture.f_118083_, 1,1,1,1);
        pose.m_85849_();
        super.m_7392_(entity, yaw, pt, pose, buf, light);
    }
}
