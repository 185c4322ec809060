/*
 * Renders the ninja mob with a humanoid renderer, using a GuiyiNinjaModel baked from the
 * ClientLayer.GUIYI_NINJA layer, a shadow size of 0.45 and one fixed texture. The constructor adds
 * an ItemInHandLayer so that items the entity holds are drawn on the model.
 */
package com.ixdaro.guiyi.client.render;

import com.ixdaro.guiyi.client.model.ClientLayer;
import com.ixdaro.guiyi.client.model.GuiyiNinjaModel;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class GuiyiNinjaRenderer extends HumanoidMobRenderer<GuiyiNinjaEntity, GuiyiNinjaModel<GuiyiNinjaEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("guiyi_ninja", "textures/entity/guiyi_ninja.png");

    public GuiyiNinjaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GuiyiNinjaModel<>(ctx.m_174023_(ClientLayer.GUIYI_NINJA)), 0.45f);
        this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(GuiyiNinjaEntity entity) { return TEXTURE; }
}
