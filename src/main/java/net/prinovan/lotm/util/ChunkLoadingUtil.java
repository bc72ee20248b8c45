package net.prinovan.lotm.util;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps chunks loaded using a region ticket that runs out after 60 ticks. Callers must renew it at
 * least that often.
 */
public final class ChunkLoadingUtil {

    // Ticket radii: 2 keeps the chunk itself entity-ticking, 3 also keeps a
    // one-chunk ring around it entity-ticking.
    public static final int TICKING = 2;
    public static final int TICKING_WITH_SLACK = 3;

    /**
     * The area radius is capped at 8 chunks, so keepAreaTicking places at most 17*17 = 289 tickets
     * per call.
     */
    private static final int MAX_AREA_CHUNK_RADIUS = 8;

    private ChunkLoadingUtil() {
    }

    /**
     * Hold a chunk loaded with a temporary region ticket of the given radius.
     * The ticket expires after 60 ticks unless it is renewed.
     */
    public static void keepChunkLoaded(ServerLevel level, ChunkPos pos, int radius) {
        // Every ticket uses the chunk itself as its key, so ticket identity follows the position.
        level.getChunkSource().addRegionTicket(LOTM_TEMPORARY, pos, radius, pos);
    }

    public static void keepEntityTicking(Entity entity) {
        keepEntityTicking(entity, TICKING_WITH_SLACK);
    }

    public static void keepEntityTicking(Entity entity, int radius) {
        if (entity.isRemoved() || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        ChunkPos here = entity.chunkPosition();
        keepChunkLoaded(level, here, radius);

        // Also warm the chunks it is about to enter, so fast movers like projectiles
        // never outrun their ticket.
        Vec3 pos = entity.position();
        Vec3 step = entity.getDeltaMovement();
        // A stationary entity, with squared speed under 1e-6, only gets its own chunk.
        if (step.lengthSqr() < 1.0E-6) {
            return;
        }
        ChunkPos last = here;
        for (int tick = 1; tick <= LOOK_AHEAD_TICKS; tick++) {
            Vec3 ahead = pos.add(step.scale(tick));
            // The block coordinate shifted right by 4 gives the chunk, and this rounds down
            // correctly for negative coordinates.
            ChunkPos chunk = new ChunkPos(Mth.floor(ahead.x) >> 4, Mth.floor(ahead.z) >> 4);
            // A chunk is skipped when it equals the one just added or the current chunk, so a slow
            // mover does not add the same ticket again for every tick of lookahead.
            if (!chunk.equals(last) && !chunk.equals(here)) {
                keepChunkLoaded(level, chunk, radius);
                last = chunk;
            }
        }
    }

    public static void keepAreaTicking(ServerLevel level, BlockPos centre, double radius) {
        // Example: a radius of 40 blocks gives ceil(2.5) = 3, so a 7x7 square of chunks.
        int chunkRadius = Mth.clamp(Mth.ceil(radius / 16.0), 0, MAX_AREA_CHUNK_RADIUS);
        ChunkPos centreChunk = new ChunkPos(centre);
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                keepChunkLoaded(level, new ChunkPos(centreChunk.x + dx, centreChunk.z + dz), TICKING);
            }
        }
    }

    private static final TicketType<ChunkPos> LOTM_TEMPORARY =
            TicketType.create("lotm_temporary", Comparator.comparingLong(ChunkPos::toLong), 60);
    private static final int LOOK_AHEAD_TICKS = 4;
}
