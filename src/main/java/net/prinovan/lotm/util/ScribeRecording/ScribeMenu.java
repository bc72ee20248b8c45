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
    private final Container container;

    public ScribeMenu(int containerId, Inventory playerInventory, Map<Item, Integer> itemMap) {
        super(MenuType.f_39961_, containerId); // Use the real chest type so we get the big grid
        this.container = createContainerFromMap(itemMap);

        // 5 rows of 9 slots = 45 slots
        for (int i = 0; i < container.m_6643_(); ++i) {

            this.m_38897_(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean m_8010_(Player player) {
                    return false; // Can't take out
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false; // Can't put in
                }
            });
        }


        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 86 + row * 18));
            }
        }


        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 144));
        }
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {

        if (slotId >= 0 && slotId < container.m_6643_()) {
            Slot slot = this.f_38839_.get(slotId);
            if (slot != null && slot.m_6657_()) {
                ItemStack clickedItem = slot.m_7993_().m_41777_();

                // Check for secondary click and run method
                if (!player.m_9236_().f_46443_) {
                    if (button == 1) {
                        handleItemRemove(clickedItem, (ServerPlayer) player);
                    } else {

                        handleItemClick(clickedItem, (ServerPlayer) player);
                    }
                }
                return; // Successfully processed
            }
        }



        super.m_150399_(slotId, button, clickType, player);
    }

    private void handleItemRemove(ItemStack clickedItem, ServerPlayer player) {
            ScribedUtils.removeAbility(player, clickedItem.m_41720_());

            player.m_213846_(Component.m_237113_("Removed ").m_7220_(clickedItem.m_41786_())
                    .m_130940_(ChatFormatting.RED));
            player.f_36096_.m_38946_();
    }


    private SimpleContainer createContainerFromMap(Map<Item, Integer> itemMap) {
        SimpleContainer container = new SimpleContainer(45); // 5 rows

        int index = 0;
        for (Item item : itemMap.keySet()) {
            if (index >= container.m_6643_()) break;
            container.m_6836_(index++, new ItemStack(item));
        }

        return container;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true; // Always valid
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // Get the slot being shift-clicked
        Slot slot = this.f_38839_.get(pIndex);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_; // Return empty if slot is invalid or empty
        }

        ItemStack itemStack = slot.m_7993_();
        ItemStack originalStack = itemStack.m_41777_();

        // Container's slot
        if (pIndex < this.container.m_6643_()) {

            if (!this.m_38903_(itemStack, this.container.m_6643_(), this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }


            if (itemStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            return originalStack;
        } else {

            return ItemStack.f_41583_;
        }
    }

    private void handleItemClick(ItemStack clickedItem, ServerPlayer player) {
        if (player != null) {
            Inventory inventory = player.m_150109_();

            // Try to put the item in the first empty hotbar slot
            boolean placed = false;
            for (int i = 0; i < Inventory.m_36059_(); i++) {
                if (inventory.m_8020_(i).m_41619_()) {
                    inventory.m_6836_(i, clickedItem); // Place the clicked item in the player's inventory
                    placed = true;
                    break;
                }
            }

            // If the hotbar is full, try the remaining inventory slots
            if (!placed) {
                for (int i = Inventory.m_36059_(); i < inventory.m_6643_(); i++) {
                    if (inventory.m_8020_(i).m_41619_()) {
                        inventory.m_6836_(i, clickedItem);
                        placed = true;
                        break;
                    }
                }
            }

            if (!placed) {
                player.m_213846_(Component.m_237113_("No space in inventory!").m_130940_(ChatFormatting.RED));
            }
            player.f_36096_.m_38946_(); // Sync the open menu with the client
        }
    }


}
