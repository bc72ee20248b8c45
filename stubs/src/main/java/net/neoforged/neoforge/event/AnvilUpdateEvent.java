// Stand-in for NeoForge's net.neoforged.neoforge.event.AnvilUpdateEvent: posted when an anvil's inputs change (left and right stack, name, cost and the player); cancelling gives no output.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class AnvilUpdateEvent extends Event implements ICancellableEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final String name;
    private long cost;
    private final Player player;

    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, long cost, Player player) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.cost = cost;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
