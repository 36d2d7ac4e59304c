package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;

/** Stand-in: opens assets from the mods' classpath. */
public interface ResourceProvider {
    /**
     * Classpath only; the game layers resource packs over these assets.
     */
    ResourceProvider CLASSPATH = location -> {
        InputStream in = ModLoader.resources().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) {
            throw new FileNotFoundException(location.toString());
        }
        return in;
    };

    InputStream open(ResourceLocation location) throws IOException;
}
