// Stand-in for Minecraft 1.20.1: block settings (hardness, resistance, light, sound, tool need) and default drops.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class BlockBehaviour {
    protected final Properties props;

    protected BlockBehaviour(Properties props) { this.props = props; }

    /**
     * Gives one stack of the block itself, while Minecraft rolls the block's loot table to get the
     * drops.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        ItemStack drop = new ItemStack((Block) this, 1);
        return drop.m_41619_() ? List.of() : List.of(drop);
    }

    public float hostHardness() { return props.hardness; }
    public float hostResistance() { return props.resistance; }
    public boolean hostSolid() { return props.collides; }
    public boolean hostRequiresTool() { return props.requiresTool; }

    public static class Properties {
        float hardness, resistance;
        boolean collides = true, requiresTool;
        ToIntFunction<BlockState> light = s -> 0;
        SoundType sound = SoundType.f_56743_;
        /**
         * Defaults to a fixed colour, while Minecraft's properties default to MapColor.NONE.
         */
        MapColor color = MapColor.f_283906_;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public Properties m_60999_() { requiresTool = true; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_284180_(MapColor color) { this.color = color; return this; }
        public Properties m_60910_() { collides = false; return this; }
    }
}
