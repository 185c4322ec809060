// Stand-in for Minecraft 1.20.1: a map colour (id and RGB).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283906_ = new MapColor(11, 0x707070);
    public static final MapColor f_283875_ = new MapColor(59, 0x646464);
    public final int hostId, hostRgb;

    private MapColor(int id, int col) {
        this.hostId = id;
        this.hostRgb = col;
    }
}
