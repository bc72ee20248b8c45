/*
 * Lets a player pick up to three abilities from a soul's pathway and record them as a grazed soul.
 * The constructor fills a 45-slot read-only grid with copies of the soul's copyable,
 * not-yet-grazed ability items, followed by the player's inventory and hotbar. `clicked` toggles a
 * tick mark and a selection entry for the chosen item. Picking the third ability calls
 * `commitSoul`, which builds a `GrazedSoulHolder` and hands it to `GrazedUtils.addSoul` on the
 * server. If the menu closes after one or two picks without a commit, `removed` tries the same
 * registration as a fallback, and the `committed` flag keeps it from running twice.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.util.BeyonderUtil;

public class GrazedAbilitySelectionMenu extends AbstractContainerMenu {

    /**
     * Display-only copies of the soul's abilities, packed from index 0 with no gaps, so empty
     * slots only appear after the last ability.
     */
    private final SimpleContainer abilityContainer;
    private final UUID soulUUID;
    private final String soulName;
    private final int soulSequence;
    private final int soulSpirituality;
    /**
     * Selection is keyed by `Item`, not by slot, and is capped at three entries by `clicked`.
     */
    private final List<Item> selectedAbilities = new ArrayList<>();
    private static final int ABILITY_SLOTS = 45;
    /**
     * Set by `commitSoul` on the server so that `removed` does not register the soul a second
     * time.
     */
    private boolean committed = false;
    private final String pathwayName;
    private final CompoundTag entitySnapshot;
    private final String entityTypeId;

    public GrazedAbilitySelectionMenu(int containerId, Inventory playerInventory, UUID soulUUID, String soulName, String pathwayName, BeyonderClass soulPathway, int soulSequence, int soulSpirituality, CompoundTag entitySnapshot, String entityTypeId, Player player) {
        super(MenuType.GENERIC_9x5, containerId);
        this.soulUUID = soulUUID;
        this.soulName = soulName;
        this.pathwayName = pathwayName;
        this.soulSequence = soulSequence;
        this.soulSpirituality = soulSpirituality;
        // The ability grid is built from the player's current grazed souls, so abilities already
        // taken from other souls never appear here.
        this.abilityContainer = buildAbilityContainer(soulPathway, soulSequence, player);
        this.entitySnapshot = entitySnapshot;
        this.entityTypeId = entityTypeId;

        // Add ability slots (9x5 = 45 slots) - items can't be taken out or placed in
        for (int i = 0; i < ABILITY_SLOTS; i++) {
            // Nine columns of 18 pixels, so index 10 lands at x = 8 + 1*18 = 26 and y = 18 + 1*18
            // = 36.
            int x = 8 + (i % 9) * 18;
            int y = 18 + (i / 9) * 18;
            this.addSlot(new Slot(abilityContainer, i, x, y) {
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

        // Player inventory
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Inventory indices 9–35 are the main inventory rows, which become menu slots
                // 45–71; the hotbar below takes menu slots 72–80.
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 103 + i * 18));
            }
        }
        // Player hotbar
        for (int k = 0; k < 9; k++) {
            this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 161));
        }
    }

    private SimpleContainer buildAbilityContainer(BeyonderClass pathway, int seq, Player player) {
        SimpleContainer container = new SimpleContainer(ABILITY_SLOTS);
        Container sourceContainer = pathway.getAbilityItemsContainer(seq, player);
        int slot = 0;
        // Stops at 45 copied stacks even if the pathway offers more, dropping empty, uncopyable
        // and already-grazed entries along the way.
        for (int i = 0; i < sourceContainer.getContainerSize() && slot < ABILITY_SLOTS; i++) {
            ItemStack stack = sourceContainer.getItem(i);
            if (stack.isEmpty()) continue;
            if (BeyonderUtil.isUncopyableAbility(stack.getItem())) continue;
            // Skip abilities already grazed from another soul
            if (GrazedUtils.abilityAlreadyGrazed(player, stack.getItem())) continue;
            // The stack is copied because `clicked` later sets a custom name on it, and that name
            // must not reach the pathway's own container.
            container.setItem(slot++, stack.copy());
        }
        return container;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only handle clicks on ability slots (slots 0-44)
        if (slotId >= 0 && slotId < ABILITY_SLOTS) {
            ItemStack clicked = abilityContainer.getItem(slotId);
            if (clicked.isEmpty()) return;

            Item ability = clicked.getItem();

            // Toggle selection
            if (selectedAbilities.contains(ability)) {
                selectedAbilities.remove(ability);
                clicked.remove(DataComponents.CUSTOM_NAME);
            } else {
                // The cap is checked before the grazed check, so a fourth pick shows the limit
                // message, not the duplicate message.
                if (selectedAbilities.size() >= 3) {
                    player.displayClientMessage(Component.literal("You can only select 3 abilities from a soul!").withStyle(ChatFormatting.RED), true);
                    return;
                }

                if (GrazedUtils.abilityAlreadyGrazed(player, ability)) {
                    player.displayClientMessage(Component.literal("You already have this ability grazed!").withStyle(ChatFormatting.RED), true);
                    return;
                }

                selectedAbilities.add(ability);
                // The tick mark is built from the current hover name, which is why deselection
                // removes `CUSTOM_NAME` and does not rewrite it.
                clicked.set(DataComponents.CUSTOM_NAME, Component.literal("✔ " + clicked.getHoverName().getString()).withStyle(ChatFormatting.GREEN));

                // Auto-commit when 3 selected — soul is grazed immediately
                if (selectedAbilities.size() >= 3) {
                    commitSoul(player);
                }
            }
        }
        // For all other slots (player inventory), do nothing - this prevents item movement
    }

    private void commitSoul(Player player) {
        // Client calls do nothing here. `committed` is set before the capacity check, so a
        // rejected commit also suppresses the fallback in `removed`.
        if (!player.level().isClientSide()) {
            committed = true;
            int maxSouls = GrazedUtils.getMaxSouls(player);
            int currentCount = GrazedUtils.getGrazedSouls(player).size();

            if (currentCount >= maxSouls) {
                player.displayClientMessage(Component.literal("You cannot graze any more souls! (max " + maxSouls + ")").withStyle(ChatFormatting.RED), true);
                player.closeContainer();
                return;
            }

            GrazedSoulHolder holder = new GrazedSoulHolder(
                    soulUUID,
                    soulName,
                    pathwayName,
                    entityTypeId,
                    new ArrayList<>(selectedAbilities),
                    soulSequence,
                    soulSpirituality,
                    GrazedSoulHolder.getLifetimeTicksForSequence(soulSequence),
                    entitySnapshot
            );
            boolean added = GrazedUtils.addSoul(player, holder);
            if (added) {
                player.displayClientMessage(Component.literal("Soul grazed! Abilities absorbed.").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
            } else {
                player.displayClientMessage(Component.literal("Could not graze soul (duplicate or full).").withStyle(ChatFormatting.RED), true);
            }
            player.closeContainer();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The fallback runs only on the server, only with at least one pick, and only if
        // `commitSoul` has not already run.
        if (player.level().isClientSide()) return;
        if (selectedAbilities.isEmpty()) {
            return;
        }
        if (committed) {
            return;
        }

        // Fallback: if player closes without committing, still graze if they selected abilities
        int maxSouls = GrazedUtils.getMaxSouls(player);
        int currentCount = GrazedUtils.getGrazedSouls(player).size();
        if (currentCount >= maxSouls) {
            player.displayClientMessage(Component.literal("You cannot graze any more souls!").withStyle(ChatFormatting.RED), true);
            return;
        }
        GrazedSoulHolder holder = new GrazedSoulHolder(
                soulUUID,
                soulName,
                pathwayName,
                entityTypeId,
                new ArrayList<>(selectedAbilities),
                soulSequence,
                soulSpirituality,
                GrazedSoulHolder.getLifetimeTicksForSequence(soulSequence),
                entitySnapshot
        );
        // Unlike `commitSoul`, a failed add here closes silently with no error message.
        boolean added = GrazedUtils.addSoul(player, holder);
        if (added) {
            player.displayClientMessage(Component.literal("Soul grazed!").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
        }
    }
}
