/*
 * Finds an entity of a requested type for a divination task in one call. It first probes small
 * boxes along the task's stored look direction from the owner's eyes, then scans a cube around the
 * owner for the nearest match. Both passes accept a type id that equals the target key in full, by
 * path, or as that path under the minecraft namespace, ignoring case. Both skip living entities
 * that the task manager says cannot be located. A hit records the entity's network id on the task
 * and returns its block position.
 */
package net.prinovan.lotm.divination.strategy;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;
import net.prinovan.lotm.util.BeyonderUtil;

public class EntitySearchStrategy implements SearchStrategy{
    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) return new SearchStepResult(0, null);
        ServerPlayer owner = TestingPlayerRegistry.resolve(level, task.ownerId);
        if (owner == null) return new SearchStepResult(0, null);

        // First march along the initial look direction, then fall back to an area scan
        try {
            Vec3 eye = owner.getEyePosition(1.0f);
            Vec3 look = task.initialLookDir;
            // Each probe costs one step, and t advances by 0.5 from 0 up to min(32, radius). A
            // radius of 10 gives up to 21 probes, and the loop also stops once the step budget is
            // spent.
            double maxCheck = Math.min(32, task.query.radius());
            double step = 0.5;
            int consumed = 0;
            for (double t = 0; t <= maxCheck && consumed < stepBudget; t += step) {
                double cx = eye.x + look.x * t;
                double cy = eye.y + look.y * t;
                double cz = eye.z + look.z * t;
                AABB aabb = new AABB(cx - 0.5, cy - 0.5, cz - 0.5, cx + 0.5, cy + 0.5, cz + 0.5);
                List<Entity> found = BeyonderUtil.getEntitiesInArea(owner, Entity.class, level, aabb);
                consumed++;
                for (Entity e : found) {
                    ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
                    if (key == null) continue;
                    String targetKey = task.query.targetKey();
                    if (key.toString().equalsIgnoreCase(targetKey)
                            || key.getPath().equalsIgnoreCase(targetKey)
                            || ("minecraft:" + key.getPath()).equalsIgnoreCase(targetKey)) {
                        // Non-living entities match on type alone, while living ones must also
                        // pass canLocateEntity. Unlike the area scan, this pass does not exclude
                        // the owner.
                        if (!(e instanceof LivingEntity living) || DivinationTaskManager.instance().canLocateEntity(owner, living)) {
                            task.foundEntityId = e.getId();
                            return new SearchStepResult(consumed, e.blockPosition());
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Any throw during the march, including one from a null look direction, falls through to
        // this scan. The box is the owner's block inflated by the radius, so its corners reach
        // past the radius.
        String targetKey = task.query.targetKey();
        double radius = task.query.radius();
        Vec3 origin = owner.position();
        List<Entity> candidates = BeyonderUtil.getEntitiesInArea(owner, Entity.class, level,
                new AABB(owner.blockPosition()).inflate(radius));
        candidates.removeIf(e -> e == owner || !matchesKey(e, targetKey));
        candidates.sort((a, b) -> Double.compare(a.position().distanceToSqr(origin), b.position().distanceToSqr(origin)));
        for (Entity e : candidates) {
            if (e instanceof LivingEntity living && !DivinationTaskManager.instance().canLocateEntity(owner, living)) continue;
            task.foundEntityId = e.getId();
            return new SearchStepResult(1, e.blockPosition());
        }
        // Without a match, the step reports the task's whole remaining budget, at least 1, as
        // consumed.
        return new SearchStepResult(Math.max(1, task.remainingBudget), null);
    }

    private static boolean matchesKey(Entity entity, @Nullable String targetKey) {
        if (targetKey == null) return false;
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key != null && (key.toString().equalsIgnoreCase(targetKey)
                || key.getPath().equalsIgnoreCase(targetKey)
                || ("minecraft:" + key.getPath()).equalsIgnoreCase(targetKey));
    }
}
