package com.ixdaro.zerocelem;

import com.ixdaro.guiyi.entity.ZcCatVisual;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {
    private static MobEffect zcEffect(String path) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", path));
    }

    // 按 minecraft 命名空间查找方块，查找失败时返回 null
    private static net.minecraft.world.level.block.Block zcBlock(String path) {
        try { return ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", path)); } catch (Throwable ignored) { return null; }
    }
    /**
     * Resolved once at class load. If a lookup yields null, the identity checks cannot match, and
     * the registry-path check still catches these blocks by name.
     */
    private static final net.minecraft.world.level.block.Block ZC_BEDROCK = zcBlock("bedrock");
    private static final net.minecraft.world.level.block.Block ZC_REINFORCED_DEEPSLATE = zcBlock("reinforced_deepslate");

    /** 破坏/采掘免疫：基岩/强化深板岩/微信晶体及硬度为负的方块不可破坏；出错时按不可破坏处理 */
    protected boolean zcIsUnbreakable(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Fails closed: a null state, or any exception below, makes the block count as
        // unbreakable.
        if (state == null) return true;
        try {
            net.minecraft.world.level.block.Block b = state.m_60734_();
            if (b == ZC_BEDROCK || b == ZC_REINFORCED_DEEPSLATE) return true;
            // A negative value from m_60792_ counts as unbreakable, whatever the block is.
            if (state.m_60792_(level, pos) < 0) return true;
            net.minecraft.resources.ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            // An unregistered block gets an empty path, matches none of the name checks and is
            // treated as breakable.
            String path = rl == null ? "" : rl.m_135815_();
            // Substring match on the path only, with any namespace, so any block whose path
            // contains one of these words is protected.
            if (path.contains("bedrock") || path.contains("reinforced_deepslate") || path.contains("weixin")) return true;
            return false;
        } catch (Throwable ignored) { return true; }
    }

    /** zcIsUnbreakable 的静态版本：按坐标读取方块状态后判定 */
    public static boolean zcIsUnbreakableStatic(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        // A missing level or position is treated as unbreakable, like every other failure here.
        if (level == null || pos == null) return true;
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        if (state == null) return true;
        try {
            net.minecraft.world.level.block.Block b = state.m_60734_();
            if (b == ZC_BEDROCK || b == ZC_REINFORCED_DEEPSLATE) return true;
            if (state.m_60792_(level, pos) < 0) return true;
            net.minecraft.resources.ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            String path = rl == null ? "" : rl.m_135815_();
            if (path.contains("bedrock") || path.contains("reinforced_deepslate") || path.contains("weixin")) return true;
            return false;
        } catch (Throwable ignored) { return true; }
    }

    public static net.minecraft.world.level.block.state.BlockState zcWeixinBlockState() {
        net.minecraft.world.level.block.Block wb = ForgeRegistries.BLOCKS.getValue(
                new net.minecraft.resources.ResourceLocation("guiyi_ninja", "weixin_crystal_block"));
        // Null when the lookup gives no block. Callers must handle a null state.
        return wb == null ? null : wb.m_49966_();
    }

    public static net.minecraft.world.item.Item getCrystal() { return ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("guiyi_ninja", "weixin_crystal")); }
    private static net.minecraft.world.item.Item getNinjaEgg() { return ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("guiyi_ninja", "guiyi_ninja_spawn_egg")); }

    /** 真实伤害来源：以自身同时作为直接与间接来源 */
    protected net.minecraft.world.damagesource.DamageSource zcTrueDamage() {
        return this.m_9236_().m_269111_().m_269036_(this, this);
    }

    /** 普通实体伤害：走完整的抗性/护甲减免 */
    protected net.minecraft.world.damagesource.DamageSource zcMobDamage() {
        return this.m_9236_().m_269111_().m_269333_(this);
    }

    /** 普攻伤害：读取当前攻击力属性，非正值时回退到元素基础攻击 */
    private float zcAttack() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance a = this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        if (a != null) {
            double v = a.m_22135_();
            if (v > 0) return (float) v;
        }
        return zcBaseAttack();
    }

    /**
     * Used only when the attack attribute is absent or non-positive. These figures differ from
     * createAttributes: FIRE there ends at 38 * 1.15 = 43.7, here 40. COSMIC takes the default
     * branch, 22.
     */
    private float zcBaseAttack() {
        switch (element) {
            case FIRE: return 40.0F;
            case ICE: return 53.0F;
            case METAL: return 33.0F;
            case WOOD: return 22.0F;
            case WATER: return 22.0F;
            case SHADOW: return 27.0F;
            default: return 22.0F;
        }
    }
    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int DOWNED_MAX_TICKS = 600;
    private static final float DOWNED_DAMAGE_LIMIT = 60.0F;
    private static final double DASH_DISTANCE = 4.0;
    private static final int DASH_MAX_BREAK = 24;
    private static final int FROST_MAX = 5;

    /**
     * Constants are saved by ordinal under "elem", so reordering or inserting constants changes
     * which element an existing save loads as. Append new ones at the end.
     */
    public enum Element {
        FIRE("fire_cat", "猛火元素猫", 0xE25822, 0xFFD08A, 0.95F, 1.00F, 0.10F, "fire_element_block"),
        ICE("ice_cat", "寒冰猫", 0x8ED8F8, 0xFFFFFF, 0.95F, 1.00F, 0.40F, "ice_element_block"),
        METAL("metal_cat", "金属元素猫", 0x9AA3AD, 0xD9DEE3, 1.05F, 1.05F, 0.20F, "metal_element_block"),
        WOOD("wood_cat", "木头元素猫", 0x7A9A4E, 0xC8A165, 0.95F, 1.00F, 0.10F, "wood_element_block"),
        WATER("water_cat", "水之元素猫", 0x2E6FD9, 0x9BD1FF, 0.95F, 1.00F, 0.15F, "water_element_block"),
        SHADOW("shadow_cat", "影分身猫", 0x2B2340, 0x7A5CD0, 0.90F, 0.95F, 0.10F, "thunder_element_block"),
        COSMIC("cosmic_hajimi", "宇宙哈基米", 0x161033, 0x8FB0FF, 1.15F, 1.35F, 0.00F, "weixin_crystal_block");
        public final String id, display, reviveBlock;
        public final int eggPrimary, eggSecondary;
        public final float width, height, reduction;
        Element(String id, String display, int p, int s, float w, float h, float red, String revive) {
            this.id = id; this.display = display; this.eggPrimary = p; this.eggSecondary = s;
            this.width = w; this.height = h; this.reduction = red; this.reviveBlock = revive;
        }
    }

    private static final EntityDataAccessor<Boolean> DOWNED = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SITTING = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135035_);
    // 最近一次闪避：counter<<4 | type，counter 变化即表示一次新的闪避
    private static final EntityDataAccessor<Integer> DODGE = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135028_);

    @Override
    public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }

    @Override
    public void zcTriggerDodge(int type) {
        // Keeps the counter in the upper bits and bumps it on every call, so the synced value
        // changes even when the same type repeats. Example: 0x23 (counter 2, type 3) with type 1
        // becomes 0x31. Only the low 2 bits of type are kept. The unsigned shift keeps the counter
        // non-negative after a wrap.
        int counter = (this.f_19804_.m_135370_(DODGE) >>> 4) + 1;
        this.f_19804_.m_135381_(DODGE, (counter << 4) | (type & 3));
    }
    /**
     * Also the value kept when a saved element index is out of range.
     */
    public Element element = Element.FIRE;
    /**
     * A new cat waits 20 ticks before its first skill and 200 before its first special.
     */
    private int skillCd = 20, specialCd = 200;
    private int zcStealthTicks = 0, zcStealthRetargetCd = 0;
    private int chargeCd = 0, thornsCd = 0, clawSpinCd = 0, auraCd = 0;
    private int dashCd = 0;
    private int shockCd = 0, pierceCd = 0;
    private int guardCd = 0, guardWindow = 0;
    private int breathCd = 0;
    private int iceHeavyBreathCd = 0;
    private int iceWallCd = 0, iceWallLife = 0;
    private final List<BlockPos> iceWallPos = new ArrayList<>();
    private int iceBeamTicks = 0, iceBeamCd = 0;
    private int iceJumpCd = 0;
    private boolean iceJumpPending = false, iceJumpAirborne = false;
    private int spriteSummonCd = 80;
    private int iceLaserTicks = 0, iceLaserCd = 0; private LivingEntity iceLaserTarget = null;
    private int iceDomainTicks = 0, iceDomainCd = 0; private boolean iceDomainSummoned = false;
    private double iceDomainX, iceDomainY, iceDomainZ;
    private final Set<UUID> iceGolemIds = new HashSet<>();
    private final Map<BlockPos, BlockState> iceDomainOrig = new HashMap<>();
    private int iceDomainSavedRain = -1;
    private boolean domainActive = false;
    private int woodThrowCd = 0;
    private int woodWallLife = 0; private final List<BlockPos> woodWallPos = new ArrayList<>();
    private int woodBreakCd = 0;
    private int waterTornadoCd = 0, waterAlliesCd = 0, domainHealCd = 0;
    private int downedTicks = 0;
    private float downedDamage = 0;
    // 连击与霜冻层数状态
    private LivingEntity comboTarget = null;
    private int comboCount = 0;
    private int comboWindow = 0;
    private final Map<Integer, Integer> frostStacks = new HashMap<>();
    private boolean cloneUsed = false, isClone = false;
    private int cloneLife = 0;
    // 仅协助模式标记
    private boolean assistOnly = false;
    public void setAssistOnly(boolean v) { this.assistOnly = v; }
    public boolean isAssistOnly() { return this.assistOnly; }
    public void setClone(boolean v) { this.isClone = v; }
    public boolean isClone() { return this.isClone; }
    public void setCloneLife(int ticks) { this.cloneLife = ticks; }
    public int getCloneLife() { return this.cloneLife; }
    private boolean fireJumpPending = false, fireJumpAirborne = false;
    private int fireTrailCd = 0, fireBreathCd = 0, waterCannonCd = 0;
    private boolean fireRebirthUsed = false;
    private int fireRebirthInvuln = 0;
    private int fireHealCd = 0;
    private int fireTraceDmgCd = 0;   // 足迹伤害 CD
    private final ArrayDeque<BlockPos> fireTracePos = new ArrayDeque<>(); // 足迹位置队列(FIFO)
    private static final int FIRE_TRACE_MAX = 32;
    private static final int ICE_LASER_TICKS = 80, ICE_LASER_CD = 240;
    private static final float ICE_LASER_DPS_PER_TICK = 3.0F;
    private static final double ICE_LASER_RANGE = 18.0;

    public ElementCatEntity(EntityType<? extends ElementCatEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public boolean m_8023_() { return true; }
    public boolean m_6785_(double dist) { return false; }

    // 战斗猫姿态：0 站立 / 2 坐下 / 4 倒下。
    @Override
    public int zcGetPose() {
        if (isDowned()) return 4;
        if (isSitting()) return 2;
        return 0;
    }

    // Element cats carry no mouth weapon.
    @Override
    public boolean zcHasMouthWeapon() { return false; }

    public boolean isDowned() { return this.f_19804_.m_135370_(DOWNED); }
    public void setDowned(boolean value) { this.f_19804_.m_135381_(DOWNED, value); }
    public boolean isSitting() { return this.f_19804_.m_135370_(SITTING); }
    public void setSitting(boolean value) { this.f_19804_.m_135381_(SITTING, value); }

    public static AttributeSupplier.Builder createAttributes(Element type) {
        // 通用身板加成（寒冰/宇宙除外）：数值整体上调一档。
        // 元素之间的攻速 / 移速 / 减伤差异在每个 case 里保留。
        double hp = 165.0, atk = 22.0, speed = 0.31, armor = 5.0, toughness = 0.0, kb = 0.10;
        switch (type) {
            case FIRE -> { hp = 170.0; atk = 38.0; armor = 5.0; speed = 0.38; kb = 0.10; }
            case ICE -> {
                return Mob.m_21552_()
                        .m_22268_(Attributes.f_22276_, 228.0).m_22268_(Attributes.f_22279_, 0.5)
                        .m_22268_(Attributes.f_22281_, 53.0).m_22268_(Attributes.f_22283_, 3.2)
                        .m_22268_(Attributes.f_22277_, 48.0).m_22268_(Attributes.f_22284_, 28.0)
                        .m_22268_(Attributes.f_22285_, 10.0).m_22268_(Attributes.f_22278_, 0.6);
            }
            case METAL -> { hp = 190.0; atk = 34.0; armor = 19.0; toughness = 9.0; speed = 0.30; kb = 0.70; }
            case WOOD -> { hp = 165.0; atk = 23.0; armor = 4.0; speed = 0.40; kb = 0.10; }
            case WATER -> { hp = 180.0; atk = 23.0; armor = 7.0; speed = 0.32; kb = 0.15; }
            case SHADOW -> { hp = 66.0; atk = 27.0; armor = 2.0; speed = 0.45; kb = 0.05; }
            case COSMIC -> { // 宇宙哈基米：独立数值，不走通用加成
                return Mob.m_21552_()
                        .m_22268_(Attributes.f_22276_, 2000.0).m_22268_(Attributes.f_22279_, 0.40)
                        .m_22268_(Attributes.f_22281_, 55.0).m_22268_(Attributes.f_22283_, 3.0)
                        .m_22268_(Attributes.f_22277_, 30.0)
                        .m_22268_(Attributes.f_22284_, 20.0).m_22268_(Attributes.f_22285_, 10.0)
                        .m_22268_(Attributes.f_22278_, 1.0)
                        .m_22268_(Attributes.f_22286_, 48.0);
            }
        }
        // Example for FIRE: health 170 * 1.2 = 204, speed 0.38 * 1.1 = 0.418, attack 38 * 1.15 =
        // 43.7, armor 8, toughness 1, knockback 0.15. Knockback is capped at 0.9; METAL reaches
        // 0.75.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, hp * 1.20D)
                .m_22268_(Attributes.f_22279_, speed * 1.10D)
                .m_22268_(Attributes.f_22281_, atk * 1.15D)
                .m_22268_(Attributes.f_22283_, 1.6D)
                .m_22268_(Attributes.f_22284_, armor + 3.0D)
                .m_22268_(Attributes.f_22285_, toughness + 1.0D)
                .m_22268_(Attributes.f_22278_, Math.min(0.9D, kb + 0.05D));
    }

    @Override
    protected void m_8099_() {
        // Lower numbers run first: floating outranks melee, and wandering and looking only run
        // when neither is active.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.35D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.95D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, (new HurtByTargetGoal(this, new Class[0])).m_26044_(new Class[]{ElementCatEntity.class, MemeBeastEntity.class}));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 16, true, false, e -> zcValidPrey(e)));
    }

    /**
     * 合法捕食目标判定（所有分支包在 try 内）：
     *  - 排除自身、元素猫、MemeBeast、盔甲架；
     *  - 排除已死亡或旁观中的实体；
     *  - 仅敌对怪(Enemy)可被捕食。
     */
    private boolean zcValidPrey(LivingEntity e) {
        // Null and self are rejected before the try, so the catch only covers checks on the entity
        // itself.
        if (e == null || e == this) return false;
        try {
            // 不攻击同类元素猫
            if (e instanceof ElementCatEntity) return false;
            // 不攻击 MemeBeast
            if (e instanceof MemeBeastEntity) return false;
            // 不攻击盔甲架
            if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return false;
            if (!e.m_6084_() || e.m_5833_()) return false;
            // 只捕食敌对怪
            return e instanceof net.minecraft.world.entity.monster.Enemy;
        } catch (Throwable ignored) { return false; }
    }

    /** 受击反击判据：非元素猫、非 MemeBeast 的存活攻击者 */
    private boolean zcCanRetaliate(LivingEntity e) {
        if (e == null || e == this) return false;
        try {
            if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity) return false;
            // Unlike prey selection, this does not require an Enemy, so any other living attacker,
            // players included, can be answered.
            return e.m_6084_();
        } catch (Throwable ignored) { return false; }
    }

    protected boolean zcCanBlind() { return true; }

    @Override
    protected void m_8097_() {
        // super must run first so the base entries exist before these are defined. All three start
        // cleared.
        super.m_8097_();
        this.f_19804_.m_135372_(DOWNED, false);
        this.f_19804_.m_135372_(SITTING, false);
        this.f_19804_.m_135372_(DODGE, 0);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("elem", element.ordinal());
        tag.m_128379_("down", isDowned()); tag.m_128379_("sit", isSitting());
        tag.m_128405_("downTicks", downedTicks);
        // Rebirth use is saved so a reload cannot grant a second rebirth. Cooldowns and timers are
        // not saved and restart at their field defaults.
        tag.m_128379_("fireRebirthUsed", fireRebirthUsed);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        int idx = tag.m_128451_("elem");
        Element[] vals = Element.values();
        // An out-of-range index keeps the current element, FIRE on a fresh entity.
        if (idx >= 0 && idx < vals.length) element = vals[idx];
        setDowned(tag.m_128471_("down")); setSitting(tag.m_128471_("sit"));
        downedTicks = tag.m_128451_("downTicks");
        // Tags without this key leave the flag unchanged instead of forcing it to false.
        if (tag.m_128441_("fireRebirthUsed")) fireRebirthUsed = tag.m_128471_("fireRebirthUsed");
        // 不在浴火无敌期时清除无敌标记
        if (fireRebirthInvuln <= 0) this.m_20331_(false);
    }

    protected net.minecraft.sounds.SoundEvent m_7515_() {
        // Only FIRE uses its own sounds; every other element shares the vanilla events.
        return element == Element.FIRE ? HajimiSounds.FIRE_AMBIENT.get() : net.minecraft.sounds.SoundEvents.f_11785_;
    }

    protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource d) {
        return element == Element.FIRE ? HajimiSounds.FIRE_HURT.get() : net.minecraft.sounds.SoundEvents.f_11791_;
    }

    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return element == Element.FIRE ? HajimiSounds.FIRE_DEATH.get() : net.minecraft.sounds.SoundEvents.f_11787_;
    }

    /** 火焰猫免疫火焰（原版 Immune to fire 开关）；其余元素不免疫。 */
    @Override
    public boolean m_5825_() {
        return element == Element.FIRE;
    }

    /** 浴火无敌期间火焰猫不受击退。 */
    @Override
    public void m_147240_(double x, double y, double z) {
        // Knockback is dropped only for FIRE while the rebirth timer is running. All other cases
        // use normal knockback.
        if (element == Element.FIRE && fireRebirthInvuln > 0) return;
        super.m_147240_(x, y, z);
    }

    /** 是否为真实击杀：带绕过无敌标签的伤害，或由创造模式玩家造成的伤害。 */
    protected boolean isTrueKill(net.minecraft.world.damagesource.DamageSource src) {
        if (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return true;
        net.minecraft.world.entity.Entity e = src.m_7639_();
        // A null attacker fails instanceof, so damage with no entity behind it only counts through
        // the tag check.
        return e instanceof Player && ((Player) e).m_150110_().f_35937_;
    }

}
