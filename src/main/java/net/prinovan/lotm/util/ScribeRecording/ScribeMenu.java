/*
 * Shows a read-only 9x5 grid holding one stack per key of an item map, above the player's
 * inventory and hotbar, and turns clicks on the grid into server-side actions instead of item
 * moves. The constructor builds the grid container from the map keys, then adds 45 grid slots, 27
 * inventory slots and 9 hotbar slots, so menu slots 0–44 are the grid and 45–80 belong to the
 * player. A right pickup or quick-move click on a filled grid slot removes that item's ability
 * through ScribedUtils; any other click there copies the item into the player's first empty slot.
 * Both handlers run only on the server and end by broadcasting menu changes.
 */
package net.prinovan.lotm.util.ScribeRecording;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;

public class ScribeMenu extends AbstractContainerMenu {
    /**
     * Built once from the map; its size of 45 bounds the grid slot range that clicked and
     * quickMoveStack check.
     */
    private final Container container;

    public ScribeMenu(int containerId, Inventory playerInventory, Map<Item, Integer> itemMap) {
        super(MenuType.GENERIC_9x5, containerId); // Use the real chest type so we get the big grid
        this.container = createContainerFromMap(itemMap);

        // 5 rows of 9 slots = 45 slots
        for (int i = 0; i < container.getContainerSize(); ++i) {

            // Column is i % 9 and row is i / 9, 18 pixels apart, so i = 10 lands at x = 26, y =
            // 36; both overrides block moving items, so the grid reacts only through clicked.
            this.addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean mayPickup(Player player) {
                    return false; // Can't take out
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false; // Can't put in
                }
            });
        }


        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Adding 9 skips inventory indices 0–8 (the hotbar), so row 0, col 0 maps to index
                // 9; these become menu slots 45–71.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 86 + row * 18));
            }
        }


        for (int col = 0; col < 9; ++col) {
            // Inventory indices 0–8 become menu slots 72–80 on the bottom row.
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 144));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {

        // Only grid ids are handled here; negative ids and player slots go to the default handling
        // at the end.
        if (slotId >= 0 && slotId < container.getContainerSize()) {
            Slot slot = this.slots.get(slotId);
            if (slot != null && slot.hasItem()) {
                // Copied so the stack handed to the player is separate from the one the grid keeps
                // showing.
                ItemStack clickedItem = slot.getItem().copy();

                // Check for secondary click and run method
                if (!player.level().isClientSide) {
                    // Button 1 is the right mouse button; a left click or any other click type
                    // falls to the give-item branch.
                    if (button == 1 && (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE)) {
                        handleItemRemove(clickedItem, (ServerPlayer) player);
                    } else {

                        handleItemClick(clickedItem, (ServerPlayer) player);
                    }
                }
                // Returning on both sides keeps the default handler away from filled grid slots;
                // empty grid slots fall through, where the slot overrides still block moves.
                return; // Successfully processed
            }
        }



        super.clicked(slotId, button, clickType, player);
    }

    private void handleItemRemove(ItemStack clickedItem, ServerPlayer player) {
            // Only the item type is passed, so the removal does not depend on the stack's count or
            // data; the grid container is not changed here.
            ScribedUtils.removeAbility(player, clickedItem.getItem());

            player.sendSystemMessage(Component.literal("Removed ").append(clickedItem.getHoverName())
                    .withStyle(ChatFormatting.RED));
            player.containerMenu.broadcastChanges();
    }


    private SimpleContainer createContainerFromMap(Map<Item, Integer> itemMap) {
        // 45 matches the GENERIC_9x5 grid; the map's Integer values are ignored and each stack has
        // a count of 1.
        SimpleContainer container = new SimpleContainer(45); // 5 rows

        int index = 0;
        for (Item item : itemMap.keySet()) {
            // Keys past the 45th are dropped, in the map's own iteration order.
            if (index >= container.getContainerSize()) break;
            container.setItem(index++, new ItemStack(item));
        }

        return container;
    }

    @Override
    public boolean stillValid(Player player) {
        return true; // Always valid
    }

    /**
     * Shift-clicking a grid slot tries to move its stack into menu slots 45–80, filling from the
     * end because of the true flag, so the hotbar is tried first; player slots return EMPTY and
     * move nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
        // Get the slot being shift-clicked
        Slot slot = this.slots.get(pIndex);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY; // Return empty if slot is invalid or empty
        }

        ItemStack itemStack = slot.getItem();
        ItemStack originalStack = itemStack.copy();

        // Container's slot
        if (pIndex < this.container.getContainerSize()) {

            if (!this.moveItemStackTo(itemStack, this.container.getContainerSize(), this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }


            // A fully moved stack clears the grid slot; a partly moved one only marks it changed.
            if (itemStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            return originalStack;
        } else {

            return ItemStack.EMPTY;
        }
    }

    /**
     * Fills the first empty hotbar slot (indices below getSelectionSize), then the first empty
     * slot of the rest; matching stacks are never merged, so a full inventory reports no space.
     */
    private void handleItemClick(ItemStack clickedItem, ServerPlayer player) {
        if (player != null) {
            Inventory inventory = player.getInventory();

            // Try to put the item in the first empty hotbar slot
            boolean placed = false;
            for (int i = 0; i < Inventory.getSelectionSize(); i++) {
                if (inventory.getItem(i).isEmpty()) {
                    inventory.setItem(i, clickedItem); // Place the clicked item in the player's inventory
                    placed = true;
                    break;
                }
            }

            // If the hotbar is full, try the remaining inventory slots
            if (!placed) {
                for (int i = Inventory.getSelectionSize(); i < inventory.getContainerSize(); i++) {
                    if (inventory.getItem(i).isEmpty()) {
                        inventory.setItem(i, clickedItem);
                        placed = true;
                        break;
                    }
                }
            }

            if (!placed) {
                player.sendSystemMessage(Component.literal("No space in inventory!").withStyle(ChatFormatting.RED));
            }
            player.containerMenu.broadcastChanges(); // Sync the open menu with the client
        }
    }


}
