/*
 * Draws a tombstone entity with the nested TombModel, a mesh of two boxes, an upright stone on a
 * wider base, textured from a 64x32 image. The constructor bakes the model from LAYER, so
 * createBodyLayer's definition has to be registered for that location before this renderer is
 * built. m_7392_ turns the pose by 180 - yaw, flips it between two shifts and draws the whole root
 * part at full colour.
 */
package com.ixdaro.guiyi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixdaro.guiyi.entity.MaidTombstoneEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class MaidTombstoneRenderer extends EntityRenderer<MaidTombstoneEntity> {

    private static final ResourceLocation TEX = new ResourceLocation("guiyi_ninja","textures/entity/maid_tombstone.png");
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("guiyi_ninja","maid_tombstone"),"main");
    private final TombModel model;

    public MaidTombstoneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new TombModel(ctx.m_174023_(LAYER));
        this.f_114477_ = 0.4f;
    }

    @Override
    public ResourceLocation m_5478_(MaidTombstoneEntity e) { return TEX; }

    @Override
    public void m_7392_(MaidTombstoneEntity el, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.m_85836_();
        // The two +1.5 shifts bracket the flip, so the second one moves back down in the flipped
        // frame; the net effect is that a model point at height y ends up at -y, which puts the
        // stone's negative-y boxes upright above the entity origin.
        pose.m_85837_(0, 1.5, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(180F - yaw));
        pose.m_85841_(-1F, -1F, 1F);
        pose.m_85837_(0, 1.5, 0);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(TEX));
        model.m_7695_(pose, vc, light, OverlayTexture.f_118083_, 1,1,1,1);
        pose.m_85849_();
        super.m_7392_(el, yaw, pt, pose, buf, light);
    }

    public static class TombModel extends EntityModel<MaidTombstoneEntity> {
        private final ModelPart root, stone, base;
        /**
         * The child names must match the names createBodyLayer gives the parts, because the parts
         * are looked up by those names when the model is built.
         */
        TombModel(ModelPart r){ this.root=r; this.stone=r.m_171324_("stone"); this.base=r.m_171324_("base"); }
        public static LayerDefinition createBodyLayer(){
            MeshDefinition m = new MeshDefinition();
            PartDefinition r = m.m_171576_();
            // Stone box: 8 wide, 14 tall and 3 deep, spanning y -14 to 0, texture offset 0,0.
            r.m_171599_("stone", CubeListBuilder.m_171558_().m_171514_(0,0)
                    .m_171481_(-4,-14,-1.5f, 8,14,3), PartPose.m_171419_(0,0,0));
            // Base box: 10 by 2 by 5, spanning y -2 to 0, texture offset 0,18, so it overlaps the
            // bottom of the stone; both parts sit at the root origin.
            r.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(0,18)
                    .m_171481_(-5,-2,-2.5f, 10,2,5), PartPose.m_171419_(0,0,0));
            return LayerDefinition.m_171565_(m, 64, 32);
        }
        /**
         * Left empty because the tombstone has no moving parts.
         */
        @Override public void m_6973_(MaidTombstoneEntity e, float a,float b,float c,float d,float f){}
        public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r,float g,float b,float a){
            // Rendering the root also draws its children, so the stone and base are always drawn
            // together.
            root.m_104306_(pose, vc, light, overlay, r,g,b,a);
        }
    }
}
