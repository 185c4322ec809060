// Stand-in for Minecraft 1.20.1: an item made of a tier, durable by the tier's uses.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties p) {
        super(p.m_41499_(tier.m_6609_()));
        this.tier = tier;
    }
}
