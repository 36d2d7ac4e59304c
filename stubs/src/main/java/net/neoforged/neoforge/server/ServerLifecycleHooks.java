package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in: the running server, if any. */
public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * NeoForge has no such public setter.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
