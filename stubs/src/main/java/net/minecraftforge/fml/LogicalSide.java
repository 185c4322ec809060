// Stand-in for Forge 47: LogicalSide, which side of the game posted a tick.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
