// Stand-in for the host's net.minecraft.commands.arguments.coordinates.Coordinates: typed coordinates, turned into a
// position for a command source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
