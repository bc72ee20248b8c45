/*
 * Keeps the cauldron's seven-slot container, brewing progress and current user on one block
 * entity, which the world ticks, the block opens, and the nested Menu edits directly. The
 * inventory's setChanged also marks the block entity changed, so any edit made through a menu slot
 * is saved with the chunk. Each tick looks the recipe up afresh against the whole container, so
 * the brew reacts to slot changes on the very next tick. The current user is held in memory only:
 * it is neither saved nor loaded, so after a reload nobody holds the cauldron.
 */
package net.prinovan.lotm.blocks.stations.potion_cauldron.block;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.blocks.stations.ContainerRecipeInput;
import net.prinovan.lotm.blocks.stations.potion_cauldron.recipe.PotionCauldronRecipe;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.MenuInit;

/**
 * The potion cauldron's contents and brewing. Slots 0-1 take the main ingredients, 2-4 the
 * supplementary ones, 5 the flask; the potion comes out in slot 6. While the inputs match a potion
 * cauldron recipe and the output slot is free, the cauldron is lit and brews for
 * {@link #BREW_TIME} ticks; then one of every input is used up and the potion is put out. Taking
 * anything away that breaks the recipe puts the fire out and starts the brew over.
 *
 * <p>Only one player uses a cauldron at a time: the one who opened it, until the menu is closed.
 */
public class PotionCauldronBlockEntity extends BlockEntity implements MenuProvider {
    public static final int INPUT_SLOTS = 6;
    public static final int OUTPUT_SLOT = 6;
    public static final int BREW_TIME = 100;

    private final SimpleContainer inventory = new SimpleContainer(INPUT_SLOTS + 1) {
        @Override
        public void setChanged() {
            super.setChanged();
            PotionCauldronBlockEntity.this.setChanged();
        }
    };
    private int progress;
    @Nullable
    private UUID currentUser;
    private String currentUserName = "";

    public PotionCauldronBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.POTION_CAULDRON_BLOCK_ENTITY.get(), pos, state);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    // === One user at a time ===

    /** Lets the player in when nobody else is using the cauldron. */
    public boolean tryOpen(Player player) {
        // The holder keeps the cauldron only while still within reach. The same player reopening
        // always passes, and a holder who has gone, died or moved away is replaced by the new
        // player.
        if (currentUser != null && !currentUser.equals(player.getUUID()) && userStillThere()) {
            return false;
        }
        currentUser = player.getUUID();
        currentUserName = player.getName().getString();
        return true;
    }

    /** A user who left the level or walked away no longer holds the cauldron. */
    private boolean userStillThere() {
        Player user = level == null || currentUser == null ? null : level.getPlayerByUUID(currentUser);
        // The squared-distance limit of 64 means 8 blocks from the block's centre, the same reach
        // the menu's stillValid uses.
        return user != null && user.isAlive() && user.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    public String getCurrentPlayerName() {
        return currentUserName;
    }

    private void close(Player player) {
        // Only the holder's own menu closing releases the cauldron, so another player's menu
        // closing leaves the hold in place.
        if (player.getUUID().equals(currentUser)) {
            currentUser = null;
            currentUserName = "";
        }
    }

    // === Brewing ===

    public void tick(Level level, BlockPos pos, BlockState state) {
        Optional<RecipeHolder<PotionCauldronRecipe>> recipe = level.getRecipeManager()
                .getRecipeFor(PotionCauldronRecipe.Type.INSTANCE, new ContainerRecipeInput(inventory), level);
        // The output must be empty, not merely stackable, so a finished potion left in slot 6
        // stops the next brew until it is taken.
        boolean canBrew = recipe.isPresent() && inventory.getItem(OUTPUT_SLOT).isEmpty();
        if (!canBrew) {
            // Resetting here is what restarts the brew whenever the recipe stops matching or the
            // output fills.
            progress = 0;
            setLit(level, pos, state, false);
            return;
        }
        setLit(level, pos, state, true);
        // The counter is raised before the test, so it runs 1 to 100 and the potion is made on the
        // 100th lit tick in a row.
        if (++progress < BREW_TIME) {
            return;
        }
        // The potion is assembled before the inputs are used up, because assemble reads the
        // container and would see different contents afterwards.
        ItemStack potion = recipe.get().value().assemble(new ContainerRecipeInput(inventory), level.registryAccess());
        // One item is taken from each of slots 0-5, flask included; a slot that is already empty
        // simply yields nothing.
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            inventory.removeItem(slot, 1);
        }
        inventory.setItem(OUTPUT_SLOT, potion);
        progress = 0;
        setChanged();
    }

    private static void setLit(Level level, BlockPos pos, BlockState state, boolean lit) {
        // The block is updated only when its LIT value differs, so a steady brew does not set the
        // block again every tick.
        if (state.getBlock() instanceof PotionCauldron cauldron && state.getValue(PotionCauldron.LIT) != lit) {
            cauldron.updateLitState(level, pos, lit);
        }
    }

    public void drops() {
        if (level != null) {
            Containers.dropContents(level, worldPosition, inventory);
        }
    }

    // === Menu ===

    @Override
    public Component getDisplayName() {
        return Component.literal("Potion Cauldron");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new Menu(containerId, playerInventory, this);
    }

    /**
     * The cauldron's seven slots over the player's inventory. Nothing can be put into the output.
     */
    public static class Menu extends AbstractContainerMenu {
        private final PotionCauldronBlockEntity cauldron;

        /** The client's copy, over the client's cauldron at the position that comes with the menu. */
        public Menu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
            this(containerId, playerInventory, (PotionCauldronBlockEntity) playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
        }

        Menu(int containerId, Inventory playerInventory, PotionCauldronBlockEntity cauldron) {
            super(MenuInit.POTION_CAULDRON_MENU.get(), containerId);
            this.cauldron = cauldron;
            // The slots wrap the block entity's own container rather than a copy, so moving items
            // in the menu changes the cauldron's contents at once.
            SimpleContainer slots = cauldron.inventory;
            for (int i = 0; i < INPUT_SLOTS; i++) {
                // Inputs sit in one row at x = 26, 44, ..., 116, with menu slot i over container
                // slot i.
                addSlot(new Slot(slots, i, 26 + i * 18, 20));
            }
            addSlot(new Slot(slots, OUTPUT_SLOT, 80, 50) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // Container indices 9-35 are the main inventory: row 0, col 0 gives 9 and row
                    // 2, col 8 gives 35. They become menu slots 7-33, and the hotbar becomes
                    // 34-42.
                    addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
            }
        }

        /** Shift-click: cauldron slots go to the player, the player's stacks into the inputs. */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem()) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = slot.getItem();
            ItemStack original = stack.copy();
            // Cauldron slots 0-6 go to player slots 7 and up, filled from the end so the hotbar
            // comes first. Player stacks go only to slots 0-5, never the output.
            boolean moved = index <= OUTPUT_SLOT
                    ? moveItemStackTo(stack, OUTPUT_SLOT + 1, slots.size(), true)
                    : moveItemStackTo(stack, 0, INPUT_SLOTS, false);
            if (!moved) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return original;
        }

        @Override
        public boolean stillValid(Player player) {
            // The distance check uses the same 8-block squared reach as userStillThere.
            return !cauldron.isRemoved() && player.distanceToSqr(cauldron.getBlockPos().getCenter()) <= 64.0;
        }

        @Override
        public void removed(Player player) {
            super.removed(player);
            // Closing the menu ends this player's hold, so someone else may open the cauldron.
            cauldron.close(player);
        }
    }

    // === Saving ===

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag items = new ListTag();
        // Only non-empty stacks are written, each tagged with its slot index as a byte.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                items.add(stack.save(registries, entry));
            }
        }
        tag.put("inventory", items);
        tag.putInt("potion_cauldron_progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tag type 10 asks for compound entries; a missing key yields an empty list.
        ListTag items = tag.getList("inventory", 10);
        // Clearing first means slots absent from the save end up empty instead of keeping earlier
        // contents.
        inventory.clearContent();
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            Optional<ItemStack> stack = ItemStack.parse(registries, entry);
            if (stack.isEmpty()) {
                continue;
            }
            // Type 99 accepts any numeric tag. The & 255 reads the byte as unsigned, and entries
            // without a slot go into the first slot that accepts them.
            if (entry.contains("Slot", 99)) {
                inventory.setItem(entry.getByte("Slot") & 255, stack.get());
            } else {
                inventory.addItem(stack.get());
            }
        }
        // A missing key reads as 0, which starts the brew over.
        progress = tag.getInt("potion_cauldron_progress");
    }
}
