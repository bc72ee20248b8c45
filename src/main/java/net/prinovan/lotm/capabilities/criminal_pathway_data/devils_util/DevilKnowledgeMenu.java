/*
 * Builds a read-only 9x5 chest-style menu whose first 45 slots show Devil icons, followed by the
 * 27 main and 9 hotbar slots of the player's inventory. A click on a filled icon slot skips normal
 * slot handling. On the server, the icon's DevilId tag then picks a registered Devil, which is
 * contacted before the menu closes. Other clicks go to the default container behaviour, and the
 * menu reports itself as always valid.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

public class DevilKnowledgeMenu extends AbstractContainerMenu {
    private final Container container;

    public DevilKnowledgeMenu(int containerId, Inventory playerInventory, Set<ItemStack> icons) {
        super(MenuType.GENERIC_9x5, containerId);
        this.container = createContainer(icons);

        for (int i = 0; i < this.container.getContainerSize(); i++) {
            // Icon slots are laid out 9 per row at 18-pixel spacing; for example, index 10 sits at
            // column 1, row 1, which is x 26, y 36. Both overrides stop normal slot handling from
            // taking or placing items.
            this.addSlot(new Slot(this.container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Inventory indices 9 to 35 hold the main rows; for example, i=1, j=0 gives index
                // 18 at y 104.
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 86 + i * 18));
            }
        }

        for (int k = 0; k < 9; k++) {
            this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 144));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Slot ids below 45 are the icon slots because they were added first; empty icon slots and
        // all player slots fall through to default handling.
        if (slotId >= 0 && slotId < this.container.getContainerSize()) {
            Slot slot = this.slots.get(slotId);

            if (slot != null && slot.hasItem()) {
                ItemStack clickedItem = slot.getItem().copy();

                // Only the server contacts the Devil, yet the client also returns early, so no
                // default click runs for an icon.
                if (!player.level().isClientSide) {
                    handleItemClick(clickedItem, (ServerPlayer)player);
                }

                return;
            }
        }

        super.clicked(slotId, button, clickType, player);
    }

    private SimpleContainer createContainer(Set<ItemStack> icons) {
        SimpleContainer container = new SimpleContainer(45);

        int index = 0;
        for (ItemStack icon : icons) {
            // Icons beyond the first 45 are dropped, and placement follows the Set's iteration
            // order.
            if (index >= container.getContainerSize()) break;
            container.setItem(index++, icon);
        }

        return container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack itemStack = slot.getItem();
            ItemStack originalStack = itemStack.copy();

            if (index < this.container.getContainerSize()) {
                if (!this.moveItemStackTo(itemStack, this.container.getContainerSize(), this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                return ItemStack.EMPTY;
            }

            if (itemStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            return originalStack;
        }
        return ItemStack.EMPTY;
    }

    private void handleItemClick(ItemStack stack, ServerPlayer player) {
        if (player == null) return;

        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        var devil = DevilInit.getById(tag.getString("DevilId"));
        devil.contactDevil(player);
        player.closeContainer();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
