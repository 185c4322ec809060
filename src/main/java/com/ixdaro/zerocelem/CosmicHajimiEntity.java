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

public class CosmicHajimiEntity extends ElementCatEntity {
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_ASCEND = 1;
    private static final int PHASE_AURORA = 2;
    private static final int PHASE_DESCEND = 3;
    private static final int ASCEND_TICKS = 26;
    private static final int AURORA_TICKS = 240;
    private static final int DESCEND_TICKS = 34;
    private static final double ASCEND_HEIGHT = 15.0;
    private static final double BEAM_RADIUS = 12.0;
    private static final int BREAK_BUDGET = 60;
    private static final float COSMIC_HIT_CAP = 40.0F;
    private static final float COSMIC_REDUCTION = 0.85F;
    private int eatCd = 0;
    private int retreatTicks = 0;
    private int guardStance = 0;
    private int phase = 0;
    private int phaseTick = 0;
    private int finisherCd = 60;
    private int stormCd = 160;
    private double groundX;
    private double groundY;
    private double groundZ;
    private double apexX;
    private double apexY;
    private double apexZ;
    private final Set<UUID> allyIds = new HashSet<>();
    private boolean halfCloneUsed = false;
    private final Set<UUID> halfCloneIds = new HashSet<>();
    private int domainTicks = 0;
    private int beamAirTicks = 0;
    private LivingEntity beamTarget = null;
    private int beamAirCd = 0;
    private int diffuseCd = 0;
    private int diffuseRadius = 0;
    private double diffuseX;
    private double diffuseY;
    private double diffuseZ;
    private final Set<UUID> diffuseHit = new HashSet<>();
    private static final int DIFFUSE_MAX_RADIUS = 5;
    private double beamBaseX;
    private double beamBaseY;
    private double beamBaseZ;
    private double beamHoverX;
    private double beamHoverY;
    private double beamHoverZ;
    private boolean beamHovering = false;
    private int clawSwingAnim = 0;
    private int clawBlockWindow = 0;
    private int clawBlockCd = 0;
    private int cDashCd = 0;
    private int cShockCd = 0;
    private int cPierceCd = 0;
    private int cSpinCd = 0;
    private int cSlamCd = 0;
    private int crushCd = 0;
    private int crushTicks = 0;
    private int crushHitsLeft = 0;
    private LivingEntity crushTarget = null;
    private int slamAir = 0;
    private boolean slamLeftGround = false;
    private int cAuraCd = 0;
    private int zcKills = 0;
    private double zcBaseAtk = -1.0;
    private double zcBaseHp = -1.0;
    private boolean zcGrowthApplied = false;
    private LivingEntity zcComboTarget = null;
    private int zcComboHits = 0;
    private int zcComboCd = 0;
    private int blackHoleCd = 240;
    private int blackHoleTicks = 0;
    private double blackHoleX;
    private double blackHoleY;
    private double blackHoleZ;
    private int cannonCd = 0;
    private boolean eternalUsed = false;
    private int eternalTicks = 0;
    private final Set<UUID> eternalAllyIds = new HashSet<>();
    private static final float ZC_BLOCK_CHANCE = 0.59F;
    private static final float ZC_PHASE_CHANCE = 0.1F;
    private static final int ZC_PHASE_TICKS = 30;
    private static final float ZC_MEDIUM_HARD = 3.5F;
    private int zcPhaseTicks = 0;
    private boolean zcPhaseSetNoGrav = false;
    private int zcLungeCd = 0;
    private int zcIceBombCd = 0;
    private int zcRollCd = 0;
    private int zcOrbCd = 0;
    private int zcSlapCd = 0;
    private boolean zcCometUsed = false;
    private int zcCometStage = 0;
    private int zcCometTicks = 0;
    private double zcCometX;
    private double zcCometY;
    private double zcCometZ;
    private LivingEntity zcCometTarget = null;
    private int zcSkillLuckTicks = 0;
    private static final int FINISHER_MAX_TICKS = 600;
    private static final int AIRBEAM_MAX_TICKS = 240;
    private static final int SLAM_MAX_TICKS = 160;
    private static final int COMET_MAX_TICKS = 400;
    private static final int PIT_MAX_TICKS = 200;
    private static final int BLACKHOLE_MAX_TICKS = 240;
    private static final int PHASE_MAX_TICKS = 90;
    private int finisherGuard = 0;
    private int airBeamGuard = 0;
    private int slamGuard = 0;
    private int cometGuard = 0;
    private int pitGuard = 0;
    private int blackHoleGuard = 0;
    private int phaseGuard = 0;
    private int reTargetCd = 0;
    private static final float ZC_SHIELD_CHANCE = 0.39F;
    private static final int ZC_SHIELD_TICKS = 200;
    private static final float ZC_SHIELD_TOUGHNESS = 300.0F;
    private static final float ZC_SHIELD_REDUCTION = 0.85F;
    private static final float ZC_SHIELD_REFLECT = 0.5F;
    private static final int ZC_SHIELD_CD = 300;
    private int zcShieldTicks = 0;
    private float zcShieldDurability = 0.0F;
    private boolean zcShieldFirstBlockUsed = false;
    private int zcShieldCd = 0;
    private Vec3 zcShieldFacing = Vec3.f_82478_;
    private static final float ZC_GOLEM_CHANCE = 0.28F;
    private static final int ZC_GOLEM_CD = 600;
    private static final double ZC_GOLEM_HP = 300.0;
    private static final double ZC_GOLEM_ATK_MULT = 2.0;
    private int zcGolemCd = 0;
    private final Set<UUID> zcGolemIds = new HashSet<>();
    private int pitCheckCd = 0;
    private int pitEscapeTicks = 0;
    private int pitEscapeX = 0;
    private int pitEscapeZ = 0;
    private int pitEscapeGoalY = 0;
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
        try {
            BlockState state = sl.m_8055_(pos);
            // Air, or a block whose collision shape is empty, counts as open space. An exception
            // also counts as open.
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
        // The scan runs from topY down to bottomY - 4 inclusive and checks three blocks per step.
        for (int y = topY; y >= bottomY - 4; y--) {
            if (zcSolid(sl, new BlockPos(x, y, z)) && !zcSolid(sl, new BlockPos(x, y + 1, z))
                    && !zcSolid(sl, new BlockPos(x, y + 2, z))) {
                // The result is the feet position: one above the solid block, with two clear
                // blocks for a standing height.
                return y + 1;
            }
        }
        // Callers must check for this sentinel before using the result as a coordinate.
        return Integer.MIN_VALUE;
    }

    public CosmicHajimiEntity(EntityType<? extends ElementCatEntity> type, Level level) {
        super(type, level);
        this.element = Element.COSMIC;
        // Registration happens only on the server side, so client copies never receive bus events.
        if (!level.f_46443_) MinecraftForge.EVENT_BUS.register(this);
    }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.45D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Hits from partner cats, meme beasts and hot stars are passed as the class list to this
        // HurtByTargetGoal.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this).m_26044_(ElementCatEntity.class, MemeBeastEntity.class, HotStarEntity.class));
        // Both target goals accept only Mob, so players are never picked by them. Hostile Enemy
        // mobs are chosen at priority 1, ahead of the other non-friendly mobs.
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
        try {
            if (e == null) return false;
            // The instanceof and UUID checks are skipped while no golem has been recorded.
            if (zcGolemIds.isEmpty()) return false;
            if (!(e instanceof net.minecraft.world.entity.animal.IronGolem)) return false;
            return zcGolemIds.contains(e.m_20148_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean cosmicFriendly(net.minecraft.world.entity.LivingEntity e) {
        try {
            // Everything listed here returns true, which keeps the entity out of targeting. An
            // exception also counts as friendly.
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

    /**
     * This entity is never blinded by the shared rule in ElementCatEntity.
     */
    @Override protected boolean zcCanBlind() { return false; }

    // —— 保命拦截：实体不可被任何常规手段击杀 ——

    @Override
    public void m_6074_() {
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
            try {
                interceptKill(null, 0.0F, "KILLED 移除（底层兜底）");
                return;
            } catch (Throwable ignored) {}
        }
        // 击杀或丢弃移除时：先清铁傀儡护卫，再正常移除
        try {
            // Golems are discarded only when this entity is killed or discarded. Other removal
            // reasons leave them in place. The ID set is cleared afterward so stale IDs are not
            // looked up again.
            if ((reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED)
                    && !this.zcGolemIds.isEmpty() && this.m_9236_() instanceof ServerLevel sl) {
                for (java.util.UUID id : this.zcGolemIds) {
                    net.minecraft.world.entity.Entity g = sl.m_8791_(id);
                    if (g instanceof LivingEntity lg && lg.m_6084_()) lg.m_146870_();
                }
                this.zcGolemIds.clear();
            }
        } catch (Throwable ignored) {}
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        try {
            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
                // 真实击杀与自身造成的伤害不触发护盾
                boolean trueKill = isTrueKill(source);
                // Damage this entity caused itself never raises or hits the shield.
                boolean selfHit = source != null && source.m_7639_() == this;
                if (!trueKill && !selfHit && !(this.isDowned())) {
                    // 宇宙护盾：受创时概率展开，持续 10 秒，首次攻击完全格挡，之后减伤吸收
                    if (zcShieldTicks <= 0 && zcShieldCd <= 0 && this.f_19796_.m_188500_() < ZC_SHIELD_CHANCE) {
                        zcRaiseShield(sl);
                    }
                    if (zcShieldTicks > 0) {
                        // While the shield is up, the normal damage path is skipped. Health only
                        // drops through the break branch in zcShieldBlockHit.
                        return zcShieldBlockHit(sl, source, amount);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return super.m_6469_(source, amount);
    }

    private void interceptKill(DamageSource source, float amount, String via) {
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return;
            // The health floor is 30% of max health, but never below 20. For example, max 500
            // gives 150 and max 40 gives 20. Health above the floor is left as is.
            double hp = Math.max(this.m_21233_() * 0.3D, 20.0D);
            if (this.m_21223_() < hp) this.m_21153_((float) hp);
            net.minecraft.core.particles.ParticleOptions pt = ZcRules.particle("totem_of_undying");
            double cx = this.m_20185_(), cy = this.m_20186_() + 1.0D, cz = this.m_20189_();
            if (pt != null) sl.m_8767_(pt, cx, cy, cz, 60, 0.6D, 0.8D, 0.6D, 0.0D);
            spawnRing(sl, cx, cy - 0.6D, cz, "end_rod", 40);
            sl.m_6263_(null, cx, this.m_20186_(), cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.4F, 0.8F);
            String srcName = "unknown";
            if (source != null) {
                // A creative-mode player is shown as a fixed label instead of the damage source
                // ID.
                if (source.m_7639_() instanceof net.minecraft.world.entity.player.Player p &&
                        p.m_150110_().f_35937_) srcName = "创造模式玩家";
                else srcName = source.m_19385_();
            }
            String msg = "§b【宇宙守护】§7 拦截了针对宇宙哈基米的 §c" + via + "§7（来源：" + srcName + "）§8→ 无法被击杀";
            // Every player in this level gets the message, not just the source.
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
        try {
            this.zcShieldTicks = ZC_SHIELD_TICKS;
            this.zcShieldDurability = ZC_SHIELD_TOUGHNESS;
            this.zcShieldFirstBlockUsed = false;
            this.zcShieldCd = ZC_SHIELD_CD; // 下次展盾冷却
            Vec3 look = this.m_20154_();
            // The facing is flattened to the horizontal plane so the shield effects sit level in
            // front of the entity.
            this.zcShieldFacing = new Vec3(look.f_82479_, 0, look.f_82481_);
            // When looking straight up or down, the flattened vector is near zero and cannot be
            // normalized, so +Z is used instead.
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
            // 200 ticks divided by 20 gives 10 seconds.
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
                // This points from this entity toward the attacker, so the knockback pushes the
                // attacker away. If the two stand on the same spot, the normalized vector is zero
                // and no knockback is applied.
                Vec3 pull = atk.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                if (pull.m_82556_() > 1.0E-6D) atk.m_147240_(pull.f_82479_ * 0.9D, 0.28D, pull.f_82481_ * 0.9D);
                ZcRules.fx(atk, "slowness", 80, 2, false, true, true);
                // The reflected damage is half the incoming amount, with a floor of 1. For
                // example, 10 reflects 5 and 0.5 reflects 1.
                atk.m_6469_(zcTrueDamage(), Math.max(1.0F, amount * ZC_SHIELD_REFLECT));
                net.minecraft.core.particles.ParticleOptions pt = ZcRules.particle("crit");
                if (pt != null) zcParticles(pt, atk.m_20185_(), atk.m_20186_() + 0.8D, atk.m_20189_(), 16, 0.35D, 0.4D, 0.35D, 0.05D);
            }
            double sx = this.m_20185_() + zcShieldFacing.f_82479_ * 1.2D;
            double sy = this.m_20186_() + 1.0D;
            double sz = this.m_20189_() + zcShieldFacing.f_82481_ * 1.2D;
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
            this.zcShieldDurability -= soak;
            zcShieldVisual(sl, sx, sy, sz, 12);
            sl.m_6263_(null, sx, sy, sz, HajimiSounds.COSMIC_SHIELD_BLOCK.get(), SoundSource.HOSTILE, 0.8F,
                    1.2F + (1.0F - Math.min(1.0F, this.zcShieldDurability / ZC_SHIELD_TOUGHNESS)) * 0.6F);
            if (this.zcShieldDurability <= 0.0F) {
                zcBreakShield(sl);
                // 破盾时本次吸收量作为伤害落到本体
                if (soak > 0) return super.m_6469_(source, ZcRules.capHit(soak));
            }
            // An absorbed hit reports success but leaves health unchanged.
            return true;
        } catch (Throwable ignored) {}
        // If anything above throws, the hit is dropped entirely and super is never called.
        return false;
    }

}
