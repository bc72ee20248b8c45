// Stand-in for the host's net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece: a structure piece made from a named template-pool element.
package net.minecraft.world.level.levelgen.structure;

public class PoolElementStructurePiece extends StructurePiece {
    private final Object element;

    public PoolElementStructurePiece(Object element, BoundingBox boundingBox) {
        super(boundingBox);
        this.element = element;
    }

    /** The pool element; its toString names the template it came from. */
    public Object getElement() {
        return element;
    }
}
