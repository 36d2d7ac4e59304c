package net.minecraft.client.particle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Stand-in: the textures a particle type animates through. */
public interface SpriteSet {
    ResourceLocation get(int age, int lifetime);

    ResourceLocation get(RandomSource random);
}
