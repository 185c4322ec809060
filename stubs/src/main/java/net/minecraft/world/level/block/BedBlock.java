// Stand-in for Minecraft 1.20.1: a bed.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties props) { super(props); }
}
