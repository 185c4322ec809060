// Stand-in for Minecraft 1.20.1: a loot function that sets the stack count from a number provider.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction {
    private final NumberProvider count;

    private SetItemCountFunction(NumberProvider count) { this.count = count; }

    public static SetItemCountFunction m_165412_(NumberProvider count) { return new SetItemCountFunction(count); }

    public void hostApply(ItemStack stack, RandomSource random) { stack.m_41764_(Math.round(count.hostRoll(random))); }
}
