package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the player this client controls; its game mode follows the server. */
public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
