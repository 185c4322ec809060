// Stand-in for Minecraft 1.20.1: the trident item type (the project tests for it as a weapon).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties p) { super(p); }
}
