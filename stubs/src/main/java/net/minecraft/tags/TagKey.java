// Stand-in for Minecraft 1.20.1: a tag, held as the set of ids it contains.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;
    public final Set<ResourceLocation> hostMembers = new HashSet<>();

    public TagKey(ResourceLocation location, String... members) {
        this.location = location;
        for (String m : members) hostMembers.add(new ResourceLocation(m));
    }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
