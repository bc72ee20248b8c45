// Stand-in for the host's net.minecraft.world.entity.projectile.ProjectileUtil: finds what a moving entity or a look ray hits first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        return getHitResultOnMoveVector(projectile, filter, ClipContext.Block.COLLIDER);
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter, ClipContext.Block clip) {
        Vec3 motion = projectile.getDeltaMovement();
        return getHitResult(projectile.position(), projectile, filter, motion, projectile.level(), 0.3F, clip);
    }

    public static HitResult getHitResultOnViewVector(Entity entity, Predicate<Entity> filter, double distance) {
        Vec3 view = entity.getViewVector(0.0F).scale(distance);
        return getHitResult(entity.getEyePosition(), entity, filter, view, entity.level(), 0.0F, ClipContext.Block.COLLIDER);
    }

    private static HitResult getHitResult(Vec3 from, Entity entity, Predicate<Entity> filter, Vec3 motion, Level level, float inflate, ClipContext.Block clip) {
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, clip, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        HitResult entityHit = getEntityHitResult(level, entity, from, to, entity.getBoundingBox().expandTowards(motion).inflate(1.0), filter, inflate);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F);
    }

    /** The nearest entity (passing the filter) whose box, grown by inflate, the segment from-to passes through. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity candidate : level.getEntities(projectile, box, filter)) {
            AABB bb = candidate.getBoundingBox().inflate(inflate);
            Optional<Vec3> clip = bb.clip(from, to);
            if (bb.contains(from)) {
                found = candidate;
                foundAt = from;
                best = 0.0;
            } else if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    found = candidate;
                    foundAt = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }

    /** The nearest entity along the ray from-to within maxDistanceSqr, as the game's pick does. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity candidate : shooter.level().getEntities(shooter, box, filter)) {
            AABB bb = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> clip = bb.clip(from, to);
            if (bb.contains(from)) {
                if (best >= 0.0) {
                    found = candidate;
                    foundAt = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                // Unlike the game's version, this stub has no check against the shooter's root
                // vehicle, so an entity riding with the shooter can be picked like any other.
                if (d < best || best == 0.0 && found == null) {
                    best = d;
                    found = candidate;
                    foundAt = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }

    public static void rotateTowardsMovement(Entity entity, float factor) {
        Vec3 motion = entity.getDeltaMovement();
        if (motion.lengthSqr() == 0.0) {
            return;
        }
        double horizontal = motion.horizontalDistance();
        entity.setYRot((float) (Mth.atan2(motion.z, motion.x) * 180.0F / (float) Math.PI) + 90.0F);
        entity.setXRot((float) (Mth.atan2(horizontal, motion.y) * 180.0F / (float) Math.PI) - 90.0F);
        while (entity.getXRot() - entity.xRotO < -180.0F) {
            entity.xRotO -= 360.0F;
        }
        while (entity.getXRot() - entity.xRotO >= 180.0F) {
            entity.xRotO += 360.0F;
        }
        while (entity.getYRot() - entity.yRotO < -180.0F) {
            entity.yRotO -= 360.0F;
        }
        while (entity.getYRot() - entity.yRotO >= 180.0F) {
            entity.yRotO += 360.0F;
        }
        entity.setXRot(Mth.lerp(factor, entity.xRotO, entity.getXRot()));
        entity.setYRot(Mth.lerp(factor, entity.yRotO, entity.getYRot()));
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Predicate<Item> isWeapon) {
        return isWeapon.test(shooter.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
