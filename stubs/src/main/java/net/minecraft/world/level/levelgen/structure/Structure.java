// Stand-in for the host's net.minecraft.world.level.levelgen.structure.Structure: a structure kind (data-driven, in the server's registry).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.GenerationStep;

public class Structure {
    private final GenerationStep.Decoration step;

    public Structure() {
        this(GenerationStep.Decoration.SURFACE_STRUCTURES);
    }

    public Structure(GenerationStep.Decoration step) {
        this.step = step;
    }
}
