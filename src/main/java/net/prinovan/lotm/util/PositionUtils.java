package net.prinovan.lotm.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position queries around a block position.
 */
public final class PositionUtils {

    private PositionUtils() {
    }

    /**
     * Entities of the class whose position lies within {@code radius} blocks of the centre of the
     * block. The box query is cut down to a sphere, so corners of the box are left out.
     */
    public static <T extends Entity> List<T> getEntitiesInRadius(ServerLevel level, BlockPos center, Class<T> type, int radius) {
        // Distances are measured from the block centre: (0, 64, 0) gives (0.5, 64.5, 0.5).
        Vec3 middle = Vec3.atCenterOf(center);
        // The one-block box grows by radius on every side, so it holds the whole sphere.
        AABB box = new AABB(center).inflate(radius);
        // Cast before multiplying, so a large radius cannot overflow int.
        double maxSqr = (double) radius * radius;
        return level.getEntitiesOfClass(type, box, entity -> entity.position().distanceToSqr(middle) <= maxSqr);
    }
}
