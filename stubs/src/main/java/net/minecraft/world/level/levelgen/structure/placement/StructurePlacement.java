// Stand-in for the host's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: where a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }
}
