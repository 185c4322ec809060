// Stand-in for Minecraft 1.20.1: head, hat, body, arms and legs; limbs swing with walking.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation def, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", box(0, 0, -4, -8, -4, 8, 8, 8, def), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", box(32, 0, -4, -8, -4, 8, 8, 8, new CubeDeformation(def.hostGrow + 0.5f)), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", box(16, 16, -4, 0, -2, 8, 12, 4, def), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", box(40, 16, -3, -2, -2, 4, 12, 4, def), PartPose.m_171419_(-5, 2 + yOffset, 0));
        // The left arm and leg reuse the right limbs' texture area unmirrored; Minecraft mirrors
        // them.
        root.m_171599_("left_arm", box(40, 16, -1, -2, -2, 4, 12, 4, def), PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", box(0, 16, -2, 0, -2, 4, 12, 4, def), PartPose.m_171419_(-1.9f, 12 + yOffset, 0));
        root.m_171599_("left_leg", box(0, 16, -2, 0, -2, 4, 12, 4, def), PartPose.m_171419_(1.9f, 12 + yOffset, 0));
        return mesh;
    }

    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x, y, z, w, h, d, def);
    }

    /**
     * ageInTicks is ignored here; Minecraft also bobs the arms with it and poses crouching, riding
     * and held items.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float rad = (float) Math.PI / 180f, phase = limbSwing * 0.6662f;
        f_102808_.f_104204_ = netHeadYaw * rad;
        f_102808_.f_104203_ = headPitch * rad;
        f_102809_.f_104204_ = f_102808_.f_104204_;
        f_102809_.f_104203_ = f_102808_.f_104203_;
        f_102811_.f_104203_ = (float) Math.cos(phase + Math.PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(phase) * limbSwingAmount;
        f_102811_.f_104204_ = f_102811_.f_104205_ = f_102812_.f_104204_ = f_102812_.f_104205_ = 0f;
        f_102813_.f_104203_ = (float) Math.cos(phase) * 1.4f * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(phase + Math.PI) * 1.4f * limbSwingAmount;
        f_102810_.f_104204_ = 0f;
        // The swing here is sin(attackTime × π) × 1.2 on the right arm only; Minecraft eases
        // attackTime and also turns the body and left arm.
        if (f_102608_ > 0f) f_102811_.f_104203_ -= (float) Math.sin(f_102608_ * Math.PI) * 1.2f;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : new ModelPart[]{f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
            p.m_104306_(pose, vc, light, overlay, r, g, b, a);
        }
    }
}
