// Stand-in for NeoForge's payload context: the context the in-process delivery hands to a handler (the stand-in runs on one thread, so work runs at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public record PayloadContext(Player player, PacketFlow flow) implements IPayloadContext {
    @Override
    public void reply(CustomPacketPayload payload) {
        if (flow == PacketFlow.SERVERBOUND) {
            PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
        } else {
            PacketDistributor.sendToServer(payload);
        }
    }

    @Override
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        try {
            return CompletableFuture.completedFuture(task.get());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
