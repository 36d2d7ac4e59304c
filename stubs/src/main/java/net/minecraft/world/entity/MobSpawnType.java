package net.minecraft.world.entity;

/** Stand-in: why a mob spawned. */
public enum MobSpawnType {
    NATURAL, COMMAND, SPAWN_EGG
}
