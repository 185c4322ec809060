package com.ixdaro.zerocelem;

import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CosmicHajimiEntity extends ElementCatEntity {

    private int phase = 0;

    private int beamAirTicks = 0;
    private int beamAirCd = 0;

    private int diffuseCd = 0;
    private int diffuseRadius = 0;

    private boolean beamHovering = false;

    private int clawSwingAnim = 0;
    private int clawBlockWindow = 0;
    private int cDashCd = 0, cShockCd = 0, cPierceCd = 0, cSpinCd = 0;

    private int slamAir = 0;

    private int pitEscapeTicks = 0;
    private int zcPhaseTicks = 0;
    private int zcCometStage = 0;
    private int zcSkillLuckTicks = 0;

    private int zcShieldTicks = 0;
    private float zcShieldDurability = 0f;
    private boolean zcShieldFirstBlockUsed = false;
    private int zcShieldCd = 0;

    private Vec3 zcShieldFacing = Vec3.f_82478_;

    private int zcGolemCd = 0;
    private final Set<UUID> zcGolemIds = new HashSet<>();

    private int eatCd = 0;
    private int retreatTicks = 0;
    private int guardStance = 0;

    /**
     * Clears every shield field even when no shield is up, but plays the break effects and
     * broadcast only if one was active on entry.
     */
    private void zcBreakShield(ServerLevel sl) {
        try {
            boolean had = zcShieldTicks > 0;
            zcShieldTicks = 0;
            zcShieldDurability = 0f;
            zcShieldFirstBlockUsed = false;
            if (!had) return;
            double cx = this.m_20185_(), cy = this.m_20186_() + 1.0, cz = this.m_20189_();
            ParticleOptions puff = ZcRules.particle("large_smoke");
            if (puff != null) sl.m_8767_(puff, cx, cy, cz, 40, 1.0, 1.0, 1.0, 0.05);
            ParticleOptions crit = ZcRules.particle("crit");
            if (crit != null) sl.m_8767_(crit, cx, cy, cz, 60, 1.2, 1.2, 1.2, 0.12);
            sl.m_6263_(null, cx, cy, cz, HajimiSounds.COSMIC_SHIELD_BREAK.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.1f, 1.5f);
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.9f, 0.6f);
            broadcast(sl, "§c【宇宙护盾】§7 韧性耗尽，护盾碎裂了！");
        } catch (Throwable ignore) {}
    }

    private void zcShieldTick(ServerLevel sl) {
        try {
            // The shield cooldown counts down every tick, whether or not a shield is up.
            if (zcShieldCd > 0) zcShieldCd--;
            if (zcShieldTicks <= 0) return;
            zcShieldTicks--;
            if (zcShieldTicks <= 0) { zcBreakShield(sl); return; }
            Vec3 fwd = this.m_20154_();
            Vec3 flat = new Vec3(fwd.f_82479_, 0, fwd.f_82481_);
            // The facing changes only when the horizontal part of the look vector is long enough,
            // so looking straight up or down keeps the last facing.
            if (flat.m_82556_() > 1.0E-4D) zcShieldFacing = flat.m_82541_();

            // shield panel sits 1.2 blocks in front of the body
            double sx = this.m_20185_() + zcShieldFacing.f_82479_ * 1.2;
            double sy = this.m_20186_() + 1.0;
            double sz = this.m_20189_() + zcShieldFacing.f_82481_ * 1.2;
            // Redrawn every 4 ticks; with n = 8 each of the 16 cells gets 8 / 4 = 2 particles.
            if (this.f_19797_ % 4 == 0) zcShieldVisual(sl, sx, sy, sz, 8);
        } catch (Throwable ignore) {}
    }

    private void zcShieldVisual(ServerLevel sl, double cx, double cy, double cz, int n) {
        try {
            ParticleOptions p1 = ZcRules.particle("end_rod");
            ParticleOptions p2 = ZcRules.particle("soul_fire_flame");
            if (p1 == null && p2 == null) return;
            Vec3 f = zcShieldFacing;
            // Horizontal vector at right angles to the facing, used as the panel's width axis.
            Vec3 r = new Vec3(-f.f_82481_, 0, f.f_82479_);
            // The facing starts as the zero vector, so this fallback is used until the first
            // update.
            if (r.m_82556_() < 1.0E-4D) r = new Vec3(1, 0, 0);
            r = r.m_82541_();
            // 4x4 grid perpendicular to the facing; edge cells use the flame particle
            for (int rx = -1; rx <= 2; rx++) {
                for (int ry = -1; ry <= 2; ry++) {
                    // rx - 0.5 gives offsets -1.5, -0.5, 0.5 and 1.5, so the columns are one block
                    // apart and centred on the panel point.
                    double px = cx + r.f_82479_ * (rx - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    double py = cy + (ry - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    double pz = cz + r.f_82481_ * (rx - 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.06;
                    boolean edge = rx == -1 || rx == 2 || ry == -1 || ry == 2;
                    ParticleOptions pp = edge ? (p2 != null ? p2 : p1) : p1;
                    // Integer division: n below 4 spawns nothing per cell.
                    if (pp != null) sl.m_8767_(pp, px, py, pz, n / 4, 0.02, 0.02, 0.02, 0.0);
                }
            }
        } catch (Throwable ignore) {}
    }

    private void zcTrySummonGolems(ServerLevel sl) {
        try {
            if (zcGolemCd > 0) return;
            LivingEntity tg = this.m_5448_();
            if (tg == null || !tg.m_6084_()) return;

            // Never summons golems against one of its own golems.
            if (zcIsOwnGolem(tg)) return;

            // A failed 28% roll leaves the cooldown at zero, so the roll is tried again next call.
            if (this.f_19796_.m_188500_() >= 0.28f) return;
            // The 600-tick cooldown starts on a successful roll, even if two golems are still
            // alive and none get spawned.
            zcGolemCd = 600;

            // drop golems that are gone or dead
            zcGolemIds.removeIf(uid -> {
                try {
                    Entity e = sl.m_8791_(uid);
                    return !(e instanceof LivingEntity le) || !le.m_6084_();
                } catch (Throwable t2) { return true; }
            });

            int added = 0;
            // Tops the set up to at most two golems alive at once.
            for (int i = 0; i < 2 && zcGolemIds.size() < 2; i++) {
                IronGolem golem = EntityType.f_20460_.m_20615_(sl);
                if (golem == null) continue;
                // i / 2.0 places the two golems half a turn apart, each shifted by its own random
                // angle of up to 1.5 radians, 2.4 blocks from the body.
                double ang = (i / 2.0) * Math.PI * 2 + this.f_19796_.m_188500_() * 1.5;
                double dist = 2.4;
                double gx = this.m_20185_() + Math.cos(ang) * dist;
                double gz = this.m_20189_() + Math.sin(ang) * dist;
                golem.m_7678_(gx, this.m_20186_(), gz, this.m_146908_(), 0f);

                try { golem.m_28887_(true); } catch (Throwable __) {}
                golem.m_21530_();
                golem.m_6593_(Component.m_237113_("§d忠诚铁傀儡"));

                // 300 max health and doubled attack damage
                try {
                    AttributeInstance mh = golem.m_21051_(Attributes.f_22276_);
                    // Max health is raised before health is set, so the 300 is not held down by
                    // the old maximum.
                    if (mh != null) { mh.m_22100_(300.0); golem.m_21153_(300.0f); }
                    AttributeInstance ad = golem.m_21051_(Attributes.f_22281_);
                    // Doubles the attribute's base value, so multiple summons never stack the
                    // bonus.
                    if (ad != null) ad.m_22100_(ad.m_22115_() * 2.0);
                } catch (Throwable a) {}
                golem.m_6710_(tg);
                // The UUID is tracked only if the golem really entered the level.
                if (sl.m_7967_(golem)) {
                    zcGolemIds.add(golem.m_20148_());
                    added++;
                    ParticleOptions tot = ZcRules.particle("totem_of_undying");
                    if (tot != null) sl.m_8767_(tot, gx, golem.m_20186_() + 1.2, gz, 40, 0.7, 1.0, 0.7, 0.0);
                    ParticleOptions port = ZcRules.particle("portal");
                    if (port != null) sl.m_8767_(port, gx, golem.m_20186_() + 1.0, gz, 40, 0.6, 1.2, 0.6, 0.05);
                    sl.m_6263_(null, gx, golem.m_20186_(), gz, HajimiSounds.COSMIC_GOLEM_SUMMON.get(), SoundSource.NEUTRAL, 1.3f, 0.75f);
                    sl.m_6263_(null, gx, golem.m_20186_(), gz, SoundEvents.f_12323_, SoundSource.NEUTRAL, 1.2f, 0.7f);
                }
            }
            if (added > 0) {
                broadcast(sl, "§d【宇宙召唤】§7 召唤了 " + added + " 只忠诚铁傀儡助战！（300 血 / 2 倍攻击 / 绝对忠诚）");
                ZeroCElemMod.logInfo("宇宙哈基米召唤忠诚铁傀儡 %d 只，pos=(%.1f,%.1f,%.1f)", added,
                        this.m_20185_(), this.m_20186_(), this.m_20189_());
            }
        } catch (Throwable ignore) {}
    }

    private void zcGolemTick(ServerLevel sl) {
        try {
            // This is the only place the golem cooldown counts down.
            if (zcGolemCd > 0) zcGolemCd--;
            LivingEntity tg = this.m_5448_();
            // never target our own golems
            if (tg != null && zcIsOwnGolem(tg)) { this.m_6710_(null); tg = null; }
            if (zcGolemIds.isEmpty()) return;
            // Golems are sent at the owner's target only when it is not one of the golems.
            LivingEntity useTg = (tg != null && !zcIsOwnGolem(tg)) ? tg : null;

            Iterator<UUID> it = zcGolemIds.iterator();
            while (it.hasNext()) {
                UUID uid = it.next();
                Entity e;
                try { e = sl.m_8791_(uid); } catch (Throwable t) { it.remove(); continue; }
                if (!(e instanceof IronGolem ig) || !ig.m_6084_()) { it.remove(); continue; }

                // Stops golems from fighting each other.
                if (zcIsOwnGolem(ig.m_5448_())) ig.m_6710_(null);
                if (useTg != null && useTg.m_6084_()) {
                    // Retargets at most once a second (every 20 ticks) and only when the golem is
                    // aimed elsewhere.
                    if (ig.m_5448_() != useTg && this.f_19797_ % 20 == 0) ig.m_6710_(useTg);
                } else {
                    // no target: follow the owner
                    if (this.f_19797_ % 40 == 0) ig.m_21573_().m_26519_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.0);
                }
            }
        } catch (Throwable ignore) {}
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // A hit on an own golem is refused and the target is dropped, so the attack is not
        // retried.
        if (zcIsOwnGolem(entity)) { this.m_6710_(null); return false; }
        boolean hit = super.m_7327_(entity);
        if (!hit) return false;
        if (entity instanceof LivingEntity tg && tg.m_6084_()) {
            clawSwingAnim = 10;
            if (this.m_9236_() instanceof ServerLevel sl) {
                cosmicClaw(sl, tg);
                tryGravityCrush(sl, tg);

                // extra hits worth 1% of the target's max health
                try {
                    // At least 1 per hit before capHit; a target with 500 max health takes 5.
                    float hp10 = ZcRules.capHit(Math.max(1.0f, (float) (tg.m_21233_() * 0.01)));
                    tg.m_6469_(this.zcTrueDamage(), hp10);
                    // The second hit uses a different damage source and lands only if the first
                    // did not kill.
                    if (tg.m_6084_()) {
                        tg.m_6469_(sl.m_269111_().m_269425_(), hp10);
                    }
                } catch (Throwable ignore) {}
            }
        }
        // Reports the hit even when the extra damage killed the target.
        return true;
    }

    @Override
    protected boolean zcUseElementSkills() {
        // Element skills run only while no cosmic-specific action is in progress.
        return phase == 0 && !beamHovering && beamAirTicks <= 0 && slamAir <= 0 && zcCometStage <= 0
                && pitEscapeTicks <= 0 && zcPhaseTicks <= 0;
    }

    @Override
    protected float zcDodgeChance() {
        try {
            double base = HajimiConfig.COSMIC_DODGE_CHANCE.get();
            double max = HajimiConfig.COSMIC_DODGE_MAX.get();
            if (base < 0) base = 0;
            // A max of zero or below means no cap; the result is not bounded at 1.
            if (max > 0 && base > max) base = max;
            return (float) base;
        } catch (Throwable ignore) { return 0.12f; }
    }

    @Override
    protected float zcBlockChance() {
        try {
            double v = HajimiConfig.PARRY_CHANCE.get();
            if (v < 0) v = 0; if (v > 1) v = 1;
            return (float) v;
        } catch (Throwable ignore) { return 0.2f; }
    }

    @Override
    protected boolean zcParryDetailed() { return true; }

    @Override
    protected double zcParryReduction() {
        try { double r = HajimiConfig.PARRY_REDUCTION.get(); return Math.max(0, Math.min(1, r)); }
        catch (Throwable ignore) { return 0.7; }
    }

    @Override
    protected double zcParryKnockback() {
        try { return Math.max(0, HajimiConfig.PARRY_KB.get()); }
        catch (Throwable ignore) { return 1.0; }
    }

    @Override
    protected int zcParryStun() {
        try { return Math.max(0, HajimiConfig.PARRY_STUN.get()); }
        catch (Throwable ignore) { return 10; }
    }

    @Override
    protected int zcParryCooldown() {
        try { return Math.max(0, HajimiConfig.PARRY_COOLDOWN.get()); }
        catch (Throwable ignore) { return 40; }
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        try {
            if (effect == null) return super.m_7301_(effect);
            // optionally immune to slowing/freezing effects
            if (HajimiConfig.COSMIC_ICE_SCHEME1.get()) {
                MobEffect ef = effect.m_19544_();
                if (ef == MobEffects.f_19597_
                        || ef == MobEffects.f_19599_
                        || ef == MobEffects.f_19613_
                        || ef == HajimiEffects.COSMIC_FROST.get()) {
                    // Returning false refuses the effect outright.
                    return false;
                }
            }
        } catch (Throwable __) {}
        return super.m_7301_(effect);
    }

    private boolean cosmicClawBlock(DamageSource src, float amount) {
        if (src == null || amount <= 0) return false;
        // Blocking is decided on the server only.
        if (this.m_9236_().f_46443_) return false;
        float chance = 0.59f;
        // With luck the chance becomes 0.69, so the 0.8 ceiling is not reached.
        if (zcSkillLuckTicks > 0) chance = Math.min(0.8f, chance + 0.1f);
        if (this.f_19796_.m_188500_() >= chance) return false;

        this.m_6674_(InteractionHand.MAIN_HAND);
        clawSwingAnim = 10;

        if (this.m_9236_() instanceof ServerLevel sl) {
            double x = this.m_20185_(), y = this.m_20186_() + 0.7, z = this.m_20189_();
            ParticleOptions p1 = ZcRules.particle("enchant");
            if (p1 != null) sl.m_8767_(p1, x, y, z, 30, 0.55, 0.7, 0.55, 0.12);
            ParticleOptions p2 = ZcRules.particle("electric_spark");
            if (p2 != null) sl.m_8767_(p2, x, y, z, 22, 0.45, 0.5, 0.45, 0.05);
            spawnRing(sl, x, this.m_20186_() + 0.35, z, "end_rod", 24);
            sl.m_6263_(null, x, this.m_20186_(), z, SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.1f, 1.6f);
        }
        // Returning true means the incoming damage counts as blocked.
        ZcRules.fx(this, "resistance", 20, 0, false, false, false);
        return true;
    }

    private void combatDecide(ServerLevel sl, double settleSpeed) {
        try {
            if (retreatTicks > 0) retreatTicks--;
            if (guardStance > 0) guardStance--;
            LivingEntity tgC = this.m_5448_();
            boolean hasTgC = tgC != null && tgC.m_6084_();
            // 999 stands in for "no target" so every range check below fails.
            double dC = hasTgC ? Math.sqrt(this.m_20280_(tgC)) : 999;

            // low health with a nearby target: jump away and start retreating
            if (settleSpeed < 0.25 && hasTgC && dC < 8) {
                if (retreatTicks <= 0) {
                    // eatCd is reset so the first heal happens on this same tick.
                    retreatTicks = 40; guardStance = 60; eatCd = 0;
                    Vec3 aw = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    this.m_20334_(aw.f_82479_ * 0.85, 0.22, aw.f_82481_ * 0.85); this.f_19812_ = true;
                    // Broadcast only in the first 4 ticks of each 200-tick cycle, which limits how
                    // often it repeats.
                    if (this.f_19797_ % 200 < 4) broadcast(sl, "§c【宇宙哈基米】§7 重伤！正在撤离战场并进食回复……");
                }
            }
            if (retreatTicks > 0) {
                if (eatCd <= 0) {
                    eatCd = 100;
                    // Heals 18% of max health per meal; 400 max health heals 72.
                    this.m_5634_((float) (this.m_21233_() * 0.18));
                    ZcRules.fx(this, "regeneration", 140, 1, false, false, false);
                    ZcRules.fx(this, "resistance", 140, 1, false, false, false);
                    ParticleOptions eat = ZcRules.particle("happy_villager");
                    if (eat != null) zcParticles(eat, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.3, 0.35, 0.3, 0.04);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 0.8f, 1.3f);
                }
                if (hasTgC) {
                    Vec3 aw = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    if (this.m_20096_() && (this.f_19797_ % 4 == 0)) { this.m_20334_(aw.f_82479_ * 0.42, 0.10, aw.f_82481_ * 0.42); this.f_19812_ = true; }
                }
                // While retreating, every other combat action is skipped.
                return;
            }

            // surrounded: guard up and spin
            AABB aoe = this.m_20191_().m_82400_(3.0);
            int near = sl.m_6443_(LivingEntity.class, aoe, this::isUltimateTarget).size();
            if (near >= 3) {
                guardStance = Math.max(guardStance, 30);
                clawBlockWindow = Math.max(clawBlockWindow, 10);
                ZcRules.fx(this, "resistance", 60, 0, true, false, false);
                if (cSpinCd <= 0) cosmicClawSpin(sl);
            }

            // mid range: ranged skills
            if (hasTgC && dC > 10.0 && dC <= 24.0) {
                if (this.m_20096_() && (this.f_19797_ % 6 == 0)) {
                    // This vector points from the target to this entity, so the push keeps
                    // distance instead of closing in.
                    Vec3 to = this.m_20182_().m_82546_(tgC.m_20182_()).m_82541_();
                    this.m_20334_(to.f_82479_ * 0.2, 0.0, to.f_82481_ * 0.2);
                    this.f_19812_ = true;
                }
                if (cPierceCd <= 0) cosmicPierce(sl, tgC);
                if (beamAirCd <= 0) startAirBeam(sl, tgC);
                // Mid range returns early, so the guard swing at the end never runs in this band.
                return;
            }

            // close range: melee skills
            if (hasTgC && dC <= 10.0) {
                if (cDashCd <= 0 && dC > 2.5) cosmicDash(sl, tgC);
                if (near >= 2 && cSpinCd <= 0) cosmicClawSpin(sl);
                if (cShockCd <= 0 && dC <= 6.5) cosmicShockwave(sl);
                if (diffuseCd <= 0 && diffuseRadius <= 0 && phase == 0 && !beamHovering && slamAir <= 0
                        && dC <= 10.0 && this.f_19796_.m_188500_() < 0.30f) startDiffuseShockwave(sl);
            }

            // Every 18 ticks of guard stance the block window is reopened for at least 8 ticks.
            if (guardStance > 0 && (this.f_19797_ % 18 == 0)) { clawBlockWindow = Math.max(clawBlockWindow, 8); this.m_6674_(InteractionHand.MAIN_HAND); }
        } catch (Throwable ignore) {}
    }
}
