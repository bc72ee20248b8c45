/*
 * Tracks, per server level, structure centres that still need a mob-spawn handler run and those
 * already handled, and keeps both across restarts. Positions are queued with markPending.
 * onChunkLoad later picks up each pending entry whose block lies in the chunk being loaded,
 * resolves the structure from the registry, and runs the matching StructureSpawnHandler with the
 * structure start found at that position. It then moves the position into the spawned set through
 * markSpawned. get fetches the level's instance, loading the stored tag or starting empty.
 */
package net.prinovan.lotm.world.worlddata;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.jetbrains.annotations.NotNull;

public class StructureSpawnSavedData extends SavedData {
    /**
     * Positions already handled; they stay here after their pending entry is removed, so
     * hasSpawned keeps answering true.
     */
    private final Set<BlockPos> spawnedPositions = new HashSet<>();
    /**
     * Maps a structure centre to its structure registry id until the chunk holding that centre
     * loads and the entry is processed.
     */
    private final Map<BlockPos, ResourceLocation> pendingSpawns = new HashMap<>();
    private static final String NAME = "structure_mob_spawns";

    /**
     * Returns the level's single instance stored under NAME, built with the no-argument
     * constructor on first use or through load when a saved tag exists.
     */
    public static StructureSpawnSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(StructureSpawnSavedData::new, (tag, registries) -> load(tag), null),
                NAME
        );
    }

    public boolean hasSpawned(BlockPos pos) {
        return spawnedPositions.contains(pos);
    }

    public void markPending(BlockPos pos, ResourceLocation structureId) {
        pendingSpawns.put(pos, structureId);
        setDirty();
    }

    /**
     * Moves the position from pending to spawned, and setDirty makes the data storage write the
     * change on its next save.
     */
    public void markSpawned(BlockPos pos) {
        pendingSpawns.remove(pos);
        spawnedPositions.add(pos);
        setDirty();
    }

    /**
     * Callers get a read-only view, so the map changes only through markPending and markSpawned;
     * the view still reflects those later changes.
     */
    public Map<BlockPos, ResourceLocation> getPendingSpawns() {
        return Collections.unmodifiableMap(pendingSpawns);
    }

    public static StructureSpawnSavedData load(CompoundTag tag) {
        StructureSpawnSavedData data = new StructureSpawnSavedData();

        // Each long is turned back into a position with BlockPos.of, the inverse of the asLong
        // packing used in save.
        ListTag spawned = tag.getList("spawned", 4); // LongTag
        for (Tag value : spawned) {
            data.spawnedPositions.add(BlockPos.of(((LongTag) value).getAsLong()));
        }

        ListTag pending = tag.getList("pending", 10); // CompoundTag
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag entry = pending.getCompound(i);
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            ResourceLocation id = ResourceLocation.parse(entry.getString("id"));
            data.pendingSpawns.put(pos, id);
        }

        return data;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.Provider registries) {
        ListTag spawned = new ListTag();
        for (BlockPos pos : spawnedPositions) {
            spawned.add(LongTag.valueOf(pos.asLong()));
        }
        tag.put("spawned", spawned);

        ListTag pending = new ListTag();
        for (Map.Entry<BlockPos, ResourceLocation> entry : pendingSpawns.entrySet()) {
            CompoundTag compound = new CompoundTag();
            compound.putLong("pos", entry.getKey().asLong());
            compound.putString("id", entry.getValue().toString());
            pending.add(compound);
        }
        tag.put("pending", pending);

        return tag;
    }

    /**
     * Runs for every chunk load, so it returns before any filtering when on the client or when
     * nothing is pending.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel serverLevel) {

            StructureSpawnSavedData savedData = StructureSpawnSavedData.get(serverLevel);
            if (savedData.getPendingSpawns().isEmpty()) {
                return;
            }

            ChunkPos chunkPos = event.getChunk().getPos();
            // An entry matches when its block lies in the loaded chunk: a centre at x 33, z -1
            // falls in chunk (2, -1), because ChunkPos divides block coordinates by 16 rounding
            // down. Copying the matches into a list first lets markSpawned remove entries from
            // pendingSpawns while this loop runs.
            List<Map.Entry<BlockPos, ResourceLocation>> toProcess = savedData.getPendingSpawns().entrySet().stream()
                    .filter(pendingEntry -> new ChunkPos(pendingEntry.getKey()).equals(chunkPos))
                    .toList();

            for (Map.Entry<BlockPos, ResourceLocation> entry : toProcess) {
                BlockPos center = entry.getKey();
                ResourceLocation structureId = entry.getValue();
                Structure structure = serverLevel.registryAccess()
                        .registryOrThrow(Registries.STRUCTURE)
                        .get(structureId);
                // An id missing from the structure registry is marked spawned so it is not looked
                // up again on every load.
                if (structure == null) {
                    savedData.markSpawned(center);
                    continue;
                }

                // With no handler for the id, the entry stays pending and is checked again the
                // next time this chunk loads. markSpawned runs only after handle returns, so an
                // exception in the handler leaves the position pending.
                StructureSpawnHandler.getFor(structureId).ifPresent(handler -> {
                    StructureStart start = serverLevel.structureManager().getStructureWithPieceAt(center, structure);
                    handler.handle(serverLevel, center, start);
                    savedData.markSpawned(center);
                });
            }
        }
    }
}
