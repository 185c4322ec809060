/*
 * Holds a deferred register under guiyi_ninja for three effects, huff, paralysis and cosmic_frost,
 * each created by its class constructor. register(bus) attaches that register to the given event
 * bus. The RegistryObjects hold no value until that registration has run.
 */
package com.ixdaro.zerocelem.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 哈基米专属 MobEffect：
 * - HUFF：移速 -20%，按配置间隔造成魔法伤害。
 * - PARALYSIS（麻痹）：移速/攻速归 0。
 * - COSMIC_FROST（星穹霜寒）：移速/攻速惩罚 + 每秒伤害。
 */
public class HajimiEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "guiyi_ninja");

    public static final RegistryObject<MobEffect> HUFF = EFFECTS.register(
            "huff",
            HuffEffect::new
    );

    /** 麻痹：移速/攻速归 0。 */
    public static final RegistryObject<MobEffect> PARALYSIS = EFFECTS.register(
            "paralysis",
            ParalysisEffect::new
    );

    /** 星穹霜寒：移速/攻速惩罚 + 每秒伤害。 */
    public static final RegistryObject<MobEffect> COSMIC_FROST = EFFECTS.register(
            "cosmic_frost",
            CosmicFrostEffect::new
    );

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private HajimiEffects() {}
}
