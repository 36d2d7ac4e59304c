package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in: sends payloads between the integrated server and the local client. Each payload is
 * encoded with its codec and decoded again, then handed to its handler as the network thread
 * would; enqueueWork runs on the receiving side's next turn. The client's player is the one it
 * has when the handler asks, as a connection's packets wait for the client to be ready.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // A player with no client attached (a test's second player) receives nothing.
        Minecraft minecraft = Minecraft.getInstance();
        if (!player.connection.isLocal()) {
            return;
        }
        deliver(payload, PacketFlow.CLIENTBOUND, () -> minecraft.player, minecraft::execute);
        for (CustomPacketPayload other : payloads) {
            deliver(other, PacketFlow.CLIENTBOUND, () -> minecraft.player, minecraft::execute);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer sender = minecraft.serverPlayer();
        deliver(payload, PacketFlow.SERVERBOUND, () -> sender, minecraft.getSingleplayerServer()::execute);
        for (CustomPacketPayload other : payloads) {
            deliver(other, PacketFlow.SERVERBOUND, () -> sender, minecraft.getSingleplayerServer()::execute);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, java.util.function.Supplier<Player> receiver, java.util.function.Consumer<Runnable> queue) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.PAYLOADS.get(payload.type());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((StreamCodec) entry.codec()).encode(buffer, payload);
        Object decoded = entry.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        ((IPayloadHandler) entry.handler()).handle(decoded, new IPayloadContext() {
            @Override
            public PacketFlow flow() {
                return flow;
            }

            @Override
            public Player player() {
                return receiver.get();
            }

            @Override
            public void enqueueWork(Runnable task) {
                queue.accept(task);
            }
        });
    }
}
