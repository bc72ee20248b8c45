// Stand-in for the host's net.minecraft.core.Direction: the six block faces with their unit steps, axes and turns.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    private static final Direction[] BY_3D = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = normal;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return BY_3D[oppositeIndex];
    }

    /** Turned clockwise seen from above (horizontal faces only). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getNormal() {
        return normal;
    }

    public static Direction from2DDataValue(int i) {
        return BY_2D[Math.abs(i % BY_2D.length)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** The face whose normal points most along the vector. */
    public static Direction getNearest(double x, double y, double z) {
        return getNearest((float) x, (float) y, (float) z);
    }

    public static Direction getNearest(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public Plane getPlane() {
            return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[]{NORTH, EAST, SOUTH, WEST}, new Axis[]{Axis.X, Axis.Z}),
        VERTICAL(new Direction[]{UP, DOWN}, new Axis[]{Axis.Y});

        private final Direction[] faces;
        private final Axis[] axes;

        Plane(Direction[] faces, Axis[] axes) {
            this.faces = faces;
            this.axes = axes;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis().getPlane() == this;
        }

        @Override
        public Iterator<Direction> iterator() {
            return List.of(faces).iterator();
        }
    }
}
