// Stand-in for Minecraft 1.20.1: key of one synched entity value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }

    public int m_135015_() { return id; }
}
