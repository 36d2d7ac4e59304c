package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in: a 16x16 column of blocks. */
public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
