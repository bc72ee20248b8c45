/*
 * Locates the nearest structure matching a registry id, a path or a #-prefixed tag around a
 * divination task's owner. It does this in one call by delegating to the chunk generator's
 * map-structure search. The target becomes a set of structure holders, and the radius becomes a
 * number of placement rings based on the tightest random-spread spacing among them. A hit beyond
 * the radius is discarded. Every call that reaches the generator reports at least the task's
 * remaining budget as consumed, whether or not it finds anything.
 */
package net.prinovan.lotm.divination.strategy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;

public class StructureSearchStrategy implements SearchStrategy{

    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) return new SearchStepResult(0, null);
        String key = task.query.targetKey();
        ResourceLocation rl;
        try {
            // A leading # is stripped before parsing; a null or unparsable key is caught here and
            // reports zero steps.
            rl = ResourceLocation.parse(key.startsWith("#") ? key.substring(1) : key);
        } catch (Exception e) {
            return new SearchStepResult(0, null);
        }

        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        HolderSet<Structure> searchSet = resolveSearchSet(key, rl, registry);
        if (searchSet == null || searchSet.size() == 0) {
            LOTM.LOGGER.debug("Divination locate STRUCTURE [{}]: no matching registry entries", key);
            return new SearchStepResult(task.remainingBudget, null);
        }

        ServerPlayer owner = TestingPlayerRegistry.resolve(level, task.ownerId);
        if (owner == null) return new SearchStepResult(1, null);
        BlockPos origin = owner.blockPosition();
        int radius = Math.max(1, task.query.radius());

        // Derive how many placement rings the generator must search to cover the radius
        int minSpacing = Integer.MAX_VALUE;
        for (Holder<Structure> structure : searchSet) {
            for (StructurePlacement placement : level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure)) {
                if (placement instanceof RandomSpreadStructurePlacement spread) {
                    minSpacing = Math.min(minSpacing, Math.max(1, spread.spacing()));
                }
            }
        }
        // Spacing is in chunks, so one ring spans 16 * spacing blocks. A radius of 1000 with
        // spacing 32 gives ceil(1000 / 512) = 2 rings, capped at 100. With no random-spread
        // placement, the generator gets 0.
        int rings = minSpacing == Integer.MAX_VALUE ? 0 : Math.min(100, Mth.ceil(radius / (16.0 * minSpacing)));

        ChunkGenerator generator = level.getChunkSource().getGenerator();
        BlockPos found = null;
        try {
            var located = generator.findNearestMapStructure(level, searchSet, origin, rings, false);
            if (located != null) {
                BlockPos pos = located.getFirst();
                // Only the horizontal distance is checked. A hit 600 blocks east and 800 north is
                // exactly 1000 away, so it is kept for a radius of 1000.
                double dx = pos.getX() - origin.getX();
                double dz = pos.getZ() - origin.getZ();
                if (dx * dx + dz * dz <= (double) radius * radius) found = pos;
            }
        } catch (Exception e) {
            LOTM.LOGGER.warn("Divination locate STRUCTURE [{}]: generator lookup failed", key, e);
        }
        if (found != null) {
            found = applyPlaceholderHeight(level, found);
            LOTM.LOGGER.debug("Divination locate STRUCTURE [{}]: generator returned {} (radius={})", key, found, radius);
        } else {
            LOTM.LOGGER.debug("Divination locate STRUCTURE [{}]: generator returned no result within radius {}", key, radius);
        }
        // Found or not, the reported consumption is the larger of this step's budget and the
        // task's remaining budget.
        return new SearchStepResult(Math.max(stepBudget, task.remainingBudget), found);
    }

    // Positions at the bottom of the world or at y=0 are lifted to a visible height
    private BlockPos applyPlaceholderHeight(ServerLevel level, BlockPos pos) {
        // A y at or below one block above the world bottom, or exactly 0, becomes max(100, sea
        // level + 20), clamped into the build range.
        int placeholderThreshold = level.getMinBuildHeight() + 1;
        int y = pos.getY();
        if (y > placeholderThreshold && y != 0) return pos;
        int baseline = Math.max(100, level.getSeaLevel() + 20);
        int clamped = Mth.clamp(baseline, level.getMinBuildHeight() + 8, level.getMaxBuildHeight() - 4);
        return new BlockPos(pos.getX(), clamped, pos.getZ());
    }

    /**
     * Tries, in order: a #tag, the exact structure id, every structure in any namespace whose path
     * matches ignoring case, and finally the id read as a tag name. It returns null when the tag
     * does not exist. A bare name parses into the minecraft namespace, so the path pass is what
     * reaches entries in other namespaces.
     */
    @Nullable
    private HolderSet<Structure> resolveSearchSet(String key, ResourceLocation rl, Registry<Structure> registry) {
        if (key.startsWith("#")) {
            try {
                ResourceLocation tagLocation = ResourceLocation.parse(key.substring(1));
                TagKey<Structure> tagKey = TagKey.create(Registries.STRUCTURE, tagLocation);
                return registry.getTag(tagKey).orElse(null);
            } catch (Exception ignored) {}
            return null;
        }
        var structureKey = ResourceKey.create(Registries.STRUCTURE, rl);
        var direct = registry.getHolder(structureKey);
        if (direct.isPresent()) return HolderSet.direct(direct.get());

        List<Holder.Reference<Structure>> matches = new ArrayList<>();
        for (Holder.Reference<Structure> holder : registry.holders().toList()) {
            holder.unwrapKey().ifPresent(candidateKey -> {
                if (candidateKey.location().getPath().equalsIgnoreCase(rl.getPath())) matches.add(holder);
            });
        }
        if (!matches.isEmpty()) return HolderSet.direct(matches);

        TagKey<Structure> fallbackTag = TagKey.create(Registries.STRUCTURE, rl);
        return registry.getTag(fallbackTag).orElse(null);
    }
}
