package net.minecraft.world;

/** Stand-in: the local difficulty at a place. */
public record DifficultyInstance(float effectiveDifficulty) {
}
