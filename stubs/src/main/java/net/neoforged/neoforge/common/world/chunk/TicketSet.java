// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketSet: the chunks (packed ChunkPos longs) one owner keeps loaded, split by ticking.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
