/*
 * Registers this mod's entity types, spawn eggs, element blocks and their block items under the
 * guiyi_ninja namespace through three deferred registers that a static initializer fills in enum
 * order. The constructor attaches those registers, plus config, effects, sounds and projectiles,
 * to the mod event bus and subscribes three listeners. onAttributes supplies attribute sets,
 * onCommonSetup installs ground spawn placements, and onCreativeTab fills one creative tab. The
 * lists are shared state indexed by enum ordinal, so the lookup helpers such as catType depend on
 * the static block having registered entries in values() order and on registration having already
 * fired before get() is called.
 */
package com.ixdaro.zerocelem;

import com.ixdaro.zerocelem.config.HajimiConfig;
import com.ixdaro.zerocelem.effect.HajimiEffects;
import com.ixdaro.zerocelem.projectile.HajimiProjectiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("zerocelem")
public class ZeroCElemMod {
    /**
     * Mod id used for the logger name; the registries themselves use ENTITY_NS, not this value.
     */
    public static final String MODID = "zerocelem";

    private static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    // 实体、物品、方块均注册在 guiyi_ninja 命名空间下
    public static final String ENTITY_NS = "guiyi_ninja";
    /**
     * Only the creative tab whose key resolves to guiyi_ninja:lingxing gets this mod's items; see
     * onCreativeTab.
     */
    private static final ResourceLocation TAB_KEY = new ResourceLocation(ENTITY_NS, "lingxing");

    // ===== 实体注册中心 =====
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ENTITY_NS);

    // 物品注册中心
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, ENTITY_NS);

    // 方块注册中心
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, ENTITY_NS);

    // ===== 元素方块 =====
    // 配置：[ID, destroyTime, lightLevel, 中文名]
    private static final String[][] ELEMENT_BLOCKS = {
        {"fire_element_block", "1.8", "9", "猛火元素块"},
        {"ice_element_block", "1.8", "9", "冰冻元素块"},
        {"metal_element_block", "3.0", "5", "金属元素块"},
        {"wood_element_block", "1.5", "7", "木头元素块"},
        {"water_element_block", "1.8", "9", "水之元素块"},
        {"thunder_element_block", "2.2", "13", "雷霆元素块"},
        {"weixin_crystal_block", "3.0", "15", "维新水晶块"},  // 特殊：-1硬度无法破坏
    };
    /**
     * Filled in ELEMENT_BLOCKS row order, one entry per row.
     */
    public static final List<RegistryObject<Block>> BLOCK_LIST = new ArrayList<>();
    /**
     * Keyed by the block id string, so blockItem can resolve an item without knowing its position
     * in BLOCK_ITEMS.
     */
    public static final Map<String, RegistryObject<Item>> BLOCK_ITEM_BY_ID = new HashMap<>();
    /** ID -> 中文显示名 */
    private static final Map<String, String> BLOCK_DISPLAY = new HashMap<>();

    // ===== 元素猫注册 =====
    public static final List<RegistryObject<EntityType<ElementCatEntity>>> ELEM_CATS = new ArrayList<>();
    // ===== meme异常生物注册 =====
    public static final List<RegistryObject<EntityType<MemeBeastEntity>>> MEME_BEASTS = new ArrayList<>();
    // ===== 热门生物注册 =====
    public static final List<RegistryObject<EntityType<HotStarEntity>>> HOT_STARS = new ArrayList<>();
    // ===== 基础哈基米（非元素）=====
    public static final RegistryObject<EntityType<HajimiEntity>> HAJIMI =
            ENTITIES.register("base_hajimi", () -> EntityType.Builder.<HajimiEntity>m_20704_(
                            (t, l) -> new HajimiEntity(t, l), MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f)
                    .m_20702_(10)
                    .m_20712_("base_hajimi"));
    /**
     * The egg's supplier holds the HAJIMI RegistryObject rather than the resolved type, so it
     * works even though the entity type does not exist yet when this field is initialized.
     */
    public static final RegistryObject<Item> HAJIMI_EGG =
            ITEMS.register("base_hajimi_spawn_egg", () -> new ForgeSpawnEggItem(
                    HAJIMI, 0xD8C7A0, 0x8B6F47, new Item.Properties()));

    // ===== 雪原小精灵 =====
    public static final RegistryObject<EntityType<SnowSpriteEntity>> SNOW_SPRITE =
            ENTITIES.register("snow_sprite", () -> EntityType.Builder.<SnowSpriteEntity>m_20704_(
                            (t, l) -> new SnowSpriteEntity(t, l), MobCategory.CREATURE)
                    .m_20699_(0.4f, 0.45f)
                    .m_20702_(10)
                    .m_20712_("snow_sprite"));
    public static final RegistryObject<Item> SNOW_SPRITE_EGG =
            ITEMS.register("snow_sprite_spawn_egg", () -> new ForgeSpawnEggItem(
                    SNOW_SPRITE, 0xEAF6FF, 0x9FD8FF, new Item.Properties()));

    // ===== 刷怪蛋 =====
    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();
    /**
     * Parallel to BLOCK_LIST: index i holds the item for the block at index i.
     */
    public static final List<RegistryObject<Item>> BLOCK_ITEMS = new ArrayList<>();

    // ===== 零C随机抽卡卡片 =====
    public static final RegistryObject<Item> GACHA_CARD =
            ITEMS.register("random_gacha_card", () -> new ZcGachaCardItem(
                    new Item.Properties().m_41487_(16)));

    // ===== 猫猫尸体 =====
    public static final RegistryObject<EntityType<ZcCatCorpseEntity>> CORPSE =
            ENTITIES.register("zc_cat_corpse", () -> EntityType.Builder.<ZcCatCorpseEntity>m_20704_(
                            (t, l) -> new ZcCatCorpseEntity(t, l), MobCategory.MISC)
                    .m_20699_(0.8f, 0.6f)
                    .m_20702_(8)
                    .m_20712_("zc_cat_corpse"));

    static {
        // 创建元素猫
        for (ElementCatEntity.Element e : ElementCatEntity.Element.values()) {
            // Registered in Element.values() order, so ELEM_CATS.get(e.ordinal()) is e's type;
            // catType and the egg loop below both depend on this.
            ELEM_CATS.add(ENTITIES.register(e.id, () -> EntityType.Builder.<ElementCatEntity>m_20704_(
                            (t, l) -> {
                                // 宇宙元素使用专属实体类
                                ElementCatEntity cat = (e == ElementCatEntity.Element.COSMIC)
                                        ? new CosmicHajimiEntity(t, l)
                                        : new ElementCatEntity(t, l);
                                // The element is set on every new instance by the factory, so a
                                // cat spawned from the COSMIC type is a CosmicHajimiEntity with
                                // element COSMIC.
                                cat.element = e;
                                return cat;
                            }, MobCategory.CREATURE)
                    .m_20699_(e.width, e.height)
                    .m_20702_(12)
                    .m_20712_(e.id)));
        }
        // 创建meme异常生物
        for (MemeBeastEntity.Meme m : MemeBeastEntity.Meme.values()) {
            // Same ordinal-indexed layout as ELEM_CATS; memeType depends on it.
            MEME_BEASTS.add(ENTITIES.register(m.id, () -> EntityType.Builder.<MemeBeastEntity>m_20704_(
                            (t, l) -> {
                                MemeBeastEntity mb = new MemeBeastEntity(t, l);
                                // Each type's factory captures its own m, so every instance of
                                // that type gets the matching meme.
                                mb.meme = m;
                                return mb;
                            }, MobCategory.CREATURE)
                    .m_20699_(m.w, m.h)
                    .m_20702_(10)
                    .m_20712_(m.id)));
        }
        // 创建热门恶搞生物
        for (HotStarEntity.Star s : HotStarEntity.Star.values()) {
            // Unlike the other two groups, the star is handed to the constructor instead of being
            // assigned after construction.
            HOT_STARS.add(ENTITIES.register(s.id, () -> EntityType.Builder.<HotStarEntity>m_20704_(
                            (t, l) -> new HotStarEntity(t, l, s), MobCategory.CREATURE)
                    .m_20699_(s.w, s.h)
                    .m_20702_(12)
                    .m_20712_(s.id)));
        }
        // ===== 创建元素方块 + 物品 =====
        for (String[] cfg : ELEMENT_BLOCKS) {
            String id = cfg[0];
            // Values are parsed from strings while the class initializes, so a malformed row
            // throws NumberFormatException here and aborts loading of this class.
            float destroyTime = Float.parseFloat(cfg[1]);
            int lightLevel = Integer.parseInt(cfg[2]);
            // Only this exact id is treated as unbreakable; other rows use their parsed destroy
            // time.
            boolean indestructible = "weixin_crystal_block".equals(id);
            // 硬度：-1 表示无法破坏
            float hardness = indestructible ? -1f : destroyTime;
            // Example: metal_element_block gets hardness 3.0 and resistance 3.0, while
            // weixin_crystal_block gets hardness -1 and resistance 7.2e6 with light 15.
            float resistance = indestructible ? 7.2e6f : destroyTime;
            // 方块注册（含光照等级）
            RegistryObject<Block> blk = BLOCKS.register(id, () ->
                    new Block(BlockBehaviour.Properties.m_284310_()
                            .m_60913_(hardness, resistance)
                            .m_60953_((state) -> lightLevel)));
            // These values are per-iteration locals, so each block's supplier captures its own
            // hardness, resistance and light level.
            BLOCK_LIST.add(blk);
            // 物品注册
            RegistryObject<Item> itemRef = ITEMS.register(id, () ->
                    new BlockItem(blk.get(), new Item.Properties()));
            // The block is resolved with blk.get() inside the supplier, which runs during item
            // registration, after Forge has registered blocks.
            BLOCK_ITEMS.add(itemRef);
            BLOCK_ITEM_BY_ID.put(id, itemRef);
            // Column 3 of the row is the display name returned by blockDisplay.
            BLOCK_DISPLAY.put(id, cfg[3]);
        }

        // 元素猫刷怪蛋
        for (int i = 0; i < ElementCatEntity.Element.values().length; i++) {
            ElementCatEntity.Element e = ElementCatEntity.Element.values()[i];
            // Relies on the entity loop above having already filled ELEM_CATS in the same values()
            // order, so index i pairs egg and type.
            final RegistryObject<EntityType<ElementCatEntity>> ref = ELEM_CATS.get(i);
            // Egg ids are the entity id plus _spawn_egg, with colors taken from the enum constant.
            EGGS.add(ITEMS.register(e.id + "_spawn_egg", () -> new ForgeSpawnEggItem(
                    ref, e.eggPrimary, e.eggSecondary, new Item.Properties())));
        }
        // meme异常生物刷怪蛋
        for (int i = 0; i < MemeBeastEntity.Meme.values().length; i++) {
            MemeBeastEntity.Meme m = MemeBeastEntity.Meme.values()[i];
            // Same index pairing as the element cat eggs, against MEME_BEASTS.
            final RegistryObject<EntityType<MemeBeastEntity>> ref = MEME_BEASTS.get(i);
            EGGS.add(ITEMS.register(m.id + "_spawn_egg", () -> new ForgeSpawnEggItem(
                    ref, m.eggPrimary, m.eggSecondary, new Item.Properties())));
        }
        // 热门恶搞生物刷怪蛋
        for (int i = 0; i < HotStarEntity.Star.values().length; i++) {
            HotStarEntity.Star s = HotStarEntity.Star.values()[i];
            // Same index pairing, against HOT_STARS; all three groups append to the one EGGS list,
            // cats first.
            final RegistryObject<EntityType<HotStarEntity>> ref = HOT_STARS.get(i);
            EGGS.add(ITEMS.register(s.id + "_spawn_egg", () -> new ForgeSpawnEggItem(
                    ref, s.eggPrimary, s.eggSecondary, new Item.Properties())));
        }
    }

    /**
     * Runs once when the mod is constructed; the deferred registers only take effect if attached
     * to the mod bus here, before registry events fire.
     */
    public ZeroCElemMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // 注册哈基米通用配置
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, HajimiConfig.SPEC, "hajimi-common.toml");
        // Entity types, items and blocks each join their registry event through the bus; the
        // static initializer has already queued all entries.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        BLOCKS.register(bus);
        // 注册哈基米效果、音效与投射物
        HajimiEffects.register(bus);
        // Sounds are attached by registering the SOUNDS register directly, while effects and
        // projectiles go through their own register(bus) helpers.
        HajimiSounds.SOUNDS.register(bus);
        HajimiProjectiles.register(bus);
        // 事件监听
        bus.addListener(this::onCommonSetup);
        bus.addListener(this::onAttributes);
        bus.addListener(this::onCreativeTab);
        LOGGER.info("[零C元素] 元素猫与热梗生物注册器已挂载");
    }

    /** 零C元素模块日志（INFO 级别） */
    public static void logInfo(String message, Object... args) {
        // Any Throwable from logging, including bad format arguments, is swallowed so callers
        // never see an exception.
        try {
            // The message is prefixed and passed to SLF4J as a pattern, so {} placeholders are
            // filled from args.
            LOGGER.info("[hajimi] " + message, args);
        } catch (Throwable t) {
            // 日志失败不影响游戏
        }
    }

    // ===== 属性注册 =====
    private void onAttributes(EntityAttributeCreationEvent event) {
        // 元素猫的属性
        for (ElementCatEntity.Element e : ElementCatEntity.Element.values()) {
            // Each element's attributes are built per enum constant, so element types can differ
            // in stats.
            event.put(catType(e), ElementCatEntity.createAttributes(e).m_22265_());
        }
        // meme异常生物的属性
        for (MemeBeastEntity.Meme m : MemeBeastEntity.Meme.values()) {
            event.put(memeType(m), MemeBeastEntity.createAttributes(m).m_22265_());
        }
        // 热门恶搞生物的属性
        for (HotStarEntity.Star s : HotStarEntity.Star.values()) {
            event.put(hotStarType(s), HotStarEntity.createAttributes(s).m_22265_());
        }
        // base_hajimi 属性
        event.put(HAJIMI.get(), HajimiEntity.createAttributes().m_22265_());
        // snow_sprite 属性（雪原小精灵）
        event.put(SNOW_SPRITE.get(), SnowSpriteEntity.createAttributes().m_22265_());
        // The counts are list sizes, so they equal the enum lengths because each list got one
        // entry per constant.
        LOGGER.info("[零C元素] 属性注册完成：元素猫 {} 种，热梗 {} 种，热门 {} 种，哈基米 1 种，雪原小精灵 1 种",
                ELEM_CATS.size(), MEME_BEASTS.size(), HOT_STARS.size());
    }

    /**
     * The annotation applies to onCommonSetup; the comment between them does not detach it.
     */
    @SuppressWarnings("deprecation")
    // ===== 公共初始化（生成规则） =====
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // The placement registrations are queued with enqueueWork so they run on the main thread
        // after the parallel setup phase rather than concurrently with other mods.
        event.enqueueWork(() -> {
            // 元素猫：地面生成规则
            for (ElementCatEntity.Element e : ElementCatEntity.Element.values()) {
                // The placement predicate returns true for every call, so spawning is gated only
                // by the ON_GROUND type and MOTION_BLOCKING_NO_LEAVES heightmap.
                net.minecraft.world.entity.SpawnPlacements.m_21754_(
                        catType(e),
                        net.minecraft.world.entity.SpawnPlacements.Type.ON_GROUND,
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, level, reason, pos, random) -> true);
            }
            // meme异常生物：地面生成规则
            for (MemeBeastEntity.Meme m : MemeBeastEntity.Meme.values()) {
                // Same ground rule as the element cats, applied to every meme type.
                net.minecraft.world.entity.SpawnPlacements.m_21754_(
                        memeType(m),
                        net.minecraft.world.entity.SpawnPlacements.Type.ON_GROUND,
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, level, reason, pos, random) -> true);
            }
            // 热门恶搞生物：地面生成规则
            for (HotStarEntity.Star s : HotStarEntity.Star.values()) {
                // Same ground rule, applied to every hot star type.
                net.minecraft.world.entity.SpawnPlacements.m_21754_(
                        hotStarType(s),
                        net.minecraft.world.entity.SpawnPlacements.Type.ON_GROUND,
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, level, reason, pos, random) -> true);
            }
            // base_hajimi 生成规则
            net.minecraft.world.entity.SpawnPlacements.m_21754_(
                    HAJIMI.get(),
                    net.minecraft.world.entity.SpawnPlacements.Type.ON_GROUND,
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, reason, pos, random) -> true);
        });
    }

    // ===== 创造模式标签页 =====
    private void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab; any tab whose key does not resolve to TAB_KEY is
        // left untouched.
        if (!event.getTabKey().m_135782_().equals(TAB_KEY)) return;
        // Accept order sets the order in the tab: cat, meme and star eggs, then block items,
        // projectile items, the base egg, the snow sprite egg and the gacha card.
        for (RegistryObject<Item> egg : EGGS) {
            event.accept(egg);
        }
        // 元素方块物品
        for (RegistryObject<Item> item : BLOCK_ITEMS) {
            event.accept(item);
        }
        // 哈基米投射物物品
        for (RegistryObject<Item> item : HajimiProjectiles.allItemRefs()) {
            // Projectile item refs come from HajimiProjectiles, so adding a projectile item there
            // shows it here without changes to this method.
            event.accept(item);
        }
        // base_hajimi 刷怪蛋
        event.accept(HAJIMI_EGG);
        // 雪原小精灵刷怪蛋
        event.accept(SNOW_SPRITE_EGG);
        // 零C随机抽卡卡片
        event.accept(GACHA_CARD);
    }

    // 便捷访问
    public static EntityType<ElementCatEntity> catType(ElementCatEntity.Element e) {
        // Throws if e's ordinal is past the list end; the returned type is only available once
        // entity registration has run.
        return ELEM_CATS.get(e.ordinal()).get();
    }

    public static EntityType<MemeBeastEntity> memeType(MemeBeastEntity.Meme m) {
        return MEME_BEASTS.get(m.ordinal()).get();
    }

    public static EntityType<HotStarEntity> hotStarType(HotStarEntity.Star s) {
        return HOT_STARS.get(s.ordinal()).get();
    }

    /** 取所有元素猫的类型列表 */
    public static List<EntityType<ElementCatEntity>> allCatTypes() {
        // A new list is built on each call, so callers may modify it without affecting ELEM_CATS.
        List<EntityType<ElementCatEntity>> list = new ArrayList<>();
        for (RegistryObject<EntityType<ElementCatEntity>> r : ELEM_CATS) {
            list.add(r.get());
        }
        return list;
    }

    /** 取所有meme异常生物的类型列表 */
    public static List<EntityType<MemeBeastEntity>> allMemeTypes() {
        // Resolves every RegistryObject in order, so it must be called after entity registration.
        List<EntityType<MemeBeastEntity>> list = new ArrayList<>();
        for (RegistryObject<EntityType<MemeBeastEntity>> r : MEME_BEASTS) {
            list.add(r.get());
        }
        return list;
    }

    /** 取所有热门恶搞生物类型列表 */
    public static List<EntityType<HotStarEntity>> allHotStarTypes() {
        // Same pattern as allCatTypes, in Star.values() order.
        List<EntityType<HotStarEntity>> list = new ArrayList<>();
        for (RegistryObject<EntityType<HotStarEntity>> r : HOT_STARS) {
            list.add(r.get());
        }
        return list;
    }

    /** 便捷方法：取元素方块的物品。安全返回，找不到时 null */
    @javax.annotation.Nullable
    public static net.minecraft.world.item.Item blockItem(String id) {
        RegistryObject<Item> ref = BLOCK_ITEM_BY_ID.get(id);
        // An id not in ELEMENT_BLOCKS returns null here.
        if (ref == null) return null;
        try {
            // Resolving before items are registered throws; the catch turns that, or any other
            // failure, into null.
            return ref.get();
        } catch (Throwable t) {
            return null;
        }
    }

    /** 便捷方法：取元素方块的中文显示名，找不到时返回 ID */
    public static String blockDisplay(String id) {
        String n = BLOCK_DISPLAY.get(id);
        // Unknown ids fall back to the id itself, so the result is never null for a non-null id.
        return n != null ? n : id;
    }

}
