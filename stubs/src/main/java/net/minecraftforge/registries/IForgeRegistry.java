// Stand-in for Forge 47: IForgeRegistry, a registry of game objects by id.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation id);

    Collection<V> getValues();

    Set<ResourceLocation> getKeys();

    void register(ResourceLocation id, V value);

    void register(String id, V value);
}
