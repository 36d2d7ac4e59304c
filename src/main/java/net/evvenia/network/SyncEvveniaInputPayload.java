/*
 * Carries movement input, two float axes plus jump and sneak flags, as a custom payload under
 * evvenia:sync_evvenia_input, with STREAM_CODEC writing and reading the four fields in declaration
 * order.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncEvveniaInputPayload(
    float forward,
    float strafe,
    boolean jumping,
    boolean shifting
) implements CustomPacketPayload {
    public static final Type<SyncEvveniaInputPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("evvenia", "sync_evvenia_input")
    );

    /**
     * Each message is a fixed 10 bytes: two 4-byte floats, then two one-byte booleans. There are
     * no length prefixes, so both sides must keep this order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncEvveniaInputPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeFloat(payload.forward());
            buffer.writeFloat(payload.strafe());
            buffer.writeBoolean(payload.jumping());
            buffer.writeBoolean(payload.shifting());
        },
        buffer -> new SyncEvveniaInputPayload(
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.readBoolean(),
            buffer.readBoolean()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
