/*
 * Helpers shared by the overlays. getEntityLookedAt casts a ray from the player's eyes along the
 * look direction and asks getEntityHitResult for the nearest living, pickable entity whose box the
 * ray enters. Candidates come from a box swept along the look direction. getEntitySkin then
 * supplies a texture to draw for the result.
 */
package net.prinovan.lotm.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

public class OverlayUtil {
    protected static EntityHitResult getEntityHitResult(Player player, Vec3 eyePosition, Vec3 reachVec) {
        EntityHitResult closestHit = null;
        double closestDistance = Double.MAX_VALUE;

        Vec3 lookNormalized = player.getLookAngle();
        // The candidate box always reaches 10 blocks, independent of the ray end passed in. The
        // callers shown also pass 10.
        double reachDistance = 10;
        AABB searchBox = player.getBoundingBox()
                .expandTowards(lookNormalized.scale(reachDistance))
                .inflate(1.0);

        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(player, searchBox)) {
            if (!(entity instanceof LivingEntity) || !entity.isPickable()) continue;

            // clip gives the point where the eye-to-reach segment enters the box, or empty when it
            // misses.
            Vec3 intersectedAt = entity.getBoundingBox().clip(eyePosition, reachVec).orElse(null);
            if (intersectedAt != null) {
                // Squared distances sort the same as real distances, so the nearest hit wins
                // without a square root.
                double distanceToEntity = eyePosition.distanceToSqr(intersectedAt);
                if (distanceToEntity < closestDistance) {
                    closestDistance = distanceToEntity;
                    closestHit = new EntityHitResult(entity, intersectedAt);
                }
            }
        }
        return closestHit;
    }


    protected static LivingEntity getEntityLookedAt(Player player, double reach) {
        Vec3 eyePosition = player.getEyePosition();
        Vec3 lookVector = player.getLookAngle();
        Vec3 reachVector = eyePosition.add(lookVector.scale(reach));

        EntityHitResult hitResult = getEntityHitResult(player, eyePosition, reachVector);

        if (hitResult != null && hitResult.getEntity() instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        return null;
    }

    protected static ResourceLocation getEntitySkin(LivingEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity instanceof Player player) {
            // Players use the skin texture from the skin manager for their game profile.
            return minecraft.getSkinManager().getInsecureSkin(player.getGameProfile()).texture();
        } else {
            EntityRenderer<? super LivingEntity> renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
            try {
                return renderer.getTextureLocation(entity);
            } catch (Exception e) {
                // Any exception from the renderer lookup returns this fallback. That includes a
                // null renderer, whose call throws inside the try.
                return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/unknown_pack.png");
            }
        }
    }
}
