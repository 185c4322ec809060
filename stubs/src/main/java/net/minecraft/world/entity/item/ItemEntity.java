// Stand-in for Minecraft 1.20.1: dropped item: its stack, pickup delay (a touching player takes it once 0) and age (gone at 6000 ticks).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32010_(int delay) {
        pickupDelay = delay;
    }

    public ItemEntity m_32066_() {
        ItemEntity copy = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), item.m_41777_());
        copy.m_20256_(m_20184_());
        copy.age = age;
        copy.pickupDelay = pickupDelay;
        return copy;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        hostTravel();
        if (m_9236_().f_46443_ || m_213877_()) return;
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (item.m_41619_() || ++age >= 6000) { m_146870_(); return; }
        if (pickupDelay != 0) return;
        for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(1.0), Player::m_6084_)) {
            if (p.m_150109_().m_36054_(item)) { m_146870_(); return; }
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The stack is not saved, so a reloaded entity holds the empty stack and is removed on its
        // next server tick; Minecraft saves the item.
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}
