package net.minecraft.network.protocol;

/** Stand-in: the direction a packet travels. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
