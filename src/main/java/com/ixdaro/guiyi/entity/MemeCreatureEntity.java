/*
 * Defines a hostile melee mob with five looks stored as a synced integer. One is rolled on natural
 * spawns and kept in the save tag under "Variant". While it lives, a server-side cooldown counts
 * down in the per-tick AI step, and at zero the current variant picks its skill and resets the
 * cooldown. The dog look has no timed skill; instead, when hurt, it may knock its attacker back.
 * Goals make it chase and hit players or whatever hurt it, and it does not despawn by distance.
 */
package com.ixdaro.guiyi.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 梗造生物——5 种随机形象，每种隔一段时间放一个小技能 */
public class MemeCreatureEntity extends PathfinderMob {

    /**
     * Variant ids 0 to 4 index the switch in the AI step; any other value takes its default
     * branch.
     */
    public static final int VAR_DOG = 0;
    public static final int VAR_KEYBOARD = 1;
    public static final int VAR_CAPY = 2;
    public static final int VAR_ICE = 3;
    public static final int VAR_BLUESCREEN = 4;

    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(MemeCreatureEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks until the next skill attempt. It starts at 60, so the first skill comes about three
     * seconds after spawn, and it is not saved.
     */
    private int skillCd = 60;

    public MemeCreatureEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, 0);
    }

    public int getVariant() { return this.f_19804_.m_135370_(VARIANT); }
    public void setVariant(int v) { this.f_19804_.m_135381_(VARIANT, v); }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData g = super.m_6518_(level, diff, reason, data, tag);
        // Bucket and spawn-egg spawns keep the variant they already have; every other spawn rolls
        // 0 to 4 evenly.
        if (reason != MobSpawnType.BUCKET && reason != MobSpawnType.SPAWN_EGG) {
            this.setVariant(this.f_19796_.m_188503_(5));
        }
        return g;
    }

    public static AttributeSupplier.Builder attributes() {
        // Health 30, movement speed 0.3, melee damage 4 and follow range 24.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Chases at 1.15 times speed and keeps pursuing even when the target is out of sight; it
        // targets whatever hurt it first, then the nearest visible player.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_6785_(double d) { return false; }
    @Override
    protected boolean m_8028_() { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", this.getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Variant" reads as 0, which gives the dog look.
        this.setVariant(tag.m_128451_("Variant"));
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        boolean ok = super.m_6469_(src, amount);
        // 柴犬形态：受伤后有几率弹飞攻击者
        if (ok && !this.m_9236_().f_46443_ && this.getVariant() == VAR_DOG && this.f_19796_.m_188500_() < 0.4) {
            Entity atk = src.m_7639_();
            if (atk != null) {
                // Unit direction from the mob to the attacker. For an attacker 3 blocks east it is
                // (1, 0, 0), giving a push of (0.6, 0.25, 0); with both at the same spot it is
                // zero, so the attacker is only lifted.
                Vec3 push = atk.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                atk.m_5997_(push.f_82479_ * 0.6, 0.25, push.f_82481_ * 0.6);
                // Marks the attacker's motion as changed so the new velocity is sent to the
                // client, which is needed for players to feel the push.
                atk.f_19864_ = true;
                this.m_5496_(SoundEvents.f_12619_, 1.0f, 0.8f);
            }
        }
        return ok;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        LivingEntity target = this.m_5448_();
        // The skill check runs once skillCd reaches 0. A missing or out-of-range target resets it
        // to 10 for a quick retry; otherwise each branch sets its own cooldown.
        if (--skillCd > 0) return;
        switch (this.getVariant()) {
            case VAR_KEYBOARD -> {
                // 键盘侠：伤害近处目标并附加减速
                if (target == null || !target.m_6084_() || this.m_20280_(target) >= 16 * 16) { skillCd = 10; break; }
                skillCd = 60;
                // 6 damage from one of the level's built-in damage sources; slowness is added only
                // if the hit was accepted.
                if (target.m_6469_(sl.m_269111_().m_269425_(), 6f)) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
                }
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11871_, SoundSource.HOSTILE, 0.6f, 0.6f);
            }
            case VAR_CAPY -> {
                // 卡皮巴拉气场：周围玩家获得状态效果
                skillCd = 40;
                // A one-block box at the mob's block grown by 6 on every side, a 13 by 13 by 13
                // area. Each player in it gets a 60-tick ambient effect with particles hidden.
                List<Player> ps = sl.m_45976_(Player.class, new AABB(this.m_20183_()).m_82400_(6));
                for (Player p : ps) p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, true, false));
            }
            case VAR_ICE -> {
                // 不列颠雪糕：对近处目标连续出手三次并附加减速
                if (target == null || !target.m_6084_() || this.m_20280_(target) >= 14 * 14) { skillCd = 10; break; }
                skillCd = 80;
                // Runs three times. Invulnerability ticks are cleared before each hit so the
                // second and third are not absorbed, which allows up to 15 damage, each accepted
                // hit adding slowness II for 60 ticks.
                for (int i = -1; i <= 1; i++) {
                    target.f_19802_ = 0;
                    if (target.m_6469_(sl.m_269111_().m_269109_(), 5f)) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                    }
                }
                this.m_5496_(SoundEvents.f_12479_, 1.0f, 1.4f);
            }
            case VAR_BLUESCREEN -> {
                // 蓝屏——附近玩家黑暗 + 缓慢 2 秒
                skillCd = 160;
                // Box grown by 8, a 17 by 17 by 17 area; players in it get slowness II and
                // darkness for 40 ticks, and the skill repeats every 160 ticks.
                List<Player> ps = sl.m_45976_(Player.class, new AABB(this.m_20183_()).m_82400_(8));
                for (Player p : ps) {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
                }
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 0.8f, 0.7f);
            }
            case VAR_DOG -> skillCd = 20; // 柴犬没有主动技能
            // Unknown ids wait 20 ticks like the dog, so a bad saved variant does not stop the AI
            // step.
            default -> skillCd = 20;
        }
    }
}
