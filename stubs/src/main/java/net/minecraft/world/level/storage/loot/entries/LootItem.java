// Stand-in for Minecraft 1.20.1: a loot entry giving one item, with count functions applied.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;

public class LootItem {
    private final ItemLike item;
    private final List<SetItemCountFunction> functions = new ArrayList<>();

    private LootItem(ItemLike item) { this.item = item; }

    /**
     * Gives the entry itself, not a vanilla builder; no weight, quality or conditions.
     */
    public static LootItem m_79579_(ItemLike item) { return new LootItem(item); }

    public LootItem m_79078_(SetItemCountFunction f) {
        functions.add(f);
        return this;
    }

    public ItemStack hostCreate(RandomSource random) {
        ItemStack stack = new ItemStack(item, 1);
        for (SetItemCountFunction f : functions) f.hostApply(stack, random);
        return stack;
    }
}
