/*
 * Renders the thunder maid with its normal model and texture, then, only while isTruePowerClient
 * is true and m_20145_ is false, draws the same model again with a glow texture on top. The second
 * pass rebuilds the transforms the parent applies, so the glow lines up with the body.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixdaro.guiyi.client.model.ThunderMaidModel;
import com.ixdaro.guiyi.entity.ThunderMaidEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** 雷纹化神女仆渲染器：本体贴图 + 真身状态下的雷电荧光层。 */
public class ThunderMaidRenderer extends MobRenderer<ThunderMaidEntity, ThunderMaidModel<ThunderMaidEntity>> {

    private static final ResourceLocation TEX = new ResourceLocation("guiyi_ninja", "textures/entity/thunder_maid.png");
    private static final ResourceLocation GLOW = new ResourceLocation("guiyi_ninja", "textures/entity/thunder_maid_glow.png");

    public ThunderMaidRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ThunderMaidModel<>(ctx.m_174023_(ThunderMaidModel.LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(ThunderMaidEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(ThunderMaidEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        super.m_7392_(entity, yaw, partial, pose, buffer, light);
        // The glow pass is skipped unless both conditions hold, and the body drawn above always
        // renders either way.
        if (!entity.isTruePowerClient() || entity.m_20145_()) return;
        pose.m_85836_();
        // The parent has popped its turn, flip and offset, so this pass sets them again.
        this.m_7523_(entity, pose, this.m_6930_(entity, partial), Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_), partial);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(entity, pose, partial);
        // -1.501 mirrors the vertical offset the parent applies after the flip. Without it the
        // glow would float away from the body.
        pose.m_85837_(0.0D, -1.501F, 0.0D);
        // Uses tick age without partial, so the glow pulses in steps. a ranges from 0.2 to 1.0.
        float a = 0.6f + 0.4f * (float) Math.sin(entity.f_19797_ * 0.25f);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(GLOW));
        // Only the first colour argument pulses, from 0.08 to 0.4 (0.4 × a). The rest stay fixed
        // at 0.7, 1.0 and 0.85, and 15728880 equals 0xF000F0, so the overlay ignores world light.
        this.f_115290_.m_7695_(pose, vc, 15728880, OverlayTexture.f_118083_, 0.4f * a, 0.7f, 1.0f, 0.85f);
        pose.m_85849_();
    }
}
