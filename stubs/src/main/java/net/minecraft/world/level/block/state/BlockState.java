package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in: the blocks of the flat world: air, stone and water. */
public record BlockState(ResourceLocation id, boolean solid, FluidState fluid) {
    public static final BlockState AIR = new BlockState(ResourceLocation.withDefaultNamespace("air"), false, FluidState.EMPTY);
    public static final BlockState STONE = new BlockState(ResourceLocation.withDefaultNamespace("stone"), true, FluidState.EMPTY);
    public static final BlockState WATER = new BlockState(ResourceLocation.withDefaultNamespace("water"), false, FluidState.WATER_SOURCE);

    public static BlockState byId(ResourceLocation id) {
        for (BlockState state : new BlockState[] {AIR, STONE, WATER}) {
            if (state.id.equals(id)) {
                return state;
            }
        }
        return null;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        // Level and position are ignored and every block is a full cube or nothing, where vanilla
        // shapes vary by block and context.
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
