// Stand-in for FTB Teams' TeamManager, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** The server's teams; a player is in at most one team. */
public final class TeamManager {
    private final Map<UUID, Team> teams = new HashMap<>();
    private final Map<UUID, Team> teamOfPlayer = new HashMap<>();

    TeamManager() {
    }

    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return Optional.ofNullable(teamOfPlayer.get(player));
    }

    /** Creates an empty team with a new random id. */
    public Team createTeam(String name) {
        Team team = new Team(UUID.randomUUID(), name);
        teams.put(team.getId(), team);
        return team;
    }

    /** Adds the player to the team, moving them out of the team they were in. */
    public void addMember(Team team, UUID player) {
        if (teams.get(team.getId()) != team) {
            throw new IllegalArgumentException("Team " + team.getId() + " is not in this manager");
        }
        Team previous = teamOfPlayer.put(player, team);
        if (previous != null && previous != team) {
            previous.members.remove(player);
        }
        team.members.add(player);
    }
}
