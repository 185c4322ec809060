/*
 * Ore block whose loot and experience rules are set in code: m_49635_ always returns one stack of
 * WEIXIN_CRYSTAL sized 1 plus m_49635_-time randomness, and getExpDrop grants experience only when
 * silkTouch is 0.
 */
package com.ixdaro.guiyi.block;

import com.ixdaro.guiyi.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class WeixinOreBlock extends Block {
    public WeixinOreBlock(BlockBehaviour.Properties props) { super(props); }

    /**
     * The count comes from m_188503_(3) on the random source reached through params, plus one; no
     * enchantment level is read here, and the list always holds exactly one stack.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        int fortune = params.m_287258_().m_213780_().m_188503_(3);
        ItemStack stack = new ItemStack(ModItems.WEIXIN_CRYSTAL.get(), 1 + fortune);
        return List.of(stack);
    }

    @Override
    public int getExpDrop(BlockState state, LevelReader level, RandomSource randomSource, BlockPos pos, int fortune, int silkTouch) {
        // With any silk touch level above 0 no experience is given; otherwise it is 4 plus
        // m_188503_(5) from the supplied random source.
        return silkTouch == 0 ? 4 + randomSource.m_188503_(5) : 0;
    }
}
