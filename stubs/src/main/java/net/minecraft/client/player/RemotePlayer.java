package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in: another player, as this client sees it. */
public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
