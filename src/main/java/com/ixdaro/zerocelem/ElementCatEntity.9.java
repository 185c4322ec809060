package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

	// ========= 公共通用 =========
	private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
	private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
	private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
	private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
	private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
	private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
	private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;
	public Element element = Element.FIRE;
	private boolean isClone = false;
	private int cloneLife = 0;
	private boolean fireRebirthUsed = false;
	private int fireRebirthInvuln = 0;
	private int fireHealCd = 0;
	private int fireTraceDmgCd = 0;
	// 最近留下的火焰痕迹格（最多32格）
	private final ArrayDeque<BlockPos> fireTracePos = new ArrayDeque<>();

	protected void zcParticles(ParticleOptions p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// Particles are only sent from a server level. On any other level this does nothing.
		if (m_9236_() instanceof ServerLevel sl) { sl.m_8767_(p, x, y, z, count, dx, dy, dz, speed); }
	}

	protected void zcParticles(ParticleOptions p, double x, double y, double z, int count) {
		zcParticles(p, x, y, z, count, 0.15D, 0.15D, 0.15D, 0.02D);
	}

	protected void zcWaterGrenade(ServerLevel sl, net.minecraft.world.entity.LivingEntity target) {
		// Any exception aborts the remaining steps without notice, so damage happens before block
		// breaking and effects.
		try {
			if (target == null || !target.m_6084_()) return;
			target.m_6469_(zcMobDamage(), zcAttack() * 5.0F);
			ZcRules.fx(target, "slowness", 110, 2, false, true, true);
			Vec3 kb = target.m_20182_().m_82546_(m_20182_()).m_82541_();
			target.m_20334_(kb.f_82479_ * 1.25D, 0.55D, kb.f_82481_ * 1.25D);
			// 水爆范围破坏：3×2×3，脆弱方块直接瞬破，不可破坏的方块跳过。
			double tx = target.m_20185_(), ty = target.m_20186_(), tz = target.m_20189_();
			for (int ox = -1; ox <= 1; ox++) {
				for (int oy = 0; oy <= 1; oy++) {
					for (int oz = -1; oz <= 1; oz++) {
						// The position is rounded down from the target's coordinates, so the 3×2×3
						// area starts at the block the target stands in.
						BlockPos p = BlockPos.m_274561_(tx + ox, ty + oy, tz + oz);
						BlockState bs = sl.m_8055_(p);
						if (bs == null || bs.m_60795_() || zcIsUnbreakableStatic(sl, p)) continue;
						float hard = bs.m_60792_(sl, p);
						// A negative hardness marks unbreakable blocks. Only blocks with hardness
						// from 0 to 2 are removed.
						if (hard < 0.0F || hard > 2.0F) continue; // 只瞬破脆弱方块，不动岩等
						sl.m_7471_(p, false);
					}
				}
			}
			// 水花与云雾粒子。
			zcParticles(P_SPLASH, tx, ty + 0.8D, tz, 40, 0.7D, 0.6D, 0.7D, 0.18D);
			zcParticles(P_CLOUD, tx, ty + 0.3D, tz, 14, 0.5D, 0.3D, 0.5D, 0.06D);
			sl.m_6263_(null, tx, ty + 0.8D, tz, HajimiSounds.WATER_GRENADE.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.3F, 0.95F);
		} catch (Throwable ignored) {}
	}

	// ========= 火系被动 =========
	protected void zcFireTrail(ServerLevel sl) {
		try {
			// 在脚下留下火焰。
			net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
			BlockState atFoot = sl.m_8055_(bp);
			if (atFoot == null || !atFoot.m_247087_()) return; // 所在格不可替换则不铺火。
			BlockState below = sl.m_8055_(bp.m_7918_(0, -1, 0));
			if (below == null || below.m_60795_()) return;
			net.minecraft.world.level.block.Block fire = (net.minecraft.world.level.block.Block)
					net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "fire"));
			if (fire == null) return;
			// The cell is only recorded and scheduled for cleanup if the block was actually
			// placed.
			if (sl.m_46597_(bp, fire.m_49966_())) {
				this.zcParticles(P_FLAME, bp.m_123341_() + 0.5D, bp.m_123342_() + 0.25D, bp.m_123343_() + 0.5D, 6, 0.3D, 0.25D, 0.3D, 0.03D);
				// Seconds are turned into ticks at 20 per second, so 5 seconds gives 100 ticks.
				// The int cast drops any fractional tick.
				com.ixdaro.zerocelem.projectile.LavaCleanupHandler.schedule(sl, bp, (int)((double)com.ixdaro.zerocelem.config.HajimiConfig.FIRE_TRACE_SECONDS.get() * 20.0D), fire);
				// 火焰在 FIRE_TRACE_SECONDS 秒后清除；记录最近32格用于灼烧结算。
				if (this.fireTracePos.size() >= 32) this.fireTracePos.pollFirst();
				// The oldest cell is dropped before adding, so the deque never holds more than 32
				// cells. A cell that gets fire again is not deduplicated, and each entry is
				// settled on its own.
				this.fireTracePos.add(bp.m_7949_());
			}
		} catch (Throwable ignored) {}
	}

	/** 火系每 tick 被动：重生无敌帧粒子、火中恢复、痕迹灼烧结算。 */
	private void zcFirePassiveTick(ServerLevel sl) {
		try {
			// This is the only place that clears the flag set during rebirth. It is cleared on the
			// tick the counter reaches zero.
			if (this.fireRebirthInvuln > 0) {
				this.fireRebirthInvuln--;
				if (this.fireRebirthInvuln <= 0) {
					this.m_20331_(false);
				} else if (this.f_19797_ % 4 == 0) {
					net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
					if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 12, 0.25D, 0.4D, 0.25D, 0.02D);
				}
			}
			if (this.fireHealCd > 0) this.fireHealCd--;
			if (this.fireTraceDmgCd > 0) this.fireTraceDmgCd--;

			// 着火或身处熔岩中时每秒恢复1点生命。
			boolean inLava = this.m_6060_() || this.m_20077_();
			if (inLava) {
				if (this.fireHealCd <= 0 && this.m_21223_() < this.m_21233_()) {
					// A 20-tick cooldown means at most one heal per second, and only while below
					// max health.
					this.fireHealCd = 20;
					this.m_5634_(1.0F);
					net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
					if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 8, 0.25D, 0.4D, 0.25D, 0.02D);
				}
			}

			// 火焰痕迹灼烧：每10 tick结算一次，不逐tick判定。
			if (this.fireTraceDmgCd <= 0 && !this.fireTracePos.isEmpty()) {
				// Settling every 10 ticks at 1 damage per entry gives 2 damage per second for each
				// recorded cell under an entity.
				this.fireTraceDmgCd = 10;
				zcFireDamageOnTrace(sl);
			}
		} catch (Throwable ignored) {}
	}

	/** 结算站在火焰痕迹格上的生物；痕迹格已变为空气时移出记录。 */
	private void zcFireDamageOnTrace(ServerLevel sl) {
		try {
			net.minecraft.world.damagesource.DamageSource src = sl.m_269111_().m_269387_();
			java.util.Iterator<net.minecraft.core.BlockPos> it = this.fireTracePos.iterator();
			while (it.hasNext()) {
				net.minecraft.core.BlockPos bp = it.next();
				BlockState at = sl.m_8055_(bp);
				// Cells that have turned to air are removed through the iterator while looping.
				// Cells replaced by another non-air block stay until the 32-cell limit pushes them
				// out.
				if (at == null || at.m_60795_()) { it.remove(); continue; }
				net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), bp.m_123341_() + 1D, bp.m_123342_() + 1D, bp.m_123343_() + 1D);
				java.util.List<net.minecraft.world.entity.LivingEntity> list = sl.m_6443_(net.minecraft.world.entity.LivingEntity.class, box,
						e -> e != null && e.m_6084_() && e != this && !(e instanceof ElementCatEntity));
				for (net.minecraft.world.entity.LivingEntity e : list) {
					// The same exclusions as the rebirth wave are applied here: players for which
					// m_7500_ is true, plus entities for which m_5825_ is true.
					if (e.m_5825_() || (e instanceof net.minecraft.world.entity.player.Player && ((net.minecraft.world.entity.player.Player) e).m_7500_())) continue;
					// 每跳1点伤害。
					e.m_6469_(src, 1.0F);
				}
			}
		} catch (Throwable ignored) {}
	}

	/** 是否处于火焰状态：着火、在熔岩中、受火焰类伤害，或身处火/岩浆、脚踩岩浆。 */
	private boolean zcInFireState(net.minecraft.world.damagesource.DamageSource src) {
		try {
			if (this.m_6060_()) return true;
			if (this.m_20077_()) return true;
			if (src != null && src.m_269533_(DamageTypeTags.f_268745_)) return true; // 火焰类伤害
			// Block checks need a server level. On any other level only the flag and damage checks
			// above can return true.
			if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
			net.minecraft.core.BlockPos p = this.m_20183_();
			BlockState at = sl.m_8055_(p);
			BlockState under = sl.m_8055_(p.m_7495_());
			// 身体处是火或岩浆，或脚下是岩浆。
			if (at != null && (at.m_60734_() == net.minecraft.world.level.block.Blocks.f_50083_ || at.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_)) return true;
			if (under != null && under.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_) return true;
			return false;
		} catch (Throwable t) { return false; }
	}

	/**
	 * 浴火重生：按比例回血、短暂无敌，并对周围生物释放火焰冲击波（伤害、击退、点燃）。
	 */
	private void zcPhoenixRebirth() {
		try {
			// The flag is set before anything else in the try block, so rebirth counts as used
			// even if a later step throws.
			this.fireRebirthUsed = true;
			// The heal is max health times the configured ratio, but at least 1. For example, max
			// 40 and ratio 0.5 gives 20; ratio 0 gives 1.
			this.m_21153_(Math.max(1.0F, this.m_21233_() * (float)(double)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_HEAL_RATIO.get()));
			this.m_6710_(null);
			// 重生后按配置时长免疫伤害。
			this.fireRebirthInvuln = (int)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_INVULN.get();
			this.m_20331_(true);
			// Health, target and invulnerability are already applied before this check, so only
			// the wave, effects and message need a server level.
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
			double R = (double)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_RADIUS.get();
			// The wave area is a cube with half-side R, not a sphere. With R = 5, entities near a
			// corner up to about 8.7 blocks away are still hit.
			net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(cx - R, cy - R, cz - R, cx + R, cy + R, cz + R);
			net.minecraft.world.damagesource.DamageSource falSrc = sl.m_269111_().m_269387_();
			float dmg = ((Number)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_DMG.get()).floatValue();
			double kb = (double)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_KB.get();
			int ignite = ((Number)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_IGNITE.get()).intValue();
			// Only this cat is excluded here, so other element cats and clones are hit. The trace
			// damage spares them.
			java.util.List<net.minecraft.world.entity.LivingEntity> list = sl.m_6443_(net.minecraft.world.entity.LivingEntity.class, box,
					e -> e != null && e.m_6084_() && e != this);
			for (net.minecraft.world.entity.LivingEntity e : list) {
				if (e instanceof net.minecraft.world.entity.player.Player && ((net.minecraft.world.entity.player.Player) e).m_7500_()) continue;
				e.m_6469_(falSrc, dmg);
				Vec3 d = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
				e.m_147240_(d.f_82479_ * kb, 0.4D, d.f_82481_ * kb);
				if (!e.m_5825_()) e.m_20254_(ignite);
			}
			net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
			net.minecraft.core.particles.ParticleOptions soul = com.ixdaro.zerocelem.ZcRules.particle("soul_fire_flame");
			net.minecraft.core.particles.ParticleOptions sm = com.ixdaro.zerocelem.ZcRules.particle("large_smoke");
			if (fl != null) sl.m_8767_(fl, cx, cy + 1.0D, cz, 90, 0.8D, 2.2D, 0.8D, 0.12D);
			if (soul != null) sl.m_8767_(soul, cx, cy + 0.6D, cz, 40, 1.0D, 1.4D, 1.0D, 0.08D);
			if (sm != null) sl.m_8767_(sm, cx, cy + 2.0D, cz, 30, 0.9D, 0.9D, 0.9D, 0.05D);
			sl.m_6263_(null, cx, cy, cz, HajimiSounds.FIRE_REBIRTH.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 2.0F, 0.6F);
			sl.m_6263_(null, cx, cy, cz, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.4F, 0.7F);
			// 向64格内的玩家发送提示。
			for (net.minecraft.server.level.ServerPlayer sp : sl.m_6907_()) {
				// Squared distance is compared against 64², so no square root is needed.
				if (sp.m_20280_(this) < 64.0 * 64.0) sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("猛火元素猫·浴火重生！").m_130940_(net.minecraft.ChatFormatting.GOLD), false);
			}
			com.ixdaro.zerocelem.ZeroCElemMod.logInfo("猛火元素猫浴火重生：pos=(%.1f,%.1f,%.1f) 永久一次已消耗", cx, cy, cz);
		} catch (Throwable ignored) {}
	}

	/** 翻滚：随机向左或右翻滚，并在脚下3×3的空位铺上限时火焰。 */
	private void zcLavaRoll() {
		try {
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			// Rolling only happens while on the ground. Otherwise nothing is moved or placed.
			if (!this.m_20096_()) return;
			double dist = (double)com.ixdaro.zerocelem.config.HajimiConfig.ROLL_DISTANCE.get();
			boolean left = this.f_19796_.m_188501_() < 0.5F;
			Vec3 v = this.m_20154_();
			// 沿视线的垂直方向横向翻滚。
			this.m_20334_((left ? -v.f_82481_ : v.f_82481_) * dist * 0.5D, 0.28D, (left ? v.f_82479_ : -v.f_82479_) * dist * 0.5D);
			// 复用闪避动画表现左右翻滚。
			this.zcTriggerDodge(left ? 1 : 2);
			// 脚下空位铺火焰，按LAVA_ROLL_BURN秒清除（LavaCleanupHandler）。
			BlockPos bp = this.m_20183_();
			int ticks = ((Integer)com.ixdaro.zerocelem.config.HajimiConfig.LAVA_ROLL_BURN.get()) * 20;
			net.minecraft.world.level.block.Block fire = net.minecraft.world.level.block.Blocks.f_50083_;
			for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
				BlockPos p = net.minecraft.core.BlockPos.m_274561_(bp.m_123341_() + dx, bp.m_123342_(), bp.m_123343_() + dz);
				BlockState at = sl.m_8055_(p);
				BlockState under = sl.m_8055_(p.m_7495_());
				// Fire only goes into an air cell that sits on a non-air block. Other cells of the
				// 3×3 are skipped.
				if (at != null && at.m_60795_() && under != null && !under.m_60795_()) {
					sl.m_7731_(p, fire.m_49966_(), 3);
					com.ixdaro.zerocelem.projectile.LavaCleanupHandler.schedule(sl, p, ticks, fire);
				}
			}
			net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
			if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 24, 0.6D, 0.5D, 0.6D, 0.06D);
			sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), HajimiSounds.FIRE_LAVA_ROLL.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.1F, 0.8F);
		} catch (Throwable ignored) {}
	}

	/** 火焰吐息：朝目标方向喷出约7格火焰，不破坏方块，伤害并点燃路径上的生物。 */
	protected void zcFireBreath(ServerLevel sl, LivingEntity target) {
		try {
			if (target == null || !target.m_6084_()) return;
			Vec3 start = this.m_146892_();
			Vec3 dir = target.m_20182_().m_82546_(start).m_82541_();
			java.util.Set<Integer> hit = new java.util.HashSet<>();
			// Samples run at d = 1.0, 1.7, ... 6.6, which is nine points. The half-width 0.75 +
			// 0.22d grows from about 0.97 to about 2.2.
			for (double d = 1.0; d <= 7.0; d += 0.7) {
				Vec3 p = start.m_82549_(dir.m_82490_(d));
				double spread = 0.75D + d * 0.22D;
				this.zcParticles(P_FLAME, p.f_82479_, p.f_82480_, p.f_82481_, 10, spread * 0.5D, spread * 0.4D, spread * 0.5D, 0.05D);
				AABB box = new AABB(p.f_82479_ - spread, p.f_82480_ - spread, p.f_82481_ - spread,
						p.f_82479_ + spread, p.f_82480_ + spread, p.f_82481_ + spread);
				for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
						x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
					// Entity ids are collected so each entity takes damage and ignition at most
					// once per breath, even though neighbouring boxes overlap.
					if (hit.add(e.m_19879_())) {
						e.m_6469_(this.zcMobDamage(), this.zcAttack() * 2.0F);
						e.m_20254_(5);
						this.zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.8D, e.m_20189_(), 12, 0.35D, 0.4D, 0.35D, 0.05D);
					}
				}
			}
			this.m_6674_(InteractionHand.MAIN_HAND);
			sl.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), HajimiSounds.FIRE_BREATH.get(), SoundSource.HOSTILE, 1.2F, 0.9F);
		} catch (Throwable ignored) {}
	}

	/** 召唤雪精灵：32格内归属本猫的最多3只，生成于猫身旁并协助攻击当前目标。 */
	protected void zcSummonSnowSprite(ServerLevel sl) {
		try {
			AABB box = this.m_20191_().m_82400_(32.0D);
			int cnt = 0;
			// Only owned sprites within 32 blocks are counted. Sprites farther away don't count
			// toward the limit of 3.
			for (SnowSpriteEntity e : sl.m_6443_(SnowSpriteEntity.class, box, s -> s != null && s.isOwnedByCat(this.m_20148_()))) cnt++;
			if (cnt >= 3) return;
			SnowSpriteEntity spr = (SnowSpriteEntity) ZeroCElemMod.SNOW_SPRITE.get().m_20615_(sl);
			if (spr == null) return;
			double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0D);
			double x = this.m_20185_() + Math.cos(a) * 1.3D, y = this.m_20186_() + 1.6D, z = this.m_20189_() + Math.sin(a) * 1.3D;
			spr.m_6034_(x, y, z);
			spr.setOwnerCat(this.m_20148_());
			LivingEntity t = this.m_5448_();
			if (t != null) spr.m_6710_(t);
			sl.m_7967_(spr);
			zcParticles(P_SNOW, x, y, z, 26, 0.45D, 0.5D, 0.45D, 0.1D);
			zcParticles(P_CLOUD, x, y - 0.3D, z, 14, 0.35D, 0.2D, 0.35D, 0.05D);
			sl.m_6263_(null, x, y, z, HajimiSounds.SNOW_SPRITE_SUMMON.get(), SoundSource.NEUTRAL, 1.1F, 1.4F);
		} catch (Throwable ignored) {}
	}

	/**
	 * 召唤指定元素的限时克隆猫协助作战，生命与攻击减半。
	 *
	 * @param element  要召唤的元素
	 * @param sl       服务端世界
	 * @param x,y,z    生成位置
	 * @param target   召唤后攻击的目标（可 null）
	 * @param lifetime 克隆存在时长（tick）
	 * @return 生成的克隆猫实体，失败返回 null
	 */
	protected ElementCatEntity summonElementalAlly(ServerLevel sl, Element element, double x, double y, double z, LivingEntity target, int lifetime) {
		try {
			EntityType<?> et = ZeroCElemMod.catType(element);
			if (et == null) return null;
			// If the registered type is not an ElementCatEntity, the cast throws and the catch
			// returns null.
			ElementCatEntity ally = (ElementCatEntity) et.m_20615_(sl);
			if (ally == null) return null;
			// 标记为限时克隆猫。
			ally.element = element;
			ally.isClone = true;
			ally.cloneLife = lifetime;
			ally.m_6034_(x, y, z);
			// 克隆猫生命与攻击×0.5
			scaleAttr(ally, Attributes.f_22276_, 0.5D);
			scaleAttr(ally, Attributes.f_22281_, 0.5D);
			if (target != null) ally.m_6710_(target);
			sl.m_7967_(ally);
			zcParticles(P_POOF, x, y + 0.6D, z, 18, 0.4D, 0.4D, 0.4D, 0.06D);
			return ally;
		} catch (Throwable t) {
			return null;
		}
	}

	// 按倍率缩放属性基础值
	private static void scaleAttr(net.minecraft.world.entity.Mob m, net.minecraft.world.entity.ai.attributes.Attribute a, double k) {
		// Only the base value is multiplied. Calling this twice on the same attribute compounds,
		// for example 0.5 × 0.5 = 0.25.
		try { net.minecraft.world.entity.ai.attributes.AttributeInstance in = m.m_21051_(a); if (in != null) in.m_22100_(in.m_22135_() * k); } catch (Throwable ignored) {}
	}

	/** 按当前元素选择粒子并生成。 */
	private void zcElementParticles(double x, double y, double z, int count) {
		ParticleOptions p;
		switch (this.element) {
			case FIRE -> p = P_FLAME;
			case ICE -> p = P_SNOW;
			case METAL -> p = P_SPARK;
			case WOOD -> p = P_FLAME;
			case WATER -> p = P_SPLASH;
			// If the end_rod lookup yields null, spark particles are used instead.
			case COSMIC -> { p = ZcRules.particle("end_rod"); if (p == null) p = P_SPARK; }
			default -> p = P_SMOKE;
		}
		zcParticles(p, x, y, z, count, 0.25D, 0.3D, 0.25D, 0.04D);
	}

}
