package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Stand-in: the online players, their permission levels and saved health, login, logout and respawn. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    private final Map<UUID, Float> savedHealth = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    public int getPermissionLevel(ServerPlayer player) {
        return permissionLevels.getOrDefault(player.getUUID(), 0);
    }

    /** Takes a player's operator status away; false when the player was none. */
    public boolean deop(ServerPlayer player) {
        return permissionLevels.put(player.getUUID(), 0) > 0;
    }

    /** Joins a player at (0, 64, 0) facing +Z; an operator gets permission level 4. */
    public ServerPlayer login(String name, UUID id, boolean operator, boolean local) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name, id, local);
        permissionLevels.put(id, operator ? 4 : 0);
        // The saved health comes back, so one who left at the death screen returns to it.
        player.setHealth(savedHealth.getOrDefault(id, player.getMaxHealth()));
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        players.add(player);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedHealth.put(player.getUUID(), player.getHealth());
        players.remove(player);
        server.overworld().removeEntity(player);
    }

    /** A new player object with the same id takes the dead one's place, as the game's respawn does. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(server, old.serverLevel(), old.getScoreboardName(), old.getUUID(), old.connection.isLocal());
        player.restoreFrom(old);
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        players.set(players.indexOf(old), player);
        old.serverLevel().removeEntity(old);
        old.serverLevel().addEntity(player);
        return player;
    }
}
