/*
 * Builds and poses a humanoid mesh extended with a stepped helmet, long back hair and a
 * three-section cape. createBodyLayer adds the extra cubes to the standard humanoid mesh, and the
 * constructor fetches them by the same names, so the two must stay in step. Each frame m_6973_
 * lets HumanoidModel pose the figure first. It then reads the entity's ultimate, guard, panic and
 * attack-style state and overwrites the f_102808_, f_102810_, f_102811_ and f_102812_ angles with
 * one pose chosen by priority. Attack poses are sampled from keyframe tables through kf at a
 * progress t in 0..1, and applySecondaryMotion always runs last to sway hair, brim and cape.
 */
package com.ixdaro.guiyi.client.model;

import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * 鬼一 人形模型
 * - 大武士头盔 + 背后长发 + 披风
 */
public class GuiyiNinjaModel<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * Parts added by createBodyLayer and fetched by name in the constructor; within this class
     * only applySecondaryMotion rotates them.
     */
    private final ModelPart backHair;
    /**
     * cape1 hangs from the body, cape2 from cape1 and cape3 from cape2, each with a zero offset,
     * so all three turn about one pivot and their x rotations add up down the chain.
     */
    private final ModelPart cape1;
    private final ModelPart cape2;
    private final ModelPart cape3;
    private final ModelPart hatBrim;

    // ===== 攻击风格常量 =====
    public static final int STYLE_NONE   = -1;
    /**
     * Compared against GuiyiNinjaEntity.getAttackStyle(): any negative value means no styled
     * attack, and any value other than 1, 2 or 3 falls through to the slash pose in
     * applyAttackStyle.
     */
    public static final int STYLE_SLASH  = 0;  // 直线斩：双手持剑，由上直斩
    public static final int STYLE_JUMP   = 1;  // 跃斩：跳起来下劈
    public static final int STYLE_HOOK   = 2;  // 钩状扫：横向扫击
    public static final int STYLE_THRUST = 3;  // 刺击：前刺

    /**
     * Elapsed ticks since the entity's attack start are divided by this, so 8 ticks in gives t =
     * 0.5, and from tick 16 on t stays at 1 and holds the last keyframe.
     */
    public static final int ATTACK_TICKS = 16;

    /** 平滑 easeInOut 函数 */
    private static float smooth(float u) {
        // Input is held to 0..1 first so keyframe spans never overshoot; the cubic eases both
        // ends, e.g. u = 0.25 gives 0.0625 × 2.5 = 0.15625 while u = 0.5 stays 0.5.
        u = Mth.m_14036_(u, 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /**
     * 关键帧插值，配合 smoothstep 形成自然曲线。
     * 所有值单位：弧度
     */
    private static float kf(float t, float[] ts, float[] vs) {
        // ts must be ascending, non-empty and no longer than vs; a t at or before the first key
        // returns the first value unchanged.
        if (t <= ts[0]) return vs[0];
        for (int i = 1; i < ts.length; i++) {
            if (t <= ts[i]) {
                // Spans are floored at 1e-4 so two equal key times never divide by zero, and the
                // first key at or past t wins. Example from the jump swing: t = 0.38 lies between
                // 0.30 and 0.46, so u = 0.08 / 0.16 = 0.5, smooth keeps 0.5, and the result is
                // halfway from -2.45 to -2.85, i.e. -2.65.
                float span = Math.max(1e-4f, ts[i] - ts[i - 1]);
                return Mth.m_14179_(smooth((t - ts[i - 1]) / span), vs[i - 1], vs[i]);
            }
        }
        // Past the last key the last value is held.
        return vs[vs.length - 1];
    }

    public GuiyiNinjaModel(ModelPart root) {
        super(root);
        // 禁用原版帽子图层
        this.f_102809_.f_104207_ = false;
        // cape2 and cape3 are looked up under their parent sections because createBodyLayer nests
        // them there; a renamed or re-parented part here breaks construction.
        this.backHair = this.f_102810_.m_171324_("back_hair");
        this.cape1 = this.f_102810_.m_171324_("cape1");
        this.cape2 = this.cape1.m_171324_("cape2");
        this.cape3 = this.cape2.m_171324_("cape3");
        this.hatBrim = this.f_102808_.m_171324_("hat_brim");
    }

    public static LayerDefinition createBodyLayer() {
        CubeDeformation deform = CubeDeformation.f_171458_;
        // Starts from the stock humanoid mesh with no deformation and no y offset, then attaches
        // extra cubes to its existing head and body parts.
        MeshDefinition mesh = HumanoidModel.m_170681_(deform, 0.0F);
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171597_("head");
        PartDefinition body = root.m_171597_("body");

        // 阶梯状头盔：帽檐 + 两层帽顶
        head.m_171599_("hat_brim", CubeListBuilder.m_171558_()
                .m_171514_(0, 64).m_171481_(-8F, -8.8F, -8F, 16, 1, 16), PartPose.m_171430_(-0.06F, 0, 0));

        // hat_top1 and hat_top2 are never fetched by the constructor, so they keep this fixed
        // -0.06 tilt while hat_brim's tilt is rewritten every frame.
        head.m_171599_("hat_top1", CubeListBuilder.m_171558_()
                .m_171514_(0, 82).m_171481_(-5F, -10.8F, -5F, 10, 2, 10), PartPose.m_171430_(-0.06F, 0, 0));

        head.m_171599_("hat_top2", CubeListBuilder.m_171558_()
                .m_171514_(0, 95).m_171481_(-2.5F, -12.8F, -2.5F, 5, 2, 5), PartPose.m_171430_(-0.06F, 0, 0));

        // 披风 cape1：根部固定在领口，cape2/cape3 逐节挂在上一节下方
        PartDefinition cape1 = body.m_171599_("cape1", CubeListBuilder.m_171558_()
                .m_171514_(0, 103).m_171481_(-5F, 0.0F, 2.4F, 10, 8, 1), PartPose.m_171423_(0, -1, 0, 0.06F, 0, 0));

        PartDefinition cape2 = cape1.m_171599_("cape2", CubeListBuilder.m_171558_()
                .m_171514_(23, 103).m_171481_(-5.5F, 8.0F, 0.0F, 11, 8, 1), PartPose.m_171423_(0, 0, 0, 0.04F, 0, 0));

        cape2.m_171599_("cape3", CubeListBuilder.m_171558_()
                .m_171514_(0, 113).m_171481_(-6F, 16.0F, 0.0F, 12, 8, 1), PartPose.m_171423_(0, 0, 0, 0.02F, 0, 0));

        // 长发
        body.m_171599_("back_hair", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171481_(-4.5F, -1F, 2.0F, 9, 12, 2.5F), PartPose.f_171404_);

        // 64 by 128 texture: the brim's 16×1×16 box unwraps to exactly 2 × (16 + 16) = 64 texels
        // wide, and the lowest cape box starts at v = 113 and needs 1 + 8 rows, ending at 122.
        return LayerDefinition.m_171565_(mesh, 64, 128);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The superclass pose comes first; each branch below overwrites only the angles it
        // assigns, so any angle not set here keeps the superclass value.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        boolean ult = false;
        boolean guarding = false;
        boolean panicking = false;
        // Taken from the entity itself, so non-ninja entities also get the airborne lift in
        // applySecondaryMotion.
        boolean airborne = !entity.m_20096_();

        int style = STYLE_NONE;
        float t = 0f;

        if (entity instanceof GuiyiNinjaEntity ult_e) {
            ult = ult_e.isUltimating();
            guarding = ult_e.isGuarding();
            panicking = ult_e.isPanicking();
            style = ult_e.getAttackStyle();
            if (style >= 0) {
                // The fractional part of ageInTicks is the partial tick, so the attack clock moves
                // smoothly between game ticks; e.g. start tick 100, f_19797_ at 108 and ageInTicks
                // ending in .5 give elapsed 8.5 and t ≈ 0.53.
                float partialTick = ageInTicks - net.minecraft.util.Mth.m_14143_(ageInTicks);
                float elapsed = ult_e.f_19797_ + partialTick - ult_e.getAttackStartTick();
                t = Mth.m_14036_(elapsed / (float) ATTACK_TICKS, 0f, 1f);
            }
        }

        // 兼容旧路径：无攻击风格时使用 attackTime
        if (style < 0 && this.f_102608_ > 0.01f) {
            // Reached when no style is reported, or the entity is not a GuiyiNinjaEntity, but
            // f_102608_ exceeds 0.01; the slash pose then uses f_102608_ directly as progress.
            style = STYLE_SLASH;
            t = Mth.m_14036_(this.f_102608_, 0f, 1f);
        }
        // attacking picks the branch below and also lifts cape and brim later. Branch order sets
        // priority: ultimate beats guarding, guarding beats an attack, an attack beats panicking,
        // and the idle/walk pose runs only when none apply.
        boolean attacking = style >= 0;

        // ---- 绝杀模式：高举双手并轻微抖动 ----
        if (ult) {
            // Sine and cosine both run at ageInTicks × 0.5, so one tremble takes about 4π ≈ 12.6
            // ticks, wobbling ±0.18 around -2.5.
            this.f_102811_.f_104203_ = -2.5F + Mth.m_14031_(ageInTicks * 0.5F) * 0.18F;
            this.f_102811_.f_104205_ = 0.25F  + Mth.m_14089_(ageInTicks * 0.5F) * 0.08F;
            this.f_102812_.f_104203_ = -1.7F;
            this.f_102812_.f_104205_ = 0F;
            this.f_102810_.f_104204_ = Mth.m_14031_(ageInTicks * 0.25F) * 0.1F;
            this.f_102810_.f_104203_ = -0.05F;
            this.f_102808_.f_104203_ = 0F - 0.15F;
            this.f_102808_.f_104204_ = 0f;

        // ---- 守势：双手紧收体前 ----
        } else if (guarding) {
            // One wave is added to f_102811_ and subtracted from f_102812_, so the two move in
            // opposite directions by up to 0.055.
            float wave = Mth.m_14031_(ageInTicks * 1.9F) * 0.055F;
            this.f_102811_.f_104203_ = -1.32F + wave;
            this.f_102811_.f_104205_ = 0.92F;
            this.f_102812_.f_104203_ = -1.18F - wave;
            this.f_102812_.f_104205_ = -0.80F;
            this.f_102810_.f_104203_ = 0.20F;
            this.f_102810_.f_104204_ = -0.26F;
            this.f_102808_.f_104203_ = 0.00F + 0.14F;
            this.f_102808_.f_104204_ = 0.18F;

        // ---- 普攻：按攻击风格使用不同动作 ----
        } else if (attacking) {
            applyAttackStyle(style, t, airborne);

        // ---- 恐慌模式 ----
        } else if (panicking) {
            // The walk term scales with limbSwingAmount held to 0..1, so a standing panicked
            // entity holds a fixed pose and only a moving one flails.
            float intensity = Mth.m_14036_(limbSwingAmount, 0f, 1f);
            float walk = Mth.m_14031_(limbSwing) * intensity;
            this.f_102811_.f_104203_ = -0.90F + walk * 0.5F;
            this.f_102811_.f_104205_ = 0.55F;
            this.f_102812_.f_104203_ = -0.75F - walk * 0.5F;
            this.f_102812_.f_104205_ = -0.55F;
            this.f_102810_.f_104203_ = 0.30F;  // 前倾
            this.f_102810_.f_104204_ = 0.35F;
            this.f_102808_.f_104204_ = -0.75F;
            this.f_102808_.f_104203_ = 0.1F;

        // ---- 待机 / 行走 ----
        } else {
            applyIdleWalk(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }

        // Runs after every branch, so the hair, brim and cape angles are recomputed whatever pose
        // was chosen.
        applySecondaryMotion(entity, limbSwing, limbSwingAmount, ageInTicks, airborne, attacking, ult);
    }

    /**
     * Each case assigns the same eight angles (x and z of f_102811_ and f_102812_, x and y of
     * f_102810_ and f_102808_), so nothing lingers from another style. Every table starts and ends
     * on the same value, matching the idle pose's constants (-0.28, 0.14, -0.10, -0.10, 0.05), so
     * at t = 1 the attack blends into idle.
     */
    private void applyAttackStyle(int style, float t, boolean airborne) {
        // The default case covers STYLE_SLASH and any unknown code.
        switch (style) {
            // The raise peaks at t = 0.46 (-2.85) and the chop reaches 1.45 at t = 0.60, a 4.3
            // radian downstroke in 0.14 of the attack.
            case STYLE_JUMP -> {
                // 竖斩：双手持刀，起手后仰，然后快速下劈
                this.f_102811_.f_104203_ = kf(t, new float[]{0.00F, 0.30F, 0.46F, 0.60F, 1.00F},
                        new float[]{-0.30F,-2.45F,-2.85F, 1.45F,-0.30F});
                this.f_102811_.f_104205_ = kf(t, new float[]{0.00F, 0.30F, 0.60F, 1.00F},
                        new float[]{ 0.14F, 0.34F, 0.08F, 0.14F});
                this.f_102812_.f_104203_ = kf(t, new float[]{0.00F, 0.30F, 0.46F, 0.60F, 1.00F},
                        new float[]{-0.10F,-2.20F,-2.50F, 0.85F,-0.10F});
                this.f_102812_.f_104205_ = kf(t, new float[]{0.00F, 0.30F, 0.60F, 1.00F},
                        new float[]{-0.10F,-0.30F,-0.06F,-0.10F});
                // 躯干：起手轻仰，下劈时前倾
                this.f_102810_.f_104203_ = kf(t, new float[]{0.00F, 0.30F, 0.46F, 0.60F, 1.00F},
                        new float[]{ 0.05F,-0.22F,-0.32F, 0.46F, 0.05F});
                this.f_102810_.f_104204_ = 0f;
                this.f_102808_.f_104203_ = kf(t, new float[]{0.00F, 0.30F, 0.60F, 1.00F},
                        new float[]{ 0.00F,-0.26F, 0.34F, 0.00F});
                this.f_102808_.f_104204_ = 0f;
            }
            // Here x and z of f_102811_ swing together: between t = 0.50 and 0.70, x goes from
            // 1.62 to -1.95 while z goes from 1.28 to -0.55.
            case STYLE_HOOK -> {
                // 斜切：右侧起手 → 左下交叉收刀
                this.f_102811_.f_104203_ = kf(t, new float[]{0.00F, 0.34F, 0.50F, 0.70F, 1.00F},
                        new float[]{-0.28F, 1.35F, 1.62F,-1.95F,-0.28F});
                this.f_102811_.f_104205_ = kf(t, new float[]{0.00F, 0.34F, 0.50F, 0.70F, 1.00F},
                        new float[]{ 0.14F, 1.10F, 1.28F,-0.55F, 0.14F});
                this.f_102812_.f_104203_ = kf(t, new float[]{0.00F, 0.50F, 0.70F, 1.00F},
                        new float[]{-0.10F, 0.62F,-0.48F,-0.10F});
                this.f_102812_.f_104205_ = kf(t, new float[]{0.00F, 0.50F, 0.70F, 1.00F},
                        new float[]{-0.10F,-0.72F, 0.34F,-0.10F});
                // 躯干：先向一侧扭转，收刀时反向甩出
                this.f_102810_.f_104203_ = kf(t, new float[]{0.00F, 0.50F, 0.70F, 1.00F},
                        new float[]{ 0.05F, 0.36F,-0.30F, 0.05F});
                this.f_102810_.f_104204_ = kf(t, new float[]{0.00F, 0.50F, 0.70F, 1.00F},
                        new float[]{ 0.00F, 0.58F,-0.52F, 0.00F});
                this.f_102808_.f_104203_ = kf(t, new float[]{0.00F, 0.50F, 0.70F, 1.00F},
                        new float[]{ 0.00F, 0.22F,-0.26F, 0.00F});
                this.f_102808_.f_104204_ = kf(t, new float[]{0.00F, 0.50F, 1.00F},
                        new float[]{ 0.00F,-0.28F, 0.00F});
            }
            // Wind-up peaks at t = 0.18 (0.38), the thrust lands at 0.34 (-1.62) and is held near
            // -1.58 until 0.50 before easing back over the second half.
            case STYLE_THRUST -> {
                // 刺击：起手 → 猛力前刺 → 收回
                this.f_102811_.f_104203_ = kf(t, new float[]{0.00F, 0.18F, 0.34F, 0.50F, 1.00F},
                        new float[]{-0.28F, 0.38F,-1.62F,-1.58F,-0.28F});
                this.f_102811_.f_104205_ = kf(t, new float[]{0.00F, 0.34F, 1.00F},
                        new float[]{ 0.14F, 0.03F, 0.14F});
                this.f_102812_.f_104203_ = kf(t, new float[]{0.00F, 0.34F, 0.50F, 1.00F},
                        new float[]{-0.10F, 0.92F, 0.72F,-0.10F});
                this.f_102812_.f_104205_ = kf(t, new float[]{0.00F, 0.34F, 1.00F},
                        new float[]{-0.10F,-0.32F,-0.10F});
                // 躯干：蓄力时前倾，前刺后迅速弹回
                this.f_102810_.f_104203_ = kf(t, new float[]{0.00F, 0.20F, 0.34F, 0.50F, 0.74F, 1.00F},
                        new float[]{ 0.05F, 0.20F, 0.30F, 0.34F,-0.62F, 0.05F});
                this.f_102810_.f_104204_ = kf(t, new float[]{0.00F, 0.34F, 1.00F},
                        new float[]{ 0.00F,-0.22F, 0.00F});
                this.f_102808_.f_104203_ = kf(t, new float[]{0.00F, 0.34F, 0.74F, 1.00F},
                        new float[]{ 0.00F,-0.10F, 0.42F, 0.00F});
                this.f_102808_.f_104204_ = 0f;
            }
            // The main swing is on f_102811_'s z angle: it climbs to 1.78 at t = 0.50 and crosses
            // to -1.38 by 0.72, 3.16 radians in 0.22 of the attack.
            default -> {
                // 直斩：持刀挥砍
                this.f_102811_.f_104205_ = kf(t, new float[]{0.00F, 0.26F, 0.50F, 0.72F, 1.00F},
                        new float[]{ 0.14F, 0.95F, 1.78F,-1.38F, 0.14F});
                this.f_102811_.f_104203_ = kf(t, new float[]{0.00F, 0.26F, 0.50F, 0.72F, 1.00F},
                        new float[]{-0.28F,-0.55F,-0.78F,-0.95F,-0.28F});
                // 左臂
                this.f_102812_.f_104203_ = kf(t, new float[]{0.00F, 0.50F, 0.72F, 1.00F},
                        new float[]{-0.10F, 0.48F,-0.72F,-0.10F});
                this.f_102812_.f_104205_ = kf(t, new float[]{0.00F, 0.50F, 0.72F, 1.00F},
                        new float[]{-0.10F,-0.58F, 0.46F,-0.10F});
                // 躯干：扭转 → 反方向甩出
                this.f_102810_.f_104204_ = kf(t, new float[]{0.00F, 0.50F, 0.72F, 1.00F},
                        new float[]{ 0.00F, 0.78F,-0.98F, 0.00F});
                this.f_102810_.f_104203_ = kf(t, new float[]{0.00F, 0.50F, 0.72F, 1.00F},
                        new float[]{ 0.05F, 0.10F, 0.22F, 0.05F});
                this.f_102808_.f_104204_ = kf(t, new float[]{0.00F, 0.50F, 0.72F, 1.00F},
                        new float[]{ 0.00F,-0.32F, 0.52F, 0.00F});
                this.f_102808_.f_104203_ = 0f;
            }
        }
    }

    private void applyIdleWalk(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Breathing period is 2π / 0.08 ≈ 78.5 ticks with amplitude 0.025.
        float breathe = Mth.m_14089_(ageInTicks * 0.08F) * 0.025F;
        float walk = Mth.m_14036_(limbSwingAmount, 0f, 1f);
        float swing = Mth.m_14031_(limbSwing) * walk * 0.90F;

        // swing and breathe enter the two arm parts with opposite signs so they alternate; e.g.
        // sin(limbSwing) = 1 and limbSwingAmount 0.5 give swing 0.45, putting f_102811_'s x near
        // -0.73 and f_102812_'s near 0.35.
        this.f_102811_.f_104203_ = -swing + -0.28F + breathe;
        this.f_102811_.f_104205_ = 0.14F + walk * 0.05F;

        this.f_102812_.f_104203_ = swing + -0.10F + (-breathe);
        this.f_102812_.f_104205_ = -0.10F - walk * 0.08F;

        this.f_102810_.f_104203_ = 0.05F + walk * 0.16F;
        this.f_102810_.f_104204_ = -Mth.m_14031_(limbSwing) * walk * 0.10F;

        // netHeadYaw and headPitch arrive in degrees and are converted to radians; only this
        // fallback pose follows the look direction, every other branch sets its own head angles.
        this.f_102808_.f_104203_ = headPitch * ((float)Math.PI / 180f) - walk * 0.05F;
        this.f_102808_.f_104204_ = netHeadYaw * ((float)Math.PI / 180f);
    }

    private void applySecondaryMotion(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                      boolean airborne, boolean attacking, boolean ult) {
        // run scales the stride-driven sway, so an entity standing still keeps only the slow wind
        // terms.
        float run = Mth.m_14036_(limbSwingAmount, 0f, 1f);
        // wind is the shared clock for brim and cape, each part multiplying it differently so they
        // drift out of step. The brim's -0.06 base equals its rest tilt from createBodyLayer, and
        // it tips a further 0.12 during attacks.
        float wind = ageInTicks * 0.10F;

        // 后发：跟着奔跑产生惯性摆动，空中更飘
        float hairSwing = Mth.m_14031_(ageInTicks * 0.12F) * 0.05F + run * Mth.m_14031_(limbSwing * 1.50F) * 0.10F;
        // Being airborne adds a constant 0.18 on top of the sway.
        this.backHair.f_104203_ = hairSwing * 0.8F + (airborne ? 0.18F : 0.0F);

        // 头盔檐轻微晃动
        this.hatBrim.f_104203_ = -0.06F + Mth.m_14031_(wind * 0.8F) * 0.02F + (attacking ? 0.12F : 0.0F) - run * 0.05F;

        // 披风三节：从上到下延迟增大
        float c1 = 0.06F + run * Mth.m_14031_(limbSwing * 1.20F) * 0.25F + Mth.m_14031_(wind) * 0.03F + (airborne ? 0.50F : 0.0F);
        // Each section trails the one above by a further 0.6 radians of stride phase with a
        // smaller stride amplitude (0.25, 0.20, 0.16) but larger wind amplitude; the constants
        // 0.06, 0.04 and 0.02 equal the rest poses set in createBodyLayer.
        float c2 = 0.04F + run * Mth.m_14031_(limbSwing * 1.20F + 0.6F) * 0.20F + Mth.m_14031_(wind * 1.3F) * 0.05F + (airborne ? 0.34F : 0.0F);
        float c3 = 0.02F + run * Mth.m_14031_(limbSwing * 1.20F + 1.2F) * 0.16F + Mth.m_14031_(wind * 1.7F) * 0.06F + (airborne ? 0.22F : 0.0F);

        // 攻击与绝杀时披风额外向后扬起
        this.cape1.f_104203_ = c1;
        this.cape2.f_104203_ = c2;
        this.cape3.f_104203_ = c3;
        // Because the sections share a pivot these angles compound: airborne and attacking,
        // ignoring sway, gives cape1 0.94, cape2 0.70 and cape3 0.50, so the lowest section ends
        // up at 2.14 radians.
        if (attacking)  { this.cape1.f_104203_ += 0.38F; this.cape2.f_104203_ += 0.32F; this.cape3.f_104203_ += 0.26F; }
        // ult and attacking can both be true, and then both lifts stack.
        if (ult)        { this.cape1.f_104203_ += 0.55F; this.cape2.f_104203_ += 0.45F; this.cape3.f_104203_ += 0.35F; }

        // Z轴侧摆：让三节轮番摆荡，产生两侧飘展
        this.cape1.f_104205_ = Mth.m_14031_(wind * 0.7F) * 0.03F;
        // Side sway runs at 0.07, 0.09 and 0.11 radians per tick (wind factor × 0.10), keeping the
        // sections out of phase, with amplitude growing downward from 0.03 to 0.05.
        this.cape2.f_104205_ = Mth.m_14031_(wind * 0.9F) * 0.04F;
        this.cape3.f_104205_ = Mth.m_14031_(wind * 1.1F) * 0.05F;
    }
}
