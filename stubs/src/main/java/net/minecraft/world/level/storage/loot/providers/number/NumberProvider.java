// Stand-in for Minecraft 1.20.1: a number rolled for loot (rolls, counts).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    float hostRoll(RandomSource random);
}
