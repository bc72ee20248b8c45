// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent: mod-bus event in which mods set where their entity types may spawn; each registration goes straight into SpawnPlacements.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    /** Rules registered during this event, so AND and OR can combine with an earlier one. */
    private final Map<EntityType<?>, SpawnPlacements.SpawnPredicate<?>> predicates = new HashMap<>();

    public RegisterSpawnPlacementsEvent() {
    }

    /**
     * REPLACE sets the type's rule; AND and OR combine the new predicate with a rule registered
     * earlier in this event (with none, the new predicate is used alone).
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
                                            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                            Operation operation) {
        SpawnPlacements.SpawnPredicate<T> earlier = (SpawnPlacements.SpawnPredicate<T>) predicates.get(entityType);
        SpawnPlacements.SpawnPredicate<T> rule = predicate;
        if (earlier != null && operation == Operation.AND) {
            rule = (type, level, spawnType, pos, random) -> earlier.test(type, level, spawnType, pos, random)
                    && predicate.test(type, level, spawnType, pos, random);
        } else if (earlier != null && operation == Operation.OR) {
            rule = (type, level, spawnType, pos, random) -> earlier.test(type, level, spawnType, pos, random)
                    || predicate.test(type, level, spawnType, pos, random);
        }
        predicates.put(entityType, rule);
        SpawnPlacements.register(entityType, placementType, heightmap, rule);
    }

    public enum Operation {
        AND, OR, REPLACE
    }
}
