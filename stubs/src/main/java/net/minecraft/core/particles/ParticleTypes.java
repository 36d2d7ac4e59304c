package net.minecraft.core.particles;

/** Stand-in: the vanilla particle types the mod sends. */
public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(false);
    public static final SimpleParticleType FLAME = new SimpleParticleType(false);
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false);

    private ParticleTypes() {
    }
}
