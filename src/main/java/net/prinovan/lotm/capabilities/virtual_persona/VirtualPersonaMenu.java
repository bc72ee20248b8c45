/*
 * Shows a player's virtual personas as a locked 54-slot chest screen with 45 personas per page,
 * and puts a page arrow in slot 53 when there is more than one page. Each persona icon carries the
 * persona's id in its item tag. clicked() reads that id back, looks the persona up in the player's
 * data, and picks one of five private actions by button and click type. The actions call into
 * VirtualPersonaUtils and report the result on the action bar. They then either close the screen
 * or call rebuildContainer, which empties and refills this same container for the same page.
 * Dissolving takes two shift right clicks on the same persona, and personaToDismiss remembers the
 * first one.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Virtual Persona gui: the pages, pagination, and container definition live
 * here; the persona actions route through {@link VirtualPersonaUtils}.
 * Left click travels to the persona, shift left click cycles its birth sequence,
 * right click toggles separation, middle click possesses it, and shift right
 * click dissolves it after a second click.
 */
public class VirtualPersonaMenu extends AbstractContainerMenu {

    /**
     * Matches GENERIC_9x6: six rows of nine slots.
     */
    private static final int CONTAINER_SIZE = 54;
    private static final int PERSONA_START = 0;
    private static final int PERSONA_END = 44;
    private static final int NEXT_PAGE_SLOT = 53;
    /**
     * 44 - 0 + 1 = 45, so personas fill the first five rows; slots 45 to 52 stay empty and slot 53
     * is reserved for navigation.
     */
    private static final int PER_PAGE = PERSONA_END - PERSONA_START + 1;
    /**
     * Button numbers as they arrive with PICKUP, QUICK_MOVE and CLONE clicks.
     */
    private static final int LEFT_CLICK = 0;
    private static final int RIGHT_CLICK = 1;
    private static final int MIDDLE_CLICK = 2;

    /**
     * Written into each icon by buildPersonaStack and read back in clicked to find the persona
     * behind a slot.
     */
    private static final String PERSONA_TAG = "VirtualPersonaID";

    private final SimpleContainer container;
    private final Player player;
    private final int page;
    /**
     * Held per menu instance, so opening another page with openPage, which builds a new menu,
     * drops any pending confirmation.
     */
    private UUID personaToDismiss = null;

    public VirtualPersonaMenu(int containerId, Inventory playerInventory, Player player) {
        this(containerId, playerInventory, player, 0);
    }

    public VirtualPersonaMenu(int containerId, Inventory playerInventory, Player player, int page) {
        super(MenuType.GENERIC_9x6, containerId);
        this.player = player;
        this.page = page;
        this.container = buildContainer(player, page);

        // every slot is a locked display; no item ever actually moves here
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            // Grid layout: x = 8 + column * 18 and y = 18 + row * 18, so slot 10 (column 1, row 1)
            // sits at (26, 36).
            addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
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
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clears the cursor stack on both sides. A set-slot packet with window -1 and slot -1 sets
        // the client's carried item, and the full inventory resync undoes any move the client
        // predicted.
        setCarried(ItemStack.EMPTY);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    -1, incrementStateId(), -1, ItemStack.EMPTY));
            serverPlayer.inventoryMenu.broadcastFullState();
        }

        // Clicks outside the window arrive as negative ids. Only the 54 display slots exist,
        // because no player inventory slots are added.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }

        Slot slot = slots.get(slotId);
        if (!slot.hasItem()) {
            return;
        }

        ItemStack item = slot.getItem();
        // Empty slots and stacks without a custom tag stop here, so only icons built by this class
        // can trigger anything.
        if (item.isEmpty() || ItemNbt.getTag(item) == null) {
            return;
        }

        CompoundTag tag = ItemNbt.getTag(item);

        if (slotId >= PERSONA_START && slotId <= PERSONA_END && tag.hasUUID(PERSONA_TAG)) {
            // Only the server performs actions; rebuildContainer's broadcastChanges then brings
            // the client up to date.
            if (player.level().isClientSide) {
                return;
            }

            VirtualPersonaData persona = VirtualPersonaUtils.getData(player)
                    .map(data -> data.getPersona(tag.getUUID(PERSONA_TAG))).orElse(null);
            // When the stored id no longer resolves to a persona, the page is refilled so the
            // stale icon disappears.
            if (persona == null) {
                rebuildContainer();
                return;
            }
            // Hotbar keys, drops and double-clicks also carry a button number; only clicks act.
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE && clickType != ClickType.CLONE) return;
            // Plain left click travels and shift left click cycles the birth sequence. Plain right
            // click toggles separation, shift right click dissolves, and a middle click (a CLONE
            // click with button 2) possesses.
            if (button == LEFT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    travelToPersona(player, persona);
                } else {
                    cycleSeparationSequence(player, persona);
                }
            } else if (button == RIGHT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    toggleSeparation(player, persona);
                } else {
                    dismissPersona(player, persona);
                }
            } else if (button == MIDDLE_CLICK) {
                possessPersona(player, persona);
            }
            return;
        }

        // The arrow is honoured only in slot 53 and only when it carries the IsPageNav flag that
        // buildPageNavItem sets.
        if (slotId == NEXT_PAGE_SLOT && tag.getBoolean("IsPageNav")) {
            if (player.level().isClientSide) {
                return;
            }
            openPage(player, tag.getInt("TargetPage"));
            return;
        }

        // Everything else goes to vanilla handling, but every slot refuses pickup and placement
        // and quickMoveStack returns empty, so nothing moves.
        super.clicked(slotId, button, clickType, player);
    }

    /* The click actions */

    private void travelToPersona(Player player, VirtualPersonaData persona) {
        // Each persona action except dissolving first checks canSeparate or canChooseSequence; a
        // failure shows a red message and refreshes the page instead of closing it.
        if (!VirtualPersonaUtils.canSeparate(player)) {
            player.displayClientMessage(Component.literal(
                    "You must be Sequence 3 to travel to your virtual personas")
                    .withStyle(ChatFormatting.RED), true);
            rebuildContainer();
            return;
        }
        // Travel needs a server player and a successful travelTo; only then is the pending
        // dissolve cleared and the screen closed.
        if (player instanceof ServerPlayer serverPlayer
                && VirtualPersonaUtils.travelTo(serverPlayer, persona)) {
            resetRemoval();
            player.displayClientMessage(Component.literal(
                    "You travelled to " + VirtualPersonaUtils.displayNameOf(persona))
                    .withStyle(BeyonderUtil.getStyle(player)), true);
            player.closeContainer();
            return;
        }
        // Reached on a client-side player or when travelTo fails, and reported as the persona
        // having no body.
        player.displayClientMessage(Component.literal(VirtualPersonaUtils.displayNameOf(persona)
                + " has no body to travel to").withStyle(ChatFormatting.RED), true);
        rebuildContainer();
    }

    private void cycleSeparationSequence(Player player, VirtualPersonaData persona) {
        if (!VirtualPersonaUtils.canChooseSequence(player)) {
            player.displayClientMessage(Component.literal(
                    "You can't choose what sequence your personas are born at")
                    .withStyle(ChatFormatting.RED), true);
            rebuildContainer();
            return;
        }
        // A false result is reported as the persona having already taken a body, so its birth
        // sequence can no longer change.
        if (!VirtualPersonaUtils.cycleSeparationSequence(player, persona)) {
            player.displayClientMessage(Component.literal(VirtualPersonaUtils.displayNameOf(persona)
                    + " has already taken a body; its sequence is its own now")
                    .withStyle(ChatFormatting.RED), true);
            rebuildContainer();
            return;
        }
        // Reads the sequence after the cycle, so the message shows the new value.
        player.displayClientMessage(Component.literal(VirtualPersonaUtils.displayNameOf(persona)
                + " will be born at Sequence " + persona.getSeparationSequence())
                .withStyle(BeyonderUtil.getStyle(player)), true);
        resetRemoval();
        rebuildContainer();
    }

    private void possessPersona(Player player, VirtualPersonaData persona) {
        // Possession needs the server player that VirtualPersonaUtils.possess takes.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!VirtualPersonaUtils.canSeparate(player)) {
            player.displayClientMessage(Component.literal(
                    "You must be Sequence 3 to take a persona's place")
                    .withStyle(ChatFormatting.RED), true);
            rebuildContainer();
            return;
        }
        // The pending dissolve is cleared before the attempt, whatever its outcome.
        resetRemoval();
        if (VirtualPersonaUtils.possess(serverPlayer, persona)) {
            player.closeContainer();
        } else {
            rebuildContainer();
        }
    }

    private void toggleSeparation(Player player, VirtualPersonaData persona) {
        if (!VirtualPersonaUtils.canSeparate(player)) {
            player.displayClientMessage(Component.literal(
                    "You must be Sequence 3 to separate your virtual personas")
                    .withStyle(ChatFormatting.RED), true);
            rebuildContainer();
            return;
        }
        // A separated persona is recalled; otherwise separation is tried, and a failed separate
        // shows no message but still refreshes.
        if (VirtualPersonaUtils.isSeparated(persona)) {
            VirtualPersonaUtils.recall(player, persona);
            player.displayClientMessage(Component.literal(
                    VirtualPersonaUtils.displayNameOf(persona) + " returned to your mind")
                    .withStyle(ChatFormatting.YELLOW), true);
        } else if (VirtualPersonaUtils.separate(player, persona)) {
            player.displayClientMessage(Component.literal(
                    VirtualPersonaUtils.displayNameOf(persona) + " stepped out of your mind")
                    .withStyle(BeyonderUtil.getStyle(player)), true);
        }
        resetRemoval();
        rebuildContainer();
    }

    private void dismissPersona(Player player, VirtualPersonaData persona) {
        // A first shift right click marks the persona, and a second on the same persona dissolves
        // it. Shift right clicking a different persona moves the mark to that one instead.
        if (markedForDismissal(persona.getId())) {
            String name = VirtualPersonaUtils.displayNameOf(persona);
            VirtualPersonaUtils.dismiss(player, persona);
            player.displayClientMessage(Component.literal(name + " dissolved back into your mind.")
                    .withStyle(ChatFormatting.YELLOW), true);
            resetRemoval();
        } else {
            this.personaToDismiss = persona.getId();
        }
        // Refreshing in both branches makes the confirm line appear after marking, or the icon
        // vanish after dissolving.
        rebuildContainer();
    }

    /**
     * page is final, so changing pages opens a fresh menu instance rather than refilling this one.
     */
    private static void openPage(Player player, int targetPage) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        int count = VirtualPersonaUtils.getPersonas(player).size();
        // Last zero-based page: 45 personas give (44) / 45 = 0, 46 give 1, and none give 0.
        int maxPage = count == 0 ? 0 : (count - 1) / PER_PAGE;
        // Keeps the target in range: asking for page 5 with maxPage 1 opens page 1, and a negative
        // target opens page 0.
        int clamped = Math.max(0, Math.min(targetPage, maxPage));
        serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new VirtualPersonaMenu(id, inv, p, clamped),
                Component.literal("Virtual Personas")));
    }

    /* Container construction */

    private SimpleContainer buildContainer(Player player, int page) {
        SimpleContainer chest = new SimpleContainer(CONTAINER_SIZE);
        fill(chest, player, page);
        return chest;
    }

    /**
     * Only sets slots and never clears them; rebuildContainer empties the container first.
     */
    private void fill(SimpleContainer chest, Player player, int page) {
        List<VirtualPersonaData> personas = VirtualPersonaUtils.getSortedPersonas(player);

        // Page 1 starts at offset 45, placing personas 45 to 89 into slots 0 to 44; slots past the
        // end of the list stay empty.
        int offset = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int idx = offset + i;
            if (idx < personas.size()) {
                chest.setItem(PERSONA_START + i, buildPersonaStack(player, personas.get(idx)));
            }
        }

        // With 100 personas maxPage is 2: pages 0 and 1 get a Next arrow to page + 1, and page 2
        // wraps back to page 0. With a single page no arrow is placed.
        int maxPage = personas.isEmpty() ? 0 : (personas.size() - 1) / PER_PAGE;
        if (maxPage > 0) {
            chest.setItem(NEXT_PAGE_SLOT, page < maxPage
                    ? buildPageNavItem(page + 1, true)
                    : buildPageNavItem(0, false));
        }
    }

    private static ItemStack buildPageNavItem(int targetPage, boolean isNext) {
        ItemStack arrow = new ItemStack(Items.ARROW);
        arrow.set(DataComponents.CUSTOM_NAME, isNext
                ? Component.literal("Next Page").withStyle(ChatFormatting.GREEN)
                : Component.literal("Back to Page 1").withStyle(ChatFormatting.YELLOW));
        // The flag and target page are what clicked reads from slot 53.
        CompoundTag tag = ItemNbt.getOrCreateTag(arrow);
        tag.putBoolean("IsPageNav", true);
        tag.putInt("TargetPage", targetPage);
        return arrow;
    }

    private ItemStack buildPersonaStack(Player player, VirtualPersonaData persona) {
        // The icon shows the ender eye when the persona has a body and the ender pearl otherwise;
        // the same test chooses the status line and the click hints.
        boolean separated = VirtualPersonaUtils.hasBody(player, persona);
        // Health values are truncated to whole numbers for display.
        int maxHealth = (int) VirtualPersonaUtils.maxHealthFor(player);
        int health = (int) persona.getHealth();

        ItemStack icon = new ItemStack(separated ? Items.ENDER_EYE : Items.ENDER_PEARL);
        icon.set(DataComponents.CUSTOM_NAME, Component.literal(
                VirtualPersonaUtils.displayNameOf(persona)).withStyle(ChatFormatting.AQUA));
        icon.setCount(1);

        CompoundTag tag = ItemNbt.getOrCreateTag(icon);
        tag.putUUID(PERSONA_TAG, persona.getId());
        tag.putInt("SpiritGuiCount", persona.getSequence());

        // The shift left hint appears only while the player may choose the sequence and the
        // persona has never separated.
        boolean choosable = VirtualPersonaUtils.canChooseSequence(player)
                && !persona.hasEverSeparated();

        List<Component> lore = new ArrayList<>();
        lore.add(line("Sequence " + persona.getSequence(), "aqua", false));
        lore.add(line("Mind: " + health + " / " + maxHealth,
                health <= 0 ? "red" : "green", false));
        lore.add(line("Faith: " + faithName(persona), "gray", false));
        lore.add(line("Aggressiveness: " + persona.getAttackChance() + "%", "gray", false));
        lore.add(line(separated ? "Status: Separated" : "Status: Within you",
                separated ? "light_purple" : "gray", false));
        // Before the first separation, the planned birth sequence is shown.
        if (!persona.hasEverSeparated()) {
            lore.add(line("Born at: Sequence "
                    + VirtualPersonaUtils.separationSequenceFor(player, persona), "aqua", false));
        }
        lore.add(line("Left Click: Travel to it (Sequence 3)", "gold", false));
        if (choosable) {
            lore.add(line("Shift Left Click: Cycle birth sequence", "gold", false));
        }
        lore.add(line(separated ? "Right Click: Draw back into you (Sequence 3)"
                : "Right Click: Separate from you (Sequence 3)", "gold", false));
        if (separated) {
            lore.add(line("Middle Click: Take its place (sneak twice to return)",
                    "light_purple", false));
        }
        lore.add(line("Shift Right Click: Dissolve this persona", "red", false));
        // Shown only for the persona whose id matches personaToDismiss.
        if (markedForDismissal(persona.getId())) {
            lore.add(line("Shift Right Click again to confirm", "red", true));
        }
        icon.set(DataComponents.LORE, new ItemLore(lore));
        return icon;
    }

    /**
     * Builds a JSON chat component with the given text, colour name and italic flag, and parses it
     * through ItemNbt.jsonComponent.
     */
    private static Component line(String text, String color, boolean italic) {
        return ItemNbt.jsonComponent(
                "{\"text\":\"" + text + "\",\"color\":\"" + color + "\",\"italic\":" + italic + "}");
    }

    /**
     * An empty pathway name shows as "None". Otherwise underscores become spaces and the first
     * letter is capitalised, so "red_priest" becomes "Red priest".
     */
    private static String faithName(VirtualPersonaData persona) {
        String name = persona.getFaith().getPathwayName();
        if (name.isEmpty()) {
            return "None";
        }
        String cleaned = name.replace('_', ' ');
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }

    /**
     * A null id never matches, and with nothing marked no persona shows the confirm line.
     */
    private boolean markedForDismissal(UUID id) {
        return id != null && id.equals(personaToDismiss);
    }

    private void resetRemoval() {
        this.personaToDismiss = null;
    }

    /**
     * Clears all 54 slots so that icons or an arrow from a longer list do not linger, refills the
     * same page, and sends the changed slots to the client.
     */
    private void rebuildContainer() {
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
        fill(container, player, page);
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.containerMenu.broadcastChanges();
            serverPlayer.inventoryMenu.broadcastFullState();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return false;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        return false;
    }
}
