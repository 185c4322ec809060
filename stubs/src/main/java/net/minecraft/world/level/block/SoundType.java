// Stand-in for Minecraft 1.20.1: a block's sound group, named.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType("stone");
    public static final SoundType f_154677_ = new SoundType("deepslate");
    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
