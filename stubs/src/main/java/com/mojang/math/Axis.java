// Stand-in for the host's com.mojang.math.Axis: a rotation axis that makes quaternions for an angle.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YN = rad -> new Quaternionf().rotationY(-rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
