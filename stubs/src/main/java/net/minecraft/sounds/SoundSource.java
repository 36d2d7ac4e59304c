package net.minecraft.sounds;

/** Stand-in: the volume category of a sound. */
public enum SoundSource {
    MASTER, HOSTILE, PLAYERS, NEUTRAL
}
