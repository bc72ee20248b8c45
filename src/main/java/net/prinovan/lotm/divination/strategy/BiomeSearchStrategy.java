/*
 * Searches outward from the owner's current block column for a biome whose registry id string
 * equals the query's target key. The work is spread over repeated step calls. Each call resolves
 * the owner again and re-centres on their current X and Z. The ring radius and the position within
 * the ring persist in fields between calls, so one instance serves one search. The centre column
 * is tested first, then rings of points whose radius grows by 8 plus a random 0–7 after each full
 * lap, until a match, an exhausted budget or a radius beyond the query radius.
 */
package net.prinovan.lotm.divination.strategy;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;

public class BiomeSearchStrategy implements SearchStrategy {
    /**
     * Zero means the centre column has not been tested yet; afterwards it holds the radius of the
     * ring being walked.
     */
    private int currentRadius = 0;
    /**
     * Index of the next point on the current ring, kept between calls so a budget-limited call
     * resumes mid-ring.
     */
    private int ringIndex = 0;
    private final int radiusStep = 8;

    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) return new SearchStepResult(0, null);
        String targetKey = task.query.targetKey();
        if (targetKey == null || targetKey.isEmpty()) {
            return new SearchStepResult(0, null);
        }
        ServerPlayer owner = TestingPlayerRegistry.resolve(level, task.ownerId);

        // An unresolved owner ends the call with zero steps spent and leaves the search state
        // untouched for a later call.
        if (owner == null) {
            return new SearchStepResult(0, null);
        }

        int steps = 0;
        int centerX = owner.getBlockX();
        int centerZ = owner.getBlockZ();

        // If just starting, check the player's current biome first
        if (currentRadius == 0) {
            if (steps < stepBudget) {
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, centerX, centerZ);
                BlockPos pos = applyPlaceholderHeight(level, new BlockPos(centerX, surfaceY, centerZ));
                // A biome holder without a registry key gives null, which never matches.
                ResourceKey<Biome> biomeKey = level.getBiome(pos).unwrapKey().orElse(null);
                steps++;
                if (biomeKey != null && biomeKey.location().toString().equals(targetKey)) {
                    return new SearchStepResult(steps, pos);
                }
            }
            currentRadius = radiusStep; // Move to first ring
            ringIndex = 0;
        }

        while (steps < stepBudget) {
            // Points per ring scale with circumference so neighbouring samples stay about
            // radiusStep blocks apart, with a floor of 8: radius 8 gives 2π·8/8 ≈ 6.28 → 6, raised
            // to 8; radius 40 gives 31.
            int ringPointCount = Math.max(8, (int)(2 * Math.PI * currentRadius / (double) radiusStep));
            if (ringPointCount <= 0) ringPointCount = 8;
            while (ringIndex < ringPointCount && steps < stepBudget) {
                double theta = (2.0 * Math.PI * ringIndex) / ringPointCount;
                int x = centerX + (int) Math.round(currentRadius * Math.cos(theta));
                int z = centerZ + (int) Math.round(currentRadius * Math.sin(theta));
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                BlockPos pos = applyPlaceholderHeight(level, new BlockPos(x, surfaceY, z));
                ResourceKey<Biome> biomeKey = level.getBiome(pos).unwrapKey().orElse(null);
                steps++;
                ringIndex++;
                if (biomeKey != null && biomeKey.location().toString().equals(targetKey)) {
                    return new SearchStepResult(steps, pos);
                }
            }
            if (ringIndex >= ringPointCount) {
                // Only a fully walked ring advances the radius; the random extra 0–7 blocks makes
                // successive searches sample different rings.
                currentRadius += radiusStep + ThreadLocalRandom.current().nextInt(radiusStep);
                ringIndex = 0;
            }
            // A query radius of 0 or less is compared as 1, so such a search ends once the first
            // ring of radius 8 is done.
            if (currentRadius > Math.max(1, task.query.radius())) {
                return new SearchStepResult(steps, null);
            }
        }
        return new SearchStepResult(steps, null);
    }

    /**
     * Keeps the position when its Y is more than one block above the world bottom and not 0;
     * otherwise Y becomes max(100, sea level + 20), clamped to between 8 above the bottom and 4
     * below the top, so sea level 63 gives 100.
     */
    private BlockPos applyPlaceholderHeight(ServerLevel level, BlockPos pos) {
        int bottom = level.getMinBuildHeight() + 1;
        int y = pos.getY();
        if (y > bottom && y != 0) {
            return pos;
        }
        int baseline = Math.max(100, level.getSeaLevel() + 20);
        int clamped = Mth.clamp(baseline, level.getMinBuildHeight() + 8, level.getMaxBuildHeight() - 4);
        return new BlockPos(pos.getX(), clamped, pos.getZ());
    }
}
