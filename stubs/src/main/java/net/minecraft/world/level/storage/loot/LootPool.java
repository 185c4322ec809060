// Stand-in for Minecraft 1.20.1: a loot pool (entries picked per roll).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<LootItem> entries;
    private final NumberProvider rolls;

    private LootPool(List<LootItem> entries, NumberProvider rolls) {
        this.entries = entries;
        this.rolls = rolls;
    }

    public static Builder m_79043_() { return new Builder(); }

    public void hostRoll(RandomSource random, List<ItemStack> out) {
        // Each roll picks an entry with equal chance, while Minecraft weighs entries and checks
        // their conditions.
        for (int i = Math.round(rolls.hostRoll(random)); i > 0 && !entries.isEmpty(); i--)
            out.add(entries.get(random.m_188503_(entries.size())).hostCreate(random));
    }

    public static class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        public Builder m_79076_(LootItem entry) {
            entries.add(entry);
            return this;
        }

        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public LootPool m_79082_() { return new LootPool(new ArrayList<>(entries), rolls); }
    }
}
