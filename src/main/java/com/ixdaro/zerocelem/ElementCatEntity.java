/*
 * Defines a cat mob in seven element variants that hunts Enemy mobs, with nearly every behaviour
 * branching on the element field. Incoming damage flows through m_6469_, which filters, avoids,
 * scales and caps a hit before passing it to super. While downed the cat absorbs hits at 30 %, and
 * a FIRE cat can swallow one lethal hit with a rebirth; m_6667_ leaves a drop and corpse, and
 * m_6071_ revives a downed cat or toggles sitting. Each m_8107_ pass counts down many cooldown
 * fields, runs passives and the home-ground domain, then calls one element skill method, or all
 * six in rotating order for COSMIC, and several of those cooldowns are shared between element
 * methods. Melee through m_7327_ adds a three-step combo and per-element on-hit effects. World
 * edits made by skills are recorded so their clear or end methods can undo them, the ice domain
 * and ice wall also on removal, and fire cells through a scheduled cleanup.
 */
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
import com.ixdaro.zerocelem.config.HajimiConfig;
import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.particles.DustParticleOptions;
import org.joml.Vector3f;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.animal.WaterAnimal;

public class ElementCatEntity extends PathfinderMob implements ZcCatVisual {
    /**
     * Resolves a mob effect by path under the minecraft namespace straight from the Forge
     * registry, with no fallback value of its own.
     */
    private static MobEffect zcEffect(String path) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", path));
    }

    // 按 minecraft 命名空间查找方块，查找失败时返回 null
    private static net.minecraft.world.level.block.Block zcBlock(String path) {
        // The catch turns any lookup failure into null, so the two cached block constants below
        // can be null; a null there never matches a real block in the identity checks.
        try { return ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", path)); } catch (Throwable ignored) { return null; }
    }
    /**
     * Resolved once at class load and compared by identity in both unbreakable checks; the
     * registry-path substring checks further down match these same ids a second time by name.
     */
    private static final net.minecraft.world.level.block.Block ZC_BEDROCK = zcBlock("bedrock");
    private static final net.minecraft.world.level.block.Block ZC_REINFORCED_DEEPSLATE = zcBlock("reinforced_deepslate");

    /** 破坏/采掘免疫：基岩/强化深板岩/微信晶体及硬度为负的方块不可破坏；出错时按不可破坏处理 */
    protected boolean zcIsUnbreakable(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // A null state counts as unbreakable, and so does any exception inside the try, so every
        // caller that breaks or replaces blocks ends up leaving the block alone when in doubt.
        // Checks run cheapest first: identity against the two cached blocks, then negative
        // hardness from m_60792_, then substrings of the registry path. A block with no registry
        // key gets an empty path, which matches none of the substrings.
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

    /** zcIsUnbreakable 的静态版本：按坐标读取方块状态后判定 */
    public static boolean zcIsUnbreakableStatic(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        // Same three tests as zcIsUnbreakable, but reads the state itself with m_8055_ and treats
        // a null level or position as unbreakable. The ice domain terraform and the water grenade
        // use this form, while zcBreakIfSofter uses the instance form with a state it already
        // holds.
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

    /**
     * Looks the block up in the other mod namespace on every call and returns its default state
     * from m_49966_, or null when that block is not registered, so callers must handle null.
     */
    public static net.minecraft.world.level.block.state.BlockState zcWeixinBlockState() {
        net.minecraft.world.level.block.Block wb = ForgeRegistries.BLOCKS.getValue(
                new net.minecraft.resources.ResourceLocation("guiyi_ninja", "weixin_crystal_block"));
        return wb == null ? null : wb.m_49966_();
    }

    /**
     * Each call does a fresh registry lookup and may return null when the item is not registered;
     * m_6071_ and zcSitTrigger both null-check the result before comparing stacks. getNinjaEgg
     * below is used only as one more sit trigger.
     */
    public static net.minecraft.world.item.Item getCrystal() { return ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("guiyi_ninja", "weixin_crystal")); }
    private static net.minecraft.world.item.Item getNinjaEgg() { return ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("guiyi_ninja", "guiyi_ninja_spawn_egg")); }

    /** 真实伤害来源：以自身同时作为直接与间接来源 */
    protected net.minecraft.world.damagesource.DamageSource zcTrueDamage() {
        // Built from the level's damage sources with the cat passed as both arguments of
        // m_269036_. Every fixed extra damage in this class uses it, and both downed-death paths
        // hand it to super.m_6469_ rather than to this class's override, so they skip the
        // override's filters.
        return this.m_9236_().m_269111_().m_269036_(this, this);
    }

    /** 普通实体伤害：走完整的抗性/护甲减免 */
    protected net.minecraft.world.damagesource.DamageSource zcMobDamage() {
        // Single-argument source from m_269333_, used for the hits that scale from zcAttack, while
        // fixed extras go through zcTrueDamage.
        return this.m_9236_().m_269111_().m_269333_(this);
    }

    /** 普攻伤害：读取当前攻击力属性，非正值时回退到元素基础攻击 */
    private float zcAttack() {
        // Reads the current value (m_22135_) of the attribute createAttributes fills from atk, so
        // anything that changes that attribute also changes skill damage. Example for a FIRE cat
        // from the common builder: 38 × 1.15 = 43.7 is returned. zcBaseAttack's 40 is reached only
        // when the attribute is absent or not positive.
        net.minecraft.world.entity.ai.attributes.AttributeInstance a = this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        if (a != null) {
            double v = a.m_22135_();
            if (v > 0) return (float) v;
        }
        return zcBaseAttack();
    }

    private float zcBaseAttack() {
        // Fallback used only by zcAttack. COSMIC falls to the default 22 here even though its
        // builder gives 55, so a COSMIC cat sees 22 only when its attribute reads zero or less.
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
	// ========= 公共通用 =========
    private static final ParticleOptions P_FLAME = ParticleTypes.f_123797_;
    private static final ParticleOptions P_SMOKE = ParticleTypes.f_123810_;
    private static final ParticleOptions P_POOF = ParticleTypes.f_123813_;
    private static final ParticleOptions P_SNOW = ParticleTypes.f_175821_;
    private static final ParticleOptions P_SPARK = ParticleTypes.f_175830_;
    private static final ParticleOptions P_CLOUD = ParticleTypes.f_123796_;
    private static final ParticleOptions P_SPLASH = ParticleTypes.f_123792_;
    private static final int DOWNED_MAX_TICKS = 600;
    private static final float DOWNED_DAMAGE_LIMIT = 60.0F;
    private static final double DASH_DISTANCE = 4.0;
    private static final int DASH_MAX_BREAK = 24;
    private static final int FROST_MAX = 5;

    /**
     * One constant per variant, chosen per entity through the element field. id keys the drop
     * table and the corpse kind, and display appears in chat messages. reduction is the fraction
     * of non-true-kill damage removed in m_6469_: WATER's 0.15 turns a 100 hit into 85, and
     * COSMIC's 0 is skipped by the > 0 check. reviveBlock names both the block item accepted for
     * revival and the block handed to the corpse.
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

    /**
     * Three values kept in the entity's SynchedEntityData, so every getter and setter below goes
     * through f_19804_ instead of a plain field. m_8097_ must define them, with false, false and
     * 0, before anything reads them.
     */
    private static final EntityDataAccessor<Boolean> DOWNED = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SITTING = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135035_);
    // 最近一次闪避：counter<<4 | type，counter 变化即表示一次新的闪避
    private static final EntityDataAccessor<Integer> DODGE = SynchedEntityData.m_135353_(ElementCatEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Returns the raw packed value. A reader compares the counter in the high bits with the one it
     * saw last to notice a new dodge.
     */
    @Override
    public int zcDodgeData() { return this.f_19804_.m_135370_(DODGE); }

    /**
     * Bumps the counter in the high bits and keeps only the low two bits of type, so bits 2 and 3
     * always stay zero. Example: stored 0x23 (counter 2, type 3) and type 1 give counter 3 and a
     * new value of 3 << 4 | 1 = 49, so a repeat of the same type is still seen as new. zcLavaRoll
     * reuses this with types 1 and 2 for its left and right rolls.
     */
    @Override
    public void zcTriggerDodge(int type) {
        int counter = (this.f_19804_.m_135370_(DODGE) >>> 4) + 1;
        this.f_19804_.m_135381_(DODGE, (counter << 4) | (type & 3));
    }
    /**
     * Public and mutable, and FIRE until something assigns it: summonShadowClones,
     * summonElementalAlly and m_7378_ all set it after construction. Code that reads it during
     * construction therefore sees FIRE.
     */
    public Element element = Element.FIRE;
    /**
     * Every cooldown int counts down by one per m_8107_ pass, but only while the cat is neither
     * downed nor sitting, and a skill fires only at 0 or less. skillCd, specialCd, breathCd and
     * chargeCd are each used by several element skill methods, so under COSMIC the first skill to
     * claim one blocks the others until it runs out. skillCd starts at 20 and specialCd at 200, so
     * a fresh cat waits before its first ranged and emergency skills.
     */
    private int skillCd = 20, specialCd = 200;
    /**
     * zcStealthTicks is the stealth time left and is consumed by zcStealthTick;
     * zcStealthRetargetCd paces that method's sweep that makes nearby mobs drop the cat as their
     * target.
     */
    private int zcStealthTicks = 0, zcStealthRetargetCd = 0;
    // 永冻领域冷却
    private int chargeCd = 0, thornsCd = 0, clawSpinCd = 0, auraCd = 0;
    private int dashCd = 0;
    private int shockCd = 0, pierceCd = 0;
    /**
     * guardWindow is opened by swings (12), dashes (14), taking a hit (6) and the metal guard
     * (60). While it is open and guardCd is 0, the next hit from a non-player living attacker is
     * countered in m_6469_ instead of landing. The counter closes the window and starts a 50-pass
     * guardCd.
     */
    private int guardCd = 0, guardWindow = 0;
    // 寒息冷却
    private int breathCd = 0;
    private int iceHeavyBreathCd = 0;
    private int iceWallCd = 0, iceWallLife = 0;
    /**
     * Positions this cat turned to ice for its current wall. zcIceWallClear removes only positions
     * that still hold that block, so a cell the world has changed since is left alone.
     */
    private final List<BlockPos> iceWallPos = new ArrayList<>();
    private int iceBeamTicks = 0, iceBeamCd = 0;
    private int iceJumpCd = 0;
    /**
     * Two-phase landing flags. Pending is set at take-off and airborne once the cat is off the
     * ground; the landing effect fires on the first grounded pass after that. Without the airborne
     * step the effect would fire on the take-off pass itself, because the cat is still grounded
     * then.
     */
    private boolean iceJumpPending = false, iceJumpAirborne = false;
    private int spriteSummonCd = 80;
    /**
     * iceLaserTarget persists across passes so the beam tracks one entity. zcIceLaserTick replaces
     * it when it dies or strays past 18 blocks, and it is cleared when the laser ends or throws.
     */
    private int iceLaserTicks = 0, iceLaserCd = 0; private LivingEntity iceLaserTarget = null;
    // ===== 【元素领域·冰雪】范围地形改造（冰块+雪）+ 天气 + 召唤冰雪守卫 =====
    private int iceDomainTicks = 0, iceDomainCd = 0; private boolean iceDomainSummoned = false;
    /**
     * Anchor captured at domain start. Terraform, golem placement and ambient particles use this
     * point, not wherever the cat moves afterwards.
     */
    private double iceDomainX, iceDomainY, iceDomainZ;
    /**
     * UUIDs of the golems summoned for the current domain. zcIceDomainTick prunes entries whose
     * lookup returns null, and zcIsIceDomainGolem answers membership queries.
     */
    private final Set<UUID> iceGolemIds = new HashSet<>();
    /**
     * Every position the terraform changed, mapped to the state it had before (air included), so
     * zcEndIceDomain can write it back. The map is emptied after restoring and again before each
     * new terraform.
     */
    private final Map<BlockPos, BlockState> iceDomainOrig = new HashMap<>();
    private int iceDomainSavedRain = -1;
    /**
     * Recomputed at the start of each zcDomainTick; fireSkill reads it on the same pass to switch
     * to the five-fireball volley and the area burst.
     */
    private boolean domainActive = false;
    private int woodThrowCd = 0;
    /**
     * Log positions placed by zcWoodThrow and their remaining life in passes. When the count
     * reaches 0, m_8107_ calls zcWoodWallClear.
     */
    private int woodWallLife = 0; private final List<BlockPos> woodWallPos = new ArrayList<>();
    private int woodBreakCd = 0;
    private int waterTornadoCd = 0, waterAlliesCd = 0, domainHealCd = 0;
    /**
     * downedTicks counts passes spent downed, and the cat dies at 600. downedDamage sums the
     * reduced hits taken while downed, and the cat dies once that sum reaches 60. Both are reset
     * by revive, but only downedTicks is saved.
     */
    private int downedTicks = 0;
    private float downedDamage = 0;
    // 连击与霜冻层数状态
    private LivingEntity comboTarget = null;
    /**
     * comboTarget and comboCount track consecutive hits on one entity. comboWindow gives 40 passes
     * to land the next hit before m_8107_ resets both.
     */
    private int comboCount = 0;
    private int comboWindow = 0;
    // 寒霜叠层：目标 id → 层数
    private final Map<Integer, Integer> frostStacks = new HashMap<>();
    // 分身标记与剩余存活 tick
    private boolean cloneUsed = false, isClone = false;
    /**
     * Remaining life of a clone in passes. m_8107_ counts it down only while it is above 0, so a
     * clone whose cloneLife is 0 never expires through that check.
     */
    private int cloneLife = 0;
    // 仅协助模式标记
    private boolean assistOnly = false;
    /**
     * assistOnly halves non-true-kill damage taken in m_6469_ and makes m_8107_ return before the
     * aura, dash and every skill, leaving only the goal-driven melee.
     */
    public void setAssistOnly(boolean v) { this.assistOnly = v; }
    public boolean isAssistOnly() { return this.assistOnly; }
    public void setClone(boolean v) { this.isClone = v; }
    public boolean isClone() { return this.isClone; }
    public void setCloneLife(int ticks) { this.cloneLife = ticks; }
    public int getCloneLife() { return this.cloneLife; }
    // 火版：跳跃火焰与火焰轨迹/吐息
    private boolean fireJumpPending = false, fireJumpAirborne = false;
    private int fireTrailCd = 0, fireBreathCd = 0, waterCannonCd = 0;
    /**
     * Allows one rebirth per cat and is saved to NBT, so a reload cannot grant another; revive
     * does not reset it.
     */
    private boolean fireRebirthUsed = false;
    /**
     * Counts down in zcFirePassiveTick. While it is positive, m_6469_ refuses everything except
     * true kills and m_147240_ ignores knockback; it is not saved.
     */
    private int fireRebirthInvuln = 0;
    private int fireHealCd = 0;
    private int fireTraceDmgCd = 0;   // 足迹伤害 CD
	// 最近留下的火焰痕迹格（最多32格）
    private final ArrayDeque<BlockPos> fireTracePos = new ArrayDeque<>(); // 足迹位置队列(FIFO)
    private static final int FIRE_TRACE_MAX = 32;
    private static final int ICE_LASER_TICKS = 80, ICE_LASER_CD = 240;
    private static final float ICE_LASER_DPS_PER_TICK = 3.0F;
    private static final double ICE_LASER_RANGE = 18.0;

    /**
     * Only passes through to PathfinderMob and calls m_21530_; element stays FIRE until a caller
     * assigns it.
     */
    public ElementCatEntity(EntityType<? extends ElementCatEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public boolean m_8023_() { return true; }
    public boolean m_6785_(double dist) { return false; }

    // 战斗猫姿态：0 站立 / 2 坐下 / 4 倒下。
    @Override
    public int zcGetPose() {
        // Downed takes precedence over sitting, so a cat loaded with both flags set reports 4.
        if (isDowned()) return 4;
        if (isSitting()) return 2;
        return 0;
    }

    // Element cats carry no mouth weapon.
    @Override
    public boolean zcHasMouthWeapon() { return false; }

    /**
     * These read and write the synced entries directly. setSitting(false) is also how m_6469_
     * stands a cat up after it takes a hit.
     */
    public boolean isDowned() { return this.f_19804_.m_135370_(DOWNED); }
    public void setDowned(boolean value) { this.f_19804_.m_135381_(DOWNED, value); }
    public boolean isSitting() { return this.f_19804_.m_135370_(SITTING); }
    public void setSitting(boolean value) { this.f_19804_.m_135381_(SITTING, value); }

    /**
     * Starts from shared defaults, lets each case overwrite some of them, then applies one common
     * uplift: hp × 1.20, speed × 1.10, atk × 1.15, armor + 3, toughness + 1 and kb + 0.05 capped
     * at 0.9. Example FIRE: hp 170 → 204, speed 0.38 → 0.418, atk 38 → 43.7, armor 8, toughness 1,
     * kb 0.15; METAL's kb 0.70 becomes 0.75 and SHADOW's hp 66 becomes 79.2. ICE and COSMIC return
     * finished builders early and skip the uplift.
     */
    public static AttributeSupplier.Builder createAttributes(Element type) {
        // 通用身板加成（寒冰/宇宙除外）：数值整体上调一档。
        // 元素之间的攻速 / 移速 / 减伤差异在每个 case 里保留。
        double hp = 165.0, atk = 22.0, speed = 0.31, armor = 5.0, toughness = 0.0, kb = 0.10;
        switch (type) {
            case FIRE -> { hp = 170.0; atk = 38.0; armor = 5.0; speed = 0.38; kb = 0.10; }
            case ICE -> {
                // Fixed values with no uplift; its f_22281_ of 53 matches the ICE fallback in
                // zcBaseAttack.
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
                // Independent numbers with no uplift, and the only builder that also sets
                // f_22286_.
                return Mob.m_21552_()
                        .m_22268_(Attributes.f_22276_, 2000.0).m_22268_(Attributes.f_22279_, 0.40)
                        .m_22268_(Attributes.f_22281_, 55.0).m_22268_(Attributes.f_22283_, 3.0)
                        .m_22268_(Attributes.f_22277_, 30.0)
                        .m_22268_(Attributes.f_22284_, 20.0).m_22268_(Attributes.f_22285_, 10.0)
                        .m_22268_(Attributes.f_22278_, 1.0)
                        .m_22268_(Attributes.f_22286_, 48.0);
            }
        }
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
        // Lower numbers take precedence within each selector. The first target goal answers
        // whoever hurt the cat, with ElementCatEntity and MemeBeastEntity passed to m_26044_. The
        // second hunts Mob instances within 16 blocks through zcValidPrey. m_6469_ also sets
        // targets directly through zcCanRetaliate and zcAlertPack.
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
        // The goal only offers Mob instances, and of those only the ones implementing Enemy pass.
        // Any exception counts as not prey.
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
        // Unlike zcValidPrey, this accepts players and non-Enemy mobs, so anything that actually
        // hurts the cat can become its target, except other cats and MemeBeast.
        if (e == null || e == this) return false;
        try {
            if (e instanceof ElementCatEntity || e instanceof MemeBeastEntity) return false;
            return e.m_6084_();
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Hook checked before every blindness effect in this class; a subclass returning false
     * suppresses only the blindness and keeps the rest of each skill.
     */
    protected boolean zcCanBlind() { return true; }

    @Override
    protected void m_8097_() {
        // The three synced keys are defined here after super, which must happen before any getter
        // or setter above touches them.
        super.m_8097_();
        this.f_19804_.m_135372_(DOWNED, false);
        this.f_19804_.m_135372_(SITTING, false);
        this.f_19804_.m_135372_(DODGE, 0);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Element is written as its ordinal, so inserting or reordering Element constants changes
        // which element an existing save loads as.
        super.m_7380_(tag);
        tag.m_128405_("elem", element.ordinal());
        tag.m_128379_("down", isDowned()); tag.m_128379_("sit", isSitting());
        tag.m_128405_("downTicks", downedTicks);
        // Rebirth use is saved so a reload cannot grant a second rebirth. Cooldowns and timers other
        // than the clone lifetime are not saved and restart at their field defaults.
        tag.m_128379_("fireRebirthUsed", fireRebirthUsed);
        tag.m_128379_("isClone", isClone);
        tag.m_128405_("cloneLife", cloneLife);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // An ordinal outside the current range leaves element at its FIRE default instead of
        // failing. The three fields guarded by m_128441_ keep their current values when that check
        // fails. fireRebirthInvuln is never saved, so on a freshly loaded cat it is 0 and the last
        // statement always runs m_20331_(false).
        int idx = tag.m_128451_("elem");
        Element[] vals = Element.values();
        if (idx >= 0 && idx < vals.length) element = vals[idx];
        setDowned(tag.m_128471_("down")); setSitting(tag.m_128471_("sit"));
        downedTicks = tag.m_128451_("downTicks");
        if (tag.m_128441_("fireRebirthUsed")) fireRebirthUsed = tag.m_128471_("fireRebirthUsed");
        if (tag.m_128441_("isClone")) isClone = tag.m_128471_("isClone");
        if (tag.m_128441_("cloneLife")) cloneLife = tag.m_128451_("cloneLife");
        // 不在浴火无敌期时清除无敌标记
        if (fireRebirthInvuln <= 0) this.m_20331_(false);
    }

    protected net.minecraft.sounds.SoundEvent m_7515_() {
        // Each of the three sound getters picks a custom sound for FIRE and a SoundEvents entry
        // for every other element.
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
        // Returns true only for FIRE. zcPhoenixRebirth and zcFireDamageOnTrace test m_5825_ on
        // other entities the same way, to spare them ignition or burn.
        return element == Element.FIRE;
    }

    /** 浴火无敌期间火焰猫不受击退。 */
    @Override
    public void m_147240_(double x, double y, double z) {
        // Knockback is dropped only for a FIRE cat during its rebirth countdown; other elements,
        // and a FIRE cat after the countdown, go to super.
        if (element == Element.FIRE && fireRebirthInvuln > 0) return;
        super.m_147240_(x, y, z);
    }

    /** 是否为真实击杀：带绕过无敌标签的伤害，或由创造模式玩家造成的伤害。 */
    protected boolean isTrueKill(net.minecraft.world.damagesource.DamageSource src) {
        // m_6469_ checks this at most steps, so such damage skips fire immunity, the rebirth
        // shield, the downed 30 % scaling, element reduction, the assist halving, the ice caps,
        // the domain reduction and the rebirth trigger. It does not skip dodge, block or the guard
        // counter.
        if (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return true;
        net.minecraft.world.entity.Entity e = src.m_7639_();
        return e instanceof Player && ((Player) e).m_150110_().f_35937_;
    }


    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // The order matters. Rejections come first (the cat itself as m_7639_, fire-tagged damage
        // on a FIRE cat, the rebirth shield), then the downed branch, then avoidance (dodge, parry
        // or block, guard counter). Scaling follows (element reduction, assist halving, ice caps,
        // domain reduction, ZcRules.capHit), then the rebirth and lava-roll triggers, and only
        // then the real damage through super. A false return means nothing landed.
        if (src != null && src.m_7639_() == this) return false;
        if (element == Element.FIRE && src != null && src.m_269533_(DamageTypeTags.f_268745_) && !isTrueKill(src)) return false;
        if (element == Element.FIRE && fireRebirthInvuln > 0 && !isTrueKill(src)) return false;
        if (isDowned()) {
            if (isTrueKill(src)) return super.m_6469_(src, amount);
            // While downed, each hit counts at 30 % and is taken straight from health without
            // super, keeping at least 1. Death comes when one reduced hit reaches the current
            // health or the running sum reaches 60. Example: at 10 hp a 40 hit counts 12 and
            // kills; at 500 hp, five 40 hits add 12 each and the fifth kills. The finishing call
            // gives super hp + 100.
            float taken = amount * 0.3f;
            downedDamage += taken;
            float hp = m_21223_();
            if (taken >= hp || downedDamage >= 60f) {
                setDowned(false);
                return super.m_6469_(zcTrueDamage(), hp + 100f);
            }
            m_21153_(Math.max(1f, hp - taken));
            zcHitFx();
            return true;
        }
        // Avoidance is rolled on the raw amount before any reduction. With zcParryDetailed
        // returning false here, only the plain rollBlock path runs.
        if (ZcRules.rollDodge(this, src, zcDodgeChance())) return false;
        if (zcParryDetailed()) {
            float mul = ZcRules.rollParry(this, src, amount, zcBlockChance(), zcParryCooldown(), zcParryReduction(), zcParryKnockback(), zcParryStun());
            // A negative mul means no parry happened and the amount is kept. A mul at or below
            // 0.0001 counts as a full parry and the hit is dropped; otherwise the amount is
            // scaled, so 0.3 turns 50 into 15.
            if (mul >= 0) {
                if (mul <= 0.0001f) return false;
                amount *= mul;
            }
        } else if (ZcRules.rollBlock(this, amount, zcBlockChance())) return false;
        // The counter needs an open window, a spent guardCd, the server side and a non-player
        // living attacker. The attacker takes max(2, amount × 0.5) through zcTrueDamage, using the
        // amount after parry scaling but before reductions: 30 reflects 15, and 3 reflects 2. The
        // cat takes nothing and gains a short resistance effect.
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
        // Example ICE hit of 100 that is not a true kill: the 0.40 reduction gives 60, the cap
        // gives 50, and on ice min(30, 40) gives 30. METAL on stone: 100 becomes 80 after its 0.20
        // reduction, then 48 after the 0.60 domain factor, which is under the 60 cap. ICE is left
        // out of the domain step because its own caps apply instead.
        if (!isTrueKill(src) && element.reduction > 0) amount *= (1f - element.reduction);
        if (!isTrueKill(src) && assistOnly) amount *= 0.5f;
        if (element == Element.ICE && !isTrueKill(src)) {
            amount = Math.min(amount, 50f);
            if (zcOnIceSurface()) amount = Math.min(amount * 0.6f, 40f);
        }
        if (element != Element.ICE && !isTrueKill(src)) {
            float reduce = zcDomainReduce();
            if (reduce < 1f) {
                amount *= reduce;
                if (element == Element.METAL && zcOnStone()) amount = Math.min(amount, 60f);
            }
        }
        // capHit runs after all scaling, so it also bounds true-kill damage, which skipped every
        // step above.
        amount = ZcRules.capHit(amount);
        // Rebirth replaces a hit that would take all current health, but only for a non-clone FIRE
        // cat that has not used it yet and is in a fire state per zcInFireState. The hit is
        // swallowed by returning false, and the saved flag blocks a second use even across
        // reloads.
        if (element == Element.FIRE && !isClone && !isTrueKill(src) && !fireRebirthUsed && !this.m_9236_().f_46443_
                && amount >= this.m_21223_() && zcInFireState(src)) {
            zcPhoenixRebirth();
            return false;
        }
        // Rolled before super while health is below max × LAVA_ROLL_HP, so the cat can roll away
        // even from a hit that still lands. With LAVA_ROLL_HP at 0.3 and a max of 204, that means
        // under 61.2.
        if (element == Element.FIRE && !isTrueKill(src) && !this.m_9236_().f_46443_
                && this.m_21223_() < this.m_21233_() * HajimiConfig.LAVA_ROLL_HP.get().floatValue()
                && f_19796_.m_188500_() < HajimiConfig.LAVA_ROLL_CHANCE.get()) zcLavaRoll();
        // Reactions run only when super reports damage: standing up, targeting the attacker,
        // alerting mates within 18, arming a 6-pass guard window if none is open or cooling, and
        // WOOD thorns. Thorns deal 5 at most every 16 passes and check only that the attacker is
        // living, so players and other cats get them too.
        boolean hurt = super.m_6469_(src, amount);
        if (hurt && !this.m_9236_().f_46443_) {
            if (isSitting()) setSitting(false);
            Entity attacker = src.m_7639_();
            if (attacker instanceof LivingEntity le && le != this && zcCanRetaliate(le)) {
                this.m_6710_(le);
                zcAlertPack(le);
                if (guardWindow <= 0 && guardCd <= 0) guardWindow = 6;
            }
            if (element == Element.WOOD && thornsCd <= 0 && attacker instanceof LivingEntity t && t != this) {
                thornsCd = 16;
                t.m_6469_(zcTrueDamage(), 5.0f);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 10, 0.25, 0.35, 0.25, 0.02);
            }
            zcHitFx();
        }
        return hurt;
    }

    /**
     * Server-side only; every path that reports a hit on the cat ends with this puff and sound.
     */
    private void zcHitFx() {
        if (this.m_9236_().f_46443_) return;
        zcParticles(P_SMOKE, this.m_20185_(), this.m_20186_() + 0.7, this.m_20189_(), 6, 0.2, 0.25, 0.2, 0.02);
        this.m_5496_(SoundEvents.f_11791_, 0.8f, 0.9f);
    }

    /**
     * Only mates with no current target are given this one, so cats already fighting keep theirs;
     * downed and sitting mates are skipped by the filter.
     */
    private void zcAlertPack(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        AABB box = this.m_20191_().m_82400_(18.0);
        for (ElementCatEntity mate : sl.m_6443_(ElementCatEntity.class, box, e -> e != this && e.m_6084_() && !e.isDowned() && !e.isSitting())) {
            if (mate.m_5448_() == null) mate.m_6710_(target);
        }
    }

    /**
     * Sets the downed flag with 5 % of max health (at least 1), clears target and horizontal
     * motion, and zeroes the downed counters so the 600-pass timer and the 60-damage limit start
     * fresh.
     */
    private void enterDowned() {
        setDowned(true);
        setSitting(false);
        downedTicks = 0;
        downedDamage = 0f;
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
    public void m_142687_(Entity.RemovalReason reason) {
        // On removal the ice-domain terrain is restored and ice-wall blocks are removed before
        // super, so unloading or discarding the cat mid-skill does not leave those edits behind.
        if (this.m_9236_() instanceof ServerLevel sl) {
            zcEndIceDomain(sl);
            zcIceWallClear(sl);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_6667_(DamageSource src) {
        // Runs after super and only on the server; clones and f_268738_-tagged deaths leave
        // nothing. Otherwise it drops loot keyed by element.id, spawns a corpse (pet tier 3 for
        // COSMIC, 0 otherwise) carrying the revive block, and messages players within 64 blocks
        // (squared 4096) about revival.
        super.m_6667_(src);
        if (this.m_9236_().f_46443_) return;
        if (isClone || src.m_269533_(DamageTypeTags.f_268738_)) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            ZcDrops.drop(sl, "elem", element.id, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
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
                if (p.m_20280_(this) < 64 * 64) p.m_5661_(Component.m_237113_(element.display + "倒下了……手持【维新水晶】右键它的身体即可复活").m_130940_(ChatFormatting.GRAY), false);
            }
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A downed cat only takes revival items. A standing cat toggles sitting for the trigger
        // items, and anything else goes to super. On the client a downed cat answers SUCCESS
        // without checking the item; the server does the real check. The crystal is tried before
        // the element's revive block, and either is shrunk by one unless the player's
        // m_150110_().f_35937_ is set.
        ItemStack st = player.m_21120_(hand);
        if (isDowned()) {
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            Item orb = getCrystal();
            if (orb != null && st.m_150930_(orb)) {
                if (!player.m_150110_().f_35937_) st.m_41774_(1);
                revive(player, "维新水晶");
                return InteractionResult.CONSUME;
            }
            // ZeroCElemMod.blockItem maps reviveBlock to its item; a null result simply skips this
            // path and falls through to the hint message.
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
        // Sitting clears the target; m_8107_ then keeps it cleared and skips cooldowns and skills
        // until the cat is toggled back or takes a hit.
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
        // Null or empty stacks never trigger. Because m_6071_ handles downed cats first, the same
        // crystal revives a downed cat but toggles sitting on a standing one.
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
        // Restores full health and resets the downed counters. It also resets cloneUsed, so a
        // revived SHADOW cat may summon clones again, while fireRebirthUsed is left as it is.
        setDowned(false);
        downedTicks = 0;
        downedDamage = 0f;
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
        // A null or self target only clears the target. Otherwise the attack breaks stealth,
        // swings and opens a 12-pass guard window before super. Extra effects apply only on the
        // server and only when super reports a hit on a LivingEntity.
        if (target == null || target == this) {
            this.m_6710_(null);
            return false;
        }
        zcBreakStealth();
        this.m_6674_(InteractionHand.MAIN_HAND);
        guardWindow = 12;
        boolean hit = super.m_7327_(target);
        if (!hit || this.m_9236_().f_46443_) return hit;
        if (this.m_9236_() instanceof ServerLevel sl && target instanceof LivingEntity le) {
            // Hitting the same target within the 40-pass window raises the count, up to 3; a new
            // target or an expired window restarts it at 1.
            if (comboTarget == le && comboWindow > 0) comboCount = Math.min(3, comboCount + 1);
            else { comboTarget = le; comboCount = 1; }
            comboWindow = 40;
            float base = zcAttack();
            // A crit comes on the third straight hit or on an 18 % roll. The bonus is base × 0.6
            // on a crit, plus (count − 1) × base × 0.15, and METAL adds base × 0.12 × count.
            // Example FIRE base 43.7: a second hit without crit adds 6.56; a third hit crits for
            // 26.22 + 13.11 = 39.33, plus 10.93 through zcTrueDamage. A first non-crit hit adds
            // nothing, except for METAL (39.1 × 0.12 = 4.69).
            boolean crit = comboCount >= 3 || f_19796_.m_188500_() < 0.18;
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
        // Pushes the target away along the cat-to-target direction (0.8 horizontally with 0.34
        // upward on a crit, otherwise 0.38 and 0.15) and nudges the cat back by 0.12.
        double cx = le.m_20185_(), cy = le.m_20186_() + le.m_20192_() * 0.6, cz = le.m_20189_();
        if (crit) sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.4f, 0.75f + f_19796_.m_188501_() * 0.2f);
        else sl.m_6263_(null, cx, cy, cz, SoundEvents.f_12313_, SoundSource.HOSTILE, 0.9f, 0.9f + f_19796_.m_188501_() * 0.3f);
        zcParticles(P_POOF, cx, cy, cz, crit ? 16 : 8, 0.25, 0.3, 0.25, 0.03);
        zcElementParticles(cx, cy, cz, crit ? 14 : 6);
        Vec3 dir = le.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double push = crit ? 0.8 : 0.38;
        le.m_20334_(dir.f_82479_ * push, crit ? 0.34 : 0.15, dir.f_82481_ * push);
        this.m_20334_(dir.f_82479_ * -0.12, 0.02, dir.f_82481_ * -0.12);
    }

    /** 按元素应用本体攻击命中效果。 */
    private void applyOnHit(ServerLevel level, LivingEntity t, boolean big) {
        // low means under half health, and most branches grow stronger when it holds. FIRE, WOOD
        // and WATER scale their extra damage by zcDomainMul: a low-health FIRE cat standing on
        // fire deals 8 × 2 = 16 on its 85 % roll.
        boolean low = this.m_21223_() / this.m_21233_() < 0.5f;
        switch (element) {
            case FIRE -> {
                float fogMul = zcDomainMul();
                if (f_19796_.m_188500_() < (low ? 0.85 : 0.40)) {
                    t.m_6469_(zcTrueDamage(), (low ? 8.0F : 4.5F) * fogMul);
                    t.m_20254_(low ? 5 : 3);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.4, 0.25, 0.03);
                }
            }
            case ICE -> {
                // 每次命中叠加寒霜；30% 几率冰冻重击（减速 + 挖掘疲劳 + 虚弱 + 击退）
                zcFrostStack(level, t, big ? 2 : 1);
                // The heavy-hit roll is separate from the frost stack above, so one hit can both
                // add frost and trigger 21 or 30 extra damage with a 1.45 knockback.
                if (f_19796_.m_188500_() < 0.3F) {
                    ZcRules.fx(t, "slowness", 110, 4, false, true, true);
                    ZcRules.fx(t, "mining_fatigue", 110, 2, false, true, true);
                    ZcRules.fx(t, "weakness", 90, 0, false, true, true);
                    t.m_6469_(zcTrueDamage(), big ? 30.0F : 21.0F);
                    Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                    t.m_20334_(dir.f_82479_ * 1.45, 0.55, dir.f_82481_ * 1.45);
                    zcParticles(P_SNOW, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 30, 0.45, 0.45, 0.45, 0.08);
                    zcParticles(P_CLOUD, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 14, 0.4, 0.2, 0.4, 0.04);
                    level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), net.minecraft.sounds.SoundEvents.f_12313_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.35f);
                }
            }
            case METAL -> {
                // 虚弱 + 挖掘疲劳
                ZcRules.fx(t, "weakness", 80, low ? 2 : 1, false, true, true);
                ZcRules.fx(t, "mining_fatigue", 80, 1, false, true, true);
                t.m_6469_(zcTrueDamage(), low ? 7.0F : 3.5F);
                zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.3, 0.25, 0.05);
            }
            case WOOD -> {
                // 中毒 + 自身回血
                float heal = zcDomainMul();
                ZcRules.fx(t, "poison", 100, low ? 2 : 1, false, true, true);
                t.m_6469_(zcTrueDamage(), 3.0F * heal);
                this.m_5634_(low ? 4.0F : 2.0F);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 10, 0.2, 0.3, 0.2, 0.02);
            }
            case WATER -> {
                // 涡流：击退 + 缓速
                float fogMul2 = zcDomainMul();
                ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                t.m_6469_(zcTrueDamage(), 2.0F * fogMul2);
                Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir.f_82479_ * 0.55, 0.26, dir.f_82481_ * 0.55);
                zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 14, 0.25, 0.25, 0.25, 0.05);
                // 普通攻击附带水雷
                if (level != null) zcWaterGrenade(level, t);
            }
            case COSMIC -> {
                // 55% 几率召唤落雷
                boolean strike = f_19796_.m_188500_() < 0.55;
                // 火：点燃
                t.m_20254_(4);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 8, 0.3, 0.35, 0.3, 0.04);
                // 冰：缓速 + 寒霜叠层
                ZcRules.fx(t, "slowness", 80, 2, false, true, true);
                zcFrostStack(level, t, 2);
                // 虚弱 + 挖掘疲劳 + 中毒
                ZcRules.fx(t, "weakness", 80, 0, false, true, true);
                ZcRules.fx(t, "mining_fatigue", 60, 1, false, true, true);
                ZcRules.fx(t, "poison", 60, 0, false, true, true);
                // 自身回血
                this.m_5634_(2.0F);
                // 击退 + 失明
                Vec3 dir2 = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir2.f_82479_ * 0.55, 0.55, dir2.f_82481_ * 0.55);
                if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                this.m_5634_(1.5F);
                float pDmg = (big ? 5.0F : 2.5F) + zcAttack() * 0.15F;
                t.m_6469_(zcTrueDamage(), pDmg);
                if (strike) {
                    try {
                        net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
                        if (bolt != null) {
                            bolt.m_6027_(t.m_20185_(), t.m_20186_(), t.m_20189_());
                            bolt.m_20331_(true);
                            level.m_7967_(bolt);
                        }
                    } catch (Throwable ignored) {}
                }
                zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 14, 0.4, 0.4, 0.4, 0.08);
            }
            default -> {}
        }
    }

    /** 寒霜叠层：叠满 5 层时爆发（重度减速 + 挖掘疲劳 + 虚弱 + 30 点真实伤害）并清零，否则按层数减速并造成伤害。 */
    private void zcFrostStack(ServerLevel level, LivingEntity t, int add) {
        // Example: a target at 3 stacks given 1 more reaches 4, gets slowness amplifier 3 and 18
        // damage. A further add of 2 makes 6, which bursts for 30 and resets to 0, so anything
        // past 5 is discarded. Math.min keeps the amplifier at 3 or below.
        int key = t.m_19879_();
        int n = frostStacks.getOrDefault(key, 0) + add;
        double px = t.m_20185_(), py = t.m_20186_() + 0.8, pz = t.m_20189_();
        if (n >= 5) {
            frostStacks.put(key, 0);
            ZcRules.fx(t, "slowness", 100, 4, false, true, true);
            ZcRules.fx(t, "mining_fatigue", 100, 2, false, true, true);
            ZcRules.fx(t, "weakness", 100, 1, false, true, true);
            t.m_6469_(zcTrueDamage(), 30.0F);
            zcParticles(P_SNOW, px, py, pz, 34, 0.4, 0.5, 0.4, 0.05);
            zcParticles(P_CLOUD, px, py, pz, 16, 0.3, 0.3, 0.3, 0.03);
            level.m_6263_(null, px, py, pz, net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.4f);
        } else {
            frostStacks.put(key, n);
            ZcRules.fx(t, "slowness", 80, Math.min(3, n), false, true, true);
            t.m_6469_(zcTrueDamage(), 4.5F * n);
            zcParticles(P_SNOW, px, py, pz, 6 + n * 3, 0.25, 0.25, 0.25, 0.02);
        }
    }

    @Override
    public void m_8107_() {
        // Order per pass: self-target guard, stealth upkeep, clone expiry, downed handling,
        // sitting, then countdowns, regen, element passives, the domain and finally skills. Downed
        // and sitting return before the countdowns, so cooldowns freeze while the cat is down or
        // seated. Stealth upkeep runs even for a downed cat because it comes first.
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // 不以自身为目标
        if (this.m_5448_() == this) this.m_6710_(null);
        zcStealthTick(serverLevel);

        // 分身到期消散
        if (isClone) {
            // The decrement happens before the comparison, so a clone given 400 lasts 400 passes
            // and then vanishes with smoke through m_146870_.
            if (cloneLife > 0 && --cloneLife <= 0) {
                zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.6, m_20189_(), 16, 0.3, 0.3, 0.3, 0.04);
                this.m_146870_();
                return;
            }
        }

        // 倒地：原地不动，超时后死亡
        if (isDowned()) {
            // Target and horizontal motion are cleared every pass. At 600 passes the flag is
            // dropped and super takes health + 100, bypassing the override's filters; until then,
            // a little smoke every 20th tick.
            this.m_6710_(null);
            this.m_20334_(0, m_20184_().f_82480_, 0);
            downedTicks++;
            int dmax = 600;
            if (downedTicks >= dmax) {
                setDowned(false);
                super.m_6469_(zcTrueDamage(), this.m_21223_() + 100.0f);
            } else {
                if (this.f_19797_ % 20 == 0) zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.4, m_20189_(), 3, 0.2, 0.15, 0.2, 0.01);
            }
            return;
        }

        // 坐下时不索敌
        if (isSitting()) {
            this.m_6710_(null);
            if (f_19797_ % 30 == 0) {
                zcParticles(P_POOF, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.15, 0.1, 0.15, 0.01);
            }
            return;
        }

        if (skillCd > 0) skillCd--;
        if (specialCd > 0) specialCd--;
        if (chargeCd > 0) chargeCd--;
        if (thornsCd > 0) thornsCd--;
        if (clawSpinCd > 0) clawSpinCd--;
        if (auraCd > 0) auraCd--;
        if (dashCd > 0) dashCd--;
        if (shockCd > 0) shockCd--;
        if (pierceCd > 0) pierceCd--;
        if (guardCd > 0) guardCd--;
        if (guardWindow > 0) guardWindow--;
        if (breathCd > 0) breathCd--;
        if (iceHeavyBreathCd > 0) iceHeavyBreathCd--;
        if (iceWallCd > 0) iceWallCd--;
        if (iceBeamCd > 0) iceBeamCd--;
        if (iceJumpCd > 0) iceJumpCd--;
        if (iceLaserCd > 0) iceLaserCd--;
        if (iceDomainCd > 0) iceDomainCd--;
        if (woodThrowCd > 0) woodThrowCd--;
        if (waterTornadoCd > 0) waterTornadoCd--;
        if (waterAlliesCd > 0) waterAlliesCd--;
        // Wall lifetimes are counted here rather than in the skill methods, so walls are cleared
        // on schedule even if the skill that placed them never runs again.
        if (iceWallLife > 0) { iceWallLife--; if (iceWallLife <= 0) zcIceWallClear(serverLevel); }
        if (woodWallLife > 0) { woodWallLife--; if (woodWallLife <= 0) zcWoodWallClear(serverLevel); }
        // When the window runs out, both the count and the remembered target are dropped, so the
        // next hit starts a new combo at 1.
        if (comboWindow > 0) { comboWindow--; if (comboWindow <= 0) { comboCount = 0; comboTarget = null; } }
        // 每 20 秒在叠层记录过多时清空，防止 Map 堆积
        if (f_19797_ % 400 == 0 && frostStacks.size() > 16) frostStacks.clear();

        // Regeneration runs after the countdowns for every element that is neither downed nor
        // sitting.
        ZcRules.regen(this, f_19797_, 2.0F, isDowned());

        // 火元素被动
        if (element == Element.FIRE) zcFirePassiveTick(serverLevel);
        // 冰元素站在冰面上：速度 + 抗性
        if (element == Element.ICE && zcOnIceSurface()) {
            ZcRules.fx(this, "speed", 50, 1, true, false, false);
            ZcRules.fx(this, "resistance", 50, 1, true, false, false);
            if (f_19797_ % 16 == 0) zcParticles(P_SNOW, m_20185_(), m_20186_() + 0.2, m_20189_(), 8, 0.4, 0.1, 0.4, 0.01);
        }
        // Runs before the skills so domainActive is current when fireSkill reads it on this same
        // pass.
        zcDomainTick(serverLevel);

        LivingEntity t = this.m_5448_();
        boolean hasFoe = t != null && t.m_6084_();
        // 协助模式不释放技能
        if (assistOnly) return;
        // hasFoe gates only the dash, shockwave and pierce. The aura, claw spin and element skills
        // run even without a target and check range themselves.
        if (zcUseElementSkills()) {
            zcElementAura(serverLevel);
            zcClawSpin(serverLevel);
            if (hasFoe) { zcDash(serverLevel, t); zcShockwave(serverLevel); zcPierce(serverLevel, t); }
            switch (element) {
                case FIRE -> fireSkill(serverLevel, t);
                case ICE -> iceSkill(serverLevel, t);
                case METAL -> metalSkill(serverLevel, t);
                case WOOD -> woodSkill(serverLevel, t);
                case WATER -> waterSkill(serverLevel, t);
                case SHADOW -> shadowSkill(serverLevel, t);
                case COSMIC -> cosmicAllSkills(serverLevel, t);
                default -> {}
            }
        }
    }

    /**
     * Also gates applyOnHit after melee, so a subclass returning false keeps plain melee and the
     * combo but loses every element effect.
     */
    protected boolean zcUseElementSkills() { return true; }
    /**
     * ICE gets 40 % for both dodge and block; every other element gets 30 %.
     */
    protected float zcDodgeChance() { return this.element == Element.ICE ? 0.40f : 0.30f; }
    protected float zcBlockChance() { return this.element == Element.ICE ? 0.40f : 0.30f; }

    /**
     * The four parry values below are read only when this returns true, which it never does in
     * this class.
     */
    protected boolean zcParryDetailed() { return false; }
    /** 完美格挡减伤比例。 */
    protected double zcParryReduction() { return 0.70; }
    /** 完美格挡击退强度。 */
    protected double zcParryKnockback() { return 1.0; }
    /** 完美格挡硬直 tick。 */
    protected int zcParryStun() { return 10; }
    /** 完美格挡冷却 tick。 */
    protected int zcParryCooldown() { return 40; }

    /** 宇宙级：每 30 tick 轮换起始元素，每次依次释放六种元素技能。 */
    protected void cosmicAllSkills(ServerLevel level, LivingEntity t) {
        // Example: at tick 95, rot = 3, so the order is wood, water, shadow, fire, ice, metal, and
        // it shifts every 30 ticks. Because these methods share skillCd, specialCd, breathCd and
        // chargeCd, the rotation decides which element claims a shared cooldown first in each
        // window. Counters such as fireTrailCd and waterCannonCd are decremented inside their
        // skill methods, once per call here.
        int rot = (f_19797_ / 30) % 6;
        for (int i = 0; i < 6; i++) {
            switch ((rot + i) % 6) {
                case 0 -> fireSkill(level, t);
                case 1 -> iceSkill(level, t);
                case 2 -> metalSkill(level, t);
                case 3 -> woodSkill(level, t);
                case 4 -> waterSkill(level, t);
                default -> shadowSkill(level, t);
            }
        }
    }

    /** 冲刺：距离合适时向目标突进约 4 格，沿途破坏较软方块并伤害敌人。 */
    private void zcDash(ServerLevel level, LivingEntity t) {
        // d is a squared distance, so 6 < d ≤ 400 means about 2.45 to 20 blocks. Sample points run
        // from 0.5 to 4.0 in steps of 0.5, eight in all. Each one tests the block at foot and head
        // height and a 3.2-wide box for enemies, and the shared counter stops damage after 6 hits
        // over the whole dash.
        if (dashCd > 0) return;
        double d = m_20280_(t);
        if (d < 6.0 || d > 400.0) return;
        dashCd = 70;
        this.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        guardWindow = 14;
        Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
        // With a target straight above or below, the horizontal part of dir is zero, so the cat's
        // m_20154_ vector is used instead.
        if (dir.f_82479_ == 0 && dir.f_82481_ == 0) dir = this.m_20154_().m_82541_();
        this.m_20334_(dir.f_82479_ * 1.45, 0.18, dir.f_82481_ * 1.45);
        this.f_19812_ = true;
        // Blocks are broken only when they are softer than Blocks.f_50080_, whose hardness is read
        // at the cat's own position.
        float obHard = zcObsidianHardness(level);
        int breaks = 0;
        int hit = 0;
        for (double s = 0.5; s <= 4.001; s += 0.5) {
            Vec3 pos = m_20182_().m_82549_(dir.m_82490_(s));
            zcElementParticles(pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, 4);
            // 沿途破坏比黑曜石软的方块（最多 24 个）
            if (breaks < 24) {
                if (zcBreakIfSofter(level, BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_), obHard)) breaks++;
                BlockPos upBlk = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 1.1, pos.f_82481_);
                if (breaks < 24 && zcBreakIfSofter(level, upBlk, obHard)) breaks++;
            }
            // 沿途伤害敌人（最多 6 次）
            AABB box = new AABB(pos.f_82479_ - 1.6, pos.f_82480_ - 0.6, pos.f_82481_ - 1.6,
                    pos.f_82479_ + 1.6, pos.f_82480_ + 2.2, pos.f_82481_ + 1.6);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    other -> other != this && other.m_6084_() && !other.m_5833_() && !(other instanceof ElementCatEntity) && !(other instanceof MemeBeastEntity))) {
                if (hit >= 6) break;
                hit++;
                // Each hit deals 85 % of zcAttack through zcMobDamage, plus 12 (ICE) or 4 (other
                // elements) through zcTrueDamage. ICE also adds two slowness effects and two frost
                // stacks.
                float coreDmg = zcAttack() * 0.85F;
                e.m_6469_(zcMobDamage(), coreDmg);
                e.m_6469_(zcTrueDamage(), element == Element.ICE ? 12.0F : 4.0F);
                ZcRules.fx(e, "mining_fatigue", 60, 2, false, true, true);
                ZcRules.fx(e, "weakness", 50, 0, false, true, true);
                if (element == Element.WATER) ZcRules.fx(e, "slowness", 60, 4, false, true, true);
                else if (element == Element.ICE) {
                    ZcRules.fx(e, "slowness", 60, 4, false, true, true);
                    ZcRules.fx(e, "slowness", 120, 1, false, true, true);
                    zcFrostStack(level, e, 2);
                }
                Vec3 kb = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                e.m_20334_(kb.f_82479_ * 0.9, 0.4, kb.f_82481_ * 0.9);
                zcElementParticles(e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 14);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.3f, 1.25f);
        if (breaks > 0) zcParticles(P_POOF, m_20185_(), m_20186_() + 0.5, m_20189_(), 10 + breaks, 0.4, 0.4, 0.4, 0.06);
    }

    /** 黑曜石硬度，取不到时为 50。 */
    private float zcObsidianHardness(ServerLevel level) {
        // A reading of 0 or below, or any exception, falls back to 50.
        try {
            BlockPos p = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
            float h = net.minecraft.world.level.block.Blocks.f_50080_.m_49966_().m_60792_(level, p);
            return h > 0 ? h : 50.0F;
        } catch (Throwable t) { return 50.0F; }
    }

    /** 破坏硬度低于 thr 的非空气、可破坏方块；成功时返回 true。 */
    protected boolean zcBreakIfSofter(ServerLevel level, BlockPos pos, float thr) {
        // Air and unbreakable checks come before hardness, so blocks flagged unbreakable are never
        // compared. Returns what m_7471_ reports, so a caller's break count only grows for blocks
        // actually removed. With a threshold of 50, hardness 1.5 breaks and anything 50 or harder
        // stays.
        try {
            BlockState st = level.m_8055_(pos);
            if (st == null || st.m_60795_()) return false;
            if (zcIsUnbreakable(level, pos, st)) return false;
            float h = st.m_60792_(level, pos);
            if (h < 0 || h >= thr) return false;
            zcParticles(P_POOF, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.04);
            return level.m_7471_(pos, false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ===== 元素特技：地震波/穿刺/爪风轮/元素气场 =====

    /** 地震波：对周围敌人造成伤害并击飞，产生扩散震荡*/
    private void zcShockwave(ServerLevel level) {
        // Fires whenever any enemy is within 6.5 of the bounding box; no target is needed. w
        // weights by squared distance: 30 gives 1 − 0.5 = 0.5, and anything from 42 up is floored
        // at 0.3. Damage is zcAttack × 0.7 × w, plus 9 (ICE) or 3 through zcTrueDamage, also times
        // w.
        if (shockCd > 0) return;
        AABB area = m_20191_().m_82400_(6.5);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_()
                && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
        if (targets.isEmpty()) return;
        shockCd = 130;
        m_6674_(InteractionHand.MAIN_HAND);
        for (LivingEntity t : targets) {
            double dist = m_20280_(t);
            double w = Math.max(0.3, 1.0 - dist / 60.0);
            t.m_6469_(zcMobDamage(), (float)(zcAttack() * 0.7 * w));
            t.m_6469_(zcTrueDamage(), (float)((element == Element.ICE ? 9F : 3F) * w));
            // 击飞效果：从中心向外推，产生击飞
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            t.m_20334_(dir.f_82479_ * 1.25, 0.5, dir.f_82481_ * 1.25);
            zcElementParticles(t.m_20185_(), t.m_20186_() + 0.7, t.m_20189_(), 10);
        }
        // 扩散震荡环（三层环）
        for (int ring = 1; ring <= 3; ring++) {
            double r = ring * 1.8;
            for (int i = 0; i < 26; i++) {
                double a = (double) i / 26 * Math.PI * 2;
                zcElementParticles(m_20185_() + Math.cos(a) * r, m_20186_() + 0.35, m_20189_() + Math.sin(a) * r, 2);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.5F, 0.65F);
    }

    /** 穿刺：沿目标方向直线穿透，最多命中5次，威力递减*/
    private void zcPierce(ServerLevel level, LivingEntity target) {
        // The range check is squared (≤ 100, so 10 blocks). Sample points run from the eye at 1.0,
        // 1.7 … 8.7. There are up to five hits in all, the nth scaled by 0.8^(n − 1): 1, 0.8,
        // 0.64, 0.512, 0.4096.
        if (pierceCd > 0) return;
        if (m_20280_(target) > 100.0) return;
        pierceCd = 100;
        m_6674_(InteractionHand.MAIN_HAND);
        Vec3 start = m_146892_();
        Vec3 dir = target.m_20182_().m_82546_(start).m_82541_();
        float baseDmg = zcAttack();
        int hit = 0;
        // 沿直线前进，每0.7格探测一次
        for (double d = 1.0; d <= 9.0; d += 0.7) {
            Vec3 center = start.m_82549_(dir.m_82490_(d));
            zcElementParticles(center.f_82479_, center.f_82480_, center.f_82481_, 3);
            AABB line = new AABB(center.f_82479_ - 1.1, center.f_82480_ - 1.1, center.f_82481_ - 1.1,
                                 center.f_82479_ + 1.1, center.f_82480_ + 1.1, center.f_82481_ + 1.1);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, line,
                p -> p != this && p.m_6084_() && !p.m_5833_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
            for (LivingEntity t : targets) {
                if (hit >= 5) break;
                hit++;
                // 威力按0.8^(n-1)递减
                float power = (float) Math.pow(0.8, hit - 1);
                t.m_6469_(zcMobDamage(), baseDmg * power);
                t.m_6469_(zcTrueDamage(), (element == Element.ICE ? 9F : 3F) * power);
                zcElementParticles(t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 12);
            }
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.2F, 0.7F);
    }

    /** 爪风轮：旋转飞刀般的圆形AOE，对周围≥2体立即发动*/
    private void zcClawSpin(ServerLevel level) {
        // Needs at least two enemies within 6, so a lone target never triggers it. Each enemy
        // takes half the base (22.5 for ICE, 7.5 otherwise) through zcTrueDamage and then the full
        // base through zcMobDamage.
        if (clawSpinCd > 0) return;
        AABB area = m_20191_().m_82400_(6.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_()
                && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity));
        if (targets.size() < 2) return;
        clawSpinCd = 110;
        m_6674_(InteractionHand.MAIN_HAND);
        float dmg = element == Element.ICE ? 45F : 15F;
        for (LivingEntity t : targets) {
            t.m_6469_(zcTrueDamage(), dmg * 0.5F);
            t.m_6469_(zcMobDamage(), dmg);
            Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            t.m_20334_(dir.f_82479_ * 0.85, 0.36, dir.f_82481_ * 0.85);
            zcElementParticles(t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 12);
            if (element == Element.ICE) zcFrostStack(level, t, 1);
        }
        // 旋转环粒子（半径2.2~3.6格）
        for (int i = 0; i < 30; i++) {
            double a = (double) i / 30 * Math.PI * 2;
            double r = 2.2 + f_19796_.m_188500_() * 1.4;
            zcElementParticles(m_20185_() + Math.cos(a) * r, m_20186_() + 0.5, m_20189_() + Math.sin(a) * r, 2);
        }
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.3F, 1.1F);
    }

    /** 元素气场：5格内生效（队友增益，敌人减益）*/
    private void zcElementAura(ServerLevel level) {
        // auraCd is reset before the empty check, so the aura pulses every 40 passes whether or
        // not anything is in range. Allies are other element cats and MemeBeast; everything else,
        // players included, is treated as an enemy.
        if (auraCd > 0) return;
        auraCd = 40;
        AABB area = m_20191_().m_82400_(5.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
            p -> p != this && p.m_6084_() && !p.m_5833_());
        if (targets.isEmpty()) return;
        for (LivingEntity t : targets) {
            final boolean ally = t instanceof ElementCatEntity || t instanceof MemeBeastEntity;
            switch (element) {
                case FIRE:
                    if (!ally) {
                        t.m_6469_(zcTrueDamage(), 1.8F);
                        zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 3, 0.2, 0.3, 0.2, 0.02);
                    }
                    break;
                case ICE:
                    if (!ally) {
                        ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                        zcParticles(P_SNOW, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 3, 0.2, 0.2, 0.2, 0.01);
                    }
                    break;
                case METAL:
                    if (ally) ZcRules.fx(t, "resistance", 60, 0, false, true, true);
                    break;
                case WOOD:
                    if (ally) {
                        t.m_5634_(1.2F);
                        zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.6, t.m_20189_(), 2, 0.2, 0.3, 0.2, 0.01);
                    }
                    break;
                case WATER:
                    if (ally) ZcRules.fx(t, "regeneration", 60, 0, false, true, true);
                    else ZcRules.fx(t, "slowness", 40, 0, false, true, true);
                    break;
                case SHADOW:
                    if (ally) ZcRules.fx(t, "speed", 60, 0, false, true, true);
                    else if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                    break;
                case COSMIC:
                    if (ally) {
                        ZcRules.fx(t, "resistance", 80, 1, false, true, true);
                        ZcRules.fx(t, "strength", 80, 1, false, true, true);
                        ZcRules.fx(t, "regeneration", 60, 0, false, true, true);
                        ZcRules.fx(t, "speed", 80, 0, false, true, true);
                    } else {
                        t.m_6469_(zcTrueDamage(), 3F);
                        ZcRules.fx(t, "slowness", 60, 1, false, true, true);
                        ZcRules.fx(t, "weakness", 60, 0, false, true, true);
                        if (zcCanBlind()) ZcRules.fx(t, "blindness", 40, 0, false, true, true);
                        t.m_20254_(3);
                        zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
                    }
                    break;
            }
        }
    }

    // ==================== 火系猫咪技能 ====================

    protected void fireSkill(ServerLevel level, LivingEntity target) {
        // Handles trail, breath, fireball, leap and emergency blast in that order, each within its
        // own squared-distance band: breath ≤ 64, fireball 9–256, leap 9–64 while grounded, blast
        // at any range below 40 % health.
        float hpRate = m_21223_() / m_21233_();
        boolean hasTgt = target != null && target.m_6084_();
        double distSq = hasTgt ? m_20280_(target) : 999D;
        // 移动时留下火焰轨迹
        if (fireTrailCd > 0) fireTrailCd--;
        // Horizontal speed squared above 0.04 (speed above 0.2) counts as moving, and a trail cell
        // is placed at most every 4 passes.
        if (hasTgt && fireTrailCd <= 0 && m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_ > 0.04) {
            fireTrailCd = 4;
            zcFireTrail(level);
        }
        // 炎之吐息（8格内）
        if (fireBreathCd > 0) fireBreathCd--;
        if (hasTgt && fireBreathCd <= 0 && distSq <= 64.0) {
            fireBreathCd = 80;
            zcFireBreath(level, target);
        }
        // The aim runs from the cat's height + 1 to the target's mid-height. In domain mode five
        // balls get random offsets of up to ±0.45, ±0.25 and ±0.45, and skillCd drops from 22 to
        // 16. Besides the fireballs, the target takes zcAttack × 2 directly, 87.4 for a FIRE cat
        // at 43.7.
        if (hasTgt && skillCd <= 0 && distSq > 9.0 && distSq <= 256.0) {
            double dx = target.m_20185_() - m_20185_();
            double dy = target.m_20186_() + target.m_20206_() * 0.5 - (m_20186_() + 1.0);
            double dz = target.m_20189_() - m_20189_();
            // 领域展开中：火球改为5发，加扩散
            boolean domain = domainActive;
            int shots = domain ? 5 : 1;
            for (int i = 0; i < shots; i++) {
                double jx = domain ? f_19796_.m_188500_() * 0.9 - 0.45 : 0;
                double jy = domain ? f_19796_.m_188500_() * 0.5 - 0.25 : 0;
                double jz = domain ? f_19796_.m_188500_() * 0.9 - 0.45 : 0;
                SmallFireball fb = new SmallFireball(level, this, dx + jx, dy + jy, dz + jz);
                fb.m_6034_(m_20185_(), m_20186_() + 1.0, m_20189_());
                level.m_7967_(fb);
            }
            m_6674_(InteractionHand.MAIN_HAND);
            skillCd = domain ? 16 : 22;
            // 直接伤害并点燃目标
            try {
                if (target.m_6084_()) {
                    target.m_6469_(zcMobDamage(), zcAttack() * 2.0F);
                    target.m_20254_(domain ? 8 : 5);
                }
            } catch (Throwable ignored) { }
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 1.0, m_20189_(), domain ? 34 : 16, 0.4, 0.4, 0.4, 0.08);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL,
                domain ? 1.2F : 0.9F, domain ? 0.8F : 1.2F);
            if (domain) {
                // 领域：以目标为中心额外范围伤害
                AABB area = target.m_20191_().m_82400_(5.0);
                for (LivingEntity t : level.m_6443_(LivingEntity.class, area,
                        p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                    t.m_6469_(zcTrueDamage(), 12F);
                    t.m_20254_(6);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 18, 0.35, 0.45, 0.35, 0.05);
                }
            }
        }
        // 【3~8格跳跃火焰】落地时造成AOE
        if (hasTgt && breathCd <= 0 && distSq > 9.0 && distSq <= 64.0 && m_20096_() && !fireJumpPending) {
            // breathCd doubles as the leap cooldown. The blast resolves below on the first
            // grounded pass after the cat has been airborne.
            breathCd = 120; fireJumpPending = true; fireJumpAirborne = false;
            Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82541_();
            m_20334_(d.f_82479_ * 1.1, 0.85, d.f_82481_ * 1.1);
            f_19812_ = true;
            m_5496_(SoundEvents.f_11862_, 1.0F, 1.3F);
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 0.5, m_20189_(), 20, 0.35, 0.4, 0.35, 0.05);
        }
        if (fireJumpPending) {
            if (!m_20096_()) {
                fireJumpAirborne = true;
            } else if (fireJumpAirborne) {
                fireJumpPending = false; fireJumpAirborne = false;
                AABB blast = m_20191_().m_82400_(4.5);
                for (LivingEntity t : level.m_6443_(LivingEntity.class, blast,
                        p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                    t.m_6469_(zcMobDamage(), zcAttack() * 0.6F);
                    t.m_6469_(zcTrueDamage(), 6F);
                    t.m_20254_(4);
                    t.m_20334_(t.m_20184_().f_82479_, 0.6, t.m_20184_().f_82481_);
                    zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 16, 0.35, 0.45, 0.35, 0.05);
                }
                // 落地AOE环形火焰特效
                for (int i = 0; i < 34; i++) {
                    double a = (double) i / 34 * Math.PI * 2;
                    zcParticles(P_FLAME, m_20185_() + Math.cos(a) * 3.0, m_20186_() + 0.3, m_20189_() + Math.sin(a) * 3.0, 3);
                }
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.5F, 0.7F);
            }
        }
        // Independent of any target: below 40 % health, everything non-allied within 7 takes 16
        // and is ignited every 200 passes.
        if (hpRate < 0.4F && specialCd <= 0) {
            specialCd = 200;
            AABB blast = m_20191_().m_82400_(7.0);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, blast,
                    p -> p != this && p.m_6084_() && !(p instanceof ElementCatEntity) && !(p instanceof MemeBeastEntity))) {
                t.m_6469_(zcTrueDamage(), 16F);
                t.m_20254_(6);
                zcParticles(P_FLAME, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 20, 0.35, 0.5, 0.35, 0.05);
            }
            for (int i = 0; i < 56; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = f_19796_.m_188500_() * 6;
                zcParticles(P_FLAME, m_20185_() + Math.cos(a) * r, m_20186_() + 0.4, m_20189_() + Math.sin(a) * r, 2);
            }
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.6F, 0.7F);
        }
    }

    /**
     * Runs a sequence of abilities each pass, each gated by its own counter and a squared-distance
     * band: laser ≤ 32, domain ≤ 28, leap 9–64, wall 2.5–14, heavy breath ≤ 40, beam 16–120,
     * breath ≤ 30, freeze impact 12–100. Once started, the beam, laser and domain advance every
     * pass until their timers end.
     */
    protected void iceSkill(ServerLevel level, LivingEntity target) {
        float hpFrac = this.m_21223_() / this.m_21233_();
        boolean hasTgt = target != null && target.m_6084_();
        // 与目标距离的平方
        double dist = hasTgt ? this.m_20280_(target) : 999;
        // 雪灵召唤冷却
        if (spriteSummonCd > 0) spriteSummonCd--;
        // Every 60 passes with a target, a 10 % roll tries a summon, and zcSummonSnowSprite itself
        // refuses once three owned sprites exist within 32 blocks.
        if (hasTgt && spriteSummonCd <= 0) {
            spriteSummonCd = 60;
            if (this.f_19796_.m_188500_() < 0.10f) zcSummonSnowSprite(level);
        }
        // 冰束持续中
        if (iceBeamTicks > 0) {
            zcIceBeamTick(level, iceBeamTicks > 6 ? target : hasTgt ? target : null);
            iceBeamTicks--;
        }
        // 寒冰激光：持续中则推进，否则随机开启
        if (iceLaserTicks > 0) {
            zcIceLaserTick(level, hasTgt ? target : null);
            iceLaserTicks--;
            if (iceLaserTicks <= 0) iceLaserTarget = null;
        } else if (iceLaserCd <= 0 && hasTgt && dist <= 32 && this.f_19796_.m_188500_() < 0.05f) {
            // 5 % per pass once the cooldown allows and the target is within squared 32, about 5.7
            // blocks.
            zcStartIceLaser(level, target);
        }
        // 寒极结界：血量不高于六成时开启
        if (iceDomainTicks > 0) {
            zcIceDomainTick(level);
        } else if (iceDomainCd <= 0 && hasTgt && dist <= 28 && hpFrac <= 0.60f) {
            // Starts under 60 % health with a target within squared 28, about 5.3 blocks; after
            // that zcIceDomainTick runs every pass until its timer ends.
            zcStartIceDomain(level);
        }
        // 冰跳：跃向目标，落地时触发
        if (hasTgt && iceJumpCd <= 0 && dist > 9 && dist <= 64 && this.m_20096_() && !iceJumpPending) {
            iceJumpCd = 150;
            iceJumpPending = true;
            iceJumpAirborne = false;
            net.minecraft.world.phys.Vec3 jv = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            this.m_20334_(jv.f_82479_ * 1.15, 0.9, jv.f_82481_ * 1.15);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_11862_, 1.0F, 1.5F);
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 18, 0.35, 0.3, 0.35, 0.05);
        }
        if (iceJumpPending) {
            if (!this.m_20096_()) iceJumpAirborne = true;
            else if (iceJumpAirborne) {
                iceJumpPending = false;
                iceJumpAirborne = false;
                zcIceJumpLand(level);
            }
        }
        // 冰墙：成功立起后进入冷却
        if (hasTgt && iceWallCd <= 0 && iceWallLife <= 0 && dist > 2.5 && dist <= 14.0) {
            // The cooldown is set only when at least one block was placed, so a fully blocked wall
            // is retried on the next pass.
            boolean made = zcIceWallRaise(level, target);
            if (made) { iceWallCd = 200; }
        }
        // 重寒息：直线吐息，暴击时伤害×1.5、冰霜层数更多、击退更强
        if (hasTgt && iceHeavyBreathCd <= 0 && dist <= 40) {
            // Samples from 1.0 to 6.6 every 0.7, with a box half-size of 0.7 + 0.22 × distance
            // (0.92 up to about 2.15). The ir set makes each entity take the breath once even
            // where boxes overlap. ZcRules.segmentedHurt delivers 150, or 225 on the 25 % crit,
            // which also adds five frost stacks at once and so bursts right away.
            iceHeavyBreathCd = 130;
            net.minecraft.world.phys.Vec3 bo = this.m_146892_();
            net.minecraft.world.phys.Vec3 ibd = target.m_20182_().m_82546_(bo).m_82541_();
            java.util.Set<Integer> ir = new java.util.HashSet<>();
            for (double rr = 1.0; rr <= 7.0; rr += 0.7) {
                net.minecraft.world.phys.Vec3 ic = bo.m_82549_(ibd.m_82490_(rr));
                double rad = 0.7 + rr * 0.22;
                zcParticles(P_SNOW, ic.f_82479_, ic.f_82480_, ic.f_82481_, 16, rad * 0.5, rad * 0.4, rad * 0.5, 0.04);
                zcParticles(P_CLOUD, ic.f_82479_, ic.f_82480_, ic.f_82481_, 4, rad * 0.32, rad * 0.22, rad * 0.32, 0.02);
                ParticleOptions ice = ZcRules.particle("snowflake");
                if (ice != null) zcParticles(ice, ic.f_82479_, ic.f_82480_, ic.f_82481_, 6, rad * 0.4, rad * 0.3, rad * 0.4, 0.03);
                AABB ia = new AABB(ic.f_82479_ - rad, ic.f_82480_ - rad, ic.f_82481_ - rad, ic.f_82479_ + rad, ic.f_82480_ + rad, ic.f_82481_ + rad);
                for (LivingEntity ie : level.m_6443_(LivingEntity.class, ia, e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity))) {
                    if (!ir.add(ie.m_19879_())) continue;
                    boolean icrit = this.f_19796_.m_188500_() < 0.25;
                    ZcRules.segmentedHurt(ie, zcTrueDamage(), 150f * (icrit ? 1.5f : 1f));
                    zcFrostStack(level, ie, icrit ? 5 : 3);
                    ZcRules.fx(ie, "slowness", 120, 3, false, true, true);
                    if (ie.m_6084_()) {
                        double kk = icrit ? 1.25 : 0.85;
                        ie.m_20334_(ibd.f_82479_ * kk, icrit ? 0.42 : 0.28, ibd.f_82481_ * kk);
                        ie.f_19812_ = true;
                    }
                    if (icrit) { ParticleOptions co = ZcRules.particle("crit"); if (co != null) zcParticles(co, ie.m_20185_(), ie.m_20186_() + 0.9, ie.m_20189_(), 22, 0.4, 0.5, 0.4, 0.08); }
                }
            }
            HajimiSounds.play(level, HajimiSounds.ICE_BEAM_LASER, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5F, 0.55F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.2F, 0.6F);
        }
        // 冰束：目标较远时开启
        if (hasTgt && iceBeamCd <= 0 && iceBeamTicks <= 0 && dist > 16 && dist <= 120) {
            // Squared 16–120 is about 4 to 11 blocks. The beam then runs for 100 passes through
            // zcIceBeamTick at the top of this method on later passes.
            iceBeamTicks = 100;
            iceBeamCd = 280;
            this.m_6674_(InteractionHand.MAIN_HAND);
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(), 30, 0.4, 0.4, 0.4, 0.1);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.3F, 0.6F);
        }
        // 寒息：短距吐息，每次最多命中 8 次
        if (hasTgt && breathCd <= 0 && dist <= 30) {
            // Samples from 1.0 to 5.8 every 0.8 with a growing box. The 8-hit cap counts across
            // all samples, and each hit deals 12 and adds one frost stack.
            breathCd = 90;
            net.minecraft.world.phys.Vec3 bo = this.m_146892_();
            net.minecraft.world.phys.Vec3 bd = target.m_20182_().m_82546_(bo).m_82541_();
            int brc = 0;
            for (double r = 1.0; r <= 6.0; r += 0.8) {
                net.minecraft.world.phys.Vec3 c = bo.m_82549_(bd.m_82490_(r));
                double rad = 0.5 + r * 0.28;
                zcParticles(P_SNOW, c.f_82479_, c.f_82480_, c.f_82481_, 6, rad * 0.4, rad * 0.3, rad * 0.4, 0.02);
                AABB ba = new AABB(c.f_82479_ - rad, c.f_82480_ - rad, c.f_82481_ - rad, c.f_82479_ + rad, c.f_82480_ + rad, c.f_82481_ + rad);
                for (LivingEntity le : level.m_6443_(LivingEntity.class, ba, e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity))) {
                    if (brc >= 8) break;
                    brc++;
                    le.m_6469_(zcTrueDamage(), 12f);
                    zcFrostStack(level, le, 1);
                }
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.0F, 1.5F);
        }
        // 冻结冲击：沿目标方向的几处冰爆，击飞命中者
        if (hasTgt && skillCd <= 0 && dist > 12 && dist <= 100) {
            // Four bursts at 2, 4, 6 and 8 blocks along the direction to the target; the seen set
            // keeps each entity to a single 42 hit.
            skillCd = 60;
            net.minecraft.world.phys.Vec3 v = this.m_20182_();
            net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(v).m_82541_();
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (double r = 2.0; r <= 8.0; r += 2.0) {
                net.minecraft.world.phys.Vec3 c = v.m_82549_(dir.m_82490_(r));
                for (int k = 0; k < 12; k++) {
                    double a = k / 12.0 * Math.PI * 2.0;
                    zcParticles(P_SNOW, c.f_82479_ + Math.cos(a) * 0.7, c.f_82480_ + 0.3 + this.f_19796_.m_188500_() * 1.2, c.f_82481_ + Math.sin(a) * 0.7, 2);
                }
                AABB a = new AABB(c.f_82479_ - 1.2, c.f_82480_ - 1.0, c.f_82481_ - 1.2, c.f_82479_ + 1.2, c.f_82480_ + 1.6, c.f_82481_ + 1.2);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, a, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                    if (!seen.add(e.m_19879_())) continue;
                    e.m_6469_(zcTrueDamage(), 42f);
                    zcFrostStack(level, e, 2);
                    e.m_20334_(dir.f_82479_ * 0.5, 0.8, dir.f_82481_ * 0.5);
                }
            }
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.2F, 0.9F);
        }
        // 永冻领域：伤害周围的生物并把它们拉向自己
        if (hpFrac < 0.55f && chargeCd <= 0) {
            // Pulls enemies toward the cat at 0.35 horizontally, the reverse of most pushes in
            // this class.
            chargeCd = 150;
            AABB dom = this.m_20191_().m_82400_(7.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, dom, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                e.m_6469_(zcTrueDamage(), 18f);
                zcFrostStack(level, e, 2);
                net.minecraft.world.phys.Vec3 toCat = this.m_20182_().m_82546_(e.m_20182_()).m_82541_();
                e.m_20334_(toCat.f_82479_ * 0.35, 0.1, toCat.f_82481_ * 0.35);
            }
            for (int i = 0; i < 70; i++) {
                double ang = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double r = this.f_19796_.m_188500_() * 7.0;
                zcParticles(P_SNOW, this.m_20185_() + Math.cos(ang) * r, this.m_20186_() + this.f_19796_.m_188500_() * 2.5, this.m_20189_() + Math.sin(ang) * r, 2);
            }
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.3F, 0.6F);
        }
        // 绝对零度：血量危急大技
        if (hpFrac < 0.35f && specialCd <= 0) {
            // Below 35 % health it hits everything non-allied within 8 for 36, with heavy
            // slowness, fatigue and weakness, every 240 passes.
            specialCd = 240;
            AABB zone = this.m_20191_().m_82400_(8.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, zone, en -> en != this && en.m_6084_() && !(en instanceof ElementCatEntity) && !(en instanceof MemeBeastEntity))) {
                ZcRules.fx(e, "slowness", 140, 5, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 140, 3, false, true, true);
                ZcRules.fx(e, "weakness", 140, 1, false, true, true);
                e.m_6469_(zcTrueDamage(), 36f);
                zcParticles(P_SNOW, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 28, 0.3, 0.5, 0.3, 0.04);
            }
            zcParticles(P_SNOW, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 90, 3.0, 1.2, 3.0, 0.18);
            zcParticles(P_CLOUD, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 44, 2.0, 1.0, 2.0, 0.12);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.4F, 0.55F);
        }
    }

    private boolean zcOnIceSurface() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            // Both the block at the cat's position and the one at p.m_7495_() count. Any
            // exception, or a null level, reads as not on ice.
            return zcIsIceSnow(l.m_8055_(p)) || zcIsIceSnow(l.m_8055_(p.m_7495_()));
        } catch (Throwable pe) { return false; }
    }

    /**
     * Four fixed blocks match by identity first. Any other block passes if its registry path
     * contains ice, snow or frost, so blocks from other mods with such names count too.
     */
    private boolean zcIsIceSnow(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        Block b = state.m_60734_();
        if (b == Blocks.f_50011_ || b == Blocks.f_50045_ || b == Blocks.f_50022_ || b == Blocks.f_50057_) return true;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(b);
            if (key == null) return false;
            String path = key.m_135815_();
            return path.contains("ice") || path.contains("snow") || path.contains("frost");
        } catch (Throwable e) { return false; }
    }

    /**
     * Used for FIRE's domain, its 0.85 damage factor and its 2× effect multiplier. It matches
     * paths containing fire, lava or magma at the cat's block or at p.m_7495_().
     */
    private boolean zcOnFireSurface() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsFire(l.m_8055_(p)) || zcIsFire(l.m_8055_(p.m_7495_()));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsFire(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String path = key.m_135815_();
            return path.contains("fire") || path.contains("lava") || path.contains("magma");
        } catch (Throwable e) { return false; }
    }

    /**
     * Drives METAL's domain, its 0.60 damage factor and its 60 cap in m_6469_, checking the same
     * two positions as the other surface tests.
     */
    private boolean zcOnStone() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsStone(l.m_8055_(p)) || zcIsStone(l.m_8055_(p.m_7495_()));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsStone(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        // Blocks.f_50080_ matches by identity, and everything else by a long list of registry-path
        // substrings.
        if (state.m_60734_() == Blocks.f_50080_) return true;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String path = key.m_135815_();
            return path.contains("ore") || path.contains("stone") || path.contains("cobblestone")
                    || path.contains("deepslate") || path.contains("granite") || path.contains("diorite")
                    || path.contains("andesite") || path.contains("obsidian") || path.contains("tuff")
                    || path.contains("calcite") || path.contains("dripstone") || path.contains("basalt")
                    || path.contains("blackstone") || path.contains("netherrack") || path.contains("quartz_block")
                    || path.contains("bedrock") || path.contains("flint");
        } catch (Throwable e) { return false; }
    }

    /**
     * Scans a 5 × 4 × 5 box (dx −2..2, dy −1..2, dz −2..2, 100 positions) and returns as soon as a
     * third wood-like block is found.
     */
    private boolean zcInForest() {
        try {
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos c = m_20183_();
            int hits = 0;
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = -1; dy <= 2; dy++)
                    for (int dz = -2; dz <= 2; dz++) {
                        if (zcIsWood(l.m_8055_(new BlockPos(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz)))) {
                            hits++;
                            if (hits >= 3) return true;
                        }
                    }
            return false;
        } catch (Throwable e) { return false; }
    }

    private boolean zcIsWood(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String p = key.m_135815_();
            // For the word wood, only paths ending in _wood count. Planks and vine also pass here,
            // but zcWoodBreakHeal applies a narrower test before breaking anything.
            return p.contains("log") || p.contains("leaves") || p.endsWith("_wood")
                    || p.contains("planks") || p.contains("vine");
        } catch (Throwable e) { return false; }
    }

    private boolean zcInWater() {
        try {
            // m_20069_ answers first; otherwise the block at the cat's position or at
            // p.m_122020_(1) must have a water-like registry path.
            if (m_20069_()) return true;
            net.minecraft.world.level.Level l = m_9236_();
            if (l == null) return false;
            BlockPos p = m_20183_();
            return zcIsWater(l.m_8055_(p)) || zcIsWater(l.m_8055_(p.m_122020_(1)));
        } catch (Throwable pe) { return false; }
    }

    private boolean zcIsWater(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        try {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (key == null) return false;
            String p = key.m_135815_();
            return p.contains("water") || p.contains("kelp") || p.contains("seagrass")
                    || p.contains("bubble") || p.contains("coral");
        } catch (Throwable e) { return false; }
    }

    private boolean zcDomainNow() {
        // SHADOW never has a domain, and COSMIC always does.
        switch (element) {
            case FIRE: return zcOnFireSurface();
            case ICE: return zcOnIceSurface();
            case METAL: return zcOnStone();
            case WOOD: return zcInForest();
            case WATER: return zcInWater();
            case COSMIC: return true;
            default: return false;
        }
    }

    private float zcDomainReduce() {
        // Damage factor used only by m_6469_ for non-ICE cats: 0.85 FIRE, 0.60 METAL, 0.85 WOOD,
        // 0.80 WATER on home ground, and 1.0 otherwise and for SHADOW and COSMIC.
        float r = 1.0f;
        switch (element) {
            case FIRE: if (zcOnFireSurface()) r = 0.85f; break;
            case ICE: if (zcOnIceSurface()) r = 0.75f; break;
            case METAL: if (zcOnStone()) r = 0.60f; break;
            case WOOD: if (zcInForest()) r = 0.85f; break;
            case WATER: if (zcInWater()) r = 0.80f; break;
            default: r = 1.0f;
        }
        return r;
    }

    private float zcDomainMul() {
        // Doubles extra effect damage on home ground. ICE, METAL and SHADOW never get it, and
        // COSMIC always does. Example: WOOD's 3 on-hit damage becomes 6 in a forest.
        float mul = 1.0f;
        switch (element) {
            case FIRE: if (zcOnFireSurface()) mul = 2.0f; break;
            case WOOD: if (zcInForest()) mul = 2.0f; break;
            case WATER: if (zcInWater()) mul = 2.0f; break;
            case COSMIC: mul = 2.0f; break;
            default: mul = 1.0f;
        }
        return mul;
    }

    /** 领域开启时按元素施加常驻增益、回血与粒子。 */
    private void zcDomainTick(ServerLevel zl) {
        // Effects lasting 60 or 80 ticks are re-applied every 30 passes at phase 0, so they stay
        // up continuously while the domain holds.
        domainActive = zcDomainNow();
        if (!domainActive) return;
        int phase = f_19797_ % 30;
        switch (element) {
            case FIRE -> {
                if (phase == 0) {
                    ZcRules.fx(this, "fire_resistance", 60, 0, true, false, false);
                    ZcRules.fx(this, "strength", 60, 1, true, false, false);
                    ZcRules.fx(this, "speed", 60, 0, true, false, false);
                    ZcRules.fx(this, "resistance", 60, 0, true, false, false);
                }
                if (f_19797_ % 20 == 0 && m_21223_() < m_21233_()) m_5634_(1.5f);
                zcParticles(P_FLAME, m_20185_(), m_20186_() + 0.4, m_20189_(), 6, 0.4, 0.25, 0.4, 0.02);
            }
            case ICE -> {
                if (f_19797_ % 40 == 0 && m_21223_() < m_21233_()) m_5634_(1.0f);
            }
            case METAL -> {
                if (phase == 0) {
                    ZcRules.fx(this, "resistance", 60, 2, true, false, false);
                    ZcRules.fx(this, "strength", 60, 2, true, false, false);
                    ZcRules.fx(this, "absorption", 60, 1, true, false, false);
                }
                if (f_19797_ % 20 == 0) zcParticles(P_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 5, 0.4, 0.3, 0.4, 0.02);
            }
            case WOOD -> {
                if (phase == 0) {
                    ZcRules.fx(this, "strength", 60, 1, true, false, false);
                    ZcRules.fx(this, "speed", 60, 0, true, false, false);
                }
                if (f_19797_ % 40 == 0 && m_21223_() < m_21233_()) m_5634_(2.0f);
                // Each forest pass may break one nearby wood block for a heal, subject to that
                // method's own cooldown.
                zcWoodBreakHeal(zl);
                zcParticles(P_POOF, m_20185_(), m_20186_() + 0.4, m_20189_(), 4, 0.35, 0.2, 0.35, 0.01);
            }
            case WATER -> {
                if (phase == 0) {
                    ZcRules.fx(this, "water_breathing", 80, 0, true, false, false);
                    ZcRules.fx(this, "dolphins_grace", 80, 1, true, false, false);
                    ZcRules.fx(this, "strength", 60, 0, true, false, false);
                    ZcRules.fx(this, "speed", 60, 1, true, false, false);
                }
                if (f_19797_ % 20 == 0 && m_21223_() < m_21233_()) m_5634_(3.0f);
                zcParticles(P_SPLASH, m_20185_(), m_20186_() + 0.4, m_20189_(), 6, 0.35, 0.3, 0.35, 0.03);
            }
            case COSMIC -> {
                if (phase == 0) {
                    ZcRules.fx(this, "resistance", 80, 2, true, false, false);
                    ZcRules.fx(this, "strength", 80, 2, true, false, false);
                    ZcRules.fx(this, "speed", 80, 1, true, false, false);
                    ZcRules.fx(this, "fire_resistance", 80, 0, true, false, false);
                    ZcRules.fx(this, "regeneration", 80, 1, true, false, false);
                    ZcRules.fx(this, "water_breathing", 100, 0, true, false, false);
                }
                if (f_19797_ % 30 == 0 && m_21223_() < m_21233_()) m_5634_(2.0f);
                var esh = ZcRules.particle("end_rod");
                if (esh != null) zcParticles(esh, m_20185_(), m_20186_() + 0.6, m_20189_(), 5, 0.5, 0.5, 0.5, 0.02);
            }
            default -> {
            }
        }
    }

    /** 木之领域：拆掉身边一块原木/树叶/木头并回血，之后冷却 60 tick。 */
    private void zcWoodBreakHeal(ServerLevel zl) {
        // woodBreakCd counts down only while this method runs, that is, while a WOOD cat's forest
        // domain is active. It scans a 3 × 3 × 3 box from the feet upward, takes the first log,
        // leaves or _wood block (planks and vines skipped), heals 3, then waits 60.
        if (woodBreakCd > 0) {
            woodBreakCd--;
            return;
        }
        BlockPos oy = m_20183_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pp = new BlockPos(oy.m_123341_() + dx, oy.m_123342_() + dy, oy.m_123343_() + dz);
                    BlockState st = zl.m_8055_(pp);
                    if (!zcIsWood(st)) continue;
                    String path = "";
                    try { var k = ForgeRegistries.BLOCKS.getKey(st.m_60734_()); path = k == null ? "" : k.m_135815_(); } catch (Throwable ignore) {}
                    if (!path.contains("log") && !path.contains("leaves") && !path.endsWith("_wood")) continue;
                    zl.m_7471_(pp, false);
                    woodBreakCd = 60;
                    m_5634_(3.0F);
                    zcParticles(P_POOF, pp.m_123341_() + 0.5, pp.m_123342_() + 0.5, pp.m_123343_() + 0.5, 10, 0.25, 0.25, 0.25, 0.03);
                    return;
                }
            }
        }
    }

    /** 在自身与目标之间竖起 3x2 冰墙，放下任一块则返回 true。 */
    private boolean zcIceWallRaise(ServerLevel zl, LivingEntity tg) {
        // The wall centre is 2.6 blocks toward the target at the cat's floor level. Six cells
        // (three side offsets times two heights) are tried, each placed only where the current
        // state passes m_247087_. Placed cells are recorded for zcIceWallClear, and the wall lives
        // 150 passes.
        Vec3 to = tg.m_20182_().m_82546_(m_20182_()).m_82541_();
        double yaw = Math.atan2(to.f_82479_, to.f_82481_);
        double wcx = m_20185_() + to.f_82479_ * 2.6;
        double wcz = m_20189_() + to.f_82481_ * 2.6;
        int by = (int) Math.floor(m_20186_());
        BlockState ice = Blocks.f_50045_.m_49966_();
        int placed = 0;
        for (int side = -1; side <= 1; side++) {
            for (int hi = 0; hi <= 1; hi++) {
                BlockPos pp = BlockPos.m_274561_(wcx + (-Math.sin(yaw)) * side, by + hi, wcz + (Math.cos(yaw)) * side);
                var st = zl.m_8055_(pp);
                if (st == null || !st.m_247087_()) continue;
                if (zl.m_46597_(pp, ice)) { iceWallPos.add(pp); placed++; }
            }
        }
        if (placed > 0) {
            iceWallLife = 150;
            zcParticles(P_SNOW, wcx, by + 1.0, wcz, 40, 1.3, 1.0, 1.3, 0.08);
            zl.m_6263_(null, wcx, by + 1.0, wcz, SoundEvents.f_12090_, SoundSource.HOSTILE, 1.2F, 1.3F);
            return true;
        }
        return false;
    }

    private void zcIceWallClear(ServerLevel zl) {
        // Only cells still holding Blocks.f_50045_ are removed, and the list is emptied either
        // way.
        for (BlockPos pp : iceWallPos) {
            try {
                BlockState cur = zl.m_8055_(pp);
                if (cur != null && cur.m_60734_() == Blocks.f_50045_) zl.m_7471_(pp, false);
            } catch (Throwable ignore) {}
        }
        iceWallPos.clear();
    }

    /** 投掷原木砸向目标并击退，随后在身前竖起 3x2 原木墙。 */
    private void zcWoodThrow(ServerLevel zl, LivingEntity tg) {
        // Called on every woodSkill pass but gated here: a 60 cooldown, a live target within 8
        // blocks, and oak_log must resolve. The throw is instant; particles trace the line and the
        // target takes 8 × zcDomainMul, 16 in a forest.
        if (woodThrowCd > 0 || tg == null || !tg.m_6084_() || m_20280_(tg) > 64.0) return;
        Block log = zcBlock("oak_log");
        if (log == null) return;
        woodThrowCd = 60;
        m_6674_(InteractionHand.MAIN_HAND);
        Vec3 oy = m_146892_();
        Vec3 dir = tg.m_146892_().m_82546_(oy).m_82541_();
        for (double ds = 1.0; ds <= 8.0; ds += 0.6) {
            Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
            zcParticles(P_POOF, p2.f_82479_, p2.f_82480_, p2.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        }
        float dmg = 8.0F * zcDomainMul();
        tg.m_6469_(zcMobDamage(), dmg);
        tg.m_20334_(dir.f_82479_ * 0.7, 0.3, dir.f_82481_ * 0.7);
        zl.m_6263_(null, tg.m_20185_(), tg.m_20186_(), tg.m_20189_(), SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.0F, 0.7F);
        // Logs go 1.6 blocks ahead at floor level, on cells passing m_247087_, and live 70 passes.
        // zcWoodWallClear later removes only cells still holding oak_log.
        double rx = m_20185_() + dir.f_82479_ * 1.6;
        double rz = m_20189_() + dir.f_82481_ * 1.6;
        int by = (int) Math.floor(m_20186_());
        BlockState woodSt = log.m_49966_();
        int n = 0;
        for (int side = -1; side <= 1; side++) {
            for (int hi = 0; hi <= 1; hi++) {
                BlockPos pp = BlockPos.m_274561_(rx + (-Math.sin(Math.atan2(dir.f_82479_, dir.f_82481_))) * side, by + hi, rz + (Math.cos(Math.atan2(dir.f_82479_, dir.f_82481_))) * side);
                var st = zl.m_8055_(pp);
                if (st == null || !st.m_247087_()) continue;
                if (zl.m_46597_(pp, woodSt)) { woodWallPos.add(pp); n++; }
            }
        }
        if (n > 0) {
            woodWallLife = 70;
            zcParticles(P_POOF, rx, by + 1.0, rz, 24, 0.9, 0.7, 0.9, 0.05);
            zl.m_6263_(null, rx, by + 1.0, rz, SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.0F, 0.8F);
        }
    }

    private void zcWoodWallClear(ServerLevel zl) {
        Block log = zcBlock("oak_log");
        for (BlockPos pp : woodWallPos) {
            try {
                BlockState cur = zl.m_8055_(pp);
                if (log != null && cur != null && cur.m_60734_() == log) zl.m_7471_(pp, false);
            } catch (Throwable ignore) {}
        }
        woodWallPos.clear();
    }

    /** 冰束：沿目标方向（无目标则沿视线）14 格内减速，每 4 tick 对每个命中者造成一次真伤。 */
    private void zcIceBeamTick(ServerLevel zl, LivingEntity tg) {
        // Samples from 1.0 to 13.6 every 0.7 (19 points) with a fixed radius of 1. Slowness and
        // fatigue are refreshed at every overlapping sample. hitIds limits each entity to one
        // damage per pass, and damage comes only on every 4th tick: 5 % of m_21233_ with a floor
        // of 3, then capHit. A 200-max target takes 10; a 40-max one takes 3.
        Vec3 oy = m_146892_().m_82549_(new Vec3(0.0, 0.15, 0.0));
        Vec3 dir;
        if (tg != null && tg.m_6084_()) {
            dir = tg.m_20182_().m_82546_(oy).m_82541_();
        } else {
            dir = m_20154_().m_82541_();
        }
        double radius = 1.0;
        Set<Integer> hitIds = new HashSet<>();
        for (double ds = 1.0; ds <= 14.0; ds += 0.7) {
            Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
            for (int i = 0; i < 6; i++) {
                double ang = f_19797_ * 0.6 + i / 6.0 * Math.PI * 2.0;
                zcParticles(P_SNOW, p2.f_82479_ + Math.cos(ang) * radius * 0.7, p2.f_82480_ + Math.sin(ang) * radius * 0.7,
                        p2.f_82481_, 1, 0.08, 0.08, 0.08, 0.01);
            }
            zcParticles(P_CLOUD, p2.f_82479_, p2.f_82480_, p2.f_82481_, 2, radius * 0.4, radius * 0.4, radius * 0.4, 0.02);
            AABB box = new AABB(p2.f_82479_ - radius, p2.f_82480_ - radius, p2.f_82481_ - radius, p2.f_82479_ + radius,
                    p2.f_82480_ + radius, p2.f_82481_ + radius);
            for (LivingEntity e : zl.m_6443_(LivingEntity.class, box,
                    o -> o != this && o.m_6084_() && !(o instanceof ElementCatEntity)
                            && !(o instanceof MemeBeastEntity))) {
                ZcRules.fx(e, "slowness", 30, 3, false, true, true);
                ZcRules.fx(e, "mining_fatigue", 30, 1, false, true, true);
                if (hitIds.add(e.m_19879_()) && f_19797_ % 4 == 0) {
                    float pct = (float) (e.m_21233_() * 0.05);
                    e.m_6469_(zcTrueDamage(), ZcRules.capHit(Math.max(3.0F, pct)));
                }
            }
        }
        if (f_19797_ % 8 == 0) {
            zl.m_6263_(null, oy.f_82479_, oy.f_82480_, oy.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE,
                    0.8F, 1.6F);
        }
    }

    /** 「天降」落地：5 格内敌人受伤、叠霜、减速并被掀起。 */
    private void zcIceJumpLand(ServerLevel zl) {
        // Everything non-allied within 5 of the landing takes 70 % of zcAttack plus 24 true, three
        // frost stacks, heavy slowness and a 0.55 lift.
        AABB box = m_20191_().m_82400_(5.0);
        for (LivingEntity e : zl.m_6443_(LivingEntity.class, box,
                o -> o != this && o.m_6084_() && !(o instanceof ElementCatEntity)
                        && !(o instanceof MemeBeastEntity))) {
            e.m_6469_(zcMobDamage(), zcAttack() * 0.7F);
            e.m_6469_(zcTrueDamage(), 24.0F);
            zcFrostStack(zl, e, 3);
            ZcRules.fx(e, "slowness", 100, 4, false, true, true);
            e.m_20334_(e.m_20184_().f_82479_, 0.55, e.m_20184_().f_82481_);
        }
        for (int i = 0; i < 44; i++) {
            double ang = i / 44.0 * Math.PI * 2.0;
            zcParticles(P_SNOW, m_20185_() + Math.cos(ang) * 3.4, m_20186_() + 0.3, m_20189_() + Math.sin(ang) * 3.4, 3);
        }
        zcParticles(P_CLOUD, m_20185_(), m_20186_() + 0.4, m_20189_(), 30, 1.6, 0.6, 1.6, 0.1);
        zl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

	/**
	 * Dust colour shared by the laser's start burst, beam line and impact flash, drawn at sizes
	 * 1.5, 1.1 and 1.8.
	 */
	private static final Vector3f ICE_LASER_RGB = new Vector3f(0.55F, 0.85F, 1.0F);
	private static final int ICE_DOMAIN_TICKS = 400;
	private static final int ICE_DOMAIN_CD = 1200;
	private static final int ICE_DOMAIN_RX = 5;
	private static final int ICE_DOMAIN_RZ = 7;
	private static final int ICE_DOMAIN_GOLEMS = 5;
	private static final float ICE_GOLEM_HP = 40.0F;
	private static final int ICE_DOMAIN_BLOCK_BUDGET = 150;
	private static final int ICE_DOMAIN_RAIN_TICKS = 420;

	/** 启动冰激光：持续 80 tick，冷却 240 tick。 */
	private void zcStartIceLaser(ServerLevel zl, LivingEntity tg) {
		// Sets target, 80 passes of duration and a 240 cooldown. An exception cancels the laser
		// rather than leaving it half started.
		try {
			iceLaserTarget = tg;
			iceLaserTicks = 80;
			iceLaserCd = 240;
			m_6674_(InteractionHand.MAIN_HAND);
			Vec3 oy = m_146892_();
			zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.5F),
					oy.f_82479_, oy.f_82480_, oy.f_82481_, 26, 0.4, 0.4, 0.4, 0.0);
			zcParticles(P_SNOW, m_20185_(), m_20186_() + 0.9, m_20189_(), 24, 0.4, 0.4, 0.4, 0.08);
			HajimiSounds.play(zl, HajimiSounds.ICE_BEAM_LASER,
					m_20185_(), m_20186_() + 0.9, m_20189_(), 1.4F, 1.25F);
		} catch (Throwable zo0) {
			iceLaserTicks = 0;
			iceLaserTarget = null;
		}
	}

	/** 冰激光每 tick：目标失效或超出 18 格时重新选目标，最长 18 格；出错则中止激光。 */
	private void zcIceLaserTick(ServerLevel zl, LivingEntity fallback) {
		try {
			// The target is rechecked every pass, and the nearest candidate replaces one that died
			// or is past 324 squared. Beam length is the distance to the target's mid-height
			// clamped to 1..18, or 18 along m_20154_ when there is no target. Every valid entity
			// within 0.6 of the target's box takes 3 per pass through m_269425_, so a crowd around
			// the target is hit too. Every 6th tick adds slowness and one frost stack, and any
			// exception ends the laser.
			LivingEntity tg = iceLaserTarget;
			if (tg == null || !tg.m_6084_() || m_20280_(tg) > 18.0 * 18.0) {
				tg = zcPickIceLaserTarget(zl);
				iceLaserTarget = tg;
			}
			Vec3 oy = m_146892_().m_82549_(new Vec3(0.0, 0.12, 0.0));
			double length;
			Vec3 dir;
			if (tg != null && tg.m_6084_()) {
				Vec3 aim = new Vec3(tg.m_20185_(), tg.m_20186_() + tg.m_20192_() * 0.5, tg.m_20189_()).m_82546_(oy);
				length = Math.min(18.0, Math.max(1.0, aim.m_82553_()));
				dir = length < 0.001 ? m_20154_().m_82541_() : aim.m_82541_();
			} else {
				dir = m_20154_().m_82541_();
				length = 18.0;
			}
			for (double ds = 0.6; ds <= length; ds += 0.55) {
				Vec3 p2 = oy.m_82549_(dir.m_82490_(ds));
				zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.1F),
						p2.f_82479_, p2.f_82480_, p2.f_82481_, 3, 0.07, 0.07, 0.07, 0.0);
				var endRod = ZcRules.particle("end_rod");
				if (endRod != null) zl.m_8767_(endRod, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
				var snow = ZcRules.particle("snowflake");
				if (snow != null && f_19797_ % 2 == 0) zl.m_8767_(snow, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.09, 0.09, 0.09, 0.0);
			}
			if (tg != null && tg.m_6084_()) {
				AABB hitBox = tg.m_20191_().m_82400_(0.6);
				List<LivingEntity> hit = zl.m_6443_(
						LivingEntity.class, hitBox,
						e -> e != null && e.m_6084_() && !(e instanceof ElementCatEntity)
								&& !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity));
				for (LivingEntity e : hit) {
					try {
						e.m_6469_(zl.m_269111_().m_269425_(), ZcRules.capHit(3.0F));
						if (f_19797_ % 6 == 0) {
							ZcRules.fx(e, "slowness", 40, 1, false, true, true);
							zcFrostStack(zl, e, 1);
						}
					} catch (Throwable ignore) {}
				}
				if (f_19797_ % 3 == 0) {
					Vec3 aim = new Vec3(tg.m_20185_(), tg.m_20186_() + tg.m_20192_() * 0.5, tg.m_20189_());
					zl.m_8767_(new DustParticleOptions(ICE_LASER_RGB, 1.8F),
							aim.f_82479_, aim.f_82480_, aim.f_82481_, 14, 0.3, 0.3, 0.3, 0.05);
				}
			}
			if (f_19797_ % 6 == 0) {
				HajimiSounds.play(zl, HajimiSounds.ICE_BEAM_LASER,
						oy.f_82479_, oy.f_82480_, oy.f_82481_, 0.75F, 1.45F);
			}
		} catch (Throwable zo0) {
			iceLaserTicks = 0;
			iceLaserTarget = null;
		}
	}

    // 选取 18 格范围内最近的非友方生物
    private LivingEntity zcPickIceLaserTarget(ServerLevel sl) {
        try {
            // The box is 36 wide and 24 tall around the cat, and a candidate must also be strictly
            // closer than 18 blocks. Sprites and HotStarEntity are excluded along with the usual
            // allies. Returns null when nothing qualifies, and the beam then points along
            // m_20154_.
            double need = 18.0D, best = 18.0D * 18.0D; LivingEntity bt = null;
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(m_20185_() - need, m_20186_() - 12, m_20189_() - need, m_20185_() + need, m_20186_() + 12, m_20189_() + need);
            for (LivingEntity cand : sl.m_6443_(LivingEntity.class, box, e -> e != null && e.m_6084_() && e != this && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity) && !(e instanceof HotStarEntity) && !(e instanceof SnowSpriteEntity))) {
                double d = cand.m_20280_(this); if (d < best) { best = d; bt = cand; }
            }
            return bt;
        } catch (Throwable t) { return null; } }

    private void zcStartIceDomain(ServerLevel sl) {
        try {
            // Order: anchor, timers, clear the restore map, then terraform, weather and golems. A
            // failure anywhere zeroes iceDomainTicks so iceSkill does not advance a half-built
            // domain, while iceDomainCd stays at 1200.
            iceDomainX = m_20185_(); iceDomainY = m_20186_(); iceDomainZ = m_20189_();
            iceDomainTicks = 400; iceDomainCd = 1200;
            iceDomainOrig.clear(); iceDomainSummoned = false;
            zcIceDomainTerraform(sl);
            zcIceDomainWeather(sl);
            zcIceDomainSummonGolems(sl);
            HajimiSounds.play(sl, HajimiSounds.ICE_DOMAIN_OPEN, iceDomainX, iceDomainY + 1.0, iceDomainZ, 1.8f, 0.75f);
            for (int i = 0; i < 72; i++) {
                double a = i * Math.PI * 2 / 72.0, rr = 6.0;
                ParticleOptions pp = ZcRules.particle("snowflake"); if (pp != null) sl.m_8767_(pp, iceDomainX + Math.cos(a) * rr, iceDomainY + 0.6, iceDomainZ + Math.sin(a) * rr, 2, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable t) { iceDomainTicks = 0; }
    }

    /** 范围地形改造：约 11×15 区域变冰/雪（巨大冰块 packed_ice + snow 雪层），保存原方块用于到期还原 */
    private void zcIceDomainTerraform(ServerLevel sl) {
        try {
            // Covers dx −5..5, dz −7..7 and two layers, the feet layer and the one below (330
            // positions), but stops after 150 changes. With dx as the outer loop, the budget is
            // spent from the −x side first. Air at feet level gets a snow state; replaceable
            // ground gets ice where dx + dz is even and snow where it is odd. Unbreakable cells
            // are skipped, and every change records the old state, air included.
            int cx = (int) Math.floor(iceDomainX), cz = (int) Math.floor(iceDomainZ), by = (int) Math.floor(iceDomainY);
            int budget = 150;
            for (int dx = -5; dx <= 5 && budget > 0; dx++) for (int dz = -7; dz <= 7 && budget > 0; dz++) for (int dy = -1; dy <= 0 && budget > 0; dy++) {
                net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(cx + dx, by + dy, cz + dz);
                if (zcIsUnbreakableStatic(sl, p)) continue;
                net.minecraft.world.level.block.state.BlockState old = sl.m_8055_(p);
                if (old == null || old.m_60795_()) {
                    if (dy == 0) { net.minecraft.world.level.block.state.BlockState snow = zcSnowLayerState(); if (snow != null) { iceDomainOrig.put(p, old); sl.m_7731_(p, snow, 3); budget--; } }
                    continue;
                }
                if (!zcIsSurfaceReplaceable(old)) continue;
                net.minecraft.world.level.block.state.BlockState nw = ((dx + dz) & 1) == 0 ? zcIceBlockState() : zcSnowLayerState();
                if (nw == null) continue;
                iceDomainOrig.put(p, old); sl.m_7731_(p, nw, 3); budget--;
            }
        } catch (Throwable t) {}
    }

    private boolean zcIsSurfaceReplaceable(net.minecraft.world.level.block.state.BlockState s) {
        try {
            net.minecraft.resources.ResourceLocation k = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(s.m_60734_()); if (k == null) return false;
            String p = k.m_135815_();
            // Any path containing grass, dirt or sand passes, which also covers blocks from other
            // mods; gravel, snow and snow_block pass by exact name.
            return p.equals("grass_block") || p.equals("dirt") || p.equals("coarse_dirt") || p.equals("podzol") || p.equals("mycelium") || p.equals("sand") || p.equals("gravel") || p.equals("snow_block") || p.equals("snow") || p.contains("grass") || p.contains("dirt") || p.contains("sand");
        } catch (Throwable t) { return false; }
    }

    private net.minecraft.world.level.block.state.BlockState zcIceBlockState() {
        try { net.minecraft.world.level.block.Block ice = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "packed_ice")); return ice == null ? null : ice.m_49966_(); } catch (Throwable t) { return null; }
    }

    private net.minecraft.world.level.block.state.BlockState zcSnowLayerState() {
        // Falls back to snow_block when snow does not resolve, and returns null if neither does;
        // the terraform then skips that cell.
        try {
            net.minecraft.world.level.block.Block s = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "snow"));
            if (s == null) s = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "snow_block"));
            return s == null ? null : s.m_49966_();
        } catch (Throwable t) { return null; }
    }

    /**
     * Calls m_8606_ with 0, ICE_DOMAIN_RAIN_TICKS, true and false. Failures are ignored so the
     * weather never stops the domain from starting.
     */
    private void zcIceDomainWeather(ServerLevel sl) { try { sl.m_8606_(0, ICE_DOMAIN_RAIN_TICKS, true, false); } catch (Throwable t) {} }

    /** 召唤冰雪守卫：5 只雪傀儡，索敌当前目标 */
    private void zcIceDomainSummonGolems(ServerLevel sl) {
        try {
            // iceDomainSummoned stops a second summon within one domain. Five golems go on a
            // 2.6-radius ring at 72° steps around the anchor, get a 40 base for f_22276_ and 40
            // health, and are aimed at the cat's target if it is alive. Their UUIDs are recorded
            // before m_7967_ adds them.
            if (iceDomainSummoned) return; iceDomainSummoned = true;
            iceGolemIds.clear();
            LivingEntity tgt = m_5448_();
            for (int i = 0; i < 5; i++) {
                net.minecraft.world.entity.animal.SnowGolem g = (net.minecraft.world.entity.animal.SnowGolem) net.minecraft.world.entity.EntityType.f_20528_.m_20615_(sl); if (g == null) continue;
                double a = i * Math.PI * 2 / 5.0, rr = 2.6;
                double gx = iceDomainX + Math.cos(a) * rr, gz = iceDomainZ + Math.sin(a) * rr, gy = iceDomainY;
                g.m_6034_(gx, gy, gz); g.m_21530_();
                try { net.minecraft.world.entity.ai.attributes.AttributeInstance hpA = g.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_); if (hpA != null) hpA.m_22100_(40.0); g.m_21153_(40f); } catch (Throwable t) {}
                if (tgt != null && tgt.m_6084_()) g.m_6710_(tgt);
                iceGolemIds.add(g.m_20148_()); sl.m_7967_(g);
                zcParticles(P_SNOW, gx, gy + 1.0, gz, 26, 0.5, 0.6, 0.5, 0.1);
                sl.m_6263_(null, gx, gy + 1.0, gz, net.minecraft.sounds.SoundEvents.f_12476_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.1f, 1.0f);
            }
        } catch (Throwable t) {}
    }

    /** 领域内 tick：每 3 tick 雪花粒子 + 每秒校验冰雪守卫索敌 + 每 10s 刷新天气 + 到期还原 */
    private void zcIceDomainTick(ServerLevel sl) {
        try {
            // Counts down the 400-pass timer. Every 3rd tick, snowflakes fall over the ±5 × ±7
            // area at anchor + 3. Every 20th tick with a live target, idle golems get that target
            // and UUIDs that no longer resolve are dropped, iterating a copy so removal is
            // allowed. Weather is re-issued every 200 passes. The domain ends when the timer
            // reaches 0 or on any exception.
            if (iceDomainTicks <= 0) { zcEndIceDomain(sl); return; }
            iceDomainTicks--;
            if (f_19797_ % 3 == 0) { double ox = iceDomainX + (f_19796_.m_188500_() * 2 - 1) * 5.0, oz = iceDomainZ + (f_19796_.m_188500_() * 2 - 1) * 7.0; ParticleOptions pp = ZcRules.particle("snowflake"); if (pp != null) sl.m_8767_(pp, ox, iceDomainY + 3.0, oz, 3, 0.6, 0.2, 0.6, 0.0); }
            LivingEntity tgt = m_5448_();
            if (tgt != null && tgt.m_6084_() && f_19797_ % 20 == 0) {
                for (java.util.UUID uid : new java.util.ArrayList<>(iceGolemIds)) {
                    try { net.minecraft.world.entity.Entity ee = sl.m_8791_(uid);
                        if (ee instanceof net.minecraft.world.entity.animal.SnowGolem g && g.m_6084_()) { if (g.m_5448_() == null) g.m_6710_(tgt); }
                        else if (ee == null) { iceGolemIds.remove(uid); }
                    } catch (Throwable t) {}
                }
            }
            if (iceDomainTicks % 200 == 0 && iceDomainTicks > 0) zcIceDomainWeather(sl);
            if (iceDomainTicks <= 0) zcEndIceDomain(sl);
        } catch (Throwable t) { zcEndIceDomain(sl); }
    }

    /** 领域结束：还原所有被改方块（保存的原 BlockState），清空记录 */
    private void zcEndIceDomain(ServerLevel sl) {
        try {
            // Writes each saved state back with flag 3, skipping null keys or values, and a
            // failure at one position does not stop the rest.
            for (java.util.Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> en : iceDomainOrig.entrySet()) { try { if (en.getKey() != null && en.getValue() != null) sl.m_7731_(en.getKey(), en.getValue(), 3); } catch (Throwable t) {} }
            iceDomainOrig.clear(); iceDomainTicks = 0;
        } catch (Throwable t) { iceDomainOrig.clear(); iceDomainTicks = 0; }
    }

    /** 是否为本次领域召唤的冰雪守卫 */
    public boolean zcIsIceDomainGolem(java.util.UUID uid) { return uid != null && iceGolemIds.contains(uid); }

    /** 金系技能：护体、冲锋突进、中距离真伤射线、半血以下强化防御 */
    protected void metalSkill(ServerLevel sl, LivingEntity t) {
        // The guard arms a 60-pass guardWindow, so m_6469_ counters the next non-player hit within
        // that time. It triggers below 70 % health or with a target within 5 blocks (25 squared).
        float hp = m_21223_() / m_21233_();
        boolean hasT = t != null && t.m_6084_();
        double dT = hasT ? m_20280_(t) : 999;

        if (breathCd <= 0 && (hp < 0.7f || (hasT && dT <= 25))) {
            breathCd = 140; guardWindow = 60;
            ZcRules.fx(this, "resistance", 100, 1, false, false, false);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 1, m_20189_(), 26, 0.35, 0.45, 0.35, 0.05);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.1f, 1.4f);
        }

        // Charge: between 2 and 8 blocks, launches the cat 1.3 toward the target every 44 passes;
        // the charge itself deals no damage.
        if (hasT && dT <= 64 && dT > 4 && chargeCd <= 0) {
            Vec3 d = t.m_20182_().m_82546_(m_20182_()).m_82541_();
            m_20334_(d.f_82479_ * 1.3, 0.28, d.f_82481_ * 1.3); f_19812_ = true;
            chargeCd = 44; m_5496_(SoundEvents.f_11913_, 1f, 0.7f);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 16, 0.3, 0.2, 0.3, 0.05);
        }

        // Fires below 60 % health on targets 5 to 15 blocks away for 16 through zcTrueDamage. The
        // damage is instant, and the particle line is only visual.
        if (hasT && hp < 0.6f && skillCd <= 0 && dT > 25 && dT <= 15 * 15) {
            skillCd = 52;
            t.m_6469_(zcTrueDamage(), 16f);
            Vec3 dl = m_20182_().m_82546_(t.m_20182_()).m_82541_();
            for (int k = 1; k <= 8; k++) {
                Vec3 p = m_20182_().m_82549_(dl.m_82490_(k * 0.7));
                zcParticles(P_SPARK, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 4, 0.1, 0.1, 0.1, 0.02);
            }
            zcParticles(P_SPARK, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 24, 0.3, 0.4, 0.3, 0.06);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.1f, 0.75f);
        }

        // Below half health, long resistance and absorption every 260 passes, applied to the cat
        // itself.
        if (hp < 0.5f && specialCd <= 0) {
            specialCd = 260;
            ZcRules.fx(this, "resistance", 200, 2, false, true, true);
            ZcRules.fx(this, "absorption", 200, 1, false, true, true);
            zcParticles(P_SPARK, m_20185_(), m_20186_() + 1, m_20189_(), 34, 0.35, 0.5, 0.35, 0.05);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_, SoundSource.NEUTRAL, 1.2f, 0.6f);
        }
    }

    /** 木系技能：投掷、近身虚弱真伤、中距离毒伤击飞、群体毒雾、半血以下治疗自身与友军 */
    protected void woodSkill(ServerLevel sl, LivingEntity t) {
        float hp = m_21223_() / m_21233_();
        boolean hasT = t != null && t.m_6084_();
        double dT = hasT ? m_20280_(t) : 999;

        // Called every pass; zcWoodThrow applies its own cooldown and range checks.
        zcWoodThrow(sl, t);

        // Within 7 blocks: weakness plus 5 × zcDomainMul every 130 passes, using breathCd.
        if (hasT && breathCd <= 0 && dT <= 7 * 7) {
            breathCd = 130;
            ZcRules.fx(t, "weakness", 80, 1, false, true, true);
            t.m_6469_(zcTrueDamage(), 5f * zcDomainMul());
            for (int p = 0; p < 20; p++) {
                double a = (p / 20.0) * Math.PI * 2;
                zcParticles(P_FLAME, t.m_20185_() + Math.cos(a) * 0.8, t.m_20186_() + f_19796_.m_188500_() * 1.8, t.m_20189_() + Math.sin(a) * 0.8, 3);
            }
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.9f, 1.1f);
        }

        // Within 10 blocks: 12 × zcDomainMul, poison and a 0.6 lift every 64 passes, using
        // skillCd.
        if (hasT && skillCd <= 0 && dT <= 10 * 10) {
            skillCd = 64;
            t.m_6469_(zcTrueDamage(), 12f * zcDomainMul());
            ZcRules.fx(t, "poison", 120, 1, false, true, true);
            t.m_20334_(t.m_20184_().f_82479_, 0.6, t.m_20184_().f_82481_);
            for (int p = 0; p < 16; p++) {
                double a = (p / 16.0) * Math.PI * 2, r = 0.6 + f_19796_.m_188500_() * 1.2;
                zcParticles(P_FLAME, t.m_20185_() + Math.cos(a) * r, t.m_20186_() + f_19796_.m_188500_() * 1.6, t.m_20189_() + Math.sin(a) * r, 3);
            }
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1f, 0.85f);
        }

        // Needs two or more enemies within 6, like the claw spin, and spends chargeCd only when
        // that holds.
        if (chargeCd <= 0) {
            List<LivingEntity> en = sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(6), e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            if (en.size() >= 2) {
                chargeCd = 140;
                for (LivingEntity e : en) {
                    ZcRules.fx(e, "poison", 140, 1, false, true, true);
                    if (zcCanBlind()) ZcRules.fx(e, "blindness", 80, 0, false, true, true);
                    e.m_6469_(zcTrueDamage(), 4f);
                    zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 14, 0.3, 0.4, 0.3, 0.03);
                }
                zcParticles(P_CLOUD, m_20185_(), m_20186_() + 0.8, m_20189_(), 30, 1.6, 0.9, 1.6, 0.05);
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 0.9f);
            }
        }

        // Heals 28 % of its own max and 20 % of max for other cats and MemeBeast within 8. A
        // 198-max WOOD cat heals 55.44.
        if (hp < 0.5f && specialCd <= 0) {
            specialCd = 220;
            m_5634_(m_21233_() * 0.28f);
            AABB box = this.m_20191_().m_82400_(8);
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x != this && x.m_6084_() && (x instanceof ElementCatEntity || x instanceof MemeBeastEntity))) {
                e.m_5634_(e.m_21233_() * 0.2f);
                ZcRules.fx(e, "regeneration", 160, 1, false, true, true);
                zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.9, e.m_20189_(), 14, 0.25, 0.4, 0.25, 0.03);
            }
            zcParticles(P_FLAME, m_20185_(), m_20186_() + 1, m_20189_(), 44, 0.6, 0.8, 0.6, 0.06);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.1f, 1.3f);
        }
    }

    protected void waterSkill(ServerLevel sl, LivingEntity t) {
        float hr = m_21223_() / m_21233_();
        boolean hasT = (t != null && t.m_6084_());
        double dt = hasT ? m_20280_(t) : 999;

        // Water cannon against targets at medium range
        if (waterCannonCd > 0) waterCannonCd--;
        // Squared 16–256 means 4 to 16 blocks. It deals zcAttack × 3 through zcMobDamage: 26.45 ×
        // 3 = 79.35 for a WATER cat from the common builder.
        if (hasT && waterCannonCd <= 0 && dt > 16 && dt <= 256) {
            waterCannonCd = 50;
            try {
                t.m_6469_(zcMobDamage(), zcAttack() * 3.0f);
                ZcRules.fx(t, "slowness", 80, 2, false, true, true);
                Vec3 dir = t.m_20182_().m_82546_(m_20182_()).m_82541_();
                t.m_20334_(dir.f_82479_ * 0.9, 0.42, dir.f_82481_ * 0.9);
                Vec3 mu = m_146892_();
                Vec3 ed = t.m_20182_().m_82546_(mu).m_82541_();
                for (double dd = 0.5; dd <= 6.0; dd += 0.6) {
                    Vec3 pp = mu.m_82549_(ed.m_82490_(dd));
                    zcParticles(P_SPLASH, pp.f_82479_, pp.f_82480_, pp.f_82481_, 3, 0.12, 0.12, 0.12, 0.02);
                }
                zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 28, 0.5, 0.5, 0.5, 0.14);
                m_6674_(InteractionHand.MAIN_HAND);
                sl.m_6263_(null, m_20185_(), m_20186_() + 1.0, m_20189_(), (SoundEvent) HajimiSounds.WATER_GRENADE.get(), SoundSource.HOSTILE, 1.1f, 1.3f);
            } catch (Throwable ig) {}
        }

        // Tornado and sea allies run only while zcInWater holds, and every 40th tick enemies that
        // are themselves in water within 8 are slowed.
        if (zcInWater()) {
            zcWaterTornado(sl, t);
            zcWaterAllies(sl, t);
            if (f_19797_ % 40 == 0) {
                AABB a = m_20191_().m_82400_(8);
                List<LivingEntity> ws = sl.m_6443_(LivingEntity.class, a,
                        e -> e != this && e.m_6084_() && e.m_20069_()
                                && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
                for (LivingEntity w : ws) ZcRules.fx(w, "slowness", 50, 1, false, true, true);
            }
        }

        // Below 85 % health, heals 4 every 60th tick regardless of target.
        if (hr < 0.85f && f_19797_ % 60 == 0) {
            m_5634_(4);
            zcParticles(P_SPLASH, m_20185_(), m_20186_() + 1, m_20189_(), 8, 0.25, 0.3, 0.25, 0.03);
        }

        // Pulls nearby enemies in towards the cat
        if (breathCd <= 0) {
            // Enemies within 7 are pulled toward the cat, take 5 and are slowed, every 120 passes,
            // and only when at least one is in range.
            AABB a = m_20191_().m_82400_(7);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            if (!es.isEmpty()) {
                breathCd = 120;
                for (LivingEntity e : es) {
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
            // The filter has no self check, so the cat itself is treated along with cats,
            // MemeBeast and players within 9. Each gets m_21258_, +8 health and regeneration,
            // every 180 passes below 80 % health.
            chargeCd = 180;
            AABB a = m_20191_().m_82400_(9);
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

        // Close burst: enemies within 5 take 9, are pushed out at 1.15 and slowed; skillCd is
        // spent only when someone is in range.
        if (skillCd <= 0) {
            AABB a = m_20191_().m_82400_(5);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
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

        // Deals 14 + 9 % of the target's m_21233_: a 100-max target takes 23, a 300-max one 41.
        if (hasT && hr < 0.4f && specialCd <= 0 && dt <= 144) {
            specialCd = 150;
            float dmg = 14 + (float) (t.m_21233_() * 0.09);
            t.m_6469_(zcTrueDamage(), dmg);
            ZcRules.fx(t, "slowness", 100, 2, false, true, true);
            zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.9, t.m_20189_(), 38, 0.5, 0.6, 0.5, 0.09);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 1.1f);
        }
    }

        private void zcWaterTornado(ServerLevel sl, LivingEntity t) {
            // Needs a live target within 5 blocks (25 squared) and enemies within 5 of the cat.
            // The cat hops 0.75 upward while enemies are thrown out and up for 8 × zcDomainMul.
            if (waterTornadoCd > 0) return;
            if (t == null || !t.m_6084_()) return;
            if (m_20280_(t) > 25) return;
            AABB a = m_20191_().m_82400_(5);
            List<LivingEntity> es = sl.m_6443_(LivingEntity.class, a,
                    e -> e != this && e.m_6084_() && !(e instanceof ElementCatEntity) && !(e instanceof MemeBeastEntity));
            if (es.isEmpty()) return;
            waterTornadoCd = 110;
            m_6674_(InteractionHand.MAIN_HAND);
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
            // Other cats, MemeBeast and the cat itself never qualify. A WaterAnimal always does,
            // and other entity types qualify when their registry path contains one of the listed
            // names.
            if (e == null || e == this || e instanceof ElementCatEntity || e instanceof MemeBeastEntity) return false;
            if (e instanceof WaterAnimal) return true;
            try {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                if (id == null) return false;
                String ns = id.m_135815_();
                return ns.contains("fish") || ns.contains("squid") || ns.contains("dolphin")
                        || ns.contains("axolotl") || ns.contains("turtle") || ns.contains("frog")
                        || ns.contains("cod") || ns.contains("salmon") || ns.contains("puffer")
                        || ns.contains("tropical");
            } catch (Throwable ig) { return false; }
        }

        // Turns up to six nearby sea creatures against the target
        private void zcWaterAllies(ServerLevel sl, LivingEntity t) {
            // Needs a live target and at least one sea ally within 12. The first six found are
            // given the target as a Mob, and the target then takes 6 × zcDomainMul.
            if (waterAlliesCd > 0) return;
            if (t == null || !t.m_6084_()) return;
            AABB a = m_20191_().m_82400_(12);
            List<Entity> sea = sl.m_6443_(Entity.class, a,
                    e -> e instanceof LivingEntity && ((LivingEntity) e).m_6084_() && zcIsSeaAlly(e));
            if (sea.isEmpty()) return;
            waterAlliesCd = 200;
            int called = 0;
            for (Entity e : sea) {
                if (++called > 6) break;
                LivingEntity le = (LivingEntity) e;
                try { if (le instanceof Mob m) m.m_6710_(t); } catch (Throwable ig) {}
                zcParticles(P_SPLASH, le.m_20185_(), le.m_20186_() + 0.4, le.m_20189_(), 10, 0.3, 0.3, 0.3, 0.04);
            }
            t.m_6469_(zcMobDamage(), 6 * zcDomainMul());
            ZcRules.fx(t, "slowness", 60, 1, false, true, true);
            zcParticles(P_SPLASH, t.m_20185_(), t.m_20186_() + 0.8, t.m_20189_(), 24, 0.5, 0.5, 0.5, 0.08);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.1f, 1.0f);
        }

    protected void shadowSkill(ServerLevel sl, LivingEntity t) {
        float hr = m_21223_() / m_21233_();
        boolean hasT = (t != null && t.m_6084_());
        double dt = hasT ? m_20280_(t) : 999;

        // Only the original cat, once between revivals, at or below half health; clones have
        // isClone set and cannot chain more clones.
        if (!isClone && !cloneUsed && hr <= 0.5f) {
            cloneUsed = true;
            summonShadowClones(sl, t);
        }

        // Teleports behind the target and strikes
        if (hasT && breathCd <= 0 && dt > 9 && dt <= 64) {
            // Squared 9–64 means 3 to 8 blocks. The cat moves to the target's position minus 1.6 ×
            // t.m_20154_() and strikes for 9 through zcTrueDamage.
            breathCd = 90;
            Vec3 big = t.m_20182_().m_82546_(t.m_20154_().m_82490_(1.6));
            zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.7, m_20189_(), 20, 0.3, 0.4, 0.3, 0.05);
            m_6034_(big.f_82479_, big.f_82480_, big.f_82481_);
            zcParticles(P_SMOKE, big.f_82479_, big.f_82480_ + 0.7, big.f_82481_, 20, 0.3, 0.4, 0.3, 0.05);
            m_6674_(InteractionHand.MAIN_HAND);
            t.m_6469_(zcTrueDamage(), 9);
            if (zcCanBlind()) ZcRules.fx(t, "blindness", 60, 0, false, true, true);
            sl.m_6263_(null, big.f_82479_, big.f_82480_, big.f_82481_, SoundEvents.f_12049_, SoundSource.NEUTRAL, 1.0f, 1.3f);
        }

        // Below 40 % health, every 200 passes: 13 to enemies within 7 with blindness and weakness,
        // then 160 passes of stealth and speed.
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
        // Five SHADOW clones on a 1.8-radius ring, each with base f_22276_ 28 and f_22281_ 14,
        // full health, 400 passes of life and stealth, and the cat's target. A failure on one
        // clone is swallowed and the loop continues; the sound plays only if at least one clone
        // was added.
        EntityType type = ZeroCElemMod.catType(Element.SHADOW);
        if (type == null) return;
        int n = 0;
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
        if (n > 0) {
            m_5496_(SoundEvents.f_12049_, 1.2f, 0.7f);
            zcParticles(P_SMOKE, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 0.8, 0.8, 0.8, 0.08);
        }
    }

    protected void zcStealth(int ticks) {
        // Keeps the longer of the current and requested time, at least 1, and resets the retarget
        // sweep so it runs on the next pass. Invisibility is given 20 more than the counter, so
        // the effect lasts until zcStealthTick ends stealth.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        zcStealthTicks = Math.max(zcStealthTicks, Math.max(1, ticks));
        zcStealthRetargetCd = 0;
        ZcRules.fx(this, "invisibility", ticks + 20, 0, false, false, false);
        m_6842_(true);
        m_6710_(null);
        zcParticles(P_SMOKE, m_20185_(), m_20186_() + 0.8, m_20189_(), 24, 0.4, 0.5, 0.4, 0.05);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12049_, SoundSource.NEUTRAL, 1.1f, 0.6f);
    }

    protected void zcBreakStealth() {
        // Does nothing unless stealthed. m_7327_ calls it before every attack, and it removes
        // MobEffects.f_19609_ only when present.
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
        // Invisibility is re-applied if it was removed while more than 2 passes remain. The cat's
        // own target is cleared every pass, and every 5 passes any Mob within 16 targeting the cat
        // is made to drop it. When the counter reaches 0, zcBreakStealth ends it.
        if (zcStealthTicks <= 0) return;
        if (!m_21023_(MobEffects.f_19609_) && zcStealthTicks > 2) {
            ZcRules.fx(this, "invisibility", zcStealthTicks + 20, 0, false, false, false);
            m_6842_(true);
        }
        m_6842_(true);
        if (m_5448_() != null) m_6710_(null);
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

	protected void zcParticles(ParticleOptions p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// Sends particles only when the level is a ServerLevel, so calls from the client side
		// spawn nothing; the five-argument form uses a 0.15 spread and 0.02 speed.
		if (m_9236_() instanceof ServerLevel sl) { sl.m_8767_(p, x, y, z, count, dx, dy, dz, speed); }
	}

	protected void zcParticles(ParticleOptions p, double x, double y, double z, int count) {
		zcParticles(p, x, y, z, count, 0.15D, 0.15D, 0.15D, 0.02D);
	}

	protected void zcWaterGrenade(ServerLevel sl, net.minecraft.world.entity.LivingEntity target) {
		// Damage is zcAttack × 5 through zcMobDamage. The 3 × 2 × 3 pass around the target's feet
		// breaks blocks whose hardness is from 0 to 2 inclusive and that are not unbreakable:
		// hardness 0.5 goes, 3.0 stays. Any exception silently stops the rest.
		try {
			if (target == null || !target.m_6084_()) return;
			target.m_6469_(zcMobDamage(), zcAttack() * 5.0F);
			ZcRules.fx(target, "slowness", 110, 2, false, true, true);
			Vec3 kb = target.m_20182_().m_82546_(m_20182_()).m_82541_();
			target.m_20334_(kb.f_82479_ * 1.25D, 0.55D, kb.f_82481_ * 1.25D);
			// 水爆范围破坏：3×2×3，脆弱方块直接瞬破，不可破坏的方块跳过。
			double tx = target.m_20185_(), ty = target.m_20186_(), tz = target.m_20189_();
			for (int ox = -1; ox <= 1; ox++) {
				for (int oy = 0; oy <= 1; oy++) {
					for (int oz = -1; oz <= 1; oz++) {
						BlockPos p = BlockPos.m_274561_(tx + ox, ty + oy, tz + oz);
						BlockState bs = sl.m_8055_(p);
						if (bs == null || bs.m_60795_() || zcIsUnbreakableStatic(sl, p)) continue;
						float hard = bs.m_60792_(sl, p);
						if (hard < 0.0F || hard > 2.0F) continue; // 只瞬破脆弱方块，不动岩等
						sl.m_7471_(p, false);
					}
				}
			}
			// 水花与云雾粒子。
			zcParticles(P_SPLASH, tx, ty + 0.8D, tz, 40, 0.7D, 0.6D, 0.7D, 0.18D);
			zcParticles(P_CLOUD, tx, ty + 0.3D, tz, 14, 0.5D, 0.3D, 0.5D, 0.06D);
			sl.m_6263_(null, tx, ty + 0.8D, tz, HajimiSounds.WATER_GRENADE.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.3F, 0.95F);
		} catch (Throwable ignored) {}
	}

	// ========= 火系被动 =========
	protected void zcFireTrail(ServerLevel sl) {
		// Fire is placed only into a replaceable cell above a non-air block. A cleanup is
		// scheduled after FIRE_TRACE_SECONDS × 20 ticks, and the cell is remembered for burn
		// checks, with the oldest entry dropped when 32 are held.
		try {
			// 在脚下留下火焰。
			net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
			BlockState atFoot = sl.m_8055_(bp);
			if (atFoot == null || !atFoot.m_247087_()) return; // 所在格不可替换则不铺火。
			BlockState below = sl.m_8055_(bp.m_7918_(0, -1, 0));
			if (below == null || below.m_60795_()) return;
			net.minecraft.world.level.block.Block fire = (net.minecraft.world.level.block.Block)
					net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", "fire"));
			if (fire == null) return;
			if (sl.m_46597_(bp, fire.m_49966_())) {
				this.zcParticles(P_FLAME, bp.m_123341_() + 0.5D, bp.m_123342_() + 0.25D, bp.m_123343_() + 0.5D, 6, 0.3D, 0.25D, 0.3D, 0.03D);
				com.ixdaro.zerocelem.projectile.LavaCleanupHandler.schedule(sl, bp, (int)(com.ixdaro.zerocelem.config.HajimiConfig.FIRE_TRACE_SECONDS.get() * 20.0D), fire);
				// 火焰在 FIRE_TRACE_SECONDS 秒后清除；记录最近32格用于灼烧结算。
				if (this.fireTracePos.size() >= 32) this.fireTracePos.pollFirst();
				this.fireTracePos.add(bp.m_7949_());
			}
		} catch (Throwable ignored) {}
	}

	/** 火系每 tick 被动：重生无敌帧粒子、火中恢复、痕迹灼烧结算。 */
	private void zcFirePassiveTick(ServerLevel sl) {
		// Three jobs: count down the rebirth shield and call m_20331_(false) when it ends, heal 1
		// every 20 passes while m_6060_ or m_20077_ holds, and every 10 passes run the trace burn
		// if any cells are recorded.
		try {
			if (this.fireRebirthInvuln > 0) {
				this.fireRebirthInvuln--;
				if (this.fireRebirthInvuln <= 0) {
					this.m_20331_(false);
				} else if (this.f_19797_ % 4 == 0) {
					net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
					if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 12, 0.25D, 0.4D, 0.25D, 0.02D);
				}
			}
			if (this.fireHealCd > 0) this.fireHealCd--;
			if (this.fireTraceDmgCd > 0) this.fireTraceDmgCd--;

			// 着火或身处熔岩中时每秒恢复1点生命。
			boolean inLava = this.m_6060_() || this.m_20077_();
			if (inLava) {
				if (this.fireHealCd <= 0 && this.m_21223_() < this.m_21233_()) {
					this.fireHealCd = 20;
					this.m_5634_(1.0F);
					net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
					if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 8, 0.25D, 0.4D, 0.25D, 0.02D);
				}
			}

			// 火焰痕迹灼烧：每10 tick结算一次，不逐tick判定。
			if (this.fireTraceDmgCd <= 0 && !this.fireTracePos.isEmpty()) {
				this.fireTraceDmgCd = 10;
				zcFireDamageOnTrace(sl);
			}
		} catch (Throwable ignored) {}
	}

	/** 结算站在火焰痕迹格上的生物；痕迹格已变为空气时移出记录。 */
	private void zcFireDamageOnTrace(ServerLevel sl) {
		// A recorded cell that is now air has already been cleaned up and is dropped. Living
		// non-cat entities inside any remaining 1 × 1 × 1 cell take 1 via m_269387_, unless their
		// m_5825_ is true or they are a Player with m_7500_ set.
		try {
			net.minecraft.world.damagesource.DamageSource src = sl.m_269111_().m_269387_();
			java.util.Iterator<net.minecraft.core.BlockPos> it = this.fireTracePos.iterator();
			while (it.hasNext()) {
				net.minecraft.core.BlockPos bp = it.next();
				BlockState at = sl.m_8055_(bp);
				if (at == null || at.m_60795_()) { it.remove(); continue; }
				net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), bp.m_123341_() + 1D, bp.m_123342_() + 1D, bp.m_123343_() + 1D);
				java.util.List<net.minecraft.world.entity.LivingEntity> list = sl.m_6443_(net.minecraft.world.entity.LivingEntity.class, box,
						e -> e != null && e.m_6084_() && e != this && !(e instanceof ElementCatEntity));
				for (net.minecraft.world.entity.LivingEntity e : list) {
					if (e.m_5825_() || (e instanceof net.minecraft.world.entity.player.Player && ((net.minecraft.world.entity.player.Player) e).m_7500_())) continue;
					// 每跳1点伤害。
					e.m_6469_(src, 1.0F);
				}
			}
		} catch (Throwable ignored) {}
	}

	/** 是否处于火焰状态：着火、在熔岩中、受火焰类伤害，或身处火/岩浆、脚踩岩浆。 */
	private boolean zcInFireState(net.minecraft.world.damagesource.DamageSource src) {
		// The quick entity checks come first; only after them are the block at the cat and
		// p.m_7495_() read, and any exception counts as not in fire.
		try {
			if (this.m_6060_()) return true;
			if (this.m_20077_()) return true;
			if (src != null && src.m_269533_(DamageTypeTags.f_268745_)) return true; // 火焰类伤害
			if (!(this.m_9236_() instanceof ServerLevel sl)) return false;
			net.minecraft.core.BlockPos p = this.m_20183_();
			BlockState at = sl.m_8055_(p);
			BlockState under = sl.m_8055_(p.m_7495_());
			// 身体处是火或岩浆，或脚下是岩浆。
			if (at != null && (at.m_60734_() == net.minecraft.world.level.block.Blocks.f_50083_ || at.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_)) return true;
			if (under != null && under.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_) return true;
			return false;
		} catch (Throwable t) { return false; }
	}

	/**
	 * 浴火重生：按比例回血、短暂无敌，并对周围生物释放火焰冲击波（伤害、击退、点燃）。
	 */
	private void zcPhoenixRebirth() {
		// fireRebirthUsed is set first, so the rebirth counts as spent even if a later step
		// throws. Health becomes max × REBIRTH_HEAL_RATIO (at least 1), so 204 × 0.5 = 102. The
		// wave hits every living entity in a cube of half-size REBIRTH_WAVE_RADIUS, other cats
		// included, except players with m_7500_ set, with m_269387_ damage, horizontal knockback
		// via m_147240_, and ignition unless m_5825_ is true.
		try {
			this.fireRebirthUsed = true;
			this.m_21153_(Math.max(1.0F, this.m_21233_() * (float)(double)com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_HEAL_RATIO.get()));
			this.m_6710_(null);
			// 重生后按配置时长免疫伤害。
			this.fireRebirthInvuln = com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_INVULN.get();
			this.m_20331_(true);
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
			double R = com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_RADIUS.get();
			net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(cx - R, cy - R, cz - R, cx + R, cy + R, cz + R);
			net.minecraft.world.damagesource.DamageSource falSrc = sl.m_269111_().m_269387_();
			float dmg = com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_DMG.get().floatValue();
			double kb = com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_WAVE_KB.get();
			int ignite = com.ixdaro.zerocelem.config.HajimiConfig.REBIRTH_IGNITE.get();
			java.util.List<net.minecraft.world.entity.LivingEntity> list = sl.m_6443_(net.minecraft.world.entity.LivingEntity.class, box,
					e -> e != null && e.m_6084_() && e != this);
			for (net.minecraft.world.entity.LivingEntity e : list) {
				if (e instanceof net.minecraft.world.entity.player.Player && ((net.minecraft.world.entity.player.Player) e).m_7500_()) continue;
				e.m_6469_(falSrc, dmg);
				Vec3 d = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
				e.m_147240_(d.f_82479_ * kb, 0.4D, d.f_82481_ * kb);
				if (!e.m_5825_()) e.m_20254_(ignite);
			}
			net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
			net.minecraft.core.particles.ParticleOptions soul = com.ixdaro.zerocelem.ZcRules.particle("soul_fire_flame");
			net.minecraft.core.particles.ParticleOptions sm = com.ixdaro.zerocelem.ZcRules.particle("large_smoke");
			if (fl != null) sl.m_8767_(fl, cx, cy + 1.0D, cz, 90, 0.8D, 2.2D, 0.8D, 0.12D);
			if (soul != null) sl.m_8767_(soul, cx, cy + 0.6D, cz, 40, 1.0D, 1.4D, 1.0D, 0.08D);
			if (sm != null) sl.m_8767_(sm, cx, cy + 2.0D, cz, 30, 0.9D, 0.9D, 0.9D, 0.05D);
			sl.m_6263_(null, cx, cy, cz, HajimiSounds.FIRE_REBIRTH.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 2.0F, 0.6F);
			sl.m_6263_(null, cx, cy, cz, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.4F, 0.7F);
			// 向64格内的玩家发送提示。
			for (net.minecraft.server.level.ServerPlayer sp : sl.m_6907_()) {
				if (sp.m_20280_(this) < 64.0 * 64.0) sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("猛火元素猫·浴火重生！").m_130940_(net.minecraft.ChatFormatting.GOLD), false);
			}
			com.ixdaro.zerocelem.ZeroCElemMod.logInfo("猛火元素猫浴火重生：pos=({},{},{}) 永久一次已消耗", cx, cy, cz);
		} catch (Throwable ignored) {}
	}

	/** 翻滚：随机向左或右翻滚，并在脚下3×3的空位铺上限时火焰。 */
	private void zcLavaRoll() {
		// Only while grounded. The sideways vector (−vz, vx) or (vz, −vx) is perpendicular to
		// m_20154_ and scaled by half of ROLL_DISTANCE: v = (0, 0, 1), distance 4 and a left roll
		// give velocity (−2, 0.28, 0). Fire goes with flag 3 into each of the 3 × 3 foot-level
		// cells that is air over a non-air block, scheduled for removal after LAVA_ROLL_BURN × 20
		// ticks.
		try {
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			if (!this.m_20096_()) return;
			double dist = com.ixdaro.zerocelem.config.HajimiConfig.ROLL_DISTANCE.get();
			boolean left = this.f_19796_.m_188501_() < 0.5F;
			Vec3 v = this.m_20154_();
			// 沿视线的垂直方向横向翻滚。
			this.m_20334_((left ? -v.f_82481_ : v.f_82481_) * dist * 0.5D, 0.28D, (left ? v.f_82479_ : -v.f_82479_) * dist * 0.5D);
			// 复用闪避动画表现左右翻滚。
			this.zcTriggerDodge(left ? 1 : 2);
			// 脚下空位铺火焰，按LAVA_ROLL_BURN秒清除（LavaCleanupHandler）。
			BlockPos bp = this.m_20183_();
			int ticks = com.ixdaro.zerocelem.config.HajimiConfig.LAVA_ROLL_BURN.get() * 20;
			net.minecraft.world.level.block.Block fire = net.minecraft.world.level.block.Blocks.f_50083_;
			for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
				BlockPos p = net.minecraft.core.BlockPos.m_274561_(bp.m_123341_() + dx, bp.m_123342_(), bp.m_123343_() + dz);
				BlockState at = sl.m_8055_(p);
				BlockState under = sl.m_8055_(p.m_7495_());
				if (at != null && at.m_60795_() && under != null && !under.m_60795_()) {
					sl.m_7731_(p, fire.m_49966_(), 3);
					com.ixdaro.zerocelem.projectile.LavaCleanupHandler.schedule(sl, p, ticks, fire);
				}
			}
			net.minecraft.core.particles.ParticleOptions fl = com.ixdaro.zerocelem.ZcRules.particle("flame");
			if (fl != null) sl.m_8767_(fl, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 24, 0.6D, 0.5D, 0.6D, 0.06D);
			sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), HajimiSounds.FIRE_LAVA_ROLL.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.1F, 0.8F);
		} catch (Throwable ignored) {}
	}

	/** 火焰吐息：朝目标方向喷出约7格火焰，不破坏方块，伤害并点燃路径上的生物。 */
	protected void zcFireBreath(ServerLevel sl, LivingEntity target) {
		// Samples from 1.0 to 6.6 every 0.7, with a box half-size of 0.75 + 0.22 × distance (0.97
		// up to about 2.20). The hit set lets each entity take zcAttack × 2 and m_20254_(5) once.
		// No blocks are touched.
		try {
			if (target == null || !target.m_6084_()) return;
			Vec3 start = this.m_146892_();
			Vec3 dir = target.m_20182_().m_82546_(start).m_82541_();
			java.util.Set<Integer> hit = new java.util.HashSet<>();
			for (double d = 1.0; d <= 7.0; d += 0.7) {
				Vec3 p = start.m_82549_(dir.m_82490_(d));
				double spread = 0.75D + d * 0.22D;
				this.zcParticles(P_FLAME, p.f_82479_, p.f_82480_, p.f_82481_, 10, spread * 0.5D, spread * 0.4D, spread * 0.5D, 0.05D);
				AABB box = new AABB(p.f_82479_ - spread, p.f_82480_ - spread, p.f_82481_ - spread,
						p.f_82479_ + spread, p.f_82480_ + spread, p.f_82481_ + spread);
				for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
						x -> x != this && x.m_6084_() && !(x instanceof ElementCatEntity) && !(x instanceof MemeBeastEntity))) {
					if (hit.add(e.m_19879_())) {
						e.m_6469_(this.zcMobDamage(), this.zcAttack() * 2.0F);
						e.m_20254_(5);
						this.zcParticles(P_FLAME, e.m_20185_(), e.m_20186_() + 0.8D, e.m_20189_(), 12, 0.35D, 0.4D, 0.35D, 0.05D);
					}
				}
			}
			this.m_6674_(InteractionHand.MAIN_HAND);
			sl.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), HajimiSounds.FIRE_BREATH.get(), SoundSource.HOSTILE, 1.2F, 0.9F);
		} catch (Throwable ignored) {}
	}

	/** 召唤雪精灵：32格内归属本猫的最多3只，生成于猫身旁并协助攻击当前目标。 */
	protected void zcSummonSnowSprite(ServerLevel sl) {
		// Ownership is read from each SnowSpriteEntity through isOwnedByCat with this cat's UUID,
		// and at three or more nothing spawns. The new sprite appears 1.3 blocks to a random side
		// and 1.6 up, is tagged with the cat's UUID, and is given the cat's target when there is
		// one.
		try {
			AABB box = this.m_20191_().m_82400_(32.0D);
			int cnt = 0;
			for (SnowSpriteEntity e : sl.m_6443_(SnowSpriteEntity.class, box, s -> s != null && s.isOwnedByCat(this.m_20148_()))) cnt++;
			if (cnt >= 3) return;
			SnowSpriteEntity spr = (SnowSpriteEntity) ZeroCElemMod.SNOW_SPRITE.get().m_20615_(sl);
			if (spr == null) return;
			double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0D);
			double x = this.m_20185_() + Math.cos(a) * 1.3D, y = this.m_20186_() + 1.6D, z = this.m_20189_() + Math.sin(a) * 1.3D;
			spr.m_6034_(x, y, z);
			spr.setOwnerCat(this.m_20148_());
			LivingEntity t = this.m_5448_();
			if (t != null) spr.m_6710_(t);
			sl.m_7967_(spr);
			zcParticles(P_SNOW, x, y, z, 26, 0.45D, 0.5D, 0.45D, 0.1D);
			zcParticles(P_CLOUD, x, y - 0.3D, z, 14, 0.35D, 0.2D, 0.35D, 0.05D);
			sl.m_6263_(null, x, y, z, HajimiSounds.SNOW_SPRITE_SUMMON.get(), SoundSource.NEUTRAL, 1.1F, 1.4F);
		} catch (Throwable ignored) {}
	}

	/**
	 * 召唤指定元素的限时克隆猫协助作战，生命与攻击减半。
	 *
	 * @param element  要召唤的元素
	 * @param sl       服务端世界
	 * @param x,y,z    生成位置
	 * @param target   召唤后攻击的目标（可 null）
	 * @param lifetime 克隆存在时长（tick）
	 * @return 生成的克隆猫实体，失败返回 null
	 */
	protected ElementCatEntity summonElementalAlly(ServerLevel sl, Element element, double x, double y, double z, LivingEntity target, int lifetime) {
		// Marks the ally as a clone, so it expires after lifetime passes, cannot summon shadow
		// clones and leaves no drop or corpse. Both attributes are scaled before m_7967_ adds the
		// ally, and the call returns null on any failure.
		try {
			EntityType<?> et = ZeroCElemMod.catType(element);
			if (et == null) return null;
			ElementCatEntity ally = (ElementCatEntity) et.m_20615_(sl);
			if (ally == null) return null;
			// 标记为限时克隆猫。
			ally.element = element;
			ally.isClone = true;
			ally.cloneLife = lifetime;
			ally.m_6034_(x, y, z);
			// 克隆猫生命与攻击×0.5
			scaleAttr(ally, Attributes.f_22276_, 0.5D);
			scaleAttr(ally, Attributes.f_22281_, 0.5D);
			if (target != null) ally.m_6710_(target);
			sl.m_7967_(ally);
			zcParticles(P_POOF, x, y + 0.6D, z, 18, 0.4D, 0.4D, 0.4D, 0.06D);
			return ally;
		} catch (Throwable t) {
			return null;
		}
	}

	// 按倍率缩放属性基础值
	private static void scaleAttr(net.minecraft.world.entity.Mob m, net.minecraft.world.entity.ai.attributes.Attribute a, double k) {
		// Reads m_22135_, multiplies it by k and passes the result to m_22100_; 204 with k = 0.5
		// becomes 102. A null instance or any exception leaves the attribute as it was.
		try { net.minecraft.world.entity.ai.attributes.AttributeInstance in = m.m_21051_(a); if (in != null) in.m_22100_(in.m_22135_() * k); } catch (Throwable ignored) {}
	}

	/** 按当前元素选择粒子并生成。 */
	private void zcElementParticles(double x, double y, double z, int count) {
		// WOOD shares the flame particle with FIRE, COSMIC falls back to P_SPARK when end_rod
		// cannot be resolved, and SHADOW takes the default smoke.
		ParticleOptions p;
		switch (this.element) {
			case FIRE -> p = P_FLAME;
			case ICE -> p = P_SNOW;
			case METAL -> p = P_SPARK;
			case WOOD -> p = P_FLAME;
			case WATER -> p = P_SPLASH;
			case COSMIC -> { p = ZcRules.particle("end_rod"); if (p == null) p = P_SPARK; }
			default -> p = P_SMOKE;
		}
		zcParticles(p, x, y, z, count, 0.25D, 0.3D, 0.25D, 0.04D);
	}

}
