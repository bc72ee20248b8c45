// Stand-in for the host's net.minecraft.world.level.levelgen.VerticalAnchor: a y position for world generation.
package net.minecraft.world.level.levelgen;

public record VerticalAnchor(int y) {
    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor(y);
    }
}
