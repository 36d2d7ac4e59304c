/*
 * Carries an entity's UUID, position, box size, yaw and three tick counters as a custom payload
 * under evvenia:sync_evvenia_afterimage. STREAM_CODEC writes the eleven fields in declaration
 * order, and the decoding lambda reads them back in that same order to call the canonical
 * constructor.
 */
package net.evvenia.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncEvveniaAfterimagePayload(
    UUID entityId,
    double x,
    double y,
    double z,
    double width,
    double height,
    double depth,
    float yRot,
    int tick,
    int age,
    int effectDurationTicks
) implements CustomPacketPayload {
    public static final Type<SyncEvveniaAfterimagePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("evvenia", "sync_evvenia_afterimage")
    );

    /**
     * The size is fixed except for the last three fields. The UUID takes 16 bytes, the six doubles
     * take 8 bytes each and the float takes 4, for 68 bytes. Each var-int then adds 1 to 5 bytes:
     * values 0 to 127 take one byte and negative values take five.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncEvveniaAfterimagePayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeUUID(payload.entityId());
            buffer.writeDouble(payload.x());
            buffer.writeDouble(payload.y());
            buffer.writeDouble(payload.z());
            buffer.writeDouble(payload.width());
            buffer.writeDouble(payload.height());
            buffer.writeDouble(payload.depth());
            buffer.writeFloat(payload.yRot());
            buffer.writeVarInt(payload.tick());
            buffer.writeVarInt(payload.age());
            buffer.writeVarInt(payload.effectDurationTicks());
        },
        buffer -> new SyncEvveniaAfterimagePayload(
            buffer.readUUID(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readFloat(),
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
