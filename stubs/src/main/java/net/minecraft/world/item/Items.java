// Stand-in for Minecraft 1.20.1: the vanilla items the project names, registered by their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /**
     * All of these are plain Items, unlike Minecraft, where arrow, snowball, milk bucket, cake,
     * sign, skull and firework rocket each have their own item class.
     */
    public static final Item f_41852_ = reg("air", new Item.Properties());
    public static final Item f_42157_ = reg("quartz_block", new Item.Properties());
    public static final Item f_42412_ = reg("arrow", new Item.Properties());
    public static final Item f_42436_ = reg("golden_apple", food(4, 1.2f));
    public static final Item f_42437_ = reg("enchanted_golden_apple", food(4, 1.2f));
    public static final Item f_42438_ = reg("oak_sign", new Item.Properties().m_41487_(16));
    public static final Item f_42452_ = reg("snowball", new Item.Properties().m_41487_(16));
    public static final Item f_42455_ = reg("milk_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_42502_ = reg("cake", new Item.Properties().m_41487_(1));
    public static final Item f_42526_ = reg("cod", food(2, 0.1f));
    public static final Item f_42527_ = reg("salmon", food(2, 0.1f));
    public static final Item f_42677_ = reg("golden_carrot", food(6, 1.2f));
    public static final Item f_42678_ = reg("skeleton_skull", new Item.Properties());
    public static final Item f_42686_ = reg("nether_star", new Item.Properties().m_41486_());
    public static final Item f_42688_ = reg("firework_rocket", new Item.Properties());

    static {
        reg("command_block", new Item.Properties());
        // ZcDrops names these by id (the shadow_cat table)
        for (String id : new String[] {"ender_pearl", "gunpowder", "glowstone_dust", "amethyst_shard"}) reg(id, new Item.Properties());
    }

    private static Item.Properties food(int nutrition, float saturation) {
        return new Item.Properties().m_41489_(new FoodProperties(nutrition, saturation));
    }

    private static Item reg(String id, Item.Properties p) {
        Item item = new Item(p);
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
