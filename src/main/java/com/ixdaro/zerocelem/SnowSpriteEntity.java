/*
 * A flying summoned creature that steers by setting its own velocity, fights enemies with ice
 * bolts, melee and occasional block-breaking rams, and becomes an invulnerable soul instead of
 * dying. Two inner goals split the movement: the combat goal runs while selectTarget finds an
 * enemy and the follow goal runs otherwise. Both stand down while the sprite is a soul or evading.
 * m_8107_ counts down the shared cooldowns, finishes rams started by doRam and steers evasion,
 * while m_6469_ chooses between soul entry, a dodge and capped damage. Using Items.f_42455_ on a
 * soul hands ownership to that player, and currentMaster then looks for the player before the cat.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import com.ixdaro.zerocelem.projectile.HajimiProjectileEntity;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;
import com.ixdaro.zerocelem.projectile.ProjKind;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 雪原小精灵：浮空飞行的召唤物。
 *
 * 设计要点：
 * - 浮空飞行单位（noGravity + 直接设置速度向目标推进），以远程冰弹为主要输出；
 * - 近距离时也会近战，偶尔冲撞目标并破坏沿途低硬度方块；
 * - 受到致命伤害时化为灵魂态（免疫伤害、不行动），玩家手持牛奶桶右键即可驯服复活；
 * - 只攻击非友方的敌对生物（实现 Enemy 接口者）。
 */
public class SnowSpriteEntity extends PathfinderMob implements ZcCatVisual {

    /**
     * MAX_HEALTH and MELEE_DAMAGE feed createAttributes. The soul check in m_6469_ compares a raw
     * hit with current health, so at full health a single hit of 50 or more goes straight to the
     * soul state, while smaller ordinary hits are capped at 12.
     */
    public static final double MAX_HEALTH = 50.0;
    public static final double MELEE_DAMAGE = 18.0;
    public static final float PCT_MAX_HP = 0.06f;
    /**
     * SHOOT_INTERVAL is the bolt cooldown in ticks and is set again after each shot. EVASION_TICKS
     * is how long the sprite steers toward its dodge point and keeps both goals from starting.
     */
    public static final int SHOOT_INTERVAL = 40;
    public static final int EVASION_TICKS = 26;
    public static final double HOVER_HEIGHT = 3.0;
    /**
     * This is an inclusive limit, because breakBlock rejects only hardness above it: a block of
     * hardness 2.0 is broken, but one of 2.5 is not.
     */
    public static final float RAM_BREAK_HARDNESS = 2.0f;

    /**
     * Packs a dodge counter above bit 4 and a dodge kind in the low two bits into one synced int,
     * which zcDodgeData returns unchanged.
     */
    private static final EntityDataAccessor<Integer> DODGE = SynchedEntityData.m_135353_(SnowSpriteEntity.class, EntityDataSerializers.f_135028_);

    /**
     * ownerCatUuid is cleared when a player revives the sprite, so afterwards currentMaster can
     * only resolve the player.
     */
    private UUID ownerCatUuid = null;
    private UUID ownerPlayerUuid = null; // 由玩家用牛奶桶复活时写入；优先于 ownerCatUuid
    /**
     * While soul is set, m_6469_ returns false, both goals refuse to start, m_6097_ is false and
     * isOwnedByCat is false. The flag is saved under spriteSoul.
     */
    private boolean soul = false;    // 灵魂态无法行动，需用牛奶桶复活
    /**
     * Each cooldown drops by one per m_8107_ call until it reaches zero. The starting values hold
     * back the first bolt by 20 ticks and the first ram by 60.
     */
    private int shootCd = 20;
    private int ramCd = 60;
    private int meleeCd = 0;
    private int evasionTicks = 0;
    /**
     * The sprite steers toward evasionPoint only while evasionTicks is positive. The point is left
     * in place afterwards and replaced at the next dodge.
     */
    private Vec3 evasionPoint = null;
    private int ambientCd = 80;
    /**
     * Both goals share orbitPhase, so switching between fighting and following continues the
     * circle from the same angle.
     */
    private float orbitPhase;
    /**
     * doRam sets this state when the target is still out of reach. m_8107_ clears it on a hit or
     * once the squared distance stops shrinking, and ramDirX/ramDirZ keep the ram's horizontal
     * direction for the knockback.
     */
    private LivingEntity ramTarget = null;
    private double ramLastD2 = 0;
    private double ramDirX = 0;
    private double ramDirZ = 0;

    public SnowSpriteEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        // Picks a random starting angle in [0, 6.2832) radians for each sprite.
        this.orbitPhase = this.f_19796_.m_188501_() * 6.2832f;
        this.m_20242_(true);
    }

    public void setOwnerCat(UUID catUuid) {
        this.ownerCatUuid = catUuid;
    }

    /**
     * Returns false if either UUID is null, while the sprite is a soul, and when anything is
     * thrown.
     */
    public boolean isOwnedByCat(UUID catUuid) {
        try {
            return catUuid != null && ownerCatUuid != null && catUuid.equals(ownerCatUuid) && !this.soul;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isSoul() {
        return this.soul;
    }

    // ---- 常驻、不因距离消失、免摔伤 ----
    @Override public boolean m_8023_() { return true; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    /**
     * Health and attack come from MAX_HEALTH and MELEE_DAMAGE; the other four values are fixed
     * here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, MAX_HEALTH)
            .m_22268_(Attributes.f_22279_, 0.32)
            .m_22268_(Attributes.f_22277_, 0.60)
            .m_22268_(Attributes.f_22281_, MELEE_DAMAGE)
            .m_22268_(Attributes.f_22278_, 0.30)
            .m_22268_(Attributes.f_22286_, 32.0);
    }

    /**
     * Combat runs at priority 1 and follow at priority 2. Their start tests are opposite on
     * whether selectTarget returns null, so only one of them can start in a given state, and both
     * decline during the soul state or evasion.
     */
    @Override
    protected void m_8099_() {
        // 不使用原版路径 AI，由两个 Goal 自己控制 3D 浮空飞行。
        this.f_21345_.m_25352_(1, new SpriteCombatGoal());
        this.f_21345_.m_25352_(2, new SpriteFollowGoal());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts DODGE at 0, which means counter 0 and kind 0.
        this.f_19804_.m_135372_(DODGE, 0);
    }

    // ---------- ZcCatVisual ----------
    @Override public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }
    /**
     * Example: a stored value of 0x25 (counter 2, kind 1) with kind 2 becomes (3<<4)|2 = 0x32. The
     * counter changes on every call, so repeated dodges of the same kind still change the synced
     * value. The 28-bit mask wraps the counter to 0 instead of pushing past bit 31. Kinds above 3
     * keep only their low two bits, and bits 2–3 stay zero.
     */
    @Override
    public void zcTriggerDodge(int kind) {
        // 高位为递增序号，低 2 位为闪避类型
        int seq = (this.f_19804_.m_135370_(DODGE) >>> 4) + 1;
        this.f_19804_.m_135381_(DODGE, ((seq & 0xFFFFFFF) << 4) | (kind & 0x3));
    }

    /**
     * super runs first, then the rest runs on the server only. The order is: cooldowns, the ram
     * check, evasion steering, then soul handling, which returns early. A throwable skips the
     * remaining steps for that call.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        try {
            if (this.shootCd > 0) this.shootCd--;
            if (this.ramCd > 0) this.ramCd--;
            if (this.meleeCd > 0) this.meleeCd--;
            if (this.ambientCd > 0) this.ambientCd--;

            // 冲撞途中：每 tick 在移动之后检查是否已贴近目标；不再接近时结束本次冲撞。
            if (this.ramTarget != null) {
                // These are squared distances: 5.0 is about 2.24 blocks. Example: with ramLastD2
                // at 30, a next reading of 22 is stored; if the next reading is 23, which is not
                // below 22, the ram ends with no hit.
                double rd2 = this.ramTarget.m_20280_(this);
                if (!this.soul && this.ramTarget.m_6084_() && rd2 < 5.0) {
                    this.ramHit(sl, this.ramTarget, this.ramDirX, this.ramDirZ);
                    this.ramTarget = null;
                } else if (this.soul || !this.ramTarget.m_6084_() || rd2 >= this.ramLastD2) {
                    this.ramTarget = null;
                } else {
                    this.ramLastD2 = rd2;
                }
            }

            // While the count is positive, the sprite steers at speed 1.15 toward the point above
            // the attacker; the goals cannot start again until the count reaches zero.
            if (this.evasionTicks > 0) {
                this.evasionTicks--;
                if (this.evasionPoint != null) this.flyToward(this.evasionPoint, 1.15);
                if (this.f_19797_ % 3 == 0) {
                    ZcRules.particleAt(sl, ZcRules.particle("snowflake"),
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 4, 0.3, 0.2, 0.3, 0.01);
                }
            }

            if (this.soul) {
                // 灵魂态：静止悬浮、无目标，等待牛奶桶唤醒。
                this.m_6710_(null);
                Vec3 v = this.m_20184_();
                // Vertical speed stays between -0.02 and 0.02, and horizontal speed loses 20% per
                // tick.
                this.m_20256_(new Vec3(v.f_82479_ * 0.8, Math.sin(this.f_19797_ * 0.05) * 0.02, v.f_82481_ * 0.8));
                if (this.f_19797_ % 4 == 0) {
                    ZcRules.particleAt(sl, ZcRules.particle("snowflake"),
                        this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 1, 0.15, 0.15, 0.15, 0.0);
                }
                // Returning here means a soul never emits the snowball particles below.
                return;
            }

            // 真身态：每 12 tick 一簇雪球粒子。
            if (this.f_19797_ % 12 == 0) {
                ZcRules.particleAt(sl, ZcRules.particle("item_snowball"),
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 3, 0.25, 0.25, 0.25, 0.005);
            }
        } catch (Throwable ignored) {}
    }

    // ---------- 伤害拦截：灵魂化与闪避 ----------
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 灵魂态完全免疫，等待牛奶桶唤醒。
        if (this.soul) return false;
        // 自己造成的伤害直接忽略
        if (source != null && source.m_7639_() == this) return false;
        // 带该标签的伤害不做拦截，直接交给原版处理
        boolean passThrough = source != null && source.m_269533_(DamageTypeTags.f_268738_);
        // Damage carrying this tag skips soul entry, the dodge roll and the 12 cap, and super
        // receives the full amount.
        if (passThrough) {
            return super.m_6469_(source, amount);
        }
        // 灵魂化入口：直接吃到会打爆的伤害则把所有伤害吞掉，进入灵魂态。
        if (!this.m_9236_().f_46443_ && amount >= this.m_21223_()) {
            this.enterSoul();
            return false;
        }
        // 走"闪避"分支：吃到攻击时一半概率闪避，飞向攻击者上方并免疫本次伤害。
        if (!this.m_9236_().f_46443_ && this.evasionTicks <= 0 && this.f_19796_.m_188501_() < 0.5f) {
            Entity att = source == null ? null : source.m_7639_();
            // With no attacking entity, the dodge point is HOVER_HEIGHT above the sprite's own
            // position.
            double tx = this.m_20185_(), tz = this.m_20189_(), ty = this.m_20186_() + HOVER_HEIGHT;
            if (att != null) { tx = att.m_20185_(); tz = att.m_20189_(); ty = att.m_20186_() + HOVER_HEIGHT; }
            this.evasionPoint = new Vec3(tx, ty, tz);
            this.evasionTicks = EVASION_TICKS;
            this.zcTriggerDodge(this.f_19796_.m_188499_() ? 1 : 2);
            if (this.m_9236_() instanceof ServerLevel sl) {
                ZcRules.particleAt(sl, ZcRules.particle("poof"), this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 10, 0.3, 0.2, 0.3, 0.05);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), HajimiSounds.ZC_DODGE.get(), SoundSource.NEUTRAL, 0.8f, 1.6f);
            }
            return false;
        }
        // 正常受伤分支：钳制单次伤害上限 12，杜绝"一刀秒"瞬爆。
        boolean ok = super.m_6469_(source, Math.min(amount, 12f));
        // The sprite retaliates only when super reports that damage was taken and the attacker
        // passes isEnemy; friendly or non-Enemy attackers are not targeted.
        if (ok && !this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity att && att != this && isEnemy(att)) {
            this.m_6710_(att);
        }
        return ok;
    }

    /** 灵魂化：吞掉致命伤害，血量置为 1，等待玩家用牛奶桶复活。*/
    private void enterSoul() {
        // Forcing health to 1 and clearing the target leaves the sprite alive but idle, with a
        // small upward push of 0.25. It stays this way until reviveFor runs.
        try {
            this.soul = true;
            this.m_6710_(null);
            this.m_21153_(1.0f);
            this.m_20242_(true);
            this.m_20334_(0, 0.25, 0);
            if (this.m_9236_() instanceof ServerLevel sl) {
                ZcRules.particleAt(sl, ZcRules.particle("poof"), this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 24, 0.4, 0.5, 0.4, 0.08);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12467_, SoundSource.NEUTRAL, 0.8f, 1.4f);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Reports false during the soul state; otherwise the result comes from super.
     */
    @Override
    public boolean m_6097_() {
        return !this.soul && super.m_6097_();
    }

    // ---------- 牛奶桶复活 / 食物喂食 ----------
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A soul accepts only Items.f_42455_, which revives it and returns CONSUME; any other item
        // shows a hint and returns PASS. An active sprite accepts any item whose m_41473_() is
        // non-null: on the server it heals 6 and uses up one item unless the player's
        // m_150110_().f_35937_ is set, and CONSUME is returned on both sides. Other items, or a
        // throwable, fall through to super.
        ItemStack stack = player.m_21120_(hand);
        try {
            if (this.soul) {
                if (stack.m_41720_() == Items.f_42455_) {
                    this.reviveFor(player);
                    return InteractionResult.CONSUME;
                }
                if (player instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("雪原小精灵化作了灵魂，手持牛奶桶右键它即可驯服复活。")
                        .m_130940_(ChatFormatting.AQUA), true);
                }
                return InteractionResult.PASS;
            }
            // 真身态：食物可喂食治疗。
            if (stack.m_41720_().m_41473_() != null) {
                if (!this.m_9236_().f_46443_) {
                    this.m_5634_(6f);
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    ParticleOptions hp = ZcRules.particle("heart");
                    if (this.m_9236_() instanceof ServerLevel sl) {
                        ZcRules.particleAt(sl, hp, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 6, 0.3, 0.3, 0.3, 0.0);
                        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            HajimiSounds.HAJIMI_EAT.get(), SoundSource.NEUTRAL, 0.9f, 1.5f);
                    }
                }
                return InteractionResult.CONSUME;
            }
        } catch (Throwable ignored) {}
        return super.m_6071_(player, hand);
    }

    /**
     * 复活灵魂态并改为绑定给该玩家：血条直接拉满，赋"再生 II" 5 秒。
     * 当 {@code ownerPlayerUuid} 被设置后，跟随与目标扫描都以该玩家为中心。
     */
    private void reviveFor(Player player) {
        // These state changes happen before the try, so if the effect, message or particles fail,
        // the sprite is still revived with full m_21233_() health and the new player owner.
        this.soul = false;
        this.ownerPlayerUuid = player.m_20148_();
        // 不再绑定给元素猫，由玩家绑定接管
        this.ownerCatUuid = null;
        this.m_6710_(null);
        this.m_21153_(this.m_21233_());
        this.m_20242_(true);
        try {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
            if (player instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237113_("雪原小精灵已被你驯服复活，它将与你并肩作战。")
                    .m_130940_(ChatFormatting.AQUA), true);
            }
            if (this.m_9236_() instanceof ServerLevel sl) {
                ParticleOptions p = ZcRules.particle("heart");
                for (int i = 0; i < 3; i++) {
                    ZcRules.particleAt(sl, p, this.m_20185_(), this.m_20186_() + 0.6 + i * 0.2, this.m_20189_(), 6, 0.3, 0.2, 0.3, 0.02);
                }
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12444_, SoundSource.NEUTRAL, 1.0f, 1.3f);
            }
        } catch (Throwable ignored) {}
    }

    // ---------- 辅助：友好/敌对判定 ----------
    /** 友好判定：空、自身、元素猫、梗兽、同类、哈基米。*/
    private boolean isFriendly(Entity e) {
        // Null and the sprite itself count as friendly, so isEnemy rejects them. Other sprites,
        // cats, meme beasts and hajimi are never chosen as targets.
        if (e == null || e == this) return true;
        if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity || e instanceof SnowSpriteEntity || e instanceof HajimiEntity) return true;
        return false;
    }

    /**
     * An enemy must be alive, must fail m_5833_, must not be friendly and must implement Enemy; a
     * throwable yields false.
     */
    private boolean isEnemy(LivingEntity e) {
        try {
            if (e == null || e == this) return false;
            if (!e.m_6084_() || e.m_5833_()) return false;
            if (this.isFriendly(e)) return false;
            // 只有实现 Enemy 接口的生物才视为敌对
            if (e instanceof Enemy) return true;
            return false;
        } catch (Throwable ignored) { return false; }
    }

    /** 优先返回所属玩家；没绑玩家时退回到所属元素猫，元素猫也没了时返回 null。*/
    private LivingEntity currentMaster() {
        // The player UUID is tried first. If that player is not found in this level, the cat UUID
        // is tried instead. Because reviveFor clears the cat, a revived sprite whose player is
        // absent gets null and hovers in place.
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
            if (this.ownerPlayerUuid != null) {
                Entity p = sl.m_8791_(this.ownerPlayerUuid);
                if (p instanceof LivingEntity le) return le;
            }
            if (this.ownerCatUuid != null) {
                Entity c = sl.m_8791_(this.ownerCatUuid);
                if (c instanceof LivingEntity le) return le;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // ---------- 飞行/目标选择 ----------
    private LivingEntity selectTarget() {
        // Target search has three tiers: the current target if it is still a live enemy; the
        // master's own target, which applies only when the master is a Mob, so player masters skip
        // this tier; then the nearest enemy in range. The goals call this every tick.
        try {
            LivingEntity cur = this.m_5448_();
            if (cur != null && cur.m_6084_() && this.isEnemy(cur)) return cur;
            Entity master = this.currentMaster();
            if (master instanceof Mob m) {
                LivingEntity t = m.m_5448_();
                if (t != null && this.isEnemy(t)) return t;
            }
            // 扫描：有拥有方时以拥有方为中心 8 格，否则以自身为中心 6 格。
            Entity anchor = master != null ? master : this;
            double radius = master != null ? 8.0 : 6.0;
            // The box is a cube, and the filter trims it to a sphere. With radius 8, an enemy
            // offset by (7, 0, 7) is inside the box, but its squared distance of 98 is not below
            // 64, so it is excluded.
            AABB box = anchor.m_20191_().m_82400_(radius);
            List<LivingEntity> list = this.m_9236_().m_6443_(LivingEntity.class, box, e -> this.isEnemy(e) && e.m_20280_(anchor) < radius * radius);
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            for (LivingEntity e : list) {
                double d = e.m_20280_(anchor);
                if (d < bd) { bd = d; best = e; }
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The desired velocity is the unit vector toward the target times speed, and the new velocity
     * is 55% of the old one plus 45% of the desired one. Example: at rest, with a target 10 blocks
     * east and speed 0.5, x becomes 0.225, then 0.349, and so on toward 0.5. Within 0.001 of the
     * target, the offset is not scaled, so the velocity mostly decays by 0.55 per call.
     */
    private void flyToward(Vec3 target, double speed) {
        try {
            Vec3 cur = this.m_20184_();
            double dx = target.f_82479_ - this.m_20185_();
            double dy = target.f_82480_ - this.m_20186_();
            double dz = target.f_82481_ - this.m_20189_();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len > 0.001) {
                dx = dx / len * speed;
                dy = dy / len * speed;
                dz = dz / len * speed;
            }
            double sx = cur.f_82479_ * 0.55 + dx * 0.45;
            double sy = cur.f_82480_ * 0.55 + dy * 0.45;
            double sz = cur.f_82481_ * 0.55 + dz * 0.45;
            this.m_20256_(new Vec3(sx, sy, sz));
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            this.m_146922_(yaw);
            this.m_146926_(pitch);
        } catch (Throwable ignored) {}
    }

    /**
     * The bolt launches 0.35 above the sprite and aims at the target's position raised by half of
     * m_20192_(). The caller resets shootCd.
     */
    private void shootIceBolt(ServerLevel sl, LivingEntity target) {
        try {
            HajimiProjectileEntity proj = new HajimiProjectileEntity(HajimiProjectiles.entityType(ProjKind.ICE_BOLT), sl, this, ProjKind.ICE_BOLT);
            // 按目标最大生命值百分比计算伤害
            proj.setPctMaxHpDamage(PCT_MAX_HP);
            double sx = this.m_20185_(), sy = this.m_20186_() + 0.35, sz = this.m_20189_();
            proj.m_6034_(sx, sy, sz);
            proj.m_6686_(target.m_20185_() - sx, (target.m_20186_() + target.m_20192_() * 0.5) - sy, target.m_20189_() - sz, 0.9f, 1.0f);
            sl.m_7967_(proj);
            sl.m_6263_(null, sx, sy, sz, HajimiSounds.PROJ_ICE_LAUNCH.get(), SoundSource.NEUTRAL, 0.8f, 1.5f);
            ZcRules.particleAt(sl, ZcRules.particle("snowflake"), sx, sy, sz, 6, 0.2, 0.2, 0.2, 0.03);
        } catch (Throwable ignored) {}
    }

    /**
     * The swing and m_7327_ come first, and particles appear on the target whether or not the hit
     * landed. The caller sets meleeCd to 16.
     */
    private void meleeAttack(LivingEntity target) {
        try {
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_7327_(target);
            if (this.m_9236_() instanceof ServerLevel sl) {
                ZcRules.particleAt(sl, ZcRules.particle("snowflake"), target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.04);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * The sprite launches at 1.5 along the unit direction, plus a 0.12 lift. Blocks 1, 2 and 3
     * steps ahead of its starting position are tried for breaking. A target within a squared
     * distance of 5 is hit at once; otherwise it is handed to m_8107_. Either way, ramCd becomes
     * 80 to 139 ticks.
     */
    private void doRam(ServerLevel sl, LivingEntity target) {
        try {
            double dx = target.m_20185_() - this.m_20185_();
            double dy = target.m_20186_() - this.m_20186_();
            double dz = target.m_20189_() - this.m_20189_();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len > 0.001) { dx /= len; dy /= len; dz /= len; }
            this.m_20334_(dx * 1.5, dy * 1.5 + 0.12, dz * 1.5);
            // 复用闪避表现来表现冲刺
            this.zcTriggerDodge(this.f_19796_.m_188499_() ? 1 : 2);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12467_, SoundSource.NEUTRAL, 0.9f, 1.1f);
            for (int i = 1; i <= 3; i++) {
                breakBlock(sl, BlockPos.m_274561_(this.m_20185_() + dx * i, this.m_20186_() + dy * i + 0.1, this.m_20189_() + dz * i));
            }
            if (target.m_20280_(this) < 5.0) {
                this.ramHit(sl, target, dx, dz);
            } else {
                this.ramTarget = target;
                this.ramLastD2 = target.m_20280_(this);
                this.ramDirX = dx;
                this.ramDirZ = dz;
            }
            this.ramCd = 80 + this.f_19796_.m_188503_(60);
        } catch (Throwable ignored) {}
    }

    /**
     * Deals 30 damage, knocks the target back by 0.8 of the ram's horizontal direction with 0.35
     * upward, and applies an effect for 60 ticks at amplifier 1.
     */
    private void ramHit(ServerLevel sl, LivingEntity target, double dx, double dz) {
        target.m_6469_(sl.m_269111_().m_269425_(), 30f);
        target.m_20334_(dx * 0.8, 0.35, dz * 0.8);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        ZcRules.particleAt(sl, ZcRules.particle("item_snowball"), target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 18, 0.4, 0.4, 0.4, 0.1);
    }

    /**
     * Air, blocks that zcIsUnbreakableStatic rejects, negative hardness and hardness above
     * RAM_BREAK_HARDNESS are all skipped. Example: hardness 1.5 is removed, but 3.0 stays.
     */
    private void breakBlock(ServerLevel sl, BlockPos p) {
        try {
            BlockState s = sl.m_8055_(p);
            if (s == null || s.m_60795_()) return;
            // 跳过不可破坏方块；硬度上限 = RAM_BREAK_HARDNESS
            if (ElementCatEntity.zcIsUnbreakableStatic(sl, p)) return;
            float h = s.m_60792_(sl, p);
            if (h < 0 || h > RAM_BREAK_HARDNESS) return;
            sl.m_7471_(p, false);
            ZcRules.particleAt(sl, ZcRules.particle("item_snowball"), p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                p.m_123343_() + 0.5, 8, 0.2, 0.2, 0.2, 0.05);
        } catch (Throwable ignored) {}
    }

    // ---------- 声音 ----------
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11791_; }
    /**
     * All three sound hooks return the same sound event.
     */
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11791_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11791_; }

    /**
     * Only the soul flag and the two owner UUIDs are saved; cooldowns, ram, evasion and orbit
     * state go back to their field defaults after a reload.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("spriteSoul", this.soul);
        if (this.ownerCatUuid != null) tag.m_128362_("spriteCatOwner", this.ownerCatUuid);
        if (this.ownerPlayerUuid != null) tag.m_128362_("spritePlayerOwner", this.ownerPlayerUuid);
    }

    /**
     * Each key is read only if it is present, so missing keys leave soul false and the owners
     * unset. The flag is applied again after super.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("spriteSoul")) this.soul = tag.m_128471_("spriteSoul");
        if (tag.m_128403_("spriteCatOwner")) this.ownerCatUuid = tag.m_128342_("spriteCatOwner");
        if (tag.m_128403_("spritePlayerOwner")) this.ownerPlayerUuid = tag.m_128342_("spritePlayerOwner");
        this.m_20242_(true);
    }

    // ---------- 内部 Goal ----------
    private class SpriteCombatGoal extends Goal {
        SpriteCombatGoal() { this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET)); }
        @Override public boolean m_8036_() {
            if (SnowSpriteEntity.this.soul) return false;
            if (SnowSpriteEntity.this.evasionTicks > 0) return false;
            return SnowSpriteEntity.this.selectTarget() != null;
        }
        /**
         * The target is chosen again each tick. The sprite circles at radius 2.6, and since the
         * phase grows by 0.03 rad per tick, one full circle takes about 209 ticks. Closer than 2.2
         * blocks, it drops to 1 block above the target, and beyond 8 blocks it speeds up to 0.75.
         */
        @Override public void m_8037_() {
            if (!(SnowSpriteEntity.this.m_9236_() instanceof ServerLevel sl)) return;
            LivingEntity t = SnowSpriteEntity.this.selectTarget();
            if (t == null || !t.m_6084_()) return;
            SnowSpriteEntity.this.m_6710_(t);
            double d2 = SnowSpriteEntity.this.m_20280_(t);
            double dist = Math.sqrt(d2);
            // Evasion can begin while this goal is already running, so the circling step yields to
            // the evasion steering.
            if (SnowSpriteEntity.this.evasionTicks <= 0) {
                // 绕敌追击：相对目标以 2.6 格半径盘旋，高度高于目标。
                SnowSpriteEntity.this.orbitPhase += 0.03f;
                double ang = SnowSpriteEntity.this.orbitPhase;
                double tx = t.m_20185_() + Math.cos(ang) * 2.6, tz = t.m_20189_() + Math.sin(ang) * 2.6;
                double ty = t.m_20186_() + HOVER_HEIGHT;
                if (dist < 2.2) ty = t.m_20186_() + 1.0;
                Vec3 target = new Vec3(tx, ty, tz);
                SnowSpriteEntity.this.flyToward(target, dist > 8.0 ? 0.75 : 0.5);
            }
            // The distance bands are: bolts from 2.5 blocks (6.25 squared), melee under 2 blocks
            // (4), and rams from 2 to 7 blocks (4 to 49) with a 5% chance per tick once ramCd is
            // zero. At 3 blocks, a bolt and a ram can both fire in the same tick.
            if (d2 >= 6.25 && SnowSpriteEntity.this.shootCd <= 0) {
                SnowSpriteEntity.this.shootIceBolt(sl, t);
                SnowSpriteEntity.this.shootCd = SHOOT_INTERVAL;
            }
            if (d2 < 4.0 && SnowSpriteEntity.this.meleeCd <= 0) {
                SnowSpriteEntity.this.meleeAttack(t);
                SnowSpriteEntity.this.meleeCd = 16;
            }
            if (d2 >= 4.0 && d2 <= 49.0 && SnowSpriteEntity.this.ramCd <= 0 && SnowSpriteEntity.this.f_19796_.m_188501_() < 0.05f) {
                SnowSpriteEntity.this.doRam(sl, t);
            }
        }
    }

    /**
     * Follows the master when no target exists; its claims are MOVE and LOOK only.
     */
    private class SpriteFollowGoal extends Goal {
        SpriteFollowGoal() { this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean m_8036_() {
            if (SnowSpriteEntity.this.soul) return false;
            if (SnowSpriteEntity.this.evasionTicks > 0) return false;
            return SnowSpriteEntity.this.selectTarget() == null;
        }
        /**
         * With no master, the target is the sprite's own position, so its velocity simply decays.
         * Within a squared distance of 5, it hovers 2.2 above the master at speed 0.2; otherwise
         * it circles at radius 1.2, 2.2 above, with the phase growing by 0.05 per tick, at speed
         * 0.7.
         */
        @Override public void m_8037_() {
            try {
                LivingEntity cat = SnowSpriteEntity.this.currentMaster();
                if (cat == null) {
                    // 没有拥有方：原地悬浮。
                    Vec3 here = SnowSpriteEntity.this.m_20182_();
                    SnowSpriteEntity.this.flyToward(here, 0.15);
                    return;
                }
                if (cat.m_20280_(SnowSpriteEntity.this) < 5.0) {
                    // 拥有方距离近：在拥有方头顶浮空游动。
                    Vec3 stay = new Vec3(cat.m_20185_(), cat.m_20186_() + 2.2, cat.m_20189_());
                    SnowSpriteEntity.this.flyToward(stay, 0.2);
                } else {
                    SnowSpriteEntity.this.orbitPhase += 0.05f;
                    Vec3 tp = new Vec3(cat.m_20185_() + Math.cos(SnowSpriteEntity.this.orbitPhase) * 1.2,
                        cat.m_20186_() + 2.2, cat.m_20189_() + Math.sin(SnowSpriteEntity.this.orbitPhase) * 1.2);
                    SnowSpriteEntity.this.flyToward(tp, 0.7);
                }
            } catch (Throwable ignored) {}
        }
    }
}
