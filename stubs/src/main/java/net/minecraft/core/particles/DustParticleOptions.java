package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Stand-in: coloured dust. */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
