package com.ixdaro.zerocelem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 零元素 · 宇宙哈基米
 *
 *   • 瞬捕（cosmicPierce）：光束锁定目标并落雷，造成真实伤害与击飞，并在目标处破块
 *   • 横扫（cosmicClawSpin）：近身范围伤害并击退
 *   • 阴影领域（cosmicAura）：周期显示能量环，对目标落雷并施加发光
 *   • 宇宙反噬（cosmicBacklash）：湮灭范围内的攻击者
 *   • 宇宙跃迁（zcTryRoll）：受近战攻击时有 20% 概率闪避并震爆周围
 *   • 宇宙突刺（zcCosmicLunge）：向目标突进，沿途破除中级方块后近战打击
 */
public class CosmicHajimiEntity extends ElementCatEntity {
    // ── 冷却计时器 ──
    private int cPierceCd = 0;        // 瞬捕
    private int cSpinCd = 0;          // 横扫
    private int cAuraCd = 0;          // 阴影领域
    private int zcPhaseTicks = 0;     // 神影幻步
    private boolean zcPhaseSetNoGrav = false;
    private int zcLungeCd = 0;        // 宇宙突刺
    private int zcRollCd = 0;         // 宇宙跃迁
    private int zcSkillLuckTicks = 0;

    // ════════════════════════════════════════════════════════════════
    // 瞬捕：光束锁定目标（18 格内）并落雷
    // ════════════════════════════════════════════════════════════════
    private void cosmicPierce(ServerLevel sl, LivingEntity target) {
        // The cooldown check comes first, so a skill on cooldown returns before anything else is
        // evaluated.
        if (cPierceCd > 0 || target == null || !target.m_6084_()) return;
        // 324 = 18², the 18-block reach as a squared distance.
        if (m_20280_(target) > 324.0) return;
        // Cooldown is set before the hit, so an exception in the damage block still uses it up.
        cPierceCd = 180;
        // Position is captured before damage and knockback, so the lightning and block breaking
        // land where the target stood.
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
            // Knockback is horizontal along the beam at 0.8 with a fixed 0.5 upward.
            target.m_20334_(dir.f_82479_ * 0.8, 0.5, dir.f_82481_ * 0.8);
            ZcRules.fx(target, "slowness", 50, 2, false, true, true);
        } catch (Throwable ignored) {}
        // 目标位置破块
        breakColumn(sl, BlockPos.m_274561_(tx, ty, tz), 1, 2, 50f, 12);
    }

    // ════════════════════════════════════════════════════════════════
    // 横扫：近身范围伤害并击退
    // ════════════════════════════════════════════════════════════════
    private int clawSwingAnim = 0;
    private void cosmicClawSpin(ServerLevel sl) {
        if (cSpinCd > 0) return;
        // 12.25 = 3.5², matching the half-width of the hit box.
        LivingEntity target = m_5448_(); if (target == null || m_20280_(target) > 12.25) return;
        cSpinCd = 120; m_6674_(InteractionHand.MAIN_HAND); clawSwingAnim = 12;
        double cx = m_20185_(), cy = m_20186_(), cz = m_20189_();
        // Box is 7 × 4 × 7 around the entity, from 1 below to 3 above.
        AABB box = new AABB(cx - 3.5, cy - 1, cz - 3.5, cx + 3.5, cy + 3, cz + 3.5);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, box, e -> isUltimateTarget(e))) {
            try { le.m_6469_(zcMobDamage(), 10f); le.m_6469_(zcTrueDamage(), 3f);
                Vec3 away = le.m_20182_().m_82546_(m_20182_()).m_82541_(); le.m_20334_(away.f_82479_ * 0.7, 0.35, away.f_82481_ * 0.7);
            } catch (Throwable ignored) {}
        }
        ParticleOptions arc = ZcRules.particle("electric_spark");
        // 36 sparks evenly spaced on a radius-3 ring.
        if (arc != null) for (int i=0;i<36;i++){ double a=i*Math.PI*2/36; sl.m_8767_(arc, cx+Math.cos(a)*3.0, cy+0.7, cz+Math.sin(a)*3.0, 1,0,0,0,0); }
        sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.3f, 1.1f);
    }

    // ════════════════════════════════════════════════════════════════
    // 阴影领域：对 14 格内的目标落雷并施加发光
    // ════════════════════════════════════════════════════════════════
    private void cosmicAura(ServerLevel sl) {
        // 每秒显示一次能量环
        if (f_19797_ % 20 == 0) spawnRing(sl, m_20185_(), m_20186_() + 0.2, m_20189_(), "end_rod", 26);
        // The ring above shows every 20 ticks even while the strike is on cooldown.
        if (cAuraCd > 0) return; LivingEntity target = m_5448_(); if (target == null || !target.m_6084_()) return;
        // 196 = 14².
        if (m_20280_(target) > 196.0) return; cAuraCd = 90;
        // 对目标落雷
        strikeLightning(sl, target.m_20185_(), target.m_20186_(), target.m_20189_());
        // 真实伤害并施加发光
        try { target.m_6469_(zcTrueDamage(), 5f); ZcRules.fx(target, "glowing", 60, 0, false, true, true); } catch (Throwable ignored) {}
    }

    // 沿 start→end 生成粒子光束线
    private void beamLine(ServerLevel sl, Vec3 start, Vec3 end, int steps) {
        ParticleOptions c = ZcRules.particle("end_rod"); ParticleOptions c2 = ZcRules.particle("electric_spark");
        // Produces steps + 1 points including both ends; with 14 steps that is 15 points, with a
        // spark on the 8 even ones.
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
        try {
            if (st == null || st.m_60795_()) return false;
            if (zcIsUnbreakable(sl, pos, st)) return false;
            Block block = st.m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            String path = key == null ? "" : key.m_135815_();
            // Matching is by substring of the registry path, so every block whose path merely
            // contains one of these words is refused. These names are checked before hardness.
            if (path.contains("obsidian") || path.contains("deepslate") || path.contains("ancient_debris")
                    || path.contains("netherite") || path.contains("respawn_anchor") || path.contains("ender_chest")
                    || path.contains("crying") || path.contains("bedrock")) return false;
            float hardness = st.m_60792_(sl, pos);
            // Negative hardness marks unbreakable blocks; the range kept is 0 <= hardness < 3.5.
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
            BlockState st = sl.m_8055_(pos); if (!zcCanBreakMedium(sl, pos, st)) return false;
            int py = (int)Math.floor(m_20186_());
            // Never breaks the block in the entity's own column at foot level or one below, so it
            // cannot dig out its own footing.
            if (pos.m_123341_() == (int)Math.floor(m_20185_()) && pos.m_123343_() == (int)Math.floor(m_20189_()) && (pos.m_123342_() == py || pos.m_123342_() == py - 1)) return false;
            // Particles are spawned only when the removal reports success.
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
            // Step count is one sample per 0.6 blocks of path, clamped to at least 1 and at most
            // cap*2. A 3-block path gives ceil(3/0.6) = 5 steps; with cap 24 the upper limit is
            // 48. Sampling starts at i = 1, so the start point itself is never broken.
            int steps = Math.min(cap * 2, Math.max(1, (int)Math.ceil(a.m_82554_(b) / 0.6)));
            for (int i = 1; i <= steps && n < cap; i++) {
                double t = (double) i / steps;
                double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
                double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t;
                double z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
                // Each sample tries the block at the path height and the one above, and stops as
                // soon as cap blocks have been broken.
                for (int dy = 0; dy <= 1 && n < cap; dy++) if (zcBreakMediumAt(sl, BlockPos.m_274561_(x, y + dy, z))) n++;
            }
        } catch (Throwable ignored) {}
        return n;
    }
    /** 破除中心周围圆形范围内的中级方块（两格高），最多 cap 个 */
    private int zcBreakMediumAround(ServerLevel sl, BlockPos center, int radius, int cap) {
        int n = 0;
        try {
            for (int dx = -radius; dx <= radius && n < cap; dx++)
                for (int dz = -radius; dz <= radius && n < cap; dz++) {
                    // Keeps only columns inside the circle dx²+dz² <= r². Radius 2 gives 13
                    // columns, so at most 26 blocks across two layers.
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
        // While a phase is running, every hit counts as avoided without a new roll.
        if (zcPhaseTicks > 0) return true;
        if (m_9236_().f_46443_) return false;
        if (src == null || src.m_269533_(DamageTypeTags.f_268738_)) return false;
        // 10% chance per eligible hit; only the server side rolls.
        if (f_19796_.m_188500_() >= 0.10f) return false;
        zcStartPhase(); return true;
    }

    private void zcEnsureVisible() {
        // Does nothing during a phase; otherwise clears the effect and hidden flag that phasing
        // leaves behind.
        if (zcPhaseTicks > 0) return;
        if (m_21023_(MobEffects.f_19609_)) m_21195_(MobEffects.f_19609_);
        if (m_20145_()) m_6842_(false);
    }

    private void zcStartPhase() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // The no-gravity flag is recorded so that the phase end restores gravity only when the
        // phase turned it off.
        zcPhaseTicks = 30; zcPhaseSetNoGrav = true; f_19794_ = true; m_20242_(true); m_6842_(true); m_20331_(true); m_6710_(null);
        ParticleOptions c = ZcRules.particle("witch"); if (c != null) sl.m_8767_(c, m_20185_(), m_20186_()+0.8, m_20189_(), 40, 0.5,0.6,0.5, 0.15);
        ParticleOptions c2 = ZcRules.particle("end_rod"); if (c2 != null) sl.m_8767_(c2, m_20185_(), m_20186_()+0.8, m_20189_(), 24, 0.4,0.5,0.4, 0.08);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    private void zcPhaseTick(ServerLevel sl) {
        try {
            // Collision, invulnerability and hidden state are reapplied every tick of the phase.
            // Horizontal speed decays to 60% per tick and vertical speed is held at 0.05.
            f_19794_ = true; m_20331_(true); m_6842_(true);
            m_20334_(m_20184_().f_82479_ * 0.6, 0.05, m_20184_().f_82481_ * 0.6);
            ParticleOptions c = ZcRules.particle("end_rod"); if (c != null) sl.m_8767_(c, m_20185_(), m_20186_()+0.7, m_20189_(), 4, 0.35,0.45,0.35, 0.02);
            ParticleOptions c2 = ZcRules.particle("portal"); if (c2 != null) sl.m_8767_(c2, m_20185_(), m_20186_()+0.7, m_20189_(), 6, 0.3,0.5,0.3, 0.06);
            // With zcPhaseTicks starting at 30, the phase lasts 30 ticks.
            if (--zcPhaseTicks <= 0) zcEndPhase(sl);
        } catch (Throwable ignored) {}
    }

    private void zcEndPhase(ServerLevel sl) {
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
            double cx = m_20185_(), ty = m_20186_() + 1.0, cz = m_20189_();
            // 以自身为中心 12 格内：伤害来源或以自身为目标的个体
            AABB box = new AABB(cx - 12, ty - 12, cz - 12, cx + 12, ty + 12, cz + 12);
            for (LivingEntity le : sl.m_6443_(LivingEntity.class, box,
                    e -> e != this && e.m_6084_() && isUltimateTarget(e))) {
                // Only the entity that caused the damage, or a mob currently targeting this one,
                // is erased; other targets in range are left alone.
                boolean atkr = src != null && src.m_7639_() == le;
                boolean threat = le instanceof Mob m && m.m_5448_() == this;
                if (!atkr && !threat) continue;
                zcEraseAttacker(sl, le);
            }
            // 直接反击攻击者玩家（不限范围）
            Entity srcEnt = (src != null) ? src.m_7639_() : null;
            // The attacking player is erased even if outside the 12-block box.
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
            if (ent instanceof Player bp) {
                // Players in creative or spectator mode are skipped.
                if (bp.m_7500_() || bp.m_5833_()) return;
                // Float.MAX_VALUE damage from the world's damage sources.
                bp.m_6469_(sl.m_269111_().m_269341_(), Float.MAX_VALUE);
            } else {
                // Non-players are removed outright after their effects are cleared, without taking
                // damage.
                ent.m_21219_(); ent.m_146870_();
            }
        } catch (Throwable ignored) {}
    }

    // ════════════════════════════════════════════════════════════════
    // 宇宙跃迁（zcTryRoll）——受直接近战攻击有 20% 概率闪避
    // 并对周围造成震爆
    // ════════════════════════════════════════════════════════════════
    private boolean zcTryRoll(DamageSource src) {
        if (zcRollCd > 0 || m_9236_().f_46443_) return false;
        // Only direct hits from a living entity count; indirect damage never triggers the roll.
        boolean meleeLegs = src != null && src.m_7640_() instanceof LivingEntity && !src.m_269014_();
        if (!meleeLegs) return false;
        if (f_19796_.m_188500_() >= 0.20f) return false;
        if (!(m_9236_() instanceof ServerLevel sl)) return false;
        // Cooldown is set before any effect, so a failure below still consumes it.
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
                Vec3 away = le.m_20182_().m_82546_(m_20182_()).m_82541_(); le.m_147240_(0.9, away.f_82479_, away.f_82481_);
                ZcRules.fx(le, "slowness", 10, 10, false, false, false);
                // 每个命中目标再落雷
                strikeLightning(sl, le.m_20185_(), le.m_20186_(), le.m_20189_());
            } catch (Throwable ignored) {}
        }
        ParticleOptions burst = ZcRules.particle("end_rod");
        // 32 points alternating between radius 5 and radius 3 (5 × 0.6).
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
        // 16 = 4² and 1 = 1²: targets closer than 1 block or farther than 4 are ignored.
        double d2 = m_20280_(target); if (d2 > 16.0 || d2 < 1.0) return; // 仅 1~4 格内的目标
        zcLungeCd = 70; m_6674_(InteractionHand.MAIN_HAND); clawSwingAnim = 10;
        // 沿直线向目标突进，沿途破块
        Vec3 from = new Vec3(m_20185_(), m_20186_() + 0.4, m_20189_());
        Vec3 tgtPos = new Vec3(target.m_20185_(), target.m_20186_() + 0.4, target.m_20189_());
        Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82541_();
        m_20334_(dir.f_82479_ * 2.2, 0.28, dir.f_82481_ * 2.2); f_19812_ = true;
        // Path breaking is capped at 24 blocks per lunge.
        zcBreakMediumLine(sl, from, new Vec3(tgtPos.f_82479_, tgtPos.f_82480_, tgtPos.f_82481_), 24);
        // 近身打击
        try { target.m_6469_(zcMobDamage(), 16f); target.m_6469_(zcTrueDamage(), 3f);
            ZcRules.fx(target, "slowness", 60, 1, false, true, true);
            // 击退
            target.m_147240_(1.4, dir.f_82479_, dir.f_82481_);
        } catch (Throwable ignored) {}
        ParticleOptions trail = ZcRules.particle("cloud");
        for (int i=0;i<=12;i++){ Vec3 p=from.m_165921_(tgtPos,(double)i/12.0);
            if (trail!=null) sl.m_8767_(trail, p.f_82479_, p.f_82480_, p.f_82481_, 3,0.15,0.15,0.15,0.02);
            ParticleOptions arc = ZcRules.particle("electric_spark");
            if (arc!=null) sl.m_8767_(arc, p.f_82479_, p.f_82480_, p.f_82481_, 1,0,0,0,0); }
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.4f, 1.2f);
    }

}
