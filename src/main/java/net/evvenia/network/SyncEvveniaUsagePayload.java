/*
 * Carries usage, cooldown and duration counters plus a flag for the safe-usage mechanic as a
 * custom payload under evvenia:sync_evvenia_usage. STREAM_CODEC writes five var-ints and one
 * boolean, then reads them back in the same sequence into the canonical constructor.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncEvveniaUsagePayload(
    int usage,
    int cooldownTicks,
    int cooldownTotalTicks,
    int maximumSafeUsage,
    int effectDurationTicks,
    boolean safeUsageMechanicEnabled
) implements CustomPacketPayload {
    public static final Type<SyncEvveniaUsagePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("evvenia", "sync_evvenia_usage")
    );

    /**
     * Var-ints keep small tick counts compact: a cooldown of 100 ticks fits in one byte and 200
     * ticks needs two. Adding a field means changing the encoder and the decoder together.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncEvveniaUsagePayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeVarInt(payload.usage());
            buffer.writeVarInt(payload.cooldownTicks());
            buffer.writeVarInt(payload.cooldownTotalTicks());
            buffer.writeVarInt(payload.maximumSafeUsage());
            buffer.writeVarInt(payload.effectDurationTicks());
            buffer.writeBoolean(payload.safeUsageMechanicEnabled());
        },
        buffer -> new SyncEvveniaUsagePayload(
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readBoolean()
        )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
