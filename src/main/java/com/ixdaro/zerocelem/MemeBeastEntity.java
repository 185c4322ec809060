/*
 * Runs one configurable combat mob whose stats, on-hit effects, area skills, revive item and chat
 * line all come from the Meme constant held in `meme`. Incoming damage goes through m_6469_ in a
 * fixed order: ignore its own sources, the downed branch, the Hajimi roll, the ZcRules dodge and
 * block checks, the guard counter, the per-kind reduction, the DANREN negate, then the capped hit.
 * Outgoing melee goes through m_7327_, which builds combo and crit state and then calls
 * zcStrikeFeedback and zcMemeOnHit. Each server tick m_8107_ counts cooldowns down, runs
 * kind-specific passives, and fires the aura, claw spin, dash, shockwave, pierce, flurry and
 * memeSkill. The DOWNED, SITTING and DODGE values are synced to clients, and the kind is saved by
 * its enum ordinal.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;
import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** 梗兽：按 Meme 种类区分属性与技能的战斗生物 */
public class MemeBeastEntity extends PathfinderMob implements ZcCatVisual {

    /** 锤击冲刺：向仇恨目标方向位移并破坏脚下方块 */
    private static final double DASH_DISTANCE = 4.0;
    /**
     * Cap on blocks broken in one zcDash call. The feet and chest probes share this count, so a
     * dash stops breaking blocks once 24 are gone, even with path samples left.
     */
    private static final int DASH_MAX_BREAK = 24;

    /**
     * 1200 ticks. m_8107_ counts downedTicks up while downed and, on reaching this value, clears
     * the flag and deals lethal true damage.
     */
    private static final int DOWNED_MAX_TICKS = 20 * 60;
    /**
     * Ceiling on downedDamage, the sum of the 30% shares of hits taken while downed. Reaching it
     * ends the downed state with a lethal hit.
     */
    private static final float DOWNED_DAMAGE_LIMIT = 200f;

    private static MobEffect zcEffect(String name) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", name));
    }

    /**
     * Looks up the crystal item by registry id. Every caller null-checks the result before
     * comparing it with a held stack.
     */
    private static Item getCrystal() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", "weixin_crystal"));
    }

    /**
     * Registry lookup for a spawn egg item. Only zcSitTrigger reads it, as one of the items that
     * toggles sitting.
     */
    private static Item getNinjaEgg() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", "guiyi_ninja_spawn_egg"));
    }

    /**
     * Per-kind data table. Constructor arguments come in the order id, display, hp, atk, speed, w,
     * h, two egg colours, reduction, reviveBlock, line. Save data stores the ordinal, so
     * reordering or inserting constants changes which kind an already saved entity loads as.
     */
    public enum Meme {
        DAGOUJIAO   ("dagoujiao",    "大狗叫",        88,  13.0, 0.33, 0.8f, 0.9f, 0x8B5A2B, 0xD2B48C, 0.10f, "wood_element_block",    "汪！"),
        HAJIMI      ("hajimi",       "哈基米",        66,  10.0, 0.36, 0.7f, 0.8f, 0xF5DEB3, 0xFFD700, 0.10f, "fire_element_block",    "哈基米~"),
        SHUSHU      ("shushu",       "鼠鼠我啊",      55,  9.0,  0.37, 0.6f, 0.7f, 0x9E9E9E, 0xC0C0C0, 0.10f, "metal_element_block",   "鼠鼠我啊……"),
        CHEESE      ("cheese_snow_leopard", "芝士雪豹", 105, 15.0, 0.32, 0.9f, 1.0f, 0xFFE4B5, 0xFFFFFF, 0.15f, "ice_element_block", "芝士就是力量"),
        MALOU       ("malou",        "吗喽",          84,  13.0, 0.34, 0.8f, 0.95f,0xA0522D, 0x8B4513, 0.10f, "wood_element_block",    "吗喽的命也是命"),
        BANWEI      ("banwei",       "班味十足",      78,  11.0, 0.29, 0.8f, 0.9f, 0x556B2F, 0x6B8E23, 0.10f, "wood_element_block",    "这班味儿，冲不掉"),
        CUIPI       ("cuipi",        "脆皮大学生",    60,  10.0, 0.31, 0.8f, 0.9f, 0xDEB887, 0xF5F5DC, 0.10f, "water_element_block",   "我有点脆……"),
        XIANYAN     ("xianyanbao",   "显眼包",        72,  11.0, 0.34, 0.8f, 0.9f, 0xFF69B4, 0xFF1493, 0.10f, "thunder_element_block", "看我看我！"),
        QINGXU      ("qingxu",       "情绪稳定哥",    122, 12.0, 0.28, 0.9f, 1.0f, 0x4682B4, 0x5F9EA0, 0.20f, "ice_element_block",     "情绪，稳定。"),
        YAOYAO      ("yaoyao",       "遥遥领先",      132, 18.0, 0.35, 1.0f, 1.1f, 0xDC143C, 0xFFD700, 0.18f, "metal_element_block",   "遥遥领先！"),
        BUSHAOXIN   ("bushaoxin",    "不烧心",        140, 14.0, 0.27, 1.0f, 1.0f, 0x3C6E47, 0xA8D5A2, 0.20f, "wood_element_block",    "吃了不烧心"),
        HONGWEN     ("hongwen",      "红温了",        96,  20.0, 0.33, 0.85f,0.95f,0xB22222, 0xFF4500, 0.10f, "fire_element_block",    "我红温了！"),
        XIEXIU      ("xiexiu",       "邪修",          82,  16.0, 0.35, 0.8f, 0.9f, 0x4B0082, 0xBA55D3, 0.12f, "thunder_element_block", "邪修，启动"),
        HUORENWEISI ("huorenweisi",  "活人微死",      58,  17.0, 0.38, 0.75f,0.85f,0x708090, 0xD3D3D3, 0.10f, "water_element_block",   "还活着，但只剩15%"),
        DANREN      ("danren",       "淡人",          110, 12.0, 0.26, 0.9f, 0.95f,0xB0C4DE, 0xF0F8FF, 0.18f, "ice_element_block",     "都行，无所谓"),
        CHAOJIYAOJI ("chaoji_yaoji", "超级妖姬",      120, 14.0, 0.36, 0.9f, 1.0f, 0xC2185B, 0xF48FB1, 0.18f, "thunder_element_block", "被我迷住了吗？"),
        YINKUN      ("yin_kun",      "银鲲",          240, 16.0, 0.30, 1.3f, 1.3f, 0x90A4AE, 0xECEFF1, 0.25f, "water_element_block",   "北冥有鱼，其名为鲲"),
        LUDINGJI    ("luding_ji",    "芦丁鸡",        50,  8.0,  0.42, 0.55f,0.60f,0xB79B6B, 0xE6D3B3, 0.08f, "wood_element_block",    "咯咯，我超小"),
        CHAOJIDIANNAO("chaoji_diannao","超级电脑",   150, 18.0, 0.32, 1.0f, 1.1f, 0x283593, 0x4FC3F7, 0.20f, "metal_element_block",   "正在计算最优解……"),
        WEIWEI      ("weiwei",       "微微",          110, 9.0,  0.34, 0.8f, 0.95f,0x66BB6A, 0xC8E6C9, 0.18f, "ice_element_block",     "微微一笑很倾城"),
        TUITUITUI   ("tui_tui_tui",  "退退退",        130, 13.0, 0.34, 0.9f, 1.0f, 0xEF6C00, 0xFFCC80, 0.15f, "wood_element_block",    "退！退！退！"),
        SHUANQ      ("shuan_q",      "栓Q",         95,  12.0, 0.35, 0.8f, 0.95f,0x0288D1, 0x81D4FA, 0.12f, "water_element_block",   "栓Q，我真的会谢"),
        TAIKULA     ("tai_ku_la",    "泰裤辣",        140, 17.0, 0.38, 0.9f, 1.0f, 0x6A1B9A, 0xCE93D8, 0.16f, "fire_element_block",    "泰裤辣！！"),
        ZUNJIA      ("zun_duo_jia_duo","尊嘟假嘟",    100, 12.0, 0.36, 0.8f, 0.9f, 0x00897B, 0x80CBC4, 0.14f, "water_element_block",   "尊嘟假嘟？"),
        WAYAWA      ("wa_ya_wa",     "挖呀挖",        90,  11.0, 0.35, 0.8f, 0.9f, 0xF9A825, 0xFFE082, 0.12f, "wood_element_block",    "在小小的花园里挖呀挖"),
        KUANGSU     ("kuangsu_haozi","光速耗子",      45,  5.0,  0.48, 0.60f,0.65f,0x29B6F6, 0xB3E5FC, 0.20f, "thunder_element_block", "快到看不清！");

        /**
         * Key passed to ZcDrops.drop and ZcCatCorpseEntity.spawnAt on death.
         */
        public final String id;
        /**
         * Name shown in every chat message this class sends.
         */
        public final String display;
        /**
         * Base values that createAttributes scales. hp is multiplied by 1.3, speed by 1.15 and atk
         * by 1.2. zcAttack also uses atk as a fallback.
         */
        public final double hp;
        public final double atk;
        public final double speed;
        public final float w, h;
        public final int eggPrimary, eggSecondary;
        /**
         * Fraction taken off damage that is not a true kill. For YINKUN, 0.25 turns a 20-point hit
         * into 15.
         */
        public final float reduction;
        /**
         * Block name used to resolve the revive item through ZeroCElemMod.blockItem. It is also
         * passed to the corpse entity.
         */
        public final String reviveBlock;
        /**
         * Sent to a player as an action-bar line when an interaction hits none of the other
         * branches.
         */
        public final String line;

        Meme(String id, String display, double hp, double atk, double speed,
             float w, float h, int eggPrimary, int eggSecondary, float reduction,
             String reviveBlock, String line) {
            this.id = id; this.display = display; this.hp = hp; this.atk = atk; this.speed = speed;
            this.w = w; this.h = h; this.eggPrimary = eggPrimary; this.eggSecondary = eggSecondary;
            this.reduction = reduction; this.reviveBlock = reviveBlock; this.line = line;
        }
    }

    /**
     * Selects every kind-specific branch in this class. m_7378_ overwrites it with the saved
     * ordinal when that ordinal is in range.
     */
    public Meme meme = Meme.HAJIMI;

    /**
     * True damage built from the level's damage sources with this entity as source. The on-hit
     * extras use it, and so do the forced deaths. Because the source's entity is this, the m_6469_
     * override rejects it, so self-inflicted uses call super.m_6469_ directly.
     */
    private DamageSource zcTrueDamage() {
        return this.m_9236_().m_269111_().m_269036_(this, this);
    }

    /**
     * Mob-attack source for the attack-scaled portions of skills and crits. It also names this
     * entity, so the self-source guard in m_6469_ rejects it too.
     */
    private DamageSource zcMobDamage() {
        return this.m_9236_().m_269111_().m_269333_(this);
    }

    /**
     * Prefers the live attack attribute so modifiers count. It falls back to the enum atk only
     * when the attribute is missing or not positive. HAJIMI normally yields 12 (10 × 1.2 from
     * createAttributes).
     */
    private float zcAttack() {
        AttributeInstance ak = this.m_21051_(Attributes.f_22281_);
        if (ak != null) {
            double v = ak.m_22135_();
            if (v > 0) return (float) v;
        }
        return (float) this.meme.atk;
    }

    /**
     * Shared particle choices. zcParticles and zcMemeParticles emit them, and only on a
     * ServerLevel.
     */
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123803_;

    /**
     * Synced boolean for the downed state. zcGetPose and every branch in m_6469_, m_6071_ and
     * m_8107_ read it.
     */
    private static final EntityDataAccessor<Boolean> DOWNED =
            SynchedEntityData.m_135353_(MemeBeastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced sitting flag. While it is set, m_8107_ clears the target and skips all cooldowns and
     * skills.
     */
    private static final EntityDataAccessor<Boolean> SITTING =
            SynchedEntityData.m_135353_(MemeBeastEntity.class, EntityDataSerializers.f_135035_);

    // 闪避动画：bits0..1 = 方向(1=左 2=右), bits4.. = 触发计数
    private static final EntityDataAccessor<Integer> DODGE =
            SynchedEntityData.m_135353_(MemeBeastEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ability cooldowns, in ticks. m_8107_ decrements each of them once per tick, but only when
     * the mob is neither downed nor sitting. Non-zero starting values such as skillCd 40 and
     * auraCd 120 delay the first use after spawn.
     */
    private int skillCd = 40;
    private int clawSpinCd = 0;
    private int auraCd = 120;
    private int dashCd = 0;
    private int shockCd = 0;
    private int pierceCd = 0;
    private int guardCd = 0;
    /**
     * Ticks left in which a hit from a non-player living attacker is countered instead of taken.
     * m_7327_ sets it to 12, zcDash to 14, and a received hit to 6.
     */
    private int guardWindow = 0;
    private int rapidCd = 0;

    /**
     * Time spent downed and the damage share taken while downed. The downed checks compare them
     * with DOWNED_MAX_TICKS and DOWNED_DAMAGE_LIMIT. revive resets both.
     */
    private int downedTicks = 0;
    private float downedDamage = 0f;

    /**
     * Combo state. A repeated hit on the same target within the window raises comboCount up to 3.
     * When the window runs out in m_8107_, both the count and the target are cleared.
     */
    private LivingEntity comboTarget = null;
    private int comboCount = 0;
    private int comboWindow = 0;

    /**
     * HONGWEN meter from 0 to 100. Hits taken add 9, hits landed add 7, and a guard counter adds
     * 22. It drains by 2 each second while there is no target. It scales melee damage and gates
     * the HONGWEN skill.
     */
    private int rage = 0;

    // 哈基米专属状态
    private int hajimiAffection = 0;       // 亲密度 0-100
    /**
     * Counted down only in zcHajimiPassiveTick, so these timers move only for the HAJIMI kind, and
     * only on ticks where it is neither downed nor sitting.
     */
    private int hajimiHuffCd = 0;          // 吸毒气冷却
    private int hajimiHuffWindow = 0;      // 吸→吐连招窗口
    private int hajimiRollCd = 0;          // 闪避翻滚冷却（被动）
    private int hajimiPurrCd = 0;          // 呼噜回复计时
    private int hajimiCombatTicks = 0;     // 脱战计时（用于呼噜）
    private int hajimiAmbientCd = 100;     // 叫声计时
    /**
     * UUID of the player chosen by the last follow scan. It is saved only when non-null and is
     * cleared when no living player is in range.
     */
    private UUID hajimiFollowTarget = null; // 跟随目标

    public MemeBeastEntity(EntityType<? extends MemeBeastEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Pose code: 4 when downed, 2 when sitting, else 0. Downed takes precedence over sitting.
     */
    @Override public int zcGetPose() { return isDowned() ? 4 : (isSitting() ? 2 : 0); }
    @Override public boolean zcHasMouthWeapon() { return false; }

    /**
     * These accessors go through synced entity data, so clients see the same downed and sitting
     * state that the server sets.
     */
    public boolean isDowned() { return this.f_19804_.m_135370_(DOWNED); }
    public void setDowned(boolean v) { this.f_19804_.m_135381_(DOWNED, v); }
    public boolean isSitting() { return this.f_19804_.m_135370_(SITTING); }
    public void setSitting(boolean v) { this.f_19804_.m_135381_(SITTING, v); }

    /**
     * Builds the attribute set from one Meme. For HAJIMI that is health 66 × 1.3 = 85.8, speed
     * 0.36 × 1.15 = 0.414, attack 10 × 1.2 = 12 and attack speed 1.6. The other four attributes
     * take the same values for every kind.
     */
    public static AttributeSupplier.Builder createAttributes(Meme m) {
        // 光速耗子攻速更高
        double atkSpeed = (m == Meme.KUANGSU) ? 4.0 : 1.6;
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, m.hp * 1.3)
                .m_22268_(Attributes.f_22279_, m.speed * 1.15)
                .m_22268_(Attributes.f_22281_, m.atk * 1.2)
                .m_22268_(Attributes.f_22283_, atkSpeed)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.25);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DOWNED, false);
        this.f_19804_.m_135372_(SITTING, false);
        this.f_19804_.m_135372_(DODGE, 0);
    }

    @Override
    public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }

    @Override
    public void zcTriggerDodge(int direction) {
        int cur = this.f_19804_.m_135370_(DODGE);
        int seq = (cur >>> 4) + 1;
        this.f_19804_.m_135381_(DODGE, (seq << 4) | (direction & 3));
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.3D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.95D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this)
                    .m_26044_(MemeBeastEntity.class, ElementCatEntity.class));
        // 追杀野生怪物（僵尸/骷髅等）
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, net.minecraft.world.entity.Mob.class, 16, true, false,
                t -> zcValidPrey(t)));
    }

    /**
     * Target filter for the hunting goal. It rejects itself, allied cats and beasts, armor stands
     * and dead or spectator entities, and accepts only entities implementing Enemy. Any exception
     * counts as not valid.
     */
    private boolean zcValidPrey(LivingEntity t) {
        try {
            if (t == null || t == this) return false;
            if (t instanceof ElementCatEntity || t instanceof MemeBeastEntity) return false;
            if (t instanceof net.minecraft.world.entity.decoration.ArmorStand) return false;
            if (!t.m_6084_() || t.m_5833_()) return false;
            return t instanceof net.minecraft.world.entity.monster.Enemy;
        } catch (Throwable th) { return false; }
    }

    /**
     * Rejects null, self, allied classes and dead attackers. m_6469_ uses it before setting a
     * target and alerting the pack. An exception yields false.
     */
    private boolean zcCanRetaliate(LivingEntity attacker) {
        try {
            if (attacker == null || attacker == this) return false;
            if (attacker instanceof ElementCatEntity || attacker instanceof MemeBeastEntity) return false;
            return attacker.m_6084_();
        } catch (Throwable t) { return false; }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("meme", this.meme.ordinal());
        tag.m_128379_("down", isDowned());
        tag.m_128379_("sit", isSitting());
        tag.m_128405_("hajimiAffection", hajimiAffection);
        if (hajimiFollowTarget != null) tag.m_128362_("hajimiFollow", hajimiFollowTarget);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int i = tag.m_128451_("meme");
        Meme[] vals = Meme.values();
        if (i >= 0 && i < vals.length) this.meme = vals[i];
        setDowned(tag.m_128471_("down"));
        setSitting(tag.m_128471_("sit"));
        if (tag.m_128441_("hajimiAffection")) hajimiAffection = tag.m_128451_("hajimiAffection");
        if (tag.m_128403_("hajimiFollow")) hajimiFollowTarget = tag.m_128342_("hajimiFollow");
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return meme == Meme.HAJIMI ? com.ixdaro.zerocelem.HajimiSounds.HAJIMI_AMBIENT.get() : net.minecraft.sounds.SoundEvents.f_11785_;
    }
    @Override
    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource s) {
        return meme == Meme.HAJIMI ? com.ixdaro.zerocelem.HajimiSounds.HAJIMI_HURT.get() : net.minecraft.sounds.SoundEvents.f_11791_;
    }
    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return meme == Meme.HAJIMI ? com.ixdaro.zerocelem.HajimiSounds.HAJIMI_DEATH.get() : net.minecraft.sounds.SoundEvents.f_11787_;
    }
    /** true = 真击杀（无视无敌的伤害 / 创造模式玩家），被击倒时唯一能直接结算伤害的来源 */
    private boolean isTrueKill(DamageSource src) {
        // Damage carrying this tag counts as a true kill. So does any damage whose source entity
        // is a player for whom the ability flag f_35937_ is set.
        if (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return true;
        net.minecraft.world.entity.Entity a = src.m_7639_();
        return a instanceof Player p && p.m_150110_().f_35937_;
    }

    /**
     * Damage entry point. Each early return of false means the hit was fully avoided. The downed
     * branch returns true without calling super, so a downed beast loses health but does not go
     * through the normal hurt handling.
     */
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // 反伤无限循环防护
        if (src != null && src.m_7639_() == this) return false;

        // While downed, only a true kill goes through normally. Any other hit adds 30% of its
        // amount to downedDamage. For example, a 50-point hit adds 15. The hit ends the beast when
        // that share is at least its current health or when the total reaches 200. Otherwise
        // health drops but never below 1.
        if (isDowned()) {
            if (isTrueKill(src)) return super.m_6469_(src, amount);
            float gain = amount * 0.3f;
            this.downedDamage += gain;
            float hp = this.m_21223_();
            if (gain >= hp || this.downedDamage >= DOWNED_DAMAGE_LIMIT) {
                this.setDowned(false);
                // Clears the downed flag before dealing lethal damage through super. With the flag
                // still set, the downed branch would run again instead of letting the mob die.
                return super.m_6469_(zcTrueDamage(), hp + 100f);
            }
            this.m_21153_(Math.max(1f, hp - gain));
            zcHitFx();
            return true;
        }

        // 哈基米被动：翻滚闪避（任意伤害，带冷却）
        if (meme == Meme.HAJIMI && !isTrueKill(src) && !this.m_9236_().f_46443_
                && hajimiRollCd <= 0 && this.m_20096_() && this.f_19796_.m_188500_() < HajimiConfig.ROLL_DODGE_CHANCE.get().floatValue()) {
            // The roll needs the server side, no active roll cooldown, being on the ground and a
            // configured chance. It then sets a 20-tick cooldown, so two rolls cannot happen
            // within one second.
            hajimiRollCd = 20;
            zcHajimiRollDodge();
            return false;
        }

        // 闪避 / 格挡（规则引擎）
        if (ZcRules.rollDodge(this, src)) return false;
        if (ZcRules.rollBlock(this, amount)) return false;

        // 防反窗口
        if (guardWindow > 0 && guardCd <= 0 && !this.m_9236_().f_46443_) {
            net.minecraft.world.entity.Entity ent = src.m_7639_();
            if (ent instanceof LivingEntity la && la != this && !(ent instanceof Player)) {
                guardWindow = 0;
                guardCd = 50;
                la.m_6469_(zcTrueDamage(), Math.max(2f, amount * 0.5f));
                if (this.m_9236_() instanceof ServerLevel sl) {
                    zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 22, 0.35, 0.4, 0.35, 0.06);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            net.minecraft.sounds.SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 1.5f);
                }
                ZcRules.fx(this, "resistance", 40, 1, false, false, false);
                if (meme == Meme.HONGWEN) rage = Math.min(100, rage + 22);
                return false;
            }
        }

        // Per-kind reduction. It is skipped for true kills so those are never softened.
        if (!isTrueKill(src) && meme.reduction > 0) amount *= (1f - meme.reduction);

        // DANREN negates 12% of non-true-kill hits outright. This happens after the reduction
        // step, so a negated hit does nothing at all.
        if (meme == Meme.DANREN && !isTrueKill(src) && f_19796_.m_188500_() < 0.12f) {
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 10, 0.25, 0.25, 0.25, 0.03);
            return false;
        }

        // The amount is reduced and then capped by ZcRules.capHit before the normal damage
        // handling. Everything below runs only if that call reports the hit landed.
        boolean res = super.m_6469_(src, ZcRules.capHit(amount));
        if (res && !this.m_9236_().f_46443_) {
            // A landed hit stands the beast up. A valid attacker becomes the target, nearby allies
            // are alerted, and a 6-tick guard window opens if no window or cooldown is active.
            if (isSitting()) setSitting(false);
            if (src.m_7639_() instanceof LivingEntity atk && atk != this && zcCanRetaliate(atk)) {
                this.m_6710_(atk);
                zcAlertPack(atk);
                if (guardWindow <= 0 && guardCd <= 0) guardWindow = 6;
            }
            if (meme == Meme.HONGWEN) rage = Math.min(100, rage + 9);
            // BUSHAOXIN gains resistance each time it is hit below half health. This is on top of
            // its periodic health check in m_8107_.
            if (meme == Meme.BUSHAOXIN && this.m_21223_() / this.m_21233_() < 0.5f)
                ZcRules.fx(this, "resistance", 100, 1, false, true, true);
            // 哈基米：受击降亲密度；非击杀类且有来源的伤害开启吐毒气窗口
            if (meme == Meme.HAJIMI) {
                // Affection loss is floored at 0. The 100-tick combat timer blocks purring and
                // ambient sounds in zcHajimiPassiveTick.
                hajimiAffection = Math.max(0, hajimiAffection - HajimiConfig.AFFECT_HURT.get());
                hajimiCombatTicks = 100;
                // A narrower lethal test than isTrueKill: the invulnerability-bypass tag, or a
                // source identical to one of the level's built-in damage sources. Only a
                // non-lethal hit with a source entity opens the huff window.
                boolean trueKill = src != null && (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)
                        || src == this.m_9236_().m_269111_().m_269341_());
                if (!trueKill && src != null && src.m_7639_() != null) hajimiHuffWindow = 5; // 触发吸毒窗口
            }
            zcHitFx();
        }
        return res;
    }

    private void zcHitFx() {
        // Server-only smoke puff and hurt sound. The downed branch and the normal hit path both
        // use it.
        if (this.m_9236_().f_46443_) return;
        zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.7, this.m_20189_(), 6, 0.2, 0.25, 0.2, 0.02);
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_11791_, 0.8f, 0.9f);
    }

    /** 哈基米被动：吸毒释放 / 呼噜回血 / 跟随 / 叫声 */
    private void zcHajimiPassiveTick(ServerLevel sl) {
        // All timers are decremented before they are tested. A value of 1 therefore reaches 0 and
        // acts on the same tick. Any exception inside skips the rest of this tick's passives.
        try {
            if (hajimiHuffCd > 0) hajimiHuffCd--;
            if (hajimiHuffWindow > 0) hajimiHuffWindow--;
            if (hajimiRollCd > 0) hajimiRollCd--;
            if (hajimiPurrCd > 0) hajimiPurrCd--;
            if (hajimiCombatTicks > 0) hajimiCombatTicks--;
            if (hajimiAmbientCd > 0) hajimiAmbientCd--;

            // 受击后窗口到期 → 释放吐毒气
            if (hajimiHuffWindow > 0 && hajimiHuffCd <= 0) {
                // The huff fires once the window is still open and the cooldown is clear. The
                // window is then zeroed so a single hit releases at most one huff.
                hajimiHuffWindow = 0;
                zcReleaseHuff(sl);
            }

            // The mob counts as in combat while the post-hit timer runs or while it has a living
            // target. Purring and ambient calls only happen out of combat.
            boolean inCombat = hajimiCombatTicks > 0 || (this.m_5448_() != null && this.m_5448_().m_6084_());

            // 脱战呼噜回血
            if (!inCombat && hajimiPurrCd <= 0 && this.m_21223_() < this.m_21233_()) {
                // Heals a configured amount once per configured interval, only while below max
                // health and out of combat. The heart particle is skipped if ZcRules.particle
                // returns null.
                hajimiPurrCd = HajimiConfig.PURR_INTERVAL.get();
                this.m_5634_(HajimiConfig.PURR_HEAL.get().floatValue());
                var purrHeart = ZcRules.particle("heart");
                if (purrHeart != null) sl.m_8767_(purrHeart, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.3, 0.3, 0.3, 0);
            }

            // 跟随：亲密度足够且无目标时，向最近的玩家靠近
            if (hajimiAffection >= HajimiConfig.AFFECT_FOLLOW.get() && this.m_5448_() == null) {
                // Following runs only with enough affection and no target, so combat always takes
                // priority.
                zcFollowNearestPlayer(sl);
            }

            // 环境叫声
            if (hajimiAmbientCd <= 0 && !inCombat) {
                // The next ambient call is scheduled 160 to 299 ticks away. The pitch varies
                // between 0.9 and 1.2.
                hajimiAmbientCd = 160 + f_19796_.m_188503_(140);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        com.ixdaro.zerocelem.HajimiSounds.HAJIMI_PURR.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.6f, 0.9f + f_19796_.m_188501_() * 0.3f);
            }
        } catch (Throwable ignored) {}
    }

    /** 哈基米标志技：释放吐毒气，伤害并击退前方扇形范围内的目标 */
    private void zcReleaseHuff(ServerLevel sl) {
        try {
            // The configured angle is the full cone width, and arc is half of it. A 90° setting
            // accepts targets up to 45° off the look direction. Above a configured affection
            // level, the bond adds damage and shortens the cooldown, which never goes below 10
            // ticks.
            double range = HajimiConfig.HUFF_RANGE.get();
            double arc = HajimiConfig.HUFF_ANGLE.get().intValue() / 2.0;
            boolean bond = hajimiAffection >= HajimiConfig.AFFECT_BONUS.get();
            float dmg = HajimiConfig.HUFF_DAMAGE.get().floatValue() + (bond ? HajimiConfig.AFFECT_BONUS_DMG.get().floatValue() : 0);
            // 亲密度加成缩减冷却
            hajimiHuffCd = Math.max(10, HajimiConfig.HUFF_COOLDOWN.get() - (bond ? HajimiConfig.AFFECT_BONUS_CD.get() : 0));
            net.minecraft.world.phys.Vec3 look = this.m_20154_();
            net.minecraft.world.phys.Vec3 pos = this.m_20182_();
            net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(range);
            DamageSource src = sl.m_269111_().m_269425_();
            // Candidates are every living entity within range of the bounding box, except itself
            // and other beasts. Players and cats are not excluded here.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, en -> en != null && en.m_6084_() && en != this && !(en instanceof MemeBeastEntity))) {
                net.minecraft.world.phys.Vec3 to = e.m_20182_().m_82546_(pos);
                double dist = to.m_82553_();
                // The box is square, so entities beyond the true radius are dropped here.
                // Near-zero distances are skipped because they cannot be normalized into a
                // direction.
                if (dist > range || dist < 1.0E-4) continue;
                net.minecraft.world.phys.Vec3 dir = to.m_82541_();
                // Angle between the look vector and the unit direction, from the acos of their dot
                // product. The dot product is clamped to [-1, 1] so rounding cannot make acos
                // return NaN.
                double ang = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, look.f_82479_ * dir.f_82479_ + look.f_82480_ * dir.f_82480_ + look.f_82481_ * dir.f_82481_))));
                if (ang > arc) continue;
                e.m_6469_(src, dmg);
                // 按击退抗性缩放水平击退
                double kbRes = 0;
                // Horizontal push is scaled by 1 − knockback resistance, but never below the
                // configured minimum. With resistance 0.4 and a horizontal setting of 1.0, the
                // push is 0.6 unless the minimum is higher.
                var ai = e.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_);
                if (ai != null) kbRes = ai.m_22135_();
                double strength = Math.max(0, 1.0 - kbRes);
                double kbH = Math.max(HajimiConfig.HUFF_KB_MIN.get(), HajimiConfig.HUFF_KB_HORIZONTAL.get() * strength);
                e.m_20334_(dir.f_82479_ * kbH, HajimiConfig.HUFF_KB_VERTICAL.get(), dir.f_82481_ * kbH);
                // Every entity hit also gets the HUFF effect for the configured number of ticks.
                e.m_7292_(new MobEffectInstance(HajimiEffects.HUFF.get(), HajimiConfig.HUFF_DEBUFF_TICKS.get(), 0, false, true, true));
            }
            // 吐毒气特效
            var gas = ZcRules.particle("cloud");
            // The twenty puffs sit at random angles inside the cone, found by rotating the look
            // vector about Y. They march outward from 0.5 blocks to about 70% of the range. Every
            // third puff also gets a second particle.
            var cone = ZcRules.particle("end_rod");
            for (int i = 0; i < 20; i++) {
                double prog = i / 20.0;
                double ang = (f_19796_.m_188500_() - 0.5) * Math.toRadians(HajimiConfig.HUFF_ANGLE.get());
                double cos = Math.cos(ang), sin = Math.sin(ang);
                double rx = look.f_82479_ * cos - look.f_82481_ * sin;
                double rz = look.f_82479_ * sin + look.f_82481_ * cos;
                double px = this.m_20185_() + rx * (0.5 + prog * range * 0.7);
                double pz = this.m_20189_() + rz * (0.5 + prog * range * 0.7);
                double py = this.m_20186_() + 0.6 + (f_19796_.m_188500_() - 0.5) * 0.4;
                if (gas != null) sl.m_8767_(gas, px, py, pz, 1, rx * 0.1, 0.02, rz * 0.1, 0);
                if (cone != null && i % 3 == 0) sl.m_8767_(cone, px, py, pz, 1, 0.02, 0.02, 0.02, 0);
            }
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    com.ixdaro.zerocelem.HajimiSounds.HAJIMI_HUFF.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.3f);
        } catch (Throwable ignored) {}
    }

    /** 哈基米独有：翻滚闪避（被动，向左右随机一侧翻滚） */
    private void zcHajimiRollDodge() {
        try {
            // Only runs on the server, so client calls do nothing.
            if (!(this.m_9236_() instanceof ServerLevel sl)) return;
            double dist = HajimiConfig.ROLL_DISTANCE.get();
            boolean left = f_19796_.m_188500_() < 0.5;
            net.minecraft.world.phys.Vec3 look = this.m_20154_();
            // The velocity is perpendicular to the look vector. Facing (0,0,1), a left roll moves
            // along −X and a right roll along +X, each at half the configured distance, with a
            // small upward lift.
            this.m_20334_((left ? -look.f_82481_ : look.f_82481_) * dist * 0.5, 0.25, (left ? look.f_82479_ : -look.f_82479_) * dist * 0.5);
            // Direction codes 1 and 2 match the left and right encoding in the low bits of DODGE.
            this.zcTriggerDodge(left ? 1 : 2);
            var poof = ZcRules.particle("poof");
            if (poof != null) sl.m_8767_(poof, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 12, 0.3, 0.2, 0.3, 0.05);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    com.ixdaro.zerocelem.HajimiSounds.HAJIMI_ROLL.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.5f);
        } catch (Throwable ignored) {}
    }

    /** 哈基米跟随：向最近的存活玩家靠近 */
    private void zcFollowNearestPlayer(ServerLevel sl) {
        // Picks the closest living player in the level. Starting bd at 256 ignores anyone farther.
        // The UUID is refreshed every call, even when no move is issued.
        try {
            ServerPlayer best = null;
            double bd = 256;
            for (ServerPlayer p : sl.m_6907_()) {
                if (!p.m_6084_()) continue;
                double d = p.m_20182_().m_82554_(this.m_20182_());
                if (d < bd) { bd = d; best = p; }
            }
            if (best == null) { hajimiFollowTarget = null; return; }
            hajimiFollowTarget = best.m_20148_();
            // Paths toward the player only once per 20 ticks and only between 2.5 and 48 blocks
            // away. Closer players are left alone, and farther ones are remembered but not
            // approached.
            if (bd > 2.5 && bd < 48 && this.f_19797_ % 20 == 0) {
                this.m_21573_().m_26519_(best.m_20185_(), best.m_20186_(), best.m_20189_(), 1.0);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Exposes affection, which is 0–100 by the clamps in feeding and hurt, for callers outside
     * this class.
     */
    public int zcHajimiAffection() { return hajimiAffection; }

    /**
     * Within 18 blocks, gives the attacker as target to every living beast and cat that is not
     * downed, not sitting and has no target yet. Existing targets are never overwritten.
     */
    private void zcAlertPack(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(18.0);
        for (MemeBeastEntity b : sl.m_6443_(MemeBeastEntity.class, box, b -> b != this && b.m_6084_() && !b.isDowned() && !b.isSitting())) {
            if (b.m_5448_() == null) b.m_6710_(target);
        }
        for (ElementCatEntity c : sl.m_6443_(ElementCatEntity.class, box, c -> c != null && c.m_6084_() && !c.isDowned() && !c.isSitting())) {
            if (c.m_5448_() == null) c.m_6710_(target);
        }
    }

    private void enterDowned() {
        setDowned(true);
        setSitting(false);
        downedTicks = 0;
        downedDamage = 0f;
        rage = 0;
        this.m_21153_(Math.max(1f, this.m_21233_() * 0.05f));
        this.m_6710_(null);
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 18, 0.3, 0.25, 0.3, 0.06);
            zcMemeParticles(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 20);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.NEUTRAL, 0.9f, 0.7f);
        }
    }

    @Override
    public void m_6667_(DamageSource src) {
        super.m_6667_(src);
        if (this.m_9236_().f_46443_) return;
        // 无视无敌的伤害（如 /kill）不掉落、不留尸体
        if (src.m_269533_(DamageTypeTags.f_268738_)) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Drops and corpse use the kind's id, display name and revive block, and the corpse
            // keeps this entity's rotation. The revive message goes to players within 64 blocks,
            // compared as squared distance 4096.
            ZcDrops.drop(sl, "meme", meme.id, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
            ZcCatCorpseEntity.spawnAt(sl, 1, meme.id, meme.display, meme.reviveBlock,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.m_146908_());
            zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 22, 0.35, 0.3, 0.35, 0.07);
            zcMemeParticles(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 20);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.NEUTRAL, 0.9f, 0.7f);
            for (ServerPlayer pl : sl.m_6907_()) {
                if (pl.m_20280_(this) < 64 * 64) {
                    pl.m_5661_(Component.m_237113_(meme.display + "倒下了……手持【维新水晶】右键它的身体即可复活")
                            .m_130940_(ChatFormatting.GRAY), false);
                }
            }
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (isDowned()) {
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            Item crystal = getCrystal();
            if (crystal != null && stack.m_150930_(crystal)) {
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                revive(player, "维新水晶");
                return InteractionResult.CONSUME;
            }
            Item block = ZeroCElemMod.blockItem(meme.reviveBlock);
            if (block != null && stack.m_150930_(block)) {
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                revive(player, ZeroCElemMod.blockDisplay(meme.reviveBlock));
                return InteractionResult.CONSUME;
            }
            player.m_5661_(Component.m_237113_(meme.display + " 倒下了。手持【" + ZeroCElemMod.blockDisplay(meme.reviveBlock) + "】或【维新水晶】右键可复活")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.PASS;
        }

        // 哈基米：喂食提升亲密度
        if (meme == Meme.HAJIMI) {
            // HAJIMI accepts three specific items as food. Each adds the configured affection,
            // capped at 100. This branch returns CONSUME on both sides, so those items never reach
            // the sit toggle below.
            Item it = stack.m_41720_();
            if (it == Items.f_42526_ || it == Items.f_42527_ || it == Items.f_42455_) {
                if (!this.m_9236_().f_46443_) {
                    hajimiAffection = Math.min(100, hajimiAffection + HajimiConfig.AFFECT_FEED.get());
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    if (player instanceof ServerPlayer sp)
                        sp.m_5661_(Component.m_237113_("哈基米亲密度：" + hajimiAffection + "/100").m_130940_(ChatFormatting.AQUA), true);
                    if (this.m_9236_() instanceof ServerLevel sl) {
                        var h = ZcRules.particle("heart");
                        if (h != null) sl.m_8767_(h, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 8, 0.3, 0.3, 0.3, 0);
                        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                com.ixdaro.zerocelem.HajimiSounds.HAJIMI_EAT.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1f, 1.2f);
                    }
                }
                return InteractionResult.CONSUME;
            }
        }

        // Toggles sitting on the server. Sitting down also clears the target. Since the downed
        // branch has already returned, the crystal here only toggles sitting.
        if (zcSitTrigger(stack)) {
            if (!this.m_9236_().f_46443_) {
                setSitting(!isSitting());
                if (isSitting()) {
                    this.m_6710_(null);
                    zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 10, 0.25, 0.2, 0.25, 0.02);
                    player.m_5661_(Component.m_237113_(meme.display + " 坐下了").m_130940_(ChatFormatting.AQUA), true);
                } else {
                    player.m_5661_(Component.m_237113_(meme.display + " 站起来了").m_130940_(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Fallback for any other held item: show the kind's line.
        if (!this.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_("[" + meme.display + "] " + meme.line).m_130940_(ChatFormatting.YELLOW), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Five items toggle sitting: three fixed items, the crystal and the ninja egg. Empty or null
     * stacks never do, so an empty hand falls through to the chat line.
     */
    private boolean zcSitTrigger(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_150930_(Items.f_42436_)) return true;
        if (stack.m_150930_(Items.f_42437_)) return true;
        if (stack.m_150930_(Items.f_42677_)) return true;
        Item crystal = getCrystal();
        if (crystal != null && stack.m_150930_(crystal)) return true;
        Item egg = getNinjaEgg();
        if (egg != null && stack.m_150930_(egg)) return true;
        return false;
    }

    /**
     * Restores full health, clears the downed counters and rage, and plays revive effects on the
     * server. The message goes to the reviving player as an action-bar line.
     */
    private void revive(Player player, String from) {
        setDowned(false);
        downedTicks = 0;
        downedDamage = 0f;
        rage = 0;
        this.m_21153_(this.m_21233_());
        this.m_5634_(0f);
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 34, 0.35, 0.5, 0.35, 0.10);
            zcMemeParticles(this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 26);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.2f);
        }
        player.m_5661_(Component.m_237113_(meme.display + " 被【" + from + "】复活了！")
                .m_130940_(ChatFormatting.AQUA), true);
    }

    private double zcDist(net.minecraft.world.entity.Entity e) {
        // 999 for a null entity puts it outside every range test in this class, so no skill fires
        // on a missing target.
        if (e == null) return 999;
        return Math.sqrt(this.m_20280_(e));
    }

    @Override
    public boolean m_7327_(net.minecraft.world.entity.Entity target) {
        if (target == null || target == this) {
            this.m_6710_(null);
            return false;
        }
        this.m_6674_(InteractionHand.MAIN_HAND);
        guardWindow = 12;
        boolean hit = super.m_7327_(target);
        if (!hit || this.m_9236_().f_46443_) return hit;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return hit;
        if (!(target instanceof LivingEntity el)) return hit;

        // A repeated hit on the same target within 40 ticks raises the combo, to at most 3. Any
        // other hit restarts at 1. Each hit refreshes the window.
        if (comboTarget == el && comboWindow > 0) {
            comboCount = Math.min(3, comboCount + 1);
        } else {
            comboTarget = el;
            comboCount = 1;
        }
        comboWindow = 40;

        float base = zcAttack();
        // HONGWEN scales base by up to 1.8× at rage 100.
        if (meme == Meme.HONGWEN) base *= (1f + rage * 0.008f);

        // The third combo hit always crits, and any hit crits 16% of the time. With base 12 and
        // combo 3, the mob part is 6.6 + 2 × 1.68 = 9.96 and the true part is 2.64. A non-crit
        // first hit adds nothing beyond the normal hit.
        boolean crit = comboCount >= 3 || f_19796_.m_188500_() < 0.16;
        float mobPart = base * (crit ? 0.55f : 0f) + (comboCount - 1) * base * 0.14f;
        if (mobPart > 0) el.m_6469_(zcMobDamage(), mobPart);
        if (crit) el.m_6469_(zcTrueDamage(), base * 0.22f);

        if (meme == Meme.HONGWEN) rage = Math.min(100, rage + 7);

        zcStrikeFeedback(sl, el, crit);
        zcMemeOnHit(sl, el, crit);
        return hit;
    }

    /**
     * Crits get a louder sound, more particles and a stronger push. The attacker recoils slightly
     * opposite to the push.
     */
    private void zcStrikeFeedback(ServerLevel sl, LivingEntity el, boolean crit) {
        double ox = el.m_20185_(), oy = el.m_20186_() + el.m_20192_() * 0.6, oz = el.m_20189_();
        if (crit) {
            sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 0.8f + f_19796_.m_188501_() * 0.2f);
        } else {
            sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12313_, net.minecraft.sounds.SoundSource.HOSTILE, 0.85f, 0.95f + f_19796_.m_188501_() * 0.25f);
        }
        zcParticles(P_POOF, ox, oy, oz, crit ? 12 : 6, 0.25, 0.3, 0.25, 0.03);
        zcMemeParticles(ox, oy, oz, crit ? 8 : 4);
        // The unit vector from this beast to the target. It gives the push direction, and its
        // negation gives the recoil.
        net.minecraft.world.phys.Vec3 away = el.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double kv = crit ? 0.7 : 0.32;
        el.m_20334_(away.f_82479_ * kv, crit ? 0.30 : 0.13, away.f_82481_ * kv);
        this.m_20334_(away.f_82479_ * -0.11, 0.02, away.f_82481_ * -0.11);
    }

    /**
     * Kind-specific on-hit extras that run after every landed melee hit. a is 1 on a crit and 0
     * otherwise, and is passed to ZcRules.fx as the level argument. Each case touches only the
     * target, this beast and particles at the target's chest height.
     */
    private void zcMemeOnHit(ServerLevel sl, LivingEntity el, boolean crit) {
        int a = crit ? 1 : 0;
        double ox = el.m_20185_(), oy = el.m_20186_() + el.m_20192_() * 0.6, oz = el.m_20189_();
        net.minecraft.world.phys.Vec3 away = el.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        switch (meme) {
            case DAGOUJIAO -> {
                ZcRules.fx(el, "blindness", 50, a, false, true, true);
                el.m_20334_(away.f_82479_ * 0.5, 0.35, away.f_82481_ * 0.5);
                if (crit) ZcRules.fx(el, "nausea", 70, 0, false, true, true);
                sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.1f);
            }
            case HAJIMI -> {
                // HAJIMI adds 2 true damage, or 3.5 on a crit, plus a speed buff on itself.
                el.m_6469_(zcTrueDamage(), 2.0f + (crit ? 1.5f : 0f));
                ZcRules.fx(this, "speed", 60, a, false, false, false);
                zcParticles(P_SPARK, ox, oy, oz, crit ? 10 : 5, 0.2, 0.25, 0.2, 0.04);
            }
            case SHUSHU -> {
                ZcRules.fx(el, "poison", 90, a, false, true, true);
                // SHUSHU heals itself by exactly the true damage it deals: 1.5, or 3 on a crit.
                float s = 1.5f + (crit ? 1.5f : 0f);
                el.m_6469_(zcTrueDamage(), s);
                this.m_5634_(s);
                zcParticles(P_SMOKE, ox, oy, oz, 5, 0.2, 0.2, 0.2, 0.02);
            }
            case CHEESE -> {
                el.m_6469_(zcTrueDamage(), crit ? 6.0f : 3.5f);
                if (crit) ZcRules.fx(el, "slowness", 80, 1, false, true, true);
                zcParticles(P_CLOUD, ox, oy, oz, 8, 0.25, 0.25, 0.25, 0.02);
            }
            case MALOU -> {
                net.minecraft.world.phys.Vec3 toMe = this.m_20182_().m_82546_(el.m_20182_()).m_82541_();
                // MALOU pulls the target toward itself, harder with a higher combo: 0.78 at combo
                // 1 and 1.14 at combo 3.
                double k = 0.6 + comboCount * 0.18;
                el.m_20334_(toMe.f_82479_ * k, 0.24, toMe.f_82481_ * k);
                ZcRules.fx(el, "slowness", 40, a, false, true, true);
            }
            case BANWEI -> {
                ZcRules.fx(el, "mining_fatigue", 110, a, false, true, true);
                ZcRules.fx(el, "weakness", 90, a, false, true, true);
                if (crit) ZcRules.fx(this, "resistance", 80, 0, false, false, false);
                zcParticles(P_SMOKE, ox, oy, oz, 6, 0.22, 0.2, 0.22, 0.02);
            }
            case CUIPI -> {
                this.m_5634_(crit ? 3.5f : 1.8f);
                ZcRules.fx(el, "weakness", 70, a, false, true, true);
                zcParticles(P_SNOW, ox, oy, oz, 6, 0.2, 0.2, 0.2, 0.02);
            }
            case XIANYAN -> {
                ZcRules.fx(el, "blindness", 70, a, false, true, true);
                ZcRules.fx(el, "glowing", 100, 0, false, false, false);
                if (crit) ZcRules.fx(this, "speed", 70, 1, false, false, false);
                zcParticles(P_SPARK, ox, oy, oz, crit ? 12 : 7, 0.25, 0.3, 0.25, 0.05);
            }
            case QINGXU -> {
                ZcRules.fx(el, "weakness", 100, a, false, true, true);
                if (crit) { this.m_5634_(2.0f); ZcRules.fx(this, "resistance", 90, 0, false, false, false); }
            }
            case YAOYAO -> {
                el.m_6469_(zcTrueDamage(), crit ? 8.0f : 5.0f);
                // YAOYAO launches itself along its current velocity direction, with more force at
                // a higher combo.
                net.minecraft.world.phys.Vec3 lead = this.m_20184_().m_82541_();
                double k = 0.35 + comboCount * 0.10;
                this.m_20334_(lead.f_82479_ * k, 0.05, lead.f_82481_ * k);
                zcParticles(P_SPARK, ox, oy, oz, crit ? 14 : 8, 0.3, 0.3, 0.3, 0.06);
            }
            case BUSHAOXIN -> {
                el.m_20254_(crit ? 5 : 3);
                ZcRules.fx(this, "resistance", 70, a, false, true, true);
                zcParticles(P_FLAME, ox, oy, oz, crit ? 12 : 6, 0.25, 0.3, 0.25, 0.04);
            }
            case HONGWEN -> {
                el.m_20254_(crit ? 7 : 4);
                el.m_6469_(zcTrueDamage(), 1.5f + rage * 0.05f);
                zcParticles(P_FLAME, ox, oy, oz, crit ? 14 : 8, 0.3, 0.35, 0.3, 0.05);
            }
            case XIEXIU -> {
                // XIEXIU picks one of five outcomes with equal chance. Only some of them use the
                // crit flag.
                int r = (int)(f_19796_.m_188500_() * 5);
                if (r == 0) { el.m_20254_(crit ? 5 : 3); zcParticles(P_FLAME, ox, oy, oz, 8, 0.25, 0.3, 0.25, 0.04); }
                else if (r == 1) { ZcRules.fx(el, "slowness", 90, a + 1, false, true, true); zcParticles(P_SNOW, ox, oy, oz, 8, 0.25, 0.25, 0.25, 0.03); }
                else if (r == 2) { el.m_6469_(zcTrueDamage(), crit ? 6.0f : 3.5f); zcParticles(P_SPARK, ox, oy, oz, 10, 0.3, 0.3, 0.3, 0.05); }
                else if (r == 3) { ZcRules.fx(el, "poison", 90, a, false, true, true); zcParticles(P_SMOKE, ox, oy, oz, 8, 0.25, 0.3, 0.25, 0.03); }
                else { ZcRules.fx(el, "weakness", 90, a, false, true, true); zcParticles(P_CLOUD, ox, oy, oz, 8, 0.25, 0.25, 0.25, 0.03); }
            }
            case HUORENWEISI -> {
                ZcRules.fx(el, "slowness", 60, a, false, true, true);
                ZcRules.fx(el, "nausea", 90, 0, false, true, true);
                zcParticles(P_SMOKE, ox, oy, oz, crit ? 10 : 5, 0.22, 0.25, 0.22, 0.03);
            }
            case DANREN -> {
                ZcRules.fx(el, "weakness", 110, a, false, true, true);
                ZcRules.fx(el, "mining_fatigue", 110, a, false, true, true);
                zcParticles(P_SNOW, ox, oy, oz, 7, 0.2, 0.2, 0.2, 0.02);
            }
            case CHAOJIYAOJI -> {
                ZcRules.fx(el, "blindness", 60, a, false, true, true);
                ZcRules.fx(el, "slowness", 70, a + 1, false, true, true);
                if (crit) ZcRules.fx(el, "nausea", 80, 0, false, true, true);
                zcParticles(P_SPARK, ox, oy + 0.6, oz, 12, 0.3, 0.4, 0.3, 0.05);
            }
            case YINKUN -> {
                el.m_20334_(away.f_82479_ * 0.6, 0.4, away.f_82481_ * 0.6);
                if (crit) el.m_6469_(zcTrueDamage(), 6.0f);
                zcParticles(P_SPLASH, ox, oy + 0.5, oz, 16, 0.4, 0.4, 0.4, 0.1);
            }
            case LUDINGJI -> {
                el.m_6469_(zcTrueDamage(), crit ? 2.5f : 1.5f);
                zcParticles(P_POOF, ox, oy, oz, 4, 0.15, 0.15, 0.15, 0.02);
            }
            case CHAOJIDIANNAO -> {
                ZcRules.fx(el, "glowing", 100, 0, false, false, false);
                el.m_6469_(zcTrueDamage(), crit ? 6.0f : 3.5f);
                if (crit) ZcRules.fx(el, "mining_fatigue", 80, 1, false, true, true);
                zcParticles(P_SPARK, ox, oy + 0.5, oz, 14, 0.3, 0.3, 0.3, 0.08);
            }
            case WEIWEI -> {
                ZcRules.fx(el, "slowness", 50, 0, false, true, true);
                this.m_5634_(crit ? 3.0f : 1.5f);
                zcParticles(P_SNOW, ox, oy + 0.4, oz, 8, 0.2, 0.25, 0.2, 0.02);
            }
            case TUITUITUI -> {
                el.m_20334_(away.f_82479_ * (crit ? 1.1 : 0.8), 0.45, away.f_82481_ * (crit ? 1.1 : 0.8));
                ZcRules.fx(el, "blindness", 40, 0, false, true, true);
                sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.3f, 0.8f);
            }
            case SHUANQ -> {
                ZcRules.fx(el, "poison", 80, a, false, true, true);
                zcParticles(P_SPLASH, ox, oy + 0.4, oz, 10, 0.3, 0.3, 0.3, 0.08);
                if (crit) { el.m_6469_(zcTrueDamage(), 4.0f); this.m_5634_(2.0f); }
            }
            case TAIKULA -> {
                el.m_20254_(crit ? 6 : 3);
                el.m_6469_(zcTrueDamage(), crit ? 5.0f : 2.5f);
                if (crit) ZcRules.fx(this, "speed", 70, 1, false, false, false);
                zcParticles(P_FLAME, ox, oy + 0.5, oz, 14, 0.3, 0.35, 0.3, 0.07);
            }
            case ZUNJIA -> {
                // ZUNJIA applies one of three effects at random. A crit adds 4 true damage on top.
                int r = (int)(f_19796_.m_188500_() * 3);
                if (r == 0) ZcRules.fx(el, "slowness", 70, a, false, true, true);
                else if (r == 1) ZcRules.fx(el, "poison", 70, a, false, true, true);
                else ZcRules.fx(el, "weakness", 70, a, false, true, true);
                if (crit) el.m_6469_(zcTrueDamage(), 4.0f);
                zcParticles(P_CLOUD, ox, oy + 0.4, oz, 8, 0.25, 0.25, 0.25, 0.03);
            }
            case WAYAWA -> {
                this.m_5634_(crit ? 3.0f : 1.5f);
                if (crit) ZcRules.fx(el, "slowness", 60, 1, false, true, true);
                zcParticles(P_SNOW, ox, oy + 0.3, oz, 6, 0.2, 0.2, 0.2, 0.03);
            }
            case KUANGSU -> {
                zcParticles(P_SPARK, ox, oy + 0.4, oz, 6, 0.2, 0.2, 0.2, 0.1);
            }
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Drops a self-target, which would otherwise make every skill aim at this entity.
        if (this.m_5448_() == this) this.m_6710_(null);

        if (isDowned()) {
            this.m_6710_(null);
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            // After 1200 downed ticks the flag is cleared and lethal true damage is dealt through
            // super, so the self-source guard does not block it. Before that point, smoke is shown
            // once per second.
            if (++downedTicks >= DOWNED_MAX_TICKS) {
                this.setDowned(false);
                super.m_6469_(zcTrueDamage(), this.m_21223_() + 100f);
            } else if (this.f_19797_ % 20 == 0) {
                zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 3, 0.2, 0.15, 0.2, 0.01);
            }
            return;
        }

        if (isSitting()) {
            this.m_6710_(null);
            if (this.f_19797_ % 30 == 0)
                zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 2, 0.15, 0.1, 0.15, 0.01);
            return;
        }
        if (skillCd > 0) skillCd--;
        if (clawSpinCd > 0) clawSpinCd--;
        if (auraCd > 0) auraCd--;
        if (dashCd > 0) dashCd--;
        if (shockCd > 0) shockCd--;
        if (pierceCd > 0) pierceCd--;
        if (guardCd > 0) guardCd--;
        if (guardWindow > 0) guardWindow--;
        if (rapidCd > 0) rapidCd--;

        // Passes 2f and the downed flag to the shared regeneration rule. The flag is always false
        // here because of the early return above.
        ZcRules.regen(this, this.f_19797_, 2f, isDowned());

        if (meme == Meme.HAJIMI) zcHajimiPassiveTick(sl);

        // The combo expires when the window reaches zero, which is 40 ticks after the last landed
        // hit.
        if (comboWindow > 0) { comboWindow--; if (comboWindow <= 0) { comboCount = 0; comboTarget = null; } }

        if (meme == Meme.HONGWEN) {
            // Rage drains by 2 per second only without a target. At 100 it grants speed every 40
            // ticks.
            if (this.m_5448_() == null && rage > 0 && this.f_19797_ % 20 == 0) rage = Math.max(0, rage - 2);
            if (rage >= 100 && this.f_19797_ % 40 == 0) {
                ZcRules.fx(this, "speed", 80, 1, false, false, false);
                zcParticles(P_FLAME, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 10, 0.25, 0.3, 0.25, 0.04);
            }
        }
        // Every 40 ticks DANREN calls m_21258_ on itself and shows snow.
        if (meme == Meme.DANREN && this.f_19797_ % 40 == 0) {
            this.m_21258_();
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 6, 0.2, 0.2, 0.2, 0.02);
        }
        if (meme == Meme.HUORENWEISI) {
            // Below half health, HUORENWEISI refreshes speed and strength every 60 ticks.
            if (this.m_21223_() / this.m_21233_() < 0.5f && this.f_19797_ % 60 == 0) {
                ZcRules.fx(this, "speed", 120, 1, false, false, false);
                ZcRules.fx(this, "strength", 120, 0, false, false, false);
            }
            if (this.f_19797_ % 30 == 0)
                zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.7, this.m_20189_(), 3, 0.18, 0.2, 0.18, 0.01);
        }
        // Every 60 ticks, BUSHAOXIN below 35% health gets resistance at level argument 2, and
        // between 35% and 70% at level argument 0.
        if (meme == Meme.BUSHAOXIN && this.f_19797_ % 60 == 0) {
            float r = this.m_21223_() / this.m_21233_();
            if (r < 0.35f) ZcRules.fx(this, "resistance", 140, 2, false, true, true);
            else if (r < 0.7f) ZcRules.fx(this, "resistance", 140, 0, false, true, true);
        }

        LivingEntity target = this.m_5448_();
        boolean fighting = target != null && target.m_6084_();

        // Aura and claw spin run even without a target, since they have their own conditions. The
        // rest need a living target and run in this order each tick.
        zcPassiveAura(sl);
        zcClawSpin(sl);

        if (fighting) {
            zcDash(sl, target);
            zcShockwave(sl);
            zcPierce(sl, target);
            zcRapidFlurry(sl, target);
            memeSkill(sl, target);
        }
    }

    /**
     * KUANGSU only. When the target's box overlaps its own box grown by 1.5, it swings and attacks
     * through m_7327_ every 5 ticks. These extra hits build combo and crits like normal attacks.
     */
    private void zcRapidFlurry(ServerLevel sl, LivingEntity target) {
        if (meme != Meme.KUANGSU) return;
        if (rapidCd > 0) return;
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(1.5);
        if (!target.m_20191_().m_82381_(box)) return;
        rapidCd = 5;
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_7327_(target);
        zcParticles(P_SPARK, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 4, 0.15, 0.15, 0.15, 0.06);
    }

    /** 黑曜石强度查询（基准），用于判定方块是否可破坏 */
    private float zcObsidianHardness(ServerLevel sl) {
        // Reads obsidian's hardness at the mob's position to use as the breaking threshold. A
        // non-positive result or any exception falls back to 50.
        try {
            BlockPos probe = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            float h = net.minecraft.world.level.block.Blocks.f_50080_.m_49966_().m_60792_(sl, probe);
            return h > 0 ? h : 50f;
        } catch (Throwable t) { return 50f; }
    }

    /** 冲撞时破坏比黑曜石软的方块 */
    private boolean zcBreakIfSofter(ServerLevel sl, BlockPos bp, float obsidian) {
        // Skips air, blocks with negative hardness and anything at least as hard as the threshold.
        // It destroys the rest without drops and returns whether the destroy call succeeded.
        try {
            net.minecraft.world.level.block.state.BlockState st = sl.m_8055_(bp);
            if (st == null || st.m_60795_()) return false;
            float h = st.m_60792_(sl, bp);
            if (h < 0 || h >= obsidian) return false;
            zcParticles(P_POOF, bp.m_123341_() + 0.5, bp.m_123342_() + 0.5, bp.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.04);
            return sl.m_7471_(bp, false);
        } catch (Throwable t) { return false; }
    }

    /** 冲击波 —— 周身范围击飞 AOE + 地面环形粒子 */
    private void zcShockwave(ServerLevel sl) {
        // Needs at least two non-allied living entities within 6 blocks. With fewer, the cooldown
        // is not spent and the check repeats next tick.
        if (shockCd > 0) return;
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(6.0);
        List<LivingEntity> nearAll = sl.m_6443_(LivingEntity.class, box,
                x -> x != this && x.m_6084_() && !x.m_5833_()
                        && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity));
        if (nearAll.size() < 2) return;
        shockCd = 150;
        this.m_6674_(InteractionHand.MAIN_HAND);

        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        for (LivingEntity el : nearAll) {
            double dx = el.m_20185_() - cx, dz = el.m_20189_() - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Clamping the distance avoids dividing by zero for an entity standing at the centre.
            if (d <= 0.001) d = 0.001;
            // Damage falls from full at the centre to 30% at the edge. At 3 blocks the factor is 1
            // − 0.35 = 0.65, and at 6 blocks it is 0.3.
            float falloff = (float) Math.max(0.3, 1.0 - (d / 6.0) * 0.7);
            el.m_6469_(zcMobDamage(), zcAttack() * falloff);
            el.m_6469_(zcTrueDamage(), 3.0f * falloff);
            el.m_20334_((dx / d) * 1.1, 0.42, (dz / d) * 1.1);
            ZcRules.fx(el, "slowness", 60, 2, false, true, true);
            zcParticles(P_CLOUD, el.m_20185_(), el.m_20186_() + 0.6, el.m_20189_(), 12, 0.3, 0.3, 0.3, 0.05);
        }
        // 环形粒子：26 个角度，多圈同心环
        for (int i = 0; i < 26; i++) {
            double ang = (i / 26.0) * Math.PI * 2.0;
            // Draws rings of one puff per angle, stepping outward by 1.4 from a radius of 1.2 up
            // to 5.4.
            for (double r = 1.2; r <= 5.4; r += 1.4) {
                zcParticles(P_POOF, cx + Math.cos(ang) * r, cy + 0.45, cz + Math.sin(ang) * r, 1, 0.08, 0.08, 0.08, 0.02);
            }
        }
        sl.m_6263_(null, cx, cy, cz, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.35f, 0.72f);
    }

    /** 穿刺 —— 射线扫 ≤9 格贯穿，首目标满伤、后续递减 20% */
    private void zcPierce(ServerLevel sl, LivingEntity primary) {
        // Fires whenever the target is within 12 blocks, but the line itself only reaches 9
        // blocks. A target between 9 and 12 blocks away can spend the cooldown without being hit.
        if (pierceCd > 0) return;
        double d = zcDist(primary);
        if (d > 12) return;
        pierceCd = 130;
        this.m_6674_(InteractionHand.MAIN_HAND);

        net.minecraft.world.phys.Vec3 dir = primary.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // The direction is the full 3D unit vector. It falls back to the look vector only when the
        // target is directly above or below.
        if (dir.f_82479_ == 0 && dir.f_82481_ == 0) dir = this.m_20154_().m_82541_();

        float base = zcAttack() * 1.15f;
        int hits = 0;
        final int MAX = 5;
        double step = 0.5, range = 9.0;
        // Samples every 0.5 blocks out to 9. An entity inside several overlapping slices is hit
        // once per slice, and each hit counts toward the five-hit limit.
        for (double s = step; s <= range; s += step) {
            net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(dir.m_82490_(s));
            zcMemeParticles(p.f_82479_, p.f_82480_ + 0.7, p.f_82481_, 2);
            net.minecraft.world.phys.AABB slice = new net.minecraft.world.phys.AABB(
                    p.f_82479_ - 0.9, p.f_82480_ - 0.4, p.f_82481_ - 0.9,
                    p.f_82479_ + 0.9, p.f_82480_ + 2.0, p.f_82481_ + 0.9);
            List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, slice,
                    x -> x != this && x.m_6084_() && !x.m_5833_()
                            && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity));
            for (LivingEntity v : victims) {
                if (hits >= MAX) break;
                hits++;
                // Each successive hit does 80% of the previous one. With base 13.8 (attack 12 ×
                // 1.15), the hits do 13.8, 11.04, 8.83, and so on.
                float dmg = base * (float) Math.pow(0.8, hits - 1);
                v.m_6469_(zcTrueDamage(), dmg);
                ZcRules.fx(v, "slowness", 50, 1, false, true, true);
                v.m_20334_(dir.f_82479_ * 0.3, 0.14, dir.f_82481_ * 0.3);
                zcParticles(P_SPARK, v.m_20185_(), v.m_20186_() + 0.8, v.m_20189_(), 10, 0.25, 0.3, 0.25, 0.05);
            }
        }
        if (hits > 0) {
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.15f, 1.35f);
        }
    }

    private void zcDash(ServerLevel sl, LivingEntity target) {
        if (dashCd > 0) return;
        double d = zcDist(target);
        // Dashes only at targets 5 to 40 blocks away. Closer targets are left to melee.
        if (d < 5.0 || d > 40.0) return;
        dashCd = 75;
        this.m_6674_(InteractionHand.MAIN_HAND);
        // A 14-tick guard window covers the dash. The impulse flag f_19812_ is set after the
        // velocity change.
        guardWindow = 14;

        // 水平方向 + 跳跃冲刺
        net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        if (dir.f_82479_ == 0 && dir.f_82481_ == 0) dir = this.m_20154_().m_82541_();
        this.m_20334_(dir.f_82479_ * 1.4, 0.18, dir.f_82481_ * 1.4);
        this.f_19812_ = true;

        float obsT = zcObsidianHardness(sl);
        int broke = 0, victims = 0;
        final int MAX_BROKEN = DASH_MAX_BREAK;
        final int MAX_VICTIMS = 6;
        double step = 0.5;
        // Eight samples at 0.5-block steps out to 4 blocks. The +0.001 keeps 4.0 inside the loop
        // despite floating-point rounding.
        for (double s = step; s <= DASH_DISTANCE + 0.001; s += step) {
            net.minecraft.world.phys.Vec3 p = this.m_20182_().m_82549_(dir.m_82490_(s));
            zcMemeParticles(p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 4);

            // Two probes per sample, one at the feet and one at chest height. Both stop once
            // DASH_MAX_BREAK blocks are broken.
            if (broke < MAX_BROKEN) {
                BlockPos feet = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 0.3, p.f_82481_);
                if (zcBreakIfSofter(sl, feet, obsT)) broke++;
                BlockPos chest = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 1.1, p.f_82481_);
                if (broke < MAX_BROKEN && zcBreakIfSofter(sl, chest, obsT)) broke++;
            }

            net.minecraft.world.phys.AABB slice = new net.minecraft.world.phys.AABB(
                    p.f_82479_ - 1.6, p.f_82480_ - 0.6, p.f_82481_ - 1.6,
                    p.f_82479_ + 1.6, p.f_82480_ + 2.2, p.f_82481_ + 1.6);
            List<LivingEntity> hits = sl.m_6443_(LivingEntity.class, slice,
                    x -> x != this && x.m_6084_() && !x.m_5833_()
                            && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity));
            // At most six victims per dash. Like the pierce, an entity in several slices is
            // counted again for each slice.
            for (LivingEntity v : hits) {
                if (victims >= MAX_VICTIMS) break;
                victims++;
                v.m_6469_(zcMobDamage(), zcAttack() * 0.8f);
                ZcRules.fx(v, "slowness", 60, 4, false, true, true);
                ZcRules.fx(v, "mining_fatigue", 60, 3, false, true, true);
                ZcRules.fx(v, "weakness", 50, 1, false, true, true);
                v.m_20334_(dir.f_82479_ * 0.55, 0.28, dir.f_82481_ * 0.55);
                zcParticles(P_SNOW, v.m_20185_(), v.m_20186_() + 0.8, v.m_20189_(), 10, 0.25, 0.3, 0.25, 0.03);
            }
        }
        if (broke > 0 || victims > 0) {
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11862_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.25f);
        }
        zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 14, 0.3, 0.2, 0.3, 0.05);
    }

    /** 护体气场 + 梗兽灵气 */
    private void zcPassiveAura(ServerLevel sl) {
        // Runs every 60 ticks whether or not there is a target. Only XIANYAN, QINGXU and BUSHAOXIN
        // do anything here.
        if (auraCd > 0) return;
        auraCd = 60;
        if (meme == Meme.XIANYAN) ZcRules.fx(this, "glowing", 70, 0, false, false, false);
        // Buffs and heals allied cats and beasts within 6 blocks. BUSHAOXIN also grants
        // regeneration.
        if (meme == Meme.QINGXU || meme == Meme.BUSHAOXIN) {
            net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(6.0);
            List<LivingEntity> allies = sl.m_6443_(LivingEntity.class, box,
                    x -> x != this && x.m_6084_() && (x instanceof ElementCatEntity || x instanceof MemeBeastEntity));
            for (LivingEntity a : allies) {
                ZcRules.fx(a, "resistance", 80, 0, false, true, true);
                a.m_5634_(1.0f);
                if (meme == Meme.BUSHAOXIN) ZcRules.fx(a, "regeneration", 60, 0, false, true, true);
            }
        }
    }

    private void zcClawSpin(ServerLevel sl) {
        // Like the shockwave, it needs two or more non-allied entities within 5.5 blocks before it
        // spends its 120-tick cooldown.
        if (clawSpinCd > 0) return;
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(5.5);
        List<LivingEntity> near = sl.m_6443_(LivingEntity.class, box,
                x -> x != this && x.m_6084_() && !x.m_5833_()
                        && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity));
        if (near.size() < 2) return;
        clawSpinCd = 120;
        this.m_6674_(InteractionHand.MAIN_HAND);
        for (LivingEntity e : near) {
            e.m_6469_(zcMobDamage(), zcAttack() * 0.7f);
            e.m_6469_(zcTrueDamage(), 2.0f);
            net.minecraft.world.phys.Vec3 k = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            e.m_20334_(k.f_82479_ * 0.7, 0.3, k.f_82481_ * 0.7);
            zcParticles(P_POOF, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 8, 0.25, 0.3, 0.25, 0.04);
            zcMemeParticles(e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 5);
        }
        for (int i = 0; i < 20; i++) {
            double ang = (i / 20.0) * Math.PI * 2.0;
            double r = 1.8 + f_19796_.m_188500_() * 1.2;
            zcParticles(P_POOF, this.m_20185_() + Math.cos(ang) * r, this.m_20186_() + 0.5, this.m_20189_() + Math.sin(ang) * r, 2, 0.1, 0.1, 0.1, 0.02);
        }
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.05f);
    }

    /**
     * Each case sets skillCd only when its own condition holds. An unmet condition leaves the
     * cooldown at zero, so the check repeats every tick.
     */
    private void memeSkill(ServerLevel sl, LivingEntity target) {
        if (skillCd > 0) return;
        // zcDist maps a null target to 999, so no range test passes before the null check below.
        double d = zcDist(target);
        if (target == null || !target.m_6084_()) return;
        float hpR = this.m_21223_() / this.m_21233_();
        double ox = target.m_20185_(), oy = target.m_20186_() + target.m_20192_() * 0.6, oz = target.m_20189_();
        switch (meme) {
            case DAGOUJIAO -> {
                if (d <= 9) {
                    skillCd = 70;
                    target.m_6469_(zcMobDamage(), zcAttack() * 0.5f);
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    target.m_20334_(k.f_82479_ * 1.3, 0.50, k.f_82481_ * 1.3);
                    zcParticles(P_CLOUD, ox, oy, oz, 18, 0.4, 0.3, 0.4, 0.08);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11785_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.4f, 0.8f);
                }
            }
            case HAJIMI -> {
                // HAJIMI leaps with a speed buff toward targets between 3 and 36 blocks away.
                if (d > 3 && d <= 36) {
                    skillCd = 55;
                    ZcRules.fx(this, "speed", 60, 2, false, true, true);
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.15, 0.20, k.f_82481_ * 1.15);
                    this.f_19812_ = true;
                    zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 12, 0.3, 0.2, 0.3, 0.05);
                }
            }
            case SHUSHU -> {
                // This case, and the MALOU and CUIPI cases, fire on this beast's health ratio
                // regardless of distance.
                if (hpR < 0.5f) {
                    skillCd = 140;
                    ZcRules.fx(this, "invisibility", 120, 0, false, false, false);
                    ZcRules.fx(this, "regeneration", 120, 1, false, true, true);
                    zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 22, 0.3, 0.4, 0.3, 0.05);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.4f);
                }
            }
            case CHEESE -> {
                if (d > 3 && d <= 25) {
                    skillCd = 90;
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.0, 0.75, k.f_82481_ * 1.0);
                    this.f_19812_ = true;
                    target.m_6469_(zcTrueDamage(), 5.0f);
                    zcParticles(P_POOF, ox, oy, oz, 16, 0.3, 0.4, 0.3, 0.05);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11862_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.3f);
                }
            }
            case MALOU -> {
                if (hpR < 0.6f) {
                    skillCd = 160;
                    ZcRules.fx(this, "strength", 160, 1, false, true, true);
                    ZcRules.fx(this, "speed", 160, 1, false, true, true);
                    zcParticles(P_FLAME, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 20, 0.3, 0.4, 0.3, 0.04);
                }
            }
            case BANWEI -> {
                if (d <= 8) {
                    skillCd = 100;
                    ZcRules.fx(target, "mining_fatigue", 160, 2, false, true, true);
                    ZcRules.fx(target, "slowness", 160, 1, false, true, true);
                    ZcRules.fx(target, "weakness", 120, 0, false, true, true);
                    zcParticles(P_SMOKE, ox, oy, oz, 20, 0.3, 0.4, 0.3, 0.03);
                }
            }
            case CUIPI -> {
                if (hpR < 0.35f) {
                    skillCd = 180;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(6.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        e.m_6469_(zcTrueDamage(), 10.0f);
                        zcParticles(P_POOF, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 14, 0.3, 0.4, 0.3, 0.05);
                    }
                    ZcRules.fx(this, "speed", 100, 2, false, true, true);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.3f, 1.2f);
                }
            }
            case XIANYAN -> {
                if (d <= 12) {
                    skillCd = 110;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(8.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        ZcRules.fx(e, "blindness", 120, 1, false, true, true);
                        zcParticles(P_SPARK, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 12, 0.2, 0.3, 0.2, 0.04);
                    }
                    ZcRules.fx(this, "glowing", 100, 0, false, false, false);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 1.6f);
                }
            }
            case QINGXU -> {
                if (d <= 7) {
                    skillCd = 130;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(6.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        e.m_6469_(zcMobDamage(), zcAttack() * 0.6f);
                        ZcRules.fx(e, "slowness", 140, 3, false, true, true);
                        zcParticles(P_CLOUD, e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_(), 14, 0.3, 0.3, 0.3, 0.05);
                    }
                    this.m_5634_(6.0f);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.3f, 0.7f);
                }
            }
            case YAOYAO -> {
                if (hpR < 0.55f && d <= 16) {
                    skillCd = 150;
                    // YAOYAO needs both low health (under 55%) and a target within 16 blocks.
                    target.m_6469_(zcTrueDamage(), 16.0f);
                    ZcRules.fx(this, "strength", 200, 1, false, true, true);
                    ZcRules.fx(this, "speed", 200, 1, false, true, true);
                    zcParticles(P_FLAME, ox, oy, oz, 30, 0.4, 0.6, 0.4, 0.08);
                    zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 24, 0.35, 0.5, 0.35, 0.06);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.9f);
                }
            }
            case BUSHAOXIN -> {
                if (d <= 9) {
                    skillCd = 120;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(7.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        e.m_20254_(6);
                        e.m_6469_(zcTrueDamage(), 6.0f);
                        ZcRules.fx(e, "weakness", 120, 1, false, true, true);
                        zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 14, 0.3, 0.35, 0.3, 0.05);
                    }
                    if (hpR < 0.6f) { this.m_5634_(10.0f); ZcRules.fx(this, "resistance", 140, 1, false, true, true); }
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.25f, 0.85f);
                }
            }
            case HONGWEN -> {
                // Spends all rage on an area burst, needing rage of at least 60 and a target
                // within 10 blocks.
                if (rage >= 60 && d <= 10) {
                    skillCd = 140;
                    rage = 0;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(7.5);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        e.m_6469_(zcTrueDamage(), 14.0f);
                        e.m_20254_(8);
                        net.minecraft.world.phys.Vec3 k = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                        e.m_20334_(k.f_82479_ * 0.9, 0.40, k.f_82481_ * 0.9);
                        zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 18, 0.35, 0.4, 0.35, 0.07);
                    }
                    ZcRules.fx(this, "strength", 180, 2, false, true, true);
                    ZcRules.fx(this, "speed", 180, 1, false, true, true);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.7f);
                }
            }
            case XIEXIU -> {
                if (d <= 14) {
                    skillCd = 110;
                    // Rolls three times, each picking one of three effects. Damage ranges from 15
                    // to 21 in total, depending on the rolls.
                    for (int i = 0; i < 3; i++) {
                        int r = (int)(f_19796_.m_188500_() * 3);
                        if (r == 0) { target.m_6469_(zcTrueDamage(), 5.0f); target.m_20254_(5); zcParticles(P_FLAME, ox, oy, oz, 12, 0.3, 0.35, 0.3, 0.05); }
                        else if (r == 1) { target.m_6469_(zcTrueDamage(), 5.0f); ZcRules.fx(target, "slowness", 110, 3, false, true, true); zcParticles(P_SNOW, ox, oy, oz, 12, 0.3, 0.3, 0.3, 0.04); }
                        else { target.m_6469_(zcTrueDamage(), 7.0f); ZcRules.fx(target, "weakness", 100, 1, false, true, true); zcParticles(P_SPARK, ox, oy, oz, 14, 0.3, 0.35, 0.3, 0.06); }
                    }
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 1.45f);
                }
            }
            case HUORENWEISI -> {
                if (hpR < 0.55f && d <= 8) {
                    skillCd = 150;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(6.5);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
                        e.m_6469_(zcTrueDamage(), 9.0f);
                        ZcRules.fx(e, "slowness", 120, 2, false, true, true);
                        ZcRules.fx(e, "nausea", 140, 0, false, true, true);
                        zcParticles(P_SMOKE, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 14, 0.3, 0.35, 0.3, 0.04);
                    }
                    ZcRules.fx(this, "speed", 160, 2, false, true, true);
                    // The self-damage goes through super so the self-source guard does not reject
                    // it. This also skips the reduction, the dodge checks and the guard counter.
                    super.m_6469_(zcTrueDamage(), 4.0f);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_11787_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 0.65f);
                }
            }
            case DANREN -> {
                if (d <= 11) {
                    skillCd = 130;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(9.0);
                    // The filter does not exclude this entity. As a MemeBeastEntity it falls in
                    // the ally branch and buffs itself, along with cats, beasts and players. Every
                    // other living entity in range is debuffed.
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != null && x.m_6084_())) {
                        if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity || e instanceof Player) {
                            e.m_21258_();
                            ZcRules.fx(e, "resistance", 140, 1, false, true, true);
                            e.m_5634_(5.0f);
                            zcParticles(P_SNOW, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 12, 0.25, 0.3, 0.25, 0.03);
                        } else {
                            ZcRules.fx(e, "weakness", 160, 1, false, true, true);
                            ZcRules.fx(e, "slowness", 160, 2, false, true, true);
                            ZcRules.fx(e, "blindness", 100, 0, false, true, true);
                            zcParticles(P_CLOUD, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 10, 0.25, 0.3, 0.25, 0.03);
                        }
                    }
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.5f);
                }
            }
            case CHAOJIYAOJI -> {
                if (d <= 14) {
                    skillCd = 95;
                    net.minecraft.world.phys.Vec3 a = this.m_20182_();
                    net.minecraft.world.phys.Vec3 b = target.m_20182_();
                    for (int i = 1; i <= 10; i++) {
                        double t = i / 10.0;
                        double lx = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
                        double ly = a.f_82480_ + 0.9 + (b.f_82480_ + 0.9 - a.f_82480_ - 0.9) * t;
                        double lz = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
                        zcParticles(P_SPARK, lx, ly, lz, 3, 0.08, 0.08, 0.08, 0.01);
                    }
                    ZcRules.fx(target, "blindness", 70, 0, false, true, true);
                    ZcRules.fx(target, "slowness", 80, 2, false, true, true);
                    // A target that is a Mob has its own target cleared before taking damage.
                    if (target instanceof net.minecraft.world.entity.Mob mb) mb.m_6710_(null);
                    target.m_6469_(zcMobDamage(), zcAttack() * 0.6f);
                }
            }
            case YINKUN -> {
                if (d <= 12) {
                    skillCd = 115;
                    // The area is centred on the target, not on this beast. The knockback still
                    // points away from this beast.
                    net.minecraft.world.phys.AABB box = target.m_20191_().m_82400_(4.5);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != null && x.m_6084_() && x != this && !(x instanceof MemeBeastEntity) && !(x instanceof ElementCatEntity))) {
                        net.minecraft.world.phys.Vec3 k = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                        e.m_20334_(k.f_82479_ * 0.9, 0.55, k.f_82481_ * 0.9);
                        e.m_6469_(zcMobDamage(), zcAttack() * 0.7f);
                    }
                    zcParticles(P_SPLASH, ox, oy + 0.6, oz, 30, 0.5, 0.5, 0.5, 0.15);
                    sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.4f, 0.7f);
                }
            }
            case LUDINGJI -> {
                if (d <= 12) {
                    skillCd = 65;
                    ZcRules.fx(this, "speed", 70, 2, false, true, true);
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.2, 0.25, k.f_82481_ * 1.2);
                    zcParticles(P_POOF, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 10, 0.2, 0.15, 0.2, 0.03);
                }
            }
            case CHAOJIDIANNAO -> {
                if (d <= 16) {
                    skillCd = 105;
                    net.minecraft.world.phys.Vec3 look = this.m_20154_();
                    double ox2 = this.m_20185_(), oy2 = this.m_20186_() + 1.0, oz2 = this.m_20189_();
                    for (int i = 1; i <= 14; i++) zcParticles(P_SPARK, ox2 + look.f_82479_ * i, oy2 + look.f_82480_ * i, oz2 + look.f_82481_ * i, 2, 0.06, 0.06, 0.06, 0.02);
                    ZcRules.fx(target, "glowing", 100, 0, false, false, false);
                    target.m_6469_(zcTrueDamage(), zcAttack() * 1.1f);
                    sl.m_6263_(null, ox2, oy2, oz2, net.minecraft.sounds.SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 0.6f);
                }
            }
            case WEIWEI -> {
                if (d <= 9) {
                    skillCd = 125;
                    net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(8.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != null && x.m_6084_())) {
                        // Same ally rule as DANREN. This entity, players, cats and beasts are
                        // healed and everyone else is slowed.
                        if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity || e instanceof Player || e == this) {
                            e.m_5634_(6.0f);
                            ZcRules.fx(e, "resistance", 120, 1, false, true, true);
                            zcParticles(P_SNOW, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 10, 0.2, 0.25, 0.2, 0.02);
                        } else {
                            ZcRules.fx(e, "slowness", 80, 1, false, true, true);
                        }
                    }
                }
            }
            case TUITUITUI -> {
                if (d <= 8) {
                    skillCd = 85;
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    target.m_20334_(k.f_82479_ * 1.6, 0.60, k.f_82481_ * 1.6);
                    ZcRules.fx(target, "blindness", 50, 0, false, true, true);
                    target.m_6469_(zcMobDamage(), zcAttack() * 0.5f);
                    zcParticles(P_CLOUD, ox, oy, oz, 20, 0.4, 0.35, 0.4, 0.08);
                    sl.m_6263_(null, ox, oy, oz, net.minecraft.sounds.SoundEvents.f_12447_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.5f, 0.7f);
                }
            }
            case SHUANQ -> {
                if (d <= 15) {
                    skillCd = 90;
                    net.minecraft.world.phys.Vec3 a = this.m_20182_();
                    net.minecraft.world.phys.Vec3 b = target.m_20182_();
                    for (int i = 1; i <= 12; i++) {
                        double t = i / 12.0;
                        double lx = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
                        double ly = a.f_82480_ + 0.9 + (b.f_82480_ + 0.7 - a.f_82480_ - 0.9) * t;
                        double lz = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
                        zcParticles(P_SPLASH, lx, ly, lz, 3, 0.1, 0.1, 0.1, 0.02);
                    }
                    ZcRules.fx(target, "poison", 90, 1, false, true, true);
                    target.m_6469_(zcMobDamage(), zcAttack() * 0.7f);
                }
            }
            case TAIKULA -> {
                if (d <= 12) {
                    skillCd = 100;
                    net.minecraft.world.phys.AABB box = target.m_20191_().m_82400_(4.0);
                    for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != null && x.m_6084_() && x != this && !(x instanceof MemeBeastEntity) && !(x instanceof ElementCatEntity))) {
                        e.m_20254_(5);
                        e.m_6469_(zcTrueDamage(), zcAttack() * 0.8f);
                    }
                    ZcRules.fx(this, "speed", 80, 1, false, true, true);
                    zcParticles(P_FLAME, ox, oy + 0.6, oz, 26, 0.45, 0.45, 0.45, 0.10);
                }
            }
            case ZUNJIA -> {
                if (d <= 14) {
                    skillCd = 105;
                    ZcRules.fx(this, "invisibility", 70, 0, false, false, false);
                    ZcRules.fx(this, "speed", 70, 2, false, true, true);
                    ZcRules.fx(target, "blindness", 60, 0, false, true, true);
                    zcParticles(P_CLOUD, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 20, 0.35, 0.4, 0.35, 0.06);
                }
            }
            case WAYAWA -> {
                if (d <= 10) {
                    skillCd = 105;
                    this.m_5634_(6.0f);
                    ZcRules.fx(this, "strength", 100, 1, false, true, true);
                    zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 14, 0.3, 0.2, 0.3, 0.03);
                    // The heal and strength need only a target within 10 blocks. The hit lands
                    // only if the target is within 2.5.
                    if (d <= 2.5) target.m_6469_(zcMobDamage(), zcAttack() * 0.8f);
                }
            }
            case KUANGSU -> {
                if (d <= 12) {
                    skillCd = 70;
                    ZcRules.fx(this, "speed", 60, 3, false, true, true);
                    net.minecraft.world.phys.Vec3 k = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    this.m_20334_(k.f_82479_ * 1.3, 0.20, k.f_82481_ * 1.3);
                    zcParticles(P_SPARK, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 14, 0.25, 0.2, 0.25, 0.08);
                }
            }
        }
    }

    private void zcParticles(ParticleOptions p, double x, double y, double z, int n, double sx, double sy, double sz, double sp) {
        // Emits particles only on a ServerLevel, so calls made on the client show nothing.
        if (this.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(p, x, y, z, n, sx, sy, sz, sp);
    }
    /**
     * Default spread of 0.25 on each axis and speed 0.03.
     */
    private void zcParticles(ParticleOptions p, double x, double y, double z, int n) {
        zcParticles(p, x, y, z, n, 0.25, 0.25, 0.25, 0.03);
    }
    /**
     * Maps each kind to one of four particle types. XIEXIU uses the same one as HAJIMI, and any
     * kind not listed gets P_CLOUD.
     */
    private void zcMemeParticles(double x, double y, double z, int n) {
        ParticleOptions type = switch (meme) {
            case HAJIMI, XIANYAN -> P_SPARK;
            case SHUSHU, BANWEI, HUORENWEISI -> P_SMOKE;
            case CHEESE, QINGXU, DANREN -> P_SNOW;
            case MALOU, BUSHAOXIN, HONGWEN -> P_FLAME;
            case XIEXIU -> P_SPARK;
            default -> P_CLOUD;
        };
        zcParticles(type, x, y, z, n);
    }


}
