// Stand-in for Touhou Little Maid: the maid: a tamable mob (a cake tames it) with a work task, a backpack and roulette animations; it never attacks its owner.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.items.IItemHandler;

public class EntityMaid extends TamableAnimal {
    private IMaidTask task;
    private final MaidInv maidInv = new MaidInv();
    private String rouletteAnim = "";

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }

    public IMaidTask getTask() { return task; }
    public void setTask(IMaidTask task) { this.task = task; }
    public MaidInv getMaidInv() { return maidInv; }
    /**
     * In this stub the method only stores the name for hostRouletteAnim to read, rather than
     * playing an animation.
     */
    public void playRouletteAnim(String name) { rouletteAnim = name; }
    public String hostRouletteAnim() { return rouletteAnim; }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /** A cake tames a maid that has no owner yet. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (m_21805_() != null || !held.m_150930_(Items.f_42502_)) return super.m_6071_(player, hand);
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        m_21816_(player.m_20148_());
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_7327_(Entity target) {
        return !target.m_20148_().equals(m_21805_()) && super.m_7327_(target);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        super.m_8038_(level, bolt);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (task != null) tag.m_128359_("MaidTask", task.getUid().toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("MaidTask")) task = TaskManager.getTaskMap().get(new ResourceLocation(tag.m_128461_("MaidTask")));
    }

    /** The maid's backpack. */
    public static class MaidInv implements IItemHandler {
        private final List<ItemStack> slots = new ArrayList<>();

        MaidInv() {
            for (int i = 0; i < 6; i++) slots.add(ItemStack.f_41583_);
        }

        public int getSlots() { return slots.size(); }
        public ItemStack getStackInSlot(int slot) { return slots.get(slot); }
        public void setStackInSlot(int slot, ItemStack stack) { slots.set(slot, stack); }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack s = slots.get(slot);
            if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
            ItemStack out = s.m_41777_();
            out.m_41764_(Math.min(amount, s.m_41613_()));
            if (!simulate) s.m_41764_(s.m_41613_() - out.m_41613_());
            return out;
        }
    }
}
