// Stand-in for the host's net.minecraft.advancements.critereon.ConsumeItemTrigger: fired when a player consumes an
// item; each listener (an advancement criterion waiting for it) is told.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ConsumeItemTrigger {
    private final List<BiConsumer<ServerPlayer, ItemStack>> listeners = new CopyOnWriteArrayList<>();

    public void trigger(ServerPlayer player, ItemStack stack) {
        // Nothing adds listeners here, so this tells no one; the game checks players' advancement
        // criteria.
        for (BiConsumer<ServerPlayer, ItemStack> listener : listeners) listener.accept(player, stack);
    }
}
