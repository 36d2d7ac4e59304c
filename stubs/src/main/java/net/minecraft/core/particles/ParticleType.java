package net.minecraft.core.particles;

/** Stand-in: a kind of particle. */
public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
