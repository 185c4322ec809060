/*
 * Drives a cosmic-element boss mob whose behaviour runs on the server from m_8107_.
 * cosmicStateTick counts down a large set of per-skill cooldown fields, picks skills by target
 * distance and health fraction, and advances multi-tick skills: the three-stage finisher, hover
 * beam, jump slam, diffuse wave, black hole, comet and pit escape. Each of these keeps its own
 * tick counter and anchor coordinates, and the shield, golem and stuck-state checks run after it.
 * Incoming damage passes through m_6469_, where a randomly raised shield may absorb it, and
 * kill-type removal is sent to interceptKill, which raises health instead of removing the entity.
 * The instance subscribes to the Forge event bus so zcOnLivingDeath can count its kills, each
 * adding 1% to base attack and max health, and m_7380_/m_7378_ carry the kill count and golem
 * UUIDs across saves.
 */
package com.ixdaro.zerocelem;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import java.util.Iterator;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import com.ixdaro.zerocelem.projectile.CosmicMissileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;
import com.ixdaro.zerocelem.projectile.ProjKind;
import net.minecraft.core.particles.DustParticleOptions;
import org.joml.Vector3f;
import net.minecraft.tags.DamageTypeTags;

/**
 * 宇宙哈基米。
 *
 * <p>终结技分三阶段："升空 → 极光领域 → 坠落着陆"，
 * 画面为<b>极光</b>：垂直光柱 + 朝锁定目标的射线。
 *
 * 零元素 · 宇宙哈基米
 *
 *   • 瞬捕（cosmicPierce）：光束锁定目标并落雷，造成真实伤害与击飞，并在目标处破块
 *   • 横扫（cosmicClawSpin）：近身范围伤害并击退
 *   • 阴影领域（cosmicAura）：周期显示能量环，对目标落雷并施加发光
 *   • 宇宙反噬（cosmicBacklash）：湮灭范围内的攻击者
 *   • 宇宙跃迁（zcTryRoll）：受近战攻击时有 20% 概率闪避并震爆周围
 *   • 宇宙突刺（zcCosmicLunge）：向目标突进，沿途破除中级方块后近战打击
 *
 * 宇宙哈基米 boss: cosmic slap, ice bomb, cosmic orbs and the comet plunge.
 */
public class CosmicHajimiEntity extends ElementCatEntity {
    /**
     * Values of the phase field for the finisher: idle, rising, holding the aurora at the apex,
     * descending. finisherControl and the other readers compare phase with the literals 0 to 3, so
     * these names and those literals have to be kept equal by hand.
     */
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_ASCEND = 1;
    private static final int PHASE_AURORA = 2;
    private static final int PHASE_DESCEND = 3;
    /**
     * Finisher stage lengths in ticks, at 20 ticks a second: 26 ticks up, 240 ticks (12 seconds)
     * at the apex, 34 ticks down, 300 ticks in all. finisherControl repeats 26, 240 and 34 as
     * literals.
     */
    private static final int ASCEND_TICKS = 26;
    private static final int AURORA_TICKS = 240;
    private static final int DESCEND_TICKS = 34;
    /**
     * Height of the finisher apex above the ground anchor, half-width of the auroraDamage box, and
     * the block cap that the finisher passes to breakAround and breakColumn. The methods write 15,
     * 12 and 60 directly.
     */
    private static final double ASCEND_HEIGHT = 15.0;
    private static final double BEAM_RADIUS = 12.0;
    private static final int BREAK_BUDGET = 60;
    private static final float COSMIC_HIT_CAP = 40.0F;
    private static final float COSMIC_REDUCTION = 0.85F;
    /**
     * Ticks until the retreat meal in combatDecide may heal again. A new retreat sets it to 0 so
     * the first heal lands at once; each heal then sets it to 100.
     */
    private int eatCd = 0;
    /**
     * retreatTicks counts down a 40-tick retreat during which combatDecide only flees and heals.
     * guardStance counts down a guard period during which a short block window is reopened every
     * 18 ticks and inGuardStance reports true.
     */
    private int retreatTicks = 0;
    private int guardStance = 0;
    // =======================================================
    // Boss 阶段状态
    private int phase = 0;
    /**
     * phase (above) is 0 when no finisher runs and otherwise the stage 1 to 3; any nonzero value
     * blocks element skills, idleCosmic, pit checks and new beams, and makes m_8107_ call
     * finisherControl. phaseTick counts ticks in the current stage and is reset at each stage
     * change, so every stage measures progress from its own start.
     */
    private int phaseTick = 0;
    /**
     * Counts down only while phase is 0, inside idleCosmic. The starting 60 keeps a boss that
     * spawns already below 10% health from launching the finisher in its first 3 seconds; a
     * finished or force-ended finisher sets it to 1200.
     */
    private int finisherCd = 60;
    /**
     * Period of the idle lightning storm: when it reaches 0, idleCosmic resets it to 160 and rolls
     * a 60% strike on the target.
     */
    private int stormCd = 160;
    // —— 终结技坐标 —— //
    // 锁定地点
    private double groundX;
    /**
     * Finisher ground anchor, captured when the finisher starts. The rise and descent are measured
     * from groundY, beamColumnParticles draws its column up from groundY, summoned allies stand
     * around it, and endFinisher moves the boss back here.
     */
    private double groundY;
    private double groundZ;
    /**
     * Finisher apex: apexY stays 15 above groundY while steerApexToTarget moves apexX/apexZ around
     * a 2.5-block circle about the ground anchor during the first two stages.
     */
    private double apexX;
    private double apexY;
    private double apexZ;
    // 召唤记录
    private final Set<UUID> allyIds = new HashSet<>();
    /**
     * Set the first time health drops below half, so summonHalfClones runs once per instance.
     * allyIds above holds the UUIDs of the finisher's summoned cats, which isUltimateTarget skips;
     * it is cleared when the finisher ends or is forced to end.
     */
    private boolean halfCloneUsed = false;
    // 已召唤的半血分身 UUID
    private final Set<UUID> halfCloneIds = new HashSet<>();
    /**
     * Remaining ticks of the domain. cosmicStateTick sets it back to 100 on every tick below half
     * health, so the domain keeps running there and stops 100 ticks after health climbs back above
     * half.
     */
    private int domainTicks = 0;
    // ===== 悬停光束 =====
    private int beamAirTicks = 0;
    // 光束锁定目标
    private LivingEntity beamTarget = null;
    /**
     * Cooldown before another hover beam, set to 300 when one starts. beamAirTicks above is the
     * remaining hover time (90 at start); beamTarget is shared by the hover beam and the finisher
     * aurora, and both replace it through pickBeamTarget when it dies or moves beyond 34 blocks.
     */
    private int beamAirCd = 0;
    /**
     * diffuseCd blocks new waves for 200 ticks after one starts. diffuseRadius is 0 while no wave
     * runs and otherwise the current ring radius, 1 to 5; diffuseX/Y/Z hold the fixed wave centre.
     */
    private int diffuseCd = 0;
    private int diffuseRadius = 0;
    private double diffuseX;
    private double diffuseY;
    private double diffuseZ;
    /**
     * UUIDs already hit by the current wave. Rings one block apart have overlapping ±0.75 hit
     * bands, so this set keeps a target from being hit twice by the same wave; it is emptied when
     * a wave starts and ends.
     */
    private final Set<UUID> diffuseHit = new HashSet<>();
    /**
     * Largest ring radius; diffuseShockwaveTick tests the same limit with the literal 5.
     */
    private static final int DIFFUSE_MAX_RADIUS = 5;
    // 起飞基点 + 当前悬停点
    private double beamBaseX;
    /**
     * beamBase is where the hover beam started and where endAirBeam puts the boss back; beamHover
     * below is the point it flies to and holds.
     */
    private double beamBaseY;
    private double beamBaseZ;
    private double beamHoverX;
    private double beamHoverY;
    private double beamHoverZ;
    /**
     * True from startAirBeam until endAirBeam. While set, no finisher, jump slam, second beam or
     * diffuse wave starts, and zcSkillStateGuard counts the ticks.
     */
    private boolean beamHovering = false;
    // ════════════════════════════════════════════════════════════════
    // 横扫：近身范围伤害并击退
    private int clawSwingAnim = 0;
    /**
     * clawSwingAnim above holds the ticks left of the claw animation, reported by zcClawAnim and
     * set to 6 to 14 by the skills. The block window is widened by combatDecide to at least 10
     * ticks when surrounded and to 8 every 18 ticks in guard stance; both count down in
     * cosmicStateTick.
     */
    private int clawBlockWindow = 0;
    private int clawBlockCd = 0;
    /**
     * Cooldowns in ticks for the dash (40) and the low-health shockwave (300), counted down in
     * cosmicStateTick.
     */
    private int cDashCd = 0;
    private int cShockCd = 0;
    // ── 冷却计时器 ──
    private int cPierceCd = 0;
    /**
     * Cooldowns for the pierce (180), claw spin (120) and jump slam (140).
     */
    private int cSpinCd = 0;
    private int cSlamCd = 0;
    // =======================================================
    // 宇宙重力碾压
    private int crushCd = 0;
    /**
     * crushCd (above) comes from CRUSH_COOLDOWN. crushTicks is the 40-tick crush window,
     * crushHitsLeft the configured hits still owed, and crushTarget the entity being pulled and
     * hit.
     */
    private int crushTicks = 0;
    private int crushHitsLeft = 0;
    private LivingEntity crushTarget = null;
    /**
     * Jump slam airborne budget: 34 ticks at launch, counted down by slamAirTick. slamLeftGround
     * turns true once the boss is off the ground, so the landing test cannot fire on the launch
     * tick while it still touches the ground.
     */
    private int slamAir = 0;
    private boolean slamLeftGround = false;
    /**
     * Cooldown of the lightning aura, 90 ticks after each strike.
     */
    private int cAuraCd = 0;
    /**
     * Kill count behind the growth multiplier 1 + 0.01 × zcKills; written to NBT.
     */
    private int zcKills = 0;
    /**
     * Base attack and max health before growth. A negative value means the base has not been taken
     * yet; zcEnsureBase or m_7378_ fill them.
     */
    private double zcBaseAtk = -1.0;
    private double zcBaseHp = -1.0;
    /**
     * False after loading; zcGrowthTick reapplies growth once and then sets it true.
     */
    private boolean zcGrowthApplied = false;
    /**
     * Combo state read by zcComboTick: the target, the hits still to land (one per tick), and a
     * cooldown counted down there.
     */
    private LivingEntity zcComboTarget = null;
    private int zcComboHits = 0;
    private int zcComboCd = 0;
    /**
     * Cooldown of the black hole, 240 at spawn and 360 after each one; it counts down in
     * cosmicStateTick.
     */
    private int blackHoleCd = 240;
    // —— 黑洞领域技 —— //
    private int blackHoleTicks = 0;
    /**
     * blackHoleTicks (above) is the remaining black hole time, 100 at start; these three fields
     * hold its fixed centre.
     */
    private double blackHoleX;
    private double blackHoleY;
    private double blackHoleZ;
    // —— 宇宙炮 —— //
    private int cannonCd = 0;
    /**
     * Set when health first drops below 20%, so the eternal domain starts once. cannonCd above is
     * the 120-tick cooldown of the cosmic cannon.
     */
    private boolean eternalUsed = false;
    // —— 永恒完美宇宙 —— //
    private int eternalTicks = 0;
    /**
     * UUIDs of the allies summoned by the eternal domain. eternalTicks above is held at 1200 by
     * eternalDomainTick while the boss has a live target.
     */
    private final Set<UUID> eternalAllyIds = new HashSet<>();
    /**
     * Chances and hardness limit for the block, phase and medium block-breaking skills;
     * cosmicClawBlock, zcTryPhase, zcStartPhase and zcCanBreakMedium write the same values (0.59,
     * 0.1, 30, 3.5) directly.
     */
    private static final float ZC_BLOCK_CHANCE = 0.59F;
    private static final float ZC_PHASE_CHANCE = 0.1F;
    private static final int ZC_PHASE_TICKS = 30;
    private static final float ZC_MEDIUM_HARD = 3.5F;
    /**
     * Ticks of the phase step still to run. zcPhaseSetNoGrav records that zcStartPhase itself
     * switched m_20242_ on, so zcEndPhase only switches it off in that case.
     */
    private int zcPhaseTicks = 0;
    private boolean zcPhaseSetNoGrav = false;
    /**
     * Cooldowns of lunge (70), ice bomb (240), roll (90), orbs (130) and slap (140), all counted
     * down in cosmicStateTick.
     */
    private int zcLungeCd = 0;
    private int zcIceBombCd = 0;
    private int zcRollCd = 0;
    private int zcOrbCd = 0;
    private int zcSlapCd = 0;
    /**
     * Set when the comet first starts at 30% health or less, so it runs once.
     */
    private boolean zcCometUsed = false;
    /**
     * change.
     */
    private int zcCometStage = 0;
    /**
     * zcCometStage above is 0 with no comet, 1 rising, 2 plunging, 3 striking after impact;
     * zcCometTicks counts ticks within the stage. zcCometX/Y/Z keep the start point, used as the
     * aim when the target is gone.
     */
    private int zcCometTicks = 0;
    private double zcCometX;
    private double zcCometY;
    private double zcCometZ;
    private LivingEntity zcCometTarget = null;
    /**
     * While positive, zcLuck adds 0.1 to skill chances and cosmicClawBlock adds 0.1 to its block
     * chance; counted down in cosmicStateTick.
     */
    private int zcSkillLuckTicks = 0;
    /**
     * Tick caps after which zcSkillStateGuard ends a skill by force; the guard writes the same
     * numbers as literals. Each cap lies above the skill's normal length, such as 600 against the
     * finisher's 300.
     */
    private static final int FINISHER_MAX_TICKS = 600;
    private static final int AIRBEAM_MAX_TICKS = 240;
    private static final int SLAM_MAX_TICKS = 160;
    private static final int COMET_MAX_TICKS = 400;
    private static final int PIT_MAX_TICKS = 200;
    private static final int BLACKHOLE_MAX_TICKS = 240;
    private static final int PHASE_MAX_TICKS = 90;
    /**
     * Consecutive ticks each skill has stayed active; each drops to 0 on the first tick its skill
     * is idle.
     */
    private int finisherGuard = 0;
    private int airBeamGuard = 0;
    private int slamGuard = 0;
    private int cometGuard = 0;
    private int pitGuard = 0;
    private int blackHoleGuard = 0;
    private int phaseGuard = 0;
    /**
     * autoRetarget runs when this reaches 0 and resets it to 10, so retargeting happens at most
     * twice a second.
     */
    private int reTargetCd = 0;
    /**
     * Shield tuning: 39% chance per eligible hit, 200 ticks (10 s), 300 durability. Reduction 0.85
     * means 15% of each later hit wears the durability, reflect returns half of each hit as true
     * damage, and the 300-tick cooldown starts when the shield rises.
     */
    private static final float ZC_SHIELD_CHANCE = 0.39F;
    private static final int ZC_SHIELD_TICKS = 200;
    private static final float ZC_SHIELD_TOUGHNESS = 300.0F;
    private static final float ZC_SHIELD_REDUCTION = 0.85F;
    private static final float ZC_SHIELD_REFLECT = 0.5F;
    private static final int ZC_SHIELD_CD = 300;
    /**
     * Live shield state: remaining ticks, durability, whether the free first block has been spent,
     * and the cooldown before another raise.
     */
    private int zcShieldTicks = 0;
    private float zcShieldDurability = 0.0F;
    private boolean zcShieldFirstBlockUsed = false;
    private int zcShieldCd = 0;
    /**
     * Horizontal unit vector the shield panel faces; zcShieldTick updates it from the look
     * direction, and the panel is drawn 1.2 blocks ahead of the body along it.
     */
    private Vec3 zcShieldFacing = Vec3.f_82478_;
    /**
     * Golem summon chance, cooldown, health and attack multiplier; zcTrySummonGolems writes 0.28,
     * 600, 300 and 2.0 directly.
     */
    private static final float ZC_GOLEM_CHANCE = 0.28F;
    private static final int ZC_GOLEM_CD = 600;
    private static final double ZC_GOLEM_HP = 300.0;
    private static final double ZC_GOLEM_ATK_MULT = 2.0;
    /**
     * zcGolemCd counts down in zcGolemTick. zcGolemIds holds at most two golem UUIDs, which
     * zcIsOwnGolem uses to keep them off every target list.
     */
    private int zcGolemCd = 0;
    private final Set<UUID> zcGolemIds = new HashSet<>();
    // ===== 掉坑逃生 =====
    private int pitCheckCd = 0;
    /**
     * Pit escape: pitCheckCd spaces out detection (20 ticks, 60 after an escape), pitEscapeTicks
     * is the climb window, and the X/Z/goalY fields name the neighbour column to climb into and
     * its standing height.
     */
    private int pitEscapeTicks = 0;
    private int pitEscapeX = 0;
    private int pitEscapeZ = 0;
    private int pitEscapeGoalY = 0;
    /**
     * Missile and diffuse-wave tuning; fireCosmicMissiles and diffuseShockwaveTick write these
     * values (0.2, 6, 0.05, 0.9, 0.6, 2.2, 0.75, 200) as literals.
     */
    private static final float MISSILE_EXPLOSIVE_CHANCE = 0.2F;
    private static final int MISSILE_VOLLEY_MAX = 6;
    private static final float MISSILE_LEGACY_COSMIC_CHANCE = 0.05F;
    private static final float DIFFUSE_MOB_MULT = 0.9F;
    private static final float DIFFUSE_TRUE_MULT = 0.6F;
    private static final double DIFFUSE_KB_H = 2.2;
    private static final double DIFFUSE_KB_V = 0.75;
    private static final int DIFFUSE_CD = 200;
    private static final double DIFFUSE_BAND = 0.75;

    /**
     * 方块是否带有碰撞体积（空气或无碰撞箱视为非实心）
     */
    private static boolean zcSolid(ServerLevel sl, BlockPos pos) {
        // True only for a non-air block whose collision shape at pos is not empty, so blocks
        // without collision count as open. Any exception also counts as open.
        try {
            BlockState state = sl.m_8055_(pos);
            if (state == null || state.m_60795_()) return false;
            return !state.m_60742_(sl, pos, CollisionContext.m_82749_()).m_83281_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 从 topY 向下扫描到 bottomY - 4，找到上方有两格空间的实心方块，返回可站立的 Y；找不到返回 Integer.MIN_VALUE
     */
    private static int zcColumnSurface(ServerLevel sl, int x, int z, int bottomY, int topY) {
        // Scans from topY downward, so the first match is the highest floor with two open cells
        // above it, and the result is the y to stand at. Example: topY 68 and bottomY 64 check y
        // 68 down to 60; a solid block at 65 with 66 and 67 open returns 66.
        for (int y = topY; y >= bottomY - 4; y--) {
            if (zcSolid(sl, new BlockPos(x, y, z)) && !zcSolid(sl, new BlockPos(x, y + 1, z))
                    && !zcSolid(sl, new BlockPos(x, y + 2, z))) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    public CosmicHajimiEntity(EntityType<? extends ElementCatEntity> type, Level level) {
        super(type, level);
        this.element = Element.COSMIC;
        // Only the server instance subscribes, which lets zcOnLivingDeath receive every
        // LivingDeathEvent; m_142687_ unsubscribes on removal.
        if (!level.f_46443_) MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Lower numbers run first. Movement goals are swimming, a melee chase at 1.45 speed, wandering
     * and looking around. Targeting is retaliation, then Enemy mobs within 24 blocks, then other
     * mobs within 16, both filtered through cosmicFriendly. As both target selectors search
     * Mob.class, players become targets only through retaliation.
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.45D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this).m_26044_(ElementCatEntity.class, MemeBeastEntity.class, HotStarEntity.class));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Mob.class, 24, true, false,
                (net.minecraft.world.entity.LivingEntity e) -> e instanceof net.minecraft.world.entity.monster.Enemy && !cosmicFriendly(e)));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 16, true, false,
                (net.minecraft.world.entity.LivingEntity e) -> !cosmicFriendly(e) && !(e instanceof net.minecraft.world.entity.monster.Enemy)));
    }

    // —— 团队保护 / 联盟：不攻击伙伴元素猫、迷因兽、恒星哈基米 ——
    /**
     * 是否为自己亲手地造的铁傀儡护卫
     */
    private boolean zcIsOwnGolem(net.minecraft.world.entity.Entity e) {
        // True only for an IronGolem whose UUID is in zcGolemIds; null, other types and any
        // exception give false. The empty-set test returns before the type check.
        try {
            if (e == null) return false;
            if (zcGolemIds.isEmpty()) return false;
            if (!(e instanceof net.minecraft.world.entity.animal.IronGolem)) return false;
            return zcGolemIds.contains(e.m_20148_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean cosmicFriendly(net.minecraft.world.entity.LivingEntity e) {
        // true means "not a target". Partner types, armor stands, dead or spectator entities and
        // the boss's own golems return true, and so does any exception, so a failed check leaves
        // the entity alone rather than attacking it.
        try {
            if (e == null || e == this) return true;
            // 伙伴 / 团队
            if (e instanceof ElementCatEntity) return true;
            if (e instanceof MemeBeastEntity) return true;
            if (e instanceof HotStarEntity) return true;
            if (e instanceof ArmorStand) return true;
            // 已死亡或旁观者不作为目标
            if (!e.m_6084_() || e.m_5833_()) return true;
            // 自己的铁傀儡护卫
            return zcIsOwnGolem(e);
        } catch (Throwable ignored) {}
        return true;
    }

    @Override protected boolean zcCanBlind() { return false; }

    // —— 保命拦截：实体不可被任何常规手段击杀 ——

    @Override
    public void m_6074_() {
        // On the server this only calls interceptKill, which raises health and broadcasts; super
        // is never called, so the entity is not removed this way. On the client nothing happens.
        try {
            if (this.m_9236_() instanceof ServerLevel) {
                interceptKill(null, 0.0F, "kill 指令 / 处决级神器");
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // KILLED：任何途径的"击杀移除"一律拦治 + 当场复活，不走回收
        if (reason == Entity.RemovalReason.KILLED && !this.isClone() && !this.isDowned()
                && this.m_21223_() > 0.0F && this.m_9236_() instanceof ServerLevel) {
            // A KILLED removal of a live, non-clone, non-downed boss returns here without calling
            // super, so the entity stays in the world and keeps its event-bus subscription.
            // interceptKill catches its own errors, so once the condition holds the return is
            // reached.
            try {
                interceptKill(null, 0.0F, "KILLED 移除（底层兜底）");
                return;
            } catch (Throwable ignored) {}
        }
        // 击杀或丢弃移除时：先清铁傀儡护卫，再正常移除
        try {
            // Golems are discarded only when the boss is killed or discarded, not for other
            // removal reasons such as unloading, so golems loaded again later can be found through
            // the saved UUIDs.
            if ((reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED)
                    && !this.zcGolemIds.isEmpty() && this.m_9236_() instanceof ServerLevel sl) {
                for (java.util.UUID id : this.zcGolemIds) {
                    net.minecraft.world.entity.Entity g = sl.m_8791_(id);
                    if (g instanceof LivingEntity lg && lg.m_6084_()) lg.m_146870_();
                }
                this.zcGolemIds.clear();
            }
        } catch (Throwable ignored) {}
        // Unsubscribes before super, so a removed instance stops counting kills.
        if (!this.m_9236_().f_46443_) MinecraftForge.EVENT_BUS.unregister(this);
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        try {
            // The shield acts only on the server. A roll happens on each eligible hit while no
            // shield is up and the cooldown has run out, so at 0.39 a shield rises after about 2.6
            // hits on average. The hit that raises it is already handled by it and uses the free
            // first block.
            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
                // 真实击杀与自身造成的伤害不触发护盾
                boolean trueKill = isTrueKill(source);
                boolean selfHit = source != null && source.m_7639_() == this;
                if (!trueKill && !selfHit && !(this.isDowned())) {
                    // 宇宙护盾：受创时概率展开，持续 10 秒，首次攻击完全格挡，之后减伤吸收
                    if (zcShieldTicks <= 0 && zcShieldCd <= 0 && this.f_19796_.m_188500_() < ZC_SHIELD_CHANCE) {
                        zcRaiseShield(sl);
                    }
                    // Once up, the shield decides the result of every hit and its return value
                    // replaces super's. True kills, self-inflicted hits and a downed state bypass
                    // it.
                    if (zcShieldTicks > 0) {
                        return zcShieldBlockHit(sl, source, amount);
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Reached for bypassed hits, client calls and any exception above.
        return super.m_6469_(source, amount);
    }

    private void interceptKill(DamageSource source, float amount, String via) {
        // Health floor is max(30% of max, 20): max 500 gives 150 and max 40 gives 20. Health is
        // raised only when below the floor, never lowered. The message goes to every player in the
        // level, not only those within broadcast's 64 blocks.
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return;
            double hp = Math.max(this.m_21233_() * 0.3D, 20.0D);
            if (this.m_21223_() < hp) this.m_21153_((float) hp);
            net.minecraft.core.particles.ParticleOptions pt = ZcRules.particle("totem_of_undying");
            double cx = this.m_20185_(), cy = this.m_20186_() + 1.0D, cz = this.m_20189_();
            if (pt != null) sl.m_8767_(pt, cx, cy, cz, 60, 0.6D, 0.8D, 0.6D, 0.0D);
            spawnRing(sl, cx, cy - 0.6D, cz, "end_rod", 40);
            sl.m_6263_(null, cx, this.m_20186_(), cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.4F, 0.8F);
            String srcName = "unknown";
            // Creative-player sources get a fixed label and others show their message id. Both
            // shown callers pass null, which leaves "unknown".
            if (source != null) {
                if (source.m_7639_() instanceof net.minecraft.world.entity.player.Player p &&
                        p.m_150110_().f_35937_) srcName = "创造模式玩家";
                else srcName = source.m_19385_();
            }
            String msg = "§b【宇宙守护】§7 拦截了针对宇宙哈基米的 §c" + via + "§7（来源：" + srcName + "）§8→ 无法被击杀";
            for (net.minecraft.server.level.ServerPlayer sp : sl.m_6907_()) {
                try { sp.m_5661_(net.minecraft.network.chat.Component.m_237113_(msg), false); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    // —— 宇宙护盾：抗击打 + 简单反击 ——
    /**
     * 展开宇宙护盾，持续 10 秒
     */
    private void zcRaiseShield(ServerLevel sl) {
        // The 300-tick cooldown starts now and runs on through the 200-tick shield, so another
        // shield is possible 100 ticks after this one ends. Facing is the look direction
        // flattened; when looking straight up or down it falls back to +Z before being normalised.
        try {
            this.zcShieldTicks = ZC_SHIELD_TICKS;
            this.zcShieldDurability = ZC_SHIELD_TOUGHNESS;
            this.zcShieldFirstBlockUsed = false;
            this.zcShieldCd = ZC_SHIELD_CD; // 下次展盾冷却
            Vec3 look = this.m_20154_();
            this.zcShieldFacing = new Vec3(look.f_82479_, 0, look.f_82481_);
            if (this.zcShieldFacing.m_82556_() < 1.0E-4D) this.zcShieldFacing = new Vec3(0, 0, 1);
            this.zcShieldFacing = this.zcShieldFacing.m_82541_();
            // 护盾期间获得抗性提升
            ZcRules.fx(this, "resistance", ZC_SHIELD_TICKS, 1, true, false, false);
            double sx = this.m_20185_() + this.zcShieldFacing.f_82479_ * 1.2D;
            double sy = this.m_20186_() + 1.0D;
            double sz = this.m_20189_() + this.zcShieldFacing.f_82481_ * 1.2D;
            zcShieldVisual(sl, sx, sy, sz, 46);
            net.minecraft.core.particles.ParticleOptions pt = ZcRules.particle("totem_of_undying");
            if (pt != null) sl.m_8767_(pt, sx, sy, sz, 30, 0.6D, 0.8D, 0.6D, 0.0D);
            sl.m_6263_(null, sx, sy, sz, HajimiSounds.COSMIC_SHIELD_UP.get(), SoundSource.HOSTILE, 1.4F, 0.7F);
            sl.m_6263_(null, sx, sy, sz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.0F, 1.4F);
            broadcast(sl, "§b【宇宙护盾】§7 展开了！韧性 " + (int) ZC_SHIELD_TOUGHNESS
                    + "，首次伤害完全格挡，持续 " + (ZC_SHIELD_TICKS / 20) + " 秒。");
        } catch (Throwable ignored) {}
    }

    /**
     * 护盾拦截一次伤害，返回值作为本次受伤的结果
     */
    private boolean zcShieldBlockHit(ServerLevel sl, DamageSource source, float amount) {
        try {
            // 反击：击退 + 缓慢 + 真实伤害反伤
            LivingEntity atk = source == null ? null : (source.m_7639_() instanceof LivingEntity la ? la : null);
            if (atk != null && atk != this) {
                Vec3 away = atk.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                if (away.m_82556_() > 1.0E-6D) atk.m_147240_(0.9D, -away.f_82479_, -away.f_82481_);
                ZcRules.fx(atk, "slowness", 80, 2, false, true, true);
                atk.m_6469_(zcTrueDamage(), Math.max(1.0F, amount * ZC_SHIELD_REFLECT));
                net.minecraft.core.particles.ParticleOptions pt = ZcRules.particle("crit");
                if (pt != null) zcParticles(pt, atk.m_20185_(), atk.m_20186_() + 0.8D, atk.m_20189_(), 16, 0.35D, 0.4D, 0.35D, 0.05D);
            }
            double sx = this.m_20185_() + zcShieldFacing.f_82479_ * 1.2D;
            double sy = this.m_20186_() + 1.0D;
            double sz = this.m_20189_() + zcShieldFacing.f_82481_ * 1.2D;
            // The first hit after a raise is absorbed whole and durability is not touched.
            if (!this.zcShieldFirstBlockUsed) {
                this.zcShieldFirstBlockUsed = true;
                zcShieldVisual(sl, sx, sy, sz, 40);
                sl.m_6263_(null, sx, sy, sz, HajimiSounds.COSMIC_SHIELD_BLOCK.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
                sl.m_6263_(null, sx, sy, sz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.3F, 0.8F);
                broadcast(sl, "§b【宇宙护盾】§7 完全格挡了这次攻击！（护盾后续转为减伤吸收）");
                return true;
            }
            // 减伤吸收，耗尽后破盾
            float soak = amount * (1.0F - ZC_SHIELD_REDUCTION);
            // Only 15% of each later hit wears the shield: a 40 hit removes 6, so 300 durability
            // lasts through about 2000 damage. The sound pitch climbs from 1.2 at full durability
            // to 1.8 when empty.
            this.zcShieldDurability -= soak;
            zcShieldVisual(sl, sx, sy, sz, 12);
            sl.m_6263_(null, sx, sy, sz, HajimiSounds.COSMIC_SHIELD_BLOCK.get(), SoundSource.HOSTILE, 0.8F,
                    1.2F + (1.0F - Math.min(1.0F, this.zcShieldDurability / ZC_SHIELD_TOUGHNESS)) * 0.6F);
            // When durability runs out the shield breaks, and only this last hit's soak, passed
            // through ZcRules.capHit, reaches super; the other 85% of that hit stays absorbed.
            if (this.zcShieldDurability <= 0.0F) {
                zcBreakShield(sl);
                // 破盾时本次吸收量作为伤害落到本体
                if (soak > 0) return super.m_6469_(source, ZcRules.capHit(soak));
            }
            // true reports the hit as taken although health was not reduced; the catch returns
            // false instead.
            return true;
        } catch (Throwable ignored) {}
        return false;
    }


    private void zcBreakShield(ServerLevel sl) {
        // All shield state is cleared even when no shield was up; the effects and message follow
        // only when one was active, so both expiry and durability loss end the shield here.
        try {
            boolean had = zcShieldTicks > 0;
            zcShieldTicks = 0;
            zcShieldDurability = 0f;
            zcShieldFirstBlockUsed = false;
            if (!had) return;
            double cx = this.m_20185_(), cy = this.m_20186_() + 1.0, cz = this.m_20189_();
            ParticleOptions puff = ZcRules.particle("large_smoke");
            if (puff != null) sl.m_8767_(puff, cx, cy, cz, 40, 1.0, 1.0, 1.0, 0.05);
            ParticleOptions crit = ZcRules.particle("crit");
            if (crit != null) sl.m_8767_(crit, cx, cy, cz, 60, 1.2, 1.2, 1.2, 0.12);
            sl.m_6263_(null, cx, cy, cz, HajimiSounds.COSMIC_SHIELD_BREAK.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.1f, 1.5f);
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.9f, 0.6f);
            broadcast(sl, "§c【宇宙护盾】§7 韧性耗尽，护盾碎裂了！");
        } catch (Throwable ignore) {}
    }

    private void zcShieldTick(ServerLevel sl) {
        // The cooldown ticks down every tick, shield or not. On the shield's last tick
        // zcBreakShield is called, so expiry also shows the break effects and message.
        try {
            if (zcShieldCd > 0) zcShieldCd--;
            if (zcShieldTicks <= 0) return;
            zcShieldTicks--;
            if (zcShieldTicks <= 0) { zcBreakShield(sl); return; }
            // Facing follows the current look and keeps its last value when the look is nearly
            // vertical.
            Vec3 fwd = this.m_20154_();
            Vec3 flat = new Vec3(fwd.f_82479_, 0, fwd.f_82481_);
            if (flat.m_82556_() > 1.0E-4D) zcShieldFacing = flat.m_82541_();

            // shield panel sits 1.2 blocks in front of the body
            double sx = this.m_20185_() + zcShieldFacing.f_82479_ * 1.2;
            double sy = this.m_20186_() + 1.0;
            double sz = this.m_20189_() + zcShieldFacing.f_82481_ * 1.2;
            // The panel is redrawn every 4 ticks to limit particle count.
            if (this.f_19797_ % 4 == 0) zcShieldVisual(sl, sx, sy, sz, 8);
        } catch (Throwable ignore) {}
    }

    private void zcShieldVisual(ServerLevel sl, double cx, double cy, double cz, int n) {
        // Draws a 4×4 panel in the plane of zcShieldFacing and the vertical: r is the facing
        // turned 90° horizontally, and offsets rx-0.5 and ry-0.5 give -1.5, -0.5, 0.5 and 1.5
        // around the given point. The 12 outer cells use soul flame when available; each cell
        // spawns n/4 particles, so n 46 gives 11.
        try {
            ParticleOptions p1 = ZcRules.particle("end_rod");
            ParticleOptions p2 = ZcRules.particle("soul_fire_flame");
            if (p1 == null && p2 == null) return;
            Vec3 f = zcShieldFacing;
            Vec3 r = new Vec3(-f.f_82481_, 0, f.f_82479_);
            if (r.m_82556_() < 1.0E-4D) r = new Vec3(1, 0, 0);
            r = r.m_82541_();
            // 4x4 grid perpendicular to the facing; edge cells use the flame particle
            for (int rx = -1; rx <= 2; rx++) {
                for (int ry = -1; ry <= 2; ry++) {
                    double px = cx + r.f_82479_ * (rx - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    double py = cy + (ry - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    double pz = cz + r.f_82481_ * (rx - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    boolean edge = rx == -1 || rx == 2 || ry == -1 || ry == 2;
                    ParticleOptions pp = edge ? (p2 != null ? p2 : p1) : p1;
                    if (pp != null) sl.m_8767_(pp, px, py, pz, n / 4, 0.02, 0.02, 0.02, 0.0);
                }
            }
        } catch (Throwable ignore) {}
    }

    private void zcTrySummonGolems(ServerLevel sl) {
        // Called every tick. It needs the cooldown at 0, a live target that is not one of its own
        // golems, and a 28% roll; once the roll passes, the 600-tick cooldown starts even if no
        // golem spawns, as when two are still alive.
        try {
            if (zcGolemCd > 0) return;
            LivingEntity tg = this.m_5448_();
            if (tg == null || !tg.m_6084_()) return;

            if (zcIsOwnGolem(tg)) return;

            if (this.f_19796_.m_188500_() >= 0.28f) return;
            zcGolemCd = 600;

            // drop golems that are gone or dead
            zcGolemIds.removeIf(uid -> {
                try {
                    Entity e = sl.m_8791_(uid);
                    return !(e instanceof LivingEntity le) || !le.m_6084_();
                } catch (Throwable t2) { return true; }
            });

            int added = 0;
            // Fills up to two golems, so with one still alive only one more spawns. Spawn angles
            // are 0 and π, each shifted by its own random 0 to 1.5 radians, on a 2.4-block circle
            // at the boss's height.
            for (int i = 0; i < 2 && zcGolemIds.size() < 2; i++) {
                IronGolem golem = EntityType.f_20460_.m_20615_(sl);
                if (golem == null) continue;
                double ang = (i / 2.0) * Math.PI * 2 + this.f_19796_.m_188500_() * 1.5;
                double dist = 2.4;
                double gx = this.m_20185_() + Math.cos(ang) * dist;
                double gz = this.m_20189_() + Math.sin(ang) * dist;
                golem.m_7678_(gx, this.m_20186_(), gz, this.m_146908_(), 0f);

                try { golem.m_28887_(true); } catch (Throwable __) {}
                golem.m_21530_();
                golem.m_6593_(Component.m_237113_("§d忠诚铁傀儡"));

                // 300 max health and doubled attack damage
                try {
                    // Max health is set to 300 and health filled to match; the attack base is
                    // doubled from its current base value, so 15 becomes 30.
                    AttributeInstance mh = golem.m_21051_(Attributes.f_22276_);
                    if (mh != null) { mh.m_22100_(300.0); golem.m_21153_(300.0f); }
                    AttributeInstance ad = golem.m_21051_(Attributes.f_22281_);
                    if (ad != null) ad.m_22100_(ad.m_22115_() * 2.0);
                } catch (Throwable a) {}
                golem.m_6710_(tg);
                // The UUID is recorded only if the level accepted the entity, so the set holds
                // only golems that were added.
                if (sl.m_7967_(golem)) {
                    zcGolemIds.add(golem.m_20148_());
                    added++;
                    ParticleOptions tot = ZcRules.particle("totem_of_undying");
                    if (tot != null) sl.m_8767_(tot, gx, golem.m_20186_() + 1.2, gz, 40, 0.7, 1.0, 0.7, 0.0);
                    ParticleOptions port = ZcRules.particle("portal");
                    if (port != null) sl.m_8767_(port, gx, golem.m_20186_() + 1.0, gz, 40, 0.6, 1.2, 0.6, 0.05);
                    sl.m_6263_(null, gx, golem.m_20186_(), gz, HajimiSounds.COSMIC_GOLEM_SUMMON.get(), SoundSource.NEUTRAL, 1.3f, 0.75f);
                    sl.m_6263_(null, gx, golem.m_20186_(), gz, SoundEvents.f_12323_, SoundSource.NEUTRAL, 1.2f, 0.7f);
                }
            }
            if (added > 0) {
                broadcast(sl, "§d【宇宙召唤】§7 召唤了 " + added + " 只忠诚铁傀儡助战！（300 血 / 2 倍攻击 / 绝对忠诚）");
                ZeroCElemMod.logInfo("宇宙哈基米召唤忠诚铁傀儡 {} 只，pos=({},{},{})", added,
                        this.m_20185_(), this.m_20186_(), this.m_20189_());
            }
        } catch (Throwable ignore) {}
    }

    private void zcGolemTick(ServerLevel sl) {
        // Ticks the cooldown and keeps the boss's own golems from being its target.
        try {
            if (zcGolemCd > 0) zcGolemCd--;
            LivingEntity tg = this.m_5448_();
            // never target our own golems
            if (tg != null && zcIsOwnGolem(tg)) { this.m_6710_(null); tg = null; }
            if (zcGolemIds.isEmpty()) return;
            LivingEntity useTg = (tg != null && !zcIsOwnGolem(tg)) ? tg : null;

            // Walks the set with an explicit iterator so missing or dead golems can be removed
            // during the loop. A golem targeting another own golem is cleared; every 20 ticks a
            // golem without the boss's target gets it, and with no target every golem paths to the
            // boss every 40 ticks.
            Iterator<UUID> it = zcGolemIds.iterator();
            while (it.hasNext()) {
                UUID uid = it.next();
                Entity e;
                try { e = sl.m_8791_(uid); } catch (Throwable t) { it.remove(); continue; }
                if (!(e instanceof IronGolem ig) || !ig.m_6084_()) { it.remove(); continue; }

                if (zcIsOwnGolem(ig.m_5448_())) ig.m_6710_(null);
                if (useTg != null && useTg.m_6084_()) {
                    if (ig.m_5448_() != useTg && this.f_19797_ % 20 == 0) ig.m_6710_(useTg);
                } else {
                    // no target: follow the owner
                    if (this.f_19797_ % 40 == 0) ig.m_21573_().m_26519_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.0);
                }
            }
        } catch (Throwable ignore) {}
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Refuses melee on its own golem and drops it as target. After a successful base attack on
        // a live target come the claw effects, a crush roll, and two extra hits of 1% of the
        // target's max health (at least 1, through capHit): first true damage, then, if it
        // survives, a source from the level's damage sources. Example: 300 max health gives 3 and
        // 3.
        if (zcIsOwnGolem(entity)) { this.m_6710_(null); return false; }
        boolean hit = super.m_7327_(entity);
        if (!hit) return false;
        if (entity instanceof LivingEntity tg && tg.m_6084_()) {
            clawSwingAnim = 10;
            if (this.m_9236_() instanceof ServerLevel sl) {
                cosmicClaw(sl, tg);
                tryGravityCrush(sl, tg);

                // extra hits worth 1% of the target's max health
                try {
                    float hp10 = ZcRules.capHit(Math.max(1.0f, (float) (tg.m_21233_() * 0.01)));
                    tg.m_6469_(this.zcTrueDamage(), hp10);
                    if (tg.m_6084_()) {
                        tg.m_6469_(sl.m_269111_().m_269425_(), hp10);
                    }
                } catch (Throwable ignore) {}
            }
        }
        return true;
    }

    @Override
    protected boolean zcUseElementSkills() {
        // Base-class element skills are allowed only while none of this class's movement skills
        // runs: no finisher, hover beam, jump slam, comet, pit escape or phase.
        return phase == 0 && !beamHovering && beamAirTicks <= 0 && slamAir <= 0 && zcCometStage <= 0
                && pitEscapeTicks <= 0 && zcPhaseTicks <= 0;
    }

    @Override
    protected float zcDodgeChance() {
        // Config chance, floored at 0 and capped by COSMIC_DODGE_MAX only when that is positive:
        // base 0.3 with max 0.25 gives 0.25, and max 0 leaves 0.3. A config error gives 0.12.
        try {
            double base = HajimiConfig.COSMIC_DODGE_CHANCE.get();
            double max = HajimiConfig.COSMIC_DODGE_MAX.get();
            if (base < 0) base = 0;
            if (max > 0 && base > max) base = max;
            return (float) base;
        } catch (Throwable ignore) { return 0.12f; }
    }

    @Override
    protected float zcBlockChance() {
        try {
            // Config parry chance clamped to 0..1, or 0.2 if the read throws.
            double v = HajimiConfig.PARRY_CHANCE.get();
            if (v < 0) v = 0; if (v > 1) v = 1;
            return (float) v;
        } catch (Throwable ignore) { return 0.2f; }
    }

    @Override
    protected boolean zcParryDetailed() { return true; }

    @Override
    protected double zcParryReduction() {
        // Reduction is clamped to 0..1; knockback, stun and cooldown below are floored at 0. Each
        // falls back to a fixed default if the config read throws.
        try { double r = HajimiConfig.PARRY_REDUCTION.get(); return Math.max(0, Math.min(1, r)); }
        catch (Throwable ignore) { return 0.7; }
    }

    @Override
    protected double zcParryKnockback() {
        try { return Math.max(0, HajimiConfig.PARRY_KB.get()); }
        catch (Throwable ignore) { return 1.0; }
    }

    @Override
    protected int zcParryStun() {
        try { return Math.max(0, HajimiConfig.PARRY_STUN.get()); }
        catch (Throwable ignore) { return 10; }
    }

    @Override
    protected int zcParryCooldown() {
        try { return Math.max(0, HajimiConfig.PARRY_COOLDOWN.get()); }
        catch (Throwable ignore) { return 40; }
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // With COSMIC_ICE_SCHEME1 on, three vanilla effects and COSMIC_FROST are refused by
        // returning false before super; every other effect, and any error, goes to super.
        try {
            if (effect == null) return super.m_7301_(effect);
            // optionally immune to slowing/freezing effects
            if (HajimiConfig.COSMIC_ICE_SCHEME1.get()) {
                MobEffect ef = effect.m_19544_();
                if (ef == MobEffects.f_19597_
                        || ef == MobEffects.f_19599_
                        || ef == MobEffects.f_19613_
                        || ef == HajimiEffects.COSMIC_FROST.get()) {
                    return false;
                }
            }
        } catch (Throwable __) {}
        return super.m_7301_(effect);
    }

    private boolean cosmicClawBlock(DamageSource src, float amount) {
        // Needs a source and a positive amount on the server. Chance is 0.59, or 0.69 while
        // zcSkillLuckTicks runs (the 0.8 cap is not reached). Returns true after swinging and
        // showing the effect when the block fires.
        if (src == null || amount <= 0) return false;
        if (this.m_9236_().f_46443_) return false;
        float chance = 0.59f;
        if (zcSkillLuckTicks > 0) chance = Math.min(0.8f, chance + 0.1f);
        if (this.f_19796_.m_188500_() >= chance) return false;

        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;

        if (this.m_9236_() instanceof ServerLevel sl) {
            double x = this.m_20185_(), y = this.m_20186_() + 0.7, z = this.m_20189_();
            ParticleOptions p1 = ZcRules.particle("enchant");
            if (p1 != null) sl.m_8767_(p1, x, y, z, 30, 0.55, 0.7, 0.55, 0.12);
            ParticleOptions p2 = ZcRules.particle("electric_spark");
            if (p2 != null) sl.m_8767_(p2, x, y, z, 22, 0.45, 0.5, 0.45, 0.05);
            spawnRing(sl, x, this.m_20186_() + 0.35, z, "end_rod", 24);
            sl.m_6263_(null, x, this.m_20186_(), z, SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.1f, 1.6f);
        }
        ZcRules.fx(this, "resistance", 20, 0, false, false, false);
        return true;
    }

    private void combatDecide(ServerLevel sl, double settleSpeed) {
        // settleSpeed receives the health fraction from cosmicStateTick. Order matters: the
        // retreat branch returns early, the mid-range branch returns before the close-range
        // skills, and the guard-stance refresh at the end runs only when neither returned.
        try {
            if (retreatTicks > 0) retreatTicks--;
            if (guardStance > 0) guardStance--;
            LivingEntity tgC = this.m_5448_();
            boolean hasTgC = tgC != null && tgC.m_6084_();
            double dC = hasTgC ? Math.sqrt(this.m_20280_(tgC)) : 999;

            // low health with a nearby target: jump away and start retreating
            if (settleSpeed < 0.25 && hasTgC && dC < 8) {
                // Below 25% health with a target within 8 blocks, a retreat starts: 40 ticks of
                // fleeing, 60 of guard, and eatCd 0 so the heal below fires this tick. The leap
                // uses boss-minus-target, away from the target. The chat line goes out only while
                // tickCount % 200 is below 4.
                if (retreatTicks <= 0) {
                    retreatTicks = 40; guardStance = 60; eatCd = 0;
                    Vec3 aw = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    this.m_20334_(aw.f_82479_ * 0.85, 0.22, aw.f_82481_ * 0.85); this.f_19812_ = true;
                    if (this.f_19797_ % 200 < 4) broadcast(sl, "§c【宇宙哈基米】§7 重伤！正在撤离战场并进食回复……");
                }
            }
            if (retreatTicks > 0) {
                // Heals 18% of max health every 100 ticks while retreating: max 500 gives 90 per
                // meal.
                if (eatCd <= 0) {
                    eatCd = 100;
                    this.m_5634_((float) (this.m_21233_() * 0.18));
                    ZcRules.fx(this, "regeneration", 140, 1, false, false, false);
                    ZcRules.fx(this, "resistance", 140, 1, false, false, false);
                    ParticleOptions eat = ZcRules.particle("happy_villager");
                    if (eat != null) zcParticles(eat, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.3, 0.35, 0.3, 0.04);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 0.8f, 1.3f);
                }
                // While on the ground it hops away from the target every 4 ticks.
                if (hasTgC) {
                    Vec3 aw = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    if (this.m_20096_() && (this.f_19797_ % 4 == 0)) { this.m_20334_(aw.f_82479_ * 0.42, 0.10, aw.f_82481_ * 0.42); this.f_19812_ = true; }
                }
                return;
            }

            // surrounded: guard up and spin
            AABB aoe = this.m_20191_().m_82400_(3.0);
            // Counts accepted targets within 3 blocks of the hitbox; three or more raise the guard
            // and block window and try the spin. isUltimateTarget decides, so partner cats count
            // here unless they were finisher summons.
            int near = sl.m_6443_(LivingEntity.class, aoe, this::isUltimateTarget).size();
            if (near >= 3) {
                guardStance = Math.max(guardStance, 30);
                clawBlockWindow = Math.max(clawBlockWindow, 10);
                ZcRules.fx(this, "resistance", 60, 0, true, false, false);
                if (cSpinCd <= 0) cosmicClawSpin(sl);
            }

            // mid range: ranged skills
            if (hasTgC && dC > 10.0 && dC <= 24.0) {
                // Between 10 and 24 blocks, every 6 grounded ticks the boss is nudged along
                // boss-minus-target, which points away from the target; then pierce and hover beam
                // are tried, and the return skips the close-range block.
                if (this.m_20096_() && (this.f_19797_ % 6 == 0)) {
                    Vec3 to = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    this.m_20334_(to.f_82479_ * 0.2, 0.0, to.f_82481_ * 0.2);
                    this.f_19812_ = true;
                }
                if (cPierceCd <= 0) cosmicPierce(sl, tgC);
                if (beamAirCd <= 0) startAirBeam(sl, tgC);
                return;
            }

            // close range: melee skills
            if (hasTgC && dC <= 10.0) {
                // Within 10 blocks: dash only beyond 2.5, spin with two or more nearby, shockwave
                // within 6.5, and a 30% roll for the diffuse wave when none runs and no finisher,
                // beam or slam is active. Each skill still checks its own cooldown and range.
                if (cDashCd <= 0 && dC > 2.5) cosmicDash(sl, tgC);
                if (near >= 2 && cSpinCd <= 0) cosmicClawSpin(sl);
                if (cShockCd <= 0 && dC <= 6.5) cosmicShockwave(sl);
                if (diffuseCd <= 0 && diffuseRadius <= 0 && phase == 0 && !beamHovering && slamAir <= 0
                        && dC <= 10.0 && this.f_19796_.m_188500_() < 0.30f) startDiffuseShockwave(sl);
            }

            // In guard stance the block window is reopened to at least 8 ticks every 18 ticks, so
            // it stays open for about 8 of every 18.
            if (guardStance > 0 && (this.f_19797_ % 18 == 0)) { clawBlockWindow = Math.max(clawBlockWindow, 8); this.m_6674_(InteractionHand.MAIN_HAND); }
        } catch (Throwable ignore) {}
    }

    public boolean inGuardStance() { return guardStance > 0; }
    public int zcClawAnim() { return clawSwingAnim; }

    // 向64格内玩家发送消息
    private void broadcast(ServerLevel level, String s) {
        // Compares squared distance with 64², 4096, so only players within 64 blocks get the line.
        try {
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20280_(this) < 64 * 64) p.m_5661_(Component.m_237113_(s), false);
            }
        } catch (Throwable ignored) {}
    }

    private void cosmicClaw(ServerLevel level, LivingEntity t) {
        // Follow-up to each landed melee hit: the target is pushed along boss-to-target, 1.15
        // horizontally and 0.62 up. Lightning and a 3×3, three-deep break below hardness 50 each
        // get their own 30% roll.
        double tx = t.m_20185_(), ty = t.m_20186_(), tz = t.m_20189_();
        ZcRules.fx(t, "slowness", 80, 3, false, true, true);
        ZcRules.fx(t, "weakness", 70, 1, false, true, true);
        if (f_19796_.m_188500_() < 0.35) ZcRules.fx(t, "mining_fatigue", 70, 2, false, true, true);
        Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        t.m_20334_(d.f_82479_ * 1.15, 0.62, d.f_82481_ * 1.15);
        ParticleOptions endRod = ZcRules.particle("end_rod");
        if (endRod != null) zcParticles(endRod, tx, ty + 0.8, tz, 16, 0.3, 0.4, 0.3, 0.06);
        zcParticles(ParticleTypes.f_175830_, tx, ty + 0.8, tz, 12, 0.3, 0.3, 0.3, 0.05);
        if (f_19796_.m_188500_() < 0.30) strikeLightning(level, tx, ty, tz);
        if (f_19796_.m_188500_() < 0.30) breakColumn(level, BlockPos.m_274561_(tx, ty, tz), 1, 2, 50f, 60);
    }

    // ===== 击杀成长：每击杀+1%攻击与最大HP(按基准计算) =====
    @SubscribeEvent
    public void zcOnLivingDeath(LivingDeathEvent e) {
        // The bus delivers every living death, so this filters: server only, not an assist-only
        // instance, not its own death, and only when the boss is the direct or causing entity.
        // Deaths dealt by its golems or summoned cats carry those entities as source and are not
        // counted.
        if (m_9236_() == null || m_9236_().f_46443_) return;
        if (isAssistOnly() || e.getEntity() == this) return;
        // 本体直接或间接造成的死亡才计数
        DamageSource src = e.getSource();
        if (src == null) return;
        Entity direct = src.m_7640_();
        Entity causer = src.m_7639_();
        if (direct != this && causer != this) return;
        zcRegisterKill();
    }

    private void zcRegisterKill() {
        // Counts first, takes the base once, then applies growth with healing, so the first kill
        // reads the base before any growth has changed it.
        zcKills++;
        zcEnsureBase();
        zcApplyGrowth(true);
        ParticleOptions endRod = ZcRules.particle("end_rod");
        if (endRod != null) zcParticles(endRod, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.6, 0.7, 0.6, 0.06);
    }

    // 首次记录基准 攻击/最大血
    private void zcEnsureBase() {
        try {
            // A negative value marks the base as not yet taken. Each base is set once, from the
            // loaded save or at the first kill, and then kept.
            if (zcBaseAtk < 0) { AttributeInstance ai = m_21051_(Attributes.f_22281_); if (ai != null) zcBaseAtk = ai.m_22115_(); }
            if (zcBaseHp < 0) { AttributeInstance hi = m_21051_(Attributes.f_22276_); if (hi != null) zcBaseHp = hi.m_22115_(); }
        } catch (Throwable ignored2) {}
    }

    // 读档后按 zcKills 补一次成长
    private void zcGrowthTick(ServerLevel level) {
        // After loading zcGrowthApplied is false, and the first tick with kills reapplies growth
        // without healing. With zero kills nothing runs and the flag stays false.
        if (!zcGrowthApplied && zcKills > 0) { zcEnsureBase(); zcApplyGrowth(false); zcGrowthApplied = true; }
    }

    // 应用 +1%×kills 攻击+HP。grantHeal=按最大血增量回血
    private void zcApplyGrowth(boolean grantHeal) {
        try {
            // Growth is computed from the stored base, not the current value, so it is linear and
            // reapplying it changes nothing: base attack 20 with 15 kills gives 23. Healing adds
            // only the max-health increase: base 400 going from 10 to 11 kills moves max from 440
            // to 444 and heals 4. A base still negative leaves that attribute alone.
            double mult = 1.0 + 0.01 * zcKills;
            if (zcBaseAtk > 0) { AttributeInstance ai = m_21051_(Attributes.f_22281_); if (ai != null) ai.m_22100_(zcBaseAtk * mult); }
            if (zcBaseHp > 0) {
                AttributeInstance hi = m_21051_(Attributes.f_22276_);
                if (hi != null) {
                    double newMax = zcBaseHp * mult, oldMax = hi.m_22135_();
                    hi.m_22100_(newMax);
                    if (grantHeal && newMax > oldMax) m_5634_((float)(newMax - oldMax));
                }
            }
        } catch (Throwable ignored2) {}
    }

    // 持久化：击杀数+构装id(最多2个)
    @Override
    public void m_7380_(CompoundTag tag) {
        // Stores the kill count and up to two golem UUIDs under zcGolem0 and zcGolem1, with the
        // number stored as zcGolemCount.
        super.m_7380_(tag);
        tag.m_128405_("zcKills", zcKills);
        int n = 0;
        for (UUID u : zcGolemIds) { if (n >= 2) break; tag.m_128362_("zcGolem" + n, u); n++; }
        tag.m_128405_("zcGolemCount", n);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A negative saved count becomes 0. The bases are recovered by dividing the loaded base
        // values by the growth multiplier, which assumes the saved attributes already include
        // growth: saved attack 23 with 15 kills gives base 20.
        zcKills = Math.max(0, tag.m_128451_("zcKills"));
        if (zcKills > 0) {
            double g = 1.0 + 0.01 * zcKills;
            AttributeInstance ai = m_21051_(Attributes.f_22281_); if (ai != null) zcBaseAtk = ai.m_22115_() / g;
            AttributeInstance hi = m_21051_(Attributes.f_22276_); if (hi != null) zcBaseHp = hi.m_22115_() / g;
        }
        zcGrowthApplied = false; // 下个 tick 按读出的击杀数重新应用成长
        // Golem UUIDs are rebuilt from the count, reading at most two and only keys that exist.
        zcGolemIds.clear();
        int n = Math.max(0, tag.m_128451_("zcGolemCount"));
        for (int i = 0; i < n && i < 2; i++) {
            String k = "zcGolem" + i;
            if (tag.m_128403_(k)) zcGolemIds.add(tag.m_128342_(k));
        }
    }

    // 连砍：每tick一刀，直到次数用完；目标失效或超出9格立即结束
    private void zcComboTick(ServerLevel level) {
        // Lands one hit per tick until zcComboHits runs out; the target is dropped when dead or
        // beyond 9 blocks (81 squared). Facing comes from atan2(-dx, dz) in degrees, and damage is
        // max(2, a quarter of current attack), so attack 20 gives 5. Any error ends the combo.
        try {
            if (zcComboCd > 0) zcComboCd--;
            if (zcComboHits <= 0 || zcComboTarget == null) return;
            LivingEntity t = zcComboTarget;
            if (!t.m_6084_() || this.m_20280_(t) > 9 * 9) { zcComboHits = 0; zcComboTarget = null; return; }
            float fty = (float)(Math.atan2(-(t.m_20185_() - this.m_20185_()), t.m_20189_() - this.m_20189_()) * 180.0 / Math.PI);
            this.m_146922_(fty);
            clawSwingAnim = 6;
            this.m_6674_(InteractionHand.MAIN_HAND);
            float wd = (float)Math.max(2.0, this.attackBase() * 0.25);
            t.m_6469_(zcTrueDamage(), wd);
            // 每刀命中粒子+小击退
            double hx = t.m_20185_(), hy = t.m_20186_() + 0.7, hz = t.m_20189_();
            ParticleOptions endRod = ZcRules.particle("end_rod");
            if (endRod != null) zcParticles(endRod, hx, hy, hz, 10, 0.25, 0.3, 0.25, 0.08);
            zcParticles(ParticleTypes.f_175830_, hx, hy, hz, 8, 0.25, 0.3, 0.25, 0.08);
            Vec3 k = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            t.m_20334_(k.f_82479_ * 0.35, 0.25, k.f_82481_ * 0.35);
            zcComboHits--;
            if (zcComboHits <= 0) {
                zcComboTarget = null;
                level.m_6263_(null, hx, t.m_20186_(), hz, SoundEvents.f_12049_, SoundSource.HOSTILE, 1.2f, 1.4f);
            }
        } catch (Throwable ignored) { zcComboHits = 0; zcComboTarget = null; }
    }


    @Override
    public void m_8107_() {
        // Per server tick: super, clearing leftover invisibility, then skill state and finisher
        // (their errors swallowed together), shield, golems, golem summon, and last the guard,
        // which sees every flag the skills set this tick.
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;
        zcEnsureVisible();

        try {
            cosmicStateTick(level);

            if (phase != 0) finisherControl(level);
        } catch (Throwable z) { /* 吞掉异常，防止 tick 崩溃 */ }
        zcShieldTick(level);
        zcGolemTick(level);
        zcTrySummonGolems(level);

        // 技能状态兜底：计时卡死时强制复位
        zcSkillStateGuard(level);
    }

    // 技能卡死兜底：各技能计时超阈值强制复位+解除悬浮
    private void zcSkillStateGuard(ServerLevel level) {
        // Each guard counter rises on every tick its skill stays active and resets on the first
        // idle tick, so only an unbroken run past the cap forces the end. Normal lengths sit well
        // below the caps: finisher 300 against 600, hover beam 90 against 240, jump slam 34
        // against 160. A forced finisher stop leaves the boss where it hangs, while endFinisher
        // would move it to the ground anchor.
        try {
            // 终结技：持续超过600tick则强制结束并进入冷却
            if (phase != 0) { finisherGuard++; if (finisherGuard > 600) { broadcast(level, "§c【宇宙哈基米】§7 终结技异常中断，已强制落地复位。"); phase = 0; phaseTick = 0; finisherGuard = 0; finisherCd = 1200; allyIds.clear(); this.m_20331_(false); this.m_20334_(0, 0, 0); } } else finisherGuard = 0;
            // Hover beam and slam are ended through their normal end methods (endAirBeam returns
            // to the start point, slamImpact hits the area); comet, pit escape, black hole and
            // phase are cleared directly.
            if (beamAirTicks > 0 || beamHovering) { airBeamGuard++; if (airBeamGuard > 240) { endAirBeam(level); airBeamGuard = 0; } } else airBeamGuard = 0;
            if (slamAir > 0) { slamGuard++; if (slamGuard > 160) { slamImpact(level); slamGuard = 0; } } else slamGuard = 0;
            if (zcCometStage > 0) { cometGuard++; if (cometGuard > 400) { zcCometStage = 0; zcCometTicks = 0; zcCometTarget = null; this.m_20242_(false); cometGuard = 0; } } else cometGuard = 0;
            if (pitEscapeTicks > 0) { pitGuard++; if (pitGuard > 200) { pitEscapeTicks = 0; this.m_20242_(false); pitGuard = 0; } } else pitGuard = 0;
            if (blackHoleTicks > 0) { blackHoleGuard++; if (blackHoleGuard > 240) { blackHoleTicks = 0; blackHoleGuard = 0; } } else blackHoleGuard = 0;
            if (zcPhaseTicks > 0) { phaseGuard++; if (phaseGuard > 90) { zcEndPhase(level); phaseGuard = 0; } } else phaseGuard = 0;

            // 无任何技能进行时才解除悬浮/无敌/隐身等状态
            boolean busy = phase != 0 || beamAirTicks > 0 || beamHovering || slamAir > 0
                    || zcCometStage > 0 || pitEscapeTicks > 0 || zcPhaseTicks > 0;
            // busy covers the skills that set the hover and visibility flags; the black hole moves
            // nothing and is left out. On a tick with none of them active, all those flags are
            // cleared, whatever set them.
            if (!busy) { f_19794_ = false; zcPhaseSetNoGrav = false; this.m_20242_(false); this.m_20331_(false); this.m_6842_(false); }
        } catch (Throwable ignored) {
            // 复位本身异常也吃掉并清状态
            phase = 0; beamHovering = false; f_19794_ = false; zcPhaseSetNoGrav = false;
            try { this.m_20242_(false); this.m_20331_(false); this.m_6842_(false); } catch (Throwable ignored2) {}
        }
    }

    private void cosmicStateTick(ServerLevel level) {
        // Assist-only instances, which summonHalfClones makes of its clones, only regenerate; none
        // of the skills below run for them.
        if (isAssistOnly()) {
            ZcRules.regen(this, f_19797_, 2f, isDowned()); return;
        }
        // Every cooldown moves one tick before any skill reads it, so a cooldown set to N blocks
        // its skill for N ticks.
        if (clawSwingAnim > 0) clawSwingAnim--;
        if (clawBlockWindow > 0) clawBlockWindow--;
        if (clawBlockCd > 0) clawBlockCd--;
        if (cDashCd > 0) cDashCd--;
        if (cShockCd > 0) cShockCd--;
        if (cPierceCd > 0) cPierceCd--;
        if (cSpinCd > 0) cSpinCd--;
        if (cSlamCd > 0) cSlamCd--;
        if (cAuraCd > 0) cAuraCd--;
        if (beamAirCd > 0) beamAirCd--;
        if (diffuseCd > 0) diffuseCd--;
        if (reTargetCd > 0) reTargetCd--;
        if (eatCd > 0) eatCd--;
        if (blackHoleCd > 0) blackHoleCd--;
        if (cannonCd > 0) cannonCd--;
        if (zcLungeCd > 0) zcLungeCd--;
        if (zcIceBombCd > 0) zcIceBombCd--;
        if (zcRollCd > 0) zcRollCd--;
        if (zcOrbCd > 0) zcOrbCd--;
        if (zcSlapCd > 0) zcSlapCd--;
        if (zcSkillLuckTicks > 0) zcSkillLuckTicks--;

        if (crushCd > 0) crushCd--;
        if (crushTicks > 0) crushTick(level);
        zcGrowthTick(level);
        zcComboTick(level);
        ZcRules.regen(this, f_19797_, 3f, isDowned());
        if (f_19797_ % 100 == 0) ZcRules.fx(this, "regeneration", 120, 0, true, false, false);

        // Health fraction, 1.0 when max health is 0. Thresholds read from it: below 0.5 domain and
        // clones, 0.3 or less comet, below 0.25 retreat and shockwave, below 0.2 eternal domain,
        // below 0.1 finisher inside idleCosmic.
        double hp = m_21233_() > 0 ? (m_21223_() / m_21233_()) : 1.0;
        // eternalUsed is set before the call, so an error inside cannot make it run again.
        if (hp < 0.2f && !eternalUsed && phase == 0) { eternalUsed = true; startEternalDomain(level); }
        if (eternalTicks > 0) eternalDomainTick(level);
        if (blackHoleTicks > 0) blackHoleTick(level);
        combatDecide(level, hp);

        // 半血以下：持续刷新领域，首次召唤分身
        if (hp < 0.50) {
            domainTicks = 100;
            if (!halfCloneUsed) { halfCloneUsed = true; summonHalfClones(level); }
        }
        if (domainTicks > 0) { domainTicks--; cosmicDomainTick(level); }

        // In water, waterSprint steers toward the target.
        if (this.m_20069_()) waterSprint(level);
        if (reTargetCd <= 0) { reTargetCd = 10; autoRetarget(level); }

        if (beamAirTicks > 0) airBeamTrack(level);
        if (slamAir > 0) slamAirTick(level);
        if (diffuseRadius > 0) diffuseShockwaveTick(level);
        // 地形脱困：冷却到期且无技能进行时才检测；已在脱困中则继续
        if (pitCheckCd > 0) pitCheckCd--;
        // A running escape continues; otherwise detection runs every 20 ticks, only on land with
        // no finisher, beam or slam.
        if (pitEscapeTicks > 0) pitEscapeTick(level);
        else if (pitCheckCd <= 0 && phase == 0 && beamAirTicks <= 0 && slamAir <= 0
                && !this.m_20069_()) { pitCheckCd = 20; pitEscapeDetect(level); }
        // Comet once, at 30% health or less, with phase 0 and a live target.
        if (!zcCometUsed && hp <= 0.3f && phase == 0 && m_5448_() != null && m_5448_().m_6084_()) { zcCometUsed = true; zcStartComet(level, m_5448_()); }
        if (zcCometStage > 0) zcCometTick(level);

        LivingEntity tgt = m_5448_();
        // Every skill is called each tick while a live target exists; each checks its own
        // cooldown, range and chance, so most calls return at once. Lunge, ice bomb and orbs roll
        // here per tick, and with luck active 0.36 becomes 0.46 and 0.03 becomes 0.13.
        if (tgt != null && tgt.m_6084_()) {
            cosmicJumpSlam(level, tgt);
            cosmicDash(level, tgt);
            cosmicShockwave(level);
            cosmicPierce(level, tgt);
            cosmicClawSpin(level);
            cosmicCannon(level, tgt);
            if (zcLungeCd <= 0 && f_19796_.m_188500_() < zcLuck(0.36f)) zcCosmicLunge(level, tgt);
            if (zcIceBombCd <= 0 && f_19796_.m_188500_() < zcLuck(0.03f)) zcIceBomb(level, tgt);
            if (zcOrbCd <= 0 && this.m_20280_(tgt) > 6.0 && f_19796_.m_188500_() < zcLuck(0.10f)) zcCosmicOrbs(level, tgt);
        }
        // Idle routines and the finisher countdown only without a finisher; the aura runs in every
        // phase.
        if (phase == 0) idleCosmic(level);
        cosmicAura(level);
    }


    // 黑洞：在前方6~10格处生成，10%概率触发
    private void tryStartBlackHole(ServerLevel level) {
        // Needs cooldown 0, no black hole running and a 10% roll; the 360 cooldown is set only
        // when it fires. Yaw in degrees times π/180 gives the forward vector (-sin, cos), and the
        // centre sits 6 to 10 blocks ahead and 1 above the feet. idleCosmic calls this only when
        // there is no live target.
        if (blackHoleCd > 0 || blackHoleTicks > 0 || f_19796_.m_188500_() >= 0.1f) return;
        blackHoleCd = 360;
        float yaw = m_146908_() * 0.017453292f;
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double dist = 6.0 + f_19796_.m_188500_() * 4.0;
        blackHoleX = m_20185_() + fx * dist;
        blackHoleY = m_20186_() + 1.0;
        blackHoleZ = m_20189_() + fz * dist;
        blackHoleTicks = 100;
        level.m_6263_(null, blackHoleX, blackHoleY, blackHoleZ, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.5f);
    }

    /* ================= 黑洞领域辅助 ================= */

    /** 黑洞领域：持续强力吸入 + 真伤 + 有限破坏范围内方块。 */
    private void blackHoleTick(ServerLevel level) {
        // Each tick: a shrinking particle swirl, pull and damage, block removal every 3 ticks,
        // then the countdown. The swirl radius 2.4 × ticks/100 + 0.3 runs from 2.7 at 100 ticks to
        // 1.5 at 50 and about 0.32 at the end.
        double bx = blackHoleX, by = blackHoleY, bz = blackHoleZ;
        ParticleOptions portal = ZcRules.particle("portal");
        ParticleOptions endRod = ZcRules.particle("end_rod");
        ParticleOptions walk = ZcRules.particle("squid_ink");
        double swirl = blackHoleTicks;
        for (int i = 0; i < 14; i++) {
            double a = i / 14.0 * Math.PI * 2 + swirl * 0.35;
            double r = 2.4 * (blackHoleTicks / 100.0) + 0.3;
            double ex = bx + Math.cos(a) * r;
            double ey = by + Math.sin(a * 1.7) * r * 0.7;
            double ez = bz + Math.sin(a) * r;
            if (portal != null) level.m_8767_(portal, ex, ey, ez, 1, 0, 0, 0, 0);
            if (i % 2 == 0 && endRod != null) level.m_8767_(endRod, ex, ey, ez, 1, 0.05, 0.05, 0.05, 0.02);
        }
        if (portal != null) level.m_8767_(portal, bx, by, bz, 6, 1.6, 1.6, 1.6, 0.02);
        if (walk != null) level.m_8767_(walk, bx, by, bz, 1, 0, 0, 0, 0);
        // 吸入 + 真伤
        AABB zone = new AABB(bx, by, bz, bx, by, bz).m_82400_(3.2);
        // Non-friendly entities within 3.2 of the centre keep 80% of their motion and gain 0.35
        // horizontally and 0.25 vertically toward it plus 0.15 lift; the pull is applied only when
        // m_165924_ of the unit direction exceeds 0.2. Every 10 ticks they also take 4 true
        // damage, ten hits over the full 100 ticks.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, zone,
                le -> le != null && !cosmicFriendly(le))) {
            if (e == this || !e.m_6084_()) continue;
            Vec3 pull = new Vec3(bx - e.m_20185_(), by - e.m_20186_(), bz - e.m_20189_()).m_82541_();
            if (pull.m_165924_() > 0.2) e.m_20334_(e.m_20184_().f_82479_ * 0.8 + pull.f_82479_ * 0.35,
                    e.m_20184_().f_82480_ * 0.8 + pull.f_82480_ * 0.25 + 0.15, e.m_20184_().f_82481_ * 0.8 + pull.f_82481_ * 0.35);
            if (blackHoleTicks % 10 == 0) e.m_6469_(zcTrueDamage(), 4f); // 黑洞真伤
        }
        // 有限破坏：每 3 tick 最多破坏 8 个可破坏方块
        if (blackHoleTicks % 3 == 0) {
            // Tries 14 fixed offsets around the centre cell and removes up to 8 per pass. Cells
            // within one column of the boss at or below its feet are kept so it does not dig out
            // its own footing; unbreakable, air, falling and hardness-50-or-more blocks are
            // skipped.
            int ix = (int) Math.floor(bx), iy = (int) Math.floor(by), iz = (int) Math.floor(bz);
            int broken = 0;
            int[][] off = {{1,0,0},{-1,0,0},{0,0,1},{0,0,-1},{0,1,0},{0,-1,0},{1,1,0},{-1,1,0},{0,1,1},{0,1,-1},{2,0,0},{-2,0,0},{0,0,2},{0,0,-2}};
            for (int[] o : off) {
                if (broken >= 8) break;
                BlockPos cand = new BlockPos(ix + o[0], iy + o[1], iz + o[2]);
                // 不挖自身脚下
                if (Math.abs(ix + o[0] - (int) Math.floor(m_20185_())) <= 1 && Math.abs(iz + o[2] - (int) Math.floor(m_20189_())) <= 1 && iy + o[1] <= (int) Math.floor(m_20186_())) continue;
                if (zcIsUnbreakableStatic(level, cand)) continue;
                BlockState st = level.m_8055_(cand);
                if (st.m_60795_() || st.m_60734_() instanceof FallingBlock) continue;
                float h = st.m_60792_(level, cand);
                if (h < 0 || h >= 50f) continue;
                if (level.m_7471_(cand, false)) { broken++; ParticleOptions sm = ZcRules.particle("smoke"); if (sm != null) level.m_8767_(sm, cand.m_123341_() + 0.5, cand.m_123342_() + 0.5, cand.m_123343_() + 0.5, 8, 0.3, 0.3, 0.3, 0.02); }
            }
        }
        blackHoleTicks--;
        // The closing burst plays on the last tick.
        if (blackHoleTicks <= 0) {
            ParticleOptions boom = ZcRules.particle("explosion");
            if (boom != null) level.m_8767_(boom, bx, by, bz, 40, 0.5, 0.5, 0.5, 0.1);
            level.m_6263_(null, bx, by, bz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.4f);
        }
    }

    /** 宇宙炮：清线 + 对目标落雷 + 减速 debuff + 最大生命 5% 真伤。 */
    private void cosmicCannon(ServerLevel level, LivingEntity tgt) {
        // Squared range 2 to 400, roughly 1.4 to 20 blocks, then a 20% roll per call; the 120-tick
        // cooldown starts only on a shot.
        if (cannonCd > 0 || tgt == null || !tgt.m_6084_()) return;
        double d = this.m_20280_(tgt);
        if (d > 400 || d < 2) return;
        if (this.f_19796_.m_188500_() >= 0.2f) return;
        cannonCd = 120;
        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;
        Vec3 start = this.m_146892_();
        Vec3 dir = new Vec3(tgt.m_20185_() - start.f_82479_, (tgt.m_20186_() + 0.6) - start.f_82480_,
                tgt.m_20189_() - start.f_82481_).m_82541_();
        // 清线（宽射线）
        double total = Math.sqrt(d) + 2;
        // The line runs 2 blocks past the target. Example: a target 10 blocks away gives total 12,
        // so samples 2 to 23, every half block from 1 to 11.5 blocks out.
        beamLineWide(level, start, dir, total);
        List<LivingEntity> hit = new ArrayList<>();
        int brk = 14;
        // Each sample tests a box 1 block around it, and hit keeps each entity to one set of hits
        // per shot. A hit deals 0.8 × attack, 4 true, and 5% of its own max health as true damage:
        // attack 20 on a 200-health target gives 16, 4 and 10.
        for (int i = 2, maxSteps = (int) (total * 2); i < maxSteps; i++) {
            double px = start.f_82479_ + dir.f_82479_ * i * 0.5;
            double py = start.f_82480_ + dir.f_82480_ * i * 0.5;
            double pz = start.f_82481_ + dir.f_82481_ * i * 0.5;
            AABB seg = new AABB(px, py, pz, px, py, pz).m_82400_(1.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, seg,
                    le -> le != null && !cosmicFriendly(le))) {
                if (e == this || !e.m_6084_() || hit.contains(e)) continue;
                hit.add(e);
                e.m_6469_(zcMobDamage(), (float) (attackBase() * 0.8));
                e.m_6469_(zcTrueDamage(), 4f);
                e.m_6469_(zcTrueDamage(), (float) (e.m_21233_() * 0.05));
                ZcRules.fx(e, "slowness", 60, 2, false, true, true);
                Vec3 pl = dir.m_82490_(1.0); e.m_20334_(pl.f_82479_ * 0.8, 0.5, pl.f_82481_ * 0.8);
            }
            // 破沿线方块
            if (brk > 0 && i % 2 == 0) {
                // Block removal uses every second sample, up to 14 blocks, and only above the
                // boss's foot level, so the shot does not cut its floor.
                BlockPos bp = new BlockPos((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
                if (!zcIsUnbreakableStatic(level, bp) && bp.m_123342_() > (int) Math.floor(m_20186_())) {
                    float h = level.m_8055_(bp).m_60792_(level, bp); if (h >= 0 && h < 50f && level.m_7471_(bp, false)) brk--;
                }
            }
        }
        // 对目标落雷
        strikeLightning(level, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_());
        level.m_8767_(ParticleTypes.f_123782_, tgt.m_20185_(), tgt.m_20186_() + 0.8, tgt.m_20189_(), 30, 0.5, 0.6, 0.5, 0.15);
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_12317_, SoundSource.HOSTILE, 2.2f, 0.7f);
    }

    /** 永恒完美宇宙：开启永恒领域 + 召唤五只元素猫助战。 */
    private void startEternalDomain(ServerLevel level) {
        // Lasts 1200 ticks, and eternalDomainTick refills that while a target lives.
        eternalTicks = 1200;
        // 脚下圆形平台，只填空气
        int R = 7; int cx = (int) Math.floor(m_20185_()), y = (int) Math.floor(m_20186_()) - 1, cz = (int) Math.floor(m_20189_());
        // Fills the air cells of a radius-7 disc one block below the feet, dx²+dz² ≤ 49 or 149
        // cells, with the block from zcWeixinBlockState; existing blocks stay, and nothing is
        // placed if it returns null.
        BlockState bs = zcWeixinBlockState();
        if (bs != null) for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
            if (dx * dx + dz * dz > R * R) continue;
            BlockPos bp = new BlockPos(cx + dx, y, cz + dz);
            if (level.m_8055_(bp).m_60795_()) level.m_7731_(bp, bs, 3);
        }
        // Five allies are summoned at the boss against its current target, which may be null.
        // Their UUIDs go to eternalAllyIds, separate from allyIds, so isUltimateTarget does not
        // exclude them.
        LivingEntity tgt = this.m_5448_();
        summonEternalAlly(level, Element.FIRE, tgt);
        summonEternalAlly(level, Element.ICE, tgt);
        summonEternalAlly(level, Element.METAL, tgt);
        summonEternalAlly(level, Element.WOOD, tgt);
        summonEternalAlly(level, Element.WATER, tgt);
        level.m_8767_(ParticleTypes.f_123782_, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 80, 4.0, 1.5, 4.0, 0.1);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 2.4f, 0.6f);
        broadcast(level, "§b宇宙哈基米展开了【永恒完美宇宙】，元素猫集结助战！");
    }

    private void summonEternalAlly(ServerLevel level, Element el, LivingEntity tgt) {
        // A summon that fails or throws is skipped without stopping the others.
        try {
            ElementCatEntity a = summonElementalAlly(level, el, this.m_20185_(), this.m_20186_(), this.m_20189_(), tgt, 1200);
            if (a != null) eternalAllyIds.add(a.m_20148_());
        } catch (Throwable ignored) {}
    }

    /** 永恒领域维持：低耗粒子；目标存活时续满持续时间，否则逐 tick 衰减。 */
    private void eternalDomainTick(ServerLevel level) {
        // Runs the domain, draws a 24-point ring at radius 7 every 3 ticks that turns once per 60
        // ticks, and keeps eternalTicks at 1200 while a live target exists; without one the domain
        // ends 1200 ticks later.
        cosmicDomainTick(level);
        if (this.f_19797_ % 3 == 0) {
            ParticleOptions p = ZcRules.particle("end_rod");
            if (p != null) {
                double a = (this.f_19797_ % 60) / 60.0 * Math.PI * 2;
                for (int i = 0; i < 24; i++) {
                    double ang = a + i / 24.0 * Math.PI * 2, rr = 7;
                    level.m_8767_(p, this.m_20185_() + Math.cos(ang) * rr, this.m_20186_() + 0.15, this.m_20189_() + Math.sin(ang) * rr, 1, 0, 0, 0, 0);
                }
            }
        }
        LivingEntity tgt = this.m_5448_();
        if (tgt != null && tgt.m_6084_()) eternalTicks = 1200; else eternalTicks--;
    }

    /** 宽射线：双层粒子（末地烛 + 电火花）。 */
    private void beamLineWide(ServerLevel lvl, Vec3 s, Vec3 dir, double len) {
        // Samples every half block, len × 2 points, so a 12-block beam draws 24 points; each gets
        // a tight and a wider end-rod puff, every other one a spark.
        ParticleOptions outer = ZcRules.particle("end_rod");
        ParticleOptions inner = ZcRules.particle("electric_spark");
        int n = (int) (len * 2);
        for (int i = 0; i < n; i++) {
            double t = i * 0.5;
            double x = s.f_82479_ + dir.f_82479_ * t, y = s.f_82480_ + dir.f_82480_ * t, z = s.f_82481_ + dir.f_82481_ * t;
            if (outer != null) {
                lvl.m_8767_(outer, x, y, z, 6, 0.12, 0.12, 0.12, 0);   // 紧致内芯
                lvl.m_8767_(outer, x, y, z, 3, 0.28, 0.28, 0.28, 0.01); // 扩散外层（极光）
            }
            if (inner != null && i % 2 == 0) lvl.m_8767_(inner, x, y, z, 2, 0.2, 0.2, 0.2, 0.02); // 电光
        }
    }


    private void idleCosmic(ServerLevel level) {
        // Runs only in phase 0, so the finisher and storm cooldowns pause during a finisher.
        if (finisherCd > 0) finisherCd--;
        if (stormCd > 0) stormCd--;
        // 风暴：周期性对目标落雷 + 真伤
        if (stormCd <= 0) {
            stormCd = 160;
            LivingEntity tgt = this.m_5448_();
            // Without a live target, the storm takes the first matching entity in a 12-block box,
            // in list order rather than nearest; a strike then lands on 60% of periods.
            if (tgt == null || !tgt.m_6084_()) {
                // 无目标时就近挑选一个可攻击对象
                List<LivingEntity> arr = level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(12),
                        e -> isUltimateTarget(e) && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity));
                if (!arr.isEmpty()) tgt = arr.get(0);
            }
            if (tgt != null && tgt.m_6084_() && this.f_19796_.m_188500_() < 0.6) {
                strikeLightning(level, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_());
                try { tgt.m_6469_(zcTrueDamage(), 8); ZcRules.fx(tgt, "slowness", 60, 1, false, true, true); } catch (Throwable ignored) {}
            }
        }
        // 环绕微光 + 周期电光
        if (this.f_19797_ % 2 == 0) {
            // The angle is tickCount mod 360 taken as degrees, so the 0.9-radius orbit turns once
            // every 360 ticks.
            double a = (this.f_19797_ % 360) * Math.PI / 180 / 1.0;
            double rr = 0.9;
            double px = Math.cos(a) * rr, pz = Math.sin(a) * rr;
            ParticleOptions endr = ZcRules.particle("end_rod");
            if (endr != null) level.m_8767_(endr, this.m_20185_() + px, this.m_20186_() + 0.7, this.m_20189_() + pz, 2, 0.05, 0.12, 0.05, 0.0);
            if (this.f_19797_ % 6 == 0) {
                ParticleOptions sc = ZcRules.particle("electric_spark");
                if (sc != null) level.m_8767_(sc, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 3, 0.5, 0.4, 0.5, 0.02);
            }
        }
        // 目标丢失时：尝试黑洞领域技
        LivingEntity t2 = this.m_5448_();
        // The black hole is tried only when there is no live target.
        if (t2 == null || !t2.m_6084_()) tryStartBlackHole(level);
        // 濒死（10%）→ 终结技
        if (this.m_21233_() > 0 && this.m_21223_() / this.m_21233_() < 0.10 && finisherCd <= 0) {
            startFinisher(level);
        }
    }

    private void startFinisher(ServerLevel level) {
        // Anchors the finisher at the current spot, picks the beam target, drops the AI target so
        // melee goals stop, sets m_20331_ (endFinisher clears it) and stops motion; phaseTick 0
        // makes the rise start from the ground.
        phase = 1; phaseTick = 0;
        groundX = this.m_20185_(); groundY = this.m_20186_(); groundZ = this.m_20189_();
        apexX = groundX; apexY = groundY + 15; apexZ = groundZ;
        beamTarget = pickBeamTarget(level);
        this.m_6710_(null);
        this.m_20331_(true);
        this.m_20334_(0, 0, 0);
        level.m_6263_(null, groundX, groundY + 1, groundZ, SoundEvents.f_11787_, SoundSource.HOSTILE, 1.4f, 0.6f);
        spawnRing(level, groundX, groundY + 0.2, groundZ, "enchant", 60);
    }

    /** 选取第二阶段射线的锁定目标：范围内（水平 26 格、垂直 16 格）距离最近的终极目标。 */
    private LivingEntity pickBeamTarget(ServerLevel level) {
        // Nearest accepted entity in a box 26 blocks out horizontally and 16 vertically, further
        // limited by the starting bestD of 676 to 26 blocks, so box corners beyond that are
        // excluded. Returns null when none qualifies.
        LivingEntity best = null;
        double bestD = 26 * 26;
        AABB box = new AABB(
                m_20185_() - 26, m_20186_() - 16, m_20189_() - 26, m_20185_() + 26, m_20186_() + 16, m_20189_() + 26);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, this::isUltimateTarget)) {
            double d = e.m_20280_(this);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /** 第二阶段：天顶发光点绕地面中心盘旋，并朝锁定目标平滑转向。 */
    private void steerApexToTarget(ServerLevel level) {
        // Replaces a dead target or one beyond 34 blocks, so a target may stray between 26 and 34
        // blocks without being swapped.
        if (beamTarget == null || !beamTarget.m_6084_()
                || beamTarget.m_20280_(this) > 34.0 * 34.0) {     // 目标丢失则换人
            beamTarget = pickBeamTarget(level);
        }
        // 绕地面中心盘旋（半径 2.5 格，慢速），让射线划过更多区域
        double orbitR = 2.5;
        // At 0.045 radians per tick the apex goes once around its 2.5-block circle in about 140
        // ticks.
        double ang = this.f_19797_ * 0.045;
        apexX = groundX + Math.cos(ang) * orbitR;
        apexZ = groundZ + Math.sin(ang) * orbitR;
        if (beamTarget == null) return;
        double tx = beamTarget.m_20185_(), ty = beamTarget.m_20186_() + 1.0, tz = beamTarget.m_20189_();
        double dx = tx - apexX, dy = ty - apexY, dz = tz - apexZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // atan2(dz, dx) − 90 turns the world angle into Minecraft yaw; pitch is clamped to ±85.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
        float targetPitch = (float) (-Math.atan2(dy, Math.max(0.001, horiz)) * 180.0 / Math.PI);
        targetPitch = Math.max(-85f, Math.min(85f, targetPitch));
        // 平滑转向（避免瞬间甩头）
        this.m_146922_(this.m_146908_() + wrapDeg(targetYaw - this.m_146908_()) * 0.35f);
        this.m_146926_(this.m_146909_() + (targetPitch - this.m_146909_()) * 0.35f);
        // Yaw above moves 35% of the wrapped difference per tick, so from 100° off it turns 35°,
        // then about 23°. Copying the yaw into f_19859_ and f_20883_ keeps those rotation fields
        // equal to it.
        this.f_19859_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();
    }

    private void finisherControl(ServerLevel level) {
        // Stage 1 places the boss 15 × phaseTick/26 above the anchor each tick with motion zeroed,
        // so tick 13 puts it 7.5 up. Stage 2 holds the orbiting apex for 240 ticks with the beam
        // each tick, a ring every 3, area damage every 10 (24 pulses) and ground breaking every
        // 20. Stage 3 sinks linearly and ends after 34 ticks or within 0.2 of groundY.
        phaseTick++;
        if (phase == 1) {
            // 升空 26 tick
            steerApexToTarget(level);
            double progress = Math.min(1.0, phaseTick / 26.0);
            double y = groundY + 15 * progress;
            this.m_6034_(apexX, y, apexZ);
            this.m_20334_(0, 0, 0);
            beamColumnParticles(level, apexX, y, apexZ, 6);
            if (phaseTick >= 26) {
                phase = 2; phaseTick = 0;
                // At the top the boss snaps to the apex and summons three allies once.
                this.m_6034_(apexX, apexY, apexZ);
                summonAllies(level);
                level.m_6263_(null, apexX, apexY, apexZ, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.7f);
            }
        } else if (phase == 2) {
            // 极光领域 240 tick（12s）
            steerApexToTarget(level);
            this.m_6034_(apexX, apexY, apexZ);
            this.m_20334_(0, 0, 0);
            beamColumnParticles(level, apexX, apexY, apexZ, 18);
            auroraBeam(level);
            if (phaseTick % 3 == 0) {
                spawnRing(level, apexX, apexY - 0.4, apexZ, "end_rod", 36);
            }
            if (phaseTick % 10 == 0) auroraDamage(level);
            if (phaseTick % 20 == 0) {
                // Breaks blocks around the apex column at ground level within radius 2 and below
                // hardness 50; the sound plays only when something broke.
                if (breakAround(level, new BlockPos((int) Math.floor(apexX), (int) Math.floor(groundY), (int) Math.floor(apexZ)), 2, 50f, 60) > 0) {
                    level.m_6263_(null, apexX, groundY + 1, apexZ, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 0.5f);
                }
            }
            if (phaseTick >= 240) { phase = 3; phaseTick = 0; }
        } else if (phase == 3) {
            // 坠落 34 tick
            double progress = Math.min(1.0, phaseTick / 34.0);
            double y = apexY - 15 * progress;
            this.m_6034_(apexX, y, apexZ);
            this.m_20334_(0, 0, 0);
            beamColumnParticles(level, apexX, y, apexZ, 6);
            if (phaseTick >= 34 || y <= groundY + 0.2) endFinisher(level);
        }
    }

    // =======================================================
    // 阶段结束：回到地面 + 重置状态
    // =======================================================
    private void endFinisher(ServerLevel level) {
        // 阶段结束：跃迁回地面，避免卡在空中
        this.m_6034_(groundX, groundY, groundZ);
        this.m_20331_(false);
        this.m_20334_(0, 0, 0);

        // 阶段清理
        phase = 0;
        phaseTick = 0;
        // 1200 ticks, one minute, before idleCosmic may start another finisher.
        finisherCd = 20 * 60;

        allyIds.clear();

        // 血量低于上限 30% 时回补到 30%
        try {
            // Health is raised to 30% of max when below it, never lowered: max 400 leaves at least
            // 120.
            double threshold = this.m_21233_() * 0.3;
            if (this.m_21223_() < threshold) {
                this.m_21153_((float) threshold);
            }
        } catch (Throwable ignored) {}

        spawnRing(level, groundX, groundY + 0.3, groundZ, "end_rod", 40);
        level.m_6263_(null, groundX, groundY + 1.0, groundZ, SoundEvents.f_12513_, SoundSource.HOSTILE, 1.2f, 1.4f);
    }

    // =======================================================
    // 极光柱光束（每 tick）
    // =======================================================
    private void auroraBeam(ServerLevel level) {
        // Draws the beam from the eye to one block above the target's feet, at least 4 blocks
        // long, and every other tick a burst and a 10-point ring at the end point that turns 0.25
        // radians per stage tick.
        LivingEntity t = beamTarget;
        if (t == null || !t.m_6084_()) return;

        Vec3 start = this.m_146892_();
        Vec3 end = new Vec3(t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_());

        Vec3 dir = end.m_82546_(start);
        double dist = Math.max(4.0, dir.m_82553_());
        Vec3 n = dir.m_82541_();

        beamLineWide(level, start, n, dist);
        beamLine(level, start, end, 40);

        if ((this.f_19797_ % 2) == 0) {
            ParticleOptions end_rod = ZcRules.particle("end_rod");
            if (end_rod != null) {
                level.m_8767_(end_rod, end.f_82479_, end.f_82480_, end.f_82481_, 22, 0.35, 0.35, 0.35, 0.12);
                for (int i = 0; i < 10; i++) {
                    double a = (i / 10.0) * (Math.PI * 2) + phaseTick * 0.25;
                    level.m_8767_(end_rod, end.f_82479_ + Math.cos(a) * 1.4, end.f_82480_,
                            end.f_82481_ + Math.sin(a) * 1.4, 1, 0, 0, 0, 0);
                }
            }
            ParticleOptions spark = ZcRules.particle("electric_spark");
            if (spark != null) {
                level.m_8767_(spark, end.f_82479_, end.f_82480_, end.f_82481_, 12, 0.3, 0.3, 0.3, 0.06);
            }
        }

        // Every 5 stage ticks the target takes 8 + 0.5% of its max health as true damage (max 200
        // gives 9), only if isUltimateTarget accepts it, so a player is hit only while it equals
        // m_21214_().
        if ((phaseTick % 5) == 0 && isUltimateTarget(t)) {
            try {
                t.m_6469_(zcTrueDamage(), 8.0f + (float)(t.m_21233_() * 0.005));
                ZcRules.fx(t, "glowing", 80, 0, false, true, true);
            } catch (Throwable ignored) {}
        }
    }

    // =======================================================
    // 极光柱范围伤害 + 雷击
    // =======================================================
    private void auroraDamage(ServerLevel level) {
        // Box 24 blocks wide around the apex, from 2 below groundY to 2 above the apex. Each
        // target takes 15 + 1% of max health as true damage (max 300 gives 18), is thrown outward
        // 0.9 and up 1.15, and loses the 3×3, three-deep column under it.
        AABB box = new AABB(apexX - 12, groundY - 2, apexZ - 12, apexX + 12, apexY + 2, apexZ + 12);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, le -> isUltimateTarget(le));
        DamageSource src = zcTrueDamage();
        for (LivingEntity e : ents) {
            try {
                e.m_6469_(src, 15.0f + (float)(e.m_21233_() * 0.01));
                ZcRules.fx(e, "wither", 60, 1, false, true, true);
                ZcRules.fx(e, "slowness", 60, 3, false, true, true);
                ZcRules.fx(e, "weakness", 60, 2, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 60, 2, false, true, true);
                ZcRules.fx(e, "glowing", 60, 0, false, true, true);

                Vec3 v = e.m_20182_().m_82546_(new Vec3(apexX, e.m_20186_(), apexZ)).m_82541_();
                e.m_20334_(v.f_82479_ * 0.9, 1.15, v.f_82481_ * 0.9);

                breakColumn(level, BlockPos.m_274561_(e.m_20185_(), e.m_20186_(), e.m_20189_()), 1, 2, 50.0f, 60);
            } catch (Throwable ignored) {}
        }

        // One or two bolts at a random angle with a radius uniform in 0 to 12, which puts more
        // strikes per area near the centre.
        int bolts = 1 + level.f_46441_.m_188503_(2);
        for (int i = 0; i < bolts; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double r = level.f_46441_.m_188500_() * 12.0;
            double x = apexX + Math.cos(a) * r;
            double z = apexZ + Math.sin(a) * r;
            strikeLightning(level, x, groundY, z);
        }
    }

    // =======================================================
    // 目标判定
    // =======================================================
    private boolean isUltimateTarget(LivingEntity e) {
        // Filter used by the area skills. Players count only while equal to m_21214_(). Among
        // other entities only finisher allies and own golems are excluded, so partner cats, meme
        // beasts and eternal-domain allies pass here, unlike in cosmicFriendly.
        try {
            if (e == null) return false;
            if (e == this) return false;
            if (!e.m_6084_()) return false;
            if (e.m_5833_()) return false;
            if (e instanceof ArmorStand) return false;

            // 玩家：仅当其为本实体最近攻击的对象时才算目标
            if (e instanceof Player) {
                return this.m_21214_() == e;
            }
            // 召唤的友军与自家傀儡不受击
            if (allyIds.contains(e.m_20148_())) return false;
            return !zcIsOwnGolem(e);
        } catch (Throwable t) {
            return false;
        }
    }

    // =======================================================
    // 六系召唤
    // =======================================================
    private void summonAllies(ServerLevel level) {
        // Replaces any earlier allies. Three consecutive elements from a random start in the
        // six-entry ring, so start 4 gives WATER, SHADOW, ICE; they stand 2.2 blocks from the
        // ground anchor at 120° steps on groundY, not at the apex.
        allyIds.clear();

        Element[] seq = new Element[] {
                Element.ICE, Element.FIRE, Element.METAL,
                Element.WOOD, Element.WATER, Element.SHADOW
        };

        // Without an AI target, which startFinisher clears, the first accepted non-partner entity
        // in a 16-block box is passed on; it may stay null.
        LivingEntity t = this.m_5448_();
        if (t == null) {
            AABB box = this.m_20191_().m_82400_(16.0);
            List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, e ->
                    isUltimateTarget(e)
                            && !(e instanceof ElementCatEntity)
                            && !(e instanceof MemeBeastEntity)
                            && !(e instanceof HotStarEntity)
            );
            if (!ents.isEmpty()) t = ents.get(0);
        }

        int durSec = 274;
        int start = f_19796_.m_188503_(seq.length);
        for (int i = 0; i < 3; i++) {
            Element el = seq[(i + start) % seq.length];
            double a = (i / 3.0) * Math.PI * 2.0;
            double rr = 2.2;
            double sx = groundX + Math.cos(a) * rr;
            double sz = groundZ + Math.sin(a) * rr;
            ElementCatEntity cat = summonElementalAlly(level, el, sx, groundY, sz, t, durSec);
            if (cat != null) allyIds.add(cat.m_20148_());
        }
    }

    // =======================================================
    // 宇宙重力碾压
    // =======================================================

    /** 按几率尝试触发碾压 */
    private void tryGravityCrush(ServerLevel level, LivingEntity target) {
        try {
            // Skips while a crush runs or cools down, or the boss is downed or sitting. Chance is
            // CRUSH_CHANCE plus OVERLOAD_CRUSH_BONUS when health is below OVERLOAD_HP, so 0.15 and
            // 0.2 give 0.35. Success opens a 40-tick window owing CRUSH_HITS hits.
            if (level == null) return;
            if (target == null || !target.m_6084_()) return;
            if (crushCd > 0 || crushTicks > 0) return;
            if (isDowned() || isSitting()) return;

            double chance = HajimiConfig.CRUSH_CHANCE.get();
            double max = this.m_21233_();
            if (max > 0 && (this.m_21223_() / max) < HajimiConfig.OVERLOAD_HP.get()) {
                chance += HajimiConfig.OVERLOAD_CRUSH_BONUS.get();
            }
            if (f_19796_.m_188500_() >= chance) return;

            crushTarget = target;
            crushHitsLeft = HajimiConfig.CRUSH_HITS.get();
            crushTicks = 40;
            crushCd = HajimiConfig.CRUSH_COOLDOWN.get();

            // 触发特效/音效
            double cx = target.m_20185_();
            double cy = target.m_20186_();
            double cz = target.m_20189_();

            level.m_6263_(null, cx, cy, cz, HajimiSounds.COSMIC_CRUSH.get(), SoundSource.HOSTILE, 1.6f, 0.45f);
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2f, 1.5f);

            for (int i = 0; i < 3; i++) {
                spawnRing(level, cx, cy + 0.5 + i, cz, "cloud", 26);
            }

            // 螺旋上升视觉
            ParticleOptions guard = ZcRules.particle("end_rod");
            if (guard != null) {
                // 40 points climb 3 blocks over three turns while the radius shrinks from 1.5
                // toward 0.6.
                for (int i = 0; i < 40; i++) {
                    double ang = (i / 40.0) * Math.PI * 6;
                    double r = 1.5 - (i / 40.0) * 0.9;
                    double x = cx + Math.cos(ang) * r;
                    double y = cy + (i / 40.0) * 3.0;
                    double z = cz + Math.sin(ang) * r;
                    level.m_8767_(guard, x, y, z, 1, 0.02, 0.06, 0.02, 0.0);
                }
            }

            ZeroCElemMod.logInfo("[宇宙哈基米] 触发宇宙重力碾压 -> " + target.m_7755_().getString());
        } catch (Throwable ignored) {}
    }

    private void crushTick(ServerLevel level) {
        // Ends at once when the level is null, the target is dead or it is an own golem. Otherwise
        // entities in a box 1.5 out and 3 up from the target, which includes the target unless it
        // is a HajimiEntity, are pulled 22% of the way to its centre with 0.2 lift each tick.
        try {
            if (level == null) { crushTicks = 0; return; }
            LivingEntity t = crushTarget;
            if (t == null || !t.m_6084_()) { crushTicks = 0; crushTarget = null; crushHitsLeft = 0; return; }
            if (zcIsOwnGolem(t)) { crushTicks = 0; crushTarget = null; crushHitsLeft = 0; return; }

            double cx = t.m_20185_();
            double cy = t.m_20186_();
            double cz = t.m_20189_();

            // 上吸视觉
            ParticleOptions dust = ZcRules.particle("cloud");
            if (dust != null) {
                double ang = (f_19797_ * 0.45) % (Math.PI * 2);
                for (int i = 0; i < 3; i++) {
                    double rr = 1.5 - i * 0.35;
                    level.m_8767_(dust, cx + Math.cos(ang + i) * rr, cy + 0.6 + i * 0.9, cz + Math.sin(ang + i) * rr, 4, 0.05, 0.10, 0.05, 0.0);
                }
            }

            // 轻微拉力到中心
            AABB box = new AABB(cx - 1.5, cy - 0.5, cz - 1.5, cx + 1.5, cy + 3.0, cz + 1.5);
            List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, e ->
                    e != this && e.m_6084_() && !(e instanceof HajimiEntity) && !zcIsOwnGolem(e)
            );
            for (LivingEntity e : ents) {
                try {
                    double dx = (cx - e.m_20185_()) * 0.22;
                    double dz = (cz - e.m_20189_()) * 0.22;
                    e.m_20334_(dx, 0.20, dz);
                    e.f_19812_ = true;
                } catch (Throwable ignored) {}
            }

            // 定时爆锤到目标
            int interval = Math.max(1, HajimiConfig.CRUSH_INTERVAL.get());
            // Hits land when the global tickCount is a multiple of CRUSH_INTERVAL, so the 40-tick
            // window fits at most 40/interval of them; with interval 10 only 4 land even if
            // CRUSH_HITS is larger. Each hit splits CRUSH_DMG_PER_HIT by CRUSH_ARMOR_PIERCE: 20
            // with 0.3 gives 14 mob damage and 6 true damage.
            if (crushHitsLeft > 0 && (f_19797_ % interval) == 0) {
                crushHitsLeft--;

                double totalDamage = HajimiConfig.CRUSH_DMG_PER_HIT.get();
                double pierceRatio = HajimiConfig.CRUSH_ARMOR_PIERCE.get();
                double pierce = totalDamage * pierceRatio;
                double nonPierce = totalDamage - pierce;

                if (nonPierce > 0) {
                    t.m_6469_(zcMobDamage(), com.ixdaro.zerocelem.ZcRules.capHit((float) nonPierce));
                }
                if (pierce > 0) {
                    t.m_6469_(zcTrueDamage(), com.ixdaro.zerocelem.ZcRules.capHit((float) pierce));
                }

                // 轻微撞击反馈
                ParticleOptions burst = ZcRules.particle("portal");
                if (burst != null) {
                    level.m_8767_(burst, cx, cy + 1.0, cz, 22, 0.7, 1.0, 0.7, 0.05);
                }
                level.m_6263_(null, cx, cy, cz, HajimiSounds.COSMIC_CRUSH_HIT.get(), SoundSource.HOSTILE, 1.0f, 0.7f);

                crushBreakWhitelisted(level, cx, cy, cz);

                if (crushHitsLeft <= 0) {
                    spawnRing(level, cx, cy + 1.0, cz, "end_rod", 34);
                    level.m_6263_(null, cx, cy, cz, HajimiSounds.COSMIC_CRUSH_END.get(), SoundSource.HOSTILE, 1.5f, 0.6f);
                }
            }
        } catch (Throwable ignored) {
            // 出错时直接结束碾压
            crushTicks = 0;
            crushTarget = null;
            crushHitsLeft = 0;
        } finally {
            // While the window is open it shrinks here on every call, errors included; closing it
            // drops the target and the hits still owed.
            if (crushTicks > 0) {
                crushTicks--;
                if (crushTicks <= 0) {
                    crushTarget = null;
                    crushHitsLeft = 0;
                }
            }
        }
    }

    private void crushBreakWhitelisted(ServerLevel level, double cx, double cy, double cz) {
        // Does nothing unless CRUSH_WHITELIST has entries and CRUSH_MAX_BLOCKS is positive. Scans
        // 3×3 columns from 2 below to 1 above the target's cell, 36 cells, breaking whitelisted
        // ones until the cap; m_7471_ gets true here where the other break helpers pass false.
        try {
            List<? extends String> whitelist = HajimiConfig.CRUSH_WHITELIST.get();
            if (whitelist == null || whitelist.isEmpty()) return;

            int maxBlocks = Math.max(0, HajimiConfig.CRUSH_MAX_BLOCKS.get());
            if (maxBlocks <= 0) return;

            BlockPos center = BlockPos.m_274561_(cx, cy, cz);
            for (int dx = -1; dx <= 1 && maxBlocks > 0; dx++) {
                for (int dy = -2; dy <= 1 && maxBlocks > 0; dy++) {
                    for (int dz = -1; dz <= 1 && maxBlocks > 0; dz++) {
                        BlockPos p = BlockPos.m_274561_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                        BlockState st = level.m_8055_(p);
                        if (st == null || st.m_60795_()) continue;
                        if (!isCrushWhitelisted(st, whitelist)) continue;
                        if (level.m_7471_(p, true)) {
                            maxBlocks--;
                            ParticleOptions dust = ZcRules.particle("poof");
                            if (dust != null) level.m_8767_(dust, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 6, 0.25, 0.25, 0.25, 0.02);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    private boolean isCrushWhitelisted(BlockState st, List<? extends String> whitelist) {
        // Hard-coded substrings reject blocks first even when whitelisted, such as any path
        // containing _bed. Entries are trimmed and lower-cased and match the full id or the path,
        // so minecraft:dirt and DIRT both match dirt.
        try {
            Block b = st.m_60734_();
            if (b == null) return false;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            if (rl == null) return false;
            String path = rl.m_135815_();
            if (path == null || path.isEmpty()) return false;
            String p = path;
            if (p.contains("bedrock") || p.contains("end_portal") || p.contains("command_block") ||
                    p.contains("barrier") || p.contains("structure_block") || p.contains("jigsaw") ||
                    p.contains("respawn_anchor") || p.contains("_bed") || p.contains("enchanting_table") ||
                    p.contains("weixin")) return false;
            String id = rl.toString();
            for (String w : whitelist) {
                if (w == null) continue;
                String raw = w.trim().toLowerCase();
                if (raw.isEmpty()) continue;
                // 白名单支持：完整 ID 或 方块 path（例如 dirt）
                if (raw.equals(id.toLowerCase()) || raw.equalsIgnoreCase(path)) return true;
            }
            return false;
        } catch (Throwable ignored) {}
        return false;
    }

    private void strikeLightning(ServerLevel level, double x, double y, double z) {
        // The bolt gets m_20874_(true) before being added; the thunder sound plays even when no
        // bolt could be created.
        try {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(x, y, z);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
            level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.1f);
        } catch (Throwable ignored) {}
    }

    private int breakColumn(ServerLevel level, BlockPos center, int r, int depth, float maxHardness, int maxBlocks) {
        // Removes blocks in a (2r+1)² square from the centre down depth cells, so r 1 and depth 2
        // cover 27 cells. Air, unbreakable blocks and hardness at or above maxHardness stay; the
        // count of removals is returned, and the particle is skipped for the block that reaches
        // maxBlocks.
        int broken = 0;
        try {
            for (int dx = -r; dx <= r && broken < maxBlocks; dx++) {
                for (int dz = -r; dz <= r && broken < maxBlocks; dz++) {
                    for (int dy = 0; dy >= -depth && broken < maxBlocks; dy--) {
                        BlockPos p = new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                        BlockState st = level.m_8055_(p);
                        if (st == null || st.m_60795_()) continue;
                        if (zcIsUnbreakable(level, p, st)) continue;
                        float hardness = st.m_60792_(level, p);
                        if (hardness < 0) continue;
                        if (hardness >= maxHardness) continue;
                        if (level.m_7471_(p, false)) {
                            broken++;
                            if (broken < maxBlocks) {
                                level.m_8767_(ParticleTypes.f_123813_, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 4, 0.2, 0.2, 0.2, 0.03);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return broken;
    }

    // ========== 挖开周围方块 ==========
    // 以 pos 为中心、radius 为半径的圆内（不含中心列），挖开 pos 同层与上方一格，最多 maxBreak 块。
    // 不挖不可破坏方块（硬度 < 0）及硬度 ≥ maxHardness 的方块。
    private int breakAround(ServerLevel level, BlockPos pos, int radius, float maxHardness, int maxBreak) {
        int broken = 0;
        // Radius 1 covers 4 columns (8 cells), radius 2 covers 12 (24 cells), radius 3 covers 28
        // (56 cells).
        try {
            int px = pos.m_123341_(), py = pos.m_123342_(), pz = pos.m_123343_();
            for (int dx = -radius; dx <= radius && broken < maxBreak; dx++) {
                for (int dz = -radius; dz <= radius && broken < maxBreak; dz++) {
                    if (dx == 0 && dz == 0) continue; // 跳过中心列
                    if (dx * dx + dz * dz > radius * radius) continue;
                    for (int dy = 0; dy <= 1 && broken < maxBreak; dy++) { // pos 与 pos 上方一格
                        BlockPos bp = new BlockPos(px + dx, py + dy, pz + dz);
                        BlockState bs = level.m_8055_(bp);
                        if (bs == null || bs.m_60795_()) continue; // 空气/无方块跳过
                        if (zcIsUnbreakable(level, bp, bs)) continue; // 不可破坏方块跳过
                        float hard = bs.m_60792_(level, bp);
                        if (hard < 0.0F) continue; // 基岩等不可破坏
                        if (hard >= maxHardness) continue; // 硬度上限内才挖
                        if (level.m_7471_(bp, false)) {
                            broken++;
                            level.m_8767_(ParticleTypes.f_123813_, bp.m_123341_() + 0.5, bp.m_123342_() + 0.5,
                                    bp.m_123343_() + 0.5, 4, 0.2, 0.2, 0.2, 0.03);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return broken;
    }

    // ========== 掉坑逃生 ==========
    // 仅移除可破坏且硬度低于 maxHardness 的阻挡方块。
    private boolean pitBreakWall(ServerLevel level, BlockPos p, float maxHardness) {
        // Returns true only when a block was actually removed.
        try {
            BlockState bs = level.m_8055_(p);
            if (bs == null || bs.m_60795_()) return false; // 空气无需挖
            if (zcIsUnbreakable(level, p, bs)) return false;       // 不可破坏方块
            float hard = bs.m_60792_(level, p);
            if (hard < 0.0F) return false;                    // 基岩等不可破坏
            if (hard >= maxHardness) return false;            // 过硬的方块
            if (level.m_7471_(p, false)) {
                level.m_8767_(ParticleTypes.f_123813_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                        p.m_123343_() + 0.5, 5, 0.25, 0.25, 0.25, 0.04);
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private void pitEscapeDetect(ServerLevel level) {
        try {
            // Pit test: standing on a solid block with two open cells above. Each of the 8
            // neighbour columns is scanned from 4 above to 4 below the feet, and counts when its
            // standing height is 1 to 4 above the boss. Two or more such columns start an escape
            // toward the lowest, the first found on ties. On flat ground neighbours stand at the
            // boss's height, so it does not trigger; at y 60 with neighbours at 61 and 62 it aims
            // for 61.
            if (!this.m_20096_() || !this.m_6084_()) return;
            int ex = (int) Math.floor(this.m_20185_()), ez = (int) Math.floor(this.m_20189_()), ey = (int) Math.floor(this.m_20186_());
            if (!zcSolid(level, new BlockPos(ex, ey - 1, ez))) return; // 脚下无方块
            if (zcSolid(level, new BlockPos(ex, ey + 1, ez))
                    || zcSolid(level, new BlockPos(ex, ey + 2, ez))) return; // 头顶封顶→非坑
            int gx = 0, gz = 0, groundY = Integer.MAX_VALUE, count = 0;
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                if (ox == 0 && oz == 0) continue;
                int nx = ex + ox, nz = ez + oz;
                int sy = zcColumnSurface(level, nx, nz, ey, ey + 4);
                if (sy == Integer.MIN_VALUE) continue;           // 该列无地表→跳过
                if (sy < ey + 1 || sy > ey + 4) continue; // 地表不在 ey+1..ey+4 之间→跳过
                count++;
                if (sy < groundY) { groundY = sy; gx = nx; gz = nz; }
            }
            if (count < 2 || groundY == Integer.MAX_VALUE) return;
            this.pitEscapeTicks = 18; // ~0.9秒的爬坡窗口
            this.pitEscapeX = gx; this.pitEscapeZ = gz; this.pitEscapeGoalY = groundY;
            this.f_19812_ = true;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.2F);
        } catch (Throwable ignored) {}
    }

    private void pitEscapeTick(ServerLevel level) {
        // Each tick of the 18-tick window clears the target column at feet and waist height, and
        // at head height when the goal is more than one up, then pushes 0.42 toward the column
        // centre with a 0.62 jump for those taller goals and 0.55 otherwise.
        try {
            this.pitEscapeTicks--;
            int ex = (int) Math.floor(this.m_20185_()), ez = (int) Math.floor(this.m_20189_()), ey = (int) Math.floor(this.m_20186_());
            double tx = this.pitEscapeX + 0.5, tz = this.pitEscapeZ + 0.5;
            double ddx = tx - this.m_20185_(), ddz = tz - this.m_20189_();
            double len = Math.sqrt(ddx * ddx + ddz * ddz);
            if (len > 1.0E-3) { ddx /= len; ddz /= len; }
            // 破开目标列的脚/腰两格，目标更高时再破头部一格
            pitBreakWall(level, new BlockPos(this.pitEscapeX, ey, this.pitEscapeZ), 50.0F);
            pitBreakWall(level, new BlockPos(this.pitEscapeX, ey + 1, this.pitEscapeZ), 50.0F);
            if (this.pitEscapeGoalY > ey + 1) pitBreakWall(level, new BlockPos(this.pitEscapeX, ey + 2, this.pitEscapeZ), 50.0F);
            // 朝目标列拉动并向上跳（高度差大时跳得更高）
            this.m_20334_(ddx * 0.42, this.pitEscapeGoalY > ey + 1 ? 0.62 : 0.55, ddz * 0.42);
            this.f_19812_ = true;
            net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
            if (rod != null && this.f_19797_ % 2 == 0) {
                level.m_8767_(rod, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 6, 0.25, 0.2, 0.25, 0.02);
            }
            // Success needs ground contact at or above the goal height; either way the window ends
            // with a 60-tick pause before the next check.
            boolean atSurface = this.m_20096_() && ey >= this.pitEscapeGoalY;
            if (atSurface || this.pitEscapeTicks <= 0) {
                this.pitEscapeTicks = 0;
                this.pitCheckCd = 60;
                this.m_20334_(ddx * 0.3, 0.0, ddz * 0.3);
                spawnRing(level, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), "end_rod", 24);
            }
        } catch (Throwable ignored) {
            this.pitEscapeTicks = 0;
            this.pitCheckCd = 60;
        }
    }

    // 从 groundY 到 topY 的竖直光柱粒子：中轴 end_rod、四周电火花、随机魂火。
    private void beamColumnParticles(ServerLevel level, double x, double topY, double z, int count) {
        // Column from the finisher anchor groundY up to topY every half block; count 6 during rise
        // and descent gives 5 sparks per layer, and count 18 at the apex gives 11. At 15 blocks
        // that is 31 layers per call.
        net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
        net.minecraft.core.particles.ParticleOptions soulFlame = ZcRules.particle("soul_fire_flame");
        net.minecraft.core.particles.ParticleOptions lightning = ZcRules.particle("electric_spark");
        int density = count / 2 + 2;
        for (double y = groundY; y <= topY; y += 0.5) {
            if (rod != null) {
                level.m_8767_(rod, x, y, z, count, 0.14, 0.10, 0.14, 0.0);
            }
            if (lightning != null) {
                for (int i = 0; i < density; i++) {
                    double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
                    double r = 0.45 + level.f_46441_.m_188500_() * 1.05;
                    level.m_8767_(lightning, x + Math.cos(a) * r, y, z + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            if (soulFlame != null && this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(soulFlame, x, y, z, count / 2 + 1, 0.3, 0.1, 0.3, 0.02);
            }
        }
    }

    // ---- 视觉：粒子环 ----
    private void spawnRing(ServerLevel level, double cx, double y, double cz, String key, int steps) {
        // Ring radius pulses from 1.6 to 2.14 with tickCount mod 10, so remainder 5 gives 1.9.
        ParticleOptions p = ZcRules.particle(key);
        if (p == null) return;
        for (int i = 0; i < steps; i++) {
            double ang = (double) i / steps * Math.PI * 2.0;
            double r = 1.6 + (this.f_19797_ % 10) * 0.06;
            level.m_8767_(p, cx + Math.cos(ang) * r, y, cz + Math.sin(ang) * r, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private double attackBase() {
        // Attack attribute read with m_22135_, 10 when the attribute is absent or the read throws;
        // skill damage scales from it.
        try {
            AttributeInstance a = this.m_21051_(Attributes.f_22281_);
            return a == null ? 10.0 : a.m_22135_();
        } catch (Throwable ignored) { return 10.0; }
    }

    // ========== 召唤两个宇宙分身 ==========
    private void summonHalfClones(ServerLevel level) {
        // Spawns two instances of the cosmic cat type at mirrored offsets (-1.6, 0.8) and (1.6,
        // -0.8), marked clone and assist-only with a clone life of 600, 50 max health and 14
        // attack, aimed at the boss's target if any. The announcement goes to every player in the
        // level.
        try {
            net.minecraft.world.entity.EntityType<?> t = com.ixdaro.zerocelem.ZeroCElemMod.catType(ElementCatEntity.Element.COSMIC);
            if (t == null) return;
            net.minecraft.world.entity.LivingEntity tgt = this.m_5448_();
            double[][] offs = {{-1.6, 0.8}, {1.6, -0.8}};
            for (int i = 0; i < 2; i++) {
                ElementCatEntity c = (ElementCatEntity) t.m_20615_(level);
                if (c == null) continue;
                c.m_6034_(this.m_20185_() + offs[i][0], this.m_20186_(), this.m_20189_() + offs[i][1]);
                c.setClone(true);
                c.setCloneLife(600); // 30秒 = 600 tick
                c.setAssistOnly(true);
                try {
                    AttributeInstance ha = c.m_21051_(Attributes.f_22276_);
                    if (ha != null) ha.m_22100_(50.0); // 固定 50 血
                    AttributeInstance aa = c.m_21051_(Attributes.f_22281_);
                    if (aa != null) aa.m_22100_(14.0); // 固定 14 攻
                    c.m_21153_(50.0F);
                } catch (Throwable ignored) {}
                if (tgt != null) c.m_6710_(tgt);
                ZcRules.fx(c, "speed", 120, 1, true, false, false); // 分身速度加成
                level.m_7967_(c);
                this.halfCloneIds.add(c.m_20148_());
                spawnRing(level, c.m_20185_(), c.m_20186_() + 0.3, c.m_20189_(), "end_rod", 28);
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.4F, 0.9F);
            for (net.minecraft.server.level.ServerPlayer sp : level.m_6907_()) {
                try { sp.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "§b【宇宙领域】§7 宇宙哈基米分裂出两道宇宙分身，展开宇宙领域！"), false); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    // ========== 宇宙领域（环绕粒子 + 强化buff + 自回复）==========
    private void cosmicDomainTick(ServerLevel level) {
        if (this.f_19797_ % 40 == 0) {
            ZcRules.fx(this, "resistance", 80, 2, true, false, false);
            ZcRules.fx(this, "strength", 80, 2, true, false, false);
            ZcRules.fx(this, "speed", 80, 2, true, false, false);
            ZcRules.fx(this, "haste", 80, 2, true, false, false);
            ZcRules.fx(this, "regeneration", 80, 1, true, false, false); // 自回复
            ZcRules.fx(this, "absorption", 100, 4, true, false, false);
        }
        if (this.f_19797_ % 2 == 0) { // 粒子：螺旋环绕 + 本体柔光
            double ang = (this.f_19797_ % 120) * Math.PI / 60.0;
            double r = 1.8 + Math.sin((this.f_19797_ % 40) / 40.0 * Math.PI) * 0.6;
            net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
            if (rod != null) {
                level.m_8767_(rod, this.m_20185_() + Math.cos(ang) * r, this.m_20186_() + 0.2, this.m_20189_() + Math.sin(ang) * r, 1, 0.0, 0.0, 0.0, 0.0);
            }
            if (this.f_19797_ % 3 == 0) {
                net.minecraft.core.particles.ParticleOptions au = ZcRules.particle("enchant");
                if (au != null) level.m_8767_(au, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.6, 0.4, 0.6, 0.02);
            }
        }
    }

    // ========== 水中冲刺 ==========
    // 定期刷新海豚恩惠/速度/水下呼吸，并把速度导向目标追击。
    private void waterSprint(ServerLevel level) {
        if (this.f_19797_ % 60 == 0) {
            ZcRules.fx(this, "dolphins_grace", 100, 2, true, false, false);
            ZcRules.fx(this, "speed", 100, 1, true, false, false);
            ZcRules.fx(this, "water_breathing", 220, 0, true, false, false); // 免疫溺水
        }
        net.minecraft.world.entity.LivingEntity t = this.m_5448_();
        if (t != null && t.m_6084_()) {
            // Motion becomes 60% of its old horizontal part plus 0.45 toward the target, and at
            // least 0.16 up, so it rises while chasing.
            net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            net.minecraft.world.phys.Vec3 v = this.m_20184_();
            this.m_20334_(v.f_82479_ * 0.6 + to.f_82479_ * 0.45, Math.max(0.16, v.f_82480_ * 0.4), v.f_82481_ * 0.6 + to.f_82481_ * 0.45);
            this.f_19812_ = true;
        }
        if (this.f_19797_ % 4 == 0) {
            net.minecraft.core.particles.ParticleOptions p = ZcRules.particle("splash");
            if (p != null) level.m_8767_(p, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 4, 0.3, 0.2, 0.3, 0.02);
        }
    }

    // ========== 自动换目标 ==========
    // 当前目标失效或为友方时，改锁 24 格内最近的敌对生物，没有则锁 16 格内最近的生物。
    private void autoRetarget(ServerLevel level) {
        // A live target that cosmicFriendly does not exclude is kept. Otherwise the nearest Enemy
        // within 24, else the nearest other mob within 16; players are never chosen here, and with
        // no candidate the old target stays.
        net.minecraft.world.entity.LivingEntity cur = this.m_5448_();
        if (cur != null && cur.m_6084_() && !cosmicFriendly(cur)) return; // 当前目标有效则不切换
        net.minecraft.world.entity.LivingEntity summon = nearestMob(level, true, 24.0);
        if (summon == null) summon = nearestMob(level, false, 16.0);
        if (summon != null) this.m_6710_(summon);
    }

    private net.minecraft.world.entity.LivingEntity nearestMob(ServerLevel level, boolean onlySummon, double r) {
        // Box grown by r, then a squared-distance limit r², so corner entities farther than r are
        // left out. onlySummon true keeps only Enemy mobs. Returns null when nothing qualifies.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(r);
        net.minecraft.world.entity.LivingEntity best = null;
        double bd = r * r;
        for (net.minecraft.world.entity.LivingEntity e : level.m_6443_(net.minecraft.world.entity.LivingEntity.class,
                box, x -> x instanceof net.minecraft.world.entity.Mob && !(x instanceof net.minecraft.world.entity.player.Player)
                        && x.m_6084_() && !x.m_5833_() && !this.cosmicFriendly(x)
                        && (!onlySummon || x instanceof net.minecraft.world.entity.monster.Enemy))) {
            double d = e.m_20280_(this);
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }

    // 开始悬停光束：记录起飞基点与悬停点，关闭重力并清空目标。
    private void startAirBeam(ServerLevel level, net.minecraft.world.entity.LivingEntity t) {
        // Refuses while hovering or in a finisher, and outside 6 to 26 blocks. The hover point is
        // 5 blocks short of the target on the start-to-target line and 6 above the higher of the
        // two feet: start (0, 64, 0) and target (20, 64, 0) give (15, 70, 0). The AI target is
        // cleared and the beam keeps its own in beamTarget.
        if (this.beamHovering || this.phase != 0) return;
        if (t == null || !t.m_6084_()) return;
        double d = Math.sqrt(this.m_20280_(t));
        if (d < 6.0 || d > 26.0) return; // 距离 6~26 格才触发
        this.beamAirCd = 300;
        this.beamAirTicks = 90;
        this.beamHovering = true;
        this.beamTarget = t;
        this.beamBaseX = this.m_20185_();
        this.beamBaseY = this.m_20186_();
        this.beamBaseZ = this.m_20189_();
        // 悬停点在基点→目标连线上、目标前方 5 格处。
        double ddx = t.m_20185_() - this.beamBaseX;
        double ddz = t.m_20189_() - this.beamBaseZ;
        double len = Math.sqrt(ddx * ddx + ddz * ddz);
        // With the target straight above or below, len 1 keeps the division finite and puts the
        // hover point on the target's column.
        if (len < 1.0E-3) len = 1.0;
        this.beamHoverX = t.m_20185_() - ddx / len * 5.0;
        this.beamHoverZ = t.m_20189_() - ddz / len * 5.0;
        this.beamHoverY = Math.max(t.m_20186_() + 6.0, this.beamBaseY + 6.0);
        this.m_20331_(true);
        this.m_20334_(0.0, 0.0, 0.0);
        this.m_6710_(null);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.4F);
        this.spawnRing(level, this.beamBaseX, this.beamBaseY + 0.2, this.beamBaseZ, "enchant", 34);
    }

    // 悬停光束每 tick：飞向悬停点、朝目标发射光束并造成伤害，时间到则结束。
    private void airBeamTrack(ServerLevel level) {
        // Moves toward the hover point up to 0.8 blocks a tick, so a 16-block approach takes 20
        // ticks, zeroing motion each time; turning uses the finisher's 35% smoothing, measured
        // from the eyes.
        if (this.beamAirTicks > 0) this.beamAirTicks--;
        // 目标丢失或超出 34 格 → 重新选目标
        if (this.beamTarget == null || !this.beamTarget.m_6084_()
                || this.beamTarget.m_20280_(this) > 34.0 * 34.0) {
            this.beamTarget = pickBeamTarget(level);
        }
        // With no target left the beam ends early.
        if (this.beamTarget == null) { this.endAirBeam(level); return; }

        double tx = this.beamTarget.m_20185_();
        double ty = this.beamTarget.m_20186_() + 1.0;
        double tz = this.beamTarget.m_20189_();

        // 飞到悬停点（最多 0.8 格/tick）
        double dx = this.beamHoverX - this.m_20185_();
        double dy = this.beamHoverY - this.m_20186_();
        double dz = this.beamHoverZ - this.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > 0.05) {
            double step = Math.min(0.8, dist);
            this.m_6034_(this.m_20185_() + dx / dist * step,
                    this.m_20186_() + dy / dist * step,
                    this.m_20189_() + dz / dist * step);
        }
        this.m_20334_(0.0, 0.0, 0.0);

        // 平滑转向锁定目标
        double ddx = tx - this.m_20185_();
        double tyHead = ty - (this.m_20186_() + this.m_20192_()); // 目标点相对眼睛的高度差
        double ddz = tz - this.m_20189_();
        double horiz = Math.sqrt(ddx * ddx + ddz * ddz);
        float targetYaw = (float) (Math.atan2(ddz, ddx) * 180.0 / Math.PI) - 90.0F;
        float targetPitch = (float) -(Math.atan2(tyHead, Math.max(0.001, horiz)) * 180.0 / Math.PI);
        targetPitch = Math.max(-85.0F, Math.min(85.0F, targetPitch));
        this.m_146922_(this.m_146908_() + wrapDeg(targetYaw - this.m_146908_()) * 0.35F);
        this.m_146926_(this.m_146909_() + (targetPitch - this.m_146909_()) * 0.35F);
        this.f_19859_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();

        Vec3 start = this.m_146892_();
        this.beamLine(level, start, new Vec3(tx, ty, tz), 26);

        // 锁定杀伤：真伤 + 缓慢 + 发光 + 击退，定期闪电
        if (this.f_19797_ % 5 == 0) {
            // Every 5 ticks an accepted target takes 9 true damage and a push away from the eye;
            // lightning strikes every 15 ticks, as 15 is a multiple of 5. Missiles follow every 12
            // ticks.
            try {
                net.minecraft.world.entity.LivingEntity bt = this.beamTarget;
                if (bt != null && bt.m_6084_() && isUltimateTarget(bt)) {
                    bt.m_6469_(zcTrueDamage(), 9.0F);
                    com.ixdaro.zerocelem.ZcRules.fx(bt, "slowness", 40, 2, false, true, true);
                    com.ixdaro.zerocelem.ZcRules.fx(bt, "glowing", 60, 0, false, true, true);
                    Vec3 kb = bt.m_20182_().m_82546_(start).m_82541_();
                    bt.m_20334_(kb.f_82479_ * 0.35, 0.18, kb.f_82481_ * 0.35);
                }
            } catch (Throwable ignored) {}
            net.minecraft.core.particles.ParticleOptions sp = ZcRules.particle("electric_spark");
            if (sp != null) level.m_8767_(sp, tx, ty, tz, 16, 0.3, 0.3, 0.3, 0.06);
            if (this.f_19797_ % 15 == 0) this.strikeLightning(level, tx, ty, tz);
        }
        // 发射宇宙导弹
        if (this.f_19797_ % 12 == 0) {
            this.fireCosmicMissiles(level, start);
        }

        if (this.beamAirTicks <= 0) {
            this.endAirBeam(level);
        }
    }

    private void fireCosmicMissiles(ServerLevel l, Vec3 step) {
        // step is the launch point, the boss's eye. Targets are accepted entities in a 40×28×40
        // box within 20 blocks, the first six in list order; each gets one missile aimed at half
        // its eye height with 0.55 × attack damage (attack 20 gives 11) and its own 20% special
        // roll. A 5% roll adds one extra bolt at the first target.
        try {
            // 查找 20 格内的终极目标
            AABB box = new AABB(
                    this.m_20185_() - 20, this.m_20186_() - 14, this.m_20189_() - 20,
                    this.m_20185_() + 20, this.m_20186_() + 14, this.m_20189_() + 20);
            List<LivingEntity> targets = l.m_6443_(LivingEntity.class, box,
                    e -> this.isUltimateTarget(e) && e.m_20280_(this) <= 400.0D);
            if (targets.isEmpty()) return;
            // 最多 6 发
            if (targets.size() > 6) targets = targets.subList(0, 6);

            EntityType<?> type = (EntityType<?>) HajimiProjectiles.COSMIC_MISSILE.get();
            if (type == null) return;
            float damage = (float) (this.attackBase() * 0.55D); // 单发伤害
            UUID shooter = this.m_20148_();

            for (LivingEntity t : targets) {
                if (t == null || !t.m_6084_()) continue;
                Vec3 aim = new Vec3(t.m_20185_(), t.m_20186_() + t.m_20192_() * 0.5, t.m_20189_())
                        .m_82546_(step);
                if (aim.m_82556_() < 1.0E-6) continue;
                boolean special = this.f_19796_.m_188500_() < 0.20f;
                CosmicMissileEntity missile = (CosmicMissileEntity) type.m_20615_(l);
                if (missile == null) continue;
                missile.m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
                missile.zcInit(aim.m_82541_(), special, damage, shooter);
                l.m_7967_(missile);
            }
            // 5% 概率额外发射一发旧版宇宙弹
            if (this.f_19796_.m_188500_() < 0.05f) {
                zcFireLegacyCosmicBolt(l, step, targets.get(0));
            }
            HajimiSounds.play(l, HajimiSounds.COSMIC_MISSILE_LAUNCH,
                    step.f_82479_, step.f_82480_, step.f_82481_, 1.1f, 1.25f);
        } catch (Throwable ignored) {
        }
    }

    /** 旧版 Cosmic 单发宇宙弹，朝目标身体中部发射。 */
    private void zcFireLegacyCosmicBolt(ServerLevel l, Vec3 step, LivingEntity target) {
        // Aims at half the target's eye height from the launch point; m_6686_ gets 1.2 and 0.6 as
        // its last two arguments.
        try {
            if (target == null || !target.m_6084_()) return;
            HajimiProjectileEntity proj = new HajimiProjectileEntity(
                    HajimiProjectiles.entityType(ProjKind.COSMIC_BOLT), l, this, ProjKind.COSMIC_BOLT);
            proj.m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
            proj.m_6686_(target.m_20185_() - step.f_82479_,
                    target.m_20186_() + target.m_20192_() * 0.5 - step.f_82480_,
                    target.m_20189_() - step.f_82481_, 1.2f, 0.6f);
            l.m_7967_(proj);
        } catch (Throwable ignored) {
        }
    }

    // ===================== 【零色】机制：跳宇宙砸地 / 利爪宇宙冲刺 / 宇宙冲击波（低血）=====================

    /** 角度归一化到 [-180°, 180°)。 */
    private static float wrapDeg(float d) {
        // Java % keeps the sign, so the two checks finish the wrap: 190 gives -170, -190 gives
        // 170, 540 gives -180, and -540 stays -180.
        d = d % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** 结束空中光束悬停：复位到起点、清零速度，并放出落地云环与音效。 */
    private void endAirBeam(ServerLevel l) {
        // Returns at once unless hovering, so the guard and airBeamTrack can both call it; the
        // boss is put back at the start point wherever the hover left it.
        if (!this.beamHovering) return;
        this.beamHovering = false;
        this.beamAirTicks = 0;
        try {
            this.m_20331_(false);
            this.m_6034_(this.beamBaseX, this.beamBaseY, this.beamBaseZ);
            this.m_20334_(0, 0, 0);
            spawnRing(l, this.beamBaseX, this.beamBaseY + 0.2, this.beamBaseZ, "cloud", 26);
            l.m_6263_(null, this.beamBaseX, this.beamBaseY, this.beamBaseZ,
                    SoundEvents.f_12513_, SoundSource.HOSTILE, 1.0f, 1.3f);
        } catch (Throwable ignored) {
        }
    }

    /** 跳宇宙砸地：朝目标跃起 → 空中跟踪 → 落地砸击（AoE + 击飞 + 虚弱 + 破坏方块）。 */
    private void cosmicJumpSlam(ServerLevel l, LivingEntity t) {
        // Needs an idle, grounded boss and a target 3 to 8 blocks away (squared 9 to 64). The leap
        // is 0.92 toward the target and 0.92 up, with 34 ticks for slamAirTick to land.
        if (cSlamCd > 0 || slamAir > 0 || beamHovering || phase != 0) return;
        if (isDowned() || isSitting() || !m_20096_()) return;
        if (t == null || !t.m_6084_()) return;
        double d = m_20280_(t);
        if (d < 9.0D || d > 64.0D) return;

        cSlamCd = 140;
        slamAir = 34;
        slamLeftGround = false;
        clawSwingAnim = 10;

        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 0.92, 0.92, dir.f_82481_ * 0.92);
        this.f_19812_ = true;

        l.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11787_, SoundSource.HOSTILE, 1.0f, 0.8f);
        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) zcParticles(cl, m_20185_(), m_20186_() + 0.2, m_20189_(), 22, 0.4, 0.1, 0.4, 0.05D);
    }

    /** 跳宇宙砸地空中阶段：向仇恨目标漂移，落地触发 {@link #slamImpact}。 */
    private void slamAirTick(ServerLevel l) {
        // Drift toward the current AI target starts only after leaving the ground: 55% of the unit
        // direction plus 35% of the old horizontal motion, vertical reduced by 0.04 a tick.
        // Landing after being airborne, or the budget running out, calls slamImpact.
        slamAir--;
        if (!m_20096_()) slamLeftGround = true;

        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_() && slamLeftGround) {
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            Vec3 cur = m_20184_();
            m_20334_(dir.f_82479_ * 0.55 + cur.f_82479_ * 0.35, cur.f_82480_ - 0.04,
                    dir.f_82481_ * 0.55 + cur.f_82481_ * 0.35);
            this.f_19812_ = true;
        }

        if (f_19797_ % 2 == 0) {
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) zcParticles(er, m_20185_(), m_20186_() + 0.5, m_20189_(), 6, 0.25, 0.2, 0.25, 0.02D);
            ParticleOptions sp = ZcRules.particle("electric_spark");
            if (sp != null) zcParticles(sp, m_20185_(), m_20186_() + 0.4, m_20189_(), 3, 0.3, 0.3, 0.3, 0.02D);
        }

        boolean landed = slamLeftGround && m_20096_();
        if (landed || slamAir <= 0) slamImpact(l);
    }

    /** 砸地落点：破坏方块 + AoE 伤害 + 击飞 + 减速/虚弱 + 落雷。 */
    private void slamImpact(ServerLevel l) {
        // Clears the slam state first, so a call from the guard ends the slam too. breakAround
        // with radius 1 covers 8 cells, below the cap of 40.
        slamAir = 0;
        slamLeftGround = false;
        double x = m_20185_(), y = m_20186_(), z = m_20189_();

        breakAround(l, BlockPos.m_274561_(x, y, z), 1, 50.0f, 40);

        double r = 4.5;
        // Targets in a 9-block square from 2 below to 3 above take 12 mob and 6 true damage, an
        // outward push of 0.85 and 0.75 up, and a bolt each.
        AABB box = new AABB(x - r, y - 2.0, z - r, x + r, y + 3.0, z + r);
        for (LivingEntity le : l.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try {
                le.m_6469_(zcMobDamage(), 12.0f);
                le.m_6469_(zcTrueDamage(), 6.0f);
                ZcRules.fx(le, "slowness", 80, 2, false, true, true);
                ZcRules.fx(le, "weakness", 60, 1, false, true, true);
                Vec3 kd = le.m_20182_().m_82546_(new Vec3(x, le.m_20186_(), z)).m_82541_();
                le.m_20334_(kd.f_82479_ * 0.85, 0.75, kd.f_82481_ * 0.85);
                // 命中目标也落雷
                strikeLightning(l, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {
            }
        }

        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) l.m_8767_(cl, x, y + 0.3, z, 90, 3.6, 0.4, 3.6, 0.16D);
        ParticleOptions er = ZcRules.particle("end_rod");
        if (er != null) {
            for (int i = 0; i < 48; i++) {
                double ang = (Math.PI * 2.0 * i) / 48.0;
                l.m_8767_(er, x + Math.cos(ang) * 4.0, y + 0.5, z + Math.sin(ang) * 4.0,
                        1, 0.0, 0.0, 0.0, 0.0D);
            }
        }
        ParticleOptions sp = ZcRules.particle("electric_spark");
        if (sp != null) l.m_8767_(sp, x, y + 0.6, z, 40, 2.2, 0.5, 2.2, 0.12D);
        l.m_6263_(null, x, y, z, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.7f, 0.6f);

        strikeLightning(l, x, y, z);
        m_20334_(0.0, 0.32, 0.0);
        this.f_19812_ = true;
    }

    /** 利爪宇宙冲刺：短距冲向目标 + 斩击 + 击退。 */
    private void cosmicDash(ServerLevel l, LivingEntity t) {
        // Range 0.6 to 3 blocks (squared 0.36 to 9); combatDecide asks only beyond 2.5, the
        // per-tick call in cosmicStateTick down to 0.6. The boss lunges 1.2 toward the target,
        // which takes 12 mob and 4 true damage and is pushed 0.85 onward and 0.42 up.
        if (cDashCd > 0) return;
        double d = m_20280_(t);
        if (d > 9.0 || d < 0.6) return;
        cDashCd = 40;
        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;

        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 1.2, 0.22, dir.f_82481_ * 1.2);
        this.f_19812_ = true;

        try {
            t.m_6469_(zcMobDamage(), 12.0f);
            t.m_6469_(zcTrueDamage(), 4.0f);
            t.m_20334_(dir.f_82479_ * 0.85, 0.42, dir.f_82481_ * 0.85);
            // 短暂附加减速 + 虚弱
            ZcRules.fx(t, "slowness", 70, 2, false, true, true);
            ZcRules.fx(t, "weakness", 50, 1, false, true, true);
            // 命中目标也落雷
            strikeLightning(l, t.m_20185_(), t.m_20186_(), t.m_20189_());
            ZcRules.fx(t, "glowing", 50, 0, false, true, true);
        } catch (Throwable ignored) {
        }

        ParticleOptions sp = ZcRules.particle("electric_spark");
        if (sp != null) l.m_8767_(sp, m_20185_(), m_20186_() + 0.6, m_20189_(), 18, 0.5, 0.4, 0.5, 0.06D);
        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) zcParticles(cl, m_20185_(), m_20186_() + 0.4, m_20189_(), 16, 0.5, 0.3, 0.5, 0.05D);
        l.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2f, 1.3f);
    }

    /** 宇宙冲击波（低血触发）：大半径冲击 + 强击飞 + 减速/虚弱 + 雷。 */
    private void cosmicShockwave(ServerLevel l) {
        // 触发条件门槛：低血
        if (cShockCd > 0) return;
        // Fires only at 25% health or less, and the 300-tick cooldown starts only when it fires.
        // Targets in the 16-wide box take 14 mob and 6 true damage, a 1.2 outward push and a bolt;
        // breakAround with radius 3 then removes up to 24 of its 56 cells.
        double hpRatio = this.m_21233_() > 0 ? this.m_21223_() / this.m_21233_() : 1.0;
        if (hpRatio > 0.25) return;
        cShockCd = 300;

        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        double r = 8.0;
        AABB box = new AABB(x - r, y - 2.0, z - r, x + r, y + 4.0, z + r);
        for (LivingEntity le : l.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try {
                le.m_6469_(zcMobDamage(), 14.0f);
                le.m_6469_(zcTrueDamage(), 6.0f);
                ZcRules.fx(le, "slowness", 80, 3, false, true, true);
                ZcRules.fx(le, "weakness", 80, 1, false, true, true);
                Vec3 kd = le.m_20182_().m_82546_(m_20182_()).m_82541_();
                le.m_20334_(kd.f_82479_ * 1.2, 0.6, kd.f_82481_ * 1.2);
                // 命中目标也落雷
                strikeLightning(l, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {
            }
        }
        breakAround(l, BlockPos.m_274561_(x, y, z), 3, 50.0f, 24);

        ParticleOptions cl = ZcRules.particle("cloud");
        if (cl != null) l.m_8767_(cl, x, y + 0.3, z, 80, 4.0, 0.5, 4.0, 0.12D);
        ParticleOptions er = ZcRules.particle("end_rod");
        if (er != null) {
            for (int i = 0; i < 60; i++) {
                double ang = (Math.PI * 2.0 * i) / 60.0;
                l.m_8767_(er, x + Math.cos(ang) * 5.0, y + 0.4, z + Math.sin(ang) * 5.0,
                        1, 0.0, 0.0, 0.0, 0.0D);
            }
        }
        l.m_6263_(null, x, y, z, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.8f, 0.5f);
    }

    // ===================== 扩散衍射波（diffuse shockwave）=====================
    // 电波环逐 tick 向外扩散（endRod + portal + 蓝色 dust），被环扫过的终极目标每波各命中一次。

    // 环扩散主题：蓝色 dust
    private static final Vector3f DIFFUSE_DUST_RGB = new Vector3f(0.35f, 0.55f, 1.0f);

    /** 启动扩散衍射波：挥爪动画 + 音效 + 起始爆发粒子。命中在每 tick {@link #diffuseShockwaveTick} 内判定。 */
    private void startDiffuseShockwave(ServerLevel l) {
        // The centre is fixed at the cast position and the wave does not follow the boss. Hits are
        // decided in diffuseShockwaveTick, one ring per tick, so the wave lasts five ticks; an
        // error here leaves no wave running.
        try {
            // 圆心取施放者当前位置
            diffuseX = m_20185_();
            diffuseY = m_20186_();
            diffuseZ = m_20189_();
            // 半径从 1 格起，每 tick 外扩 1 格，超过 5 格时结束
            diffuseRadius = 1;
            diffuseHit.clear();
            diffuseCd = 200;
            // 挥爪动画
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.clawSwingAnim = 10;
            // 起波音效，扩散阶段循环补音
            HajimiSounds.play(l, HajimiSounds.COSMIC_SHOCKWAVE,
                    diffuseX, diffuseY + 0.6, diffuseZ, 1.6f, 0.75f);
            // 起始爆发：endRod + portal + 蓝色 dust
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) {
                l.m_8767_(er, diffuseX, diffuseY + 0.6, diffuseZ,
                        40, 0.7, 0.7, 0.7, 0.15D);
            }
            ParticleOptions portal = ZcRules.particle("portal");
            if (portal != null) {
                l.m_8767_(portal, diffuseX, diffuseY + 0.6, diffuseZ,
                        30, 0.9, 0.6, 0.9, 0.10D);
            }
            try {
                l.m_8767_(
                        new DustParticleOptions(DIFFUSE_DUST_RGB, 1.6f),
                        diffuseX, diffuseY + 0.6, diffuseZ,
                        34, 0.8, 0.5, 0.8, 0.0D);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
            diffuseRadius = 0;
            diffuseHit.clear();
        }
    }

    /** 扩散衍射波逐 tick 推进：画当前半径的环 + 命中"刚好被环扫过"的目标各一次，然后半径外推 1 格。 */
    private void diffuseShockwaveTick(ServerLevel l) {
        try {
            // Radius runs 1 to 5, one step per tick. Ring points are max(24, 16r): 24 at r 1 and
            // 80 at r 5.
            if (diffuseRadius <= 0) return;
            if (diffuseRadius > 5) {
                endDiffuseShockwave();
                return;
            }

            double r = (double) diffuseRadius;
            double cx = diffuseX, cy = diffuseY, cz = diffuseZ;

            // 1) 画环：沿圆周均匀采样，endRod + 薄 dust 带；采样点数随半径增加
            int pointsOnRing = Math.max(24, (int) (r * 16));
            ParticleOptions er = ZcRules.particle("end_rod");
            for (int i = 0; i < pointsOnRing; i++) {
                double ang = (Math.PI * 2.0 * i) / pointsOnRing;
                double px = cx + Math.cos(ang) * r;
                double pz = cz + Math.sin(ang) * r;
                if (er != null) l.m_8767_(er, px, cy + 0.5, pz, 1, 0.0, 0.0, 0.0, 0.0D);
                try {
                    l.m_8767_(
                            new DustParticleOptions(DIFFUSE_DUST_RGB, 1.25f),
                            px, cy + 0.55, pz, 2, 0.05, 0.05, 0.05, 0.0D);
                } catch (Throwable ignored) {
                }
            }

            // 2) 命中"刚好扫过"当前半径环的目标（厚度 ±0.75 格），每目标每波只命中一次
            AABB box = new AABB(cx - r - 1.0, cy - 3.0, cz - r - 1.0,
                    cx + r + 1.0, cy + 5.0, cz + r + 1.0);
            for (LivingEntity le : l.m_6443_(
                    LivingEntity.class, box, e -> isUltimateTarget(e))) {
                try {
                    if (le == null || !le.m_6084_()) continue;
                    UUID lid = le.m_20148_();
                    double ddx = le.m_20185_() - cx;
                    double ddz = le.m_20189_() - cz;
                    double dh = Math.sqrt(ddx * ddx + ddz * ddz);
                    // Band test on horizontal distance within 0.75 of r, so r 3 hits 2.25 to 3.75.
                    // Neighbouring bands overlap, and together they cover 0.25 to 5.75; an entity
                    // nearer than 0.25 to the centre is not hit.
                    if (Math.abs(dh - r) > 0.75) continue;
                    if (lid != null && !diffuseHit.add(lid)) continue;

                    // 0.9 × attack as mob damage, then, while alive, 0.6 × attack and 1% of its
                    // max health (at least 1) as true damage, each through capHit: attack 20 on
                    // 300 max health gives 18, 12 and 3.
                    float base = (float) (this.attackBase());
                    le.m_6469_(zcMobDamage(), ZcRules.capHit(base * 0.90f));
                    if (le.m_6084_()) le.m_6469_(zcTrueDamage(), ZcRules.capHit(base * 0.60f));
                    if (le.m_6084_()) {
                        float trueMax = (float) (le.m_21233_() * 0.010);
                        le.m_6469_(zcTrueDamage(), ZcRules.capHit(Math.max(1.0f, trueMax)));
                    }
                    if (le.m_6084_()) {
                        Vec3 kd;
                        // Push along the radial direction, 2.2 horizontally and 0.75 up; an entity
                        // exactly on the centre uses the boss-to-entity direction instead.
                        if (dh < 0.001) {
                            kd = le.m_20182_().m_82546_(m_20182_()).m_82541_();
                        } else {
                            kd = new Vec3(ddx / dh, 0.0, ddz / dh);
                        }
                        le.m_20334_(kd.f_82479_ * 2.2, 0.75, kd.f_82481_ * 2.2);
                        le.f_19812_ = true;
                        ZcRules.fx(le, "glowing", 40, 0, false, true, true);
                        ZcRules.fx(le, "slowness", 60, 1, false, true, true);
                    }
                } catch (Throwable ignored) {
                }
            }

            // 循环电波环音（每 2 tick 一次）
            if (f_19797_ % 2 == 0) {
                HajimiSounds.play(l, HajimiSounds.COSMIC_SHOCKWAVE,
                        diffuseX, diffuseY + 0.6, diffuseZ, 0.7f, 0.6f + (float) diffuseRadius * 0.08f);
            }
            // The radius grows after the hit pass, and passing 5 ends the wave on this same tick.
            diffuseRadius++;

            if (diffuseRadius > 5) endDiffuseShockwave();
        } catch (Throwable ignored) {
            endDiffuseShockwave();
        }
    }

    private void endDiffuseShockwave() {
        diffuseRadius = 0;
        diffuseHit.clear();
    }

    // ════════════════════════════════════════════════════════════════
    // 瞬捕：光束锁定目标（18 格内）并落雷
    // ════════════════════════════════════════════════════════════════
    private void cosmicPierce(ServerLevel sl, LivingEntity target) {
        // Range 18 blocks (324 squared), cooldown 180. The beam runs from 0.8 above the feet to
        // 0.5 above the target's; the target takes 10 true and 6 mob damage, is thrown along the
        // beam 0.8 and up 0.5, and loses up to 12 blocks in the 3×3, three-deep column at its
        // feet.
        if (cPierceCd > 0 || target == null || !target.m_6084_()) return;
        if (m_20280_(target) > 324.0) return;
        cPierceCd = 180;
        double tx = target.m_20185_(), ty = target.m_20186_(), tz = target.m_20189_();
        m_6674_(InteractionHand.MAIN_HAND);
        // 光束线对准目标
        Vec3 eye = new Vec3(m_20185_(), m_20186_() + 0.8, m_20189_());
        Vec3 hit = new Vec3(tx, ty + 0.5, tz);
        beamLine(sl, eye, hit, 14);
        // 目标处落雷
        strikeLightning(sl, tx, ty, tz);
        try {
            target.m_6469_(zcTrueDamage(), 10f); target.m_6469_(zcMobDamage(), 6f);
            // 沿光束方向击飞
            Vec3 dir = hit.m_82546_(eye).m_82541_();
            target.m_20334_(dir.f_82479_ * 0.8, 0.5, dir.f_82481_ * 0.8);
            ZcRules.fx(target, "slowness", 50, 2, false, true, true);
        } catch (Throwable ignored) {}
        // 目标位置破块
        breakColumn(sl, BlockPos.m_274561_(tx, ty, tz), 1, 2, 50f, 12);
    }

    // ════════════════════════════════════════════════════════════════
    // 横扫：近身范围伤害并击退
    // ════════════════════════════════════════════════════════════════
    private void cosmicClawSpin(ServerLevel sl) {
        // Needs the AI target within 3.5 blocks (12.25 squared) but hits every accepted entity in
        // a 7-wide box from 1 below to 3 above: 10 mob and 3 true damage and a 0.7 outward push.
        if (cSpinCd > 0) return;
        LivingEntity target = m_5448_(); if (target == null || m_20280_(target) > 12.25) return;
        cSpinCd = 120; m_6674_(InteractionHand.MAIN_HAND); clawSwingAnim = 12;
        double cx = m_20185_(), cy = m_20186_(), cz = m_20189_();
        AABB box = new AABB(cx - 3.5, cy - 1, cz - 3.5, cx + 3.5, cy + 3, cz + 3.5);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try { le.m_6469_(zcMobDamage(), 10f); le.m_6469_(zcTrueDamage(), 3f);
                Vec3 away = le.m_20182_().m_82546_(m_20182_()).m_82541_(); le.m_20334_(away.f_82479_ * 0.7, 0.35, away.f_82481_ * 0.7);
            } catch (Throwable ignored) {}
        }
        ParticleOptions arc = ZcRules.particle("electric_spark");
        if (arc != null) for (int i=0;i<36;i++){ double a=i*Math.PI*2/36; sl.m_8767_(arc, cx+Math.cos(a)*3.0, cy+0.7, cz+Math.sin(a)*3.0, 1,0,0,0,0); }
        sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.3f, 1.1f);
    }

    // ════════════════════════════════════════════════════════════════
    // 阴影领域：对 14 格内的目标落雷并施加发光
    // ════════════════════════════════════════════════════════════════
    private void cosmicAura(ServerLevel sl) {
        // 每秒显示一次能量环
        if (f_19797_ % 20 == 0) spawnRing(sl, m_20185_(), m_20186_() + 0.2, m_20189_(), "end_rod", 26);
        // The ring above shows every 20 ticks regardless of cooldown. A strike needs the target
        // within 14 blocks (196 squared), deals 5 true damage and starts 90 ticks of cooldown.
        if (cAuraCd > 0) return; LivingEntity target = m_5448_(); if (target == null || !target.m_6084_()) return;
        if (m_20280_(target) > 196.0) return; cAuraCd = 90;
        // 对目标落雷
        strikeLightning(sl, target.m_20185_(), target.m_20186_(), target.m_20189_());
        // 真实伤害并施加发光
        try { target.m_6469_(zcTrueDamage(), 5f); ZcRules.fx(target, "glowing", 60, 0, false, true, true); } catch (Throwable ignored) {}
    }

    // 沿 start→end 生成粒子光束线
    private void beamLine(ServerLevel sl, Vec3 start, Vec3 end, int steps) {
        // Draws steps + 1 points from start to end inclusive, each with an end-rod puff and every
        // second with a spark.
        ParticleOptions c = ZcRules.particle("end_rod"); ParticleOptions c2 = ZcRules.particle("electric_spark");
        for (int i=0;i<=steps;i++){ double t=(double)i/steps; double x=start.f_82479_+(end.f_82479_-start.f_82479_)*t,y=start.f_82480_+(end.f_82480_-start.f_82480_)*t,z=start.f_82481_+(end.f_82481_-start.f_82481_)*t;
            if (c!=null) sl.m_8767_(c,x,y,z,2,0.05,0.05,0.05,0);
            if (c2!=null&&i%2==0) sl.m_8767_(c2,x,y,z,1,0,0,0,0); }
    }

    /** 技能幸运期间概率提高 0.1，上限 0.95 */
    private float zcLuck(float base) { return (zcSkillLuckTicks > 0) ? Math.min(0.95f, base + 0.1f) : base; }

    // ========================================================================
    // 【中级破块】 宇宙哈基米 —— 可破除硬度低于 3.5 的方块
    // （不破黑曜石/基岩/深板岩/下界合金/末影箱类及各类功能方块）
    // ========================================================================
    private boolean zcCanBreakMedium(ServerLevel sl, BlockPos pos, BlockState st) {
        // Rejects in order: air, unbreakable, name substrings for hard or special blocks, hardness
        // outside 0 to below 3.5, then name substrings for functional blocks. Matching is anywhere
        // in the path, so "table" rejects any block with table in its name and "door" also rejects
        // trapdoors.
        try {
            if (st == null || st.m_60795_()) return false;
            if (zcIsUnbreakable(sl, pos, st)) return false;
            Block block = st.m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            String path = key == null ? "" : key.m_135815_();
            if (path.contains("obsidian") || path.contains("deepslate") || path.contains("ancient_debris")
                    || path.contains("netherite") || path.contains("respawn_anchor") || path.contains("ender_chest")
                    || path.contains("crying") || path.contains("bedrock")) return false;
            float hardness = st.m_60792_(sl, pos);
            if (hardness < 0f || hardness >= 3.5f) return false;
            // 不破功能方块
            if (path.contains("chest") || path.contains("crafting") || path.contains("furnace") || path.contains("barrel")
                    || path.contains("shulker") || path.contains("hopper") || path.contains("dispenser") || path.contains("dropper")
                    || path.contains("beacon") || path.contains("brewing") || path.contains("enchanting") || path.contains("bed")
                    || path.contains("door") || path.contains("sign") || path.contains("bell") || path.contains("lodestone")
                    || path.contains("conduit") || path.contains("beehive") || path.contains("anvil") || path.contains("table")
                    || path.contains("grindstone") || path.contains("stonecutter") || path.contains("smithing")
                    || path.contains("cauldron") || path.contains("composter") || path.contains("lectern")
                    || path.contains("jukebox")) return false;
            return true;
        } catch (Throwable ignored) {}
        return false;
    }
    /** 破除单个中级方块（不破自身所在及脚下方块） */
    private boolean zcBreakMediumAt(ServerLevel sl, BlockPos pos) {
        try {
            // Keeps the boss's own column at foot level and one below, so it does not dig out its
            // own footing.
            BlockState st = sl.m_8055_(pos); if (!zcCanBreakMedium(sl, pos, st)) return false;
            int py = (int)Math.floor(m_20186_());
            if (pos.m_123341_() == (int)Math.floor(m_20185_()) && pos.m_123343_() == (int)Math.floor(m_20189_()) && (pos.m_123342_() == py || pos.m_123342_() == py - 1)) return false;
            if (!sl.m_7471_(pos, false)) return false;
            sl.m_8767_(ParticleTypes.f_123813_, pos.m_123341_()+0.5, pos.m_123342_()+0.5, pos.m_123343_()+0.5, 4, 0.2,0.2,0.2, 0.03);
            return true;
        } catch (Throwable ignored) {}
        return false;
    }
    /** 沿直线路径破除一串中级方块（每点两格高），最多 cap 个 */
    private int zcBreakMediumLine(ServerLevel sl, Vec3 a, Vec3 b, int cap) {
        int n = 0;
        try {
            // Samples ceil(length / 0.6), at least 1 and at most 2 × cap, starting one step past
            // a; each sample tests its cell and the one above. A 4-block lunge gives 7 samples, up
            // to 14 cells.
            int steps = Math.min(cap * 2, Math.max(1, (int)Math.ceil(a.m_82554_(b) / 0.6)));
            for (int i = 1; i <= steps && n < cap; i++) {
                double t = (double) i / steps;
                double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
                double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t;
                double z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
                for (int dy = 0; dy <= 1 && n < cap; dy++) if (zcBreakMediumAt(sl, BlockPos.m_274561_(x, y + dy, z))) n++;
            }
        } catch (Throwable ignored) {}
        return n;
    }
    /** 破除中心周围圆形范围内的中级方块（两格高），最多 cap 个 */
    private int zcBreakMediumAround(ServerLevel sl, BlockPos center, int radius, int cap) {
        int n = 0;
        try {
            // Disc of the given radius around the centre, two layers high, centre column included;
            // zcBreakMediumAt still protects the boss's own column.
            for (int dx = -radius; dx <= radius && n < cap; dx++)
                for (int dz = -radius; dz <= radius && n < cap; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    for (int dy = 0; dy <= 1 && n < cap; dy++) if (zcBreakMediumAt(sl, new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz))) n++;
                }
        } catch (Throwable ignored) {}
        return n;
    }


    // ========================================================================
    // 【神影幻步】 宇宙哈基米 —— 受击时有几率短暂遁入绝影
    // ========================================================================
    @Override
    protected void zcStealth(int ticks) { }

    private boolean zcTryPhase(DamageSource src) {
        // Reports true while a phase already runs. Otherwise it needs the server, a source outside
        // the DamageTypeTags tag tested here, and a 10% roll.
        if (zcPhaseTicks > 0) return true;
        if (m_9236_().f_46443_) return false;
        if (src == null || src.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (f_19796_.m_188500_() >= 0.10f) return false;
        zcStartPhase(); return true;
    }

    private void zcEnsureVisible() {
        // On every tick outside a phase, removes the MobEffects entry tested here and calls
        // m_6842_(false) when m_20145_() is true, so only the phase keeps that state on.
        if (zcPhaseTicks > 0) return;
        if (m_21023_(MobEffects.f_19609_)) m_21195_(MobEffects.f_19609_);
        if (m_20145_()) m_6842_(false);
    }

    private void zcStartPhase() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // 30 ticks with f_19794_, m_20242_, m_6842_ and m_20331_ switched on and the target
        // dropped; zcPhaseSetNoGrav records that m_20242_ was switched on here.
        zcPhaseTicks = 30; zcPhaseSetNoGrav = true; f_19794_ = true; m_20242_(true); m_6842_(true); m_20331_(true); m_6710_(null);
        ParticleOptions c = ZcRules.particle("witch"); if (c != null) sl.m_8767_(c, m_20185_(), m_20186_()+0.8, m_20189_(), 40, 0.5,0.6,0.5, 0.15);
        ParticleOptions c2 = ZcRules.particle("end_rod"); if (c2 != null) sl.m_8767_(c2, m_20185_(), m_20186_()+0.8, m_20189_(), 24, 0.4,0.5,0.4, 0.08);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    private void zcPhaseTick(ServerLevel sl) {
        try {
            // Reasserts the flags each tick, slows horizontal drift to 60% and holds a slight 0.05
            // upward motion; the last tick calls zcEndPhase.
            f_19794_ = true; m_20331_(true); m_6842_(true);
            m_20334_(m_20184_().f_82479_ * 0.6, 0.05, m_20184_().f_82481_ * 0.6);
            ParticleOptions c = ZcRules.particle("end_rod"); if (c != null) sl.m_8767_(c, m_20185_(), m_20186_()+0.7, m_20189_(), 4, 0.35,0.45,0.35, 0.02);
            ParticleOptions c2 = ZcRules.particle("portal"); if (c2 != null) sl.m_8767_(c2, m_20185_(), m_20186_()+0.7, m_20189_(), 6, 0.3,0.5,0.3, 0.06);
            if (--zcPhaseTicks <= 0) zcEndPhase(sl);
        } catch (Throwable ignored) {}
    }

    private void zcEndPhase(ServerLevel sl) {
        // Clears the phase flags; m_20242_ is switched back only when the phase set it, leaving a
        // comet's setting alone.
        try { zcPhaseTicks = 0; f_19794_ = false; m_6842_(false); m_20331_(false);
            if (zcPhaseSetNoGrav) { m_20242_(false); zcPhaseSetNoGrav = false; }
            ParticleOptions c = ZcRules.particle("witch"); if (c != null && sl != null) sl.m_8767_(c, m_20185_(), m_20186_()+0.8, m_20189_(), 24, 0.4,0.5,0.4, 0.08);
        } catch (Throwable ignored) {}
    }

    // ════════════════════════════════════════════════════════════════
    // 宇宙反噬（cosmicBacklash）——湮灭范围内所有攻击者
    // ════════════════════════════════════════════════════════════════
    private void cosmicBacklash(DamageSource src) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        try {
            // In a 24-block cube centred one block above the feet, erases accepted entities that
            // caused this damage or are mobs targeting the boss. The player behind the source is
            // erased wherever it is. Six bolts land 6 blocks out at 60° steps.
            double cx = m_20185_(), ty = m_20186_() + 1.0, cz = m_20189_();
            // 以自身为中心 12 格内：伤害来源或以自身为目标的个体
            AABB box = new AABB(cx - 12, ty - 12, cz - 12, cx + 12, ty + 12, cz + 12);
            for (LivingEntity le : sl.m_6443_(LivingEntity.class, box,
                    e -> e != this && e.m_6084_() && isUltimateTarget(e))) {
                boolean atkr = src != null && src.m_7639_() == le;
                boolean threat = le instanceof Mob m && m.m_5448_() == this;
                if (!atkr && !threat) continue;
                zcEraseAttacker(sl, le);
            }
            // 直接反击攻击者玩家（不限范围）
            Entity srcEnt = (src != null) ? src.m_7639_() : null;
            if (srcEnt instanceof Player bp && bp.m_6084_()) zcEraseAttacker(sl, bp);
            // 粒子：反转波
            ParticleOptions wave = ZcRules.particle("reverse_portal");
            if (wave != null) sl.m_8767_(wave, cx, ty, cz, 80, 3.0, 3.0, 3.0, 0.4);
            // 周围六道落雷
            for (int i = 0; i < 6; i++) {
                double a = i * Math.PI * 2 / 6; strikeLightning(sl, cx + Math.cos(a) * 6, ty, cz + Math.sin(a) * 6);
            }
            sl.m_6263_(null, cx, m_20186_(), cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 2.2f, 0.4f);
            broadcast(sl, "§5【宇宙反噬】§7 触发绝对反杀——所有攻击者湮灭，无人生还。");
        } catch (Throwable ignored) {}
    }

    private void zcEraseAttacker(ServerLevel sl, LivingEntity ent) {
        try {
            // Players in the states tested by m_7500_ or m_5833_ are skipped; other players take
            // Float.MAX_VALUE from a level damage source. Non-players get m_21219_ and m_146870_
            // instead of damage.
            if (ent instanceof Player bp) {
                if (bp.m_7500_() || bp.m_5833_()) return;
                bp.m_6469_(sl.m_269111_().m_269341_(), Float.MAX_VALUE);
            } else {
                ent.m_21219_(); ent.m_146870_();
            }
        } catch (Throwable ignored) {}
    }

    // ════════════════════════════════════════════════════════════════
    // 宇宙跃迁（zcTryRoll）——受直接近战攻击有 20% 概率闪避
    // 并对周围造成震爆
    // ════════════════════════════════════════════════════════════════
    private boolean zcTryRoll(DamageSource src) {
        // Needs cooldown 0, the server, a living direct entity with m_269014_ false, and a 20%
        // roll, then sets 90 ticks of cooldown. The leap goes away from the causing entity, or
        // backward when there is none, 0.7 out and 0.75 up; accepted targets in a 10×6×10 box take
        // 12 true damage, knockback and a bolt.
        if (zcRollCd > 0 || m_9236_().f_46443_) return false;
        boolean meleeLegs = src != null && src.m_7640_() instanceof LivingEntity && !src.m_269014_();
        if (!meleeLegs) return false;
        if (f_19796_.m_188500_() >= 0.20f) return false;
        if (!(m_9236_() instanceof ServerLevel sl)) return false;
        zcRollCd = 90;
        // 闪避：向远离攻击者方向跃开
        Entity atk = src.m_7639_(); Vec3 awayFrom = (atk != null) ? m_20182_().m_82546_(atk.m_20182_()).m_82541_() : m_20154_().m_82490_(-1);
        m_20334_(awayFrom.f_82479_ * 0.7, 0.75, awayFrom.f_82481_ * 0.7); f_19812_ = true;
        // 震爆：伤害周围 5 格内个体
        double cx = m_20185_(), ty = m_20186_() + 0.5, cz = m_20189_();
        AABB rng = new AABB(cx - 5, ty - 3, cz - 5, cx + 5, ty + 3, cz + 5);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, rng, e -> isUltimateTarget(e))) {
            try {
                le.m_6469_(zcTrueDamage(), 12f);
                Vec3 away = le.m_20182_().m_82546_(m_20182_()).m_82541_(); le.m_147240_(0.9, -away.f_82479_, -away.f_82481_);
                ZcRules.fx(le, "slowness", 10, 10, false, false, false);
                // 每个命中目标再落雷
                strikeLightning(sl, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {}
        }
        ParticleOptions burst = ZcRules.particle("end_rod");
        if (burst != null) for (int i=0;i<32;i++){ double a=i*Math.PI*2/32; double r=5.0*(i%2==0?1.0:0.6);
            sl.m_8767_(burst, cx+Math.cos(a)*r, ty+0.2+Math.sin(i)*0.8, cz+Math.sin(a)*r, 1,0,0,0,0); }
        sl.m_6263_(null, cx, m_20186_(), cz, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 0.9f);
        return true;
    }

    // ════════════════════════════════════════════════════════════════
    // 宇宙突刺（zcCosmicLunge）——向目标突进并近战打击
    // ════════════════════════════════════════════════════════════════
    private void zcCosmicLunge(ServerLevel sl, LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        // Motion 2.2 toward the target and 0.28 up, and the straight path is cleared of medium
        // blocks (cap 24) in the same tick, before the 16 mob and 3 true damage and the 1.4
        // knockback.
        double d2 = m_20280_(target); if (d2 > 16.0 || d2 < 1.0) return; // 仅 1~4 格内的目标
        zcLungeCd = 70; m_6674_(InteractionHand.MAIN_HAND); clawSwingAnim = 10;
        // 沿直线向目标突进，沿途破块
        Vec3 from = new Vec3(m_20185_(), m_20186_() + 0.4, m_20189_());
        Vec3 tgtPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.4, target.m_20189_());
        Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 2.2, 0.28, dir.f_82481_ * 2.2); f_19812_ = true;
        zcBreakMediumLine(sl, from, new Vec3(tgtPos.f_82479_, tgtPos.f_82480_, tgtPos.f_82481_), 24);
        // 近身打击
        try { target.m_6469_(zcMobDamage(), 16f); target.m_6469_(zcTrueDamage(), 3f);
            ZcRules.fx(target, "slowness", 60, 1, false, true, true);
            // 击退
            target.m_147240_(1.4, -dir.f_82479_, -dir.f_82481_);
        } catch (Throwable ignored) {}
        ParticleOptions trail = ZcRules.particle("cloud");
        for (int i=0;i<=12;i++){ Vec3 p=from.m_165921_(tgtPos,(double)i/12.0);
            if (trail!=null) sl.m_8767_(trail, p.f_82479_, p.f_82480_, p.f_82481_, 3,0.15,0.15,0.15,0.02);
            ParticleOptions arc = ZcRules.particle("electric_spark");
            if (arc!=null) sl.m_8767_(arc, p.f_82479_, p.f_82480_, p.f_82481_, 1,0,0,0,0); }
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.4f, 1.2f);
    }

    // ================= BOSS ATTACK PATTERNS =================

    /** 宇宙猫掌 — melee slap in a forward cone with knockback. */
    private void zcCosmicSlap(ServerLevel sl) {
        // Cone test: distance 0.01 to 6, and the unit direction's dot with the flat facing at
        // least 0.25, about 75° to either side for a target at the same height. Hits deal 14 mob
        // and 4 true damage and knock toward yaw + 0.7, yaw or yaw − 0.7 radians, chosen per
        // target; then up to 18 medium blocks are cleared along 6 blocks ahead.
        zcSlapCd = 140;
        m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 14;
        double ox = this.m_20185_(), oy = this.m_20186_(), oz = this.m_20189_();
        float yaw = this.m_146908_() * ((float) Math.PI / 180f);
        Vec3 dir = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        AABB box = new AABB(ox - 7, oy - 2, oz - 7, ox + 7, oy + 4, oz + 7);
        List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, box, this::isUltimateTarget);
        for (LivingEntity t : hit) {
            try {
                Vec3 to = t.m_20182_().m_82546_(this.m_20182_());
                double d = to.m_82553_();
                if (d > 6 || d < 0.01) continue;
                Vec3 n = to.m_82541_();
                if (n.f_82479_ * dir.f_82479_ + n.f_82481_ * dir.f_82481_ < 0.25) continue;
                t.m_6469_(this.zcMobDamage(), 14f);
                t.m_6469_(this.zcTrueDamage(), 4f);
                int pick = this.f_19796_.m_188503_(3);
                double dx = yaw + (pick == 0 ? 0.7 : (pick == 1 ? 0.0 : -0.7));
                double kx = -Math.sin(dx), kz = Math.cos(dx);
                t.m_147240_(1.9, kx, kz);
                t.m_20334_(kx * 0.5, 0.55, kz * 0.5);
                ZcRules.fx(t, "slowness", 30, 8, false, false, false);
            } catch (Throwable ignored) {}
        }
        zcBreakMediumLine(sl, new Vec3(ox, oy + 0.6, oz),
                new Vec3(ox + dir.f_82479_ * 6, oy + 0.6, oz + dir.f_82481_ * 6), 18);
        ParticleOptions s = ZcRules.particle("enchant");
        if (s != null) for (int i = 0; i < 30; i++) {
            double a = yaw - 0.65 + (i / 29.0) * 1.3, d = 1 + (i % 5) * 1.1;
            sl.m_8767_(s, ox + -Math.sin(a) * d, oy + 0.6 + (i % 3) * 0.3, oz + Math.cos(a) * d, 1, 0, 0, 0, 0);
        }
        sl.m_6263_(null, ox, oy, oz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.7f, 0.6f);
    }

    /** 冰爆轰炸 — particle pillars around the target, heavy damage and slowness. */
    private void zcIceBomb(ServerLevel sl, LivingEntity main) {
        // Three particle columns 14 blocks tall land within 1.1 of the target, but the damage is a
        // single hit of 60 mob and 20 true, independent of the columns; cooldown 240.
        if (main == null || !main.m_6084_()) return;
        zcIceBombCd = 240;
        double tx = main.m_20185_(), ty = main.m_20186_(), tz = main.m_20189_();
        for (int i = 0; i < 3; i++) {
            double ox = tx + (this.f_19796_.m_188500_() - 0.5) * 2.2;
            double oz = tz + (this.f_19796_.m_188500_() - 0.5) * 2.2;
            for (double h = 14; h >= 0; h -= 0.7)
                sl.m_8767_(ParticleTypes.f_175821_, ox, ty + h, oz, 1, 0.12, 0, 0.12, 0.05);
            sl.m_8767_(ParticleTypes.f_123796_, ox, ty + 0.2, oz, 18, 0.8, 0.3, 0.8, 0.12);
        }
        try {
            main.m_6469_(this.zcMobDamage(), 60f);
            main.m_6469_(this.zcTrueDamage(), 20f);
            ZcRules.fx(main, "slowness", 40, 6, false, true, true);
            Vec3 kb = main.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            main.m_147240_(1.0, -kb.f_82479_, -kb.f_82481_);
        } catch (Throwable ignored) {}
        sl.m_6263_(null, tx, ty, tz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.7f);
    }

    /** 宇宙能量弹 x2 — two orb trails to the target, each striking with damage, fire and lightning. */
    private void zcCosmicOrbs(ServerLevel sl, LivingEntity t) {
        // Two orbs, each drawn on 17 points from chest height to the target, each clearing up to 6
        // blocks in a radius-1 disc at the impact and dealing 30 true damage, m_20254_(4) and two
        // bolts; a full volley is 60 true damage and four bolts. cosmicStateTick calls it only
        // beyond about 2.45 blocks (squared 6).
        if (t == null || !t.m_6084_()) return;
        zcOrbCd = 130;
        m_6674_(InteractionHand.MAIN_HAND);
        double fx = this.m_20185_(), fy = this.m_20186_() + 0.9, fz = this.m_20189_();
        for (int i = 0; i < 2; i++) {
            double ex = fx + (this.f_19796_.m_188500_() - 0.5) * 0.6, ez = fz + (this.f_19796_.m_188500_() - 0.5) * 0.6;
            Vec3 a = new Vec3(ex, fy, ez);
            Vec3 b = new Vec3(t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_());
            for (int s = 0; s <= 16; s++) {
                Vec3 p = a.m_165921_(b, s / 16.0);
                ParticleOptions pe = ZcRules.particle("end_rod");
                if (pe != null) sl.m_8767_(pe, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0);
                ParticleOptions pp = ZcRules.particle("witch");
                if (s % 3 == 0 && pp != null) sl.m_8767_(pp, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15, 0.15, 0.15, 0.02);
            }
            zcBreakMediumAround(sl, BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_), 1, 6);
            sl.m_8767_(ParticleTypes.f_123796_, b.f_82479_, b.f_82480_, b.f_82481_, 24, 0.7, 0.6, 0.7, 0.15);
            sl.m_8767_(ParticleTypes.f_123797_, b.f_82479_, b.f_82480_, b.f_82481_, 24, 0.7, 0.6, 0.7, 0.15);
            try {
                t.m_6469_(this.zcTrueDamage(), 30f);
                ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                t.m_20254_(4);
                strikeLightning(sl, t.m_20185_(), t.m_20186_(), t.m_20189_());
                strikeLightning(sl, t.m_20185_() + 1.2, t.m_20186_(), t.m_20189_() - 1.2);
            } catch (Throwable ignored) {}
        }
        sl.m_6263_(null, fx, fy, fz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5f, 1.2f);
    }

    // ================= COMET DISASTER =================

    /** 宇宙彗星坠落 — rise into the sky, then plunge onto the target. */
    private void zcStartComet(ServerLevel sl, LivingEntity target) {

        // Stores the start point and target and drops the AI target; zcCometTick drives the motion
        // from the next tick.
        zcCometStage = 1;
        zcCometTicks = 0;
        this.zcCometTarget = target;
        this.zcCometX = this.m_20185_();
        this.zcCometY = this.m_20186_();
        this.zcCometZ = this.m_20189_();
        m_6710_(null);
        m_20334_(0, 0, 0);
        broadcast(sl, "§d【宇宙彗星坠落】§7 宇宙哈基米升入高空，化作彗星陨落！");
    }

    private void zcCometTick(ServerLevel sl) {
        try {
            // Stage 1 sets 0.85 upward motion with m_20242_ on and a bolt on itself every other
            // tick, and moves on after 26 ticks or 15 blocks of height, about 18 ticks when
            // unobstructed.
            zcCometTicks++;
            if (zcCometStage == 1) { // rise
                m_20242_(true);
                m_20334_(0, 0.85, 0);
                double hx = m_20185_(), hy = m_20186_(), hz = m_20189_();
                if (this.f_19797_ % 2 == 0) strikeLightning(sl, hx, hy, hz);
                sl.m_8767_(ParticleTypes.f_123797_, hx, hy, hz, 6, 0.4, 0.2, 0.4, 0.05);
                if (zcCometTicks > 26 || (hy - zcCometY) >= 15.0) {
                    zcCometStage = 2;
                    zcCometTicks = 0;
                    m_20334_(0, 0, 0);
                }
            } else if (zcCometStage == 2) { // plunge at resolved target
                LivingEntity t = zcCometTarget;
                // Aims at the target, or at the start point once it is gone. The column scan runs
                // from 260 down to 4 below the boss, so a floor lower than that falls back to the
                // target's y, or the start y.
                double txx = (t != null && t.m_6084_()) ? t.m_20185_() : zcCometX;
                double tzz = (t != null && t.m_6084_()) ? t.m_20189_() : zcCometZ;
                double ground = zcColumnSurface(sl, (int) Math.floor(txx), (int) Math.floor(tzz),
                        (int) Math.floor(m_20186_()), 260);
                if (ground == Integer.MIN_VALUE) ground = (t != null && t.m_6084_()) ? t.m_20186_() : zcCometY;
                double dx = txx - m_20185_(), dz = tzz - m_20189_(), dy = (ground + 1.0) - m_20186_();
                Vec3 dv = new Vec3(dx, dy, dz).m_82541_();
                // Moves 2.6 blocks a tick along the unit vector to one above the floor; impact
                // comes within 1.2 of the floor or after 30 ticks.
                m_20334_(dv.f_82479_ * 2.6, dv.f_82480_ * 2.6, dv.f_82481_ * 2.6);
                ParticleOptions pe = ZcRules.particle("end_rod");
                if (pe != null) sl.m_8767_(pe, m_20185_(), m_20186_() + 0.6, m_20189_(), 20, 0.8, 0.6, 0.8, 0.3);
                sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.6, 0.4, 0.6, 0.2);
                if (m_20186_() <= ground + 1.2 || zcCometTicks > 30) {
                    zcCometImpact(sl, ground);
                    zcCometStage = 3;
                    zcCometTicks = 0;
                    m_20242_(false);
                    m_20334_(0, 0, 0);
                }
            } else if (zcCometStage == 3) {
                LivingEntity t = zcCometTarget;
                // Stage 3 lasts until zcCometTicks passes 26; on even ticks 2 to 26 the boss hits
                // a live target for 5 true damage with a bolt and dashes at it, 13 strikes in all.
                if (zcCometTicks % 2 == 0 && t != null && t.m_6084_()) { // rush and strike the target
                    m_6674_(InteractionHand.MAIN_HAND);
                    t.m_6469_(this.zcTrueDamage(), 5f);
                    ZcRules.fx(t, "slowness", 40, 2, false, true, true);
                    strikeLightning(sl, t.m_20185_(), t.m_20186_(), t.m_20189_());
                    Vec3 k = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.6, 0.4, k.f_82481_ * 1.6);
                    this.f_19812_ = true;
                }
                if (zcCometTicks > 26) {
                    zcCometStage = 0;
                    zcCometTicks = 0;
                    zcCometTarget = null;
                }
            }
        } catch (Throwable t) {
            // Any error ends the comet and turns m_20242_ off.
            zcCometStage = 0;
            zcCometTicks = 0;
            zcCometTarget = null;
            m_20242_(false);
        }
    }

    /** Comet impact: crater at ground level, area damage and knockback, lightning ring. */
    private void zcCometImpact(ServerLevel sl, double ground) {
        try {
            // Clears up to 160 medium blocks in a radius-8 disc two layers high at floor level.
            // Targets in a 16-wide box from 3 below to 6 above the floor take 45 mob and 15 true
            // damage and are thrown outward; 8 bolts land 4 blocks out, and health is raised to
            // 40% of max when below it.
            double hx = m_20185_(), hz = m_20189_();


            zcBreakMediumAround(sl, BlockPos.m_274561_(hx, ground, hz), 8, 160);
            AABB box = new AABB(hx - 8, ground - 3, hz - 8, hx + 8, ground + 6, hz + 8);
            for (LivingEntity t : sl.m_6443_(LivingEntity.class, box, this::isUltimateTarget)) {
                try {
                    t.m_6469_(this.zcMobDamage(), 45f);
                    t.m_6469_(this.zcTrueDamage(), 15f);
                    ZcRules.fx(t, "slowness", 100, 2, false, true, true);
                    Vec3 k = t.m_20182_().m_82546_(new Vec3(hx, ground, hz)).m_82541_();
                    t.m_147240_(2.4, k.f_82479_, k.f_82481_);
                    t.m_20334_(k.f_82479_ * 0.8, 0.9, k.f_82481_ * 0.8);
                } catch (Throwable ignored) {}
            }
            sl.m_8767_(ParticleTypes.f_123796_, hx, ground + 0.4, hz, 160, 7, 1.0, 7, 0.4);
            ParticleOptions pe = ZcRules.particle("end_rod");
            if (pe != null) for (int i = 0; i < 60; i++) {
                double a = i * Math.PI * 2.0 / 60.0;
                sl.m_8767_(pe, hx + Math.cos(a) * 8, ground + 0.4, hz + Math.sin(a) * 8, 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI * 2.0 / 8.0;
                strikeLightning(sl, hx + Math.cos(a) * 4, ground, hz + Math.sin(a) * 4);
            }
            sl.m_6263_(null, hx, ground, hz, SoundEvents.f_12090_, SoundSource.HOSTILE, 2.4f, 0.45f);
            // heal self up to 40% of max health
            double heal = m_21233_() * 0.4;
            if (m_21223_() < heal) m_21153_((float) heal);
        } catch (Throwable ignored) {}
    }

    // ================= MISC =================

    @Override
    public void m_6667_(DamageSource src) {
        // boss death cleanup
        if (this.m_9236_() instanceof ServerLevel sl) {
            // On death, the phase and comet states are undone before super, so the body is not
            // left with the phase flags or m_20242_ on.
            zcEndPhase(sl);
            // ===== Boss 死亡清理：彗星/飞行状态回滚 =====
            this.zcCometStage = 0;
            this.zcCometTarget = null;
            this.m_20242_(false);
        }
        super.m_6667_(src);
    }

}
