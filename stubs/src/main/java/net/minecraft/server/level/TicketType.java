// Stand-in for the host's net.minecraft.server.level.TicketType: a kind of chunk-loading ticket (name, key order, lifetime in ticks).
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<ChunkPos> UNKNOWN = create("unknown", Comparator.comparingLong(ChunkPos::toLong), 1);

    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    /** Ticks before the ticket runs out; 0 means it stays until removed. */
    public long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return name;
    }
}
