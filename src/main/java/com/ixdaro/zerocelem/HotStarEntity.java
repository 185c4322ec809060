/*
 * Runs a Forge pathfinding mob whose stats, chat lines and abilities all come from the Star
 * constant it holds. createAttributes turns the Star numbers into attribute values, and the damage
 * handler passes each hit through dodge and block rolls, the shield, the guard window and the
 * star's reduction. The per-tick handler freezes the mob while downed or sitting; otherwise it
 * counts down the skill cooldown fields, advances any falling whale, decays the combo, applies
 * passives and then casts skills at the current target. Melee hits add combo damage and star
 * effects, and right-click revives, toggles sitting or shows the star's line. Most skills are
 * built from the shared helpers volley, beam, chain, aoeAt and leap.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowMobGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** 热点之星：各具技能的公仔战士，会倒地、坐下，手持复活方块或维新水晶右键可复活。 */
public class HotStarEntity extends PathfinderMob implements ZcCatVisual {

    /**
     * Synced flag. While it is true, the damage handler refuses hits, the tick handler holds the
     * mob in place and counts toward forced death, and right-click offers revival instead of
     * sitting.
     */
    private static final EntityDataAccessor<Boolean> DOWNED =
            SynchedEntityData.m_135353_(HotStarEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced flag toggled by the sit items. While it is true, the priority-0 MOVE goal blocks
     * stroll and follow, and the tick handler skips cooldowns and skills.
     */
    private static final EntityDataAccessor<Boolean> SITTING =
            SynchedEntityData.m_135353_(HotStarEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Packed int read through zcDodgeData and rewritten by zcTriggerDodge. The packing is
     * explained there.
     */
    private static final EntityDataAccessor<Integer> DODGE =
            SynchedEntityData.m_135353_(HotStarEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Per-star data table. The declaration order matters: saves store a star by its ordinal, so
     * inserting or reordering constants changes which star an existing saved entity loads as.
     */
    public enum Star {
        BILIYABO("biliyabo", "毕利亚波", 96, 14, 0.34, 0.85f, 1.00f, 9067051, 13148522, 0.12, "wood_element_block", "毕利亚波！！"),
        BABABOYI("bababoyi", "巴巴博伊", 88, 13, 0.36, 0.80f, 0.95f, 14715438, 16179904, 0.10, "fire_element_block", "巴巴博伊~"),
        DAODUNBOYI("daodun_boyi", "刀盾博伊", 120, 15, 0.30, 0.85f, 1.00f, 10134445, 4081232, 0.25, "metal_element_block", "刀盾在此，休想靠近！"),
        SHOUJIKUANGTU("shouji_kuangtu", "手机狂吐", 70, 12, 0.35, 0.75f, 0.90f, 2541274, 15923967, 0.10, "thunder_element_block", "手机——狂吐！！"),
        CILUO("ciluo", "C罗", 110, 14, 0.38, 0.85f, 1.00f, 12986408, 3046706, 0.12, "fire_element_block", "SIUUUUU！"),
        LIBAI("libai", "李白", 52, 11, 0.33, 0.70f, 0.90f, 16117990, 13214283, 0.08, "water_element_block", "举杯邀明月，对影成三人。"),
        ZUGUOREN("zuguoren", "祖国人", 460, 30, 0.40, 1.00f, 1.20f, 13840175, 1402304, 0.60, "metal_element_block", "我，才是真正的英雄。"),
        ZUOZHU("zuozhu", "佐助", 100, 15, 0.37, 0.80f, 0.95f, 2635155, 6953882, 0.12, "thunder_element_block", "千鸟——！"),
        CHAOJIDIANDA("chaoji_dianda", "超级电大", 64, 18, 0.40, 0.70f, 0.85f, 16635957, 2733814, 0.08, "thunder_element_block", "滋滋滋滋——！"),
        LANSEDAFEIYU("lanse_dafeiyu", "蓝色大肥鱼", 220, 13, 0.30, 1.20f, 1.10f, 2001125, 8508666, 0.20, "water_element_block", "噗————！"),
        LINGDEAY("lingde_ay", "零的ay", 90, 14, 0.36, 0.80f, 0.95f, 6953882, 14162784, 0.12, "thunder_element_block", "零的ay……"),
        XIANGJIAOJUN("xiangjiao_jun", "香蕉君", 95, 13, 0.42, 0.80f, 1.00f, 16361509, 7162945, 0.10, "wood_element_block", "自由の香蕉，参上！"),
        DALIWANG("dali_wang", "大力王", 180, 24, 0.28, 1.00f, 1.20f, 12986408, 16361509, 0.18, "metal_element_block", "我要打十个！"),
        JIROUJINLUN("jirou_jinlun", "肌肉金轮", 150, 17, 0.34, 1.00f, 1.10f, 15906353, 15495072, 0.16, "fire_element_block", "肌肉金轮——！"),
        DIANYAO("dianyao", "电摇小子", 80, 12, 0.38, 0.75f, 0.90f, 7901340, 16635957, 0.10, "thunder_element_block", "电摇嘲讽~"),
        KEMUSAN("kemusan", "科目三", 85, 12, 0.40, 0.80f, 0.95f, 15022389, 16777215, 0.10, "wood_element_block", "丝滑~科目三！"),
        LANSEYAOJI("lanse_yaoji", "蓝色妖姬", 130, 16, 0.44, 0.90f, 1.00f, 1402304, 16766287, 0.14, "metal_element_block", "蓝色妖姬切尔西！"),
        HONGSEFENGBAO("hongse_fengbao", "红色风暴", 140, 17, 0.36, 0.90f, 1.05f, 12986408, 5966346, 0.16, "fire_element_block", "红色风暴，席卷一切！");

        /**
         * hp, atk and speed are base values. createAttributes scales them by 1.2, 1.15 and 1.10,
         * and zcAttack falls back to atk when no positive attack attribute value is available.
         */
        public final String id, display; public final double hp, atk, speed; public final float w, h;
        /**
         * reduction is the fraction removed from damage as amount × (1 − reduction), and it also
         * feeds the armour-like attributes for stars other than ZUGUOREN. reviveBlock is resolved
         * through ZeroCElemMod for revival and messages. line is the chat line shown on a plain
         * right-click.
         */
        public final int eggPrimary, eggSecondary; public final double reduction; public final String reviveBlock; public final String line;
        Star(String id, String display, double hp, double atk, double speed, float w, float h, int ep, int es, double reduction, String reviveBlock, String line) {
            this.id=id; this.display=display; this.hp=hp; this.atk=atk; this.speed=speed; this.w=w; this.h=h;
            this.eggPrimary=ep; this.eggSecondary=es; this.reduction=reduction; this.reviveBlock=reviveBlock; this.line=line;
        }
    }

    /**
     * Holds the default unless the three-argument constructor sets a star, or loaded data holds a
     * valid ordinal.
     */
    public Star star = Star.BILIYABO;

    /**
     * Downed lifetime of 1200 ticks, which is 60 seconds at 20 ticks per second. When it is
     * reached, the tick handler forces death.
     */
    private static final int DOWNED_MAX_TICKS = 20 * 60;
    /**
     * Player damage added up while downed. Reaching this total ends the downed state with a lethal
     * hit.
     */
    private static final float DOWNED_DAMAGE_LIMIT = 300.0F;
    /**
     * Counted only while downed. It is saved and loaded, and revive resets it to 0.
     */
    private int downedTicks;
    /**
     * Player damage added up while downed and compared against DOWNED_DAMAGE_LIMIT. It is saved,
     * and revive clears it.
     */
    private float downedDamage;

    /**
     * Short aliases for the particle types that the effect helpers below pass to the server
     * particle call.
     */
    private static final SimpleParticleType P_POOF = ParticleTypes.f_123813_;
    private static final SimpleParticleType P_SPARK = ParticleTypes.f_175830_;
    private static final SimpleParticleType P_FLAME = ParticleTypes.f_123797_;
    private static final SimpleParticleType P_SOUL_FLAME = ParticleTypes.f_175834_;
    private static final SimpleParticleType P_SMOKE = ParticleTypes.f_123810_;
    private static final SimpleParticleType P_CLOUD = ParticleTypes.f_123796_;
    private static final SimpleParticleType P_SNOW = ParticleTypes.f_175821_;
    private static final SimpleParticleType P_END_ROD = ParticleTypes.f_175833_;
    private static final SimpleParticleType P_SPLASH = ParticleTypes.f_123803_;
    private static final SimpleParticleType P_BUBBLE = ParticleTypes.f_123792_;
    private static final SimpleParticleType P_CRIT = ParticleTypes.f_123798_;

    // ===== 技能计时 =====
    private int skillCd;                 // 主(范围)技能CD
    /**
     * Each ...Cd field is a tick countdown. The tick handler lowers it by one per tick while the
     * mob stands, a skill fires only when its counter is ≤ 0, and firing re-arms the counter.
     */
    private int volleyCd;                // 远程连射CD
    private int beamCd;                  // 光束/重炮CD
    private int whaleCannonCd;           // 蓝色大肥鱼：大嘴水炮 CD
    private int chainCd;                 // 连锁CD(电)
    private int dashCd;                  // 冲锋CD
    private int guardCd;                 // 刀盾格挡CD
    /**
     * Set to 12 on every melee swing for every star. While it is positive, and no shield is up,
     * incoming damage is multiplied by 0.85.
     */
    private int guardWindow;             // >0 时受击减伤

    /**
     * Set to 10 by a DAODUNBOYI swing and to 50 by its guard skill. It is read only in the
     * DAODUNBOYI branch of the damage handler.
     */
    private int shieldUp;               // >0 时刀盾开盾
    /**
     * Reset to 40 after each landed melee hit. When it counts down to 0, comboCount and
     * comboTarget are cleared.
     */
    private int comboWindow;             // >0 时连段衔接有追打

    /**
     * Runs from 1 to 3 while the same target keeps being hit within the window. A count of 3
     * forces a crit.
     */
    private int comboCount;
    private int hoverCd;                 // 祖国人跳跃CD
    private int smashCd;                 // 祖国人砸地CD

    /**
     * Compared by identity with the next melee target to decide whether the combo continues or
     * restarts at 1.
     */
    private LivingEntity comboTarget;
    /**
     * Falling blocks of the current whale. whaleTick prunes them, and the list emptying is what
     * triggers the impact.
     */
    private final List<FallingBlockEntity> whaleBlocks = new ArrayList<>();
    /**
     * Ground point of the current whale. It supplies the landing height test and the centre of the
     * impact.
     */
    private Vec3 whaleImpact = null;
    /**
     * Ticks since the last whaleFall. Once it passes 80, every remaining block is dropped from
     * tracking.
     */
    private int whaleAge = 0;

    /**
     * Leaves star at BILIYABO unless loaded data replaces it.
     */
    public HotStarEntity(EntityType<? extends PathfinderMob> t, Level l) { super(t, l); }
    /**
     * Sets the chosen star after the superclass constructor has run.
     */
    public HotStarEntity(EntityType<? extends PathfinderMob> t, Level l, Star s) { super(t, l); this.star = s; }

    /**
     * Builds attributes from a Star. For example, BILIYABO gets f_22276_ = 96 × 1.2 = 115.2,
     * f_22279_ = 0.34 × 1.10 = 0.374, f_22281_ = 14 × 1.15 = 16.1, and a fixed 1.6 for f_22283_.
     */
    public static AttributeSupplier.Builder createAttributes(Star s) {
        AttributeSupplier.Builder b = Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, s.hp * 1.2)
                .m_22268_(Attributes.f_22279_, s.speed * 1.10)
                .m_22268_(Attributes.f_22281_, s.atk * 1.15)
                .m_22268_(Attributes.f_22283_, 1.6);
        // ZUGUOREN ignores its reduction here and gets fixed values of 60, 24, 12 and 1.0.
        if (s == Star.ZUGUOREN) {
            b = b.m_22268_(Attributes.f_22277_, 60.0).m_22268_(Attributes.f_22284_, 24.0)
                    .m_22268_(Attributes.f_22285_, 12.0).m_22268_(Attributes.f_22278_, 1.0);
        } else {
            // The other stars derive three values from reduction. DAODUNBOYI at 0.25 gives 10.5,
            // 4.0 and min(0.9, 0.25) = 0.25; LIBAI at 0.08 gives 5.4, 1.96 and 0.114. No listed
            // star other than ZUGUOREN reaches the 0.9 cap.
            b = b.m_22268_(Attributes.f_22277_, 26.0).m_22268_(Attributes.f_22284_, s.reduction * 30 + 3)
                    .m_22268_(Attributes.f_22285_, s.reduction * 12 + 1)
                    .m_22268_(Attributes.f_22278_, Math.min(0.9, s.reduction * 0.8 + 0.05));
        }
        return b;
    }

    @Override
    protected void m_8097_() {
        // The superclass entries are registered first, then this class adds its three synced
        // values, each with a default.
        super.m_8097_();
        this.f_19804_.m_135372_(DOWNED, false);
        this.f_19804_.m_135372_(SITTING, false);
        this.f_19804_.m_135372_(DODGE, 0);    // 闪避计数：低位为类型，高位为代次
    }

    /**
     * Returns the packed value unchanged, so the caller unpacks the type and the counter.
     */
    @Override public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }
    @Override public void zcTriggerDodge(int type) {
        // Keeps a counter in the bits above 4 and the type in the low 2 bits, since the type is
        // masked with 0x3. For example, 0x23 (counter 2, type 3) followed by a trigger of type 1
        // gives counter 3 and value 0x31. Bits 2–3 stay zero, and every trigger changes the value
        // even when the type repeats.
        int gen = (this.f_19804_.m_135370_(DODGE) >>> 4) + 1;
        this.f_19804_.m_135381_(DODGE, (gen << 4) | (type & 0x3));
    }

    @Override
    protected void m_8099_() {
        // Goals in f_21345_ run by priority, and a lower number wins when flags conflict.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // 坐下时占住移动，闲逛与跟随都起不来
        this.f_21345_.m_25352_(0, new Goal() {
            { this.m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
            // The only start condition is isSitting(). The goal does nothing else, so its whole
            // effect is holding the MOVE flag at priority 0, ahead of the melee, stroll and follow
            // goals.
            @Override public boolean m_8036_() { return HotStarEntity.this.isSitting(); }
        });
        // Melee chase at a 1.15 speed factor. Its hits reach m_7327_ below, where combos and star
        // effects are applied.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15D, true));
        // Idle wandering at 0.9. It cannot start while the sitting goal holds MOVE.
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        // 跟随附近的生物
        this.f_21345_.m_25352_(3, new FollowMobGoal(this, 1.0D, 3.0F, 7.0F));
        // Look goals at priorities 4 and 5 only turn the head, so they keep running even while the
        // mob sits.
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));

        // Target selection has three entries. Retaliation comes first, passing the three allied
        // classes to m_26044_. Next comes the nearest Mob within 16 that implements Enemy and is
        // not allied. Last, for ZUGUOREN only, comes any live Mob within 24 that is not allied,
        // not an ArmorStand and does not pass m_5833_. The star check sits inside the predicate,
        // so it is re-evaluated on each search.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this).m_26044_(
                HotStarEntity.class, ElementCatEntity.class, MemeBeastEntity.class));
        // 主动攻击敌对怪物
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this,
                Mob.class, 16, true, false,
                e -> e instanceof Enemy
                        && !(e instanceof HotStarEntity) && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity)));

        // 祖国人：攻击周围任意生物（同伴与盔甲架除外）
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this,
                Mob.class, 24, true, false,
                e -> star == Star.ZUGUOREN && e != this && e.m_6084_() && !e.m_5833_()
                        && !(e instanceof HotStarEntity) && !(e instanceof ElementCatEntity)
                        && !(e instanceof MemeBeastEntity) && !(e instanceof ArmorStand)));
    }

    // ===== 存档：记住 星系/倒地/坐下 =====
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves the star as its ordinal, the two flags, and the downed counters, so a downed mob
        // resumes its timer and damage total after reloading.
        super.m_7380_(tag);
        tag.m_128405_("Star", star.ordinal());
        tag.m_128379_("Downed", this.isDowned());
        tag.m_128379_("Sitting", this.isSitting());
        tag.m_128405_("DownedTicks", downedTicks);
        tag.m_128350_("DownedDamage", downedDamage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // The superclass data is read first, then this class's keys.
        super.m_7378_(tag);
        Star[] all = Star.values();
        // A missing key reads as 0, which is BILIYABO. An ordinal outside the table leaves the
        // current star unchanged.
        int si = tag.m_128451_("Star");
        if (si >= 0 && si < all.length) star = all[si];
        // The flags go through the setters, so clients receive the restored downed and sitting
        // states.
        this.setDowned(tag.m_128471_("Downed"));
        this.setSitting(tag.m_128471_("Sitting"));
        this.downedTicks = tag.m_128451_("DownedTicks");
        this.downedDamage = tag.m_128457_("DownedDamage");
    }

    /**
     * Reads the synced value, so it is valid on both client and server.
     */
    public boolean isDowned() { return this.f_19804_.m_135370_(DOWNED); }
    public void setDowned(boolean v) { this.f_19804_.m_135381_(DOWNED, v); }
    public boolean isSitting() { return this.f_19804_.m_135370_(SITTING); }
    public void setSitting(boolean v) { this.f_19804_.m_135381_(SITTING, v); }
    /**
     * Answers false for every distance passed in.
     */
    @Override public boolean m_6785_(double distance) { return false; }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // A mob already at zero health accepts no further hits.
        if (this.m_21223_() <= 0.0F) return false;
        // Damage whose m_7639_ is this mob itself is refused.
        if (src != null && src.m_7639_() == this) return false;
        // While downed, no hit harms the mob directly. Only player damage is counted, and every
        // path here returns false unless the cap is reached.
        if (this.isDowned()) {
            if (src.m_7639_() instanceof Player p) {
                downedDamage += amount;
                // Example: hits of 120, 120 and 80 from players total 320, which is at least 300.
                // The flag is cleared first so the recursive call takes the normal path, and true
                // damage of current health plus 100 then kills.
                if (downedDamage >= DOWNED_DAMAGE_LIMIT) {
                    this.setDowned(false);
                    return super.m_6469_(this.zcTrueDamage(), this.m_21223_() + 100.0f);
                }
                // Below the cap, the attacking player sees the running total, for example "累计补刀
                // 120/300", and the revive items.
                p.m_5661_(Component.m_237113_(star.display + " 已是倒地状态（累计补刀 " + (int) downedDamage + "/" + (int) DOWNED_DAMAGE_LIMIT + "）。手持【维新水晶】或【" + ZeroCElemMod.blockDisplay(star.reviveBlock) + "】右键可复活").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }
        Entity attacker = src.m_7639_();
        // Only positive amounts run the dodge, block, shield and reduction steps. Anything else
        // goes to the superclass unchanged at the end.
        if (!(amount <= 0.0F) && attacker != this) {
            // A successful dodge or block roll in ZcRules cancels the hit entirely before any
            // reduction is applied.
            if (ZcRules.rollDodge(this, src)) return false;
            if (ZcRules.rollBlock(this, amount)) return false;
            // With the shield up, a living attacker takes true damage of 40% of this mob's attack,
            // passed through capHit, and the incoming amount drops to 20%.
            if (this.star == Star.DAODUNBOYI && this.shieldUp > 0) {
                if (attacker instanceof LivingEntity _atk) {
                    _atk.m_6469_(this.zcTrueDamage(), ZcRules.capHit(this.zcAttack() * 0.40f));
                    this.zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.9D, this.m_20189_(), 10, 0.25D, 0.3D, 0.25D, 0.05D);
                }
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 1.0f);
                amount *= 0.20f;
            } else if (this.guardWindow > 0) {
                amount *= 0.85f;
            }
            // Star reduction is applied last, then capHit. Example: 20 damage to DAODUNBOYI with
            // the shield up gives 20 × 0.2 × 0.75 = 3. A BILIYABO in its guard window gives 20 ×
            // 0.85 × 0.88 = 14.96.
            boolean ok = super.m_6469_(src, ZcRules.capHit(amount * (float) (1.0D - this.star.reduction)));
            // On a successful hit from a living attacker, it becomes the target only if none is
            // set, and nearby allies are alerted in any case.
            if (ok && attacker instanceof LivingEntity _living
                    && attacker != this && !this.m_5833_()) {
                if (this.m_5448_() == null) this.m_6710_(_living);
                alertFriends(this.sl(), _living);
            }
            return ok;
        }
        return super.m_6469_(src, amount);
    }

    /**
     * Returns null on the client side. alertFriends treats null as a reason to do nothing.
     */
    private ServerLevel sl() {
        return this.m_9236_() instanceof ServerLevel sl ? sl : null;
    }

    @Override
    public void m_6667_(DamageSource src) {
        // The superclass death logic runs first. Drops, corpse and messages follow only on the
        // server.
        super.m_6667_(src);
        if (this.m_9236_().f_46443_) return;
        // Deaths whose source carries this tag skip the drops, the corpse, the effects and the
        // messages.
        if (src.m_269533_(DamageTypeTags.f_268738_)) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Drops under the "star" category, then leaves a ZcCatCorpseEntity carrying the star's id,
        // name, revive block and facing.
        ZcDrops.drop(level, "star", this.star.id, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
        ZcCatCorpseEntity.spawnAt(level, 2, this.star.id, this.star.display, this.star.reviveBlock, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_());
        this.zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 24, 0.4D, 0.4D, 0.4D, 0.08D);
        this.zcStarParticles(this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 22);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.0F, 0.8F);
        // Compares squared distance, so 4096 means players within 64 blocks get the message.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(this) < 64.0 * 64.0) p.m_5661_(Component.m_237113_(this.star.display + "倒下了……手持【维新水晶】右键它的身体即可复活").m_130940_(ChatFormatting.GRAY), false);
        }
    }

    /**
     * Pulls allies within 10 blocks of this mob's bounds onto the attacker.
     */
    private void alertFriends(ServerLevel level, LivingEntity target) {
        if (level == null || target == null) return;
        AABB box = this.m_20191_().m_82400_(10.0);
        List<PathfinderMob> mates = level.m_6443_(PathfinderMob.class, box,
                e -> e != null && e.m_6084_() && e.m_5448_() == null
                        && (e instanceof HotStarEntity || e instanceof ElementCatEntity || e instanceof MemeBeastEntity));
        // The filter admits only live allies with no target, so allies already fighting keep their
        // own targets.
        for (PathfinderMob mate : mates) mate.m_6710_(target);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Checks run in a fixed order: downed revival first, then the sit toggle, then the chat
        // line.
        ItemStack held = player.m_21120_(hand);

        // —— 倒地：手持维新水晶 / 重生方块复活 ——
        if (this.isDowned()) {
            // The state changes only on the server, but both sides return SUCCESS so the client
            // also reports the click as handled.
            if (zcReviveTrigger(held)) {
                if (!this.m_9236_().f_46443_) {
                    // Consumes one item unless the player's m_150110_().f_35937_ flag is set.
                    if (!player.m_150110_().f_35937_) held.m_41774_(1);
                    this.revive(player, player.m_7755_().getString());
                }
                return InteractionResult.SUCCESS;
            }
            // Any other item on a downed mob only shows the hint and returns PASS.
            player.m_5661_(Component.m_237113_(star.display + " 倒地了。手持【" + ZeroCElemMod.blockDisplay(star.reviveBlock) + "】或【维新水晶】右键可复活").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.PASS;
        }

        // —— 手持坐下物品：切换坐下/站起；否则只报台词 ——
        if (zcSitTrigger(held)) {
            // Toggles on the server only. Entering the sitting state also clears the target so the
            // mob stops fighting at once.
            if (!this.m_9236_().f_46443_) {
                this.setSitting(!this.isSitting());
                if (this.isSitting()) {
                    this.m_6710_(null);
                    this.zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 10, 0.25D, 0.2D, 0.25D, 0.02D);
                    player.m_5661_(Component.m_237113_(star.display + " 坐下了").m_130940_(ChatFormatting.AQUA), true);
                } else {
                    player.m_5661_(Component.m_237113_(star.display + " 站起来了").m_130940_(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Any item that is neither a revive nor a sit trigger, including an empty hand, just shows
        // the star's line.
        if (!this.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_("[" + star.display + "] " + star.line).m_130940_(ChatFormatting.YELLOW), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Accepts the shared crystal or the star's own revive block item. A null or empty stack, or a
     * lookup that returns null, does not match.
     */
    private boolean zcReviveTrigger(ItemStack held) {
        if (held == null || held.m_41619_()) return false;
        Item crystal = this.getCrystal();
        if (crystal != null && held.m_150930_(crystal)) return true;
        Item blk = ZeroCElemMod.blockItem(this.star.reviveBlock);
        return blk != null && held.m_150930_(blk);
    }

    /**
     * Accepts three vanilla items or the crystal. Because the downed branch is checked first, the
     * crystal revives a downed mob and toggles sitting on a standing one.
     */
    private boolean zcSitTrigger(ItemStack held) {
        if (held == null || held.m_41619_()) return false;
        if (held.m_150930_(Items.f_42437_)) return true;
        if (held.m_150930_(Items.f_42438_)) return true;
        if (held.m_150930_(Items.f_42678_)) return true;
        Item crystal = this.getCrystal();
        return crystal != null && held.m_150930_(crystal);
    }

    /**
     * Clears the downed flag and both counters, then restores health to the m_21233_ value before
     * the visual and sound effects.
     */
    private void revive(Player player, String playerName) {
        this.setDowned(false); downedTicks = 0; downedDamage = 0.0F;
        this.m_21153_(this.m_21233_()); this.m_5634_(0.0F);
        if (this.m_9236_() instanceof ServerLevel level) {
            this.zcParticles(P_END_ROD, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 34, 0.35D, 0.5D, 0.35D, 0.1D);
            this.zcStarParticles(this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 26);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12447_, SoundSource.NEUTRAL, 1.0F, 1.2F);
        }
        player.m_5661_(Component.m_237113_(star.display + " 被【" + playerName + "】复活了！").m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Returns 999 for a null entity, which is beyond every skill range used below (at most 14).
     */
    private double zcDist(Entity e) { return e == null ? 999.0 : Math.sqrt(this.m_20280_(e)); }

    @Override
    public boolean m_7327_(Entity target) {
        // A null or self target is cleared, and the swing is refused.
        if (target == null || target == this) { this.m_6710_(null); return false; }
        // 近战：挥手；刀盾博伊攻击时短暂开盾
        this.m_6674_(InteractionHand.MAIN_HAND);
        // Every swing opens a 12-tick guard window. A DAODUNBOYI swing also raises its shield for
        // 10 ticks.
        if (star == Star.DAODUNBOYI) shieldUp = 10;
        guardWindow = 12;
        // Combo and star effects apply only when the superclass hit succeeds and the level is a
        // ServerLevel.
        boolean ok = super.m_7327_(target);
        if (ok && !this.m_9236_().f_46443_) {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return ok;
            if (target instanceof LivingEntity living) {
                // —— 三连击段 ——
                if (comboTarget == living && comboWindow > 0) {
                    comboCount = Math.min(3, comboCount + 1);
                } else {
                    comboTarget = living;
                    comboCount = 1;
                }
                comboWindow = 40;
                float base = this.zcAttack();
                // A third combo hit is always a crit. Before that, each hit has a 16% chance.
                boolean crit = comboCount >= 3 || this.f_19796_.m_188500_() < 0.16f;
                // Example with base 16.1: a second hit without a crit adds 0.12 × 16.1 = 1.932. A
                // third hit adds 0.5 × 16.1 + 2 × 0.12 × 16.1 = 11.914, plus 20% true damage of
                // 3.22.
                float extra = base * (crit ? 0.5f : 0.0f) + (comboCount - 1) * base * 0.12f;
                // f_19802_ is zeroed before each extra hit, as in volley and beam.
                if (extra > 0.0F) { living.f_19802_ = 0; living.m_6469_(this.zcMobDamage(), ZcRules.capHit(extra)); }
                if (crit) { living.f_19802_ = 0; living.m_6469_(this.zcTrueDamage(), ZcRules.capHit(base * 0.20f)); }
                zcStrikeFeedback(sl, living, crit);
                starOnHit(sl, living, crit);
            }
        }
        return ok;
    }

    /**
     * Plays sound and particles at 60% of the target's eye height, then sets the target's velocity
     * away from this mob.
     */
    private void zcStrikeFeedback(ServerLevel level, LivingEntity target, boolean crit) {
        double x = target.m_20185_(), y = target.m_20186_() + target.m_20192_() * 0.6D, z = target.m_20189_();
        level.m_6263_(null, x, y, z, crit ? SoundEvents.f_12090_ : SoundEvents.f_12313_,
                SoundSource.HOSTILE, 0.9f, crit ? 0.85f : 1.0f);
        zcParticles(P_POOF, x, y, z, crit ? 12 : 6, 0.25D, 0.3D, 0.25D, 0.03D);
        zcStarParticles(x, y, z, crit ? 8 : 4);
        // Horizontal speed is 0.30 with 0.12 upward on a normal hit, and 0.65 with 0.28 upward on
        // a crit.
        Vec3 back = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double kb = crit ? 0.65 : 0.30;
        target.m_20334_(back.f_82479_ * kb, crit ? 0.28 : 0.12, back.f_82481_ * kb);
    }

    @Override
    public void m_8107_() {
        // The superclass step runs first. Everything after it is server-only.
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A target of itself is dropped before any skill logic can use it.
        if (this.m_5448_() == this) this.m_6710_(null);

        // While downed, the mob loses its target and horizontal velocity each tick and counts
        // toward DOWNED_MAX_TICKS. The early return also freezes every cooldown.
        if (this.isDowned()) {
            this.m_6710_(null);
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            downedTicks++;
            // Reaching 1200 ticks ends in the same lethal true-damage hit as the damage cap.
            // Otherwise smoke appears every 20 ticks.
            if (downedTicks >= DOWNED_MAX_TICKS) { this.setDowned(false); super.m_6469_(this.zcTrueDamage(), this.m_21223_() + 100.0f); }
            else if (this.f_19797_ % 20 == 0) this.zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 3, 0.2D, 0.15D, 0.2D, 0.01D);
            return;
        }
        // While sitting, the mob also returns early, so cooldowns, combo decay, whaleTick, regen,
        // passives and skills all pause.
        if (this.isSitting()) {
            this.m_6710_(null);
            if (this.f_19797_ % 30 == 0) this.zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 2, 0.15D, 0.1D, 0.15D, 0.01D);
            return;
        }

        // Cooldowns drop only on ticks the mob is standing, so time spent sitting or downed does
        // not shorten them.
        if (skillCd > 0) skillCd--;
        if (volleyCd > 0) volleyCd--;
        if (beamCd > 0) beamCd--;
        if (whaleCannonCd > 0) whaleCannonCd--;
        if (chainCd > 0) chainCd--;
        if (dashCd > 0) dashCd--;
        if (guardCd > 0) guardCd--;
        if (guardWindow > 0) guardWindow--;
        if (shieldUp > 0) shieldUp--;
        if (hoverCd > 0) hoverCd--;
        if (smashCd > 0) smashCd--;

        // Advances the falling whale blocks every standing tick, and lands the impact once they
        // are all gone.
        whaleTick(level);

        // Combo state is cleared on the tick the window reaches 0.
        if (comboWindow > 0) { comboWindow--; if (comboWindow <= 0) { comboCount = 0; comboTarget = null; } }

        // 全员慢速回血
        ZcRules.regen(this, this.f_19797_, 2.0f, this.isDowned());

        // Passives run every standing tick, with or without a target. Each star decides by tick
        // modulo.
        starPassive(level);

        // Skills are cast only at a target that is still alive.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        starSkill(level, target);
    }

    /**
     * Does nothing off the server. The second overload uses a spread of 0.25 and a speed of 0.03.
     */
    private void zcParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (this.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(type, x, y, z, count, dx, dy, dz, speed);
    }
    private void zcParticles(ParticleOptions type, double x, double y, double z, int count) {
        zcParticles(type, x, y, z, count, 0.25D, 0.25D, 0.25D, 0.03D);
    }

    // ===== 各星系被动 =====
    private void starPassive(ServerLevel level) {
        // Uses the tick count modulo a period. For LANSEYAOJI, the 20 * 6 argument outlasts the
        // 90-tick period, so the effect is renewed before it runs out. LIBAI uses 20 * 5 against a
        // period of 120, leaving a gap.
        int t = this.f_19797_;
        switch (star) {
            case LANSEYAOJI -> { if (t % 90 == 0) ZcRules.fx(this, "speed", 20 * 6, 2, true, false, false); }
            case KEMUSAN -> { if (t % 100 == 0) ZcRules.fx(this, "speed", 20 * 6, 1, true, false, false); }
            case XIANGJIAOJUN -> { if (t % 100 == 0) ZcRules.fx(this, "speed", 20 * 6, 1, true, false, false); }
            case JIROUJINLUN -> { if (this.m_5448_() != null && t % 120 == 0) ZcRules.fx(this, "strength", 20 * 5, 0, true, false, false); }
            case LANSEDAFEIYU -> { if (t % 120 == 0) this.m_5634_(2.0F); }
            case LIBAI -> { if (t % 120 == 0) ZcRules.fx(this, "speed", 20 * 5, 0, true, false, false); }
            // ZUGUOREN renews strength, resistance and regeneration every 100 ticks. The strength
            // and resistance arguments of 140 ticks cover the period.
            case ZUGUOREN -> { if (t % 100 == 0) { ZcRules.fx(this, "strength", 20 * 7, 1, false, false, false); ZcRules.fx(this, "resistance", 20 * 7, 1, false, false, false); ZcRules.fx(this, "regeneration", 20 * 4, 0, false, false, false); } }
            default -> { }
        }
    }

    // ===== 命中附加 =====
    private void starOnHit(ServerLevel level, LivingEntity target, boolean crit) {
        // mul is 1 only on a crit and is used only as LIBAI's weakness level.
        int mul = crit ? 1 : 0;
        // Unit vector from this mob to the target, used as the push direction for CILUO,
        // LANSEDAFEIYU, ZUGUOREN and DALIWANG.
        Vec3 push = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        switch (star) {
            // These extras come after the combo damage. Cases that add true damage zero f_19802_
            // first so the extra hit registers.
            case BILIYABO -> { target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0, false, true)); target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(2.5f)); }
            case BABABOYI -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(2.0f)); ZcRules.fx(this, "speed", 50, 0, true, false, false); }
            case DAODUNBOYI -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(2.5f)); }
            case SHOUJIKUANGTU -> ZcRules.fx(target, "glowing", 80, 0, false, false, false);
            case CILUO -> target.m_20334_(push.f_82479_ * 0.5, 0.2, push.f_82481_ * 0.5);
            case LANSEYAOJI -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(2.5f)); }
            case KEMUSAN -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, true));
            case XIANGJIAOJUN -> ZcRules.fx(target, "nausea", 60, 0, false, true, true);
            case JIROUJINLUN -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(3.0f)); }
            case LANSEDAFEIYU -> { target.m_20334_(push.f_82479_ * 0.4, 0.35, push.f_82481_ * 0.4); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, true)); }
            case LIBAI -> { if (this.f_19796_.m_188500_() < 0.6f) ZcRules.fx(target, "weakness", 80, mul, false, true, true); }
            case LINGDEAY -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(4.0f)); }
            // Flings the target, sets it alight and adds 8 true damage (12 on a crit). It then
            // tries to break 18 blocks, 3 × 3 on two layers at the target's feet, with hardness
            // below 6.
            case ZUGUOREN -> {
                target.m_20334_(push.f_82479_ * 0.85, 0.42, push.f_82481_ * 0.85);
                target.m_20254_(3);                          // 必烧
                target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(crit ? 12.0f : 8.0f));
                int bx = (int) Math.floor(target.m_20185_()), by = (int) Math.floor(target.m_20186_()), bz = (int) Math.floor(target.m_20189_());
                for (int dy = 0; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) zcBreakSofter(level, new BlockPos(bx + dx, by + dy, bz + dz), 6.0f);
                zcParticles(P_FLAME, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 18, 0.5D, 0.4D, 0.5D, 0.06D);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.1f, 0.7f);
            }
            case ZUOZHU -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, false, true));
            case CHAOJIDIANDA -> { target.f_19802_ = 0; target.m_6469_(this.zcTrueDamage(), ZcRules.capHit(2.5f)); zcParticles(P_SPARK, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 8, 0.2D, 0.2D, 0.2D, 0.05D); }
            case DALIWANG -> target.m_20334_(push.f_82479_ * 0.95, 0.38, push.f_82481_ * 0.95);
            case DIANYAO -> ZcRules.fx(target, "nausea", 60, 0, false, true, true);
            case HONGSEFENGBAO -> target.m_20254_(4);
            default -> {}
        }
    }

    // ===== 各星系技能 =====
    private void starSkill(ServerLevel level, LivingEntity target) {
        // These values are computed once per tick and shared by all the cases below.
        double dist = zcDist(target);
        // Fraction of max health, for example 40/115.2 ≈ 0.35. SHOUJIKUANGTU and the ZUGUOREN beam
        // cooldown use it.
        float hpRatio = this.m_21223_() / this.m_21233_();
        Vec3 eye = mouth(); // 大嘴起点
        // Aim point at 55% of the target's eye height. aim is the unit vector from the mouth to
        // it.
        Vec3 tc = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20192_() * 0.55, target.m_20189_());
        Vec3 aim = tc.m_82546_(eye).m_82541_();
        // Each case tests its own cooldowns, so stars with two abilities can fire both on the same
        // tick when both ranges match.
        switch (star) {
            // —— 手机狂吐：残血爆发 ——
            case SHOUJIKUANGTU -> {
                // Fires only below half health and within 10 blocks, then re-arms for 130 ticks.
                if (skillCd <= 0 && hpRatio < 0.5f && dist <= 10) {
                    skillCd = 130;
                    level.m_8767_(P_END_ROD, this.m_20185_(), this.m_20186_() + 0.9D, this.m_20189_(), 40, 0.6D, 0.5D, 0.6D, 0.15D);
                    ZcRules.fx(target, "blindness", 60, 0, false, true, true);
                    ZcRules.fx(target, "glowing", 20 * 5, 0, false, false, false);
                    ZcRules.fx(this, "speed", 20 * 6, 1, false, false, false);
                    ZcRules.fx(this, "strength", 20 * 6, 0, false, false, false);
                    volley(level, target, 6, P_END_ROD, 2.0f, 1.0D, 1.6D, SoundEvents.f_12049_, 0.7f);
                }
            }
            // —— C罗：远程连射 ——
            case CILUO -> {
                // Five direct hits of 2.5 each, passed through capHit, every 80 ticks.
                if (volleyCd <= 0 && dist <= 11) {
                    volleyCd = 80;
                    volley(level, target, 5, P_END_ROD, 2.5f, 0.8D, 2.0D, SoundEvents.f_11862_, 0.8f);
                }
            }
            // —— 李白：吟诗 → 目标虚弱；自身加速 ——
            case LIBAI -> {
                if (skillCd <= 0 && dist <= 10) {
                    skillCd = 110;
                    // The same five lines are rebuilt on each cast.
                    String[] lines = {"仰天大笑出门去，我辈岂是蓬蒿人！", "天生我材必有用，千金散尽还复来。", "十步杀一人，千里不留行！",
                            "举杯浇愁愁更愁，抽刀断水水更流。", "安能摧眉折腰事权贵，使我不得开心颜！"};
                    for (ServerPlayer p : level.m_6443_(
                            ServerPlayer.class, this.m_20191_().m_82400_(12.0), pp -> pp.m_6084_())) {
                        for (int i = 0; i < 3; i++) {
                            // The random value is below 1, so the index is 0–4. Each nearby player
                            // gets three picks, which may repeat.
                            String s = lines[(int) (this.f_19796_.m_188500_() * lines.length)];
                            p.m_5661_(Component.m_237113_("[" + star.display + "吟] " + s).m_130940_(ChatFormatting.GRAY), false);
                        }
                    }
                    ZcRules.fx(target, "weakness", 20 * 6, 1, false, true, true);
                    ZcRules.fx(this, "speed", 20 * 5, 1, true, false, false);
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11739_, SoundSource.HOSTILE, 1.0f, 0.9f);
                }
            }
            // —— 祖国人：跃击、双重光束、砸地 ——
            // 01 跳跃（远距离才起跳）
            case ZUGUOREN -> {
                // Leaping needs distance over 7 and smashing needs 6 or less, so the two never
                // fire on the same tick. The beam can pair with either.
                if (hoverCd <= 0 && dist > 7) {
                    hoverCd = 50;
                    leap(target, 1.15, 0.75);
                }
                // 02 大嘴双重火焰光束（残血时冷却更短）
                if (beamCd <= 0 && dist <= 13) {
                    // Re-arms for 50 ticks below 40% health, otherwise for 80.
                    beamCd = hpRatio < 0.4f ? 50 : 80;
                    // Two beams at offsets 0.23 apart vertically. The first deals 30 plus 8 true
                    // damage with burning and f_19597_. The second deals 22 with burning. Both
                    // break blocks softer than 6.
                    beam(level, eye.m_82492_(0, 0.18, 0), aim, 13.0, 1.0, P_FLAME, 30.0f, true, 6.0f, tt -> {
                        tt.m_20254_(4); tt.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20 * 3, 1, false, true)); tt.f_19802_ = 0; tt.m_6469_(this.zcTrueDamage(), ZcRules.capHit(8.0f));
                    });
                    beam(level, eye.m_82492_(0, -0.05, 0), aim, 13.0, 1.0, P_SOUL_FLAME, 22.0f, true, 6.0f, tt -> tt.m_20254_(3));
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11862_, SoundSource.HOSTILE, 1.4f, 0.6f);
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11863_, SoundSource.HOSTILE, 1.2f, 0.7f);
                }
                // 03 砸地：毁软方块 + 范围伤害 + 击飞
                if (smashCd <= 0 && dist <= 6) {
                    // Leaps at the target, then smashes around it.
                    smashCd = 90;
                    leap(target, 1.20, 0.55);
                    zuguorenSmash(level, target);
                }
            }
            // —— 毕利亚波：冲锋扑击 + 减速 ——
            case BILIYABO -> {
                // Dash-pounce between 4 and 12 blocks. For BILIYABO the hit is 0.6 × 16.1 = 9.66
                // before capHit.
                if (dashCd <= 0 && dist >= 4 && dist <= 12) {
                    dashCd = 70; leap(target, 1.35, 0.42);
                    target.m_6469_(this.zcMobDamage(), ZcRules.capHit(this.zcAttack() * 0.6f));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, true));
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11787_, SoundSource.HOSTILE, 1.1f, 0.9f);
                }
            }
            // —— 巴巴博伊：连续远程攻击 ——
            case BABABOYI -> {
                // Eight hits of 1.5 each, every 70 ticks.
                if (volleyCd <= 0 && dist <= 12) {
                    volleyCd = 70;
                    volley(level, target, 8, P_CRIT, 1.5f, 0.6D, 1.2D, SoundEvents.f_11862_, 1.4f);
                }
            }
            // —— 刀盾博伊：全开刀盾 ——
            case DAODUNBOYI -> {
                // Raises the shield for 50 ticks. The damage handler then reflects and cuts hits
                // to 20% until it runs out.
                if (guardCd <= 0 && dist <= 8) {
                    guardCd = 120;
                    shieldUp = 50;
                    this.m_6674_(InteractionHand.MAIN_HAND);
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }
            }
            // —— 蓝色妖姬：冲锋 + 连射 ——
            case LANSEYAOJI -> {
                // Dash and volley share one trigger and both cooldowns are set to 55.
                if (dashCd <= 0 && dist >= 4 && dist <= 12) {
                    dashCd = 55; volleyCd = 55;
                    leap(target, 1.7, 0.35);
                    volley(level, target, 6, P_CRIT, 1.5f, 0.5D, 1.0D, SoundEvents.f_11862_, 1.2f);
                }
            }
            // —— 科目三：丝滑法阵 + 加速 ——
            case KEMUSAN -> {
                // Pulse centred on itself: radius 3, 7 damage, knock-up 0.3, and 80 ticks of
                // f_19597_.
                if (skillCd <= 0 && dist <= 5) {
                    skillCd = 90;
                    aoeAt(level, new Vec3(this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_()), 3.0D, 7.0f, P_CLOUD, 0.3D, 80);
                    // Applies the registry effect for "speed", or f_19597_ if the lookup returns
                    // null.
                    this.m_7292_(new MobEffectInstance(zcElementEffectSafe("speed"), 20 * 5, 1, true, false));
                }
            }
            // —— 香蕉君：自由法阵 ——
            case XIANGJIAOJUN -> {
                if (skillCd <= 0 && dist <= 6) {
                    skillCd = 100;
                    aoeAt(level, new Vec3(this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_()), 3.0D, 7.0f, P_CRIT, 0.35D, 60);
                    ZcRules.fx(this, "speed", 20 * 5, 1, true, false, false);
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.0f, 1.1f);
                }
            }
            // —— 肌肉金轮：震地法阵 ——
            case JIROUJINLUN -> {
                // Radius 3.5, 9 damage, knock-up 0.4, and a 40-tick slow.
                if (skillCd <= 0 && dist <= 6) {
                    skillCd = 110;
                    aoeAt(level, new Vec3(this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_()), 3.5D, 9.0f, P_CRIT, 0.4D, 40);
                    ZcRules.fx(this, "strength", 20 * 5, 1, false, false, false);
                }
            }
            // —— 蓝色大肥鱼：鲸落 + 大嘴水炮（缓慢/虚弱/挑飞）——
            case LANSEDAFEIYU -> {
                // Cast between 4 and 14 blocks, then re-armed for 140 ticks. This drops a whale on
                // the target's aim point.
                if (skillCd <= 0 && dist >= 4 && dist <= 14) {
                    skillCd = 140;
                    Vec3 tp = tc;
                    // Control point at the midpoint of mouth and target, offset by 4.5 on y
                    // through m_82492_.
                    Vec3 apex = eye.m_82549_(tp).m_82490_(0.5).m_82492_(0, 4.5, 0);
                    int steps = 16;
                    // Draws 17 points along the curve, from i/16 = 0 to 1.
                    for (int i = 0; i <= steps; i++) {
                        Vec3 p = zcQuad(eye, apex, tp, (double) i / steps);
                        level.m_8767_(P_BUBBLE, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
                        level.m_8767_(P_SPLASH, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
                    }
                    // The damage does not happen here. It arrives when whaleTick finds every block
                    // gone.
                    whaleFall(level, tp);
                }
                if (whaleCannonCd <= 0 && dist <= 12) {
                    whaleCannonCd = 90;
                    m_6674_(InteractionHand.MAIN_HAND);
                    // aim is copied to a final local so the lambda can capture it.
                    final Vec3 nb = aim;
                    // A range-12 beam of width 1.2 deals 10 damage without breaking blocks. Each
                    // target hit also gets slowness, weakness and a lift.
                    beam(level, eye, nb, 12.0, 1.2, P_BUBBLE, 10.0f, false, 0.0f, tt -> {
                        ZcRules.fx(tt, "slowness", 20 * 4, 2, false, true, true);
                        ZcRules.fx(tt, "weakness", 20 * 3 + 10, 1, false, true, true);
                        // Keeps half the target's horizontal velocity, adds 0.8 along the beam,
                        // and sets vertical speed to 0.42.
                        tt.m_20334_(tt.m_20184_().f_82479_ * 0.5 + nb.f_82479_ * 0.8, 0.42,
                                tt.m_20184_().f_82481_ * 0.5 + nb.f_82481_ * 0.8);
                        level.m_8767_(P_SPLASH, tt.m_20185_(), tt.m_20186_() + 0.6D, tt.m_20189_(), 12, 0.4D, 0.5D, 0.4D, 0.05D);
                    });
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 0.8f);
                }
            }
            // —— 佐助：远距连射 + 近身千鸟光束 ——
            case ZUOZHU -> {
                // Volley only from 6 to 14 blocks and beam only within 6, so both fire together
                // only at exactly 6.
                if (volleyCd <= 0 && dist >= 6 && dist <= 14) {
                    volleyCd = 70;
                    volley(level, target, 4, P_CRIT, 2.0f, 0.4D, 0.8D, SoundEvents.f_11862_, 1.3f);
                }
                // Short 6-block beam dealing 9, with f_19597_ at level 2 for 80 ticks.
                if (beamCd <= 0 && dist <= 6) {
                    beamCd = 80;
                    beam(level, eye, aim, 6.0, 1.0, P_SPARK, 9.0f, false, 50.0f,
                            tt -> tt.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2, false, true)));
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.1f, 1.2f);
                }
            }
            // —— 超级电大：连锁电 ——
            case CHAOJIDIANDA -> {
                // With 6 jumps the chain reaches up to 7 targets for 3 damage each, within 3.5
                // blocks per hop.
                if (chainCd <= 0 && dist <= 10) {
                    chainCd = 100;
                    chain(level, target, 6, 3.5D, 3.0f, P_SPARK);
                }
            }
            // —— 电摇小子：连锁电 + 嘲讽（混乱）——
            case DIANYAO -> {
                // Shorter chain of up to 4 targets at 2 damage, plus nausea on the first target.
                if (chainCd <= 0 && dist <= 8) {
                    chainCd = 80;
                    chain(level, target, 3, 2.5D, 2.0f, P_SPARK);
                    ZcRules.fx(target, "nausea", 20 * 4, 0, false, true, true);
                }
            }
            // —— 零的ay：光束 + 仅视觉的雷击 ——
            case LINGDEAY -> {
                // A 14-block beam of 10 damage that breaks blocks. It passes null as onHit, which
                // beam allows.
                if (beamCd <= 0 && dist <= 14) {
                    beamCd = 80;
                    beam(level, eye, aim, 14.0, 1.0, P_END_ROD, 10.0f, true, 50.0f, null);
                    // The bolt is placed at the aim point, and m_20874_(true) is set on it before
                    // it is added.
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_6027_(tc.f_82479_, tc.f_82480_, tc.f_82481_);
                        bolt.m_20874_(true);
                        level.m_7967_(bolt);
                    }
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.2f);
                }
            }
            // —— 大力王：震地法阵 ——
            case DALIWANG -> {
                // Largest ground pulse: radius 4.2, 14 damage, knock-up 0.6.
                if (skillCd <= 0 && dist <= 5) {
                    skillCd = 110;
                    aoeAt(level, new Vec3(this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_()), 4.2D, 14.0f, P_CLOUD, 0.6D, 40);
                }
            }
            // —— 红色风暴：三连火球 ——
            case HONGSEFENGBAO -> {
                // Three small fireballs from the mouth, plus 4 seconds of fire on the target
                // directly.
                if (volleyCd <= 0 && dist <= 12) {
                    volleyCd = 90;
                    for (int i = 0; i < 3; i++) {
                        // Each offset lies in [−0.75, 0.75) on x and z, spreading the three shots
                        // around aim.
                        double ox = (this.f_19796_.m_188500_() - 0.5) * 1.5;
                        double oz = (this.f_19796_.m_188500_() - 0.5) * 1.5;
                        SmallFireball fb = new SmallFireball(level, this, aim.f_82479_ + ox, aim.f_82480_, aim.f_82481_ + oz);
                        fb.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
                        level.m_7967_(fb);
                    }
                    target.m_20254_(4);
                    level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11862_, SoundSource.HOSTILE, 1.2f, 0.8f);
                }
            }
            default -> {}
        }
    }

    // ===================== 技能工具 =====================

    private MobEffect zcEffect(String id) {
        // Looks up a minecraft-namespace effect by path.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", id));
    }

    /**
     * Looks up the shared revive crystal item by its namespaced id. Callers check for null.
     */
    private Item getCrystal() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", "weixin_crystal"));
    }

    // —— 伤害源 ——
    private DamageSource zcTrueDamage() { return this.m_9236_().m_269111_().m_269036_(this, this); }
    /**
     * zcTrueDamage passes this mob as both arguments, while zcMobDamage passes it once. Bonus and
     * reflected hits use the first; volleys, beams, pulses and the pounce use the second.
     */
    private DamageSource zcMobDamage() { return this.m_9236_().m_269111_().m_269333_(this); }
    /**
     * Reads the current attribute value, so modifiers count. It falls back to star.atk when the
     * attribute is missing or not positive.
     */
    private float zcAttack() {
        AttributeInstance ai = this.m_21051_(Attributes.f_22281_);
        if (ai != null) { double v = ai.m_22135_(); if (v > 0) return (float) v; }
        return (float) this.star.atk;
    }
    /**
     * Shared origin for volleys, beams and chains, at 82% of eye height.
     */
    private Vec3 mouth() { return new Vec3(this.m_20185_(), this.m_20186_() + this.m_20192_() * 0.82, this.m_20189_()); }
    /**
     * The three allied classes. Beams, chains and pulses skip them.
     */
    private boolean isOur(Entity e) { return e instanceof HotStarEntity || e instanceof ElementCatEntity || e instanceof MemeBeastEntity; }

    /**
     * Sets velocity toward the target. Only the horizontal direction is normalised, and up is
     * applied as given.
     */
    private void leap(LivingEntity t, double horizontal, double up) {
        Vec3 dir = t.m_20182_().m_82546_(this.m_20182_());
        double len = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // A floor of 0.001 avoids dividing by zero when both mobs share the same x and z.
        if (len < 0.001) len = 0.001;
        this.m_20334_(dir.f_82479_ / len * horizontal, up, dir.f_82481_ / len * horizontal);
        this.f_19812_ = true;
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.zcParticles(P_CLOUD, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 8, 0.3D, 0.2D, 0.3D, 0.02D);
    }

    /** 由大嘴沿贝塞尔弧线连射，每发直接命中目标 */
    private void volley(ServerLevel level,
                        LivingEntity target,
                        int count, ParticleOptions trail,
                        float perDamage, double spread, double arcBonus,
                        SoundEvent shootSound, float pitch) {
        // Every shot deals its damage directly to the target. The curved particles are visual only
        // and cannot miss or hit anything else.
        Vec3 shooter = mouth();
        Vec3 finish = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20192_() * 0.55D, target.m_20189_());
        for (int i = 0; i < count; i++) {
            // Each end point moves by up to ±spread on x and z, and ±spread/2 on y.
            Vec3 jitter = finish.m_82492_(
                    (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread,
                    (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread * 0.5D,
                    (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread);
            // Control point at the midpoint of mouth and end, shifted on y by arcBonus through
            // m_82492_.
            Vec3 ctrl = shooter.m_82549_(jitter).m_82490_(0.5).m_82492_(0.0D, arcBonus, 0.0D);
            // 8 steps give 9 trail points, including both ends.
            int steps = 8;
            for (int s = 0; s <= steps; s++) {
                Vec3 p = zcQuad(shooter, ctrl, jitter, (double) s / steps);
                level.m_8767_(trail, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            level.m_8767_(trail, jitter.f_82479_, jitter.f_82480_, jitter.f_82481_, 3, 0.05D, 0.05D, 0.05D, 0.05D);
            // f_19802_ is zeroed before every shot, so all count shots land in the same tick.
            target.f_19802_ = 0;
            target.m_6469_(this.zcMobDamage(), ZcRules.capHit(perDamage));
        }
        level.m_6263_(null, shooter.f_82479_, shooter.f_82480_, shooter.f_82481_, shootSound, SoundSource.HOSTILE, 1.0f, pitch);
    }

    /**
     * Quadratic Bezier: (1−t)²·p0 + 2(1−t)t·p1 + t²·p2. At t = 0.5 this is 0.25·p0 + 0.5·p1 +
     * 0.25·p2.
     */
    private Vec3 zcQuad(Vec3 p0, Vec3 p1, Vec3 p2, double t) {
        double u = 1 - t;
        return p0.m_82490_(u * u).m_82549_(p1.m_82490_(2 * u * t)).m_82549_(p2.m_82490_(t * t));
    }

    /** 大嘴直线光束：沿途每个敌人只命中一次，可选破坏软方块 */
    private void beam(ServerLevel level, Vec3 origin,
                      Vec3 aim, double range, double width,
                      ParticleOptions dust, float damage, boolean break_,
                      float hardness, Consumer<LivingEntity> onHit) {
        // Holds the entities already hit, so a target overlapping several sample boxes takes
        // damage once.
        List<LivingEntity> seen = new ArrayList<>();
        // Samples every 0.5 from 0.4. A range of 13 gives 26 points, 0.4 through 12.9.
        for (double d = 0.4; d <= range; d += 0.5) {
            Vec3 p = origin.m_82549_(aim.m_82490_(d));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 2, width * 0.35D, width * 0.35D, width * 0.35D, 0.02D);
            // Cube of half-size width around each sample. Any non-allied, live entity except this
            // mob is hit.
            AABB box = new AABB(p, p).m_82400_(width);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, box,
                    e -> e != this && e.m_6084_() && !isOur(e) && !seen.contains(e))) {
                seen.add(t);
                t.f_19802_ = 0;
                t.m_6469_(this.zcMobDamage(), ZcRules.capHit(damage));
                if (onHit != null) onHit.accept(t);
            }
            // Breaks a 3 × 3 patch at each sample's height. hardness is used only when break_ is
            // true.
            if (break_) {
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    zcBreakSofter(level, BlockPos.m_274561_(p.f_82479_ + dx, p.f_82480_, p.f_82481_ + dz), hardness);
                }
            }
        }
    }

    /** 打破硬度低于上限的方块（硬度为负的不可破坏方块不动） */
    private boolean zcBreakSofter(ServerLevel level, BlockPos pos, float maxHardness) {
        // Returns true only when a block was actually removed. Air, hardness at or above the
        // limit, and any exception all return false.
        try {
            BlockState st = level.m_8055_(pos);
            if (st == null || st.m_60795_()) return false;
            float h = st.m_60792_(level, pos);
            // Blocks with negative hardness are skipped. So are blocks at or above the limit, so
            // 6.0 spares anything with hardness of 6 or more.
            if (h < 0 || h >= maxHardness) return false;
            return level.m_7471_(pos, false);
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Places n + 1 evenly spaced points from a to b, with n at least 2.
     */
    private void zcLine(ServerLevel level, Vec3 a, Vec3 b, ParticleOptions dust) {
        int n = Math.max(2, (int) (a.m_82557_(b) / 0.4));
        for (int i = 0; i <= n; i++) {
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_((double) i / n));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Arcs from the mouth to the first target, then jumps to the nearest unhit enemy.
     */
    private void chain(ServerLevel level, LivingEntity first, int jumps, double arc, float damagePer, ParticleOptions dust) {
        List<LivingEntity> hit = new ArrayList<>();
        Vec3 cur = mouth();
        LivingEntity current = first;
        // i runs from 0 to jumps, so up to jumps + 1 targets are struck. The chain stops early
        // when no next enemy is found.
        for (int i = 0; i <= jumps && current != null; i++) {
            Vec3 np = new Vec3(current.m_20185_(), current.m_20186_() + current.m_20192_() * 0.6D, current.m_20189_());
            zcLine(level, cur, np, dust);
            // Each entity takes true damage once per chain, even if it comes up again.
            if (!hit.contains(current)) { hit.add(current); current.m_6469_(this.zcTrueDamage(), ZcRules.capHit(damagePer)); }
            LivingEntity nxt = null;
            // Starting best at arc² means only enemies within arc of the current one qualify, even
            // though the search box is a cube.
            double best = arc * arc;
            AABB box = new AABB(np, np).m_82400_(arc);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_() && !isOur(e) && !hit.contains(e))) {
                // Distance is measured from the current target's position, while the box is
                // centred at its 60% height point.
                double d = t.m_20280_(current);
                if (d < best) { best = d; nxt = t; }
            }
            cur = np;
            current = nxt;
        }
        // The sound plays where the chain ended.
        level.m_6263_(null, cur.f_82479_, cur.f_82480_, cur.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.9f, 1.1f);
    }

    /**
     * Hits every live, non-allied entity in a cube of half-size radius around center, knocks it
     * outward and slows it.
     */
    private void aoeAt(ServerLevel level, Vec3 center, double radius, float damage, ParticleOptions dust, double knockUp, int slowTicks) {
        AABB box = new AABB(center, center).m_82400_(radius);
        for (LivingEntity t : level.m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_() && !isOur(e))) {
            t.m_6469_(this.zcMobDamage(), ZcRules.capHit(damage));
            // Outward horizontal push of 0.8, with knockUp as vertical speed. A target at the
            // exact centre gets a near-zero direction thanks to the 0.001 floor.
            double dx = t.m_20185_() - center.f_82479_, dz = t.m_20189_() - center.f_82481_;
            double len = Math.sqrt(dx * dx + dz * dz); if (len < 0.001) len = 0.001;
            t.m_20334_(dx / len * 0.8, knockUp, dz / len * 0.8);
            // Slows at level 1 for slowTicks, skipped when slowTicks is 0.
            if (slowTicks > 0) t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, 1, false, true));
        }
        // 24 ring points at 15° steps mark the radius.
        for (int i = 0; i < 24; i++) {
            double a = (i / 24.0) * Math.PI * 2;
            level.m_8767_(dust, center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.2D, center.f_82481_ + Math.sin(a) * radius, 2, 0.08D, 0.08D, 0.08D, 0.05D);
        }
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /**
     * Breaks softer blocks, hurts the focus and slows it, then runs a pulse that can also reach
     * the focus. Any exception silently ends the smash.
     */
    private void zuguorenSmash(ServerLevel level, LivingEntity focus) {
        try {
            int fx = (int) Math.floor(focus.m_20185_()), fy = (int) Math.floor(focus.m_20186_()), fz = (int) Math.floor(focus.m_20189_());
            // 5 × 5 at the focus's feet level, plus each position's m_122019_ neighbour, all
            // limited to hardness below 6.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = new BlockPos(fx + dx, fy, fz + dz);
                zcBreakSofter(level, p, 6.0f);
                zcBreakSofter(level, p.m_122019_(), 6.0f);
            }
            Vec3 c = new Vec3(focus.m_20185_(), focus.m_20186_(), focus.m_20189_());
            // Ten true damage to the focus, then the radius 4.2 pulse of 20 damage with a 0.75
            // knock-up.
            focus.m_6469_(this.zcTrueDamage(), ZcRules.capHit(10.0f));
            focus.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, false, true));
            aoeAt(level, c, 4.2D, 20.0f, P_CLOUD, 0.75D, 50);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.3f, 0.6f);
        } catch (Throwable ignored) { }
    }

    /**
     * Resolves a minecraft-namespace block to its default state. null means the lookup returned
     * null.
     */
    private BlockState zcBlockState(String blockId) {
        Block b = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation("minecraft", blockId));
        return b == null ? null : b.m_49966_();
    }

    /**
     * Builds a fish of falling blocks 20 above the target and records it for whaleTick. Any
     * exception abandons the rest quietly.
     */
    private void whaleFall(ServerLevel level, Vec3 target) {
        try {
            // Clearing drops any earlier whale from tracking without removing its blocks. whaleAge
            // restarts at 0.
            whaleBlocks.clear();
            whaleImpact = target; whaleAge = 0;
            int tx = (int) Math.floor(target.f_82479_), ty = (int) Math.floor(target.f_82480_), tz = (int) Math.floor(target.f_82481_);
            // The fish's long axis follows whichever of x or z separates this mob from the target
            // more.
            boolean alongX = Math.abs(target.f_82479_ - this.m_20185_()) >= Math.abs(target.f_82481_ - this.m_20189_());
            BlockState blue = zcBlockState("blue_concrete");
            BlockState ice = zcBlockState("blue_ice");
            BlockState prism = zcBlockState("prismarine");
            BlockState sea = zcBlockState("sea_lantern");
            BlockState fallback = Blocks.f_50652_.m_49966_();
            // A missing blue_concrete falls back to prismarine, then to Blocks.f_50652_. The other
            // materials are used only if found.
            if (blue == null) blue = prism != null ? prism : fallback;
            List<int[]> cells = new ArrayList<>();
            // 鱼形方块布局：{沿长轴, 侧向, 上下}
            for (int a = -3; a <= 3; a++) for (int b = -1; b <= 1; b++) cells.add(new int[]{a, b, 0});
            for (int a = -2; a <= 1; a++) cells.add(new int[]{a, 0, 1});
            for (int b = -1; b <= 1; b++) cells.add(new int[]{-4, b, 0});
            cells.add(new int[]{4, 0, 0});
            for (int b = -2; b <= 2; b++) cells.add(new int[]{5, b, 0});
            cells.add(new int[]{5, 0, 1});
            for (int b = -1; b <= 1; b++) cells.add(new int[]{6, b, 0});
            int dropHeight = 20;
            for (int[] c : cells) {
                int along = c[0], side = c[1], up = c[2];
                BlockState mat = blue;
                // Priority runs eye, then head, then dorsal or tail, then body. So cells with
                // along −3, up 0 and side ±1 become sea_lantern even though they also belong to
                // the body.
                boolean eye = along == -3 && up == 0 && (side == -1 || side == 1);
                boolean head = along == -4;
                boolean dorsal = up == 1;
                boolean finTip = along >= 4;
                if (eye && sea != null) mat = sea;
                else if (head && prism != null) mat = prism;
                else if ((dorsal || finTip) && ice != null) mat = ice;
                // Maps along and side onto x and z according to alongX. up adds to the height.
                int wx = alongX ? tx + along : tx + side;
                int wz = alongX ? tz + side : tz + along;
                int wy = ty + dropHeight + up;
                // The factory leaves air where the block starts, so what stood there is put back.
                BlockPos at = new BlockPos(wx, wy, wz);
                BlockState was = level.m_8055_(at);
                FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, at, mat);
                level.m_7731_(at, was, 3);
                // A cell whose falling entity was not created is skipped and left untracked.
                if (fb == null) continue;
                fb.f_31943_ = true;
                fb.m_149656_(8.0F, 30);
                // Each block is centred on its cell before spawning, then tracked so whaleTick can
                // watch its descent.
                fb.m_6027_(wx + 0.5, wy, wz + 0.5);
                level.m_7967_(fb);
                whaleBlocks.add(fb);
            }
            level.m_6263_(null, tx, ty + 2, tz, SoundEvents.f_12561_, SoundSource.HOSTILE, 1.2f, 0.7f);
        } catch (Throwable ignored) { }
    }

    private void whaleTick(ServerLevel level) {
        // With no tracked blocks the impact point is cleared, so this returns without an impact.
        if (whaleBlocks.isEmpty()) { whaleImpact = null; return; }
        whaleAge++;
        double impactY = whaleImpact != null ? whaleImpact.f_82480_ : 0;
        Iterator<FallingBlockEntity> it = whaleBlocks.iterator();
        while (it.hasNext()) {
            FallingBlockEntity b = it.next();
            // A block is dropped when it fails m_213854_, passes m_20069_, whaleAge passes 80, or
            // it is within 0.06 above the impact height.
            boolean remove = !(b.m_213854_() && !b.m_20069_() && whaleAge <= 80
                    && !(b.m_20186_() <= impactY + 0.06));
            if (remove) {
                // Only blocks that still pass m_213854_ get bubbles and m_146870_. The others are
                // just forgotten.
                if (b.m_213854_()) {
                    level.m_8767_(P_BUBBLE, b.m_20185_(), b.m_20186_(), b.m_20189_(), 3, 0.1D, 0.1D, 0.1D, 0.04D);
                    b.m_146870_();
                }
                it.remove();
            }
        }
        // The impact lands on the tick the last block is dropped. whaleImpact is then cleared, so
        // it cannot fire twice.
        if (whaleBlocks.isEmpty()) {
            Vec3 c = whaleImpact != null ? whaleImpact : new Vec3(this.m_20185_(), this.m_20186_(), this.m_20189_());
            int ox = (int) Math.floor(c.f_82479_), oy = (int) Math.floor(c.f_82480_), oz = (int) Math.floor(c.f_82481_);
            // Breaks a 5 × 5 patch at impact height, only for hardness below 2.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) zcBreakSofter(level, new BlockPos(ox + dx, oy, oz + dz), 2.0f);
            // The heaviest pulse: radius 4.5, 18 damage, 0.85 knock-up and 100 slow ticks.
            aoeAt(level, c, 4.5D, 18.0f, P_SPLASH, 0.85D, 100);
            level.m_8767_(P_SPLASH, c.f_82479_, c.f_82480_ + 0.4D, c.f_82481_, 40, 1.4D, 0.4D, 1.4D, 0.5D);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.3f, 0.6f);
            whaleImpact = null;
        }
    }

    /**
     * Falls back to f_19597_ when the lookup returns null, so the MobEffectInstance never receives
     * null.
     */
    private MobEffect zcElementEffectSafe(String effectName) {
        MobEffect e = zcEffect(effectName);
        return e != null ? e : MobEffects.f_19597_;
    }

    /**
     * Picks each star's signature particle for hits, deaths and revives. The default covers stars
     * not listed.
     */
    private ParticleOptions zcStarParticle() {
        return switch (star) {
            case CILUO, LINGDEAY, SHOUJIKUANGTU, LANSEYAOJI -> P_END_ROD;
            case ZUGUOREN, HONGSEFENGBAO, JIROUJINLUN -> P_FLAME;
            case DIANYAO, CHAOJIDIANDA, ZUOZHU -> P_SPARK;
            case LIBAI -> P_SNOW;
            case LANSEDAFEIYU -> P_SPLASH;
            case BILIYABO -> P_SMOKE;
            case DAODUNBOYI, DALIWANG, KEMUSAN -> P_CLOUD;
            case XIANGJIAOJUN, BABABOYI -> P_CRIT;
            default -> P_CLOUD;
        };
    }

    /**
     * Uses the default spread of the short zcParticles overload.
     */
    private void zcStarParticles(double x, double y, double z, int count) {
        zcParticles(zcStarParticle(), x, y, z, count);
    }

}
