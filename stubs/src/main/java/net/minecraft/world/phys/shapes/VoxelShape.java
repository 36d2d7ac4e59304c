package net.minecraft.world.phys.shapes;

/** Stand-in: a block's collision shape, either a full cube or nothing. */
public record VoxelShape(boolean full) {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);

    public boolean isEmpty() {
        return !full;
    }
}
