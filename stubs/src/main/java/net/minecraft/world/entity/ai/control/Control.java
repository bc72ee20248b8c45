// Stand-in for the host's net.minecraft.world.entity.ai.control.Control: marker of a mob's move, look and jump controls.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
