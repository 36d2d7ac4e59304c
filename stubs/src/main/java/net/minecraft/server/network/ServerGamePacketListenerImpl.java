package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in: a player's connection; only the local player's reaches a client. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final boolean local;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean local) {
        this.player = player;
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void sendMessage(Component message, boolean overlay) {
        // Non-local players get nothing here; the game sends them a packet.
        if (local && Minecraft.getInstance() != null) {
            Minecraft.getInstance().gui.show(message, overlay);
        }
    }
}
