// Stand-in for the host's net.minecraft.server.level.TicketType: a kind of chunk-loading ticket, by name (the
// stand-in never unloads chunks, so a ticket's key order and lifetime change nothing).
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<ChunkPos> UNKNOWN = create("unknown", Comparator.comparingLong(ChunkPos::toLong), 1);

    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    /**
     * Unlike the host's, ignores comparator and lifespan.
     */
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
