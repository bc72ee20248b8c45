package net.prinovan.lotm.world.worldgen;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

/**
 * Auto-pre-generates the Spirit World after server start.
 *
 * Queue design: a single pre-sized long[] buffer filled once by a background
 * thread, with dedup via a pre-allocated open-addressing hash that is only
 * touched during the init thread.
 *
 * MSPT governor: if the server's smoothed tick time exceeds
 * MSPT_THRESHOLD, no new chunks are submitted on that tick.
 *
 * CHUNKS_PER_TICK and MAX_IN_FLIGHT are kept low to limit per-tick load.
 */
public class SpiritWorldAutoPreGen {

    private static final int ORIGIN_CENTER_X   = 0;
    private static final int ORIGIN_CENTER_Z   = 0;
    /**
     * Radius is in chunks. 250 gives a 501×501 square, which is 251001 chunks.
     */
    private static final int ORIGIN_RADIUS     = 250;

    /**
     * A second square of 241×241 = 58081 chunks, centered on chunk (-278, -278). It overlaps the
     * origin square, and the hash removes the duplicates.
     */
    private static final int UW_CENTER_X       = -278;
    private static final int UW_CENTER_Z       = -278;
    private static final int UW_RADIUS         = 120;

    private static final int CHUNKS_PER_TICK   = 2;   // max chunk requests submitted per tick
    private static final long MSPT_THRESHOLD   = 45L; // ms — back off if server tick > this
    private static final int MAX_IN_FLIGHT     = 8;   // low cap on concurrent async chunks
    private static ServerLevel spiritWorld     = null;
    private static volatile boolean complete   = false;
    private static volatile boolean initialized = false;
    private static volatile boolean queueDrained = false;
    /**
     * Written by the init thread and read on the server tick only after the volatile initialized
     * flag is set, which publishes these writes.
     */
    private static long[] queue   = new long[0];
    private static int queueHead  = 0;
    private static int queueTail  = 0;
    private static final AtomicInteger inFlightCount = new AtomicInteger(0);
    private static long lastTickEnd = 0;

    public static void onServerStarted(ServerStartedEvent event) {
        spiritWorld = event.getServer().getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        if (spiritWorld == null) return;
        complete      = false;
        initialized   = false;
        queueDrained  = false;
        inFlightCount.set(0);
        lastTickEnd   = System.currentTimeMillis();

        Thread initThread = new Thread(() -> {
            // Build spiral on a background thread so we don't block the server thread
            // at startup. Two arrays: seen-hash (open-addressing) + queue.
            // Pre-size to exact spiral area + no dupes so we never resize.
            int originSide = (ORIGIN_RADIUS * 2 + 1) * (ORIGIN_RADIUS * 2 + 1);
            int uwSide     = (UW_RADIUS     * 2 + 1) * (UW_RADIUS     * 2 + 1);
            int maxEntries = originSide + uwSide;

            queue    = new long[maxEntries];
            queueHead = 0;
            queueTail = 0;

            // Open-addressing hash sized to power-of-2 >= maxEntries*2 for low load factor
            int hashCap = Integer.highestOneBit(maxEntries * 2 - 1) << 1;
            long[] seen      = new long[hashCap];
            boolean[] filled = new boolean[hashCap];

            addSpiralRegion(ORIGIN_CENTER_X, ORIGIN_CENTER_Z, ORIGIN_RADIUS, seen, filled);
            addSpiralRegion(UW_CENTER_X,     UW_CENTER_Z,     UW_RADIUS,     seen, filled);

            initialized = true;
        }, "SpiritWorldPreGen-Init");
        initThread.setDaemon(true);
        initThread.start();
    }

    public static void spiritWorldGeneratedTick(ServerTickEvent.Pre event) {
        if (!initialized || complete || spiritWorld == null) return;

        // All done? Queue drained and in-flight requests settled?
        if (queueDrained && inFlightCount.get() == 0) {
            onComplete();
            return;
        }

        // MSPT governor — use the server's smoothed tick time
        long now = System.currentTimeMillis();
        // The smoothed tick time covers only the work done in each tick, not the idle sleep
        // between ticks.
        long tickDuration = (long) spiritWorld.getServer().getCurrentSmoothedTickTime();
        lastTickEnd = now;
        if (tickDuration > MSPT_THRESHOLD) return; // server is struggling, back off

        if (inFlightCount.get() >= MAX_IN_FLIGHT) return; // still waiting on previous batch

        int submitted = 0;
        while (queueHead < queueTail && submitted < CHUNKS_PER_TICK && inFlightCount.get() < MAX_IN_FLIGHT) {
            long packed = queue[queueHead++];
            // Unpacks the high 32 bits as x and the low 32 bits as z, matching the packing in
            // addSpiralRegion.
            int cx = (int)(packed >> 32);
            int cz = (int)packed;

            // Skipped chunks do not count toward CHUNKS_PER_TICK, so one tick can pass over many
            // chunks that are already generated.
            if (isAlreadyGenerated(cx, cz)) continue;

            inFlightCount.incrementAndGet();
            spiritWorld.getChunkSource()
                    .getChunkFuture(cx, cz, ChunkStatus.FULL, true)
                    .thenRun(inFlightCount::decrementAndGet);

            submitted++;
        }

        // Spiral fully queued?
        if (!queueDrained && queueHead >= queueTail) {
            queueDrained = true;
        }
        if (queueDrained && inFlightCount.get() == 0) {
            onComplete();
        }
    }

    /**
     * Walks a square spiral and inserts each (cx, cz) into the pre-allocated
     * queue and open-addressing hash. No ArrayList, no boxing, no resizing.
     */
    private static void addSpiralRegion(int centerX, int centerZ, int radius,
                                        long[] seen, boolean[] filled) {
        int x = 0, z = 0;
        int dx = 0, dz = -1;
        int side  = radius * 2 + 1;
        int total = side * side;

        for (int i = 0; i < total; i++) {
            // The spiral never leaves the square for i < total, so this check always passes here.
            if (Math.abs(x) <= radius && Math.abs(z) <= radius) {
                int cx = centerX + x;
                int cz = centerZ + z;
                // The mask keeps z's sign bits from overwriting x in the high word.
                long packed = (long)cx << 32 | (cz & 0xFFFFFFFFL);

                // Open-addressing: murmur3-style mixed hash slot
                int slot = (int)((packed ^ (packed >>> 33)) * 0xFF51AFD7ED558CCDL & (seen.length - 1));
                slot &= (seen.length - 1);
                // linear probe
                while (filled[slot]) {
                    if (seen[slot] == packed) break; // duplicate — already queued, skip
                    slot = (slot + 1) & (seen.length - 1);
                }
                if (!filled[slot]) {
                    filled[slot] = true;
                    seen[slot]   = packed;
                    queue[queueTail++] = packed;
                }
            }
            // step spiral
            if (x == z || (x < 0 && x == -z) || (x > 0 && x == 1 - z)) {
                int tmp = dx; dx = -dz; dz = tmp;
            }
            x += dx; z += dz;
        }
    }

    private static boolean isAlreadyGenerated(int cx, int cz) {
        // hasChunk only covers chunks that are currently loaded, so unloaded chunks already on
        // disk are requested again.
        if (!spiritWorld.hasChunk(cx, cz)) return false;
        ChunkAccess chunk = spiritWorld.getChunkSource().getChunkNow(cx, cz);
        return chunk != null && chunk.getPersistedStatus() == ChunkStatus.FULL;
    }

    private static void onComplete() {
        if (complete) return;
        complete = true;
        // Free queue memory
        queue = new long[0];
    }

    public static void reset() {
        spiritWorld   = null;
        queue         = new long[0];
        queueHead     = 0;
        queueTail     = 0;
        initialized   = false;
        complete      = false;
        queueDrained  = false;
        inFlightCount.set(0);
    }
}
