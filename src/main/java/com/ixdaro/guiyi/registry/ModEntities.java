/*
 * Registers ten entity types on one deferred register in the guiyi_ninja namespace, each built
 * lazily by an EntityType builder supplier when Forge fires entity registration. Three of them use
 * MobCategory.CREATURE and the rest MobCategory.MISC.
 */
package com.ixdaro.guiyi.registry;

import com.ixdaro.guiyi.entity.FingerThunderEntity;
import com.ixdaro.guiyi.entity.FlyingSwordEntity;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;
import com.ixdaro.guiyi.entity.LingxingCorpseEntity;
import com.ixdaro.guiyi.entity.MaidTombstoneEntity;
import com.ixdaro.guiyi.entity.MemeCreatureEntity;
import com.ixdaro.guiyi.entity.StarBulletEntity;
import com.ixdaro.guiyi.entity.SwordQiEntity;
import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.guiyi.entity.WeixinArrowEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 归一忍者模组：实体注册。
 */
public class ModEntities {

    /**
     * In every entry, the string given to m_20712_ equals its registry id, so a rename must change
     * both. Only guiyi_ninja omits the explicit type witness on m_20704_. m_20717_ is called only
     * for sword_qi, star_bullet, flying_sword and finger_thunder with 2, and for weixin_arrow with
     * 4. m_20719_ is called only for lingxing_corpse, thunder_maid and maid_tombstone, the three
     * whose comments note fire immunity. weixin_arrow passes a two-argument lambda where the other
     * entries pass a constructor reference. The numbers given to m_20699_ and m_20702_ differ for
     * each entity.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "guiyi_ninja");

    /** 归一忍者实体 */
    public static final RegistryObject<EntityType<GuiyiNinjaEntity>> GUIYI_NINJA =
            ENTITY_TYPES.register("guiyi_ninja", () -> EntityType.Builder.m_20704_(
                            GuiyiNinjaEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.6F)
                    .m_20702_(16)
                    .m_20712_("guiyi_ninja"));

    /** 刀气投射物 */
    public static final RegistryObject<EntityType<SwordQiEntity>> SWORD_QI =
            ENTITY_TYPES.register("sword_qi", () -> EntityType.Builder.<SwordQiEntity>m_20704_(
                            SwordQiEntity::new, MobCategory.MISC)
                    .m_20699_(0.55F, 0.55F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_("sword_qi"));

    /** 星之弹 */
    public static final RegistryObject<EntityType<StarBulletEntity>> STAR_BULLET =
            ENTITY_TYPES.register("star_bullet", () -> EntityType.Builder.<StarBulletEntity>m_20704_(
                            StarBulletEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_("star_bullet"));

    /** 飞剑 */
    public static final RegistryObject<EntityType<FlyingSwordEntity>> FLYING_SWORD =
            ENTITY_TYPES.register("flying_sword", () -> EntityType.Builder.<FlyingSwordEntity>m_20704_(
                            FlyingSwordEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_("flying_sword"));

    /** 微信箭 */
    public static final RegistryObject<EntityType<WeixinArrowEntity>> WEIXIN_ARROW =
            ENTITY_TYPES.register("weixin_arrow", () -> EntityType.Builder.<WeixinArrowEntity>m_20704_(
                            (t, l) -> new WeixinArrowEntity(t, l), MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(16)
                    .m_20717_(4)
                    .m_20712_("weixin_arrow"));

    /** 灵性尸体实体（免疫火焰） */
    public static final RegistryObject<EntityType<LingxingCorpseEntity>> LINGXING_CORPSE =
            ENTITY_TYPES.register("lingxing_corpse", () -> EntityType.Builder.<LingxingCorpseEntity>m_20704_(
                            LingxingCorpseEntity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 0.55F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("lingxing_corpse"));

    /** 梗物 */
    public static final RegistryObject<EntityType<MemeCreatureEntity>> MEME_CREATURE =
            ENTITY_TYPES.register("meme_creature", () -> EntityType.Builder.<MemeCreatureEntity>m_20704_(
                            MemeCreatureEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7F, 0.9F)
                    .m_20702_(12)
                    .m_20712_("meme_creature"));

    /** 手指雷电 */
    public static final RegistryObject<EntityType<FingerThunderEntity>> FINGER_THUNDER =
            ENTITY_TYPES.register("finger_thunder", () -> EntityType.Builder.<FingerThunderEntity>m_20704_(
                            FingerThunderEntity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_("finger_thunder"));

    /** 雷电女仆（免疫火焰） */
    public static final RegistryObject<EntityType<ThunderMaidEntity>> THUNDER_MAID =
            ENTITY_TYPES.register("thunder_maid", () -> EntityType.Builder.<ThunderMaidEntity>m_20704_(
                            ThunderMaidEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7F, 1.8F)
                    .m_20702_(20)
                    .m_20719_()
                    .m_20712_("thunder_maid"));

    /** 女仆墓碑（免疫火焰） */
    public static final RegistryObject<EntityType<MaidTombstoneEntity>> MAID_TOMBSTONE =
            ENTITY_TYPES.register("maid_tombstone", () -> EntityType.Builder.<MaidTombstoneEntity>m_20704_(
                            MaidTombstoneEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 1.1F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("maid_tombstone"));

    /**
     * A static holder that is never instantiated.
     */
    private ModEntities() {}
}
