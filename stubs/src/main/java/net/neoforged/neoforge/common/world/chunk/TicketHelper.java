// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketHelper: a view of one controller's tickets in one level, given to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class TicketHelper {
    private final TicketController controller;
    private final ServerLevel level;

    TicketHelper(TicketController controller, ServerLevel level) {
        this.controller = controller;
        this.level = level;
    }

    public Map<UUID, TicketSet> getEntityTickets() {
        return Collections.unmodifiableMap(controller.entityTickets(level));
    }
}
