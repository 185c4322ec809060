package com.ixdaro.zerocelem;

import com.ixdaro.zerocelem.config.HajimiConfig;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class CosmicHajimiEntity extends ElementCatEntity {

    // =======================================================
    // Boss 阶段状态
    // =======================================================
    private int phase = 0;
    private int phaseTick = 0;
    private int finisherCd = 60;

    // 锁定地点
    private double groundX, groundY, groundZ;
    private double apexX, apexY, apexZ;

    // 召唤记录
    private final Set<UUID> allyIds = new HashSet<>();

    // 光束锁定目标
    private LivingEntity beamTarget = null;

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
        // 1200 ticks is 60 seconds at 20 ticks per second. The field starts at only 60, so later
        // finishers wait much longer than the first.
        finisherCd = 20 * 60;

        // After this clear, earlier summons are no longer excluded by the ally check in
        // isUltimateTarget.
        allyIds.clear();

        // 血量低于上限 30% 时回补到 30%
        try {
            // The top-up only raises health, never lowers it. With a max of 500 the threshold is
            // 150, so 90 becomes 150 and 200 stays 200.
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
        LivingEntity t = beamTarget;
        if (t == null || !t.m_6084_()) return;

        Vec3 start = this.m_146892_();
        Vec3 end = new Vec3(t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_());

        Vec3 dir = end.m_82546_(start);
        // The distance is at least 4.0, so a target standing very close still gets a visible beam.
        double dist = Math.max(4.0, dir.m_82556_());
        Vec3 n = dir.m_82541_();

        beamLineWide(level, start, n, dist);
        beamLine(level, start, end, 40);

        if ((this.f_19797_ % 2) == 0) {
            ParticleOptions end_rod = ZcRules.particle("end_rod");
            if (end_rod != null) {
                level.m_8767_(end_rod, end.f_82479_, end.f_82480_, end.f_82481_, 22, 0.35, 0.35, 0.35, 0.12);
                for (int i = 0; i < 10; i++) {
                    // Ten points on a 1.4-radius ring rotate 0.25 radians per phase tick.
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

        // Damage is dealt every 5 phase ticks, not every tick. It is 8 plus 0.5% of the target's
        // max health, so a target with 200 max takes 9.0.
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
        // This is a 24x24 area around the apex. It reaches vertically from 2 below the ground to 2
        // above the apex.
        AABB box = new AABB(apexX - 12, groundY - 2, apexZ - 12, apexX + 12, apexY + 2, apexZ + 12);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, le -> isUltimateTarget(le));
        DamageSource src = zcTrueDamage();
        for (LivingEntity e : ents) {
            try {
                // 15 plus 1% of max health, so a target with 200 max takes 17.
                e.m_6469_(src, 15.0f + (float)(e.m_21233_() * 0.01));
                ZcRules.fx(e, "wither", 60, 1, false, true, true);
                ZcRules.fx(e, "slowness", 60, 3, false, true, true);
                ZcRules.fx(e, "weakness", 60, 2, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 60, 2, false, true, true);
                ZcRules.fx(e, "glowing", 60, 0, false, true, true);

                // The apex height is replaced with the entity's own height, so the push points
                // straight out from the column axis.
                Vec3 v = e.m_20182_().m_82546_(new Vec3(apexX, e.m_20186_(), apexZ)).m_82541_();
                e.m_20334_(v.f_82479_ * 0.9, 1.15, v.f_82481_ * 0.9);

                breakColumn(level, BlockPos.m_274561_(e.m_20185_(), e.m_20186_(), e.m_20189_()), 1, 2, 50.0f, 60);
            } catch (Throwable ignored) {}
        }

        int bolts = 1 + level.f_46441_.m_188503_(2);
        for (int i = 0; i < bolts; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            // The random radius is scaled by 12, the same half-width as the damage box.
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
        try {
            if (e == null) return false;
            if (e == this) return false;
            if (!e.m_6084_()) return false;
            if (e.m_5833_()) return false;
            if (e instanceof ArmorStand) return false;

            // 玩家：仅当其为本实体最近攻击的对象时才算目标
            if (e instanceof Player) {
                // A player counts as a target only through this check. The ally and golem checks
                // below are never reached for players.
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
        // Clearing first means only the newest three summons are left out of targeting.
        allyIds.clear();

        Element[] seq = new Element[] {
                Element.ICE, Element.FIRE, Element.METAL,
                Element.WOOD, Element.WATER, Element.SHADOW
        };

        LivingEntity t = this.m_5448_();
        if (t == null) {
            AABB box = this.m_20191_().m_82400_(16.0);
            List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, e ->
                    isUltimateTarget(e)
                            && !(e instanceof ElementCatEntity)
                            && !(e instanceof MemeBeastEntity)
                            && !(e instanceof HotStarEntity)
            );
            // With no current target, the first matching entity within 16 blocks is used. Other
            // element cats, meme beasts and hot stars are excluded.
            if (!ents.isEmpty()) t = ents.get(0);
        }

        int durSec = 274;
        for (int i = 0; i < 3; i++) {
            // A random start is followed by consecutive entries with wrap-around. A start of 4
            // gives WATER, SHADOW, ICE, so the three elements always differ.
            Element el = seq[(i + f_19796_.m_188503_(seq.length)) % seq.length];
            // The three allies are spaced 120 degrees apart on a circle of radius 2.2 around the
            // ground point.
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
    private int crushCd = 0;
    private int crushTicks = 0;
    private int crushHitsLeft = 0;
    private LivingEntity crushTarget = null;

    /** 按几率尝试触发碾压 */
    private void tryGravityCrush(ServerLevel level, LivingEntity target) {
        try {
            if (level == null) return;
            if (target == null || !target.m_6084_()) return;
            // Only one crush runs at a time. A new one cannot start while the window is open or
            // the cooldown is above zero.
            if (crushCd > 0 || crushTicks > 0) return;
            if (isDowned() || isSitting()) return;

            double chance = (double) HajimiConfig.CRUSH_CHANCE.get();
            double max = this.m_21233_();
            // The max > 0 check avoids dividing by zero. Below the OVERLOAD_HP ratio the bonus is
            // added to the chance, so 0.1 plus 0.15 gives 0.25.
            if (max > 0 && (this.m_21223_() / max) < HajimiConfig.OVERLOAD_HP.get()) {
                chance += (double) HajimiConfig.OVERLOAD_CRUSH_BONUS.get();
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
                for (int i = 0; i < 40; i++) {
                    // 40 points make three turns (6π) while the radius shrinks from 1.5 to about
                    // 0.6 and the height climbs to just under 3.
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
        try {
            // Only the window is cleared here; the target and remaining hits stay set.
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
                    // The pull is 22% of the horizontal offset per tick, so an entity 1.5 blocks
                    // out moves about 0.33 toward the center. HajimiEntity instances are never
                    // pulled.
                    double dx = (cx - e.m_20185_()) * 0.22;
                    double dz = (cz - e.m_20189_()) * 0.22;
                    e.m_20334_(dx, 0.20, dz);
                    e.f_19812_ = true;
                } catch (Throwable ignored) {}
            }

            // 定时爆锤到目标
            int interval = Math.max(1, HajimiConfig.CRUSH_INTERVAL.get());
            // Hits land only on ticks divisible by interval, so the 40-tick window caps the count.
            // With interval 10, at most 4 hits land even if CRUSH_HITS is 6. The Math.max above
            // keeps a zero interval from causing a division by zero.
            if (crushHitsLeft > 0 && (f_19797_ % interval) == 0) {
                crushHitsLeft--;

                double totalDamage = HajimiConfig.CRUSH_DMG_PER_HIT.get();
                double pierceRatio = HajimiConfig.CRUSH_ARMOR_PIERCE.get();
                // The hit is split between ordinary and true damage. For example, 20 damage with a
                // pierce ratio of 0.25 gives 15 ordinary and 5 true. Each part is capped on its
                // own, and a part of 0 is skipped.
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
            // This runs after every path, including the early returns and the catch. Those set
            // crushTicks to 0 first, so the window is not counted down twice. When the 40-tick
            // window runs out, any hits still left are dropped.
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
        try {
            List<? extends String> whitelist = HajimiConfig.CRUSH_WHITELIST.get();
            // An empty or missing whitelist turns block breaking off completely.
            if (whitelist == null || whitelist.isEmpty()) return;

            int maxBlocks = Math.max(0, HajimiConfig.CRUSH_MAX_BLOCKS.get());
            if (maxBlocks <= 0) return;

            BlockPos center = BlockPos.m_274561_(cx, cy, cz);
            // The scan covers a 3x4x3 box from two blocks below to one above the center, at most
            // 36 positions. It stops once CRUSH_MAX_BLOCKS blocks are broken. Only successful
            // breaks count.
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
        try {
            Block b = st.m_60734_();
            if (b == null) return false;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            if (rl == null) return false;
            String path = rl.m_135815_();
            if (path == null || path.isEmpty()) return false;
            String p = path;
            // This denylist matches path substrings and runs before the whitelist, so whitelisting
            // an entry here never makes it breakable. "_bed" matches any path containing it.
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
        try {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(x, y, z);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
            // The sound plays even when no bolt could be created.
            level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.1f);
        } catch (Throwable ignored) {}
    }

    private int breakColumn(ServerLevel level, BlockPos center, int r, int depth, float maxHardness, int maxBlocks) {
        int broken = 0;
        try {
            for (int dx = -r; dx <= r && broken < maxBlocks; dx++) {
                for (int dz = -r; dz <= r && broken < maxBlocks; dz++) {
                    // Each of the (2r+1)² columns is scanned from the center downward by depth
                    // blocks. With r=1 and depth=2 that is 27 positions, below the cap of 60.
                    for (int dy = 0; dy >= -depth && broken < maxBlocks; dy--) {
                        BlockPos p = new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                        BlockState st = level.m_8055_(p);
                        if (st == null || st.m_60795_()) continue;
                        if (zcIsUnbreakable(level, p, st)) continue;
                        float hardness = st.m_60792_(level, p);
                        // Negative hardness and anything at or above maxHardness are skipped.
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

}
