// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu: a menu's slots, data slots and the
// stack carried on the cursor; clicked() carries out each click type, moveItemStackTo moves stacks between slot ranges.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;
    public static final int QUICKCRAFT_HEADER_START = 0;
    public static final int QUICKCRAFT_HEADER_CONTINUE = 1;
    public static final int QUICKCRAFT_HEADER_END = 2;

    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The menu's type, which tells the client what to build and show; a menu without one cannot be opened. */
    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public void addSlotListener(ContainerListener listener) {
        containerListeners.add(listener);
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minSize) {
        if (data.getCount() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The player's 27 main slots in three rows from (left, top), then the 9 hotbar slots 58 pixels lower. */
    protected void addPlayerInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    /** Tells the listeners about each slot and data value that changed since the last call. */
    public void broadcastChanges() {
        // Unlike the game's menu, this one has no synchronizer. Changes reach only the slot
        // listeners, and the carried stack is never sent to a remote side.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                for (ContainerListener listener : containerListeners) {
                    listener.slotChanged(this, i, copy);
                }
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            if (data.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : containerListeners) {
                    listener.dataChanged(this, i, data.get());
                }
            }
        }
    }

    /** Tells the listeners about every slot and data value. */
    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack copy = slots.get(i).getItem().copy();
            lastSlots.set(i, copy);
            for (ContainerListener listener : containerListeners) {
                listener.slotChanged(this, i, copy);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            for (ContainerListener listener : containerListeners) {
                listener.dataChanged(this, i, dataSlots.get(i).get());
            }
        }
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Moves the stack of a shift-clicked slot; what was moved is returned, EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        try {
            doClick(slotId, button, clickType, player);
        } catch (RuntimeException e) {
            // The game wraps a failed click in a crash report instead. Here it becomes an
            // IllegalStateException that keeps the cause.
            throw new IllegalStateException("Container click failed: menu " + getClass().getName() + ", slot " + slotId
                    + ", button " + button + ", type " + clickType, e);
        }
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            doQuickCraft(slotId, button, player);
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) {
                    return;
                }
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) {
                    return;
                }
                pickupClick(slots.get(slotId), action, player);
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            swapClick(slots.get(slotId), inventory, button, player);
        } else if (clickType == ClickType.CLONE && player.getAbilities().instabuild && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                ItemStack stack = slot.getItem();
                setCarried(stack.copyWithCount(stack.getMaxStackSize()));
            }
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int count = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(count, Integer.MAX_VALUE, player);
            player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            pickupAll(slots.get(slotId), button, player);
        }
    }

    private void pickupClick(Slot slot, ClickAction action, Player player) {
        ItemStack inSlot = slot.getItem();
        ItemStack held = getCarried();
        if (tryItemClickBehaviourOverride(player, action, slot, inSlot, held)) {
            return;
        }
        if (inSlot.isEmpty()) {
            if (!held.isEmpty()) {
                int count = action == ClickAction.PRIMARY ? held.getCount() : 1;
                setCarried(slot.safeInsert(held, count));
            }
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int count = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(count, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                    int count = action == ClickAction.PRIMARY ? held.getCount() : 1;
                    setCarried(slot.safeInsert(held, count));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(inSlot);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                taken.ifPresent(stack -> {
                    held.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    private void swapClick(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack inInventory = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (inInventory.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (inInventory.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(inInventory)) {
                int max = slot.getMaxStackSize(inInventory);
                if (inInventory.getCount() > max) {
                    slot.setByPlayer(inInventory.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(inInventory);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(inInventory)) {
            int max = slot.getMaxStackSize(inInventory);
            if (inInventory.getCount() > max) {
                slot.setByPlayer(inInventory.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) {
                    player.drop(inSlot, true);
                }
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(inInventory);
                slot.onTake(player, inSlot);
            }
        }
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        ItemStack held = getCarried();
        if (held.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) {
            return;
        }
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        // First pass leaves full stacks alone, the second takes from them too.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && held.getCount() < held.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                if (slot.hasItem() && canItemQuickReplace(slot, held, true) && slot.mayPickup(player) && canTakeItemForPickAll(held, slot)) {
                    ItemStack inSlot = slot.getItem();
                    if (pass != 0 || inSlot.getCount() != inSlot.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                        held.grow(taken.getCount());
                    }
                }
            }
        }
    }

    /** A drag across slots: a start header, one continue per slot, then an end that spreads the carried stack. */
    private void doQuickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != QUICKCRAFT_HEADER_CONTINUE || quickcraftStatus != QUICKCRAFT_HEADER_END) && previous != quickcraftStatus) {
            resetQuickCraft();
        } else if (getCarried().isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_START) {
            quickcraftType = getQuickcraftType(button);
            if (isValidQuickcraftType(quickcraftType, player)) {
                quickcraftStatus = QUICKCRAFT_HEADER_CONTINUE;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_CONTINUE) {
            Slot slot = slots.get(slotId);
            ItemStack held = getCarried();
            if (canItemQuickReplace(slot, held, true) && slot.mayPlace(held)
                    && (quickcraftType == QUICKCRAFT_TYPE_CLONE || held.getCount() > quickcraftSlots.size()) && canDragTo(slot)) {
                quickcraftSlots.add(slot);
            }
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_END) {
            if (!quickcraftSlots.isEmpty()) {
                if (quickcraftSlots.size() == 1) {
                    int index = quickcraftSlots.iterator().next().index;
                    resetQuickCraft();
                    doClick(index, quickcraftType, ClickType.PICKUP, player);
                    return;
                }
                ItemStack source = getCarried().copy();
                int remaining = getCarried().getCount();
                for (Slot slot : quickcraftSlots) {
                    ItemStack held = getCarried();
                    if (canItemQuickReplace(slot, held, true) && slot.mayPlace(held)
                            && (quickcraftType == QUICKCRAFT_TYPE_CLONE || held.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                        int already = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int put = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, source) + already, max);
                        remaining -= put - already;
                        slot.setByPlayer(source.copyWithCount(put));
                    }
                }
                source.setCount(remaining);
                setCarried(source);
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack inSlot, ItemStack held) {
        return held.getItem().overrideStackedOnOther(held, slot, action, player)
                || inSlot.getItem().overrideOtherStackedOnMe(inSlot, held, slot, action, player, createCarriedSlotAccess());
    }

    private SlotAccess createCarriedSlotAccess() {
        // In the game this access reads the cursor stack and replaces it through setCarried. This
        // stub's anonymous SlotAccess overrides nothing.
        return new SlotAccess() {
        };
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Gives back the carried stack to the player's inventory (or drops it) when the menu closes. */
    public void removed(Player player) {
        // The game gives the stack back only for a server player, and drops it if that player has
        // disconnected. This stub runs for any player and checks only isAlive in giveBack.
        ItemStack held = getCarried();
        if (!held.isEmpty()) {
            giveBack(player, held);
            setCarried(ItemStack.EMPTY);
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                giveBack(player, stack);
            }
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!player.isAlive() || !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), filling matching stacks
     * first, then the first empty slot; returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack held = slot.getItem();
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    int total = held.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(held);
                    if (total <= max) {
                        stack.setCount(0);
                        held.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (held.getCount() < max) {
                        stack.shrink(max - held.getCount());
                        held.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getQuickcraftType(int mask) {
        return mask >> 2 & 3;
    }

    public static int getQuickcraftHeader(int mask) {
        return mask & 3;
    }

    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == QUICKCRAFT_TYPE_CHARITABLE || type == QUICKCRAFT_TYPE_GREEDY
                || type == QUICKCRAFT_TYPE_CLONE && player.getAbilities().instabuild;
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case QUICKCRAFT_TYPE_CHARITABLE -> stack.getCount() / slots.size();
            case QUICKCRAFT_TYPE_GREEDY -> 1;
            case QUICKCRAFT_TYPE_CLONE -> stack.getMaxStackSize();
            default -> stack.getCount();
        };
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
