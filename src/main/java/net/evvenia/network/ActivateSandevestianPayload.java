/*
 * Empty payload sent from client to server to trigger activation; the network handler passes the
 * sender to SandevestianTimeStopHandler.activate. Its unit codec writes no bytes and always
 * decodes to the shared INSTANCE, so no per-packet object is built.
 */
package net.evvenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 【网络包】客户端按下 Z 键 → 服务端激活桑德维斯坦。
 */
public record ActivateSandevestianPayload() implements CustomPacketPayload {
    public static final ActivateSandevestianPayload INSTANCE = new ActivateSandevestianPayload();

    public static final Type<ActivateSandevestianPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evvenia", "activate_evvenia"));

    public static final StreamCodec<FriendlyByteBuf, ActivateSandevestianPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
