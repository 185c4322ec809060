// Stand-in for Minecraft 1.20.1: a shovel, a digger of a tier.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float damage, float speed, Properties p) { super(damage, speed, tier, p); hostBlocks = net.minecraft.tags.BlockTags.hostMineable("shovel"); }
}
