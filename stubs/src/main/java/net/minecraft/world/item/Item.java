// Stand-in for Minecraft 1.20.1: an item type with its stack size, durability and use/attack hooks.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    protected static final UUID f_41374_ = UUID.nameUUIDFromBytes("base_attack_damage".getBytes());
    protected static final UUID f_41375_ = UUID.nameUUIDFromBytes("base_attack_speed".getBytes());
    final int maxStackSize;
    final int maxDamage;
    private final boolean fireResistant;
    private final FoodProperties food;

    public Item(Properties p) {
        maxStackSize = p.maxStackSize;
        maxDamage = p.maxDamage;
        fireResistant = p.fireResistant;
        food = p.food;
    }

    public Item m_5456_() { return this; }

    /**
     * Food is ignored: Minecraft starts eating an edible item here.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }

    /**
     * Minecraft gives food a use time of 32 ticks, or 16 for fast food.
     */
    public int m_8105_(ItemStack stack) { return 0; }

    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {}

    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {}

    /**
     * Returns the stack unchanged; Minecraft eats the food here.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) { return stack; }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    public float m_8102_(ItemStack stack, BlockState state) { return 1.0f; }
    /** Whether a block that needs the right tool drops when mined with this item. */
    public boolean hostCorrectTool(BlockState state) { return false; }

    public FoodProperties m_41473_() { return food; }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment ench) { return ench.m_6081_(stack); }

    @Override public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;
        FoodProperties food;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }

        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }

        public Properties m_41486_() { fireResistant = true; return this; }

        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
    }
}
