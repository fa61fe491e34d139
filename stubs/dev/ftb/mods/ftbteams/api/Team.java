// Stand-in for FTB Teams' Team, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbteams.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A named team of players; members are changed through {@link TeamManager#addMember}. */
public final class Team {
    private final UUID id;
    private final String name;
    final Set<UUID> members = new LinkedHashSet<>();

    Team(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The members' player UUIDs, in the order they joined (a read-only view). */
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }
}
