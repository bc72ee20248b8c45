/*
 * A menu that lets a player choose which of their abilities one Trinity Body head holds. Up to 45
 * possessed abilities, Trinity Body excluded, fill a locked 9x5 grid above the player inventory.
 * Clicking a grid item toggles it in a selection list seeded from the head's current abilities,
 * and chosen items get a green check-marked name. The selection is written back to that head only
 * when the menu closes on the server.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class TrinityHeadAbilityMenu extends AbstractContainerMenu {

    /**
     * Matches the 9x5 generic menu, so these occupy slot ids 0 to 44.
     */
    private static final int ABILITY_SLOTS = 45;

    private final SimpleContainer abilityContainer;
    private final List<Item> selected = new ArrayList<>();
    private final int headSlot;

    public TrinityHeadAbilityMenu(int containerId, Inventory playerInventory, int headSlot, Player player) {
        super(MenuType.GENERIC_9x5, containerId);
        this.headSlot = headSlot;

        // load what this head currently has
        selected.addAll(TrinityBody.getAbilities(player, headSlot));

        // selected must already hold the head's abilities here, because building the container
        // marks those items as chosen.
        abilityContainer = buildAbilityContainer(player);

        // top slots show possessed abilities (marked)
        for (int i = 0; i < ABILITY_SLOTS; i++) {
            // Slot i sits at column i % 9 and row i / 9, e.g. i = 10 lands at x 26, y 36. Pickup
            // and placement are refused, so the grid only reacts through clicked.
            this.addSlot(new Slot(abilityContainer, i,
                    8 + (i % 9) * 18,
                    18 + (i / 9) * 18) {
                @Override public boolean mayPickup(Player p) { return false; }
                @Override public boolean mayPlace(ItemStack s) { return false; }
            });
        }

        // player inventory
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        8 + col * 18, 103 + row * 18));
        // The hotbar goes at y 161, below the three main inventory rows at y 103 to 139.
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 161));
    }

    private SimpleContainer buildAbilityContainer(Player player) {
        SimpleContainer container = new SimpleContainer(ABILITY_SLOTS);
        int slot = 0;
        for (Item ability : BeyonderUtil.getAbilitiesInPossession(player)) {
            // The slot check comes first, so abilities past the 45th are never shown, while a
            // skipped Trinity Body takes no slot.
            if (slot >= ABILITY_SLOTS) break;
            if (ability == ItemInit.TRINITY_BODY.get()) continue; // skip Trinity Body itself
            ItemStack display = new ItemStack(ability);
            if (selected.contains(ability)) mark(display, true);
            container.setItem(slot++, display);
        }
        return container;
    }

    private static void mark(ItemStack stack, boolean chosen) {
        if (chosen) {
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("✔ " + stack.getHoverName().getString())
                            .withStyle(ChatFormatting.GREEN));
        } else {
            stack.remove(DataComponents.CUSTOM_NAME);
        }
    }

    @Override
    public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player player) {
        // clicked is overridden without calling super, so clicks on the player inventory and
        // outside clicks do nothing at all in this menu.
        if (slotId < 0 || slotId >= ABILITY_SLOTS) return;
        ItemStack clicked = abilityContainer.getItem(slotId);
        if (clicked.isEmpty()) return;
        Item ability = clicked.getItem();
        // remove returns true only when the ability was already chosen; that case clears the mark,
        // and otherwise the ability is added and marked.
        if (selected.remove(ability)) {
            mark(clicked, false);
        } else {
            selected.add(ability);
            mark(clicked, true);
        }
    }

    @Override
    public void removed(@NotNull Player player) {
        super.removed(player);
        // Only the server copy of the menu saves the selection and sends the message.
        if (player.level().isClientSide()) return;
        TrinityBody.setAbilities(player, headSlot, selected);
        player.displayClientMessage(
                Component.literal("Head given " + selected.size() + " abilities.")
                        .withStyle(ChatFormatting.DARK_RED), true);
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        return true;
    }
}
