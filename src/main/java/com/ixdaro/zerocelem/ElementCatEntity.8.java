package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    public Element element = Element.FIRE;

    private int skillCd = 20;
    private int specialCd = 200;

    private int zcStealthTicks = 0;
    private int zcStealthRetargetCd = 0;

    private int chargeCd      = 0;
    private int breathCd      = 0;
    private int waterTornadoCd = 0;
    private int waterAlliesCd  = 0;

    private boolean cloneUsed = false;

    private boolean isClone = false;
    private int cloneLife = 0;
    private int waterCannonCd = 0;

    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_POOF  = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;

    protected void waterSkill(ServerLevel sl, LivingEntity t) {
        // Health as a fraction of maximum; every threshold below (0.85, 0.8, 0.4, 0.5) is compared
        // against it.
        float hr = m_21223_() / m_21233_();
        boolean hasT = (t != null && t.m_6084_());
        // With no live target, 999 sits above every range limit used below (256, 144, 64), so
        // those target checks all stay false.
        double dt = hasT ? m_20280_(t) : 999;

        // Water cannon against targets at medium range
        if (waterCannonCd > 0) waterCannonCd--;
        // The limits are squared distances, 16 to 256, which is 4 to 16 blocks. The cooldown is
        // counted down here, so it runs only while this method is called.
        if (hasT && waterCannonCd <= 0 && dt > 16 && dt <= 256) {
            waterCannonCd = 50;
            try {
                t.m_6469_(zcMobDamage(), zcAttack() * 3.0f);
                ZcRules.fx(t, "slowness", 80, 2, false, true, true);
                Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir.f_82479_ * 0.9, 0.42, dir.f_82481_ * 0.9);
                Vec3 mu = m_146892_();
                Vec3 ed = t.m_20182_().m_82546_(mu).m_82541_();
                // Trail points at 0.5, 1.1, 1.7 and so on up to 5.9 from the eyes, ten puffs along
                // the line to the target.
                for (double dd = 0.5; dd <= 6.0; dd += 0.6) {
                    Vec3 pp = mu.m_82549_(ed.m_82490_(dd));
                    zcParticles(P_SPLASH, pp.f_82479_, pp.f_82480_, pp.f_82481_, 3, 0.12, 0.12, 0.12, 0.02);
                }
                zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 28, 0.5, 0.5, 0.5, 0.14);
                m_6674_(InteractionHand.MAIN_HAND);
                sl.m_6263_(null, m_20185_(), m_20186_() + 1.0, m_20189_(), (SoundEvent) HajimiSounds.WATER_GRENADE.get(), SoundSource.HOSTILE, 1.1f, 1.3f);
            } catch (Throwable ig) {}
        }

        if (zcInWater()) {
            zcWaterTornado(sl, t);
            zcWaterAllies(sl, t);
            // Runs on ticks that are multiples of 40. Only entities that are also in water get
            // slowed.
            if (f_19797_ % 40 == 0) {
                AABB a = m_20191_().m_82400_(8);
                List<LivingEntity> ws = sl.m_6443_(LivingEntity.class, a,
                        e -> e != this && e.m_6084_() && e.m_20069_()
                                && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
                for (LivingEntity w : ws) ZcRules.fx(w, "slowness", 50, 1, false, true, true);
            }
        }

        // Heals 4 every 60 ticks while below 85% health.
        if (hr < 0.85f && f_19797_ % 60 == 0) {
            m_5634_(4);
            zcParticles(P_SPLASH, m_20185_(), m_20186_() + 1, m_20189_(), 8, 0.25, 0.3, 0.25, 0.03);
        }

        // Pulls nearby enemies in towards the cat
        if (breathCd <= 0) {
            AABB a = m_20191_().m_82400_(7);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            // The cooldown is set only when someone is in range, so the pull is tried again on
            // every call until it hits.
            if (!es.isEmpty()) {
                breathCd = 120;
                for (LivingEntity e : es) {
                    // The direction runs from the enemy toward the cat, so enemies are pulled in.
                    // The burst at 143 uses the reverse direction and pushes them out.
                    Vec3 dir = m_20182_().m_82546_(e.m_20182_()).m_82541_();
                    e.m_20334_(dir.f_82479_ * 0.85, 0.18, dir.f_82481_ * 0.85);
                    e.m_6469_(zcMobDamage(), 5);
                    ZcRules.fx(e, "slowness", 60, 1, false, true, true);
                    zcParticles(P_SPLASH, e.m_20185_(), e.m_20186_() + 0.7, e.m_20189_(), 10, 0.25, 0.25, 0.25, 0.04);
                }
                for (int i = 0; i < 30; i++) {
                    double rr = i / 30.0 * Math.PI * 2;
                    double rad = 3.2 + f_19796_.m_188500_() * 2;
                    zcParticles(P_SPLASH, m_20185_() + Math.cos(rr) * rad, m_20186_() + 0.4 + f_19796_.m_188500_(),
                            m_20189_() + Math.sin(rr) * rad, 3);
                }
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 0.8f);
            }
        }

        // Cleanses and heals allies and players around the cat
        if (chargeCd <= 0 && hr < 0.8f) {
            chargeCd = 180;
            AABB a = m_20191_().m_82400_(9);
            // The filter has no e != this, so the cat always counts itself and is healed too. The
            // cooldown starts even when the cat is the only one.
            List<LivingEntity> allies = sl.m_6443_(LivingEntity.class, a,
                    e -> e.m_6084_() && (e instanceof ElementCatEntity || e instanceof MemeBeastEntity || e instanceof Player));
            for (LivingEntity e : allies) {
                e.m_21258_();
                e.m_5634_(8);
                ZcRules.fx(e, "regeneration", 120, 1, false, true, true);
                zcParticles(P_SPLASH, e.m_20185_(), e.m_20186_() + 1.2, e.m_20189_(), 18, 0.3, 0.5, 0.3, 0.04);
            }
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.2f, 1.4f);
        }

        if (skillCd <= 0) {
            AABB a = m_20191_().m_82400_(5);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            // As with the pull, the cooldown starts only once an enemy is within 5 blocks.
            if (!es.isEmpty()) {
                skillCd = 70;
                for (LivingEntity e : es) {
                    e.m_6469_(zcMobDamage(), 9);
                    Vec3 dir = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                    e.m_20334_(dir.f_82479_ * 1.15, 0.45, dir.f_82481_ * 1.15);
                    ZcRules.fx(e, "slowness", 80, 1, false, true, true);
                    zcParticles(P_SPLASH, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 16, 0.3, 0.4, 0.3, 0.06);
                }
                for (int i = 0; i < 26; i++) {
                    double rr = i / 26.0 * Math.PI * 2;
                    zcParticles(P_SPLASH, m_20185_() + Math.cos(rr) * 3, m_20186_() + 0.4, m_20189_() + Math.sin(rr) * 3, 2);
                }
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.2f, 0.9f);
            }
        }

        if (hasT && hr < 0.4f && specialCd <= 0 && dt <= 144) {
            specialCd = 150;
            // Scales with the target's maximum health: 14 + 0.09 × max. A 100-health target takes
            // 14 + 9 = 23.
            float dmg = 14 + (float) (t.m_21233_() * 0.09);
            t.m_6469_(zcTrueDamage(), dmg);
            ZcRules.fx(t, "slowness", 100, 2, false, true, true);
            zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 38, 0.5, 0.6, 0.5, 0.09);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 1.1f);
        }
    }

        private void zcWaterTornado(ServerLevel sl, LivingEntity t) {
            if (waterTornadoCd > 0) return;
            if (t == null || !t.m_6084_()) return;
            // 25 is a squared distance, so the target must be within 5 blocks.
            if (m_20280_(t) > 25) return;
            AABB a = m_20191_().m_82400_(5);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            if (es.isEmpty()) return;
            waterTornadoCd = 110;
            m_6674_(InteractionHand.MAIN_HAND);
            // Keeps horizontal motion and launches the cat upward along with the enemies.
            m_20334_(m_20184_().f_82479_, 0.75, m_20184_().f_82481_);
            for (LivingEntity e : es) {
                Vec3 dir = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                e.m_20334_(dir.f_82479_ * 0.9, 0.85, dir.f_82481_ * 0.9);
                e.m_6469_(zcMobDamage(), 8 * zcDomainMul());
                ZcRules.fx(e, "slowness", 80, 2, false, true, true);
                for (int i = 0; i < 14; i++) {
                    double rr = i / 14.0 * Math.PI * 2;
                    zcParticles(P_SPLASH, e.m_20185_() + Math.cos(rr) * 0.6, e.m_20186_() + i * 0.12,
                            e.m_20189_() + Math.sin(rr) * 0.6, 2);
                }
            }
            for (int i = 0; i < 30; i++) {
                double rr = i / 30.0 * Math.PI * 2;
                double rad = 1.0 + (i % 5) * 0.5;
                zcParticles(P_SPLASH, m_20185_() + Math.cos(rr) * rad, m_20186_() + 0.3 + (i % 6) * 0.25,
                        m_20189_() + Math.sin(rr) * rad, 3);
            }
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12563_, SoundSource.NEUTRAL, 1.2f, 0.9f);
        }

        // Water animals, or entity types whose registry path names a sea creature
        private boolean zcIsSeaAlly(Entity e) {
            if (e == null || e == this || e instanceof ElementCatEntity || e instanceof MemeBeastEntity) return false;
            if (e instanceof WaterAnimal) return true;
            try {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                if (id == null) return false;
                String ns = id.m_135815_();
                // A plain, case-sensitive substring test on the id, so any type whose id contains
                // one of these words counts.
                return ns.contains("fish") || ns.contains("squid") || ns.contains("dolphin")
                        || ns.contains("axolotl") || ns.contains("turtle") || ns.contains("frog")
                        || ns.contains("cod") || ns.contains("salmon") || ns.contains("puffer")
                        || ns.contains("tropical");
            } catch (Throwable ig) { return false; }
        }

        // Turns up to six nearby sea creatures against the target
        private void zcWaterAllies(ServerLevel sl, LivingEntity t) {
            if (waterAlliesCd > 0) return;
            if (t == null || !t.m_6084_()) return;
            AABB a = m_20191_().m_82400_(12);
            List<Entity> sea = sl.m_6443_(Entity.class, a,
                    e -> e instanceof LivingEntity && ((LivingEntity) e).m_6084_() && zcIsSeaAlly(e));
            if (sea.isEmpty()) return;
            waterAlliesCd = 200;
            int called = 0;
            for (Entity e : sea) {
                // The pre-increment stops the loop at the seventh creature, so at most six are
                // redirected.
                if (++called > 6) break;
                LivingEntity le = (LivingEntity) e;
                try { if (le instanceof Mob m) m.m_6710_(t); } catch (Throwable ig) {}
                zcParticles(P_SPLASH, le.m_20185_(), le.m_20186_() + 0.4, le.m_20189_(), 10, 0.3, 0.3, 0.3, 0.04);
            }
            // The target is hit even if none of the found creatures is a Mob that can take a new
            // target.
            t.m_6469_(zcMobDamage(), 6 * zcDomainMul());
            ZcRules.fx(t, "slowness", 60, 1, false, true, true);
            zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 24, 0.5, 0.5, 0.5, 0.08);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 1.0f);
        }

    protected void shadowSkill(ServerLevel sl, LivingEntity t) {
        float hr = m_21223_() / m_21233_();
        boolean hasT = (t != null && t.m_6084_());
        double dt = hasT ? m_20280_(t) : 999;

        // This fires once per cat, at half health or below; clones never summon, so clones cannot
        // spawn more clones.
        if (!isClone && !cloneUsed && hr <= 0.5f) {
            cloneUsed = true;
            summonShadowClones(sl, t);
        }

        // Teleports behind the target and strikes
        if (hasT && breathCd <= 0 && dt > 9 && dt <= 64) {
            breathCd = 90;
            // Steps back 1.6 along the target's facing, which places the cat behind it.
            Vec3 big = t.m_20182_().m_82546_(t.m_20154_().m_82490_(1.6));
            zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.7, m_20189_(), 20, 0.3, 0.4, 0.3, 0.05);
            m_6034_(big.f_82479_, big.f_82480_, big.f_82481_);
            zcParticles(P_SMOKE, big.f_82479_, big.f_82480_ + 0.7, big.f_82481_, 20, 0.3, 0.4, 0.3, 0.05);
            m_6674_(InteractionHand.MAIN_HAND);
            t.m_6469_(zcTrueDamage(), 9);
            if (zcCanBlind()) ZcRules.fx(t, "blindness", 60, 0, false, true, true);
            sl.m_6263_(null, big.f_82479_, big.f_82480_, big.f_82481_, SoundEvents.f_12049_, SoundSource.NEUTRAL, 1.0f, 1.3f);
        }

        // No target is needed; this hits everything within 7 blocks, then turns the cat invisible
        // and fast for 160 ticks.
        if (hr < 0.4f && specialCd <= 0) {
            specialCd = 200;
            AABB a = m_20191_().m_82400_(7);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            for (LivingEntity e : es) {
                e.m_6469_(zcTrueDamage(), 13);
                if (zcCanBlind()) ZcRules.fx(e, "blindness", 120, 1, false, true, true);
                ZcRules.fx(e, "weakness", 120, 1, false, true, true);
                zcParticles(P_SMOKE, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 20, 0.35, 0.45, 0.35, 0.05);
            }
            zcStealth(160);
            ZcRules.fx(this, "speed", 160, 1, false, false, false);
            zcParticles(P_SMOKE, m_20185_(), m_20186_() + 1.0, m_20189_(), 50, 1.2, 1.0, 1.2, 0.1);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12049_, SoundSource.NEUTRAL, 1.3f, 0.7f);
        }
    }

    private void summonShadowClones(ServerLevel sl, LivingEntity t) {
        EntityType type = ZeroCElemMod.catType(Element.SHADOW);
        if (type == null) return;
        int n = 0;
        // Five clones are placed evenly on a ring of radius 1.8, with 72 degrees between them (i /
        // 5 of a full turn).
        for (int i = 0; i < 5; i++) {
            try {
                ElementCatEntity clone = new ElementCatEntity(type, sl);
                clone.element = Element.SHADOW;
                clone.setClone(true);
                clone.cloneLife = 400;
                double rr = i / 5.0 * Math.PI * 2.0;
                clone.m_6034_(m_20185_() + Math.cos(rr) * 1.8, m_20186_(), m_20189_() + Math.sin(rr) * 1.8);
                AttributeInstance hAttr = clone.m_21051_(Attributes.f_22276_);
                if (hAttr != null) hAttr.m_22100_(28.0);
                AttributeInstance dAttr = clone.m_21051_(Attributes.f_22281_);
                if (dAttr != null) dAttr.m_22100_(14.0);
                // Health is set to the new maximum after the base value becomes 28, so clones
                // spawn at full health.
                clone.m_21153_(clone.m_21233_());
                clone.zcStealth(400);
                ZcRules.fx(clone, "speed", 400, 1, false, false, false);
                if (t != null && t.m_6084_()) clone.m_6710_(t);
                clone.m_6593_(Component.m_237113_("影分身").m_130940_(ChatFormatting.DARK_PURPLE));
                clone.m_21530_();
                sl.m_7967_(clone);
                zcParticles(P_SMOKE, clone.m_20185_(), clone.m_20186_() + 0.7, clone.m_20189_(), 18, 0.35, 0.45, 0.35, 0.06);
                n++;
            } catch (Throwable ignored) {}
        }
        // Sound and smoke play only if at least one clone spawned.
        if (n > 0) {
            m_5496_(SoundEvents.f_12049_, 1.2f, 0.7f);
            zcParticles(P_SMOKE, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 0.8, 0.8, 0.8, 0.08);
        }
    }

    protected void zcStealth(int ticks) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // The outer max keeps whichever stealth lasts longer, so a shorter call never cuts a
        // running one short; the inner max gives at least one tick even for zero or negative
        // input.
        zcStealthTicks = Math.max(zcStealthTicks, Math.max(1, ticks));
        // Zeroing this makes the next stealth tick sweep nearby mobs at once instead of waiting up
        // to 5 ticks.
        zcStealthRetargetCd = 0;
        // Invisibility runs 20 ticks past the counter, so the effect does not lapse before the
        // counter ends.
        ZcRules.fx(this, "invisibility", ticks + 20, 0, false, false, false);
        m_6842_(true);
        m_6710_(null);
        zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.8, m_20189_(), 24, 0.4, 0.5, 0.4, 0.05);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12049_, SoundSource.NEUTRAL, 1.1f, 0.6f);
    }

    protected void zcBreakStealth() {
        // Does nothing when the cat is not stealthed, so repeat calls have no effect.
        if (zcStealthTicks <= 0) return;
        zcStealthTicks = 0;
        m_6842_(false);
        if (m_21023_(MobEffects.f_19609_)) m_21195_(MobEffects.f_19609_);
        if (m_9236_() instanceof ServerLevel sl) {
            zcParticles(P_POOF, m_20185_(), m_20186_() + 0.8, m_20189_(), 16, 0.3, 0.4, 0.3, 0.04);
        }
    }

    // Keeps the cat invisible and makes nearby mobs drop it as their target
    private void zcStealthTick(ServerLevel sl) {
        if (zcStealthTicks <= 0) return;
        // Invisibility is only reapplied while more than 2 ticks remain, so it is not re-added
        // right at the end.
        if (!m_21023_(MobEffects.f_19609_) && zcStealthTicks > 2) {
            ZcRules.fx(this, "invisibility", zcStealthTicks + 20, 0, false, false, false);
            m_6842_(true);
        }
        m_6842_(true);
        if (m_5448_() != null) m_6710_(null);
        // Nearby mobs are checked every 5 ticks within 16 blocks, and any mob targeting the cat
        // has its target cleared.
        if (--zcStealthRetargetCd <= 0) {
            zcStealthRetargetCd = 5;
            AABB a = m_20191_().m_82400_(16);
            List<Mob> mobs = sl.m_6443_(Mob.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            for (Mob mo : mobs) if (mo.m_5448_() == this) mo.m_6710_(null);
        }
        zcStealthTicks--;
        if (zcStealthTicks <= 0) zcBreakStealth();
    }

}
