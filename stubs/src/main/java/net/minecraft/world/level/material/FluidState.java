package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** Stand-in: the fluid in a block; a water source fills 8/9 of it, or all of it under more water. */
public record FluidState(boolean isWater, int amount) {
    public static final FluidState EMPTY = new FluidState(false, 0);
    public static final FluidState WATER_SOURCE = new FluidState(true, 8);

    public boolean is(TagKey<FluidState> tag) {
        return isWater && tag.equals(FluidTags.WATER);
    }

    public boolean isEmpty() {
        return !isWater;
    }

    public float getHeight(Level level, BlockPos pos) {
        return level.getFluidState(pos.above()).isWater() == isWater && isWater ? 1.0F : amount / 9.0F;
    }
}
