// Stand-in for the Corpse mod's de.maxhenkel.corpse.corelib.death.Death: a record of one player death: who, where, when, and the items they had.
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Death {
    private final UUID id;
    private final UUID playerUUID;
    private final String playerName;
    private final List<ItemStack> items;
    private final List<ItemStack> additionalItems = new ArrayList<>();
    private final long timestamp;
    private final double posX;
    private final double posY;
    private final double posZ;
    private final ResourceLocation dimension;

    private Death(ServerPlayer player, List<ItemStack> items) {
        this.id = UUID.randomUUID();
        this.playerUUID = player.getUUID();
        this.playerName = player.getGameProfile().getName();
        this.items = items;
        this.timestamp = System.currentTimeMillis();
        this.posX = player.getX();
        this.posY = player.getY();
        this.posZ = player.getZ();
        this.dimension = player.level().dimension().location();
    }

    /** A death holding copies of every stack in the player's inventory (main, armor and offhand slots). */
    public static Death fromPlayer(ServerPlayer player) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            items.add(player.getInventory().getItem(i).copy());
        }
        return new Death(player, items);
    }

    /** Adds the items of the given drops to this death, besides the inventory. */
    public void processDrops(Collection<ItemEntity> drops) {
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            if (!stack.isEmpty()) additionalItems.add(stack.copy());
        }
    }

    public UUID getId() {
        return id;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    /** Every non-empty stack in the death. */
    public List<ItemStack> getAllItems() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack s : items) if (!s.isEmpty()) all.add(s);
        for (ItemStack s : additionalItems) if (!s.isEmpty()) all.add(s);
        return all;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getPosX() {
        return posX;
    }

    public double getPosY() {
        return posY;
    }

    public double getPosZ() {
        return posZ;
    }
}
