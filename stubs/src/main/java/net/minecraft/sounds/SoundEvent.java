package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: a sound id with its audible range. */
public record SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    public ResourceLocation getLocation() {
        return location;
    }
}
