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

/**
 * Shows one icon per devil in a chest-sized grid above the player inventory; clicking an icon
 * contacts that devil instead of moving it.
 */
public class DevilKnowledgeMenu extends AbstractContainerMenu {
    private final Container container;

    public DevilKnowledgeMenu(int containerId, Inventory playerInventory, Set<ItemStack> icons) {
        // The generic five-row chest layout fits the 45 icon slots.
        super(MenuType.f_39961_, containerId);
        this.container = createContainer(icons);

        // Icon slots come first so slot indices 0 to 44 map onto the container; the click and
        // quick-move checks rely on that order.
        for (int i = 0; i < this.container.m_6643_(); i++) {
            // Icons can be neither taken nor placed into.
            this.m_38897_(new Slot(this.container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean m_8010_(Player player) {
                    return false;
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }
            });
        }

        // Main inventory rows start at player slot 9 because slots 0 to 8 are the hotbar, added
        // last.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                this.m_38897_(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 86 + i * 18));
            }
        }

        for (int k = 0; k < 9; k++) {
            this.m_38897_(new Slot(playerInventory, k, 8 + k * 18, 144));
        }
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // A click on a filled icon slot is consumed here and never reaches default slot handling.
        if (slotId >= 0 && slotId < this.container.m_6643_()) {
            Slot slot = this.f_38839_.get(slotId);

            if (slot != null && slot.m_6657_()) {
                // A copy is passed on so handling the click cannot alter the displayed icon.
                ItemStack clickedItem = slot.m_7993_().m_41777_();

                if (!player.m_9236_().f_46443_) {
                    handleItemClick(clickedItem, (ServerPlayer)player);
                }

                return;
            }
        }

        super.m_150399_(slotId, button, clickType, player);
    }

    private SimpleContainer createContainer(Set<ItemStack> icons) {
        // Icons beyond 45 are dropped silently.
        SimpleContainer container = new SimpleContainer(45);

        int index = 0;
        for (ItemStack icon : icons) {
            if (index >= container.m_6643_()) break;
            container.m_6836_(index++, icon);
        }

        return container;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack itemStack = slot.m_7993_();
            ItemStack originalStack = itemStack.m_41777_();

            // Only icon slots can be quick-moved out; shift-clicking the player inventory does
            // nothing.
            if (index < this.container.m_6643_()) {
                if (!this.m_38903_(itemStack, this.container.m_6643_(), this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                return ItemStack.f_41583_;
            }

            if (itemStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            return originalStack;
        }
        return ItemStack.f_41583_;
    }

    private void handleItemClick(ItemStack stack, ServerPlayer player) {
        if (player == null) return;

        CompoundTag tag = stack.m_41784_();
        // An icon without a DevilId or with an unknown id gives null here and the call below then
        // fails.
        var devil = DevilInit.getById(tag.m_128461_("DevilId"));
        devil.contactDevil(player);
        // The menu closes after every contact attempt, success or not.
        player.m_6915_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
