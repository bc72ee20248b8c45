// Stand-in for the host's net.minecraft.world.Nameable: something with a name and perhaps a custom one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface Nameable {
    Component getName();
}
