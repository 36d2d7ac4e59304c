/*
 * Declares the mod's two particle types, a flame and a spark, in a deferred register under the
 * "evvenia" namespace. The holders resolve only after REGISTRY is attached to the mod event bus
 * and registration runs.
 */
package net.evvenia.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlackwallParticles {
    private BlackwallParticles() {
    }

    public static final DeferredRegister<ParticleType<?>> REGISTRY =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "evvenia");

    /**
     * The false argument leaves the client's normal particle limit in force for these particles.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME =
            REGISTRY.register("blackwall_flame", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK =
            REGISTRY.register("blackwall_spark", () -> new SimpleParticleType(false));
}
