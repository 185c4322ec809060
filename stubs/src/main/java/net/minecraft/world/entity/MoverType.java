// Stand-in for Minecraft 1.20.1: who moved an entity.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
