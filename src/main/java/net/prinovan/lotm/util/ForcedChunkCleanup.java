/*
 * Recovers chunks left force-loaded by entities that no longer exist. When the ticket controller
 * validates a level's saved tickets, the entity-owned chunk sets are recorded per dimension and a
 * 200-tick countdown starts. tick must then be called each server tick for each level: once the
 * countdown for that dimension runs out, every recorded entity whose UUID cannot be found in the
 * level has all its chunks unforced through the same controller. The pending and countdown maps
 * are static and shared across levels, keyed by dimension.
 */
package net.prinovan.lotm.util;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.prinovan.lotm.LOTM;

/**
 * Releases entity-held chunk tickets found when a level loads, after a grace period,
 * if the owning entity is not present in that level by then.
 */
public final class ForcedChunkCleanup {

    /**
     * 200 ticks, about 10 seconds at 20 ticks per second, gives saved entities time to load before
     * they count as missing.
     */
    private static final int SWEEP_DELAY_TICKS = 200;

    private record Ticket(LongSet nonTicking, LongSet ticking) {
    }

    private static final Map<ResourceKey<Level>, Map<UUID, Ticket>> PENDING = new HashMap<>();
    private static final Map<ResourceKey<Level>, Integer> COUNTDOWN = new HashMap<>();

    /**
     * The controller passes validateTickets as its validator, so loading a level's stored tickets
     * triggers the recording below.
     */
    public static final TicketController TICKETS = new TicketController(
            ResourceLocation.fromNamespaceAndPath("lotm", "chunk_tickets"), ForcedChunkCleanup::validateTickets);

    private ForcedChunkCleanup() {
    }

    private static void validateTickets(ServerLevel level, TicketHelper helper) {
        Map<UUID, Ticket> seen = new HashMap<>();
        helper.getEntityTickets()
                .forEach((entityId, chunks) -> seen.put(entityId, new Ticket(chunks.nonTicking(), chunks.ticking())));
        // A non-empty set replaces any pending map for the dimension and restarts its countdown.
        if (!seen.isEmpty()) {
            PENDING.put(level.dimension(), seen);
            COUNTDOWN.put(level.dimension(), SWEEP_DELAY_TICKS);
        }
    }

    /**
     * Call once per tick for each level.
     */
    public static void tick(ServerLevel level) {
        Integer remaining = COUNTDOWN.get(level.dimension());
        if (remaining == null) {
            return;
        }
        // From 200, the sweep runs on the 201st call for the level.
        if (remaining > 0) {
            COUNTDOWN.put(level.dimension(), remaining - 1);
            return;
        }
        COUNTDOWN.remove(level.dimension());
        Map<UUID, Ticket> pending = PENDING.remove(level.dimension());
        if (pending == null) {
            return;
        }
        int released = 0;
        for (var entry : pending.entrySet()) {
            // An entity that has loaded keeps its chunks forced.
            if (level.getEntity(entry.getKey()) != null) {
                continue;
            }
            released += release(level, entry.getKey(), entry.getValue().nonTicking(), false);
            released += release(level, entry.getKey(), entry.getValue().ticking(), true);
        }
        if (released > 0) {
            LOTM.LOGGER.info("Released {} orphaned force-loaded chunks in {}", released, level.dimension().location());
        }
    }

    private static int release(ServerLevel level, UUID entityId, LongSet packedChunks, boolean ticking) {
        int released = 0;
        for (long packed : packedChunks.toLongArray()) {
            ChunkPos pos = new ChunkPos(packed);
            // Passing false unforces the chunk; only calls that report a change are counted.
            if (TICKETS.forceChunk(level, entityId, pos.x, pos.z, false, ticking)) {
                released++;
            }
        }
        return released;
    }
}
