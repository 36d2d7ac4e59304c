/*
 * Server-to-client payload that starts the Blackwall death effect on the client, with a duration
 * in ticks and a flag for holding the effect until respawn.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BlackwallDeathPayload(int durationTicks, boolean untilRespawn) implements CustomPacketPayload {
    public static final Type<BlackwallDeathPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evvenia", "blackwall_death"));

    public static final StreamCodec<FriendlyByteBuf, BlackwallDeathPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // Fields are written VarInt first, then boolean, and read back in the same order;
                // 100 ticks plus the flag take two bytes.
                buffer.writeVarInt(payload.durationTicks());
                buffer.writeBoolean(payload.untilRespawn());
            },
            buffer -> new BlackwallDeathPayload(buffer.readVarInt(), buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
