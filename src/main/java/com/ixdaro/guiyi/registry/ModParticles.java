/*
 * Registers two particle types, star and thunder, in a deferred register under the guiyi_ninja
 * namespace. The fields return usable particle types only after registration has run.
 */
package com.ixdaro.guiyi.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 粒子注册:星、雷电。 */
public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "guiyi_ninja");

    public static final RegistryObject<SimpleParticleType> STAR =
            PARTICLES.register("star", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> THUNDER =
            PARTICLES.register("thunder", () -> new SimpleParticleType(false));

    private ModParticles() {}
}
