// Stand-in for Touhou Little Maid: the tombstone a dead maid leaves; an empty-handed use clears it (the real one hands back the maid's items).
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityTombstone extends Entity {
    public EntityTombstone(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
        if (!m_9236_().f_46443_) m_146870_();
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
