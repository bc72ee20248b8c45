package net.prinovan.lotm.blocks.faction_chest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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

/**
 * Holds 27 slots, which is a single chest's grid, together with the owner UUID, faction name and
 * sequence tier.
 */
public class FactionChestBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    private UUID owner;
    private String factionName = "";
    private int sequenceTier;

    public FactionChestBlockEntity(BlockPos pos, BlockState state) {
        // The tier is copied from the block at construction, and a saved "SequenceTier" tag
        // replaces it when the entity loads.
        super((BlockEntityType) BlockEntityInit.FACTION_CHEST_BLOCK_ENTITY.get(), pos, state);
        if (state.m_60734_() instanceof FactionChestBlock chestBlock) {
            sequenceTier = chestBlock.getSequenceTier();
        }
    }

    @Override
    public int m_6643_() {
        // This must stay equal to the size of items and to the 9x3 ChestMenu built in m_6555_.
        return 27;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component m_6820_() {
        return m_58900_().m_60734_().m_49954_();
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return ChestMenu.m_39237_(id, inventory, this);
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // When a loot table is set, the table is saved in place of the item list.
        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, items);
        }
        // A chest with no owner writes no "Owner" key, and on load that leaves owner null.
        if (owner != null) tag.m_128362_("Owner", owner);
        // A null name is saved as "" so the tag always holds a string.
        tag.m_128359_("FactionName", factionName == null ? "" : factionName);
        tag.m_128405_("SequenceTier", sequenceTier);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is rebuilt empty before loading, so slots missing from the tag end up empty and
        // not stale.
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, items);
        }
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
        // An absent key reads as "", so factionName never becomes null from loading.
        factionName = tag.m_128461_("FactionName");
        if (tag.m_128441_("SequenceTier")) {
            sequenceTier = tag.m_128451_("SequenceTier");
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
        // Null becomes "" so faction comparisons and saving never see null.
        this.factionName = factionName == null ? "" : factionName;
    }

    public int getSequenceTier() {
        return sequenceTier;
    }
}
