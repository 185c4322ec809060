// Stand-in for Minecraft 1.20.1: the (empty) collision context.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    public static CollisionContext m_82749_() { return EMPTY; }
}
