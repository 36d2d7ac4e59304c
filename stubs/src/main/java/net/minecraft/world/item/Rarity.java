package net.minecraft.world.item;

/** Stand-in: how rare an item is. */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
