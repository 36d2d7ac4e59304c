package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

/** Stand-in: where a payload came from and how to reach the receiving side's game thread. */
public interface IPayloadContext {
    PacketFlow flow();

    Player player();

    void enqueueWork(Runnable task);
}
