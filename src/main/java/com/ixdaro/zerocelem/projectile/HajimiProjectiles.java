/*
 * Builds and hands out the registry entries for the thrown projectiles, all under the guiyi_ninja
 * namespace. There are two fixed entity types, for BlackHoleEntity and CosmicMissileEntity, plus
 * one entity type and one HajimiProjectileItem per ProjKind. The static block fills ENTITY_MAP and
 * ITEM_MAP at class load, and register(bus) then attaches both DeferredRegisters. entityType and
 * itemOf are how the item and entity classes reach each other's registered objects by kind.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.config.HajimiConfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 投掷物的实体类型 + 物品注册表。
 * <p>每个 kind 对应一对 (EntityType, Item)：物品被拿起蓄力，松手则生成对应 kind 的实体。</p>
 */
public class HajimiProjectiles {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "guiyi_ninja");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "guiyi_ninja");

    // 每种投掷物的 EntityType（用 lambda 闭包捕获对应 kind）
    private static final Map<ProjKind, RegistryObject<EntityType<HajimiProjectileEntity>>> ENTITY_MAP =
            new EnumMap<>(ProjKind.class);
    // 每种投掷物各自的 HajimiProjectileItem
    private static final Map<ProjKind, RegistryObject<Item>> ITEM_MAP =
            new EnumMap<>(ProjKind.class);

    // ===== 黑洞 / 宇宙导弹 =====
    public static final RegistryObject<EntityType<BlackHoleEntity>> BLACK_HOLE =
            ENTITIES.register("hajimi_black_hole", () -> EntityType.Builder
                    .<BlackHoleEntity>m_20704_(BlackHoleEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(16)
                    .m_20712_("hajimi_black_hole"));

    public static final RegistryObject<EntityType<CosmicMissileEntity>> COSMIC_MISSILE =
            ENTITIES.register("cosmic_missile", () -> EntityType.Builder
                    .<CosmicMissileEntity>m_20704_(CosmicMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(24)
                    .m_20712_("cosmic_missile"));

    static {
        // Static initializers run in text order, so ENTITY_MAP and ITEM_MAP, declared above,
        // already exist here; moving this block above them would fail at class load.
        for (ProjKind k : ProjKind.values()) {
            final ProjKind kind = k;
            // Entity type and item are both registered under kind.regId, so each kind's item and
            // entity share one id path.
            RegistryObject<EntityType<HajimiProjectileEntity>> et =
                    ENTITIES.register(kind.regId, () -> EntityType.Builder
                            .<HajimiProjectileEntity>m_20704_((type, lvl) -> {
                                HajimiProjectileEntity p = new HajimiProjectileEntity(type, lvl);
                                // setKind gives any entity built through this type, without the
                                // throwing constructor, the right kind and a config-filled
                                // trackingTurns; a saved hajimiKind still overrides it when a tag
                                // is read.
                                p.setKind(kind);
                                return p;
                            }, MobCategory.MISC)
                            .m_20699_(0.35F, 0.35F)
                            .m_20702_(8)
                            .m_20712_(kind.regId));
            ENTITY_MAP.put(kind, et);

            // PROJ_STACK is read when this supplier runs, not when the class loads.
            RegistryObject<Item> it = ITEMS.register(kind.regId,
                    () -> new HajimiProjectileItem(new Item.Properties()
                            .m_41487_(HajimiConfig.PROJ_STACK.get()), kind));
            ITEM_MAP.put(kind, it);
        }
    }

    /**
     * Both registers must be attached for the entries declared above to be registered.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
    }

    /**
     * Unlike itemOf, this has no null check. Every ProjKind is put in ENTITY_MAP by the static
     * block, so only a null kind fails, with a NullPointerException.
     */
    public static EntityType<HajimiProjectileEntity> entityType(ProjKind kind) {
        return ENTITY_MAP.get(kind).get();
    }

    public static Item itemOf(ProjKind kind) {
        RegistryObject<Item> ro = ITEM_MAP.get(kind);
        // Returns null only for a kind missing from ITEM_MAP, which cannot happen for a non-null
        // ProjKind once the static block has run.
        return ro == null ? null : ro.get();
    }

    /**
     * Returns the map's live values view in ProjKind declaration order, as EnumMap iterates;
     * neither fixed entity type is included.
     */
    public static Iterable<RegistryObject<EntityType<HajimiProjectileEntity>>> allEntityRefs() {
        return ENTITY_MAP.values();
    }

    public static Iterable<RegistryObject<Item>> allItemRefs() {
        return ITEM_MAP.values();
    }

    private HajimiProjectiles() {}
}
