package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: names a baked model layer. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
