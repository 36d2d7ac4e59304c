package net.minecraft.tags;

import net.minecraft.world.level.material.FluidState;

/** Stand-in: fluid tags. */
public final class FluidTags {
    /**
     * Keyed on FluidState; the game's tag is over Fluid.
     */
    public static final TagKey<FluidState> WATER = TagKey.create("water");

    private FluidTags() {
    }
}
