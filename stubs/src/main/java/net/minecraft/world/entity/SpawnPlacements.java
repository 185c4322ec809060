// Stand-in for Minecraft 1.20.1: per-type spawn placement rules checked by the host's natural spawn.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }

    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private record Rule(Type type, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}
    private static final Map<EntityType<?>, Rule> RULES = new HashMap<>();

    public static <T extends Mob> void m_21754_(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        if (RULES.putIfAbsent(type, new Rule(placement, heightmap, predicate)) != null)
            throw new IllegalStateException("Duplicate spawn placement for " + type);
    }


    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean hostCheck(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        Rule r = RULES.get(type);
        if (r == null) return true;
        // Minecraft's ground check also asks whether the block below allows spawning and whether
        // the spot and the block above are empty, not merely air.
        if (r.type == Type.ON_GROUND && (level.m_8055_(pos.m_7495_()).m_60795_() || !level.m_8055_(pos).m_60795_())) return false;
        return ((SpawnPredicate<T>) r.predicate).test(type, level, reason, pos, random);
    }
}
