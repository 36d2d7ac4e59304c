/*
 * Registers the activation sound as a variable-range event whose sound id
 * evvenia:evvenia_activation matches its registry name; with variable range the audible distance
 * grows with the volume it is played at.
 */
package net.evvenia.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EvveniaModSounds {

    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(Registries.SOUND_EVENT, "evvenia");

    public static final DeferredHolder<SoundEvent, SoundEvent> EVVENIA_ACTIVATION = REGISTRY.register(
            "evvenia_activation",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia_activation")
            )
    );
}
