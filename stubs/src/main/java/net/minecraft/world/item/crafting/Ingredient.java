// Stand-in for Minecraft 1.20.1: a set of items a stack may match (repair materials here).
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final Item[] items;

    private Ingredient(Item[] items) { this.items = items; }

    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(Stream.of(items).map(ItemLike::m_5456_).toArray(Item[]::new));
    }

    /**
     * An empty ingredient matches nothing here, while Minecraft's matches an empty stack.
     */
    @Override
    public boolean test(ItemStack stack) {
        for (Item i : items) if (stack != null && stack.m_150930_(i)) return true;
        return false;
    }
}
