package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    public Element element = Element.FIRE; // 当前元素

    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;

    // 冻结冲击冷却
    private int skillCd = 20;
    // 绝对零度冷却
    private int specialCd = 200;
    // 永冻领域冷却
    private int chargeCd = 0;
    // 寒息冷却
    private int breathCd = 0;
    private int iceHeavyBreathCd = 0;
    private int iceWallCd = 0;
    private int iceWallLife = 0;
    private int iceBeamTicks = 0;
    private int iceBeamCd = 0;
    private int iceJumpCd = 0;
    private boolean iceJumpPending = false;
    private boolean iceJumpAirborne = false;
    private int spriteSummonCd = 80;
    private int iceLaserTicks = 0;
    private int iceLaserCd = 0;
    private LivingEntity iceLaserTarget = null;
    private int iceDomainTicks = 0;
    private int iceDomainCd = 0;

    protected void iceSkill(ServerLevel level, LivingEntity target) {
        float hpFrac = this.m_21223_() / this.m_21233_();
        // The targeted branches below use target only after checking hasTgt. When there is no
        // target, dist is set to 999.
        boolean hasTgt = target != null && target.m_6084_();
        // 与目标距离的平方
        double dist = hasTgt ? this.m_20280_(target) : 999;
        // 雪灵召唤冷却
        if (spriteSummonCd > 0) spriteSummonCd--;
        // A summon is attempted only with a live target, once every 60 calls, and succeeds 10% of
        // the time.
        if (hasTgt && spriteSummonCd <= 0) {
            spriteSummonCd = 60;
            if (this.f_19796_.m_188500_() < 0.10f) zcSummonSnowSprite(level);
        }
        // 冰束持续中
        if (iceBeamTicks > 0) {
            zcIceBeamTick(level, iceBeamTicks > 6 ? target : hasTgt ? target : null);
            iceBeamTicks--;
        }
        // 寒冰激光：持续中则推进，否则随机开启
        if (iceLaserTicks > 0) {
            zcIceLaserTick(level, hasTgt ? target : null);
            iceLaserTicks--;
            // The stored laser target is dropped as soon as the laser ends.
            if (iceLaserTicks <= 0) iceLaserTarget = null;
        } else if (iceLaserCd <= 0 && hasTgt && dist <= 32 && this.f_19796_.m_188500_() < 0.05f) {
            zcStartIceLaser(level, target);
        }
        // 寒极结界：血量不高于六成时开启
        if (iceDomainTicks > 0) {
            zcIceDomainTick(level);
        } else if (iceDomainCd <= 0 && hasTgt && dist <= 28 && hpFrac <= 0.60f) {
            zcStartIceDomain(level);
        }
        // 冰跳：跃向目标，落地时触发
        if (hasTgt && iceJumpCd <= 0 && dist > 9 && dist <= 64 && this.m_20096_() && !iceJumpPending) {
            iceJumpCd = 150;
            iceJumpPending = true;
            iceJumpAirborne = false;
            net.minecraft.world.phys.Vec3 jv = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            this.m_20334_(jv.f_82479_ * 1.15, 0.9, jv.f_82481_ * 1.15);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_11862_, 1.0F, 1.5F);
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 18, 0.35, 0.3, 0.35, 0.05);
        }
        // The airborne flag keeps a landing from firing in the same call as the launch. The cat is
        // still on the ground right after the jump starts, so without the flag zcIceJumpLand would
        // run at once. A jump stays pending until the cat has left the ground and come down again,
        // and while it is pending no new jump can start.
        if (iceJumpPending) {
            if (!this.m_20096_()) iceJumpAirborne = true;
            else if (iceJumpAirborne) {
                iceJumpPending = false;
                iceJumpAirborne = false;
                zcIceJumpLand(level);
            }
        }
        // 冰墙：成功立起后进入冷却
        if (hasTgt && iceWallCd <= 0 && iceWallLife <= 0 && dist > 2.5 && dist <= 14.0) {
            boolean made = zcIceWallRaise(level, target);
            // The cooldown starts only when a wall was actually raised. A failed attempt is
            // retried on the next call that meets the conditions.
            if (made) { iceWallCd = 200; }
        }
        // 重寒息：直线吐息，暴击时伤害×1.5、冰霜层数更多、击退更强
        if (hasTgt && iceHeavyBreathCd <= 0 && dist <= 40) {
            iceHeavyBreathCd = 130;
            net.minecraft.world.phys.Vec3 bo = this.m_146892_();
            net.minecraft.world.phys.Vec3 ibd = target.m_20182_().m_82546_(bo).m_82541_();
            // Steps of 0.7 are smaller than every box radius, so neighbouring boxes overlap. The
            // id set makes sure each entity is hurt, stacked and knocked back only once per
            // breath.
            java.util.Set<Integer> ir = new java.util.HashSet<>();
            // rr takes the values 1.0, 1.7, … 6.6, which is 9 segments. The radius grows along the
            // line, from 0.7 + 1.0 × 0.22 = 0.92 to 0.7 + 6.6 × 0.22 ≈ 2.15.
            for (double rr = 1.0; rr <= 7.0; rr += 0.7) {
                net.minecraft.world.phys.Vec3 ic = bo.m_82549_(ibd.m_82490_(rr));
                double rad = 0.7 + rr * 0.22;
                zcParticles(P_SNOW, ic.f_82479_, ic.f_82480_, ic.f_82481_, 16, rad * 0.5, rad * 0.4, rad * 0.5, 0.04);
                zcParticles(P_CLOUD, ic.f_82479_, ic.f_82480_, ic.f_82481_, 4, rad * 0.32, rad * 0.22, rad * 0.32, 0.02);
                ParticleOptions ice = ZcRules.particle("snowflake");
                if (ice != null) zcParticles(ice, ic.f_82479_, ic.f_82480_, ic.f_82481_, 6, rad * 0.4, rad * 0.3, rad * 0.4, 0.03);
                AABB ia = new AABB(ic.f_82479_ - rad, ic.f_82480_ - rad, ic.f_82481_ - rad, ic.f_82479_ + rad, ic.f_82480_ + rad, ic.f_82481_ + rad);
                // The filter skips the cat itself, dead entities, other ElementCatEntity and
                // MemeBeastEntity. The same filter is repeated in every area skill.
                for (LivingEntity ie : level.m_6443_(LivingEntity.class, ia, e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity))) {
                    if (!ir.add(ie.m_19879_())) continue;
                    // Crit is rolled separately for each entity at 25%. A crit turns 150 into 225
                    // damage, 5 frost stacks instead of 3, and a stronger knockback.
                    boolean icrit = this.f_19796_.m_188500_() < 0.25;
                    ZcRules.segmentedHurt(ie, zcTrueDamage(), 150f * (icrit ? 1.5f : 1f));
                    zcFrostStack(level, ie, icrit ? 5 : 3);
                    ZcRules.fx(ie, "slowness", 120, 3, false, true, true);
                    // Knockback is applied only to entities still alive after the damage.
                    if (ie.m_6084_()) {
                        double kk = icrit ? 1.25 : 0.85;
                        ie.m_20334_(ibd.f_82479_ * kk, icrit ? 0.42 : 0.28, ibd.f_82481_ * kk);
                        ie.f_19812_ = true;
                    }
                    if (icrit) { ParticleOptions co = ZcRules.particle("crit"); if (co != null) zcParticles(co, ie.m_20185_(), ie.m_20186_() + 0.9, ie.m_20189_(), 22, 0.4, 0.5, 0.4, 0.08); }
                }
            }
            // Both sounds play once per cast, whether or not anything was hit.
            HajimiSounds.play(level, HajimiSounds.ICE_BEAM_LASER, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5F, 0.55F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.2F, 0.6F);
        }
        // 冰束：目标较远时开启
        if (hasTgt && iceBeamCd <= 0 && iceBeamTicks <= 0 && dist > 16 && dist <= 120) {
            // The beam runs for 100 calls; iceBeamTicks is counted down at the top of iceSkill.
            iceBeamTicks = 100;
            iceBeamCd = 280;
            this.m_6674_(InteractionHand.MAIN_HAND);
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 30, 0.4, 0.4, 0.4, 0.1);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.3F, 0.6F);
        }
        // 寒息：短距吐息，每次最多命中 8 次
        if (hasTgt && breathCd <= 0 && dist <= 30) {
            breathCd = 90;
            net.minecraft.world.phys.Vec3 bo = this.m_146892_();
            net.minecraft.world.phys.Vec3 bd = target.m_20182_().m_82546_(bo).m_82541_();
            // brc caps the breath at 8 hits across all segments together. There is no per-entity
            // set here, so one entity caught by several overlapping boxes counts, and is hurt,
            // once per box.
            int brc = 0;
            for (double r = 1.0; r <= 6.0; r += 0.8) {
                net.minecraft.world.phys.Vec3 c = bo.m_82549_(bd.m_82490_(r));
                double rad = 0.5 + r * 0.28;
                zcParticles(P_SNOW, c.f_82479_, c.f_82480_, c.f_82481_, 6, rad * 0.4, rad * 0.3, rad * 0.4, 0.02);
                AABB ba = new AABB(c.f_82479_ - rad, c.f_82480_ - rad, c.f_82481_ - rad, c.f_82479_ + rad, c.f_82480_ + rad, c.f_82481_ + rad);
                for (LivingEntity le : level.m_6443_(LivingEntity.class, ba, e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity))) {
                    // This break only leaves the inner loop. Later segments still spawn particles
                    // but hit nobody once the cap is reached.
                    if (brc >= 8) break;
                    brc++;
                    le.m_6469_(zcTrueDamage(), 12f);
                    zcFrostStack(level, le, 1);
                }
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.0F, 1.5F);
        }
        // 冻结冲击：沿目标方向的几处冰爆，击飞命中者
        if (hasTgt && skillCd <= 0 && dist > 12 && dist <= 100) {
            skillCd = 60;
            net.minecraft.world.phys.Vec3 v = this.m_20182_();
            net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(v).m_82541_();
            // Boxes centred 2 apart are 2.4 wide, so neighbours overlap by 0.4. The set stops an
            // entity from being hit twice in one cast.
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            // There are four bursts, at r = 2, 4, 6 and 8 along dir, each drawn as a ring of 12
            // points 30° apart.
            for (double r = 2.0; r <= 8.0; r += 2.0) {
                net.minecraft.world.phys.Vec3 c = v.m_82549_(dir.m_82490_(r));
                for (int k = 0; k < 12; k++) {
                    double a = k / 12.0 * Math.PI * 2.0;
                    zcParticles(P_SNOW, c.f_82479_ + Math.cos(a) * 0.7, c.f_82480_ + 0.3 + this.f_19796_.m_188500_() * 1.2, c.f_82481_ + Math.sin(a) * 0.7, 2);
                }
                AABB a = new AABB(c.f_82479_ - 1.2, c.f_82480_ - 1.0, c.f_82481_ - 1.2, c.f_82479_ + 1.2, c.f_82480_ + 1.6, c.f_82481_ + 1.2);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, a, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                    if (!seen.add(e.m_19879_())) continue;
                    e.m_6469_(zcTrueDamage(), 42f);
                    zcFrostStack(level, e, 2);
                    e.m_20334_(dir.f_82479_ * 0.5, 0.8, dir.f_82481_ * 0.5);
                }
            }
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.2F, 0.9F);
        }
        // 永冻领域：伤害周围的生物并把它们拉向自己
        if (hpFrac < 0.55f && chargeCd <= 0) {
            chargeCd = 150;
            AABB dom = this.m_20191_().m_82400_(7.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, dom, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                e.m_6469_(zcTrueDamage(), 18f);
                zcFrostStack(level, e, 2);
                // The direction points from the entity to the cat, so the push pulls it inward by
                // 0.35 horizontally and lifts it slightly by 0.1.
                net.minecraft.world.phys.Vec3 toCat = this.m_20182_().m_82546_(e.m_20182_()).m_82541_();
                e.m_20334_(toCat.f_82479_ * 0.35, 0.1, toCat.f_82481_ * 0.35);
            }
            for (int i = 0; i < 70; i++) {
                double ang = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double r = this.f_19796_.m_188500_() * 7.0;
                zcParticles(P_SNOW, this.m_20185_() + Math.cos(ang) * r, this.m_20186_() + this.f_19796_.m_188500_() * 2.5, this.m_20189_() + Math.sin(ang) * r, 2);
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.3F, 0.6F);
        }
        // 绝对零度：血量危急大技
        if (hpFrac < 0.35f && specialCd <= 0) {
            specialCd = 240;
            AABB zone = this.m_20191_().m_82400_(8.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, zone, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                ZcRules.fx(e, "slowness", 140, 5, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 140, 3, false, true, true);
                ZcRules.fx(e, "weakness", 140, 1, false, true, true);
                e.m_6469_(zcTrueDamage(), 36f);
                zcParticles(P_SNOW, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 28, 0.3, 0.5, 0.3, 0.04);
            }
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 90, 3.0, 1.2, 3.0, 0.18);
            zcParticles(P_CLOUD, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 44, 2.0, 1.0, 2.0, 0.12);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.4F, 0.55F);
        }
    }

    private boolean zcOnIceSurface() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            // Both the block at the cat's position and the one at p.m_122012_() count. Any
            // exception, or a null level, reads as not on ice.
            return zcIsIceSnow(l.m_8055_(p)) || zcIsIceSnow(l.m_8055_(p.m_122012_()));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsIceSnow(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        Block b = state.m_60734_();
        if (b == Blocks.f_50011_ || b == Blocks.f_50045_ || b == Blocks.f_50022_ || b == Blocks.f_50057_) return true;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(b);
            if (key == null) return false;
            String path = key.m_135815_();
            // Matching is by substring of the registry path, so any block whose path contains one
            // of these words counts, from any namespace.
            return path.contains("ice") || path.contains("snow") || path.contains("frost");
        } catch (Throwable e) { return false; }
    }

    private boolean zcOnFireSurface() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsFire(l.m_8055_(p)) || zcIsFire(l.m_8055_(p.m_122012_()));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsFire(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String path = key.m_135815_();
            return path.contains("fire") || path.contains("lava") || path.contains("magma");
        } catch (Throwable e) { return false; }
    }

    private boolean zcOnStone() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsStone(l.m_8055_(p)) || zcIsStone(l.m_8055_(p.m_122012_()));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsStone(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        if (state.m_60734_() == Blocks.f_50080_) return true;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String path = key.m_135815_();
            // Substring matching again: any path containing one of these words counts as stone, on
            // top of the one exact block check above.
            return path.contains("ore") || path.contains("stone") || path.contains("cobblestone")
                    || path.contains("deepslate") || path.contains("granite") || path.contains("diorite")
                    || path.contains("andesite") || path.contains("obsidian") || path.contains("tuff")
                    || path.contains("calcite") || path.contains("dripstone") || path.contains("basalt")
                    || path.contains("blackstone") || path.contains("netherrack") || path.contains("quartz_block")
                    || path.contains("bedrock") || path.contains("flint");
        } catch (Throwable e) { return false; }
    }

    private boolean zcInForest() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos c = m_20183_();
            int hits = 0;
            // This scans a 5 × 4 × 5 box of 100 positions and stops at the third wood hit.
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = -1; dy <= 2; dy++)
                    for (int dz = -2; dz <= 2; dz++) {
                        if (zcIsWood(l.m_8055_(new BlockPos(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz)))) {
                            hits++;
                            if (hits >= 3) return true;
                        }
                    }
            return false;
        } catch (Throwable e) { return false; }
    }

    private boolean zcIsWood(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String p = key.m_135815_();
            // Only "_wood" must come at the end of the path; the other words may appear anywhere
            // in it.
            return p.contains("log") || p.contains("leaves") || p.endsWith("_wood")
                    || p.contains("planks") || p.contains("vine");
        } catch (Throwable e) { return false; }
    }

    private boolean zcInWater() {
        try {
            // m_20069_ is checked first; if it is false, the block at p and the one at
            // p.m_122020_(1) are tested.
            if (m_20069_()) return true;
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsWater(l.m_8055_(p)) || zcIsWater(l.m_8055_(p.m_122020_(1)));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsWater(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String p = key.m_135815_();
            return p.contains("water") || p.contains("kelp") || p.contains("seagrass")
                    || p.contains("bubble") || p.contains("coral");
        } catch (Throwable e) { return false; }
    }

    private boolean zcDomainNow() {
        switch (element) {
            case FIRE: return zcOnFireSurface();
            case ICE: return zcOnIceSurface();
            case METAL: return zcOnStone();
            case WOOD: return zcInForest();
            case WATER: return zcInWater();
            // COSMIC is always in its domain; any element without a case never is.
            case COSMIC: return true;
            default: return false;
        }
    }

    /**
     * The factor is 1.0 unless the element's own surface check holds. ICE gives 0.75 and METAL
     * 0.60. COSMIC has no case, so it stays at 1.0 even though its domain is always active.
     */
    private float zcDomainReduce() {
        float r = 1.0f;
        switch (element) {
            case FIRE: if (zcOnFireSurface()) r = 0.85f; break;
            case ICE: if (zcOnIceSurface()) r = 0.75f; break;
            case METAL: if (zcOnStone()) r = 0.60f; break;
            case WOOD: if (zcInForest()) r = 0.85f; break;
            case WATER: if (zcInWater()) r = 0.80f; break;
            default: r = 1.0f;
        }
        return r;
    }

    /**
     * Only FIRE, WOOD and WATER in their domain, and COSMIC at all times, get 2.0. ICE and METAL
     * always stay at 1.0.
     */
    private float zcDomainMul() {
        float mul = 1.0f;
        switch (element) {
            case FIRE: if (zcOnFireSurface()) mul = 2.0f; break;
            case WOOD: if (zcInForest()) mul = 2.0f; break;
            case WATER: if (zcInWater()) mul = 2.0f; break;
            case COSMIC: mul = 2.0f; break;
            default: mul = 1.0f;
        }
        return mul;
    }
}
