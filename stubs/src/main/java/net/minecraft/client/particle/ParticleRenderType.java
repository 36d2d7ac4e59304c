package net.minecraft.client.particle;

/** Stand-in: how a particle is batched. */
public enum ParticleRenderType {
    PARTICLE_SHEET_OPAQUE, PARTICLE_SHEET_TRANSLUCENT
}
