// Stand-in for the host's net.minecraft.world.scores.Scoreboard: teams by name; an entry is in at most one team.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /**
     * No change hooks run here, while the game's server scoreboard sends team changes to players.
     */
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team " + name + " exists");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        for (String player : team.players) {
            teamsByPlayer.remove(player);
        }
        team.players.clear();
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams.values();
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    /** Moves an entry into a team, out of any other; false when it was already there. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        if (old == team) {
            return false;
        }
        if (old != null) {
            removePlayerFromTeam(player, old);
        }
        teamsByPlayer.put(player, team);
        team.players.add(player);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) {
            throw new IllegalStateException(player + " is not in team " + team.getName());
        }
        teamsByPlayer.remove(player);
        team.players.remove(player);
    }
}
