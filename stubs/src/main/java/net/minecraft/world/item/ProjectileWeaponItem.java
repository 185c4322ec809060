// Stand-in for Minecraft 1.20.1: a weapon that shoots ammunition from the inventory.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties p) { super(p); }

    public abstract Predicate<ItemStack> m_6437_();
}
