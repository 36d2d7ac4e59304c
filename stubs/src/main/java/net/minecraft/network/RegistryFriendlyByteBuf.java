package net.minecraft.network;

/** Stand-in: the buffer that play payloads are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
