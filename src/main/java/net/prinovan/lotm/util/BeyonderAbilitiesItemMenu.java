package net.prinovan.lotm.util;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.MenuInit;

/**
 * The abilities menu: a 9x5 grid of the player's ability items above their inventory. Clicking an
 * ability hands out a fresh copy of it, shift-clicking puts one in the inventory, and right-clicking
 * a stolen entry gives that ability back. The grid itself never changes through clicks.
 */
public class BeyonderAbilitiesItemMenu extends AbstractContainerMenu {

    private static final int ABILITY_SLOTS = 45;
    private final Container abilities;

    /** The client's copy: the grid holds what the server's menu sends it. */
    public BeyonderAbilitiesItemMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The client builds an empty grid of 45 slots and never reads the buffer. The entries
        // arrive through the normal slot sync, so the client's slot numbering must match the
        // server's.
        this(containerId, playerInventory, new SimpleContainer(ABILITY_SLOTS));
    }

    public BeyonderAbilitiesItemMenu(int containerId, Inventory playerInventory, Container abilities) {
        super(MenuInit.BEYONDER_ABILITIES_ITEM_MENU.get(), containerId);
        this.abilities = abilities;

        // A smaller container gives fewer grid slots, and the inventory slots follow straight
        // after. abilitySlots() repeats this bound, so both must stay equal.
        int shown = Math.min(ABILITY_SLOTS, abilities.getContainerSize());
        for (int i = 0; i < shown; i++) {
            // Chest layout: 18-pixel cells from (8, 18), as the screen draws them.
            this.addSlot(new Slot(abilities, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean mayPickup(Player player) {
                    // Refusing pickup and placement keeps vanilla's drag and double-click paths
                    // from moving entries; clicked() hands out copies instead.
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Inventory rows at y 122 and the hotbar at y 180, matching the screen.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // col + row * 9 + 9 picks main-inventory indices 9 to 35; the hotbar below uses 0
                // to 8.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 122 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 180));
        }
    }

    private int abilitySlots() {
        return Math.min(ABILITY_SLOTS, abilities.getContainerSize());
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Negative ids, such as a click outside the window, take the vanilla path along with the
        // inventory slots.
        if (slotId < 0 || slotId >= abilitySlots()) {
            // The player's own inventory behaves as usual.
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack entry = abilities.getItem(slotId);
        // Only plain and shift clicks act on an entry; swaps, throws, clones and drags do nothing.
        if (entry.isEmpty() || (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE)) {
            return;
        }
        if (TinderUtil.isStolenMenuEntry(entry)) {
            // A stolen ability is not handed out; a right click gives it back.
            if (button == 1 && player instanceof ServerPlayer serverPlayer) {
                TinderUtil.releaseMenuEntry(serverPlayer, entry);
                abilities.setItem(slotId, ItemStack.EMPTY);
            }
            return;
        }
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (getCarried().isEmpty()) {
            setCarried(new ItemStack(entry.getItem()));
        }
    }

    /** Shift-click on an ability puts a copy into the inventory; nothing moves into the grid. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= abilitySlots()) {
            return ItemStack.EMPTY;
        }
        ItemStack entry = abilities.getItem(index);
        if (entry.isEmpty() || TinderUtil.isStolenMenuEntry(entry)) {
            return ItemStack.EMPTY;
        }
        // With a full inventory add() fails and the copy is simply not given.
        player.getInventory().add(new ItemStack(entry.getItem()));
        // Returning empty stops vanilla's shift-click loop. A shift-click on an inventory slot
        // also moves nothing, because its index lies past the grid.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
