package net.prinovan.lotm.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Aim helpers for things an entity fires from its body.
 */
public final class RotationUtil {

    private RotationUtil() {
    }

    /**
     * A unit vector from the entity toward what it aims at: a mob with a living target aims at the
     * middle of that target, so the shot does not depend on how far its head has turned; anything
     * else uses its own look direction.
     */
    public static Vec3 getTargetAdjustedLookAngle(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            // A target in another dimension has coordinates unrelated to the mob's, so only a live
            // target in the same level is aimed at.
            if (target != null && target.isAlive() && target.level() == mob.level()) {
                Vec3 from = mob.getEyePosition();
                // position() is at the feet. Adding half the bounding-box height aims at the
                // middle, e.g. 0.9 up for a target 1.8 tall.
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
                Vec3 toward = to.subtract(from);
                // A target inside the mob's eye gives no direction; the look vector is used then.
                if (toward.lengthSqr() > 1.0E-6) {
                    return toward.normalize();
                }
            }
        }
        return entity.getLookAngle();
    }
}
