/*
 * Gives a maid entity class thunder skills through injected hooks. Spawn finalisation calls
 * ThunderSkillCore.arrivalBolt. The head of each tick toggles true-power mode, counts down
 * cooldowns, runs domain effects and then calls at most one skill against the current target.
 * Every hook reads and writes the one ThunderSkillCore.State kept per entity. Cooldowns set here
 * lose one per tick at the head of tick, so they count ticks. The hurt and attack hooks add a
 * backflip dodge roll and punch animations, save and load persist the state, thunderHit is
 * cancelled, and removal clears the state.
 */
package com.ixdaro.guiyi.mixin;

import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;
import com.ixdaro.guiyi.thunder.TruePowerTaskRegistrar;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid")
public abstract class MaidThunderPowerMixin extends Mob {
    protected MaidThunderPowerMixin(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /**
     * Runs after finalizeSpawn returns, so arrivalBolt sees the fully set-up entity; the returned
     * SpawnGroupData is left as it is.
     */
    @Inject(method = {"m_6518_", "finalizeSpawn"}, at = @At("RETURN"))
    private void guiyi$onSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                               SpawnGroupData data, CompoundTag tag, CallbackInfoReturnable<SpawnGroupData> cir) {
        if (this.m_9236_() instanceof ServerLevel server) {
            ThunderSkillCore.arrivalBolt(server, this);
        }
    }

    @Inject(method = {"m_8119_", "tick"}, at = @At("HEAD"))
    private void guiyi$tickSkills(CallbackInfo ci) {
        // Returns when f_46443_ is set; the pattern match below also supplies the ServerLevel that
        // every ThunderSkillCore call here needs.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel server)) return;

        // Called on every server tick of every such entity, before any state is read.
        TruePowerTaskRegistrar.tryRegister();

        ThunderSkillCore.State st = ThunderSkillCore.state(this);
        boolean gui = ThunderSkillCore.isTruePowerActive(this);
        // Edge-triggered: st.truePower holds the last seen result, so attributes, sound and
        // message run once per change, not every tick. Leaving the mode waits while domainTicks >
        // 0, so an open domain keeps the mode until it ends. usedUltimate is reset on both
        // changes, which allows one domain per activation.
        if (gui && !st.truePower) {
            st.truePower = true; st.usedUltimate = false;
            ThunderSkillCore.applyTruePowerAttributes(this);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 1.2F, 1.0F);
            ThunderSkillCore.tellNearby(server, this, "§b§l真正力量模式·启动！");
        } else if (!gui && st.truePower && st.domainTicks <= 0) {
            st.truePower = false; st.usedUltimate = false;
            ThunderSkillCore.removeTruePowerAttributes(this);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.0F, 0.8F);
        }

        ThunderSkillCore.syncAttributes(this);
        // Each cooldown drops by one per tick and stops at zero; a skill counts as ready at <= 0.
        if (st.fingerCd > 0) st.fingerCd--;
        if (st.palmCd > 0) st.palmCd--;
        if (st.thrustCd > 0) st.thrustCd--;
        if (st.emergencyCd > 0) st.emergencyCd--;
        if (st.dogHowlCd > 0) st.dogHowlCd--;
        if (st.domainCd > 0) st.domainCd--;
        if (st.skyCd > 0) st.skyCd--;
        if (st.dodgeCd > 0) st.dodgeCd--;

        ThunderSkillCore.healTick(server, this);
        ThunderSkillCore.tickAlliedWolves(server, this);

        if (st.domainTicks > 0) {
            st.domainTicks--;
            // domainTicks is decremented before these checks. From 40 it passes 39..0, so bolts
            // fire at the 10 multiples of 4 and damage at 0, 8, 16, 24 and 32. Bolt x and z
            // offsets are random values shifted by -0.5 and scaled by 14.
            if (st.domainTicks % 4 == 0) {
                Vec3 p = this.m_20182_().m_82520_((this.m_217043_().m_188500_() - 0.5) * 14, 0, (this.m_217043_().m_188500_() - 0.5) * 14);
                ThunderSkillCore.spawnVisualBolt(server, p);
                server.m_8767_(ModParticles.THUNDER.get(), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 18, 0.6, 1.0, 0.6, 0.0);
            }
            if (st.domainTicks % 8 == 0) ThunderSkillCore.domainDamageTick(server, this);
        }

        // While a sky smash is underway it is stepped every tick and skill selection is skipped,
        // even outside true power and with a null target.
        if (st.skyPhase > 0) { ThunderSkillCore.stepSkySmash(server, this, this.m_5448_()); return; }
        if (!st.truePower) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        double dist = this.m_20270_(target);
        // Skills are tried in priority order and the first that fires ends the tick. The domain
        // needs health under 35% of max, e.g. under 7 of 20, and sets a 900-tick cooldown.
        if (!st.usedUltimate && st.domainCd <= 0 && this.m_21223_() < this.m_21233_() * 0.35f) {
            ThunderSkillCore.openDomain(server, this); st.domainCd = 900; return;
        }
        // Below 25% health. If tryEmergencyEscape returns false, the remaining skills are still
        // tried this tick; emergencyCd is not set here.
        if (st.emergencyCd <= 0 && this.m_21223_() < this.m_21233_() * 0.25f) {
            if (ThunderSkillCore.tryEmergencyEscape(server, this)) return;
        }
        if (st.dogHowlCd <= 0 && dist < 16 && this.m_142582_(target)) { ThunderSkillCore.dogHowl(server, this, target); return; }
        // Needs m_20096_ true and a distance strictly between 2.5 and 26; 360 ticks of cooldown.
        if (st.skyCd <= 0 && this.m_20096_() && dist > 2.5 && dist < 26) { ThunderSkillCore.startSkySmash(server, this, target); st.skyCd = 360; return; }
        // Thrust (<= 3, 40% roll) and palm (> 3 and < 24, 50% roll) take turns by range. When
        // their roll fails, the finger shot (> 2 and < 32) can still fire, e.g. at distance 10 a
        // failed palm roll lets a ready finger fire.
        if (dist <= 3.0 && st.thrustCd <= 0 && this.m_142582_(target) && this.m_217043_().m_188501_() < 0.4f) { ThunderSkillCore.weaponThrust(server, this, target); st.thrustCd = 24; return; }
        if (dist > 3 && dist < 24 && st.palmCd <= 0 && this.m_142582_(target) && this.m_217043_().m_188501_() < 0.5f) { ThunderSkillCore.firePalmThunder(server, this, target); st.palmCd = 30; return; }
        if (st.fingerCd <= 0 && dist > 2 && dist < 32 && this.m_142582_(target)) {
            ThunderSkillCore.fireFingerThunder(server, this, target); st.fingerCd = 46;
        }
    }

    /**
     * Cancellable at head. f_268725_-tagged damage is refused by returning false. f_268738_-tagged
     * damage proceeds with no dodge roll. Any other damage has a 20% dodge chance while dodgeCd is
     * ready, and a successful backflip cancels it.
     */
    @Inject(method = {"m_6469_", "hurt"}, at = @At("HEAD"), cancellable = true)
    private void guiyi$onHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        if (source.m_269533_(DamageTypeTags.f_268725_)) { cir.setReturnValue(false); return; }
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;

        ThunderSkillCore.State st = ThunderSkillCore.state(this);
        if (st.dodgeCd <= 0 && this.m_217043_().m_188501_() < 0.20f) {
            if (ThunderSkillCore.tryBackflip(server, this, source)) { cir.setReturnValue(false); return; }
        }
    }

    @Inject(method = {"m_7327_", "doHurtTarget"}, at = @At("HEAD"))
    private void guiyi$onAttack(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (this.m_9236_().f_46443_) return;
        ThunderSkillCore.State st = ThunderSkillCore.state(this);
        // animCooldown 6 limits punch animations to one per 6 ticks, because the tail-of-tick hook
        // counts it down.
        if (st.animCooldown > 0) return;
        st.animCooldown = 6;
        // The post-increment passes the current cursor and then advances it, so successive punches
        // get rising cursor values.
        int style = ThunderSkillCore.pickPunchStyle(this, !this.m_20096_(), st.punchCursor++);
        ThunderSkillCore.playPunchAnim(this, style);
        // Style 0 keeps the target's horizontal motion and forces its vertical motion to -0.45.
        if (style == 0 && target != null) { target.m_20334_(target.m_20184_().f_82479_, -0.45, target.m_20184_().f_82481_); target.f_19864_ = true; }

        if (this.m_9236_() instanceof ServerLevel server && target != null) {
            server.m_8767_(ModParticles.THUNDER.get(), target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.0);
        }
    }

    /**
     * Runs at tick tail with no f_46443_ check. Resetting punchCursor past 1,000,000 keeps it far
     * from int overflow.
     */
    @Inject(method = {"m_8119_", "tick"}, at = @At("TAIL"))
    private void guiyi$tickAnimCooldown(CallbackInfo ci) {
        ThunderSkillCore.State st = ThunderSkillCore.state(this);
        if (st.animCooldown > 0) st.animCooldown--;
        if (st.punchCursor > 1_000_000) st.punchCursor = 0;
    }

    /**
     * Writes the skill state into the same tag after m_7380_ finishes.
     */
    @Inject(method = "m_7380_", at = @At("TAIL"))
    private void guiyi$onSave(CompoundTag tag, CallbackInfo ci) { ThunderSkillCore.save(this, tag); }

    @Inject(method = "m_7378_", at = @At("TAIL"))
    private void guiyi$onLoad(CompoundTag tag, CallbackInfo ci) {
        ThunderSkillCore.load(this, tag);
        // The head-of-tick hook applies attributes only on a false-to-true change, and a loaded
        // true state would skip that, so they are applied here.
        if (ThunderSkillCore.state(this).truePower) ThunderSkillCore.applyTruePowerAttributes(this);
    }

    /**
     * Always cancelled, so lightning never runs this entity's thunderHit.
     */
    @Inject(method = {"m_8038_", "thunderHit"}, at = @At("HEAD"), cancellable = true)
    private void guiyi$onThunderHit(ServerLevel sl, LightningBolt bolt, CallbackInfo ci) { ci.cancel(); }

    @Inject(method = {"m_142687_", "remove"}, at = @At("TAIL"))
    private void guiyi$onRemove(Entity.RemovalReason reason, CallbackInfo ci) {
        // Drops this entity's state after removal.
        ThunderSkillCore.clear(this);
    }
}
