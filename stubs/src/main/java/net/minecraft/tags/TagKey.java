package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: the name of a tag. */
public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(String path) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(path));
    }
}
