/*
 * Declares two ore blocks on a deferred block register in the guiyi_ninja namespace; each supplier
 * builds a new WeixinOreBlock only when Forge fires block registration.
 */
package com.ixdaro.guiyi.registry;

import com.ixdaro.guiyi.block.WeixinOreBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 归一忍者模组：微信资源方块注册。
 *
 * 普通微信矿石 / 深层微信矿石。
 */
public class ModBlocks {

    /**
     * Both ores share this register, so weixin_ore and deepslate_weixin_ore live under
     * guiyi_ninja; the deepslate entry differs only in its map colour, the numbers passed to
     * m_60913_ and m_60953_, and its sound type.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "guiyi_ninja");

    /** 普通微信矿石 */
    public static final RegistryObject<Block> WEIXIN_ORE = BLOCKS.register("weixin_ore",
            () -> new WeixinOreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60999_()
                    .m_60913_(4.5F, 5.0F)
                    .m_60953_(s -> 6)
                    .m_60918_(SoundType.f_56743_)));

    /** 深层微信矿石 */
    public static final RegistryObject<Block> DEEPSLATE_WEIXIN_ORE = BLOCKS.register("deepslate_weixin_ore",
            () -> new WeixinOreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283875_)
                    .m_60999_()
                    .m_60913_(5.5F, 6.0F)
                    .m_60953_(s -> 5)
                    .m_60918_(SoundType.f_154677_)));

    /**
     * A static holder that is never instantiated.
     */
    private ModBlocks() {}
}
