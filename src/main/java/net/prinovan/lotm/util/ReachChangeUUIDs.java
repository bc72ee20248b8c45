package net.prinovan.lotm.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids of the reach modifiers that abilities put on their holder's interaction range attributes.
 * Each is derived from a fixed name, so the same modifier is found again after a restart and a
 * second application replaces the first instead of stacking.
 */
public final class ReachChangeUUIDs {

    /** Modifier on the entity interaction range. */
    public static final UUID BEYONDER_ENTITY_REACH =
            UUID.nameUUIDFromBytes("lotm:beyonder_entity_reach".getBytes(StandardCharsets.UTF_8));
    /** Modifier on the block interaction range. */
    public static final UUID BEYONDER_BLOCK_REACH =
            UUID.nameUUIDFromBytes("lotm:beyonder_block_reach".getBytes(StandardCharsets.UTF_8));

    /**
     * Holds constants only. Changing either name string changes its UUID, so modifiers saved under
     * the old id are no longer found.
     */
    private ReachChangeUUIDs() {
    }
}
