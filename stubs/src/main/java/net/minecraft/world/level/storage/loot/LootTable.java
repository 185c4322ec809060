// Stand-in for Minecraft 1.20.1: a loot table of pools; rolling it yields item stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public void addPool(LootPool pool) { pools.add(pool); }

    public List<ItemStack> hostRoll(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool p : pools) p.hostRoll(random, out);
        return out;
    }
}
