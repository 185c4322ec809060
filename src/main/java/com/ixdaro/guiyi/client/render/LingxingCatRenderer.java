/*
 * Renders a GuiyiNinjaEntity in cat form with CatFormModel, then adds two client-side extras after
 * the superclass draw. The first is batches of wisp particles spawned on tick multiples of 2 and
 * 3. The second, in low light, is another translucent pass of the same model with a glow texture,
 * whose alpha grows as the light falls.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixdaro.guiyi.client.model.CatFormModel;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public class LingxingCatRenderer extends MobRenderer<GuiyiNinjaEntity, CatFormModel<GuiyiNinjaEntity>> {

    private static final ResourceLocation TEX = new ResourceLocation("guiyi_ninja","textures/entity/lingxing_cat.png");
    private static final ResourceLocation GLOW = new ResourceLocation("guiyi_ninja","textures/entity/lingxing_cat_glow.png");

    public LingxingCatRenderer(EntityRendererProvider.Context ctx) {
        // 1.4f is the shadow size passed to MobRenderer.
        super(ctx, new CatFormModel<>(ctx.m_174023_(CatFormModel.LAYER)), 1.4f);
    }

    @Override
    public ResourceLocation m_5478_(GuiyiNinjaEntity e) { return TEX; }

    public void m_7392_(GuiyiNinjaEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        super.m_7392_(entity, yaw, pt, pose, buf, light);

        // Spiritual wisp particles while roaming (client-side, cheap).
        if (entity.m_9236_().f_46443_ && !entity.m_20145_()) {
            // A fresh Random is created on each call and used only for particle offsets.
            Random rnd = new Random();
            Level lvl = entity.m_9236_();
            int t = entity.f_19797_;
            // The schedule is keyed to the integer tick counter, which stays the same for every
            // frame drawn within one tick, so each frame during an even tick spawns another batch
            // and higher frame rates give more particles.
            if (t % 2 == 0) {
                for (int k = 0; k < 4; k++) {
                    // Offsets are spread uniformly: x within ±1.1, z within ±1.7, and y from 0.2
                    // to 2.1 above the entity position; each particle moves upward at 0.06.
                    double ox = entity.m_20185_() + ((rnd.nextDouble()*2-1) * 1.1);
                    double oy = entity.m_20186_() + 0.2 + rnd.nextDouble() * 1.9;
                    double oz = entity.m_20189_() + ((rnd.nextDouble()*2-1) * 1.7);
                    lvl.m_7106_(ParticleTypes.f_175830_, ox, oy, oz, 0.0, 0.06, 0.0);
                }
            }
            if (t % 3 == 0) {
                for (int k = 0; k < 2; k++) {
                    // The second batch of two uses tighter spreads (±0.65, ±0.95, y from 0.4 to
                    // 1.9) and a slower rise of 0.03; on ticks divisible by 6 both batches fire.
                    double ox = entity.m_20185_() + ((rnd.nextDouble()*2-1) * 0.65);
                    double oy = entity.m_20186_() + 0.4 + rnd.nextDouble() * 1.5;
                    double oz = entity.m_20189_() + ((rnd.nextDouble()*2-1) * 0.95);
                    lvl.m_7106_(ParticleTypes.f_123810_, ox, oy, oz, 0.0, 0.03, 0.0);
                }
            }
        }


        // Night glow: in low light, overlay the emissive layer.
        float bright = entity.m_9236_().m_46803_(entity.m_20183_()) / 15.0f;
        // bright is the light value at the entity's position divided by 15, giving 0 to 1; the
        // glow pass runs below 0.55, which for whole-number light values means 0 to 8.
        if (bright < 0.55f && !entity.m_20145_()) {
            pose.m_85836_();
            // The parent has popped its turn, flip and offset, so this pass sets them again.
            this.m_7523_(entity, pose, this.m_6930_(entity, pt), Mth.m_14189_(pt, entity.f_20884_, entity.f_20883_), pt);
            pose.m_85841_(-1.0F, -1.0F, 1.0F);
            this.m_7546_(entity, pose, pt);
            // After the -1,-1 flip this downward shift of 1.501 matches the shift the corpse
            // renderer applies to the same model.
            pose.m_85837_(0.0D, -1.501F, 0.0D);
            // Render a second pass using the glow texture, fading in as it gets darker
            float alpha = (0.55f - bright) / 0.55f;
            // alpha = (0.55 - bright) / 0.55: at light 0 it is 1, at light 4 (0.267) it is about
            // 0.52, and it falls to 0 at the 0.55 threshold.
            VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(GLOW));
            // The glow pass gets the same light value as the main pass; only the texture and the
            // alpha change.
            this.f_115290_.m_7695_(pose, vc, light, OverlayTexture.f_118083_, 1f,1f,1f, alpha);
            pose.m_85849_();
        }
    }
}
