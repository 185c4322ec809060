// Stand-in for Minecraft 1.20.1: a pickaxe, a digger of a tier.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int damage, float speed, Properties p) { super(damage, speed, tier, p); hostBlocks = net.minecraft.tags.BlockTags.hostMineable("pickaxe"); }
}
