// Stand-in for Minecraft 1.20.1: a block's (single, property-less) state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.hostMembers.contains(ForgeRegistries.BLOCKS.getKey(block)); }
    public float m_60800_(LevelReader level, BlockPos pos) { return block.hostHardness(); }
    public float m_60792_(LevelReader level, BlockPos pos) { return block.hostHardness(); }
    public boolean m_247087_() { return m_60795_() || !block.hostSolid(); }
    /**
     * Gives only a full cube or an empty shape and ignores level, position and context, while
     * Minecraft returns the block's own collision shape, which can be partial.
     */
    public VoxelShape m_60742_(LevelReader level, BlockPos pos, CollisionContext ctx) { return new VoxelShape(!block.hostSolid()); }

    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(block) + "}"; }
}
