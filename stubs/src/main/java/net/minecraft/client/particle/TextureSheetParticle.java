// Stand-in for Minecraft 1.20.1: a camera-facing quad particle drawing one sprite of its sprite set.
package net.minecraft.client.particle;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_;
    private ResourceLocation sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
        f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f;
    }

    public void m_108335_(SpriteSet set) {
        List<ResourceLocation> s = set.hostSprites();
        if (!s.isEmpty()) sprite = s.get(f_107223_.m_188503_(s.size()));
    }

    public void m_108339_(SpriteSet set) {
        List<ResourceLocation> s = set.hostSprites();
        // The index is age × size / lifetime, capped; Minecraft uses age × (size − 1) / lifetime,
        // so age 10 of 20 with 4 sprites gives 2, not 1.
        if (!s.isEmpty() && hostAlive()) sprite = s.get(Math.min(s.size() - 1, f_107224_ * s.size() / Math.max(1, f_107225_)));
    }

    @Override
    public String toString() { return super.toString() + " size " + f_107663_ + " sprite " + sprite; }
}
