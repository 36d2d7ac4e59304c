package net.minecraft.client.multiplayer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in: the client's copy of a level, which follows the server's each tick as the game's sync does. */
public class ClientLevel extends Level {
    private final ServerLevel server;
    private Map<Entity, Entity> copies = new IdentityHashMap<>();

    public ClientLevel(ServerLevel server) {
        super(true, server.placedBlocks(), server.getScoreboard(), server.getGameRules());
        this.server = server;
    }

    @Override
    public List<Player> players() {
        return getAllEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Mirrors the server's entities; a new server object (a respawned player) gets a new client object. */
    public LocalPlayer sync(UUID localPlayer) {
        gameTime = server.getGameTime();
        Map<Entity, Entity> next = new IdentityHashMap<>();
        LocalPlayer local = null;
        for (Entity entity : server.getAllEntities()) {
            Entity copy = copies.get(entity);
            if (copy == null) {
                copy = entity instanceof ServerPlayer player
                        ? player.getUUID().equals(localPlayer) ? new LocalPlayer(this, player.getScoreboardName()) : new RemotePlayer(this, player.getScoreboardName())
                        : entity.getType().create(this);
            }
            copy.syncFrom(entity);
            next.put(entity, copy);
            if (copy instanceof LocalPlayer player) {
                local = player;
            }
        }
        // Every copy is removed and the kept ones are added back on each call; the game's client
        // removes an entity only when the server says so.
        copies.values().forEach(this::removeEntity);
        next.values().forEach(this::addEntity);
        copies = next;
        return local;
    }
}
