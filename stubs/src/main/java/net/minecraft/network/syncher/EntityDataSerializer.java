// Stand-in for Minecraft 1.20.1: the value kind of a synched entity value.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
