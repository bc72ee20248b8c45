// Stand-in for the host's net.minecraft.world.entity.player.Inventory: a player's 36 main slots, 4 armor slots and offhand, the selected hotbar slot, and add/remove/find.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container, Nameable {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
                && destination.getCount() < getMaxStackSize(destination);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return NOT_FOUND_INDEX;
    }

    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) {
                    list.get(i).inventoryTick(player.level(), player, i, selected == i);
                }
            }
        }
    }

    /** Puts the stack into the inventory (merging first, then free slots); what fits leaves the stack. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot >= 0) {
                // The game also gives the stored stack a pop time of 5 for the pickup animation;
                // this stub only counts a change.
                items.set(slot, stack.copyAndClear());
                setChanged();
                return true;
            }
            if (player.getAbilities().instabuild) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(addResource(stack));
            } else {
                stack.setCount(addResource(slot, stack));
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) {
            slot = getFreeSlot();
        }
        return slot == NOT_FOUND_INDEX ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack held = getItem(slot);
        if (held.isEmpty()) {
            held = stack.copyWithCount(0);
            setItem(slot, held);
        }
        int room = Math.min(getMaxStackSize(held) - held.getCount(), count);
        if (room == 0) {
            return count;
        }
        held.grow(room);
        // The game sets a pop time of 5 on the grown stack here; this stub only counts a change.
        setChanged();
        return count - room;
    }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list != null && !list.get(slot[0]).isEmpty()) {
            ItemStack taken = list.get(slot[0]).split(count);
            setChanged();
            return taken;
        }
        return ItemStack.EMPTY;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    setChanged();
                    return;
                }
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list != null && !list.get(slot[0]).isEmpty()) {
            ItemStack taken = list.get(slot[0]);
            list.set(slot[0], ItemStack.EMPTY);
            return taken;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartmentOf(slot);
        if (list != null) {
            list.set(slot[0], stack);
            setChanged();
        }
    }

    @Override
    public ItemStack getItem(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartmentOf(slot);
        return list == null ? ItemStack.EMPTY : list.get(slot[0]);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.clear();
        }
        setChanged();
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack held : list) {
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The game also clears or counts matching items in craftSlots and in the stack held on the
     * open menu's cursor; this stub ignores craftSlots and the carried stack and scans only its
     * own slots.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int max, Container craftSlots) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack held = getItem(i);
            if (!held.isEmpty() && predicate.test(held)) {
                int take = max < 0 ? held.getCount() : Math.min(max - count, held.getCount());
                count += take;
                if (max != 0) {
                    held.shrink(take);
                    if (held.isEmpty()) {
                        setItem(i, ItemStack.EMPTY);
                    }
                    if (max > 0 && count >= max) {
                        return count;
                    }
                }
            }
        }
        return count;
    }

    /** Drops every stack in the world around the player and empties the slots. */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i));
        }
        selected = other.selected;
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                list.add(slotTag(i, items.get(i)));
            }
        }
        for (int i = 0; i < armor.size(); i++) {
            if (!armor.get(i).isEmpty()) {
                list.add(slotTag(i + 100, armor.get(i)));
            }
        }
        for (int i = 0; i < offhand.size(); i++) {
            if (!offhand.get(i).isEmpty()) {
                list.add(slotTag(i + 150, offhand.get(i)));
            }
        }
        return list;
    }

    private CompoundTag slotTag(int slot, ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        return (CompoundTag) stack.save(player.registryAccess(), tag);
    }

    public void load(ListTag list) {
        items.clear();
        armor.clear();
        offhand.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < armor.size() + 100) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < offhand.size() + 150) {
                offhand.set(slot - 150, stack);
            }
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? getSelected() : offhand.get(0);
            case HUMANOID_ARMOR -> armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public Component getName() {
        return Component.translatable("container.inventory");
    }
}
