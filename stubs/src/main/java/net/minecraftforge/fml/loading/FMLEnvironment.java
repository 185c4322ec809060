// Stand-in for Forge 47: FMLEnvironment, the host is a client running its own server (single-player).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
