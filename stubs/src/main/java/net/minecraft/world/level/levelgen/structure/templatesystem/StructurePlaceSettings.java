// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: how a template is placed (rotation, mirror, processors).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    // The stand-in's templates hold blocks only, set with the caller's update flags: these two change nothing.
    public StructurePlaceSettings setIgnoreEntities(boolean b) { return this; }
    public StructurePlaceSettings setKnownShape(boolean b) { return this; }
    public StructurePlaceSettings addProcessor(StructureProcessor p) { processors.add(p); return this; }

    public Rotation getRotation() { return rotation; }
    public Mirror getMirror() { return mirror; }
    public List<StructureProcessor> getProcessors() { return processors; }
}
