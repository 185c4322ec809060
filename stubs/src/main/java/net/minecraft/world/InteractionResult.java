// Stand-in for Minecraft 1.20.1: outcome of using an item or interacting.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
