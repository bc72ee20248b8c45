// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketHelper: a view of one controller's tickets in one level, given to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class TicketHelper {
    private final TicketController controller;
    private final ServerLevel level;

    TicketHelper(TicketController controller, ServerLevel level) {
        this.controller = controller;
        this.level = level;
    }

    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Collections.unmodifiableMap(controller.blockTickets(level));
    }

    public Map<UUID, TicketSet> getEntityTickets() {
        return Collections.unmodifiableMap(controller.entityTickets(level));
    }

    public void removeAllTickets(BlockPos owner) {
        controller.blockTickets(level).remove(owner);
    }

    public void removeAllTickets(UUID owner) {
        controller.entityTickets(level).remove(owner);
    }

    public void removeTicket(BlockPos owner, long chunk, boolean ticking) {
        TicketController.remove(controller.blockTickets(level), owner, chunk, ticking);
    }

    public void removeTicket(UUID owner, long chunk, boolean ticking) {
        TicketController.remove(controller.entityTickets(level), owner, chunk, ticking);
    }
}
