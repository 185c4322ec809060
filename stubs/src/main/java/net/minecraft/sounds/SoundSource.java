// Stand-in for Minecraft 1.20.1: sound categories the project plays sounds in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}
