/*
 * Poses and draws the corpse model in a fixed stance: each frame m_6973_ fetches head, body and
 * both arm parts by name and writes constant angles plus a slight head nod, and m_7695_ renders
 * the whole root tree.
 */
package com.ixdaro.guiyi.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixdaro.guiyi.entity.LingxingCorpseEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * 灵性尸体模型 — 默认空闲姿态为双手低垂。
 */
public class LingxingCorpseModel extends EntityModel<LingxingCorpseEntity> {

    private final ModelPart root;

    public LingxingCorpseModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void m_6973_(LingxingCorpseEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // 固定姿态，头部带轻微呼吸感摆动
        ModelPart head = root.m_171324_("head");
        // The nod swings ±0.012 around 0.10 with a period of 2π / 0.05 ≈ 126 ticks; limb swing and
        // look direction are ignored.
        head.f_104203_ = 0.10F + (float) Math.sin(ageInTicks * 0.05F) * 0.012F;
        head.f_104204_ = -0.32F;

        ModelPart body = root.m_171324_("body");
        body.f_104203_ = 0.02F;

        // The root must hold children named right_arm and left_arm as well as head and body.
        root.m_171324_("right_arm").f_104203_ = 0.42F;
        root.m_171324_("right_arm").f_104205_ = 0.62F;
        root.m_171324_("left_arm").f_104203_ = 0.30F;
        root.m_171324_("left_arm").f_104205_ = -0.55F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
