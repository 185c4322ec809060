// Stand-in for Forge 47: when a key mapping is active.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    IN_GAME;

    public boolean hostActive() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91080_ == null;
    }
}
