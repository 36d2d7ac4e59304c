package net.minecraft.core.particles;

/** Stand-in: a particle type with its parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
