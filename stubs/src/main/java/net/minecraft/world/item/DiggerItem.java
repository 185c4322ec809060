// Stand-in for Minecraft 1.20.1: a digging tool: tier mining speed, attack damage and speed, wears by 2 per hit.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final float speed;
    private final Multimap<Attribute, AttributeModifier> modifiers;
    /** The mineable tag of this kind of tool. */
    protected net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> hostBlocks;

    public DiggerItem(float damage, float attackSpeed, Tier tier, Properties p) {
        super(tier, p);
        speed = tier.m_6624_();
        modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", damage + tier.m_6631_(), AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Vanilla gives tier speed only to blocks in the tool's mineable tag; this ignores the tag.
     */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return state.m_60795_() ? 1.0f : speed; }

    /**
     * Tag only; vanilla also checks the tier's level.
     */
    @Override
    public boolean hostCorrectTool(BlockState state) { return hostBlocks != null && state.m_204336_(hostBlocks); }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(2, attacker, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Vanilla wears the tool only on the server.
        if (state.m_60800_(level, pos) != 0.0f) stack.m_41622_(1, miner, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
