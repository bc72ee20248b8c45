// Stand-in for the host's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement: one start per spacing-by-spacing chunk grid cell.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }
}
