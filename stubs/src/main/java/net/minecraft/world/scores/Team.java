// Stand-in for the host's net.minecraft.world.scores.Team: a scoreboard team: its name, its players and whether members may hurt each other.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other != null && this == other;
    }

    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public abstract boolean canSeeFriendlyInvisibles();

    public abstract Collection<String> getPlayers();
}
