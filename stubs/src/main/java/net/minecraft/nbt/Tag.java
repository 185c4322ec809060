// Stand-in for Minecraft 1.20.1: an NBT element with its type id.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
}
