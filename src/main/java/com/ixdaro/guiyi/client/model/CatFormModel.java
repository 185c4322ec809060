/*
 * Builds and poses a cat-shaped part tree that draws ninja entities, corpse entities and any other
 * entity it is given. createBodyLayer defines the named parts on a 192x128 texture, and the
 * constructor looks up the same names. Each frame m_6973_ clears the root, reads a pose code and a
 * bite value from the entity, and hides the mouth weapon. It then hands off to one pose method,
 * and each pose method starts from resetAll so that no offsets carry over between frames. Only the
 * standing pose gets the dodge spin and claw strike on top, with dodge timing kept per entity in a
 * weak map. The public zcPreview, zcPreviewSit and zcDriveDead methods apply poses without an
 * entity.
 */
package com.ixdaro.guiyi.client.model;

import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.entity.LingxingCorpseEntity;
import com.ixdaro.guiyi.entity.ZcCatVisual;
import com.ixdaro.zerocelem.CosmicHajimiEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HierarchicalModel;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CatFormModel<T extends Entity> extends HierarchicalModel<T> {
    /**
     * These sizes are passed to the layer definition at the end of createBodyLayer, and every
     * texture offset used there has to fall inside them.
     */
    private static final int TEX_W = 192, TEX_H = 128;
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("guiyi_ninja", "lingxing_cat"), "main");

    /**
     * m_6973_ and zcPreview compare against these codes; any code other than 2, 3 or 4 is posed as
     * standing.
     */
    public static final int POSE_STAND = 0;
    public static final int POSE_SITTING = 2;
    public static final int POSE_SLEEPING = 3;
    public static final int POSE_DEAD = 4;

    
    /**
     * Mutable static, read on every poseDead call, so a change shows on the next frame for every
     * instance; used as the head's rx in radians.
     */
    public static float DEAD_HEAD_PITCH = 1.00f;
    

    /**
     * Added directly to the head's y after the neck alignment in poseDead.
     */
    public static float DEAD_HEAD_LIFT = -3.0f;

    private final ModelPart root, head, body, tail1, tail2;
    private final ModelPart lhLeg, rhLeg, lfLeg, rfLeg;
    /**
     * Child of head, so it moves with the head's rotation and position.
     */
    private final ModelPart mouthWeapon;

    /**
     * Last frame's bite, kept so poseStand can see bite rise past 0.01; this and clawSide live on
     * the model instance, not per entity.
     */
    private float prevBite = 0;
    private int clawSide = 0;
    private static final CubeDeformation DEF = new CubeDeformation(0.0f);

    
    /**
     * A dodge runs for 12 age ticks, so progress is elapsed ticks divided by this.
     */
    private static final float DODGE_ANIM_TICKS = 12.0f;

    private static final class DodgeState { int lastNonce = 0; float startAge = 0; int type = 0; }
    /**
     * Weak keys let an entry go away once nothing else holds the entity.
     */
    private final Map<Entity, DodgeState> dodgeMap = new WeakHashMap<>();

    /**
     * Unpacks the entity's dodge int, with the nonce in bits 4 and up and the type in bits 0-1,
     * and returns progress from 0 to 1 with the type in typeOut[0], or -1 when no dodge is
     * playing. Example: packed 53 gives nonce 3 and type 1; if that nonce first shows at age 100,
     * then age 106 returns 0.5 and age 113 returns -1.
     */
    private float dodgeProgress(Entity e, float ageInTicks, int[] typeOut) {
        if (!(e instanceof ZcCatVisual cv)) return -1f;
        int packed = cv.zcDodgeData();
        int nonce = packed >>> 4;
        int type = packed & 3;
        // The unsigned shift keeps the nonce non-negative, so this only catches 0, which returns
        // before any map entry is made.
        if (nonce <= 0) return -1f;
        DodgeState st = dodgeMap.computeIfAbsent(e, k -> new DodgeState());
        // A new nonce restarts the clock at the current age; a repeated nonce keeps the first
        // start, so a held value plays once rather than looping.
        if (nonce != st.lastNonce) {
            st.lastNonce = nonce;
            st.startAge = ageInTicks;
            st.type = type;
        }
        float p = (ageInTicks - st.startAge) / DODGE_ANIM_TICKS;
        // Also rejects an age earlier than the recorded start.
        if (p < 0f || p > 1f) return -1f;
        typeOut[0] = st.type;
        return p;
    }

    /**
     * Clamps to 0..1 and applies the cubic t*t*(3-2t): 0.25 maps to 0.15625, 0.5 to 0.5, with zero
     * slope at both ends.
     */
    private static float easeInOut(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /**
     * Every name looked up here must exist in createBodyLayer, or the lookup fails when the model
     * is built.
     */
    public CatFormModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.tail1 = root.m_171324_("tail1");
        this.tail2 = root.m_171324_("tail2");
        this.lhLeg = root.m_171324_("left_hind_leg");
        this.rhLeg = root.m_171324_("right_hind_leg");
        this.lfLeg = root.m_171324_("left_front_leg");
        this.rfLeg = root.m_171324_("right_front_leg");
        // mouth_weapon 是 head 的子部件
        this.mouthWeapon = head.m_171324_("mouth_weapon");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head pivot (0,-3,-27) is the rest value that resetAll restores.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171525_("main", -7.5F, -6.0F, -9.0F, 15.0F, 12.0F, 15.0F, DEF)
                        .m_171544_("nose", -4.5F, -0.003F, -12.0F, 9, 6, 6, DEF, 0, 72)
                        .m_171544_("ear1", -6.0F, -9.0F, 0.0F, 3, 3, 6, DEF, 0, 30)
                        .m_171544_("ear2", 3.0F, -9.0F, 0.0F, 3, 3, 6, DEF, 18, 30),
                PartPose.m_171419_(0.0F, -3.0F, -27.0F));
        // Whiskers are head children, so they follow every head turn.
        addWhiskers(head);

        // The weapon box spans z -22 to -10 from the head pivot, reaching past the nose box (z -12
        // to -6), and gets a zero pose so it shares the head's pivot.
        head.m_171599_("mouth_weapon",
                CubeListBuilder.m_171558_()
                        .m_171514_(150, 96)

                        .m_171488_(-1.0F, -2.0F, -22.0F,
                                2.0F, 1.0F, 12.0F,
                                new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Built as a 48-long box along y and turned pi/2 about x so that it lies along z; resetAll
        // and the pose methods assume this rotation.
        root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 0)
                        .m_171488_(-6.0F, 9.0F, -24.0F, 12.0F, 48.0F, 18.0F, DEF),
                PartPose.m_171423_(0.0F, -12.0F, -30.0F, 1.5707963267948966F, 0.0F, 0.0F));

        // tail1 and tail2 both hang from root rather than from each other, so each pose has to
        // place both segments.
        root.m_171599_("tail1",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 45)
                        .m_171488_(-1.5F, 0.0F, 0.0F, 3.0F, 24.0F, 3.0F, DEF),
                PartPose.m_171423_(0.0F, -3.0F, 24.0F, 0.9F, 0.0F, 0.0F));

        root.m_171599_("tail2",
                CubeListBuilder.m_171558_()
                        .m_171514_(12, 45)
                        .m_171488_(-1.5F, 0.0F, 0.0F, 3.0F, 24.0F, 3.0F, DEF),
                PartPose.m_171419_(0.0F, 12.0F, 42.0F));

        // One builder serves both hind legs; the two differ only in the sign of the x pivot.
        CubeListBuilder hindLegBuilder = CubeListBuilder.m_171558_()
                .m_171514_(24, 39)
                .m_171488_(-3.0F, 0.0F, 3.0F, 6.0F, 18.0F, 6.0F, DEF);
        root.m_171599_("left_hind_leg", hindLegBuilder, PartPose.m_171419_(3.3F, 6.0F, 15.0F));
        root.m_171599_("right_hind_leg", hindLegBuilder, PartPose.m_171419_(-3.3F, 6.0F, 15.0F));

        // Front legs are 30 long against the hind legs' 18, and their pivot sits higher at y -5.7.
        CubeListBuilder frontLegBuilder = CubeListBuilder.m_171558_()
                .m_171514_(120, 0)
                .m_171488_(-3.0F, 0.0F, 0.0F, 6.0F, 30.0F, 6.0F, DEF);
        root.m_171599_("left_front_leg", frontLegBuilder, PartPose.m_171419_(3.6F, -5.7F, -15.0F));
        root.m_171599_("right_front_leg", frontLegBuilder, PartPose.m_171419_(-3.6F, -5.7F, -15.0F));

        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }

    /**
     * Adds six thin 8x0.3x0.3 bars, three per side at y 0, 1 and 2; on each side the top and
     * bottom bars tilt 0.25 rad about z in opposite directions, with the left side's signs
     * mirrored so both sides fan out.
     */
    private static void addWhiskers(PartDefinition head) {
        head.m_171599_("whisker_r1", CubeListBuilder.m_171558_()
                        .m_171514_(0, 96).m_171488_(4.0F, 0.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.25F));
        head.m_171599_("whisker_r2", CubeListBuilder.m_171558_()
                        .m_171514_(20, 96).m_171488_(4.0F, 1.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        head.m_171599_("whisker_r3", CubeListBuilder.m_171558_()
                        .m_171514_(40, 96).m_171488_(4.0F, 2.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.25F));
        head.m_171599_("whisker_l1", CubeListBuilder.m_171558_()
                        .m_171514_(60, 96).m_171488_(-12.0F, 0.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.25F));
        head.m_171599_("whisker_l2", CubeListBuilder.m_171558_()
                        .m_171514_(80, 96).m_171488_(-12.0F, 1.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        head.m_171599_("whisker_l3", CubeListBuilder.m_171558_()
                        .m_171514_(100, 96).m_171488_(-12.0F, 2.0F, -9.0F, 8.0F, 0.3F, 0.3F, DEF),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.25F));
    }

    /**
     * Returns the part given to the constructor; the pose methods write into its children.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Overwrites all six values outright, so any offset that must stack, such as the claw shift,
     * has to be added after the last set call.
     */
    private static void set(ModelPart p, float x, float y, float z, float rx, float ry, float rz) {
        p.f_104200_ = x;
        p.f_104201_ = y;
        p.f_104202_ = z;
        p.f_104203_ = rx;
        p.f_104204_ = ry;
        p.f_104205_ = rz;
    }

    /**
     * These values must match the PartPose entries in createBodyLayer, since every pose starts
     * from here. The legs that sleep and dead hide are shown again.
     */
    private void resetAll() {
        set(head, 0, -3, -27, 0, 0, 0);
        set(body, 0, -12, -30, 1.5707963267948966F, 0, 0);
        set(tail1, 0, -3, 24, 0.9F, 0, 0);
        set(tail2, 0, 12, 42, 0, 0, 0);
        set(lhLeg, 3.3F, 6, 15, 0, 0, 0);
        set(rhLeg, -3.3F, 6, 15, 0, 0, 0);
        set(lfLeg, 3.6F, -5.7F, -15, 0, 0, 0);
        set(rfLeg, -3.6F, -5.7F, -15, 0, 0, 0);
        // Undoes hide on the four legs only; the mouth weapon is shown again solely by poseStand.
        for (ModelPart leg : new ModelPart[] { lhLeg, rhLeg, lfLeg, rfLeg }) leg.f_233553_ = leg.f_233554_ = leg.f_233555_ = 1.0f;
    }

    /**
     * Root is zeroed first because the dodge writes root rotation directly; without this, the last
     * spin angle would stay after the dodge ends.
     */
    @Override
    public void m_6973_(T e, float ls, float lsa, float age, float yaw, float pitch) {
        set(root, 0, 0, 0, 0, 0, 0);

        // 读取各种状态（0=站，2=坐，3=睡，4=死）
        int pose = POSE_STAND;
        float bite = 0f;
        GuiyiNinjaEntity ninja = null;
        float claw = 0f;
        // 击打动画（仅 CosmicHajimiEntity）
        if (e instanceof CosmicHajimiEntity chh) {
            // p = min(1, ct/12), so ct 6 passes pi/2 to the lookup and ct 12 or more passes pi.
            int ct = chh.zcClawAnim();
            if (ct > 0) {
                float p = Math.min(1f, ct / 12f);
                claw = Mth.m_14031_(p * 3.1415927f);
            }
        }
        // Only ninjas report a pose and carry a weapon; corpses are always dead, and other living
        // entities give only a bite value.
        if (e instanceof GuiyiNinjaEntity n) {
            ninja = n; pose = n.zcGetPose(); bite = n.f_20921_;
        } else if (e instanceof LingxingCorpseEntity) {
            pose = POSE_DEAD;
        } else if (e instanceof LivingEntity le2) {
            bite = le2.f_20921_;
        }

        // 默认隐藏 mouth_weapon（持武器时才显示）
        hide(mouthWeapon);

        // These branches return early, so the dodge and claw never apply to sitting, sleeping or
        // dead poses.
        if (pose == POSE_SITTING) {
            poseSit(ls, lsa, yaw);
            return;
        }
        if (pose == POSE_SLEEPING) {
            poseSleep(age);
            return;
        }
        if (pose == POSE_DEAD) {
            poseDead(age);
            return;
        }
        poseStand(ls, lsa, age, yaw, pitch, bite, ninja != null && ninja.zcHasMouthWeapon());

        // 闪避动画
        int[] typeOut = new int[] { 0 };
        // A one-slot array serves as an out parameter for the dodge type.
        float dp = dodgeProgress(e, age, typeOut);
        if (dp >= 0f) {
            // The eased angle runs from 0 to a full 2*pi turn, ending where it began; at dp 0.5 it
            // is pi. Type 0 spins root about x in the negative direction, type 1 spins about z in
            // the positive direction, and types 2 and 3 spin about z in the negative direction.
            float sw = easeInOut(dp) * 6.2831855F;
            int t = typeOut[0];
            if (t == 0) root.f_104203_ = -sw;
            else if (t == 1) root.f_104205_ = sw;
            else root.f_104205_ = -sw;
        }
        // Runs after poseStand's reset, so these z shifts apply once per frame and never pile up.
        // At claw 1 the front legs move 0.95 toward -z, the body 0.22 and the head 0.18 toward +z.
        if (claw != 0f) {
            float down = claw * 0.95f;
            lfLeg.f_104202_ -= down;
            rfLeg.f_104202_ -= down;
            body.f_104202_ += claw * 0.22f;
            head.f_104202_ += claw * 0.18f;
        }
    }

    private void poseStand(float ls, float lsa, float age, float yaw, float pitch, float bite, boolean hasMouthWeapon) {
        resetAll();
        // 左右交替
        if (bite > 0.01F && prevBite <= 0.01F) {
            clawSide = 1 - clawSide;
        }
        prevBite = bite;
        int side = clawSide;
        // Degrees to radians; a yaw of 90 gives 1.5708.
        final float D2R = 0.017453292F;
        head.f_104204_ = yaw * D2R;
        head.f_104203_ = pitch * D2R + bite * 0.5f;
        // The right hind leg uses the phase plus pi, so the two hind legs swing opposite each
        // other.
        float w = ls * 0.6662F;
        lhLeg.f_104203_ = Mth.m_14089_(w) * lsa;
        rhLeg.f_104203_ = Mth.m_14089_(w + 3.1415927F) * lsa;
        // While biting, the front legs ignore the walk: the striking leg gets rx -1.6*s, the other
        // +0.88*s, and small opposite yaws.
        if (bite > 0.01F) {
            float s = Mth.m_14031_(bite * 3.1415927F);
            float fw = s * 1.60f;
            if (side == 0) {
                lfLeg.f_104203_ = -fw;
                rfLeg.f_104203_ = fw * 0.55f;
                lfLeg.f_104204_ = 0.25f * s;
                rfLeg.f_104204_ = -0.12f * s;
            } else {
                rfLeg.f_104203_ = -fw;
                lfLeg.f_104203_ = fw * 0.55f;
                rfLeg.f_104204_ = -0.25f * s;
                lfLeg.f_104204_ = 0.12f * s;
            }
            body.f_104203_ = 1.5707963267948966F + bite * 0.22f;
            // The body slides back with the bite; at bite 1 its z goes from -30 to -32.
            body.f_104202_ = -30f - bite * 2.0f;
        } else {
            // Each front leg takes the phase opposite its own-side hind leg, which gives a
            // diagonal gait.
            lfLeg.f_104203_ = Mth.m_14089_(w + 3.1415927F) * lsa;
            rfLeg.f_104203_ = Mth.m_14089_(w) * lsa;
            // Small idle sway of at most 0.04 rad on the body's rest tilt.
            float t = Mth.m_14031_(age * 0.12F) * 0.04F;
            body.f_104203_ = 1.5707963267948966F + t;
        }
        tail1.f_104203_ = 0.9F + bite * 0.3f + 0.12F * Mth.m_14089_(age * 0.2F);
        // Unlike resetAll's 0, tail2 always has a 1.7278761 base tilt while standing, plus a swing
        // that scales with lsa.
        tail2.f_104203_ = 1.7278761F + 0.7853982F * Mth.m_14089_(ls) * lsa + bite * 0.2f;

        // 持武器时显示 mouth_weapon
        if (hasMouthWeapon) {
            // m_6973_ hid the weapon just before this, so it is visible only when the ninja holds
            // one.
            mouthWeapon.f_233553_ = 1.0f;
            mouthWeapon.f_233554_ = 1.0f;
            mouthWeapon.f_233555_ = 1.0f;
        }
    }

    /**
     * Uses the same pose code rules as m_6973_ but with no entity, so there is no bite, weapon,
     * dodge or claw, and root is left untouched.
     */
    public void zcPreview(int pose, float ls, float lsa, float age, float yaw, float pitch) {
        if (pose == POSE_SITTING) poseSit(ls, lsa, yaw);
        else if (pose == POSE_SLEEPING) poseSleep(age);
        else if (pose == POSE_DEAD) poseDead(age);
        else poseStand(ls, lsa, age, yaw, pitch, 0f, false);
    }

    
    /**
     * Added to the body's rest rx of pi/2 when sitting, in radians.
     */
    public static final float SIT_DELTA = -0.45f;

    private void poseSit(float ls, float lsa, float yaw) {
        zcPreviewSit(SIT_DELTA, yaw * 0.017453292F);
    }

    
    /**
     * With sO the lookup of delta and cO that of yawless delta, the body pivot is moved so the
     * rotated body keeps its fixed point: when sO is 0 and cO is 1 the formulas give (-12, -30),
     * the rest pivot. The head then goes where the body's neck point ends up.
     */
    public void zcPreviewSit(float delta, float yawRad) {
        resetAll();
        float sO = Mth.m_14031_(delta);
        float cO = Mth.m_14089_(delta);
        float bodyY = 12f + 57f * sO - 24f * cO;  // 标准poseSit公式
        float bodyZ = 27f - 57f * cO - 24f * sO;
        float ang = 1.5707963267948966F + delta;
        set(body, 0f, bodyY, bodyZ, ang, 0f, 0f);

        // 头：算颈部基点位置（yRot仅左右转）
        Vector3f basePos = new Matrix4f().translate(0f, bodyY, bodyZ).rotate(new Quaternionf().rotationZYX(0f, 0f, ang)).transformPosition(new Vector3f(0f, 9f, -6f));
        Vector3f offWorld = new Matrix4f().rotate(new Quaternionf().rotationZYX(0f, yawRad, delta)).transformPosition(new Vector3f(0f, -3f, 6f));
        set(head, 0f, basePos.y() - offWorld.y(), basePos.z() - offWorld.z(), delta, yawRad, 0f);

        // 腿:前腿略后移，后腿垂下
        set(lfLeg, 3.6F, -5.7F, -13, 0f, 0f, 0f);
        set(rfLeg, -3.6F, -5.7F, -13, 0f, 0f, 0f);
        set(lhLeg, 3.3F, 8f, 13f, -0.55f, 0f, 0f);
        set(rhLeg, -3.3F, 8f, 13f, -0.55f, 0f, 0f);
        // 尾:垂下
        set(tail1, 0f, 0f, 25f, 1.05f, 0f, 0f);
        set(tail2, 0f, 13f, 43f, 0.55f, 0f, 0f);
    }

    /**
     * The body keeps its rest tilt at y 0, which puts the neck at (0,6,-21) and the head at
     * (0,9,-27). This matches poseDead with zero pitch and no lift.
     */
    private void poseSleep(float age) {
        resetAll();
        // 侧卧
        float y = 0f;
        float z = -30f;
        float rx = 1.5707963267948966F;
        set(body, 0f, y, z, rx, 0f, 0f);
        Vector3f p = new Matrix4f()
                .translate(0f, y, z)
                .rotate(new Quaternionf().rotationZYX(0f, 0f, rx))
                .transformPosition(new Vector3f(0f, 9f, -6f)); // 头颈根部
        set(head, 0f, p.y() + 3f, p.z() - 6f, 0f, 0f, 0f);
        // All four legs vanish here; resetAll brings them back on the next pose.
        hide(lfLeg); hide(rfLeg); hide(lhLeg); hide(rhLeg);
        set(tail1, 0f, 21f, -3f, rx, 0f, 0f);
        set(tail2, 0f, 21f, 21f, rx, 0f, 0f);
    }

    // 公共驱动方法：直接套用死亡姿态
    public void zcDriveDead(float age) { poseDead(age); }

    /**
     * Like the sleep pose, with a tilted head held at the neck. With the default pitch 1.0, the
     * offset (0,-3,6) turns to about (0,-6.67,0.72), so the head sits near y 9.67 after the -3
     * lift, and z near -21.72. tail1 gets an extra 0.35 z roll.
     */
    private void poseDead(float age) {
        resetAll();
        // 侧卧方向与睡姿一致
        float y = 0f;
        float z = -30f;
        float bodyRot = 1.5707963267948966F;
        set(body, 0f, y, z, bodyRot, 0f, 0f);

        Vector3f p = new Matrix4f()
                .translate(0f, y, z)
                .rotate(new Quaternionf().rotationZYX(0f, 0f, bodyRot))
                .transformPosition(new Vector3f(0f, 9f, -6f));
        float HEAD_PITCH = DEAD_HEAD_PITCH;   // 死后低头角度 (0=平, 正值越大低头越多)
        // 用同一个旋转把颈部偏移也同步旋转
        Vector3f offWorld = new Matrix4f()
                .rotate(new Quaternionf().rotationZYX(0f, 0f, HEAD_PITCH))
                .transformPosition(new Vector3f(0f, -3f, 6f));
        set(head, 0f, p.y() - offWorld.y() + DEAD_HEAD_LIFT, p.z() - offWorld.z(), HEAD_PITCH, 0f, 0f);
        hide(lfLeg); hide(rfLeg); hide(lhLeg); hide(rhLeg);
        set(tail1, 0f, 21f, -3f, bodyRot, 0f, 0.35f);
        set(tail2, 0f, 21f, 21f, bodyRot, 0f, 0f);
    }

    /**
     * Writes the three fields that resetAll sets back to 1.0 for legs; the mouth weapon is brought
     * back only by poseStand.
     */
    private static void hide(ModelPart p) { p.f_233553_ = p.f_233554_ = p.f_233555_ = 0.001f; }
}
