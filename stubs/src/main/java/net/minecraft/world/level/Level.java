// Stand-in for Minecraft 1.20.1: a level with an entity list, a block map (stone below y=64, air above), clock, weather, explosions and recorded particles/sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final LevelData hostData = new LevelData();
    protected final List<Entity> hostEntities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    public ResourceKey<Biome> hostBiome = Biomes.f_48202_;
    public boolean hostMute;
    public final Map<String, Integer> hostParticles = new TreeMap<>(), hostSounds = new TreeMap<>();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
        this.hostMute = clientSide;
    }

    public List<Entity> hostEntities() { return hostEntities; }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : (pos.m_123342_() < 64 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /**
     * The flags are ignored, so no neighbour updates, client sync or block callbacks follow,
     * unlike Minecraft.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_8055_(pos) == state) return false;
        blocks.put(pos, state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return m_7740_(pos, drop, breaker, 512); }

    /**
     * No break particles, sound or experience here, and the block always becomes air, unlike
     * Minecraft, which leaves the position's fluid behind.
     */
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int limit) {
        BlockState s = m_8055_(pos);
        if (s.m_60795_()) return false;
        if (drop && this instanceof ServerLevel sl) {
            for (ItemStack st : s.m_60734_().m_49635_(s, new LootParams.Builder(sl)))
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, st));
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Only block shapes count here, while Minecraft also checks other entities' hard collision
     * boxes and the world border.
     */
    public boolean m_45756_(Entity e, AABB box) {
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7)))
            if (!m_8055_(p).m_60742_(this, p, null).m_83281_()) return false;
        return true;
    }

    public long m_46467_() { return hostData.hostGameTime; }
    public LevelData m_6106_() { return hostData; }
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }
    public Holder<Biome> m_204166_(BlockPos pos) { return new Holder<>(hostBiome); }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(hostData.hostDayTime); }

    public int m_46803_(BlockPos pos) {
        if (pos.m_123342_() < 64) return 0;
        return hostData.hostDayTime % 24000 < 12000 ? 15 : 4;
    }

    public boolean m_7967_(Entity e) {
        if (!hostEntities.contains(e)) hostEntities.add(e);
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity e : hostEntities) if (e.m_19879_() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(hostEntities))
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /**
     * Unlike Minecraft, spectators are not skipped here, and the searching entity never counts as
     * its own nearest player.
     */
    public Player m_45930_(Entity from, double range) {
        Player best = null;
        for (Player p : m_6443_(Player.class, from.m_20191_().m_82400_(range), p -> p != from))
            if (p.m_20280_(from) <= range * range && (best == null || p.m_20280_(from) < best.m_20280_(from))) best = p;
        return best;
    }

    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction mode) {
        Vec3 c = new Vec3(x, y, z);
        double r = power * 2.0;
        hostLog("[explosion] " + c + " power " + power);
        for (Entity e : m_6443_(Entity.class, new AABB(c, c).m_82400_(r), e -> true)) {
            double impact = 1.0 - e.m_20182_().m_82554_(c) / r;
            // This is Minecraft's damage formula without the exposure factor for blocks in the way
            // and without rounding down, and no knockback follows; power 4 at distance 4 gives r
            // 8, impact 0.5, so 0.375 × 56 + 1 = 22.
            if (impact > 0) e.m_6469_(damageSources.m_269036_(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * r + 1.0));
        }
        if (mode == ExplosionInteraction.NONE || f_46443_) return;
        int n = (int) Math.ceil(power);
        BlockPos o = BlockPos.m_274446_(c);
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-n, -n, -n), o.m_7918_(n, n, n))) {
            BlockState s = m_8055_(p);
            // Every block within a sphere of radius power breaks outright with no drops, unlike
            // Minecraft's rays that lose strength to each block's resistance.
            if (Vec3.m_82512_(p).m_82554_(c) > power || s.m_60795_() || s.m_60734_().hostHardness() < 0 || s.m_60734_().hostResistance() >= 1200) continue;
            m_7731_(p, (fire && f_46441_.m_188503_(3) == 0 ? Blocks.f_50083_ : Blocks.f_50016_).m_49966_(), 3);
        }
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource src, float volume, float pitch) {
        hostRecord(hostSounds, "[sound] ", String.valueOf(ForgeRegistries.SOUND_EVENTS.getKey(sound)), x, y, z);
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource src, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, src, volume, pitch);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource src, float volume, float pitch, boolean delay) {
        m_6263_(null, x, y, z, sound, src, volume, pitch);
    }

    public void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) {
        hostRecord(hostParticles, "[particle] ", String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(p.m_6012_())), x, y, z);
    }

    protected void hostRecord(Map<String, Integer> counts, String tag, String id, double x, double y, double z) {
        counts.merge(id, 1, Integer::sum);
        hostLog(String.format("%s%s at %.1f %.1f %.1f", tag, id, x, y, z));
    }

    protected void hostLog(String line) { if (!hostMute) System.out.println(line); }
}
