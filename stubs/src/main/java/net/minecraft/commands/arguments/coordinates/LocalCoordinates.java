// Stand-in for the host's net.minecraft.commands.arguments.coordinates.LocalCoordinates: "^left ^up ^forward" offsets
// seen from the source's position and rotation.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public record LocalCoordinates(double left, double up, double forwards) implements Coordinates {
    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec2 rot = source.getRotation();
        // The real coordinates start from the source's anchor (its eyes when anchored there); this
        // stub always starts at getPosition().
        Vec3 at = source.getPosition();
        double yaw = Math.toRadians(rot.y + 90.0F), pitch = Math.toRadians(-rot.x);
        double pitchUp = Math.toRadians(-rot.x + 90.0F);
        // Forward, up and left unit vectors from the yaw and pitch.
        double fx = Math.cos(yaw) * Math.cos(pitch), fy = Math.sin(pitch), fz = Math.sin(yaw) * Math.cos(pitch);
        double ux = Math.cos(yaw) * Math.cos(pitchUp), uy = Math.sin(pitchUp), uz = Math.sin(yaw) * Math.cos(pitchUp);
        double lx = fy * uz - fz * uy, ly = fz * ux - fx * uz, lz = fx * uy - fy * ux;
        lx = -lx;
        ly = -ly;
        lz = -lz;
        return new Vec3(at.x + fx * forwards + ux * up + lx * left,
                at.y + fy * forwards + uy * up + ly * left,
                at.z + fz * forwards + uz * up + lz * left);
    }
}
