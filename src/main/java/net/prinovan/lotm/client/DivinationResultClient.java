/*
 * Holds the latest divination highlight for each task, keyed by task id. setLastResult adds or
 * replaces an entry, or removes it when no highlight is wanted. getHighlights returns a snapshot
 * copy for drawing. tick counts each entry's TTL down and drops expired entries, so tick must be
 * called regularly for highlights to disappear. All three methods synchronize on the class.
 */
package net.prinovan.lotm.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.prinovan.lotm.divination.DivinationConfig;

public class DivinationResultClient {
    private static final Map<UUID, LastResult> RESULTS = new HashMap<>();

    public static class LastResult {
        public final UUID taskId;
        public final BlockPos foundPos;
        public final int outlineEntityId;
        public final boolean showHighlight;
        public final int color;
        /**
         * Not final, because tick decrements it in place.
         */
        public int ttl;

        public LastResult(UUID taskId, BlockPos foundPos, int outlineEntityId, boolean showHighlight, int color, int ttl) {
            this.taskId = taskId;
            this.foundPos = foundPos;
            this.outlineEntityId = outlineEntityId;
            this.showHighlight = showHighlight;
            this.color = color;
            this.ttl = ttl;
        }
    }

    /**
     * A result without a highlight clears any earlier entry for that task. Otherwise the entry is
     * replaced and its lifetime resets to DivinationConfig.RESULT_TTL.
     */
    public static synchronized void setLastResult(UUID taskId, BlockPos foundPos, int outlineEntityId, boolean showHighlight, int color) {
        if (!showHighlight) {
            RESULTS.remove(taskId);
            return;
        }
        RESULTS.put(taskId, new LastResult(taskId, foundPos, outlineEntityId, true, color, DivinationConfig.RESULT_TTL));
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock while tick removes
     * entries.
     */
    public static synchronized List<LastResult> getHighlights() {
        return new ArrayList<>(RESULTS.values());
    }

    public static synchronized void tick() {
        Iterator<LastResult> it = RESULTS.values().iterator();
        while (it.hasNext()) {
            LastResult r = it.next();
            // An entry stored with a TTL of 1 is removed on the first tick after it is set.
            r.ttl--;
            if (r.ttl <= 0) it.remove();
        }
    }
}
