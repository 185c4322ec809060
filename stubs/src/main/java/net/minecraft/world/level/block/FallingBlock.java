// Stand-in for Minecraft 1.20.1: a block that falls (sand, gravel).
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
    public FallingBlock(Properties props) { super(props); }
}
