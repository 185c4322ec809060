/*
 * Declares the mod's items and one creative tab in two deferred registers under the guiyi_ninja
 * namespace, along with two tool tiers that several items are built from. Each entry is registered
 * as a supplier, so the items, the tab and the ModBlocks and ModEntities references they use are
 * created only when registration runs, not when the class loads. The tab's display lambda reads
 * the RegistryObject fields and the MEME_ITEMS list, which meme() fills during static
 * initialization, so the tab depends on those fields being initialized and registered first.
 */
package com.ixdaro.guiyi.registry;

import com.ixdaro.guiyi.item.BlankPickaxeItem;
import com.ixdaro.guiyi.item.BsodShieldItem;
import com.ixdaro.guiyi.item.MaidContractItem;
import com.ixdaro.guiyi.item.MemeItem;
import com.ixdaro.guiyi.item.WeixinBowItem;
import com.ixdaro.guiyi.item.WeixinSwordItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 物品/标签页注册。 */
public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "guiyi_ninja");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "guiyi_ninja");

    /**
     * The icon and display lambdas refer to fields declared further down. This works because the
     * lambdas are invoked only after static initialization has finished and the items exist.
     */
    public static final RegistryObject<CreativeModeTab> LINGXING_TAB = TABS.register("lingxing",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("零星"))
                    .m_257737_(() -> new ItemStack(ModItems.LINGXING_STAR.get()))
                    .m_257501_((p, o) -> {
                        // Each call adds one item to the tab. The fixed items go first, in the
                        // order written here, and the meme items follow.
                        o.m_246326_(ModItems.WEIXIN_SWORD.get()); o.m_246326_(ModItems.WEIXIN_BOW.get()); o.m_246326_(ModItems.BLANK_PICKAXE.get());
                        o.m_246326_(ModItems.WEIXIN_CRYSTAL.get()); o.m_246326_(ModItems.WEIXIN_ORE.get());
                        o.m_246326_(ModItems.WEIXIN_HELMET.get()); o.m_246326_(ModItems.WEIXIN_CHESTPLATE.get());
                        o.m_246326_(ModItems.WEIXIN_LEGGINGS.get()); o.m_246326_(ModItems.WEIXIN_BOOTS.get());
                        o.m_246326_(ModItems.WEIXIN_PICKAXE.get()); o.m_246326_(ModItems.WEIXIN_AXE.get()); o.m_246326_(ModItems.WEIXIN_SHOVEL.get());
                        o.m_246326_(ModItems.GUIYI_NINJA_EGG.get()); o.m_246326_(ModItems.MEME_CREATURE_EGG.get());
                        o.m_246326_(ModItems.THUNDER_MAID_EGG.get());
                        o.m_246326_(ModItems.MAID_CONTRACT.get());
                        o.m_246326_(ModItems.BSOD_SHIELD.get());
                        // Walks MEME_ITEMS in insertion order, from LASER_POINTER through
                        // FIREWORK_666, which is 18 entries.
                        for (RegistryObject<Item> it : ModItems.MEME_ITEMS) o.m_246326_(it.get());
                    }).m_257652_());

    // Tiers
    public static final Tier WEIXIN_TIER = new Tier() {
        public int m_6609_() { return 3122; }
        public float m_6624_() { return 9f; }
        public float m_6631_() { return 7f; }
        public int m_6604_() { return 4; }
        public int m_6601_() { return 22; }
        // The crystal is looked up each time this is called rather than when the tier is created.
        // That lets the tier refer to WEIXIN_CRYSTAL, which is declared later, but it must not be
        // called before items are registered.
        public Ingredient m_6282_() { return Ingredient.m_43929_(WEIXIN_CRYSTAL.get()); }
    };
    public static final Tier BLANK_TIER = new Tier() {
        public int m_6609_() { return 2600; }
        public float m_6624_() { return 26f; }
        public float m_6631_() { return 4f; }
        public int m_6604_() { return 4; }
        public int m_6601_() { return 20; }
        // Unlike WEIXIN_TIER, repair here uses a vanilla item constant, so it does not depend on
        // this mod's registration.
        public Ingredient m_6282_() { return Ingredient.m_43929_(Items.f_42157_); }
    };

    public static final RegistryObject<Item> LINGXING_STAR = ITEMS.register("lingxing_star", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> WEIXIN_CRYSTAL = ITEMS.register("weixin_crystal", () -> new Item(new Item.Properties().m_41486_()));
    /**
     * The block is fetched inside the supplier, so it is only read once item registration runs,
     * which comes after block registration.
     */
    public static final RegistryObject<Item> WEIXIN_ORE = ITEMS.register("weixin_ore", () -> new BlockItem(ModBlocks.WEIXIN_ORE.get(), new Item.Properties()));

    /**
     * The 3122 passed to the properties equals the first int that WEIXIN_TIER returns.
     */
    public static final RegistryObject<Item> WEIXIN_SWORD = ITEMS.register("weixin_sword", () -> new WeixinSwordItem(WEIXIN_TIER, 6, -2.0f, new Item.Properties().m_41503_(3122).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_BOW = ITEMS.register("weixin_bow", () -> new WeixinBowItem(new Item.Properties().m_41503_(1420).m_41486_()));
    /**
     * As with the sword, 2600 matches the first value BLANK_TIER returns.
     */
    public static final RegistryObject<Item> BLANK_PICKAXE = ITEMS.register("blank_pickaxe", () -> new BlankPickaxeItem(BLANK_TIER, 3, -2.6f, new Item.Properties().m_41503_(2600)));

    /**
     * The four armor durabilities (420, 620, 560, 480) repeat the values WeixinArmorMaterial
     * returns per type. Changing only one of the two sets leaves them differing.
     */
    public static final RegistryObject<Item> WEIXIN_HELMET = ITEMS.register("weixin_helmet", () -> new ArmorItem(WeixinArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(420).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_CHESTPLATE = ITEMS.register("weixin_chestplate", () -> new ArmorItem(WeixinArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41503_(620).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_LEGGINGS = ITEMS.register("weixin_leggings", () -> new ArmorItem(WeixinArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41503_(560).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_BOOTS = ITEMS.register("weixin_boots", () -> new ArmorItem(WeixinArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties().m_41503_(480).m_41486_()));

    /**
     * The three tools pass 2200 to their properties, while WEIXIN_TIER's first value is 3122.
     */
    public static final RegistryObject<Item> WEIXIN_PICKAXE = ITEMS.register("weixin_pickaxe", () -> new PickaxeItem(WEIXIN_TIER, 2, -2.6f, new Item.Properties().m_41503_(2200).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_AXE = ITEMS.register("weixin_axe", () -> new AxeItem(WEIXIN_TIER, 7.0f, -2.8f, new Item.Properties().m_41503_(2200).m_41486_()));
    public static final RegistryObject<Item> WEIXIN_SHOVEL = ITEMS.register("weixin_shovel", () -> new ShovelItem(WEIXIN_TIER, 2.0f, -2.6f, new Item.Properties().m_41503_(2200).m_41486_()));

    public static final RegistryObject<Item> MAID_CONTRACT = ITEMS.register("maid_contract", () -> new MaidContractItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BSOD_SHIELD = ITEMS.register("bsod_shield", () -> new BsodShieldItem(new Item.Properties().m_41487_(1)));

    /**
     * The entity type is passed as its RegistryObject rather than resolved with get(), so it can
     * be looked up after entities are registered. The two ints are 0xRRGGBB colours.
     */
    public static final RegistryObject<Item> GUIYI_NINJA_EGG = ITEMS.register("guiyi_ninja_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GUIYI_NINJA, 0xEAF6FF, 0x6FD8FF, new Item.Properties()));
    public static final RegistryObject<Item> MEME_CREATURE_EGG = ITEMS.register("meme_creature_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MEME_CREATURE, 0x8A6BD8, 0xF2C14E, new Item.Properties()));
    public static final RegistryObject<Item> THUNDER_MAID_EGG = ITEMS.register("thunder_maid_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.THUNDER_MAID, 0x2A2D3E, 0x5ABEFA, new Item.Properties()));

    // 梗物品:注册并记入 MEME_ITEMS,供标签页列出
    public static final List<RegistryObject<Item>> MEME_ITEMS = new ArrayList<>();
    /**
     * Registers a single-stack MemeItem of the given kind and records its RegistryObject so the
     * tab lists it. It returns the same object so the field below holds it too.
     */
    private static RegistryObject<Item> meme(String id, MemeItem.Kind kind) {
        RegistryObject<Item> ro = ITEMS.register(id, () -> new MemeItem(kind, new Item.Properties().m_41487_(1)));
        MEME_ITEMS.add(ro);
        return ro;
    }
    public static final RegistryObject<Item> LASER_POINTER = meme("laser_pointer", MemeItem.Kind.LASER);
    public static final RegistryObject<Item> SLIPPERY_SOAP = meme("slippery_soap", MemeItem.Kind.SOAP);
    public static final RegistryObject<Item> KNEE_ARROW = meme("knee_arrow", MemeItem.Kind.KNEE);
    public static final RegistryObject<Item> DOGE_AMULET = meme("doge_amulet", MemeItem.Kind.AMULET);
    public static final RegistryObject<Item> WORKER_COFFEE = meme("worker_coffee", MemeItem.Kind.COFFEE);
    public static final RegistryObject<Item> V50_CHICKEN = meme("v50_chicken", MemeItem.Kind.V50);
    public static final RegistryObject<Item> HUAJI_FACE = meme("huaji_face", MemeItem.Kind.HUAJI);
    public static final RegistryObject<Item> PIKACHU_BALL = meme("pikachu_ball", MemeItem.Kind.PIKACHU);
    public static final RegistryObject<Item> JOJO_WATCH = meme("jojo_watch", MemeItem.Kind.JOJO);
    public static final RegistryObject<Item> NARUTO_RAMEN = meme("naruto_ramen", MemeItem.Kind.RAMEN);
    public static final RegistryObject<Item> GENSHIN_PULL = meme("genshin_pull", MemeItem.Kind.GACHA);
    public static final RegistryObject<Item> BSOD_CARD = meme("bsod_card", MemeItem.Kind.BSOD);
    public static final RegistryObject<Item> RICKROLL_DISC = meme("rickroll_disc", MemeItem.Kind.RICKROLL);
    public static final RegistryObject<Item> SALTFISH_BLADE = meme("saltfish_blade", MemeItem.Kind.SALTFISH);
    public static final RegistryObject<Item> CMD_STICK = meme("cmd_stick", MemeItem.Kind.CMD);
    public static final RegistryObject<Item> RECYCLE_BAG = meme("recycle_bag", MemeItem.Kind.RECYCLE);
    public static final RegistryObject<Item> ALTF4_HAMMER = meme("altf4_hammer", MemeItem.Kind.ALTF4);
    public static final RegistryObject<Item> FIREWORK_666 = meme("firework_666", MemeItem.Kind.FW666);

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ModItems() {}
}
