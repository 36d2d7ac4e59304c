/*
 * Client-to-server payload carrying one int that selects a Canto hack; the server handler passes
 * it, with the sending player, to CantoHacks.execute.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CantoHackPayload(int hack) implements CustomPacketPayload {
    public static final Type<CantoHackPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evvenia", "canto_hack"));

    /**
     * Sent as a VarInt, so values 0 to 127 cost one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, CantoHackPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeVarInt(payload.hack()),
            buffer -> new CantoHackPayload(buffer.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
