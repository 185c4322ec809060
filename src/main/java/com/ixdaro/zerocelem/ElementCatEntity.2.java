package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import com.ixdaro.zerocelem.config.HajimiConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {

    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;

    public Element element = Element.FIRE;

    private int thornsCd = 0;
    private int guardCd = 0;
    private int guardWindow = 0;

    private int downedTicks = 0;
    private float downedDamage = 0f;
    private LivingEntity comboTarget = null;
    private int comboCount = 0;
    private int comboWindow = 0;
    private boolean cloneUsed = false;
    private boolean isClone = false;
    private boolean assistOnly = false;
    private boolean fireRebirthUsed = false;
    private int fireRebirthInvuln = 0;

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Damage credited to the cat itself is ignored, so its own reflected or bonus hits never
        // wound it.
        if (src != null && src.m_7639_() == this) return false;
        // A fire cat is immune to this damage-type tag; only a true kill gets through.
        if (element == Element.FIRE && src != null && src.m_269533_(DamageTypeTags.f_268745_) && !isTrueKill(src)) return false;
        // While the rebirth invulnerability counter is above zero, a fire cat ignores everything
        // except a true kill.
        if (element == Element.FIRE && fireRebirthInvuln > 0 && !isTrueKill(src)) return false;
        // While downed, only 30% of each hit lands and health never drops below 1. The cat dies
        // when one reduced hit reaches current health or the reduced damage adds up to 60. For
        // example, 20 raw damage counts as 6, so about 200 raw damage in total finishes it.
        if (isDowned()) {
            if (isTrueKill(src)) return super.m_6469_(src, amount);
            float taken = amount * 0.3f;
            downedDamage += taken;
            float hp = m_21223_();
            if (taken >= hp || downedDamage >= 60f) {
                // The downed flag is cleared before the lethal hit, so the dying cat is not left
                // flagged as downed. The lethal hit is current health plus 100 so that it always
                // kills.
                setDowned(false);
                return super.m_6469_(zcTrueDamage(), hp + 100f);
            }
            m_21153_(Math.max(1f, hp - taken));
            zcHitFx();
            return true;
        }
        // Order matters: dodge, then parry or block, then the guard counter. Each of these can
        // cancel the hit before any reduction below is applied.
        if (ZcRules.rollDodge(this, src, zcDodgeChance())) return false;
        if (zcParryDetailed()) {
            float mul = ZcRules.rollParry(this, src, amount, zcBlockChance(), zcParryCooldown(), zcParryReduction(), zcParryKnockback(), zcParryStun());
            if (mul >= 0) {
                // A negative multiplier means no parry happened. A multiplier near zero counts as
                // a full parry and cancels the hit.
                if (mul <= 0.0001f) return false;
                amount *= mul;
            }
        } else if (ZcRules.rollBlock(this, amount, zcBlockChance())) return false;
        // The guard counter runs only on the server and only against non-player living attackers.
        // It uses up the open window, starts a 50-tick cooldown and cancels the hit. It reflects
        // half the damage as true damage with a minimum of 2: 10 reflects 5, and 3 reflects 2.
        if (guardWindow > 0 && guardCd <= 0 && !this.m_9236_().f_46443_) {
            Entity attacker = src.m_7639_();
            if (attacker instanceof LivingEntity le && le != this && !(attacker instanceof Player)) {
                guardWindow = 0;
                guardCd = 50;
                le.m_6469_(zcTrueDamage(), Math.max(2f, amount * 0.5f));
                if (this.m_9236_() instanceof ServerLevel sl) {
                    zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 22, 0.35, 0.4, 0.35, 0.06);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), HajimiSounds.ZC_BLOCK.get(), SoundSource.NEUTRAL, 1.2f, 1.5f);
                }
                ZcRules.fx(this, "resistance", 40, 1, false, false, false);
                return false;
            }
        }
        // Reductions multiply. With a reduction of 0.2 while assist-only, 10 damage becomes 8,
        // then 4.
        if (!isTrueKill(src) && element.reduction > 0) amount *= (1f - element.reduction);
        if (!isTrueKill(src) && assistOnly) amount *= 0.5f;
        if (element == Element.ICE && !isTrueKill(src)) {
            // Ice caps each hit at 50. On an ice surface it then takes 60% capped at 40, so 80
            // becomes 50, then 30.
            amount = Math.min(amount, 50f);
            if (zcOnIceSurface()) amount = Math.min(amount * 0.6f, 40f);
        }
        if (element != Element.ICE && !isTrueKill(src)) {
            float reduce = zcDomainReduce();
            if (reduce < 1f) {
                amount *= reduce;
                // The metal cap of 60 on stone applies only when a domain reduction is active.
                if (element == Element.METAL && zcOnStone()) amount = Math.min(amount, 60f);
            }
        }
        // The global cap comes after every reduction, so it limits the final amount.
        amount = ZcRules.capHit(amount);
        // Rebirth replaces a hit that would be lethal, judged against health before the hit. It
        // never happens for clones or in the face of a true kill.
        if (element == Element.FIRE && !isClone && !isTrueKill(src) && !fireRebirthUsed && !this.m_9236_().f_46443_
                && amount >= this.m_21223_() && zcInFireState(src)) {
            zcPhoenixRebirth();
            return false;
        }
        // This check uses health before the hit. With a threshold of 0.3, the roll can happen only
        // below 30% of max health.
        if (element == Element.FIRE && !isTrueKill(src) && !this.m_9236_().f_46443_
                && this.m_21223_() < this.m_21233_() * ((Double) HajimiConfig.LAVA_ROLL_HP.get()).floatValue()
                && f_19796_.m_188500_() < (Double) HajimiConfig.LAVA_ROLL_CHANCE.get()) zcLavaRoll();
        boolean hurt = super.m_6469_(src, amount);
        if (hurt && !this.m_9236_().f_46443_) {
            if (isSitting()) setSitting(false);
            Entity attacker = src.m_7639_();
            if (attacker instanceof LivingEntity le && le != this && zcCanRetaliate(le)) {
                this.m_6710_(le);
                zcAlertPack(le);
                // A 6-tick guard window opens only when no window is open and the counter is off
                // cooldown.
                if (guardWindow <= 0 && guardCd <= 0) guardWindow = 6;
            }
            // Thorns also hit players, unlike the guard counter. They deal 5 true damage with a
            // 16-tick cooldown.
            if (element == Element.WOOD && thornsCd <= 0 && attacker instanceof LivingEntity t && t != this) {
                thornsCd = 16;
                t.m_6469_(zcTrueDamage(), 5.0f);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 10, 0.25, 0.35, 0.25, 0.02);
            }
            zcHitFx();
        }
        return hurt;
    }

    private void zcHitFx() {
        if (this.m_9236_().f_46443_) return;
        zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.7, this.m_20189_(), 6, 0.2, 0.25, 0.2, 0.02);
        this.m_5496_(SoundEvents.f_11791_, 0.8f, 0.9f);
    }

    private void zcAlertPack(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        AABB box = this.m_20191_().m_82400_(18.0);
        for (ElementCatEntity mate : sl.m_6443_(ElementCatEntity.class, box, e -> e != this && e.m_6084_() && !e.isDowned() && !e.isSitting())) {
            // Only mates that have no target yet join in, so their current fights are not
            // overridden.
            if (mate.m_5448_() == null) mate.m_6710_(target);
        }
    }

    private void enterDowned() {
        setDowned(true);
        setSitting(false);
        downedTicks = 0;
        downedDamage = 0f;
        // Health is set to 5% of max with a floor of 1, so a max of 40 gives 2. Horizontal motion
        // stops but falling continues.
        m_21153_(Math.max(1f, m_21233_() * 0.05f));
        this.m_6710_(null);
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 18, 0.3, 0.25, 0.3, 0.06);
            zcElementParticles(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 20);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11787_, SoundSource.NEUTRAL, 0.9f, 0.7f);
        }
    }

    @Override
    public void m_6667_(DamageSource src) {
        super.m_6667_(src);
        if (this.m_9236_().f_46443_) return;
        // Clones and deaths with this damage tag leave no drops and no corpse. On the client this
        // method returns right after the base call.
        if (isClone || src.m_269533_(DamageTypeTags.f_268738_)) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            ZcDrops.drop(sl, "elem", element.id, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
            // Cosmic corpses are tier 3; all other elements are tier 0.
            int petTier = element == Element.COSMIC ? 3 : 0; ZcCatCorpseEntity.spawnAt(sl, petTier, element.id, element.display, element.reviveBlock, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_());
            zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 24, 0.4, 0.4, 0.4, 0.08);
            zcElementParticles(this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 22);
            if (element == Element.COSMIC) {
                zcParticles(net.minecraft.core.particles.ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 40, 0.6, 0.8, 0.6, 0.12);
                net.minecraft.core.particles.ParticleOptions endRod = ZcRules.particle("end_rod");
                if (endRod != null) zcParticles(endRod, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 40, 0.5, 0.7, 0.5, 0.12);
            }
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11787_, SoundSource.NEUTRAL, 0.9f, 0.7f);
            for (ServerPlayer p : sl.m_6907_()) {
                // Squared distance is compared, so this reaches players within 64 blocks.
                if (p.m_20280_(this) < 64 * 64) p.m_5661_(Component.m_237113_(element.display + "倒下了……手持【维新水晶】右键它的身体即可复活").m_130940_(ChatFormatting.GRAY), false);
            }
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack st = player.m_21120_(hand);
        if (isDowned()) {
            // The client always reports success. The crystal and block checks run only on the
            // server.
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            Item orb = getCrystal();
            // The crystal is checked before the element block. Creative players keep the item.
            if (orb != null && st.m_150930_(orb)) {
                if (!player.m_150110_().f_35937_) st.m_41774_(1);
                revive(player, "维新水晶");
                return InteractionResult.CONSUME;
            }
            Item block = com.ixdaro.zerocelem.ZeroCElemMod.blockItem(element.reviveBlock);
            if (block != null && st.m_150930_(block)) {
                if (!player.m_150110_().f_35937_) st.m_41774_(1);
                revive(player, com.ixdaro.zerocelem.ZeroCElemMod.blockDisplay(element.reviveBlock));
                return InteractionResult.CONSUME;
            }
            player.m_5661_(Component.m_237113_(element.display + " 倒下了。手持【"
                    + com.ixdaro.zerocelem.ZeroCElemMod.blockDisplay(element.reviveBlock) + "】或【维新水晶】右键可复活")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.PASS;
        }
        // The crystal is also a sit trigger. The downed branch above runs first, so the crystal
        // revives a downed cat and toggles sitting otherwise.
        if (zcSitTrigger(st)) {
            if (!this.m_9236_().f_46443_) {
                setSitting(!isSitting());
                if (isSitting()) {
                    this.m_6710_(null);
                    zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 10, 0.25, 0.2, 0.25, 0.02);
                    player.m_5661_(Component.m_237113_(element.display + " 坐下了").m_130940_(ChatFormatting.AQUA), true);
                } else {
                    player.m_5661_(Component.m_237113_(element.display + " 站起来了").m_130940_(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    /** 坐下 / 站起的触发物品：三种原版物品、水晶或忍者蛋。 */
    private boolean zcSitTrigger(ItemStack st) {
        if (st == null || st.m_41619_()) return false;
        if (st.m_150930_(Items.f_42436_)) return true;
        if (st.m_150930_(Items.f_42437_)) return true;
        if (st.m_150930_(Items.f_42677_)) return true;
        Item orb = getCrystal();
        if (orb != null && st.m_150930_(orb)) return true;
        Item nin = getNinjaEgg();
        return nin != null && st.m_150930_(nin);
    }

    private void revive(Player player, String via) {
        setDowned(false);
        downedTicks = 0;
        downedDamage = 0f;
        // Reviving makes the clone ability available again.
        cloneUsed = false;
        this.m_21153_(this.m_21233_());
        this.m_5634_(0f);
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 34, 0.35, 0.5, 0.35, 0.1);
            zcElementParticles(this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 26);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1f, 1.2f);
        }
        player.m_5661_(Component.m_237113_(element.display + " 被【" + via + "】复活了！").m_130940_(ChatFormatting.AQUA), true);
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (target == null || target == this) {
            this.m_6710_(null);
            return false;
        }
        zcBreakStealth();
        this.m_6674_(InteractionHand.MAIN_HAND);
        // Attacking opens a 12-tick guard window, which is twice as long as the window opened by
        // taking a hit.
        guardWindow = 12;
        boolean hit = super.m_7327_(target);
        if (!hit || this.m_9236_().f_46443_) return hit;
        if (this.m_9236_() instanceof ServerLevel sl && target instanceof LivingEntity le) {
            // Hits on the same target within 40 ticks raise the combo, capped at 3. A new target
            // or an expired window resets it to 1.
            if (comboTarget == le && comboWindow > 0) comboCount = Math.min(3, comboCount + 1);
            else { comboTarget = le; comboCount = 1; }
            comboWindow = 40;
            float base = zcAttack();
            boolean crit = comboCount >= 3 || f_19796_.m_188500_() < 0.18;
            // With a base of 10, a third combo hit crits for 6 + 3 = 9, metal adds 3.6, and 2.5
            // true damage follows. A first hit that does not crit adds nothing unless the cat is
            // metal.
            float dmg = base * (crit ? 0.6f : 0f) + (comboCount - 1) * base * 0.15f;
            if (element == Element.METAL) dmg += base * 0.12f * comboCount;
            if (dmg > 0) le.m_6469_(zcMobDamage(), dmg);
            if (crit) le.m_6469_(zcTrueDamage(), base * 0.25f);
            zcStrikeFeedback(sl, le, crit);
            if (zcUseElementSkills()) applyOnHit(sl, le, crit);
        }
        return hit;
    }

    private void zcStrikeFeedback(ServerLevel sl, LivingEntity le, boolean crit) {
        double cx = le.m_20185_(), cy = le.m_20186_() + le.m_20192_() * 0.6, cz = le.m_20189_();
        if (crit) sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.4f, 0.75f + f_19796_.m_188501_() * 0.2f);
        else sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12313_, SoundSource.HOSTILE, 0.9f, 0.9f + f_19796_.m_188501_() * 0.3f);
        zcParticles(P_POOF, cx, cy, cz, crit ? 16 : 8, 0.25, 0.3, 0.25, 0.03);
        zcElementParticles(cx, cy, cz, crit ? 14 : 6);
        Vec3 dir = le.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double push = crit ? 0.8 : 0.38;
        le.m_20334_(dir.f_82479_ * push, crit ? 0.34 : 0.15, dir.f_82481_ * push);
        // The cat recoils slightly away from the target.
        this.m_20334_(dir.f_82479_ * -0.12, 0.02, dir.f_82481_ * -0.12);
    }

}
