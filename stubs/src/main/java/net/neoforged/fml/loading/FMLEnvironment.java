package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in: the host runs as a client with an integrated server. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
