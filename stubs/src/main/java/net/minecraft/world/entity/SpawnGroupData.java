package net.minecraft.world.entity;

/** Stand-in: data shared by a group of spawned mobs. */
public interface SpawnGroupData {
}
