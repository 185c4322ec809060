/*
 * Registers four custom mob effects on a deferred register in the guiyi_ninja namespace; each is
 * built from its effect class's no-argument constructor when Forge fires effect registration.
 */
package com.ixdaro.guiyi.registry;

import com.ixdaro.guiyi.effect.TimeFrozenEffect;
import com.ixdaro.guiyi.effect.TimeRiftEffect;
import com.ixdaro.guiyi.effect.TimeStopActiveEffect;
import com.ixdaro.guiyi.effect.WeixinSurgeEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 归一忍者模组：自定义药水效果注册。
 */
public class ModEffects {

    /**
     * Each effect's registry id is the string passed to register here, such as time_rift, and code
     * reaches the effect through the matching RegistryObject.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "guiyi_ninja");

    /** 【时空裂痕】 */
    public static final RegistryObject<MobEffect> TIME_RIFT =
            EFFECTS.register("time_rift", TimeRiftEffect::new);

    /** 【时空冻结】 */
    public static final RegistryObject<MobEffect> TIME_FROZEN =
            EFFECTS.register("time_frozen", TimeFrozenEffect::new);

    /** 【时停施法中】 */
    public static final RegistryObject<MobEffect> TIMESTOP_ACTIVE =
            EFFECTS.register("timestop_active", TimeStopActiveEffect::new);

    /** 【微信增幅】 */
    public static final RegistryObject<MobEffect> WEIXIN_SURGE =
            EFFECTS.register("weixin_surge", WeixinSurgeEffect::new);

    /**
     * A static holder that is never instantiated.
     */
    private ModEffects() {}
}
