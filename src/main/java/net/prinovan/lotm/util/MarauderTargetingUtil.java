/*
 * Finds the player, or the non-player living entity, that a server player is aiming at. Each
 * finder first casts a ray from the eye along the look vector, cut short at the first solid block,
 * and tests entity boxes inflated by AIM_INFLATION. If that hit is missing, out of range or not in
 * line of sight, it falls back to the nearest in-range candidate whose direction lies within the
 * AIM_CONE cone and that can be seen. Null means neither step found anything.
 */
package net.prinovan.lotm.util;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MarauderTargetingUtil {
    private static final float AIM_INFLATION = 1.0f;
    /**
     * Cosine threshold on the angle between the look vector and the direction to the target: 0.95
     * is a half-angle of about 18 degrees.
     */
    private static final double AIM_CONE = 0.95;

    private static Vec3 clipToTerrain(ServerPlayer player, Vec3 eyePos, Vec3 reachVec) {
        HitResult blockHit = player.level().clip(
                new ClipContext(eyePos, reachVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        // Fluids are ignored and only collision shapes stop the ray, so a target behind glass or
        // water can still be reached.
        return blockHit.getType() == HitResult.Type.MISS ? reachVec : blockHit.getLocation();
    }

    private static boolean canSee(ServerPlayer player, LivingEntity target) {
        return player.hasLineOfSight(target);
    }

    public static Player findPlayerTarget(ServerPlayer player, double range) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // Shortening the reach to the first block keeps the ray from selecting entities behind
        // walls.
        Vec3 reachVec = clipToTerrain(player, eyePos, eyePos.add(lookVec.scale(range)));

        AABB searchBox = player.getBoundingBox().inflate(range);
        Predicate<net.minecraft.world.entity.Entity> filter = entity -> entity instanceof Player && entity != player && entity.isAlive();

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, eyePos, reachVec, searchBox, filter, AIM_INFLATION);

        if (hit != null && hit.getEntity() instanceof Player target) {
            // A player ray hit is range-checked by eye-to-eye distance, while the fallback loop
            // below uses distanceTo between entity positions.
            Vec3 toTarget = target.getEyePosition().subtract(eyePos);
            double dist = toTarget.length();
            if (dist <= range && canSee(player, target)) {
                return target;
            }
        }

        Player closest = null;
        // Starting one past range makes any in-range candidate replace it. The strict >= test
        // keeps the first of equally distant candidates.
        double closestDist = range + 1.0;
        // Scans every player in the level rather than the search box, then filters by distance.
        for (Player p : player.level().players()) {
            if (p == player || !p.isAlive()) continue;
            double dist = player.distanceTo(p);
            if (dist > range || dist >= closestDist) continue;

            Vec3 toTarget = p.getEyePosition().subtract(eyePos).normalize();
            double dot = toTarget.dot(lookVec);
            if (dot > AIM_CONE && canSee(player, p)) {
                closest = p;
                closestDist = dist;
            }
        }
        return closest;
    }

    public static net.minecraft.world.entity.LivingEntity findMobTarget(ServerPlayer player, double range) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 reachVec = clipToTerrain(player, eyePos, eyePos.add(lookVec.scale(range)));

        AABB searchBox = player.getBoundingBox().inflate(range);
        Predicate<net.minecraft.world.entity.Entity> filter = e -> e instanceof net.minecraft.world.entity.LivingEntity
                && e != player && e.isAlive() && !(e instanceof Player);

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, eyePos, reachVec, searchBox, filter, AIM_INFLATION);

        if (hit != null && hit.getEntity() instanceof net.minecraft.world.entity.LivingEntity target) {
            if (player.distanceTo(target) <= range && canSee(player, target)) {
                return target;
            }
        }

        net.minecraft.world.entity.LivingEntity closest = null;
        double closestDist = range + 1.0;
        // Unlike the player finder, this fallback only considers entities in the search box. The
        // cast relies on the filter admitting only LivingEntity.
        for (net.minecraft.world.entity.Entity e : BeyonderUtil.getOtherEntitiesInArea(player, searchBox, filter)) {
            net.minecraft.world.entity.LivingEntity living = (net.minecraft.world.entity.LivingEntity) e;
            double dist = player.distanceTo(living);
            if (dist > range || dist >= closestDist) continue;

            Vec3 toTarget = living.getEyePosition().subtract(eyePos).normalize();
            if (toTarget.dot(lookVec) > AIM_CONE && canSee(player, living)) {
                closest = living;
                closestDist = dist;
            }
        }
        return closest;
    }
}
