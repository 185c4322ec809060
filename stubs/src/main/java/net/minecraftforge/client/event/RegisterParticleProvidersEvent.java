// Stand-in for Forge 47: mod-bus event binding particle types to providers built from their sprite sets.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    public final Map<ParticleType<?>, ParticleProvider<?>> hostProviders = new LinkedHashMap<>();
    private final Function<ParticleType<?>, SpriteSet> sprites;

    public RegisterParticleProvidersEvent(Function<ParticleType<?>, SpriteSet> sprites) { this.sprites = sprites; }

    /**
     * Takes a Function, not Forge's SpriteParticleRegistration, and fills this map instead of the
     * particle engine.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) {
        hostProviders.put(type, factory.apply(sprites.apply(type)));
    }
}
