/*
 * Flies in a straight line once zcInit has set its direction, mode, base damage and owner,
 * stopping at the first block or valid entity it meets and then removing itself. m_8119_ advances
 * it in 0.4 sub-steps and calls hitBlock before hitEntity at each one; a true result means that
 * hit has already applied its effects and called m_146870_, so no trail is drawn that call.
 * hitEntity picks targets through canHit and hurts them through applyDamage, which splits damage
 * via applySegmented. In explosive mode, either hit also runs explodeAt. m_7380_ and m_7378_ carry
 * direction, mode, damage, age and owner across saves.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.ElementCatEntity;
import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.HotStarEntity;
import com.ixdaro.zerocelem.MemeBeastEntity;
import com.ixdaro.zerocelem.ZcRules;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 宇宙巡航导弹实体.
 *
 * <h3>非爆炸模式(explosive=false)</h3>
 *   <ul>
 *     <li>方向发射, 每 tick 前进 {@link #SPEED}. 碰方块/实体立停并结算.</li>
 *     <li>命中实体: {@code baseDamage} ×3 分 60% 真 +40% 魔, 每段至多 {@link #SEGMENT}.
 *         施加 {@link #WITHER_TICKS} tick 凋零, 沿飞行方向击退.</li>
 *     <li>命中方块: 破坏单个方块 (跳过 unbreakable).</li>
 *   </ul>
 * <h3>爆炸模式(explosive=true)</h3>
 *   伤害改 ×15, 命中范围内所有目标, 并触发 radius=2 的方块破坏.
 */
public class CosmicMissileEntity extends Entity {

    /**
     * m_8119_ removes the missile on the 161st call, since age is incremented before this
     * comparison.
     */
    private static final int MAX_AGE = 160;
    /**
     * A threshold for the sub-step loop, not the exact distance: with step 0.4 the loop runs 0.4,
     * 0.8, 1.2, 1.6, so the missile moves 1.6 blocks per call, about 256 blocks over MAX_AGE.
     */
    private static final double SPEED = 1.35;
    /**
     * Upper bound of each damage chunk in applySegmented.
     */
    private static final float SEGMENT = 90.0f;

    /** 伤害倍率(非爆炸 3x, 爆炸 15x). */
    public static final float MULT_NORMAL = 3.0f;
    /**
     * Example: a base of 10 deals 30 in normal mode or 150 in explosive mode, before the
     * 1%-of-m_21233_ bonus.
     */
    public static final float MULT_EXPLOSIVE = 15.0f;
    /** 击退名义距离(方块). */
    public static final double KNOCKBACK_BLOCKS = 2.0;
    /** 命中施加凋零时长 tick / 等级. */
    public static final int WITHER_TICKS = 100;
    /**
     * Passed with WITHER_TICKS to ZcRules.fx under "wither" on every damaged target.
     */
    public static final int WITHER_AMP = 1;
    /** 爆炸半径(方块). */
    private static final int EXPLODE_RADIUS = 2;
    /** 每次爆炸最多破坏的方块数(保护服务器性能). */
    private static final int EXPLODE_BUDGET = 18;

    /**
     * Until zcInit runs, this is Vec3.f_82478_; m_8119_ removes the missile when dir's m_82556_ is
     * below 1e-6.
     */
    private Vec3 dir = Vec3.f_82478_;
    private boolean explosive = false;
    /**
     * Kept at 1 or more by zcInit and m_7378_.
     */
    private float baseDamage = 10.0f;
    /**
     * A null owner means canHit excludes nobody by UUID.
     */
    private UUID ownerUuid = null;
    private int age = 0;

    // 预分配的宇宙蓝尾迹粒子.
    private static final DustParticleOptions COSMIC_DUST =
            new DustParticleOptions(
                    new Vector3f(0.35f, 0.55f, 1.0f), 1.15f);
    /**
     * Shared static instances, reused by the trail and by every impact burst.
     */
    private static final DustParticleOptions COSMIC_DUST_BRIGHT =
            new DustParticleOptions(
                    new Vector3f(0.6f, 0.85f, 1.0f), 0.75f);

    public CosmicMissileEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20334_(0, 0, 0);
    }

    /** 设置飞行方向、模式、基础伤害与发射者. */
    public void zcInit(Vec3 dir, boolean explosive, float baseDamage, UUID owner) {
        // Normalised so each sub-step moves exactly step blocks along dir.
        this.dir = dir == null ? Vec3.f_82478_ : dir.m_82541_();
        this.explosive = explosive;
        this.baseDamage = Math.max(1f, baseDamage);
        this.ownerUuid = owner;
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level lv = this.m_9236_();
        if (lv.f_46443_) return;
        if (!(lv instanceof ServerLevel level)) return;

        if (++age > MAX_AGE) { this.m_146870_(); return; }
        // Covers a direction that was never set, or that was saved as near-zero.
        if (dir.m_82556_() < 1e-6) { this.m_146870_(); return; }

        double step = 0.4;
        double moved = 0;
        while (moved < SPEED) {
            // Position moves one sub-step at a time, so hits are tested at each 0.4 point and the
            // missile cannot skip through a one-block wall.
            Vec3 nxt = this.m_20182_().m_82549_(dir.m_82490_(step));
            this.m_6034_(nxt.f_82479_, nxt.f_82480_, nxt.f_82481_);
            moved += step;
            // Blocks are tested before entities at each point, so a block at the same spot wins
            // over an entity near it.
            if (hitBlock(level, nxt)) return;
            if (hitEntity(level, nxt)) return;
        }
        // 尾迹粒子: 每 tick 在当前位置打一串 (dust + END_ROD + 电弧, 爆炸模式加火焰).
        drawTrail(level);
    }

    /** 导弹尾迹粒子: 每个 tick 绘制宇宙蓝色尾迹,
     *  使用 COSMIC_DUST + END_ROD(高光) + ELECTRIC_SPARK(电弧). */
    private void drawTrail(ServerLevel level) {
        // Any exception from particle spawning is swallowed, so a failing particle never
        // interrupts flight.
        try {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            // 宇宙蓝尾迹 dust
            level.m_8767_(COSMIC_DUST, x, y, z, 6, 0.12, 0.12, 0.12, 0.0);
            level.m_8767_(COSMIC_DUST_BRIGHT, x, y + 0.05, z, 3, 0.05, 0.05, 0.05, 0.0);
            // END_ROD 点缀
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) level.m_8767_(er, x, y, z, 2, 0.06, 0.06, 0.06, 0.0);
            // ELECTRIC_SPARK 闪光
            ParticleOptions spark = ZcRules.particle("electric_spark");
            if (spark != null) level.m_8767_(spark, x, y, z, 3, 0.16, 0.16, 0.16, 0.04);
            // 爆炸模式多一点炽烈尾迹
            if (this.explosive) {
                ParticleOptions flame = ZcRules.particle("flame");
                if (flame != null) level.m_8767_(flame, x, y, z, 3, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable ignored) {}
    }

    private boolean hitBlock(ServerLevel level, Vec3 pos) {
        BlockPos bp = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        BlockState s = level.m_8055_(bp);
        // Air-like states, where m_60795_ is true, and liquids, checked below, let the missile
        // pass.
        if (s == null || s.m_60795_()) return false;
        try {
            if (s.m_60734_() instanceof LiquidBlock) return false;
        } catch (Throwable ignored) {}
        // An unbreakable block still stops the missile and triggers effects; it is just not
        // removed.
        if (!ElementCatEntity.zcIsUnbreakableStatic(level, bp)) {
            try { level.m_7471_(bp, false); } catch (Throwable ignored) {}
        }
        // Explosive block hits also run explodeAt at the same point, after the single block has
        // been handled.
        if (explosive) explodeAt(level, pos);
        burstParticles(level, pos, explosive ? 34 : 18);
        // 命中音效
        HajimiSounds.play(level,
                HajimiSounds.COSMIC_MISSILE_HIT, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                explosive ? 1.3f : 0.9f, explosive ? 0.7f : 1.3f);
        this.m_146870_();
        return true;
    }

    private boolean hitEntity(ServerLevel level, Vec3 pos) {
        // Half-size of the target search cube: 1.6 blocks for explosive, 1.0 otherwise.
        double r = explosive ? 1.6 : 1.0;
        AABB box = new AABB(pos.f_82479_ - r, pos.f_82480_ - r, pos.f_82481_ - r,
                pos.f_82479_ + r, pos.f_82480_ + r, pos.f_82481_ + r);
        List<LivingEntity> tgts = level.m_6443_(LivingEntity.class, box, this::canHit);
        // An empty list lets flight continue to the next sub-step.
        if (tgts.isEmpty()) return false;
        for (LivingEntity t : tgts) {
            applyDamage(level, t);
            // Normal mode damages only the first entity in list order; explosive mode damages
            // every entity found.
            if (!explosive) break;
        }
        if (explosive) explodeAt(level, pos);
        burstParticles(level, pos, explosive ? 34 : 20);
        // 命中音效
        HajimiSounds.play(level,
                HajimiSounds.COSMIC_MISSILE_HIT, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                explosive ? 1.3f : 1.0f, explosive ? 0.65f : 1.4f);
        this.m_146870_();
        return true;
    }

    /**
     * Rejects dead targets (m_6084_ false), targets for which m_5833_ is true, this mod's cats,
     * beasts and hot stars, and the owner. Any exception rejects the entity too.
     */
    private boolean canHit(LivingEntity e) {
        try {
            if (e == null || !e.m_6084_()) return false;
            if (e.m_5833_()) return false;
            if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity
                    || e instanceof HotStarEntity) return false;
            if (ownerUuid != null && e.m_20148_().equals(ownerUuid)) return false;
            return true;
        } catch (Throwable t) { return false; }
    }

    private void applyDamage(ServerLevel level, LivingEntity t) {
        try {
            float mult = explosive ? MULT_EXPLOSIVE : MULT_NORMAL;
            float total = baseDamage * mult;
            // Example: base 20 in explosive mode gives 300 total, 180 true (chunks 90 + 90) and
            // 120 magic (chunks 90 + 30).
            float trueShare = total * 0.6f;
            float magicShare = total - trueShare;
            // 分段投放 (每段至多 SEGMENT)
            DamageSourcesHolder holder = DamageSourcesHolder.of(level);
            applySegmented(t, holder.trueDmg(this), trueShare);
            applySegmented(t, holder.magic(), magicShare);
            // 附加生命上限 1% 真伤
            float maxHpTrue = (float) (t.m_21233_() * 0.01);
            if (maxHpTrue > 0f) {
                t.f_19802_ = 0;
                t.m_6469_(holder.trueDmg(this), ZcRules.capHit(maxHpTrue));
            }
            // 凋零
            ZcRules.fx(t, "wither",
                    WITHER_TICKS, WITHER_AMP, false, true, true);
            // 击退: 沿 dir
            Vec3 kb = dir.m_82490_(0.56);
            t.m_20334_(kb.f_82479_, 0.42, kb.f_82481_);
            t.f_19812_ = true;
        } catch (Throwable ignored) {}
    }

    /** 安全分段投放, 目标死亡即停止. */
    private static void applySegmented(LivingEntity t, DamageSource src, float total) {
        // Returns at once for a non-positive total or a target that is already dead.
        if (total <= 0f || !t.m_6084_()) return;
        float rem = total;
        int guard = 0;
        // The guard allows at most 32 chunks, so one call deals at most 32 × 90 = 2880 before
        // capHit. The loop stops as soon as the target dies.
        while (rem > 0f && guard++ < 32) {
            float chunk = Math.min(SEGMENT, rem);
            t.f_19802_ = 0;
            t.m_6469_(src, ZcRules.capHit(chunk));
            rem -= chunk;
            if (!t.m_6084_()) break;
        }
    }

    /** 爆炸: 球范围破坏方块 (预算 {@link #EXPLODE_BUDGET}) + EXPLOSION 粒子. */
    private void explodeAt(ServerLevel level, Vec3 pos) {
        try {
            // The explosion centre is the floored block containing the impact point.
            int bx = (int) Math.floor(pos.f_82479_);
            int by = (int) Math.floor(pos.f_82480_);
            int bz = (int) Math.floor(pos.f_82481_);
            int budget = EXPLODE_BUDGET;
            // The radius-2 sphere holds 33 offsets (squared distance 0 to 4). The budget of 18 is
            // spent only when m_7471_ reports a removal. Unbreakable positions, states for which
            // m_60795_ is true, and states with a negative m_60792_ value are skipped without
            // cost.
            for (int dx = -EXPLODE_RADIUS; dx <= EXPLODE_RADIUS && budget > 0; dx++) {
                for (int dy = -EXPLODE_RADIUS; dy <= EXPLODE_RADIUS && budget > 0; dy++) {
                    for (int dz = -EXPLODE_RADIUS; dz <= EXPLODE_RADIUS && budget > 0; dz++) {
                        int d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 > EXPLODE_RADIUS * EXPLODE_RADIUS) continue;
                        BlockPos bp = new BlockPos(bx + dx, by + dy, bz + dz);
                        if (ElementCatEntity.zcIsUnbreakableStatic(level, bp)) continue;
                        BlockState s = level.m_8055_(bp);
                        if (s == null || s.m_60795_()) continue;
                        float hard = s.m_60792_(level, bp);
                        if (hard < 0f) continue;
                        if (level.m_7471_(bp, false)) budget--;
                    }
                }
            }
            ParticleOptions explo = ZcRules.particle("explosion_emitter");
            if (explo != null) level.m_8767_(explo, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2,
                    0, 0, 0, 0.0);
        } catch (Throwable ignored) {}
    }

    private void burstParticles(ServerLevel level, Vec3 pos, int count) {
        try {
            // 宇宙蓝色 burst.
            level.m_8767_(COSMIC_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, count,
                    0.5, 0.5, 0.5, 0.1);
            // Bright dust and end rods use half the burst count; for example, 34 gives 17.
            level.m_8767_(COSMIC_DUST_BRIGHT, pos.f_82479_, pos.f_82480_, pos.f_82481_, count / 2,
                    0.3, 0.3, 0.3, 0.06);
            // END_ROD 高光
            ParticleOptions er = ZcRules.particle("end_rod");
            if (er != null) level.m_8767_(er, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    count / 2, 0.4, 0.4, 0.4, 0.08);
        } catch (Throwable ignored) {}
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7380_(CompoundTag tag) {
        // Direction is stored as floats and renormalised on load.
        tag.m_128350_("zcDirX", (float) dir.f_82479_);
        tag.m_128350_("zcDirY", (float) dir.f_82480_);
        tag.m_128350_("zcDirZ", (float) dir.f_82481_);
        tag.m_128379_("zcExplosive", explosive);
        tag.m_128350_("zcBaseDmg", baseDamage);
        tag.m_128405_("zcAge", age);
        if (ownerUuid != null) tag.m_128362_("zcOwner", ownerUuid);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        Vec3 dd = new Vec3(tag.m_128457_("zcDirX"), tag.m_128457_("zcDirY"), tag.m_128457_("zcDirZ"));
        // A near-zero saved direction becomes Vec3.f_82478_, so m_8119_ removes the missile on its
        // next call.
        this.dir = dd.m_82556_() < 1e-6 ? Vec3.f_82478_ : dd.m_82541_();
        this.explosive = tag.m_128471_("zcExplosive");
        this.baseDamage = Math.max(1f, tag.m_128457_("zcBaseDmg"));
        this.age = tag.m_128451_("zcAge");
        // Without the key, ownerUuid keeps its current value.
        if (tag.m_128403_("zcOwner")) this.ownerUuid = tag.m_128342_("zcOwner");
    }

    /** 伤害来源的小包装. */
    private static final class DamageSourcesHolder {
        private final ServerLevel sl;
        private DamageSourcesHolder(ServerLevel sl) { this.sl = sl; }
        static DamageSourcesHolder of(ServerLevel sl) { return new DamageSourcesHolder(sl); }
        DamageSource trueDmg(Entity self) {
            // The same source the black hole's collapse uses, with this entity as both arguments.
            return sl.m_269111_().m_269036_(self, self);
        }
        DamageSource magic() {
            // The same source the black hole uses for its periodic pull damage.
            return sl.m_269111_().m_269425_();
        }
    }
}
