// Stand-in for the host's net.minecraft.world.level.border.WorldBorder: a square border with a centre, size and damage per block outside.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;

    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;
    private double damagePerBlock = 0.2;
    private int warningBlocks = 5;
    private int warningTime = 15;

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public double getSize() { return size; }
    public double getMinX() { return Math.max(centerX - size / 2.0, -MAX_SIZE / 2); }
    public double getMinZ() { return Math.max(centerZ - size / 2.0, -MAX_SIZE / 2); }
    public double getMaxX() { return Math.min(centerX + size / 2.0, MAX_SIZE / 2); }
    public double getMaxZ() { return Math.min(centerZ + size / 2.0, MAX_SIZE / 2); }
    public double getDamagePerBlock() { return damagePerBlock; }
    public int getWarningBlocks() { return warningBlocks; }
    public int getWarningTime() { return warningTime; }

    /**
     * Only stores the centre; the game's border also notifies its listeners.
     */
    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /**
     * Sets the size at once and tells no one, while the game's border also notifies its listeners.
     */
    public void setSize(double size) {
        this.size = size;
    }

    public void setDamagePerBlock(double d) { this.damagePerBlock = d; }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    private boolean isWithinBounds(double x1, double z1, double x2, double z2) {
        return x2 > getMinX() && x1 < getMaxX() && z2 > getMinZ() && z1 < getMaxZ();
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ, box.maxX - 1.0E-5, box.maxZ - 1.0E-5);
    }
}
