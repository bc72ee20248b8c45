// Stand-in for the host's net.minecraft.world.level.biome.MobSpawnSettings: which mobs a biome spawns, by category, with weights and group sizes.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new Builder().build();

    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        WeightedRandomList<SpawnerData> list = spawners.get(category);
        return list != null ? list : WeightedRandomList.create();
    }

    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        /**
         * The game's SpawnerData swaps a type of category MISC for the pig; this stub keeps any
         * type as given.
         */
        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this(type, Weight.of(weight), minCount, maxCount);
        }

        public SpawnerData(EntityType<?> type, Weight weight, int minCount, int maxCount) {
            super(weight);
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public String toString() {
            return EntityType.getKey(type) + "*(" + minCount + "-" + maxCount + "):" + getWeight();
        }
    }

    /**
     * Unlike the game's builder, this one has no way to add spawns, so every settings it builds
     * lists no mobs for any category.
     */
    public static class Builder {
        private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

        public MobSpawnSettings build() {
            Map<MobCategory, WeightedRandomList<SpawnerData>> out = new EnumMap<>(MobCategory.class);
            for (Map.Entry<MobCategory, List<SpawnerData>> e : spawners.entrySet()) out.put(e.getKey(), WeightedRandomList.create(e.getValue()));
            return new MobSpawnSettings(out);
        }
    }
}
