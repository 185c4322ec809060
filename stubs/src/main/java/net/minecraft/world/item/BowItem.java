// Stand-in for Minecraft 1.20.1: a bow: held up to 72000 ticks, arrows as ammo, power by draw time.
package net.minecraft.world.item;

import java.util.function.Predicate;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties p) { super(p); }

    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    @Override public Predicate<ItemStack> m_6437_() { return s -> s.m_150930_(Items.f_42412_); }
}
