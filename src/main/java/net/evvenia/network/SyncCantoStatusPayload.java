/*
 * Carries three integers (ram, maxRam, cooldownTicks) as a custom network payload under the
 * evvenia:sync_canto_status id, with STREAM_CODEC writing them as var-ints and rebuilding the
 * record from them.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCantoStatusPayload(
    int ram,
    int maxRam,
    int cooldownTicks
) implements CustomPacketPayload {
    public static final Type<SyncCantoStatusPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("evvenia", "sync_canto_status")
    );

    /**
     * The decoder reads the fields in exactly the order the encoder writes them, so reordering
     * only one side would shift every value into the wrong field.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCantoStatusPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeVarInt(payload.ram());
            buffer.writeVarInt(payload.maxRam());
            buffer.writeVarInt(payload.cooldownTicks());
        },
        buffer -> new SyncCantoStatusPayload(
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
