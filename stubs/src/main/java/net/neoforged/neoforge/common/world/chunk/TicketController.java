// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketController: keeps, per level, the chunks each block or entity owner forces loaded.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TicketController {
    private final ResourceLocation id;
    /**
     * Never called in this stub; NeoForge calls it on level load with the saved tickets.
     */
    private final LoadingValidationCallback callback;
    private final Map<ResourceKey<Level>, Map<UUID, TicketSet>> entityTickets = new HashMap<>();

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, owner.getUUID(), chunkX, chunkZ, add, ticking);
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        // Only records the chunk here; NeoForge also adds a ticket to the level so the chunk
        // loads, and saves it.
        return force(entityTickets(level), owner, pack(chunkX, chunkZ), add, ticking);
    }

    Map<UUID, TicketSet> entityTickets(ServerLevel level) {
        return entityTickets.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    // The same packing as ChunkPos.asLong.
    static long pack(int chunkX, int chunkZ) {
        return (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
    }

    private static <O> boolean force(Map<O, TicketSet> tickets, O owner, long chunk, boolean add, boolean ticking) {
        if (add) {
            TicketSet set = tickets.computeIfAbsent(owner, o -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? set.ticking() : set.nonTicking()).add(chunk);
        }
        return remove(tickets, owner, chunk, ticking);
    }

    static <O> boolean remove(Map<O, TicketSet> tickets, O owner, long chunk, boolean ticking) {
        TicketSet set = tickets.get(owner);
        if (set == null) return false;
        boolean removed = (ticking ? set.ticking() : set.nonTicking()).remove(chunk);
        if (set.ticking().isEmpty() && set.nonTicking().isEmpty()) tickets.remove(owner);
        return removed;
    }
}
