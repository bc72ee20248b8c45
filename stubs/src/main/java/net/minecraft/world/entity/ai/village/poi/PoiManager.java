// Stand-in for the host's net.minecraft.world.entity.ai.village.poi.PoiManager: a level's points of interest by position, searched by type, chunk or distance.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    /**
     * Always empty here, as nothing adds records; the real manager returns its stored points.
     */
    public Stream<PoiRecord> getInChunk(Predicate<Holder<PoiType>> type, ChunkPos chunk, Occupancy occupancy) {
        return records.values().stream()
                .filter(r -> (r.getPos().getX() >> 4) == chunk.x && (r.getPos().getZ() >> 4) == chunk.z)
                .filter(r -> type.test(r.getPoiType()) && occupancy.getTest().test(r));
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(r -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) {
            this.test = test;
        }

        public Predicate<? super PoiRecord> getTest() {
            return test;
        }
    }
}
