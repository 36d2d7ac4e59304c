/*
 * Wires each of the mod's eight payload types to its handler through EvveniaMod.addNetworkMessage,
 * once per run thanks to the registered flag. Each handler defers its work with enqueueWork to the
 * main game thread, then checks the direction the packet travelled: clientbound payloads go to the
 * client effect and sync classes, serverbound ones go with the sending ServerPlayer to CantoHacks
 * or SandevestianTimeStopHandler. init has to run before any of these payloads are sent or
 * received.
 */
package net.evvenia.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.evvenia.EvveniaMod;
import net.evvenia.canto.CantoHacks;
import net.evvenia.client.BlackwallDeathClient;
import net.evvenia.client.CantoClient;
import net.evvenia.client.CantoMalfunctionClient;
import net.evvenia.client.EvveniaClient;
import net.evvenia.server.SandevestianTimeStopHandler;

public class SandevestianNetwork {
    /**
     * Set by the first init call so later calls return at once instead of registering each payload
     * type a second time.
     */
    private static boolean registered;

    public static void init() {
        if (registered) {
            return;
        }
        registered = true;

        EvveniaMod.addNetworkMessage(BlackwallDeathPayload.TYPE, BlackwallDeathPayload.STREAM_CODEC, (payload, context) -> {
            // Network handlers can run off the main thread; enqueueWork moves the game-state
            // access onto it.
            context.enqueueWork(() -> {
                // The flow check keeps client-only calls from running if the payload is ever
                // handled on the server side.
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    BlackwallDeathClient.start(payload.durationTicks(), payload.untilRespawn());
                }
            });
        });
        EvveniaMod.addNetworkMessage(CantoMalfunctionPayload.TYPE, CantoMalfunctionPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    CantoMalfunctionClient.start(payload.durationTicks());
                }
            });
        });
        EvveniaMod.addNetworkMessage(SyncCantoStatusPayload.TYPE, SyncCantoStatusPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    CantoClient.handleStatusSync(payload);
                }
            });
        });
        EvveniaMod.addNetworkMessage(CantoHackPayload.TYPE, CantoHackPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                // Serverbound handlers need both the direction and a ServerPlayer sender; the hack
                // number is passed to CantoHacks.execute exactly as the client sent it.
                if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
                    CantoHacks.execute(player, payload.hack());
                }
            });
        });
        EvveniaMod.addNetworkMessage(ActivateSandevestianPayload.TYPE, ActivateSandevestianPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                // This handler has no flow check; it acts whenever the context player is a
                // ServerPlayer, which holds for packets received on the server.
                if (context.player() instanceof ServerPlayer player) {
                    SandevestianTimeStopHandler.activate(player);
                }
            });
        });
        EvveniaMod.addNetworkMessage(SyncEvveniaUsagePayload.TYPE, SyncEvveniaUsagePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    EvveniaClient.handleUsageSync(payload);
                }
            });
        });
        EvveniaMod.addNetworkMessage(SyncEvveniaAfterimagePayload.TYPE, SyncEvveniaAfterimagePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    EvveniaClient.handleAfterimageSync(payload);
                }
            });
        });
        EvveniaMod.addNetworkMessage(SpawnEvveniaAfterimagePayload.TYPE, SpawnEvveniaAfterimagePayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.CLIENTBOUND) {
                    EvveniaClient.handleManualAfterimage(payload);
                }
            });
        });
        EvveniaMod.addNetworkMessage(SyncEvveniaInputPayload.TYPE, SyncEvveniaInputPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player) {
                    // The four movement inputs are forwarded in payload order: forward, strafe,
                    // jumping, shifting.
                    SandevestianTimeStopHandler.updateWaterRunInput(
                            player,
                            payload.forward(),
                            payload.strafe(),
                            payload.jumping(),
                            payload.shifting());
                }
            });
        });
    }
}
