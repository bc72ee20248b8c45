// Stand-in for the host's net.minecraft.world.level.EntityGetter: finds entities and players in a box, by class, predicate or distance.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    default List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(cls), box, predicate);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> !e.isSpectator());
    }

    default Player getNearestPlayer(double x, double y, double z, double maxDist, Predicate<Entity> predicate) {
        double best = -1.0;
        Player nearest = null;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDist < 0.0 || d < maxDist * maxDist) && (best == -1.0 || d < best)) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    default Player getNearestPlayer(Entity entity, double maxDist) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDist, false);
    }

    default Player getNearestPlayer(double x, double y, double z, double maxDist, boolean creativeToo) {
        // Here true keeps creative players (skipping only spectators) and false skips both, so
        // getNearestPlayer(entity, dist) skips creative players; the game maps the flag the other
        // way, with true choosing NO_CREATIVE_OR_SPECTATOR.
        Predicate<Entity> p = creativeToo ? EntitySelector.NO_SPECTATORS : EntitySelector.NO_CREATIVE_OR_SPECTATOR;
        return getNearestPlayer(x, y, z, maxDist, p);
    }

    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (uuid != null && uuid.equals(p.getUUID())) return p;
        }
        return null;
    }

    default <T extends LivingEntity> T getNearestEntity(List<? extends T> entities, TargetingConditions conditions, LivingEntity source, double x, double y, double z) {
        double best = -1.0;
        T nearest = null;
        for (T e : entities) {
            if (!conditions.test(source, e)) continue;
            double d = e.distanceToSqr(x, y, z);
            if (best == -1.0 || d < best) {
                best = d;
                nearest = e;
            }
        }
        return nearest;
    }

    default <T extends LivingEntity> T getNearestEntity(Class<? extends T> cls, TargetingConditions conditions, LivingEntity source, double x, double y, double z, AABB box) {
        return getNearestEntity(new ArrayList<T>(getEntitiesOfClass(cls, box, e -> true)), conditions, source, x, y, z);
    }
}
