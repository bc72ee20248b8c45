/*
 * Implements a 27-slot chest container that also holds an owner UUID, a faction name and a
 * sequence tier. The tier is first copied from the FactionChestBlock it belongs to, and a saved
 * value overrides it when loading. Saving and loading honour the inherited loot-table mechanism,
 * and the menu shown is the standard three-row chest.
 */
package net.prinovan.lotm.blocks.faction_chest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.init.BlockEntityInit;

public class FactionChestBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * The list size must equal getContainerSize.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    /**
     * Stays null until setOwner is called or a saved "Owner" is loaded. It is written to the tag
     * only when it is non-null.
     */
    private UUID owner;
    private String factionName = "";
    /**
     * Stays 0 when the block state's block is not a FactionChestBlock.
     */
    private int sequenceTier;

    public FactionChestBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) BlockEntityInit.FACTION_CHEST_BLOCK_ENTITY.get(), pos, state);
        if (state.getBlock() instanceof FactionChestBlock chestBlock) {
            sequenceTier = chestBlock.getSequenceTier();
        }
    }

    @Override
    public int getContainerSize() {
        // This must stay equal to the size of items and to the 9x3 ChestMenu built in createMenu.
        return 27;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // threeRows builds 9×3 = 27 slots, which matches the container size.
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // When a loot table is still pending, only its reference is saved and the items are
        // skipped.
        if (!this.trySaveLootTable(tag)) {
            ContainerHelper.saveAllItems(tag, items, registries);
        }
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("FactionName", factionName == null ? "" : factionName);
        tag.putInt("SequenceTier", sequenceTier);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Starts from a fresh empty list so that slots missing from the tag do not keep stale
        // stacks.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        if (!this.tryLoadLootTable(tag)) {
            ContainerHelper.loadAllItems(tag, items, registries);
        }
        if (tag.hasUUID("Owner")) {
            owner = tag.getUUID("Owner");
        }
        // A missing key yields "", so the field is never null after loading.
        factionName = tag.getString("FactionName");
        // If the tag has no "SequenceTier", the tier taken from the block in the constructor is
        // kept.
        if (tag.contains("SequenceTier")) {
            sequenceTier = tag.getInt("SequenceTier");
        }
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public String getFactionName() {
        return factionName;
    }

    public void setFactionName(String factionName) {
        this.factionName = factionName == null ? "" : factionName;
    }

    public int getSequenceTier() {
        return sequenceTier;
    }
}
