// Stand-in for Minecraft 1.20.1: a registry entry with its key.
package net.minecraft.core;

import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;

public class Holder<T> {
    private final ResourceKey<T> key;

    public Holder(ResourceKey<T> key) { this.key = key; }

    public boolean m_203425_(Predicate<ResourceKey<T>> test) { return test.test(key); }
}
