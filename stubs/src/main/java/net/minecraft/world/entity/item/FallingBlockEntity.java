// Stand-in for Minecraft 1.20.1: falling block: leaves air where it started, falls, and on landing sets its block (or drops it) and can hurt what it lands on.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public boolean f_31943_ = true;
    private BlockState blockState;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;
    private double startY;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity fb = new FallingBlockEntity(EntityType.f_20450_, level);
        fb.blockState = state;
        fb.startY = pos.m_123342_();
        fb.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Always leaves air; Minecraft leaves the block's fluid, such as water where the block was
        // waterlogged.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(fb);
        return fb;
    }

    public void m_149656_(float perDistance, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perDistance;
        fallDamageMax = max;
    }

    @Override
    public void m_8119_() {
        if (blockState == null) { m_146870_(); return; }
        super.m_8119_();
        hostTravel();
        if (m_9236_().f_46443_ || m_213877_()) return;
        if (m_20096_()) hostLand();
        else if (f_19797_ > 600) m_146870_();
    }

    private void hostLand() {
        if (hurtEntities) {
            int dmg = Math.min((int) Math.ceil((startY - m_20186_() - 1) * fallDamagePerDistance), fallDamageMax);
            if (dmg > 0) {
                for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_(), LivingEntity::m_6084_)) {
                    e.m_6469_(m_9236_().m_269111_().m_269390_(this, null), dmg);
                }
            }
        }
        BlockPos pos = m_20183_();
        if (m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_7731_(pos, blockState, 3);
        else if (f_31943_) m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), new ItemStack(blockState.m_60734_())));
        m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Saves only two flags and not the block state, so a reloaded entity has a null block and
        // is removed on its next tick; Minecraft saves both.
        tag.m_128379_("DropItem", f_31943_);
        tag.m_128379_("HurtEntities", hurtEntities);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_31943_ = tag.m_128471_("DropItem");
        hurtEntities = tag.m_128471_("HurtEntities");
    }
}
