/*
 * Shows up to 45 of a target's abilities as unmovable items, each labelled with the chance to
 * steal it, above the thief's inventory in a 9x5 chest screen. A click on a filled ability slot
 * makes one steal attempt per menu through TinderUtil and closes the screen, and only the server
 * side acts on it. The menu stays valid while the target lives and is within 12 blocks.
 */
package net.prinovan.lotm.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TinderStealMenu extends AbstractContainerMenu {
    private static final int ABILITY_SLOTS = 45;

    private final SimpleContainer abilityContainer = new SimpleContainer(ABILITY_SLOTS);
    private final LivingEntity target;
    /**
     * Set on the first attempt so further clicks before the screen closes do nothing.
     */
    private boolean attempted;

    public TinderStealMenu(int containerId, Inventory playerInventory, Player thief, LivingEntity target, List<Item> pool) {
        super(MenuType.GENERIC_9x5, containerId);
        this.target = target;

        // Pool entries past the 45th are not shown.
        for (int i = 0; i < pool.size() && i < ABILITY_SLOTS; i++) {
            Item ability = pool.get(i);
            ItemStack stack = new ItemStack(ability);
            // The chance is read as a fraction: 0.625 rounds to 63 and shows green, while 0.49
            // gives 49 and shows red.
            int chance = (int) Math.round(TinderUtil.successChance(thief, target, ability) * 100.0);
            TinderUtil.addLore(stack,
                    Component.literal("Chance to steal: " + chance + "%").withStyle(chance >= 50 ? ChatFormatting.GREEN : ChatFormatting.RED),
                    Component.literal("Click to try").withStyle(ChatFormatting.GRAY));
            abilityContainer.setItem(i, stack);
        }

        for (int i = 0; i < ABILITY_SLOTS; i++) {
            // Nine columns of 18 pixels: slot 10 lands in column 1, row 1, at x 26, y 36.
            addSlot(new Slot(abilityContainer, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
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
                // Inventory indexes 9 to 35 are the main rows; 0 to 8, added below, are the
                // hotbar.
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 103 + i * 18));
            }
        }
        for (int k = 0; k < 9; k++) {
            addSlot(new Slot(playerInventory, k, 8 + k * 18, 161));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Menu slots 45 and up, the player's own inventory, and outside clicks are ignored, with
        // no default click handling at all.
        if (slotId < 0 || slotId >= ABILITY_SLOTS) {
            return;
        }
        ItemStack clicked = abilityContainer.getItem(slotId);
        if (clicked.isEmpty() || attempted) {
            return;
        }
        if (player instanceof ServerPlayer thief) {
            attempted = true;
            TinderUtil.attemptSteal(thief, target, clicked.getItem());
            thief.closeContainer();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-moves transfer nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.target.isAlive() && player.distanceTo(this.target) <= 12.0;
    }
}
