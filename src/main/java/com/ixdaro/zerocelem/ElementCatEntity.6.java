package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;

    public Element element = Element.FIRE;
    private int iceWallLife = 0;
    private final List<BlockPos> iceWallPos = new ArrayList<>();
    private int iceLaserTicks = 0;
    private int iceLaserCd = 0;
    private LivingEntity iceLaserTarget = null;
    private boolean domainActive = false;
    private int woodThrowCd = 0;
    private int woodWallLife = 0;
    private final List<BlockPos> woodWallPos = new ArrayList<>();
    private int woodBreakCd = 0;

    /** 领域开启时按元素施加常驻增益、回血与粒子。 */
    private void zcDomainTick(ServerLevel zl) {
        // The flag is refreshed before the early return, so it also becomes false when the domain
        // ends.
        domainActive = zcDomainNow();
        if (!domainActive) return;
        // One shared phase is used by every element. All buffs are reapplied every 30 ticks, and
        // their durations of 60 or more last past the next reapplication.
        int phase = f_19797_ % 30;
        switch (element) {
            case FIRE -> {
                if (phase == 0) {
                    ZcRules.fx(this, "fire_resistance", 60, 0, true, false, false);
                    ZcRules.fx(this, "strength", 60, 1, true, false, false);
                    ZcRules.fx(this, "speed", 60, 0, true, false, false);
                    ZcRules.fx(this, "resistance", 60, 0, true, false, false);
                }
                if (f_19797_ % 20 == 0 && m_21223_() < m_21233_()) m_5634_(1.5f);
                zcParticles(P_FLAME, m_20185_(), m_20186_() + 0.4, m_20189_(), 6, 0.4, 0.25, 0.4, 0.02);
            }
            case ICE -> {
                if (f_19797_ % 40 == 0 && m_21223_() < m_21233_()) m_5634_(1.0f);
            }
            case METAL -> {
                if (phase == 0) {
                    ZcRules.fx(this, "resistance", 60, 2, true, false, false);
                    ZcRules.fx(this, "strength", 60, 2, true, false, false);
                    ZcRules.fx(this, "absorption", 60, 1, true, false, false);
                }
                if (f_19797_ % 20 == 0) zcParticles(P_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 5, 0.4, 0.3, 0.4, 0.02);
            }
            case WOOD -> {
                if (phase == 0) {
                    ZcRules.fx(this, "strength", 60, 1, true, false, false);
                    ZcRules.fx(this, "speed", 60, 0, true, false, false);
                }
                if (f_19797_ % 40 == 0 && m_21223_() < m_21233_()) m_5634_(2.0f);
                zcWoodBreakHeal(zl);
                zcParticles(P_POOF, m_20185_(), m_20186_() + 0.4, m_20189_(), 4, 0.35, 0.2, 0.35, 0.01);
            }
            case WATER -> {
                if (phase == 0) {
                    ZcRules.fx(this, "water_breathing", 80, 0, true, false, false);
                    ZcRules.fx(this, "dolphins_grace", 80, 1, true, false, false);
                    ZcRules.fx(this, "strength", 60, 0, true, false, false);
                    ZcRules.fx(this, "speed", 60, 1, true, false, false);
                }
                if (f_19797_ % 20 == 0 && m_21223_() < m_21233_()) m_5634_(3.0f);
                zcParticles(P_SPLASH, m_20185_(), m_20186_() + 0.4, m_20189_(), 6, 0.35, 0.3, 0.35, 0.03);
            }
            case COSMIC -> {
                if (phase == 0) {
                    ZcRules.fx(this, "resistance", 80, 2, true, false, false);
                    ZcRules.fx(this, "strength", 80, 2, true, false, false);
                    ZcRules.fx(this, "speed", 80, 1, true, false, false);
                    ZcRules.fx(this, "fire_resistance", 80, 0, true, false, false);
                    ZcRules.fx(this, "regeneration", 80, 1, true, false, false);
                    ZcRules.fx(this, "water_breathing", 100, 0, true, false, false);
                }
                if (f_19797_ % 30 == 0 && m_21223_() < m_21233_()) m_5634_(2.0f);
                var esh = ZcRules.particle("end_rod");
                if (esh != null) zcParticles(esh, m_20185_(), m_20186_() + 0.6, m_20189_(), 5, 0.5, 0.5, 0.5, 0.02);
            }
            default -> {
            }
        }
    }

    /** 木之领域：拆掉身边一块原木/树叶/木头并回血，之后冷却 60 tick。 */
    private void zcWoodBreakHeal(ServerLevel zl) {
        // The cooldown only counts down while this method is called, which happens during the wood
        // domain. While the domain is off, the count stays where it is.
        if (woodBreakCd > 0) {
            woodBreakCd--;
            return;
        }
        BlockPos oy = m_20183_();
        // This scans a 3x3 area from foot level to two blocks up. It breaks at most one block per
        // call, the first one found in loop order.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pp = new BlockPos(oy.m_123341_() + dx, oy.m_123342_() + dy, oy.m_123343_() + dz);
                    BlockState st = zl.m_8055_(pp);
                    if (!zcIsWood(st)) continue;
                    String path = "";
                    // If the registry lookup throws or returns no key, the block fails the name
                    // test below and is skipped.
                    try { var k = ForgeRegistries.BLOCKS.getKey(st.m_60734_()); path = k == null ? "" : k.m_135815_(); } catch (Throwable ignore) {}
                    if (!path.contains("log") && !path.contains("leaves") && !path.endsWith("_wood")) continue;
                    zl.m_7471_(pp, false);
                    woodBreakCd = 60;
                    m_5634_(3.0F);
                    zcParticles(P_POOF, pp.m_123341_() + 0.5, pp.m_123342_() + 0.5, pp.m_123343_() + 0.5, 10, 0.25, 0.25, 0.25, 0.03);
                    return;
                }
            }
        }
    }

    /** 在自身与目标之间竖起 3x2 冰墙，放下任一块则返回 true。 */
    private boolean zcIceWallRaise(ServerLevel zl, LivingEntity tg) {
        Vec3 to = tg.m_20182_().m_82546_(m_20182_()).m_82541_();
        double yaw = Math.atan2(to.f_82479_, to.f_82481_);
        double wcx = m_20185_() + to.f_82479_ * 2.6;
        double wcz = m_20189_() + to.f_82481_ * 2.6;
        // Flooring before the int cast keeps negative heights right: -0.5 floors to -1, while a
        // plain cast would give 0 and build the wall one block too high.
        int by = (int) Math.floor(m_20186_());
        BlockState ice = Blocks.f_50045_.m_49966_();
        int placed = 0;
        for (int side = -1; side <= 1; side++) {
            for (int hi = 0; hi <= 1; hi++) {
                BlockPos pp = BlockPos.m_274561_(wcx + (-Math.sin(yaw)) * side, by + hi, wcz + (Math.cos(yaw)) * side);
                var st = zl.m_8055_(pp);
                if (st == null || !st.m_247087_()) continue;
                // Only blocks that were actually set are counted and recorded. If every spot is
                // blocked, the method returns false and iceWallLife is left as it was.
                if (zl.m_46597_(pp, ice)) { iceWallPos.add(pp); placed++; }
            }
        }
        if (placed > 0) {
            // iceWallPos keeps growing across raises until zcIceWallClear runs. This life value
            // then applies to every recorded position.
            iceWallLife = 150;
            zcParticles(P_SNOW, wcx, by + 1.0, wcz, 40, 1.3, 1.0, 1.3, 0.08);
            zl.m_6263_(null, wcx, by + 1.0, wcz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.2F, 1.3F);
            return true;
        }
        return false;
    }

    private void zcIceWallClear(ServerLevel zl) {
        for (BlockPos pp : iceWallPos) {
            try {
                BlockState cur = zl.m_8055_(pp);
                // Only positions that still hold this ice are removed, so a block that changed
                // since it was placed is left alone. Each position has its own try, so one failure
                // does not stop the rest.
                if (cur != null && cur.m_60734_() == Blocks.f_50045_) zl.m_7471_(pp, false);
            } catch (Throwable ignore) {}
        }
        // The list is emptied even when some removals were skipped or failed.
        iceWallPos.clear();
    }

    /** 投掷原木砸向目标并击退，随后在身前竖起 3x2 原木墙。 */
    private void zcWoodThrow(ServerLevel zl, LivingEntity tg) {
        if (woodThrowCd > 0 || tg == null || !tg.m_6084_() || m_20280_(tg) > 64.0) return;
        Block log = zcBlock("oak_log");
        if (log == null) return;
        // The cooldown is set before any effect is applied. An exception further down still uses
        // up the throw.
        woodThrowCd = 60;
        m_6674_(InteractionHand.MAIN_HAND);
        Vec3 oy = m_146892_();
        Vec3 dir = tg.m_146892_().m_82546_(oy).m_82541_();
        // The trail samples run from 1.0 to 8.0 in steps of 0.6, which gives 12 points (1.0 to
        // 7.6).
        for (double ds = 1.0; ds <= 8.0; ds += 0.6) {
            Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
            zcParticles(P_POOF, p2.f_82479_, p2.f_82480_, p2.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        }
        float dmg = 8.0F * zcDomainMul();
        tg.m_6469_(zcMobDamage(), dmg);
        tg.m_20334_(dir.f_82479_ * 0.7, 0.3, dir.f_82481_ * 0.7);
        zl.m_6263_(null, tg.m_20185_(), tg.m_20186_(), tg.m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.0F, 0.7F);
        double rx = m_20185_() + dir.f_82479_ * 1.6;
        double rz = m_20189_() + dir.f_82481_ * 1.6;
        int by = (int) Math.floor(m_20186_());
        BlockState woodSt = log.m_49966_();
        int n = 0;
        for (int side = -1; side <= 1; side++) {
            for (int hi = 0; hi <= 1; hi++) {
                BlockPos pp = BlockPos.m_274561_(rx + (-Math.sin(Math.atan2(dir.f_82479_, dir.f_82481_))) * side, by + hi, rz + (Math.cos(Math.atan2(dir.f_82479_, dir.f_82481_))) * side);
                var st = zl.m_8055_(pp);
                if (st == null || !st.m_247087_()) continue;
                if (zl.m_46597_(pp, woodSt)) { woodWallPos.add(pp); n++; }
            }
        }
        if (n > 0) {
            woodWallLife = 70;
            zcParticles(P_POOF, rx, by + 1.0, rz, 24, 0.9, 0.7, 0.9, 0.05);
            zl.m_6263_(null, rx, by + 1.0, rz, SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.0F, 0.8F);
        }
    }

    private void zcWoodWallClear(ServerLevel zl) {
        // If the log block cannot be resolved, nothing is removed, but the positions are still
        // forgotten.
        Block log = zcBlock("oak_log");
        for (BlockPos pp : woodWallPos) {
            try {
                BlockState cur = zl.m_8055_(pp);
                if (log != null && cur != null && cur.m_60734_() == log) zl.m_7471_(pp, false);
            } catch (Throwable ignore) {}
        }
        woodWallPos.clear();
    }

    /** 冰束：沿目标方向（无目标则沿视线）14 格内减速，每 4 tick 对每个命中者造成一次真伤。 */
    private void zcIceBeamTick(ServerLevel zl, LivingEntity tg) {
        Vec3 oy = m_146892_().m_82549_(new Vec3(0.0, 0.15, 0.0));
        Vec3 dir;
        if (tg != null && tg.m_6084_()) {
            dir = tg.m_20182_().m_82546_(oy).m_82541_();
        } else {
            dir = m_20154_().m_82541_();
        }
        double radius = 1.0;
        // The sample boxes have radius 1 and sit 0.7 apart, so they overlap. hitIds makes sure
        // each entity takes the beam damage at most once per call. Slowness and mining fatigue are
        // still applied once for every box the entity is in.
        Set<Integer> hitIds = new HashSet<>();
        // From 1.0 to 14.0 in steps of 0.7 gives 19 sample points along the beam.
        for (double ds = 1.0; ds <= 14.0; ds += 0.7) {
            Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
            for (int i = 0; i < 6; i++) {
                double ang = f_19797_ * 0.6 + i / 6.0 * Math.PI * 2.0;
                zcParticles(P_SNOW, p2.f_82479_ + Math.cos(ang) * radius * 0.7, p2.f_82480_ + Math.sin(ang) * radius * 0.7,
                        p2.f_82481_, 1, 0.08, 0.08, 0.08, 0.01);
            }
            zcParticles(P_CLOUD, p2.f_82479_, p2.f_82480_, p2.f_82481_, 2, radius * 0.4, radius * 0.4, radius * 0.4, 0.02);
            AABB box = new AABB(p2.f_82479_ - radius, p2.f_82480_ - radius, p2.f_82481_ - radius, p2.f_82479_ + radius,
                    p2.f_82480_ + radius, p2.f_82481_ + radius);
            for (LivingEntity e : zl.m_6443_(LivingEntity.class, box,
                    o -> o != this && o.m_6084_() && !(o instanceof ElementCatEntity)
                            && !(o instanceof MemeBeastEntity))) {
                ZcRules.fx(e, "slowness", 30, 3, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 30, 1, false, true, true);
                // The id is recorded before the modulo test. On ticks not divisible by 4 nobody is
                // damaged, but the rule of one hit per call still holds.
                if (hitIds.add(e.m_19879_()) && f_19797_ % 4 == 0) {
                    // The damage is 5 % of e.m_21233_(), but never less than 3, and then passed
                    // through capHit. For example, 100 gives 5, and 40 gives 2, which is raised to
                    // 3.
                    float pct = (float) (e.m_21233_() * 0.05);
                    e.m_6469_(zcTrueDamage(), ZcRules.capHit(Math.max(3.0F, pct)));
                }
            }
        }
        if (f_19797_ % 8 == 0) {
            zl.m_6263_(null, oy.f_82479_, oy.f_82480_, oy.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE,
                    0.8F, 1.6F);
        }
    }

    /** 「天降」落地：5 格内敌人受伤、叠霜、减速并被掀起。 */
    private void zcIceJumpLand(ServerLevel zl) {
        AABB box = m_20191_().m_82400_(5.0);
        for (LivingEntity e : zl.m_6443_(LivingEntity.class, box,
                o -> o != this && o.m_6084_() && !(o instanceof ElementCatEntity)
                        && !(o instanceof MemeBeastEntity))) {
            e.m_6469_(zcMobDamage(), zcAttack() * 0.7F);
            e.m_6469_(zcTrueDamage(), 24.0F);
            zcFrostStack(zl, e, 3);
            ZcRules.fx(e, "slowness", 100, 4, false, true, true);
            e.m_20334_(e.m_20184_().f_82479_, 0.55, e.m_20184_().f_82481_);
        }
        // The ring has 44 evenly spaced points at a radius of 3.4 around the cat.
        for (int i = 0; i < 44; i++) {
            double ang = i / 44.0 * Math.PI * 2.0;
            zcParticles(P_SNOW, m_20185_() + Math.cos(ang) * 3.4, m_20186_() + 0.3, m_20189_() + Math.sin(ang) * 3.4, 3);
        }
        zcParticles(P_CLOUD, m_20185_(), m_20186_() + 0.4, m_20189_(), 30, 1.6, 0.6, 1.6, 0.1);
        zl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

	private static final Vector3f ICE_LASER_RGB = new Vector3f(0.55F, 0.85F, 1.0F);
	private static final int ICE_DOMAIN_TICKS = 400;
	private static final int ICE_DOMAIN_CD = 1200;
	private static final int ICE_DOMAIN_RX = 5;
	private static final int ICE_DOMAIN_RZ = 7;
	private static final int ICE_DOMAIN_GOLEMS = 5;
	private static final float ICE_GOLEM_HP = 40.0F;
	private static final int ICE_DOMAIN_BLOCK_BUDGET = 150;
	private static final int ICE_DOMAIN_RAIN_TICKS = 420;

	/** 启动冰激光：持续 80 tick，冷却 240 tick。 */
	private void zcStartIceLaser(ServerLevel zl, LivingEntity tg) {
		try {
			iceLaserTarget = tg;
			iceLaserTicks = 80;
			// The cooldown is set before the effects. If one of them throws, the catch ends the
			// laser, but the 240 cooldown stays in place.
			iceLaserCd = 240;
			m_6674_(InteractionHand.MAIN_HAND);
			Vec3 oy = m_146892_();
			zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.5F),
					oy.f_82479_, oy.f_82480_, oy.f_82481_, 26, 0.4, 0.4, 0.4, 0.0);
			zcParticles(P_SNOW, m_20185_(), m_20186_() + 0.9, m_20189_(), 24, 0.4, 0.4, 0.4, 0.08);
			HajimiSounds.play(zl, HajimiSounds.ICE_BEAM_LASER,
					m_20185_(), m_20186_() + 0.9, m_20189_(), 1.4F, 1.25F);
		} catch (Throwable zo0) {
			iceLaserTicks = 0;
			iceLaserTarget = null;
		}
	}

	/** 冰激光每 tick：目标失效或超出 18 格时重新选目标，最长 18 格；出错则中止激光。 */
	private void zcIceLaserTick(ServerLevel zl, LivingEntity fallback) {
		try {
			LivingEntity tg = iceLaserTarget;
			// The target is chosen again when it is null, dead, or more than 18 blocks away
			// (squared distance above 324).
			if (tg == null || !tg.m_6084_() || m_20280_(tg) > 18.0 * 18.0) {
				tg = zcPickIceLaserTarget(zl);
				iceLaserTarget = tg;
			}
			Vec3 oy = m_146892_().m_82549_(new Vec3(0.0, 0.12, 0.0));
			double length;
			Vec3 dir;
			if (tg != null && tg.m_6084_()) {
				Vec3 aim = new Vec3(tg.m_20185_(), tg.m_20186_() + tg.m_20192_() * 0.5, tg.m_20189_()).m_82546_(oy);
				// The beam length is held between 1 and 18 blocks. With no target, the beam runs
				// the full 18 blocks along the view direction.
				length = Math.min(18.0, Math.max(1.0, aim.m_82553_()));
				dir = length < 0.001 ? m_20154_().m_82541_() : aim.m_82541_();
			} else {
				dir = m_20154_().m_82541_();
				length = 18.0;
			}
			for (double ds = 0.6; ds <= length; ds += 0.55) {
				Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
				zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.1F),
						p2.f_82479_, p2.f_82480_, p2.f_82481_, 3, 0.07, 0.07, 0.07, 0.0);
				var endRod = ZcRules.particle("end_rod");
				if (endRod != null) zl.m_8767_(endRod, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
				var snow = ZcRules.particle("snowflake");
				if (snow != null && f_19797_ % 2 == 0) zl.m_8767_(snow, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.09, 0.09, 0.09, 0.0);
			}
			if (tg != null && tg.m_6084_()) {
				// Everything inside the target's box, grown by 0.6, is hit, including bystanders
				// next to the target. HotStarEntity is only excluded here, not in the ice beam or
				// the landing.
				AABB hitBox = tg.m_20191_().m_82400_(0.6);
				List<LivingEntity> hit = zl.m_6443_(
						LivingEntity.class, hitBox,
						e -> e != null && e.m_6084_() && !(e instanceof ElementCatEntity)
								&& !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity));
				for (LivingEntity e : hit) {
					// Each entity has its own try, so a failure on one target does not stop the
					// others from being hit.
					try {
						// 3 damage is dealt on every tick. Slowness and frost are added only every
						// 6 ticks, so the frost stack grows slowly during the 80-tick laser.
						e.m_6469_(zl.m_269111_().m_269425_(), ZcRules.capHit(3.0F));
						if (f_19797_ % 6 == 0) {
							ZcRules.fx(e, "slowness", 40, 1, false, true, true);
							zcFrostStack(zl, e, 1);
						}
					} catch (Throwable ignore) {}
				}
				if (f_19797_ % 3 == 0) {
					Vec3 aim = new Vec3(tg.m_20185_(), tg.m_20186_() + tg.m_20192_() * 0.5, tg.m_20189_());
					zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.8F),
							aim.f_82479_, aim.f_82480_, aim.f_82481_, 14, 0.3, 0.3, 0.3, 0.05);
				}
			}
			if (f_19797_ % 6 == 0) {
				HajimiSounds.play(zl, HajimiSounds.ICE_BEAM_LASER,
						oy.f_82479_, oy.f_82480_, oy.f_82481_, 0.75F, 1.45F);
			}
		} catch (Throwable zo0) {
			// Any exception ends the laser right away and drops the target. The cooldown is left
			// unchanged.
			iceLaserTicks = 0;
			iceLaserTarget = null;
		}
	}
}
