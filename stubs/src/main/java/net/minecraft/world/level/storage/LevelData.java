// Stand-in for Minecraft 1.20.1: a level's clock and weather.
package net.minecraft.world.level.storage;

public class LevelData {
    public long hostGameTime, hostDayTime;
    public boolean hostRaining, hostThundering;
    public int hostClearTime, hostRainTime;

    public long m_6792_() { return hostDayTime; }
}
