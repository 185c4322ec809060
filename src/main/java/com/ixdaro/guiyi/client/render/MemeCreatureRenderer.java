/*
 * Draws the meme creature with its model and a 0.5 shadow radius, choosing one of five textures
 * from the entity's variant number.
 */
package com.ixdaro.guiyi.client.render;

import com.ixdaro.guiyi.client.model.MemeCreatureModel;
import com.ixdaro.guiyi.entity.MemeCreatureEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MemeCreatureRenderer extends MobRenderer<MemeCreatureEntity, MemeCreatureModel<MemeCreatureEntity>> {

    /**
     * Indexed directly by variant, so the order of entries is the variant-to-texture mapping, and
     * appending an entry widens the accepted range.
     */
    private static final ResourceLocation[] TEX = new ResourceLocation[] {
            new ResourceLocation("guiyi_ninja", "textures/entity/meme_dog.png"),
            new ResourceLocation("guiyi_ninja", "textures/entity/meme_keyboard.png"),
            new ResourceLocation("guiyi_ninja", "textures/entity/meme_capy.png"),
            new ResourceLocation("guiyi_ninja", "textures/entity/meme_ice.png"),
            new ResourceLocation("guiyi_ninja", "textures/entity/meme_bluescreen.png")
    };

    public MemeCreatureRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MemeCreatureModel<>(ctx.m_174023_(MemeCreatureModel.LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(MemeCreatureEntity entity) {
        int v = entity.getVariant();
        // Out-of-range variants are clamped to the nearest end of the table instead of failing:
        // variant -3 draws entry 0 and variant 9 draws entry 4, the last one.
        if (v < 0) v = 0;
        if (v >= TEX.length) v = TEX.length - 1;
        return TEX[v];
    }
}
