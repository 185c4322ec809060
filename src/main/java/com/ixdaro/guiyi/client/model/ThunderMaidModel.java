/*
 * Builds and animates a humanoid model with extra maid costume parts. createBodyLayer adds a
 * headband and two twintails under the head and an apron plus a two-level skirt under the body,
 * all on a 64x128 texture, and the constructor looks those parts up by the same names and parents.
 * On each call, m_6973_ first lets HumanoidModel pose the base limbs and then swings the twintails
 * and skirt with walking. It overrides some of those rotations while the ThunderMaidEntity's
 * domain timer is positive, and finally lays a 16-tick attack pose, chosen by the entity's punch
 * style, over everything.
 */
package com.ixdaro.guiyi.client.model;

import com.ixdaro.guiyi.entity.ThunderMaidEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * 雷系女仆的独立模型（64x128): 基于 Humanoid，加一些女仆装扮的附加部件
 */
public class ThunderMaidModel<T extends LivingEntity> extends HumanoidModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("guiyi_ninja", "thunder_maid"), "main");

    private final ModelPart apron;   // 围裙（身前）
    private final ModelPart skirt1;  // 裙摆上层（可动，随移动摆动）
    /**
     * Attached under skirt1 rather than the body, so its rotation stacks on top of skirt1's swing.
     */
    private final ModelPart skirt2;  // 裙摆下层（可动）
    private final ModelPart headband;
    private final ModelPart twintailL;
    private final ModelPart twintailR;

    public ThunderMaidModel(ModelPart root) {
        super(root);
        this.apron = f_102810_.m_171324_("apron");
        this.skirt1 = f_102810_.m_171324_("skirt1");
        // Looked up through skirt1 because createBodyLayer nests skirt2 there; a lookup on the
        // body part would not find it.
        this.skirt2 = skirt1.m_171324_("skirt2");
        this.headband = f_102808_.m_171324_("headband");
        this.twintailL = f_102808_.m_171324_("twintail_l");
        this.twintailR = f_102808_.m_171324_("twintail_r");
    }

    public static LayerDefinition createBodyLayer() {
        // Starts from the standard humanoid mesh with no cube inflation and a zero y offset, so
        // the head and body parts fetched next already exist.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171597_("head");
        PartDefinition body = root.m_171597_("body");

        // The added cubes use texture offsets at v 64 and below, in the lower half of the 64x128
        // sheet, leaving the top 64 rows for the standard humanoid layout.
        head.m_171599_("headband", CubeListBuilder.m_171558_().m_171514_(0, 64).m_171481_(-4.0F, -8.6F, -4.6F, 8.0F, 2.0F, 1.0F), PartPose.m_171419_(0, 0, 0));
        // Each twintail hangs 10 units down from a pivot at x 4.2 or -4.2 beside the head, rolled
        // by 0.25 or -0.25; m_6973_ writes the same roll into f_104205_ on each call.
        head.m_171599_("twintail_l", CubeListBuilder.m_171558_().m_171514_(40, 64).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 10.0F, 2.0F), PartPose.m_171423_(4.2F, -5.0F, 0.0F, 0.0F, 0.0F, 0.25F));
        head.m_171599_("twintail_r", CubeListBuilder.m_171558_().m_171514_(48, 64).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 10.0F, 2.0F), PartPose.m_171423_(-4.2F, -5.0F, 0.0F, 0.0F, 0.0F, -0.25F));

        body.m_171599_("apron", CubeListBuilder.m_171558_().m_171514_(0, 80).m_171481_(-3.0F, 0.5F, -2.6F, 6.0F, 9.0F, 1.0F), PartPose.m_171419_(0, 0, 0));
        body.m_171599_("skirt1", CubeListBuilder.m_171558_().m_171514_(0, 96).m_171481_(-5.0F, 8.0F, -3.0F, 10.0F, 5.0F, 6.0F), PartPose.m_171419_(0, 0, 0));
        // skirt2's pivot sits 5 units below skirt1's, and its name and parent must match the
        // lookup in the constructor.
        body.m_171597_("skirt1").m_171599_("skirt2", CubeListBuilder.m_171558_().m_171514_(0, 108).m_171481_(-6.0F, 0.0F, -4.0F, 12.0F, 4.0F, 8.0F), PartPose.m_171419_(0, 5, 0));
        return LayerDefinition.m_171565_(mesh, 64, 128);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Swing amplitude scales with limbSwingAmount, so at rest the twintails settle at -0.2 and
        // the skirt pieces at 0; with walk 1, each tail oscillates between -0.5 and 0.1.
        float walk = limbSwingAmount;
        // 双马尾与裙摆随移动摆动
        twintailL.f_104203_ = -0.2F + Mth.m_14089_(limbSwing * 0.7F) * 0.3F * walk;
        // Adding π flips the cosine, so the right tail swings opposite to the left.
        twintailR.f_104203_ = -0.2F + Mth.m_14089_(limbSwing * 0.7F + (float) Math.PI) * 0.3F * walk;
        // The rolls are reassigned on every call because the domain branch below writes other
        // values, and a part keeps whatever was last set.
        twintailL.f_104205_ = 0.25F;
        twintailR.f_104205_ = -0.25F;
        skirt1.f_104203_ = Mth.m_14089_(limbSwing * 0.5F) * 0.08F * walk;
        // A 0.6 rad phase offset makes the lower skirt lag the upper one.
        skirt2.f_104203_ = Mth.m_14089_(limbSwing * 0.5F + 0.6F) * 0.1F * walk;

        if (entity instanceof ThunderMaidEntity maid) {
            // 域展开：角色双臂微张、裙摆轻扬
            if (maid.getDomainTicksClient() > 0) {
                // pulse stays within ±0.1 and repeats about every 21 ticks (2π/0.3), so the spread
                // arms and lifted skirt breathe; this replaces the walk-based skirt1 and twintail
                // values set above.
                float pulse = (float) Math.sin(ageInTicks * 0.3F) * 0.1F;
                f_102812_.f_104205_ = -0.6F + pulse;
                f_102811_.f_104205_ = 0.6F - pulse;
                skirt1.f_104203_ = -0.15F + pulse * 0.5F;
                twintailL.f_104205_ = 0.4F + pulse;
                twintailR.f_104205_ = -0.4F - pulse;
            }
            // 出招动画（基于 punchStart tick 进度，持续 16 tick）
            int style = maid.getPunchStyleClient();
            int start = maid.getPunchStartClient();
            // A negative start means no attack is playing, which leaves the walk or domain pose in
            // place.
            if (start < 0)
                return;
            // Progress over 16 ticks: with start 100 and ageInTicks 108, t is 0.5; outside 0..1
            // the attack pose is skipped and the limbs keep the values set above.
            float t = (ageInTicks - start) / 16.0F;
            if (t < 0 || t > 1)
                return;
            float e = ease(t);
            // Each case writes only the rotations it animates, so other parts keep their base,
            // walk or domain values; an unknown style leaves the pose untouched.
            switch (style) {
                case 0 -> { // 正拳打击：先蓄力后出拳
                    // The windup fills the first 40% of e and the strike fills the rest: at e 0.4
                    // the right arm reaches -2.6, and at e 1 it ends at -2.6 + 3.2 = 0.6, while
                    // the head holds -0.2 throughout the strike.
                    float raise = e < 0.4F ? e / 0.4F : 1.0F;
                    float smash = e > 0.4F ? (e - 0.4F) / 0.6F : 0;
                    f_102811_.f_104203_ = -2.6F * raise + (3.2F * smash); // raise to swing down
                    f_102812_.f_104203_ = -2.4F * raise + (3.0F * smash);
                    f_102810_.f_104203_ = -0.3F * raise + 0.5F * smash;
                    f_102808_.f_104203_ = -0.2F * raise;
                }
                case 1 -> { // 肘击：右肘前顶
                    f_102811_.f_104204_ = 1.4F * e;
                    f_102811_.f_104205_ = -0.5F * e;
                    f_102810_.f_104204_ = -0.5F * e;
                    f_102812_.f_104205_ = 0.4F * e;
                }
                case 2 -> { // 回旋腿：体转，右臂随之摆动
                    // lift rises from 0 to 1 by e 0.5, then falls back to 0 at e 1, so the spin
                    // peaks mid-animation.
                    float lift = e < 0.5F ? e / 0.5F : 1 - (e - 0.5F) / 0.5F;
                    // The two terms net to -0.6 times lift, so the arm peaks at -0.6 when lift is
                    // 1.
                    f_102811_.f_104203_ = 1.2F * lift - (1.8F * lift); // swing arm counter
                    f_102811_.f_104205_ = -0.8F * lift;
                    f_102810_.f_104204_ = 0.3F * lift;
                }
                case 3 -> { // 跳踢
                    // A fast extension peaks at e 0.35, followed by a slower return over the
                    // remaining 0.65.
                    float ext = e < 0.35F ? e / 0.35F : 1 - (e - 0.35F) / 0.65F;
                    f_102811_.f_104203_ = -1.5F * ext;
                    f_102811_.f_104205_ = 0.1F * ext;
                    f_102810_.f_104204_ = -0.2F * ext;
                }
                case 4 -> { // 掌底推击：双手前推
                    float push = e < 0.4F ? e / 0.4F : 1 - (e - 0.4F) / 0.6F;
                    f_102811_.f_104203_ = -1.6F * push;
                    f_102812_.f_104203_ = -1.4F * push;
                    f_102810_.f_104203_ = 0.25F * push;
                }
                case 5 -> { // 雷炮：右手前伸瞄准
                    // Unlike the other styles, aim reaches 1 by e 0.3 and holds there, so the arm
                    // stays raised until t passes 1 and the early return ends the pose.
                    float aim = e < 0.3F ? e / 0.3F : 1.0F;
                    f_102811_.f_104203_ = -1.55F * aim;
                    f_102811_.f_104204_ = 0.2F * aim;
                    f_102810_.f_104204_ = -0.45F * aim;
                    f_102812_.f_104205_ = 0.5F * aim;
                }
                default -> {
                }
            }
        }
    }

    /**
     * Smoothstep 3t² - 2t³: it is 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends; for
     * example, t 0.25 gives about 0.156.
     */
    private static float ease(float t) {
        return t * t * (3 - 2 * t);
    }
}
