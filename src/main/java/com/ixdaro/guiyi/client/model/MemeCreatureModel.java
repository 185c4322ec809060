/*
 * Defines and animates a small four-legged model. createBodyLayer builds a body with head, tail
 * and four legs all parented to it, and the constructor fetches those parts by the same names.
 * Each frame m_6973_ swings the legs, turns the head toward the look direction, wags the tail on a
 * timer and bobs the body. Since every part hangs off body, moving the body carries the rest with
 * it.
 */
package com.ixdaro.guiyi.client.model;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * 四足生物模型。
 * 默认姿态为四足站立，身体随步伐轻微起伏，尾巴左右摆动。
 */
public class MemeCreatureModel<T extends Entity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("guiyi_ninja", "meme_creature"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart legFL;
    private final ModelPart legFR;
    private final ModelPart legBL;
    private final ModelPart legBR;

    public MemeCreatureModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.tail = body.m_171324_("tail");
        this.legFL = body.m_171324_("legFL");
        this.legFR = body.m_171324_("legFR");
        this.legBL = body.m_171324_("legBL");
        this.legBR = body.m_171324_("legBR");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The body pivot sits at y = 14, and m_6973_ rewrites this y every frame from its own 14F,
        // so both values must change together.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4F, -6F, -8F, 8F, 6F, 14F),
                PartPose.m_171419_(0F, 14F, 2F));

        // 头部
        body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 20).m_171481_(-3F, -5F, -5F, 6F, 5F, 5F),
                PartPose.m_171419_(0F, -4F, -8F));

        // 尾巴
        body.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(44, 0).m_171481_(-1F, -1F, 0F, 2F, 2F, 6F),
                PartPose.m_171419_(0F, -4F, 6F));

        // 四只腿
        body.m_171599_("legFL", CubeListBuilder.m_171558_()
                .m_171514_(44, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 8F, 3F),
                PartPose.m_171419_(2.5F, 0F, -6F));
        // All four legs share the 3×8×3 box at UV (44, 20) and so show the same texture; left and
        // right differ only by x offset ±2.5, front and back by z -6 and 4.
        body.m_171599_("legFR", CubeListBuilder.m_171558_()
                .m_171514_(44, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 8F, 3F),
                PartPose.m_171419_(-2.5F, 0F, -6F));
        body.m_171599_("legBL", CubeListBuilder.m_171558_()
                .m_171514_(44, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 8F, 3F),
                PartPose.m_171419_(2.5F, 0F, 4F));
        body.m_171599_("legBR", CubeListBuilder.m_171558_()
                .m_171514_(44, 20).m_171481_(-1.5F, 0F, -1.5F, 3F, 8F, 3F),
                PartPose.m_171419_(-2.5F, 0F, 4F));

        // 64 by 32 texture: the body box unwraps to 2 × (8 + 14) = 44 texels wide and 14 + 6 = 20
        // tall, hence the tail at u = 44 and the head and legs at v = 20; the legs reach v = 20 +
        // 3 + 8 = 31.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Diagonal pairs (FL with BR, FR with BL) share a sign, giving a trot; e.g. limbSwing 0
        // and limbSwingAmount 1 give swing 1, so FL and BR tilt +1 radian and the other pair -1.
        // The body's y then adds 0.4 × |swing|, peaking twice per stride.
        float swing = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount;
        legFL.f_104203_ = swing;
        legBR.f_104203_ = swing;
        legFR.f_104203_ = -swing;
        legBL.f_104203_ = -swing;

        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        // The tail wags ±0.4 radians with a period of 2π / 0.15 ≈ 42 ticks, whether or not the
        // entity moves.
        tail.f_104204_ = Mth.m_14031_(ageInTicks * 0.15F) * 0.4F;

        // 微微起伏
        body.f_104201_ = 14F + Mth.m_14154_(swing) * 0.4F;
    }
}
