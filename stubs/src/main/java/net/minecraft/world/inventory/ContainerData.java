// Stand-in for the host's net.minecraft.world.inventory.ContainerData: a few int values a menu shows (progress bars).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
