// Stand-in for Minecraft 1.20.1: the vanilla blocks the project names, registered in ForgeRegistries.BLOCKS by vanilla id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = reg("air", new Block(p(0, 0).m_60910_()));
    public static final Block f_50069_ = reg("stone", new Block(p(1.5F, 6)));
    public static final Block f_50652_ = reg("cobblestone", new Block(p(2, 6)));
    public static final Block f_50122_ = reg("granite", new Block(p(1.5F, 6)));
    public static final Block f_50228_ = reg("diorite", new Block(p(1.5F, 6)));
    public static final Block f_50334_ = reg("andesite", new Block(p(1.5F, 6)));
    public static final Block f_152496_ = reg("tuff", new Block(p(1.5F, 6)));
    public static final Block f_152550_ = reg("deepslate", new Block(p(3, 6)));
    public static final Block f_50080_ = reg("obsidian", new Block(p(50, 1200)));
    public static final Block f_49994_ = reg("gravel", new FallingBlock(p(0.6F, 0.6F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(p(100, 100).m_60910_()));
    /**
     * Fire is a plain Block here, not Minecraft's FireBlock, which spreads and burns out over
     * time.
     */
    public static final Block f_50083_ = reg("fire", new Block(p(0, 0).m_60910_()));
    public static final Block f_50011_ = reg("oak_wood", new Block(p(2, 2)));
    public static final Block f_50045_ = reg("stripped_spruce_wood", new Block(p(2, 2)));
    public static final Block f_50022_ = reg("light_gray_bed", new BedBlock(p(0.2F, 0.2F)));
    public static final Block f_50057_ = reg("wet_sponge", new Block(p(0.6F, 0.6F)));
    /**
     * A plain Block here, not Minecraft's FrostedIceBlock, which melts back to water over time.
     */
    public static final Block f_50449_ = reg("frosted_ice", new Block(p(0.5F, 0.5F)));

    static {
        reg("water", new LiquidBlock(p(100, 100).m_60910_()));
        reg("sand", new FallingBlock(p(0.5F, 0.5F)));
        reg("dirt", new Block(p(0.5F, 0.5F)));
        reg("grass_block", new Block(p(0.6F, 0.6F)));
        reg("bedrock", new Block(p(-1, 3600000)));
        reg("reinforced_deepslate", new Block(p(55, 1200)));
        reg("oak_log", new Block(p(2, 2)));
        reg("ice", new Block(p(0.5F, 0.5F)));
        reg("packed_ice", new Block(p(0.5F, 0.5F)));
        reg("blue_ice", new Block(p(2.8F, 2.8F)));
        reg("snow", new Block(p(0.1F, 0.1F)));
        reg("snow_block", new Block(p(0.2F, 0.2F)));
        reg("blue_concrete", new Block(p(1.8F, 1.8F)));
        reg("prismarine", new Block(p(1.5F, 6)));
        reg("sea_lantern", new Block(p(0.3F, 0.3F)));
        reg("white_bed", new BedBlock(p(0.2F, 0.2F)));
    }

    private static Properties p(float hardness, float resistance) { return Properties.m_284310_().m_60913_(hardness, resistance); }

    private static Block reg(String id, Block b) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), b);
        return b;
    }
}
