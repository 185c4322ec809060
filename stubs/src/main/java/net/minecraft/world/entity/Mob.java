// Stand-in for Minecraft 1.20.1: mob with goal/target selectors, navigation, look control, target, persistence and melee.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.util.RandomSource;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    protected final LookControl f_21365_;
    protected final PathNavigation f_21344_;
    private LivingEntity target;
    private boolean persistent, noAi, aggressive;
    private int ambientTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21344_ = new PathNavigation(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}
    protected net.minecraft.sounds.SoundEvent m_7515_() { return null; }

    public LookControl m_21563_() { return f_21365_; }
    public PathNavigation m_21573_() { return f_21344_; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity t) { target = t; }
    public void m_21561_(boolean v) { aggressive = v; }
    public void m_21557_(boolean v) { noAi = v; }
    public boolean m_21525_() { return noAi; }
    public void m_21530_() { persistent = true; }
    public boolean m_8023_() { return false; }
    public boolean m_6785_(double dist) { return true; }
    protected boolean m_8028_() { return false; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    protected void m_213945_(RandomSource random, DifficultyInstance diff) {}

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    /**
     * Unlike Minecraft, the damage gets no enchantment bonus and the hit never sets the target on
     * fire.
     */
    public boolean m_7327_(Entity t) {
        float dmg = (float) m_21133_(Attributes.f_22281_);
        float kb = m_21051_(Attributes.f_22282_) != null ? (float) m_21133_(Attributes.f_22282_) : 0.0F;
        boolean hit = t.m_6469_(m_269291_().m_269333_(this), dmg);
        if (hit) {
            if (kb > 0.0F && t instanceof LivingEntity le) {
                double yaw = Math.toRadians(m_146908_());
                le.m_147240_(kb * 0.5, Math.sin(yaw), -Math.cos(yaw));
                m_20334_(m_20184_().f_82479_ * 0.6, m_20184_().f_82480_, m_20184_().f_82481_ * 0.6);
            }
            m_21335_(t);
        }
        return hit;
    }

    @Override
    protected void m_6140_() {
        if (noAi) return;
        // Minecraft rolls ambient sounds in the base tick, not here, and its AI step also ticks
        // sensing, move control and jump control, which this stub never does.
        if (f_19796_.m_188503_(1000) < ambientTime++) { ambientTime = -80; hostSound(m_7515_()); }
        if (target != null && (!target.m_6084_() || target.m_213877_())) target = null;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21365_.m_8128_();
    }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean hitByPlayer) {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = m_6844_(s);
            // Unlike Minecraft, each item drops at a flat 0.085 chance, ignoring looting, the
            // player-kill rule, per-slot drop chances and Curse of Vanishing.
            if (!st.m_41619_() && f_19796_.m_188501_() < 0.085F) { m_19983_(st); m_8061_(s, ItemStack.f_41583_); }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistent);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistent = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
