package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;

    /**
     * These cooldowns are shared by metalSkill and woodSkill. Each skill acts only when its
     * cooldown is at or below 0.
     */
    private int skillCd = 20, specialCd = 200, chargeCd = 0, guardWindow = 0, breathCd = 0;

    // ===== 【元素领域·冰雪】范围地形改造（冰块+雪）+ 天气 + 召唤冰雪守卫 =====
    private int iceDomainTicks = 0;
    private int iceDomainCd = 0;
    private boolean iceDomainSummoned = false;
    private double iceDomainX, iceDomainY, iceDomainZ;
    private final java.util.Set<java.util.UUID> iceGolemIds = new java.util.HashSet<>();
    /**
     * Maps every changed position to its state before the domain. zcEndIceDomain writes these
     * back, so every block change must be recorded here first.
     */
    private final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> iceDomainOrig = new java.util.HashMap<>();

    // 选取 18 格范围内最近的非友方生物
    private LivingEntity zcPickIceLaserTarget(ServerLevel sl) {
        try {
            // best starts at 18 squared. The box corners reach past 18 horizontally, so this drops
            // candidates farther than 18. Returns null when none are found.
            double need = 18.0D, best = 18.0D * 18.0D; LivingEntity bt = null;
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(m_20185_() - need, m_20186_() - 12, m_20189_() - need, m_20185_() + need, m_20186_() + 12, m_20189_() + need);
            for (LivingEntity cand : sl.m_6443_(LivingEntity.class, box, e -> e != null && e.m_6084_() && e != this && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity) && !(e instanceof SnowSpriteEntity))) {
                double d = cand.m_20280_(this); if (d < best) { best = d; bt = cand; }
            }
            return bt;
        } catch (Throwable t) { return null; } }

    private void zcStartIceDomain(ServerLevel sl) {
        try {
            iceDomainX = m_20185_(); iceDomainY = m_20186_(); iceDomainZ = m_20189_();
            iceDomainTicks = 400; iceDomainCd = 1200;
            // Clearing here discards any saved states not yet written back, so a new domain must
            // start only after the previous one has ended.
            iceDomainOrig.clear(); iceDomainSummoned = false;
            zcIceDomainTerraform(sl);
            zcIceDomainWeather(sl);
            zcIceDomainSummonGolems(sl);
            HajimiSounds.play(sl, HajimiSounds.ICE_DOMAIN_OPEN, iceDomainX, iceDomainY + 1.0, iceDomainZ, 1.8f, 0.75f);
            for (int i = 0; i < 72; i++) {
                double a = i * Math.PI * 2 / 72.0, rr = 6.0;
                ParticleOptions pp = ZcRules.particle("snowflake"); if (pp != null) sl.m_8767_(pp, iceDomainX + Math.cos(a) * rr, iceDomainY + 0.6, iceDomainZ + Math.sin(a) * rr, 2, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable t) { iceDomainTicks = 0; }
    }

    /** 范围地形改造：约 11×15 区域变冰/雪（巨大冰块 packed_ice + snow 雪层），保存原方块用于到期还原 */
    private void zcIceDomainTerraform(ServerLevel sl) {
        try {
            // Math.floor rounds negative coordinates down (-0.5 becomes -1); a plain int cast
            // would give 0.
            int cx = (int) Math.floor(iceDomainX), cz = (int) Math.floor(iceDomainZ), by = (int) Math.floor(iceDomainY);
            // Caps changes at 150 of the 330 positions (11 × 15 × 2). Loops run dx, then dz, then
            // dy, so low-dx columns fill first, and all loops stop once the budget reaches 0.
            int budget = 150;
            for (int dx = -5; dx <= 5 && budget > 0; dx++) for (int dz = -7; dz <= 7 && budget > 0; dz++) for (int dy = -1; dy <= 0 && budget > 0; dy++) {
                net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(cx + dx, by + dy, cz + dz);
                if (zcIsUnbreakableStatic(sl, p)) continue;
                net.minecraft.world.level.block.state.BlockState old = sl.m_8055_(p);
                if (old == null || old.m_60795_()) {
                    // Air is replaced only on the upper layer (dy == 0). The air state itself is
                    // saved, so the snow is cleared again on restore.
                    if (dy == 0) { net.minecraft.world.level.block.state.BlockState snow = zcSnowLayerState(); if (snow != null) { iceDomainOrig.put(p, old); sl.m_7731_(p, snow, 3); budget--; } }
                    continue;
                }
                if (!zcIsSurfaceReplaceable(old)) continue;
                // Checkerboard pattern: even dx+dz gets packed ice, odd gets snow. For example,
                // dx=1, dz=2 gives 3, which is odd, so snow.
                net.minecraft.world.level.block.state.BlockState nw = ((dx + dz) & 1) == 0 ? zcIceBlockState() : zcSnowLayerState();
                if (nw == null) continue;
                iceDomainOrig.put(p, old); sl.m_7731_(p, nw, 3); budget--;
            }
        } catch (Throwable t) {}
    }

    private boolean zcIsSurfaceReplaceable(net.minecraft.world.level.block.state.BlockState s) {
        try {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(s.m_60734_()); if (k == null) return false;
            String p = k.m_135815_();
            // Matches on the registry path only and ignores the namespace, so any block whose path
            // contains grass, dirt or sand also qualifies.
            return p.equals("grass_block") || p.equals("dirt") || p.equals("coarse_dirt") || p.equals("podzol") || p.equals("mycelium") || p.equals("sand") || p.equals("gravel") || p.equals("snow_block") || p.equals("snow") || p.contains("grass") || p.contains("dirt") || p.contains("sand");
        } catch (Throwable t) { return false; }
    }

    private net.minecraft.world.level.block.state.BlockState zcIceBlockState() {
        try { net.minecraft.world.level.block.Block ice = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "packed_ice")); return ice == null ? null : ice.m_49966_(); } catch (Throwable t) { return null; }
    }

    private net.minecraft.world.level.block.state.BlockState zcSnowLayerState() {
        try {
            net.minecraft.world.level.block.Block s = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "snow"));
            if (s == null) s = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "snow_block"));
            return s == null ? null : s.m_49966_();
        } catch (Throwable t) { return null; }
    }

    /**
     * Re-applied every 200 ticks from zcIceDomainTick while the domain runs.
     */
    private void zcIceDomainWeather(ServerLevel sl) { try { sl.m_8606_(420, 0, true, false); } catch (Throwable t) {} }

    /** 召唤冰雪守卫：5 只雪傀儡，索敌当前目标 */
    private void zcIceDomainSummonGolems(ServerLevel sl) {
        try {
            // Allows one summon per domain; the flag is reset only in zcStartIceDomain.
            if (iceDomainSummoned) return; iceDomainSummoned = true;
            iceGolemIds.clear();
            LivingEntity tgt = m_5448_();
            for (int i = 0; i < 5; i++) {
                net.minecraft.world.entity.animal.SnowGolem g = (net.minecraft.world.entity.animal.SnowGolem) net.minecraft.world.entity.EntityType.f_20528_.m_20615_(sl); if (g == null) continue;
                double a = i * Math.PI * 2 / 5.0, rr = 2.6;
                double gx = iceDomainX + Math.cos(a) * rr, gz = iceDomainZ + Math.sin(a) * rr, gy = iceDomainY;
                g.m_6034_(gx, gy, gz); g.m_21530_();
                // Inner try so a failed health change still spawns the golem.
                try { net.minecraft.world.entity.ai.attributes.AttributeInstance hpA = g.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_); if (hpA != null) hpA.m_22100_(40.0); g.m_21153_(40f); } catch (Throwable t) {}
                if (tgt != null && tgt.m_6084_()) g.m_6710_(tgt);
                // The id is recorded before the golem is added, so zcIsIceDomainGolem recognises
                // it at once.
                iceGolemIds.add(g.m_20148_()); sl.m_7967_(g);
                zcParticles(P_SNOW, gx, gy + 1.0, gz, 26, 0.5, 0.6, 0.5, 0.1);
                sl.m_6263_(null, gx, gy + 1.0, gz, net.minecraft.sounds.SoundEvents.f_12476_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.0f);
            }
        } catch (Throwable t) {}
    }

    /** 领域内 tick：每 3 tick 雪花粒子 + 每秒校验冰雪守卫索敌 + 每 10s 刷新天气 + 到期还原 */
    private void zcIceDomainTick(ServerLevel sl) {
        try {
            // Only handles a count that is already 0 on entry. The check after the decrement ends
            // the domain on the tick it reaches 0.
            if (iceDomainTicks <= 0) { zcEndIceDomain(sl); return; }
            iceDomainTicks--;
            // Random point within ±5 on x and ±7 on z, the same footprint as the terraform.
            if (f_19797_ % 3 == 0) { double ox = iceDomainX + (f_19796_.m_188500_() * 2 - 1) * 5.0, oz = iceDomainZ + (f_19796_.m_188500_() * 2 - 1) * 7.0; ParticleOptions pp = ZcRules.particle("snowflake"); if (pp != null) sl.m_8767_(pp, ox, iceDomainY + 3.0, oz, 3, 0.6, 0.2, 0.6, 0.0); }
            LivingEntity tgt = m_5448_();
            if (tgt != null && tgt.m_6084_() && f_19797_ % 20 == 0) {
                // Iterates over a copy because ids that no longer resolve are removed inside the
                // loop; removing from the live set mid-iteration would throw.
                for (java.util.UUID uid : new java.util.ArrayList<>(iceGolemIds)) {
                    try { net.minecraft.world.entity.Entity ee = sl.m_8791_(uid);
                        // Only golems without a target take the cat's target. Ids that no longer
                        // resolve are dropped; other entries stay.
                        if (ee instanceof net.minecraft.world.entity.animal.SnowGolem g && g.m_6084_()) { if (g.m_5448_() == null) g.m_6710_(tgt); }
                        else if (ee == null) { iceGolemIds.remove(uid); }
                    } catch (Throwable t) {}
                }
            }
            // With a 400-tick start this fires once, at 200 remaining. The > 0 test skips the
            // final tick, when the domain ends anyway.
            if (iceDomainTicks % 200 == 0 && iceDomainTicks > 0) zcIceDomainWeather(sl);
            if (iceDomainTicks <= 0) zcEndIceDomain(sl);
        } catch (Throwable t) { zcEndIceDomain(sl); }
    }

    /** 领域结束：还原所有被改方块（保存的原 BlockState），清空记录 */
    private void zcEndIceDomain(ServerLevel sl) {
        try {
            // Each restore has its own try, so one failure does not stop the rest. Null saved
            // states are skipped.
            for (java.util.Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> en : iceDomainOrig.entrySet()) { try { if (en.getKey() != null && en.getValue() != null) sl.m_7731_(en.getKey(), en.getValue(), 3); } catch (Throwable t) {} }
            iceDomainOrig.clear(); iceDomainTicks = 0;
        } catch (Throwable t) { iceDomainOrig.clear(); iceDomainTicks = 0; }
    }

    /** 是否为本次领域召唤的冰雪守卫 */
    public boolean zcIsIceDomainGolem(java.util.UUID uid) { return uid != null && iceGolemIds.contains(uid); }

    /** 金系技能：护体、冲锋突进、中距离真伤射线、半血以下强化防御 */
    protected void metalSkill(ServerLevel sl, LivingEntity t) {
        float hp = m_21223_() / m_21233_();
        boolean hasT = t != null && t.m_6084_();
        // 999 exceeds every squared range below (the largest is 225), so range-gated skills stay
        // off without a target.
        double dT = hasT ? m_20280_(t) : 999;

        if (breathCd <= 0 && (hp < 0.7f || (hasT && dT <= 25))) {
            breathCd = 140; guardWindow = 60;
            ZcRules.fx(this, "resistance", 100, 1, false, false, false);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 1, m_20189_(), 26, 0.35, 0.45, 0.35, 0.05);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.1f, 1.4f);
        }

        // Fires only between squared distances 4 and 64. Velocity is the unit direction times 1.3
        // horizontally, with a fixed 0.28 upward.
        if (hasT && dT <= 64 && dT > 4 && chargeCd <= 0) {
            Vec3 d = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            m_20334_(d.f_82479_ * 1.3, 0.28, d.f_82481_ * 1.3); f_19812_ = true;
            chargeCd = 44; m_5496_(SoundEvents.f_11913_, 1f, 0.7f);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 16, 0.3, 0.2, 0.3, 0.05);
        }

        // Squared range 25 to 225, and only below 60% health. The 8 particle points are spaced 0.7
        // apart, reaching 5.6.
        if (hasT && hp < 0.6f && skillCd <= 0 && dT > 25 && dT <= 15 * 15) {
            skillCd = 52;
            t.m_6469_(zcTrueDamage(), 16f);
            Vec3 dl = m_20182_().m_82546_(t.m_20182_()).m_82541_();
            for (int k = 1; k <= 8; k++) {
                Vec3 p = m_20182_().m_82549_(dl.m_82490_(k * 0.7));
                zcParticles(P_SPARK, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 4, 0.1, 0.1, 0.1, 0.02);
            }
            zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 24, 0.3, 0.4, 0.3, 0.06);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.1f, 0.75f);
        }

        if (hp < 0.5f && specialCd <= 0) {
            specialCd = 260;
            ZcRules.fx(this, "resistance", 200, 2, false, true, true);
            ZcRules.fx(this, "absorption", 200, 1, false, true, true);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 1, m_20189_(), 34, 0.35, 0.5, 0.35, 0.05);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.2f, 0.6f);
        }
    }

    /** 木系技能：投掷、近身虚弱真伤、中距离毒伤击飞、群体毒雾、半血以下治疗自身与友军 */
    protected void woodSkill(ServerLevel sl, LivingEntity t) {
        float hp = m_21223_() / m_21233_();
        boolean hasT = t != null && t.m_6084_();
        double dT = hasT ? m_20280_(t) : 999;

        // Called every time, with t possibly null or dead, before any cooldown check.
        zcWoodThrow(sl, t);

        if (hasT && breathCd <= 0 && dT <= 7 * 7) {
            breathCd = 130;
            ZcRules.fx(t, "weakness", 80, 1, false, true, true);
            t.m_6469_(zcTrueDamage(), 5f * zcDomainMul());
            for (int p = 0; p < 20; p++) {
                double a = (p / 20.0) * Math.PI * 2;
                zcParticles(P_FLAME, t.m_20185_() + Math.cos(a) * 0.8, t.m_20186_() + f_19796_.m_188500_() * 1.8, t.m_20189_() + Math.sin(a) * 0.8, 3);
            }
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.9f, 1.1f);
        }

        if (hasT && skillCd <= 0 && dT <= 10 * 10) {
            skillCd = 64;
            t.m_6469_(zcTrueDamage(), 12f * zcDomainMul());
            ZcRules.fx(t, "poison", 120, 1, false, true, true);
            // Keeps the target's horizontal velocity and sets vertical velocity to 0.6.
            t.m_20334_(t.m_20184_().f_82479_, 0.6, t.m_20184_().f_82481_);
            for (int p = 0; p < 16; p++) {
                double a = (p / 16.0) * Math.PI * 2, r = 0.6 + f_19796_.m_188500_() * 1.2;
                zcParticles(P_FLAME, t.m_20185_() + Math.cos(a) * r, t.m_20186_() + f_19796_.m_188500_() * 1.6, t.m_20189_() + Math.sin(a) * r, 3);
            }
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1f, 0.85f);
        }

        if (chargeCd <= 0) {
            // This filter excludes only ElementCatEntity and MemeBeastEntity, unlike
            // zcPickIceLaserTarget.
            List<LivingEntity> en = sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(6), e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            // With fewer than two entities chargeCd is not spent, so the check repeats on the next
            // call.
            if (en.size() >= 2) {
                chargeCd = 140;
                for (LivingEntity e : en) {
                    ZcRules.fx(e, "poison", 140, 1, false, true, true);
                    if (zcCanBlind()) ZcRules.fx(e, "blindness", 80, 0, false, true, true);
                    e.m_6469_(zcTrueDamage(), 4f);
                    zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 14, 0.3, 0.4, 0.3, 0.03);
                }
                zcParticles(P_CLOUD, m_20185_(), m_20186_() + 0.8, m_20189_(), 30, 1.6, 0.9, 1.6, 0.05);
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 0.9f);
            }
        }

        if (hp < 0.5f && specialCd <= 0) {
            specialCd = 220;
            // Heals 28% of own maximum and allies 20% of theirs. At a maximum of 100 that is 28
            // and 20.
            m_5634_(m_21233_() * 0.28f);
            AABB box = this.m_20191_().m_82400_(8);
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && (x instanceof ElementCatEntity || x instanceof MemeBeastEntity))) {
                e.m_5634_(e.m_21233_() * 0.2f);
                ZcRules.fx(e, "regeneration", 160, 1, false, true, true);
                zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 14, 0.25, 0.4, 0.25, 0.03);
            }
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 1, m_20189_(), 44, 0.6, 0.8, 0.6, 0.06);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.1f, 1.3f);
        }
    }

}
