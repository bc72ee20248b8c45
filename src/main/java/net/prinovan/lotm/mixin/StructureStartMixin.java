/*
 * Whenever part of a structure is placed into a chunk during world generation, looks up whether a
 * StructureSpawnHandler exists for that structure. If one does, it records the structure's centre
 * as pending in the level's StructureSpawnSavedData, unless that centre is already marked as
 * spawned. Later spawn logic presumably reads this saved data.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.prinovan.lotm.world.worlddata.StructureSpawnHandler;
import net.prinovan.lotm.world.worlddata.StructureSpawnSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public class StructureStartMixin {

    /**
     * Injected at TAIL, so it runs after the chunk's pieces have been placed.
     */
    @Inject(
        method = "placeInChunk",
        at = @At("TAIL")
    )
    private void onStructurePlaced(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, CallbackInfo ci) {
            // Only a WorldGenRegion exposes the owning ServerLevel that the saved data is stored
            // on. Other WorldGenLevel kinds are ignored.
            if (level instanceof WorldGenRegion region) {
                ServerLevel serverLevel = region.getLevel();
                StructureStart self = (StructureStart) (Object) this;
                // The centre of the whole structure's bounding box is the key, not the chunk. The
                // same structure therefore maps to one position however many chunks it spans.
                BlockPos center = self.getBoundingBox().getCenter();
                // Resolves the structure's registry id, which is needed both to find a handler and
                // to store with the pending entry.
                ResourceLocation structureId = serverLevel.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(self.getStructure());
                // A structure that is not in the registry cannot be matched to a handler, so it is
                // skipped.
                if (structureId == null) {
                    return;
                }
                StructureSpawnHandler.getFor(structureId).ifPresent(handler -> {
                    StructureSpawnSavedData savedData = StructureSpawnSavedData.get(serverLevel);
                    // A centre that has already spawned is not re-queued, even though placement
                    // can reach this point once per chunk the structure covers.
                    if (savedData.hasSpawned(center)) {
                        return;
                    }
                    savedData.markPending(center, structureId);
                });
            }
        }
}
