package net.prinovan.lotm.blocks.stations.condensation_chamber.gui;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlockEntity;
import net.prinovan.lotm.init.MenuInit;

/**
 * The condensation chamber's menu: its five slots (material, liquid, flask, fuel, output) over
 * the player's inventory, and its progress and burn time (data 0 to 3: progress, max progress,
 * lit time, max lit time) for the screen's arrow and flame. Nothing can be put into the output.
 */
public class CondensationChamberMenu extends AbstractContainerMenu {
    /**
     * Menu slot order: 0-4 chamber, 5-31 player main rows, 32-40 hotbar. quickMoveStack's ranges
     * depend on it.
     */
    private static final int CHAMBER_SLOTS = 5;
    private static final int OUTPUT_SLOT = 4;
    /** Width of the progress arrow and height of the flame on the screen, in pixels. */
    private static final int ARROW_WIDTH = 24;
    private static final int FLAME_HEIGHT = 14;

    private final CondensationChamberBlockEntity chamber;
    private final ContainerData data;

    /** The client's copy: the chamber's master position comes with the menu; the data is sent after. */
    public CondensationChamberMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The position must be read first, matching what the server wrote. The four data values
        // start at 0 and are filled by syncing.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()), new SimpleContainerData(4));
    }

    public CondensationChamberMenu(int containerId, Inventory playerInventory, BlockEntity entity, ContainerData data) {
        super(MenuInit.CONDENSATION_CHAMBER_MENU.get(), containerId);
        // Fails when the data holds fewer than the four values the getters below read.
        checkContainerDataCount(data, 4);
        // The block entity at the position must be a condensation chamber, or the cast fails.
        this.chamber = (CondensationChamberBlockEntity) entity;
        this.data = data;
        ItemStackHandler handler = chamber.getItemHandler();
        addSlot(new HandlerSlot(handler, 0, 26, 17));
        addSlot(new HandlerSlot(handler, 1, 26, 53));
        addSlot(new HandlerSlot(handler, 2, 48, 17));
        addSlot(new HandlerSlot(handler, 3, 48, 53));
        addSlot(new HandlerSlot(handler, OUTPUT_SLOT, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 are the three main rows; 0-8 are the hotbar, drawn
                // below at y 142.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public boolean isCrafting() {
        return data.get(0) > 0;
    }

    /** How much of the arrow is drawn: progress over max progress, in pixels. */
    public int getScaledProgress() {
        int progress = data.get(0);
        int maxProgress = data.get(1);
        // Multiplied before dividing, so integer division keeps precision. Example: 50 of 100
        // gives 50 * 24 / 100 = 12 pixels.
        return maxProgress != 0 && progress != 0 ? progress * ARROW_WIDTH / maxProgress : 0;
    }

    /** How much of the flame is drawn: burn time left over the whole burn, in pixels. */
    public int getScaledLitTime() {
        int litTime = data.get(2);
        int maxLitTime = data.get(3);
        // Example: 400 of 1600 ticks left gives 400 * 14 / 1600 = 3 pixels.
        return maxLitTime != 0 ? litTime * FLAME_HEIGHT / maxLitTime : 0;
    }

    /** Shift-click: chamber slots go to the player, the player's stacks into the chamber's inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < CHAMBER_SLOTS
                ? moveItemStackTo(stack, CHAMBER_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, OUTPUT_SLOT, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return !chamber.isRemoved() && player.distanceToSqr(chamber.getBlockPos().getCenter()) <= 64.0;
    }

    /** A slot over one slot of the chamber's item handler. */
    private static class HandlerSlot extends Slot {
        private final ItemStackHandler handler;
        private final int handlerSlot;

        HandlerSlot(ItemStackHandler handler, int handlerSlot, int x, int y) {
            // The slot's own container is an empty placeholder; every read and write goes to the
            // handler through the overrides below.
            super(new SimpleContainer(0), handlerSlot, x, y);
            this.handler = handler;
            this.handlerSlot = handlerSlot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The output refuses every placement; the other slots accept what the handler's
            // isItemValid allows.
            return handlerSlot != OUTPUT_SLOT && handler.isItemValid(handlerSlot, stack);
        }

        @Override
        public ItemStack getItem() {
            return handler.getStackInSlot(handlerSlot);
        }

        @Override
        public void set(ItemStack stack) {
            handler.setStackInSlot(handlerSlot, stack);
            setChanged();
        }

        @Override
        public void setChanged() {
        }

        @Override
        public int getMaxStackSize() {
            return handler.getSlotLimit(handlerSlot);
        }

        @Override
        public ItemStack remove(int amount) {
            // Removes for real (not simulated) and within the handler's own limits.
            return handler.extractItem(handlerSlot, amount, false);
        }
    }
}
