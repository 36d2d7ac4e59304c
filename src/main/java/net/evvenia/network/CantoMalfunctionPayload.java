/*
 * Server-to-client payload telling the client to run the Canto malfunction effect for
 * durationTicks ticks through CantoMalfunctionClient.start.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CantoMalfunctionPayload(int durationTicks) implements CustomPacketPayload {
    public static final Type<CantoMalfunctionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evvenia", "canto_malfunction"));

    /**
     * The single field travels as a VarInt, e.g. 200 ticks take two bytes while a negative value
     * would take five.
     */
    public static final StreamCodec<FriendlyByteBuf, CantoMalfunctionPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeVarInt(payload.durationTicks()),
            buffer -> new CantoMalfunctionPayload(buffer.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
