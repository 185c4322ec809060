// Stand-in for Minecraft 1.20.1: the vanilla enchantments the project names, registered by id.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    public static final Enchantment f_44986_ = reg("unbreaking", i -> new ItemStack(i).m_41763_());
    public static final Enchantment f_44988_ = reg("power", i -> i instanceof BowItem);
    public static final Enchantment f_44990_ = reg("flame", i -> i instanceof BowItem);
    public static final Enchantment f_44952_ = reg("infinity", i -> i instanceof BowItem);

    /**
     * Only these four enchantments are registered here, unlike vanilla, which registers every
     * enchantment.
     */
    private static Enchantment reg(String id, Predicate<Item> category) {
        Enchantment e = new Enchantment(category);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(id), e);
        return e;
    }
}
