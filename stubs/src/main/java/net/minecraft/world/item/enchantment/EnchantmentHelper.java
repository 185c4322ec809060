// Stand-in for Minecraft 1.20.1: reads an enchantment's level from a stack's NBT.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static int m_44843_(Enchantment ench, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(ench);
        if (tag == null || id == null || !tag.m_128441_("Enchantments")) return 0;
        // Reads ints keyed by id, not Minecraft's list of id and lvl entries.
        return tag.m_128469_("Enchantments").m_128451_(id.toString());
    }
}
