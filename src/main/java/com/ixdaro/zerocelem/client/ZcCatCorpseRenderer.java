/*
 * Draws a corpse entity with the cat-form model on a plain EntityRenderer, choosing the texture
 * from zcVid(). The pose stack is pushed, transformed, posed by zcDriveDead with age plus partial
 * tick, drawn and then popped before the superclass call, so that call sees the stack as it was
 * passed in. Kind 3 is drawn through m_110464_ with a tint and a pulsing alpha; every other kind
 * uses m_110458_ at full colour with the supplied light.
 */
package com.ixdaro.zerocelem.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.zerocelem.ZcCatCorpseEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class ZcCatCorpseRenderer extends EntityRenderer<ZcCatCorpseEntity> {
    private final CatFormModel<ZcCatCorpseEntity> model;

    public ZcCatCorpseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new CatFormModel<>(ctx.m_174023_(CatFormModel.LAYER));
    }

    @Override
    public ResourceLocation m_5478_(ZcCatCorpseEntity e) {
        String v = e.zcVid();
        // A null or empty id falls back, e.g. zcVid() "" resolves to
        // guiyi_ninja:textures/entity/zerocelem/hajimi.png.
        if (v == null || v.isEmpty()) v = "hajimi";
        return new ResourceLocation("guiyi_ninja", "textures/entity/zerocelem/" + v + ".png");
    }

    @Override
    public void m_7392_(ZcCatCorpseEntity e, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buf, int light) {
        ResourceLocation tex = m_5478_(e);
        ps.m_85836_();
        // (-1,-1,1) 翻转 + 绕 Y 旋转 180°：与 mob 渲染约定一致。
        ps.m_85841_(-1f, -1f, 1f);
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        ps.m_85837_(0, -1.501, 0);
        model.zcDriveDead(e.f_19797_ + pt);
        if (e.zcKind() == 3) {
            // 灵魂态：半透明，透明度随时间浮动
            VertexConsumer vc = buf.m_6299_(RenderType.m_110464_(tex));
            // Alpha ranges from 0.24 to 0.40, with the same 0.12 radians per tick phase as
            // SnowSpriteRenderer.
            float flick = 0.32f + 0.08f * (float) Math.sin((e.f_19797_ + pt) * 0.12f);
            // Passes a fixed packed light in place of the light argument, so this branch does not
            // use the light value handed in.
            model.m_7695_(ps, vc, 0xF0F0FF, OverlayTexture.f_118083_, 0.85f, 0.9f, 1f, flick);
        } else {
            // 其他尸体：不透明
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(tex));
            model.m_7695_(ps, vc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
        // Must pair with the push on the earlier line; an unbalanced stack would shift everything
        // drawn afterwards.
        ps.m_85849_();
        super.m_7392_(e, yaw, pt, ps, buf, light);
    }
}
