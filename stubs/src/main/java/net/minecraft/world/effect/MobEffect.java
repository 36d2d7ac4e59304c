package net.minecraft.world.effect;

/** Stand-in: a status effect. */
public record MobEffect(String name, boolean beneficial) {
}
