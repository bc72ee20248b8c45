// Stand-in for the host's net.minecraft.world.ContainerListener: told when a SimpleContainer changes.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
