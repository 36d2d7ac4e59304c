package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: teams and who is in them; one scoreboard serves the server and the client. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        teamsByPlayer.values().removeIf(team::equals);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        // The team keeps no member list here; vanilla also adds the name to the team's player set.
        teamsByPlayer.put(player, team);
        return true;
    }

    public boolean removePlayerFromTeam(String player) {
        return teamsByPlayer.remove(player) != null;
    }
}
