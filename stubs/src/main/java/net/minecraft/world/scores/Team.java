// Stand-in for the host's net.minecraft.world.scores.Team: a scoreboard team: its name, its players and whether members may hurt each other.
package net.minecraft.world.scores;

public abstract class Team {
}
