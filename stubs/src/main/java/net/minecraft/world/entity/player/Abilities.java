package net.minecraft.world.entity.player;

/** Stand-in: what a player's game mode allows. */
public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean invulnerable;
}
