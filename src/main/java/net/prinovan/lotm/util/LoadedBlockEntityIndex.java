/*
 * Keeps a per-dimension registry of loaded block entities of one type, fed by add and remove, and
 * lets callers fetch the ones present in a given ServerLevel. The maps and sets are concurrent, so
 * get can iterate while other threads register or unregister entries. Each call to get builds a
 * fresh list and prunes stale entries as it goes.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LoadedBlockEntityIndex<T extends BlockEntity> {
    private final Map<ResourceKey<Level>, Set<T>> byDimension = new ConcurrentHashMap<>();

    public void add(T blockEntity) {
        // Block entities whose level is not a ServerLevel, including those with no level yet, are
        // ignored.
        if (blockEntity.getLevel() instanceof ServerLevel serverLevel) {
            byDimension
                .computeIfAbsent(serverLevel.dimension(), key -> ConcurrentHashMap.newKeySet())
                .add(blockEntity);
        }
    }

    public void remove(T blockEntity) {
        if (blockEntity.getLevel() instanceof ServerLevel serverLevel) {
            Set<T> loaded = byDimension.get(serverLevel.dimension());
            if (loaded != null) {
                loaded.remove(blockEntity);
            }
        }
    }

    public List<T> get(ServerLevel level) {
        Set<T> loaded = byDimension.get(level.dimension());
        // An absent dimension and an empty one both return the same immutable empty list.
        if (loaded == null || loaded.isEmpty()) {
            return List.of();
        }

        // Block lookups are only done when called on the server thread
        boolean canVerifyPosition = level.getServer().isSameThread();
        List<T> snapshot = new ArrayList<>(loaded.size());
        Iterator<T> it = loaded.iterator();
        while (it.hasNext()) {
            T blockEntity = it.next();
            // Removed entries, and ones whose level is no longer this exact instance, are deleted
            // from the shared set rather than only skipped.
            if (blockEntity.isRemoved() || blockEntity.getLevel() != level) {
                it.remove();
                continue;
            }

            if (canVerifyPosition && !isStillStanding(level, blockEntity)) {
                it.remove();
                continue;
            }

            snapshot.add(blockEntity);
        }
        return snapshot;
    }

    private static boolean isStillStanding(ServerLevel level, BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // An entry in an unloaded chunk is kept, since checking it would need that chunk's block
        // data. A loaded position must hold this exact instance, so a block entity that has been
        // replaced fails the check.
        return !level.isLoaded(pos) || level.getBlockEntity(pos) == blockEntity;
    }
}
