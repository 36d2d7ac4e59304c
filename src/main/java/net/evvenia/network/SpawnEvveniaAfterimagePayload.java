/*
 * Server-to-client payload describing one afterimage: an entity UUID, a position, box width,
 * height and depth, yaw, a lifetime in ticks and a colour. The network handler passes it to
 * EvveniaClient.handleManualAfterimage.
 */
package net.evvenia.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SpawnEvveniaAfterimagePayload(
        UUID entityId,
        double x,
        double y,
        double z,
        double width,
        double height,
        double depth,
        float yRot,
        int durationTicks,
        int color
) implements CustomPacketPayload {
    public static final Type<SpawnEvveniaAfterimagePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evvenia", "spawn_evvenia_afterimage"));

    public static final StreamCodec<FriendlyByteBuf, SpawnEvveniaAfterimagePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // Encoder and decoder must keep this exact field order, since the decoder passes
                // values positionally to the record constructor; a 30-tick afterimage encodes to
                // 16 + 6×8 + 4 + 1 + 4 = 73 bytes.
                buffer.writeUUID(payload.entityId());
                buffer.writeDouble(payload.x());
                buffer.writeDouble(payload.y());
                buffer.writeDouble(payload.z());
                buffer.writeDouble(payload.width());
                buffer.writeDouble(payload.height());
                buffer.writeDouble(payload.depth());
                buffer.writeFloat(payload.yRot());
                buffer.writeVarInt(payload.durationTicks());
                // color uses writeInt, a fixed four bytes for any 32-bit value, where a negative
                // value would take five bytes as a VarInt.
                buffer.writeInt(payload.color());
            },
            buffer -> new SpawnEvveniaAfterimagePayload(
                    buffer.readUUID(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readFloat(),
                    buffer.readVarInt(),
                    buffer.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
