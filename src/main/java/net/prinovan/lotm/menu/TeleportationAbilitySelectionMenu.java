/*
 * Shows a list of ability items in pages of 45 locked slots and turns the page when one of the two
 * extra slots is clicked. The constructor builds all 47 slots over one container, and fillPage
 * refills that container from currentPage, which only clicked changes.
 */
package net.prinovan.lotm.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.MenuInit;

/**
 * Paged 9x5 view of teleportation abilities, with a previous-page and a next-page slot in the
 * bottom corners (where the screen draws its two dark squares). Nothing can be taken out.
 */
public class TeleportationAbilitySelectionMenu extends AbstractContainerMenu {

    /**
     * 9 columns by 5 rows.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * The two buttons sit in the same container right after the grid, at indexes 45 and 46.
     */
    private static final int PREVIOUS_SLOT = PAGE_SIZE;
    private static final int NEXT_SLOT = PAGE_SIZE + 1;

    private final List<Item> abilities;
    private final SimpleContainer page = new SimpleContainer(PAGE_SIZE + 2);
    private int currentPage;

    /** The client's copy: the page holds what the server's menu sends it. */
    public TeleportationAbilitySelectionMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, List.of());
    }

    public TeleportationAbilitySelectionMenu(int containerId, Inventory playerInventory, List<Item> abilities) {
        super(MenuInit.TELEPORTATION_ABILITY_SELECTION_MENU.get(), containerId);
        this.abilities = new ArrayList<>(abilities);
        for (int i = 0; i < PAGE_SIZE; i++) {
            // Column is i % 9 and row is i / 9, 18 pixels apart: i = 10 gives column 1, row 1, so
            // x = 26 and y = 36.
            addSlot(lockedSlot(i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        addSlot(lockedSlot(PREVIOUS_SLOT, 8, 110));
        // x = 152 is the ninth column's x (8 + 8 * 18), so the two buttons line up with the grid's
        // outer columns.
        addSlot(lockedSlot(NEXT_SLOT, 152, 110));
        fillPage();
    }

    private Slot lockedSlot(int index, int x, int y) {
        return new Slot(page, index, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                return false;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        };
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** At least one page, even with nothing to show. */
    public int getTotalPages() {
        // Rounds up: 46 abilities give (46 + 44) / 45 = 2 pages, 45 give 1, and 0 give 0, which is
        // raised to 1.
        return Math.max(1, (abilities.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void fillPage() {
        // Clearing first keeps a short last page from showing items left over from the page
        // before.
        page.clearContent();
        int start = currentPage * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < abilities.size(); i++) {
            page.setItem(i, new ItemStack(abilities.get(start + i)));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Overriding clicked skips the base slot handling, so no click moves any item; only the
        // two button slots do anything, and only while the page stays in range.
        if (slotId == PREVIOUS_SLOT && currentPage > 0) {
            currentPage--;
            fillPage();
        } else if (slotId == NEXT_SLOT && currentPage < getTotalPages() - 1) {
            currentPage++;
            fillPage();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
