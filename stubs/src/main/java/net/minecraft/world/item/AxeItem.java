// Stand-in for Minecraft 1.20.1: an axe, a digger of a tier.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Properties p) { super(damage, speed, tier, p); hostBlocks = net.minecraft.tags.BlockTags.hostMineable("axe"); }
}
