// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.LoadingValidationCallback: checks a controller's saved tickets when a level loads.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.server.level.ServerLevel;

@FunctionalInterface
public interface LoadingValidationCallback {
    void validateTickets(ServerLevel level, TicketHelper ticketHelper);
}
