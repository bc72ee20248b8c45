// Stand-in for the host's net.minecraft.world.Clearable: something whose content can be cleared.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
