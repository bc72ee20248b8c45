// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: who a payload came to/from, its direction, and a way to run work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Server side: the player who sent it; client side: the receiving player. */
    Player player();

    PacketFlow flow();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
