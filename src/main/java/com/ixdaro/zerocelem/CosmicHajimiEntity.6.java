package com.ixdaro.zerocelem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CosmicHajimiEntity extends ElementCatEntity {
    private int phase = 0;
    private double groundY;
    // 已召唤的半血分身 UUID
    private final java.util.Set<java.util.UUID> halfCloneIds = new java.util.HashSet<>();
    // ===== 悬停光束 =====
    private int beamAirTicks = 0;
    private net.minecraft.world.entity.LivingEntity beamTarget = null;
    private int beamAirCd = 0;
    // 起飞基点 + 当前悬停点
    private double beamBaseX, beamBaseY, beamBaseZ;
    private double beamHoverX, beamHoverY, beamHoverZ;
    private boolean beamHovering = false;
    // ===== 掉坑逃生 =====
    private int pitCheckCd = 0;
    private int pitEscapeTicks = 0;
    private int pitEscapeX = 0;
    private int pitEscapeZ = 0;
    private int pitEscapeGoalY = 0; // 逃生目标列的地表 Y

    // ========== 挖开周围方块 ==========
    // 以 pos 为中心、radius 为半径的圆内（不含中心列），挖开 pos 同层与上方一格，最多 maxBreak 块。
    // 不挖不可破坏方块（硬度 < 0）及硬度 ≥ maxHardness 的方块。
    private int breakAround(ServerLevel level, BlockPos pos, int radius, float maxHardness, int maxBreak) {
        int broken = 0;
        try {
            int px = pos.m_123341_(), py = pos.m_123342_(), pz = pos.m_123343_();
            // Every loop level checks broken < maxBreak, so the scan stops as soon as the limit is
            // reached.
            for (int dx = -radius; dx <= radius && broken < maxBreak; dx++) {
                for (int dz = -radius; dz <= radius && broken < maxBreak; dz++) {
                    if (dx == 0 && dz == 0) continue; // 跳过中心列
                    // This circle test drops the corners. For example, with radius 2, (2,2) is
                    // skipped because 8 > 4, while (2,0) and (1,1) are kept.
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
        // If an exception is thrown, the method still returns the blocks broken before it.
        return broken;
    }

    // ========== 掉坑逃生 ==========
    // 仅移除可破坏且硬度低于 maxHardness 的阻挡方块。
    private boolean pitBreakWall(ServerLevel level, BlockPos p, float maxHardness) {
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
                // Returns true only when the block was actually removed. Air, unbreakable,
                // too-hard or failed blocks all return false.
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private void pitEscapeDetect(ServerLevel level) {
        try {
            if (!this.m_20096_() || !this.m_6084_()) return;
            int ex = (int) Math.floor(this.m_20185_()), ez = (int) Math.floor(this.m_20189_()), ey = (int) Math.floor(this.m_20186_());
            if (!zcSolid(level, new BlockPos(ex, ey - 1, ez))) return; // 脚下无方块
            if (zcSolid(level, new BlockPos(ex, ey + 1, ez))
                    || zcSolid(level, new BlockPos(ex, ey + 2, ez))) return; // 头顶封顶→非坑
            // This local groundY hides the field of the same name.
            int gx = 0, gz = 0, groundY = Integer.MAX_VALUE, count = 0;
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                if (ox == 0 && oz == 0) continue;
                int nx = ex + ox, nz = ez + oz;
                int sy = zcColumnSurface(level, nx, nz, ey, ey + 4);
                if (sy == Integer.MIN_VALUE) continue;           // 该列无地表→跳过
                // Only neighbouring columns whose surface is 1 to 4 blocks above the feet count as
                // pit walls.
                if (sy < ey + 1 || sy > ey + 4) continue; // 地表不在 ey+1..ey+4 之间→跳过
                count++;
                // The lowest qualifying wall becomes the goal, so the climb is as short as
                // possible.
                if (sy < groundY) { groundY = sy; gx = nx; gz = nz; }
            }
            // At least two of the eight neighbours must qualify. A single raised block next to the
            // entity does not count as a pit.
            if (count < 2 || groundY == Integer.MAX_VALUE) return;
            this.pitEscapeTicks = 18; // ~0.9秒的爬坡窗口
            this.pitEscapeX = gx; this.pitEscapeZ = gz; this.pitEscapeGoalY = groundY;
            this.f_19812_ = true;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.2F);
        } catch (Throwable ignored) {}
    }

    private void pitEscapeTick(ServerLevel level) {
        try {
            // The counter drops before any work is done, so an escape always ends within 18 ticks.
            this.pitEscapeTicks--;
            int ex = (int) Math.floor(this.m_20185_()), ez = (int) Math.floor(this.m_20189_()), ey = (int) Math.floor(this.m_20186_());
            double tx = this.pitEscapeX + 0.5, tz = this.pitEscapeZ + 0.5;
            double ddx = tx - this.m_20185_(), ddz = tz - this.m_20189_();
            double len = Math.sqrt(ddx * ddx + ddz * ddz);
            // When the entity is already over the goal column, the push is left nearly zero rather
            // than divided by zero.
            if (len > 1.0E-3) { ddx /= len; ddz /= len; }
            // 破开目标列的脚/腰两格，目标更高时再破头部一格
            pitBreakWall(level, new BlockPos(this.pitEscapeX, ey, this.pitEscapeZ), 50.0F);
            pitBreakWall(level, new BlockPos(this.pitEscapeX, ey + 1, this.pitEscapeZ), 50.0F);
            // The block at head height is broken only when the goal is more than one block up.
            // That is also when the stronger 0.62 jump is used.
            if (this.pitEscapeGoalY > ey + 1) pitBreakWall(level, new BlockPos(this.pitEscapeX, ey + 2, this.pitEscapeZ), 50.0F);
            // 朝目标列拉动并向上跳（高度差大时跳得更高）
            this.m_20334_(ddx * 0.42, this.pitEscapeGoalY > ey + 1 ? 0.62 : 0.55, ddz * 0.42);
            this.f_19812_ = true;
            net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
            if (rod != null && this.f_19797_ % 2 == 0) {
                level.m_8767_(rod, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 6, 0.25, 0.2, 0.25, 0.02);
            }
            boolean atSurface = this.m_20096_() && ey >= this.pitEscapeGoalY;
            // The escape ends once the entity is on the ground at or above the goal Y, or when
            // time runs out. Either way, the 60-tick cooldown starts.
            if (atSurface || this.pitEscapeTicks <= 0) {
                this.pitEscapeTicks = 0;
                this.pitCheckCd = 60;
                this.m_20334_(ddx * 0.3, 0.0, ddz * 0.3);
                spawnRing(level, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), "end_rod", 24);
            }
        } catch (Throwable ignored) {
            // This reset stops an exception from leaving the entity stuck in escape mode.
            this.pitEscapeTicks = 0;
            this.pitCheckCd = 60;
        }
    }

    // 从 groundY 到 topY 的竖直光柱粒子：中轴 end_rod、四周电火花、随机魂火。
    private void beamColumnParticles(ServerLevel level, double x, double topY, double z, int count) {
        net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
        net.minecraft.core.particles.ParticleOptions soulFlame = ZcRules.particle("soul_fire_flame");
        net.minecraft.core.particles.ParticleOptions lightning = ZcRules.particle("electric_spark");
        // For example, count 6 gives 5 sparks per layer.
        int density = count / 2 + 2;
        // Layers are placed every 0.5 blocks starting at the groundY field. If topY is below
        // groundY, nothing is drawn.
        for (double y = groundY; y <= topY; y += 0.5) {
            if (rod != null) {
                level.m_8767_(rod, x, y, z, count, 0.14, 0.10, 0.14, 0.0);
            }
            if (lightning != null) {
                for (int i = 0; i < density; i++) {
                    double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
                    // Sparks land 0.45 to 1.5 blocks from the axis.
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
        ParticleOptions p = ZcRules.particle(key);
        if (p == null) return;
        for (int i = 0; i < steps; i++) {
            double ang = (double) i / steps * Math.PI * 2.0;
            // The radius cycles between 1.6 and 2.14 over 10 ticks. Within one call it is the same
            // for every point.
            double r = 1.6 + (this.f_19797_ % 10) * 0.06;
            level.m_8767_(p, cx + Math.cos(ang) * r, y, cz + Math.sin(ang) * r, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private double attackBase() {
        try {
            AttributeInstance a = this.m_21051_(Attributes.f_22281_);
            // 10.0 is the fallback value when the attack attribute is missing or reading it fails.
            return a == null ? 10.0 : a.m_22135_();
        } catch (Throwable ignored) { return 10.0; }
    }

    // ========== 召唤两个宇宙分身 ==========
    private void summonHalfClones(ServerLevel level) {
        try {
            net.minecraft.world.entity.EntityType<?> t = com.ixdaro.zerocelem.ZeroCElemMod.catType(ElementCatEntity.Element.COSMIC);
            if (t == null) return;
            net.minecraft.world.entity.LivingEntity tgt = this.m_5448_();
            // The two offsets mirror each other, so the clones appear on opposite sides.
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
                    // Health is set after the max-health base, so each clone starts at a full 50.
                    c.m_21153_(50.0F);
                } catch (Throwable ignored) {}
                if (tgt != null) c.m_6710_(tgt);
                ZcRules.fx(c, "speed", 120, 1, true, false, false); // 分身速度加成
                level.m_7967_(c);
                // The UUID is recorded only after the clone has been added to the level.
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
        // Effects last 80 to 100 ticks but are renewed every 40, so they never lapse.
        if (this.f_19797_ % 40 == 0) {
            ZcRules.fx(this, "resistance", 80, 2, true, false, false);
            ZcRules.fx(this, "strength", 80, 2, true, false, false);
            ZcRules.fx(this, "speed", 80, 2, true, false, false);
            ZcRules.fx(this, "haste", 80, 2, true, false, false);
            ZcRules.fx(this, "regeneration", 80, 1, true, false, false); // 自回复
            ZcRules.fx(this, "absorption", 100, 4, true, false, false);
        }
        if (this.f_19797_ % 2 == 0) { // 粒子：螺旋环绕 + 本体柔光
            // The angle covers a full circle every 120 ticks. Drawing on even ticks only gives 60
            // points per orbit.
            double ang = (this.f_19797_ % 120) * Math.PI / 60.0;
            // The radius pulses between 1.8 and 2.4 every 40 ticks.
            double r = 1.8 + Math.sin((this.f_19797_ % 40) / 40.0 * Math.PI) * 0.6;
            net.minecraft.core.particles.ParticleOptions rod = ZcRules.particle("end_rod");
            if (rod != null) {
                level.m_8767_(rod, this.m_20185_() + Math.cos(ang) * r, this.m_20186_() + 0.2, this.m_20189_() + Math.sin(ang) * r, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // Combined with the even-tick check, this runs every 6 ticks.
            if (this.f_19797_ % 3 == 0) {
                net.minecraft.core.particles.ParticleOptions au = ZcRules.particle("enchant");
                if (au != null) level.m_8767_(au, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.6, 0.4, 0.6, 0.02);
            }
        }
    }

    // ========== 水中冲刺 ==========
    // 定期刷新海豚恩惠/速度/水下呼吸，并把速度导向目标追击。
    private void waterSprint(ServerLevel level) {
        // All durations are longer than the 60-tick refresh interval, so coverage is continuous.
        if (this.f_19797_ % 60 == 0) {
            ZcRules.fx(this, "dolphins_grace", 100, 2, true, false, false);
            ZcRules.fx(this, "speed", 100, 1, true, false, false);
            ZcRules.fx(this, "water_breathing", 220, 0, true, false, false); // 免疫溺水
        }
        net.minecraft.world.entity.LivingEntity t = this.m_5448_();
        if (t != null && t.m_6084_()) {
            net.minecraft.world.phys.Vec3 to = t.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            net.minecraft.world.phys.Vec3 v = this.m_20184_();
            // The new velocity keeps 60% of the old motion and adds 0.45 toward the target.
            // Vertical speed is at least 0.16, so the entity keeps rising toward the surface.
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
        net.minecraft.world.entity.LivingEntity cur = this.m_5448_();
        // Live, non-friendly targets are kept, so a chase is not interrupted.
        if (cur != null && cur.m_6084_() && !cosmicFriendly(cur)) return; // 当前目标有效则不切换
        net.minecraft.world.entity.LivingEntity summon = nearestMob(level, true, 24.0);
        if (summon == null) summon = nearestMob(level, false, 16.0);
        if (summon != null) this.m_6710_(summon);
    }

    private net.minecraft.world.entity.LivingEntity nearestMob(ServerLevel level, boolean onlySummon, double r) {
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(r);
        net.minecraft.world.entity.LivingEntity best = null;
        // Starting at r² drops entities in the corners of the search box that are farther than r
        // away.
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
        if (this.beamHovering || this.phase != 0) return;
        if (t == null || !t.m_6084_()) return;
        double d = Math.sqrt(this.m_20280_(t));
        // The beam only starts when the target is 6 to 26 blocks away. This keeps it from firing
        // at point-blank range. Once started, it sets a 300-tick cooldown and a 90-tick hover
        // time.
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
        // If the target stands on the base column, len becomes 1. The 5-block offset then shrinks
        // to almost nothing, so the hover point sits over the target instead of dividing by zero.
        if (len < 1.0E-3) len = 1.0;
        // The hover point is 5 blocks short of the target, measured back toward the base. For
        // example, with the base at x=0 and the target at x=20, the hover point is x=15.
        this.beamHoverX = t.m_20185_() - ddx / len * 5.0;
        this.beamHoverZ = t.m_20189_() - ddz / len * 5.0;
        // The hover height is 6 blocks above whichever is higher, the target or the take-off
        // point.
        this.beamHoverY = Math.max(t.m_20186_() + 6.0, this.beamBaseY + 6.0);
        this.m_20331_(true);
        this.m_20334_(0.0, 0.0, 0.0);
        // The normal target is cleared here. From now on, beamTarget alone drives aiming and
        // damage.
        this.m_6710_(null);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.4F);
        this.spawnRing(level, this.beamBaseX, this.beamBaseY + 0.2, this.beamBaseZ, "enchant", 34);
    }

    // 悬停光束每 tick：飞向悬停点、朝目标发射光束并造成伤害，时间到则结束。
    private void airBeamTrack(ServerLevel level) {
        if (this.beamAirTicks > 0) this.beamAirTicks--;
        // 目标丢失或超出 34 格 → 重新选目标
        if (this.beamTarget == null || !this.beamTarget.m_6084_()
                || this.beamTarget.m_20280_(this) > 34.0 * 34.0) {
            this.beamTarget = pickBeamTarget(level);
        }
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
            // The step is capped at the remaining distance, so the entity lands on the hover point
            // instead of overshooting it. The 0.05 dead zone stops it from jittering once it
            // arrives.
            double step = Math.min(0.8, dist);
            this.m_6034_(this.m_20185_() + dx / dist * step,
                    this.m_20186_() + dy / dist * step,
                    this.m_20189_() + dz / dist * step);
        }
        // Position is set directly each tick. Velocity is zeroed so any leftover motion cannot
        // pull it off the hover point.
        this.m_20334_(0.0, 0.0, 0.0);

        // 平滑转向锁定目标
        double ddx = tx - this.m_20185_();
        double tyHead = ty - (this.m_20186_() + this.m_20192_()); // 目标点相对眼睛的高度差
        double ddz = tz - this.m_20189_();
        double horiz = Math.sqrt(ddx * ddx + ddz * ddz);
        // atan2 measures from the +X axis, while entity yaw is offset by 90 degrees. Hence the
        // -90.
        float targetYaw = (float) (Math.atan2(ddz, ddx) * 180.0 / Math.PI) - 90.0F;
        float targetPitch = (float) -(Math.atan2(tyHead, Math.max(0.001, horiz)) * 180.0 / Math.PI);
        // Pitch is clamped to ±85 degrees so it never points straight up or down.
        targetPitch = Math.max(-85.0F, Math.min(85.0F, targetPitch));
        // Each tick closes 35% of the remaining angle, which smooths the turn.
        this.m_146922_(this.m_146908_() + wrapDeg(targetYaw - this.m_146908_()) * 0.35F);
        this.m_146926_(this.m_146909_() + (targetPitch - this.m_146909_()) * 0.35F);
        this.f_19859_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();

        Vec3 start = this.m_146892_();
        this.beamLine(level, start, new Vec3(tx, ty, tz), 26);

        // 锁定杀伤：真伤 + 缓慢 + 发光 + 击退，定期闪电
        if (this.f_19797_ % 5 == 0) {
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
            // This check sits inside the %5 branch, so lightning strikes every 15 ticks.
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

}
