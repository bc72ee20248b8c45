// Stand-in for the host's net.minecraft.world.level.block.Mirror: mirroring of a structure or block.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** Mirroring turns a facing across the mirror axis half around. */
    public Rotation getRotation(Direction dir) {
        Direction.Axis axis = dir.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction dir) {
        if (this == FRONT_BACK && dir.getAxis() == Direction.Axis.X) return dir.getOpposite();
        if (this == LEFT_RIGHT && dir.getAxis() == Direction.Axis.Z) return dir.getOpposite();
        return dir;
    }
}
