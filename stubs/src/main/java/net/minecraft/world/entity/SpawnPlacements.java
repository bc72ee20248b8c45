// Stand-in for the host's net.minecraft.world.entity.SpawnPlacements: where each entity type may spawn and the rule it checks.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    public static <T extends Entity> void register(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        // Entries are only stored: unlike the game, nothing here looks them up or runs the
        // predicate.
        DATA.put(type, new Data(placement, heightmap, predicate));
    }

    record Data(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }

    public enum Type {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA
    }
}
