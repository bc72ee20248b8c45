// Stand-in for the host's net.minecraft.world.level.levelgen.blending.Blender: blends new terrain into old; the stand-in has no old terrain, so it changes nothing.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
