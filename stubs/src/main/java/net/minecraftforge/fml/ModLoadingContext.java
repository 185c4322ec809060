// Stand-in for Forge 47: ModLoadingContext, knows the mod being constructed and collects its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public String hostModId;
    public IEventBus hostModBus;
    public final List<ModConfig> hostConfigs = new ArrayList<>();

    /**
     * Forge keeps one context per thread; this stub shares one instance.
     */
    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        hostConfigs.add(new ModConfig(type, spec, hostModId, fileName));
    }
}
