package com.ixdaro.zerocelem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 宇宙哈基米。
 *
 * <p>终结技分三阶段："升空 → 极光领域 → 坠落着陆"，
 * 画面为<b>极光</b>：垂直光柱 + 朝锁定目标的射线。
 */
public class CosmicHajimiEntity extends ElementCatEntity {

    private int phase = 0;             // 0 待机 1 升空 2 领域 3 坠落
    private int phaseTick = 0;

    private int finisherCd = 60, stormCd = 160;

    // —— 终结技坐标 —— //
    private double groundX, groundY, groundZ;  // 占位点（怪脚下的地面锚）
    private double apexX, apexY, apexZ;        // 升空后的"天顶发光头部"位置
    private LivingEntity beamTarget = null; // 第二阶段射线锁定的目标
    private int clawSwingAnim = 0;

    // —— 黑洞领域技 —— //
    private int blackHoleTicks = 0;    // 剩余黑洞领域持续（ticks）
    private double blackHoleX, blackHoleY, blackHoleZ;

    // —— 宇宙炮 —— //
    private int cannonCd = 0;          // 炮的冷却

    // —— 永恒完美宇宙 —— //
    private int eternalTicks = 0;      // 剩余永恒领域 ticks
    private final Set<UUID> eternalAllyIds = new HashSet<>();

    /* ================= 黑洞领域辅助 ================= */

    /** 黑洞领域：持续强力吸入 + 真伤 + 有限破坏范围内方块。 */
    private void blackHoleTick(ServerLevel level) {
        double bx = blackHoleX, by = blackHoleY, bz = blackHoleZ;
        ParticleOptions portal = ZcRules.particle("portal");
        ParticleOptions endRod = ZcRules.particle("end_rod");
        ParticleOptions walk = ZcRules.particle("squid_ink");
        double swirl = blackHoleTicks;
        for (int i = 0; i < 14; i++) {
            // The ring angle advances 0.35 radians per tick as the timer counts down.
            double a = i / 14.0 * Math.PI * 2 + swirl * 0.35;
            // The swirl radius shrinks as the timer runs down: 100 ticks left gives 2.4 + 0.3 =
            // 2.7 blocks, 0 ticks gives 0.3.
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
        for (LivingEntity e : level.m_6443_(LivingEntity.class, zone,
                le -> le != null && !cosmicFriendly(le))) {
            if (e == this || !e.m_6084_()) continue;
            Vec3 pull = new Vec3(bx - e.m_20185_(), by - e.m_20186_(), bz - e.m_20189_()).m_82541_();
            if (pull.m_165924_() > 0.2) e.m_20334_(e.m_20184_().f_82479_ * 0.8 + pull.f_82479_ * 0.35,
                    e.m_20184_().f_82480_ * 0.8 + pull.f_82480_ * 0.25 + 0.15, e.m_20184_().f_82481_ * 0.8 + pull.f_82481_ * 0.35);
            // True damage lands every 10 ticks, 4 points each.
            if (blackHoleTicks % 10 == 0) e.m_6469_(zcTrueDamage(), 4f); // 黑洞真伤
        }
        // 有限破坏：每 3 tick 最多破坏 8 个可破坏方块
        if (blackHoleTicks % 3 == 0) {
            int ix = (int) Math.floor(bx), iy = (int) Math.floor(by), iz = (int) Math.floor(bz);
            int broken = 0;
            int[][] off = {{1,0,0},{-1,0,0},{0,0,1},{0,0,-1},{0,1,0},{0,-1,0},{1,1,0},{-1,1,0},{0,1,1},{0,1,-1},{2,0,0},{-2,0,0},{0,0,2},{0,0,-2}};
            for (int[] o : off) {
                // At most 8 of the 14 offsets are broken per pass, and passes run only every third
                // tick.
                if (broken >= 8) break;
                BlockPos cand = new BlockPos(ix + o[0], iy + o[1], iz + o[2]);
                // 不挖自身脚下
                if (Math.abs(ix + o[0] - (int) Math.floor(m_20185_())) <= 1 && Math.abs(iz + o[2] - (int) Math.floor(m_20189_())) <= 1 && iy + o[1] <= (int) Math.floor(m_20186_())) continue;
                if (zcIsUnbreakableStatic(level, cand)) continue;
                BlockState st = level.m_8055_(cand);
                if (st.m_60795_() || st.m_60734_() instanceof FallingBlock) continue;
                float h = st.m_60792_(level, cand);
                // A negative hardness marks an unbreakable block; hardness 50 and above is also
                // left alone.
                if (h < 0 || h >= 50f) continue;
                if (level.m_7471_(cand, false)) { broken++; ParticleOptions sm = ZcRules.particle("smoke"); if (sm != null) level.m_8767_(sm, cand.m_123341_() + 0.5, cand.m_123342_() + 0.5, cand.m_123343_() + 0.5, 8, 0.3, 0.3, 0.3, 0.02); }
            }
        }
        // The end burst plays on the tick the timer reaches zero.
        blackHoleTicks--;
        if (blackHoleTicks <= 0) {
            ParticleOptions boom = ZcRules.particle("explosion");
            if (boom != null) level.m_8767_(boom, bx, by, bz, 40, 0.5, 0.5, 0.5, 0.1);
            level.m_6263_(null, bx, by, bz, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6f, 0.4f);
        }
    }

    /** 宇宙炮：清线 + 对目标落雷 + 减速 debuff + 最大生命 5% 真伤。 */
    private void cosmicCannon(ServerLevel level, LivingEntity tgt) {
        if (cannonCd > 0 || tgt == null || !tgt.m_6084_()) return;
        double d = this.m_20280_(tgt);
        // d is the squared distance, so the cannon fires only between about 1.41 and 20 blocks.
        if (d > 400 || d < 2) return;
        // Even when ready and in range, it fires on only 20% of calls.
        if (this.f_19796_.m_188500_() >= 0.2f) return;
        cannonCd = 120;
        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;
        Vec3 start = this.m_146892_();
        Vec3 dir = new Vec3(tgt.m_20185_() - start.f_82479_, (tgt.m_20186_() + 0.6) - start.f_82480_,
                tgt.m_20189_() - start.f_82481_).m_82541_();
        // 清线（宽射线）
        double total = Math.sqrt(d) + 2;
        beamLineWide(level, start, dir, total);
        List<LivingEntity> hit = new ArrayList<>();
        int brk = 14;
        // Samples are 0.5 blocks apart and start at i = 2, one block ahead; 12 blocks gives 24
        // steps.
        for (int i = 2, maxSteps = (int) (total * 2); i < maxSteps; i++) {
            double px = start.f_82479_ + dir.f_82479_ * i * 0.5;
            double py = start.f_82480_ + dir.f_82480_ * i * 0.5;
            double pz = start.f_82481_ + dir.f_82481_ * i * 0.5;
            AABB seg = new AABB(px, py, pz, px, py, pz).m_82400_(1.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, seg,
                    le -> le != null && !cosmicFriendly(le))) {
                // Neighbouring sample boxes overlap, so the hit list keeps any entity from being
                // struck more than once per shot.
                if (e == this || !e.m_6084_() || hit.contains(e)) continue;
                hit.add(e);
                e.m_6469_(zcMobDamage(), (float) (attackBase() * 0.8));
                e.m_6469_(zcTrueDamage(), 4f);
                // This part scales with the victim's maximum health: 200 max health takes 10.
                e.m_6469_(zcTrueDamage(), (float) (e.m_21233_() * 0.05));
                ZcRules.fx(e, "slowness", 60, 2, false, true, true);
                Vec3 pl = dir.m_82490_(1.0); e.m_20334_(pl.f_82479_ * 0.8, 0.5, pl.f_82481_ * 0.8);
            }
            // 破沿线方块
            if (brk > 0 && i % 2 == 0) {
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
        eternalTicks = 1200;
        // 脚下圆形平台，只填空气
        int R = 7; int cx = (int) Math.floor(m_20185_()), y = (int) Math.floor(m_20186_()) - 1, cz = (int) Math.floor(m_20189_());
        BlockState bs = zcWeixinBlockState();
        if (bs != null) for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
            if (dx * dx + dz * dz > R * R) continue;
            BlockPos bp = new BlockPos(cx + dx, y, cz + dz);
            // Only air is filled, so existing blocks inside the radius-7 disc are never replaced.
            if (level.m_8055_(bp).m_60795_()) level.m_7731_(bp, bs, 3);
        }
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
        // A failed summon is swallowed so the remaining four still spawn; only allies that were
        // actually created are tracked.
        try {
            ElementCatEntity a = summonElementalAlly(level, el, this.m_20185_(), this.m_20186_(), this.m_20189_(), tgt, 1200);
            if (a != null) eternalAllyIds.add(a.m_20148_());
        } catch (Throwable ignored) {}
    }

    /** 永恒领域维持：低耗粒子；目标存活时续满持续时间，否则逐 tick 衰减。 */
    private void eternalDomainTick(ServerLevel level) {
        cosmicDomainTick(level);
        if (this.f_19797_ % 3 == 0) {
            ParticleOptions p = ZcRules.particle("end_rod");
            if (p != null) {
                // The ring turns once every 60 ticks and is drawn every third tick.
                double a = (this.f_19797_ % 60) / 60.0 * Math.PI * 2;
                for (int i = 0; i < 24; i++) {
                    double ang = a + i / 24.0 * Math.PI * 2, rr = 7;
                    level.m_8767_(p, this.m_20185_() + Math.cos(ang) * rr, this.m_20186_() + 0.15, this.m_20189_() + Math.sin(ang) * rr, 1, 0, 0, 0, 0);
                }
            }
        }
        LivingEntity tgt = this.m_5448_();
        // While a live target exists the timer is refilled, so the domain only expires after 1200
        // ticks in a row without one.
        if (tgt != null && tgt.m_6084_()) eternalTicks = 1200; else eternalTicks--;
    }

    /** 宽射线：双层粒子（末地烛 + 电火花）。 */
    private void beamLineWide(ServerLevel lvl, Vec3 s, Vec3 dir, double len) {
        ParticleOptions outer = ZcRules.particle("end_rod");
        ParticleOptions inner = ZcRules.particle("electric_spark");
        // One sample every 0.5 blocks along the beam.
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
        if (finisherCd > 0) finisherCd--;
        if (stormCd > 0) stormCd--;
        // 风暴：周期性对目标落雷 + 真伤
        if (stormCd <= 0) {
            // The cooldown resets even when no strike lands, so a storm is attempted every 160
            // ticks with a 60% chance.
            stormCd = 160;
            LivingEntity tgt = this.m_5448_();
            if (tgt == null || !tgt.m_6084_()) {
                // 无目标时就近挑选一个可攻击对象
                List<LivingEntity> arr = level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(12),
                        e -> isUltimateTarget(e) && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity));
                // This takes the first match in the list, which is not necessarily the nearest.
                if (!arr.isEmpty()) tgt = arr.get(0);
            }
            if (tgt != null && tgt.m_6084_() && this.f_19796_.m_188500_() < 0.6) {
                strikeLightning(level, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_());
                try { tgt.m_6469_(zcTrueDamage(), 8); ZcRules.fx(tgt, "slowness", 60, 1, false, true, true); } catch (Throwable ignored) {}
            }
        }
        // 环绕微光 + 周期电光
        if (this.f_19797_ % 2 == 0) {
            // The glow moves one degree per tick, one revolution every 360 ticks.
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
        if (t2 == null || !t2.m_6084_()) tryStartBlackHole(level);
        // 濒死（10%）→ 终结技
        if (this.m_21233_() > 0 && this.m_21223_() / this.m_21233_() < 0.10 && finisherCd <= 0) {
            startFinisher(level);
        }
    }

    private void startFinisher(ServerLevel level) {
        phase = 1; phaseTick = 0;
        groundX = this.m_20185_(); groundY = this.m_20186_(); groundZ = this.m_20189_();
        // The apex sits 15 blocks up, matching the 15-block rise and fall of phases 1 and 3.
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
        LivingEntity best = null;
        // Starting the best distance at 26 squared means only entities within 26 blocks in a
        // straight line can win, so the box corners never qualify. Distances are compared squared,
        // avoiding a square root.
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
        if (beamTarget == null || !beamTarget.m_6084_()
                || beamTarget.m_20280_(this) > 34.0 * 34.0) {     // 目标丢失则换人
            beamTarget = pickBeamTarget(level);
        }
        // 绕地面中心盘旋（半径 2.5 格，慢速），让射线划过更多区域
        double orbitR = 2.5;
        // At 0.045 radians per tick one orbit takes about 140 ticks.
        double ang = this.f_19797_ * 0.045;
        apexX = groundX + Math.cos(ang) * orbitR;
        apexZ = groundZ + Math.sin(ang) * orbitR;
        if (beamTarget == null) return;
        double tx = beamTarget.m_20185_(), ty = beamTarget.m_20186_() + 1.0, tz = beamTarget.m_20189_();
        double dx = tx - apexX, dy = ty - apexY, dz = tz - apexZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Subtracting 90 degrees turns the angle from +X into a yaw measured from +Z.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
        // The 0.001 floor keeps the horizontal term positive when the target is straight above or
        // below; pitch is then clamped to ±85 degrees.
        float targetPitch = (float) (-Math.atan2(dy, Math.max(0.001, horiz)) * 180.0 / Math.PI);
        targetPitch = Math.max(-85f, Math.min(85f, targetPitch));
        // 平滑转向（避免瞬间甩头）
        this.m_146922_(this.m_146908_() + wrapDeg(targetYaw - this.m_146908_()) * 0.35f);
        this.m_146926_(this.m_146909_() + (targetPitch - this.m_146909_()) * 0.35f);
        this.f_19859_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();
    }

    private void finisherControl(ServerLevel level) {
        phaseTick++;
        if (phase == 1) {
            // 升空 26 tick
            steerApexToTarget(level);
            // 15 blocks over 26 ticks is about 0.58 blocks per tick.
            double progress = Math.min(1.0, phaseTick / 26.0);
            double y = groundY + 15 * progress;
            this.m_6034_(apexX, y, apexZ);
            this.m_20334_(0, 0, 0);
            beamColumnParticles(level, apexX, y, apexZ, 6);
            if (phaseTick >= 26) {
                phase = 2; phaseTick = 0;
                // Snapping to the apex removes any rounding left from the stepped climb.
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
            // Every 10 ticks over the 240-tick phase gives 24 damage pulses.
            if (phaseTick % 10 == 0) auroraDamage(level);
            if (phaseTick % 20 == 0) {
                // Blocks are broken every 20 ticks at ground level beneath the orbiting apex, not
                // at the apex itself.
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
            // The fall covers 15 blocks in 34 ticks, about 0.44 per tick, and also ends early once
            // within 0.2 blocks of the ground.
            if (phaseTick >= 34 || y <= groundY + 0.2) endFinisher(level);
        }
    }

}
