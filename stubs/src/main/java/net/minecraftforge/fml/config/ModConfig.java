// Stand-in for Forge 47: ModConfig, one registered config file of a mod.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    public final Type hostType;
    public final String hostModId;
    public final String hostFileName;
    private final ForgeConfigSpec spec;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.hostType = type;
        this.spec = spec;
        this.hostModId = modId;
        this.hostFileName = fileName;
    }

    /** Loads <configDir>/<fileName>, writing defaults for missing or invalid entries; returns true if it wrote any. */
    public boolean hostLoad(Path configDir) throws IOException {
        return spec.hostLoad(configDir.resolve(hostFileName));
    }
}
