// Stand-in for Forge 47: ForgeRegistries, the game registries (vanilla entries are added by the vanilla holder classes).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class ForgeRegistries {
    private static final Map<ResourceLocation, IForgeRegistry<?>> BY_NAME = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = create("block", () -> Blocks.f_50016_);
    public static final IForgeRegistry<Item> ITEMS = create("item", () -> Items.f_41852_);
    /**
     * Forge's entity type registry returns its default entry for an unknown id; with no fallback
     * this stub returns null.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type", null);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type", null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event", null);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = create("enchantment", null);

    static {
        String[] holders = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.item.enchantment.Enchantments",
                "com.github.tartaricacid.touhoulittlemaid.init.InitEntities"};
        for (String holder : holders) {
            try {
                Class.forName(holder);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every registry in registration order: blocks first, then items, then the rest. */
    public static Collection<IForgeRegistry<?>> hostAll() {
        return BY_NAME.values();
    }

    /** The registry with this name, created empty on first use (e.g. minecraft:creative_mode_tab). */
    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> hostRegistry(ResourceLocation name) {
        return (IForgeRegistry<V>) BY_NAME.computeIfAbsent(name, n -> new Registry<>(n, null));
    }

    private static <V> IForgeRegistry<V> create(String name, Supplier<V> fallback) {
        Registry<V> registry = new Registry<>(new ResourceLocation("minecraft", name), fallback);
        BY_NAME.put(registry.name, registry);
        return registry;
    }

    private static class Registry<V> implements IForgeRegistry<V> {
        private final ResourceLocation name;
        private final Supplier<V> fallback;
        private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

        Registry(ResourceLocation name, Supplier<V> fallback) {
            this.name = name;
            this.fallback = fallback;
        }

        public ResourceLocation getRegistryName() {
            return name;
        }

        public V getValue(ResourceLocation id) {
            V value = byId.get(id);
            return value != null || fallback == null ? value : fallback.get();
        }

        public ResourceLocation getKey(V value) {
            // For the block and item registries Forge returns the default entry's key for a value
            // it does not hold; this stub returns null.
            return byValue.get(value);
        }

        public boolean containsKey(ResourceLocation id) {
            return byId.containsKey(id);
        }

        public Collection<V> getValues() {
            return Collections.unmodifiableCollection(byId.values());
        }

        public Set<ResourceLocation> getKeys() {
            return Collections.unmodifiableSet(byId.keySet());
        }

        public void register(ResourceLocation id, V value) {
            // Forge throws when an id or value is registered twice or the registry is frozen; this
            // stub lets a reused id silently replace the old value.
            V old = byId.put(id, value);
            if (old != null) byValue.remove(old);
            byValue.put(value, id);
        }

        public void register(String id, V value) {
            register(new ResourceLocation(id), value);
        }
    }
}
