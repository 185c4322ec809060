// Stand-in for Minecraft 1.20.1: a fluid block (water, lava).
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties props) { super(props); }
}
