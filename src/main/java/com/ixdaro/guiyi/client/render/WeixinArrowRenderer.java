/*
 * Draws the WeChat arrow with the standard arrow renderer, always using the same arrow texture
 * whatever the entity's state.
 */
package com.ixdaro.guiyi.client.render;

import com.ixdaro.guiyi.entity.WeixinArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** 微信箭渲染：直接复用原版箭头贴图（观感即箭）。 */
public class WeixinArrowRenderer extends ArrowRenderer<WeixinArrowEntity> {

    /**
     * A single-argument location takes the default namespace, so this points at the game's own
     * arrow texture rather than a guiyi_ninja asset.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("textures/entity/projectiles/arrow.png");

    public WeixinArrowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(WeixinArrowEntity arrow) {
        return TEX;
    }
}
