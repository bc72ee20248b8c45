/*
 * A server-driven chest screen that lists a player's hypnotised claims, one icon per group of
 * entities sharing a group key, 45 groups to a page, and turns clicks on those icons into actions
 * on the nearest loaded member of the group. Each page is built from the player's capability by
 * checking every claim with heldUnderHypnosis, bucketing the survivors by group key, and writing
 * icons plus a page arrow into a 54-slot container. A click performs its action and then clears
 * and refills the same container, so the open screen updates in place. Command cycling only
 * records group keys during the session; the command is actually issued when the menu closes.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Each instance shows one fixed page and keeps per-session state: the group awaiting release
 * confirmation and the groups whose command was cycled.
 */
public class HypnosisControlMenu extends AbstractContainerMenu {

    private static final int CONTAINER_SIZE = 6 * 9;
    /** Hypnotized entity slots live in container slot range [0, PER_PAGE). */
    private static final int HYPNOTIZED_START = 0;
    /**
     * Inclusive upper bound for entity icons, so the click check covers exactly the PER_PAGE slots
     * 0 through 44.
     */
    private static final int HYPNOTIZED_END = 44;
    /** Slot used for the next/back page arrow (bottom-right of the 9×6 display). */
    private static final int NEXT_PAGE_SLOT = 53;
    /** Entity slots shown per page (slots 0-44 of the 9×6 display). */
    private static final int PER_PAGE = 45;
    /**
     * Values of the button argument that clicked receives for PICKUP and QUICK_MOVE clicks.
     */
    private static final int LEFT_CLICK = 0;
    private static final int RIGHT_CLICK = 1;
    /**
     * NBT key on an icon holding its group key; clicked uses it to tell entity icons apart from
     * other slots.
     */
    private static final String HYPNOTIZED_TAG = "HypnotizedType";
    /**
     * NBT flag on icons for claims that are out of reach; clicked ignores these icons.
     */
    private static final String UNLOADED_TAG = "HypnotizedUnloaded";
    /** Group-key prefix marking claims whose entity is not currently loaded. */
    private static final String UNLOADED_PREFIX = "unloaded|";

    /**
     * Order of the right-click command cycle; index 0 also serves as the fallback when the stored
     * command is outside this list.
     */
    private static final List<CommandType> ALLOWED_COMMANDS = List.of(
            CommandType.FOLLOW, CommandType.ATTACK_AUTO, CommandType.ALL_MODE, CommandType.CLEAR_COMMANDS);

    private final SimpleContainer container;
    private final Player player;
    private final int page;
    /**
     * Group key armed by a first shift-right-click; a second shift-right-click on the same group
     * confirms the release, and any other action clears it.
     */
    private String typeToUnclaim = null;
    /** Types whose command changed this session; issued when the menu closes. */
    private final Set<String> pendingCommandTypes = new LinkedHashSet<>();

    public HypnosisControlMenu(int windowId, Inventory playerInventory,
                               Map<UUID, String> claimedEntities, Player player) {
        this(windowId, playerInventory, claimedEntities, player, 0);
    }

    /**
     * The page is used as given, so callers must pass a valid page; openPage clamps it before
     * building a menu.
     */
    public HypnosisControlMenu(int windowId, Inventory playerInventory,
                               Map<UUID, String> claimedEntities, Player player, int page) {
        super(MenuType.GENERIC_9x6, windowId);
        this.player = player;
        this.page = page;
        this.container = buildContainer(claimedEntities, player, page);

        // Builds all 54 container slots in a 9×6 grid at 18-pixel spacing, so slot id equals
        // container index.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int index = col + row * 9;
                // Every slot refuses pickup and placement, which keeps icons display-only even
                // when a click reaches super.clicked.
                this.addSlot(new Slot(container, index, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPickup(Player playerIn) {
                        return false;
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Runs before any check, so every click clears the cursor and resends it (window -1, slot
        // -1) along with the full inventory, undoing any pickup the client predicted.
        setCarried(ItemStack.EMPTY);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(
                    new ClientboundContainerSetSlotPacket(-1, this.incrementStateId(), -1, ItemStack.EMPTY));
            serverPlayer.inventoryMenu.broadcastFullState();
        }

        // Out-of-range ids such as -999 for clicks outside the window are dropped here.
        if (slotId < 0 || slotId >= this.slots.size()) return;
        Slot slot = this.slots.get(slotId);
        if (!slot.hasItem()) return;

        ItemStack item = slot.getItem();
        if (item.isEmpty() || ItemNbt.getTag(item) == null) return;
        CompoundTag tag = ItemNbt.getTag(item);

        // Out-of-reach icons show information only and have no actions.
        if (tag.getBoolean(UNLOADED_TAG)) return;

        if (slotId >= HYPNOTIZED_START && slotId <= HYPNOTIZED_END && tag.contains(HYPNOTIZED_TAG)) {
            if (player.level().isClientSide) return;
            String type = tag.getString(HYPNOTIZED_TAG);
            // Only plain clicks and shift-clicks act; other click types such as number-key swaps,
            // throws or double-clicks do nothing on entity icons.
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;

            // Left click travels to the group, shift-left pulls it here, right click cycles the
            // command, and shift-right releases with confirmation.
            if (button == LEFT_CLICK) {
                if (clickType == ClickType.QUICK_MOVE) {
                    pullNearestOfTypeToSelf(player, type);
                } else {
                    travelToNearestOfType(player, type);
                }
            } else if (button == RIGHT_CLICK) {
                if (clickType == ClickType.QUICK_MOVE) {
                    unclaimNearestOfType(player, type);
                } else {
                    cycleCommand(player, type);
                }
            }
            return;
        }

        // The arrow carries its destination page, so the handler needs no state of its own: next
        // page, or page 0 from the last page.
        if (slotId == NEXT_PAGE_SLOT && tag.getBoolean("IsPageNav")) {
            if (player.level().isClientSide) return;
            openPage(player, tag.getInt("TargetPage"));
            return;
        }

        // Remaining clicks fall to vanilla handling, where the locked slots and canDragTo keep the
        // display unchanged.
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Each group action works on the nearest hypnotised member of that group:
     * travel goes there, draw-in brings it here, unclaim releases it. A group
     * with no member left just rebuilds the container.
     */
    private void travelToNearestOfType(Player player, String type) {
        // A missing candidate means the group was emptied or unloaded since the page was drawn, so
        // the refill drops or updates its icon.
        var candidate = nearestHypnotizedOfType(player, type);
        if (candidate == null) {
            rebuildContainer();
            return;
        }
        // Travelling cancels any pending release confirmation.
        resetRemoval();
        // The screen closes only when travel succeeds; on failure it stays open and is refreshed.
        if (Hypnosis.travelToVictim(player, candidate)) {
            player.closeContainer();
        } else {
            rebuildContainer();
        }
    }

    private void pullNearestOfTypeToSelf(Player player, String type) {
        var candidate = nearestHypnotizedOfType(player, type);
        if (candidate == null) {
            rebuildContainer();
            return;
        }
        Hypnosis.pullVictimToSelf(player, candidate);
        resetRemoval();
        rebuildContainer();
    }

    private void unclaimNearestOfType(Player player, String type) {
        if (player.level().isClientSide) return;
        var candidate = nearestHypnotizedOfType(player, type);
        if (candidate == null) {
            rebuildContainer();
            return;
        }
        // Two-step release: the first shift-right-click only arms typeToUnclaim, and the refill
        // adds the confirm line to that group's lore; the second one on the same group releases
        // the nearest member.
        if (markedTypeToUnclaim(type)) {
            OwnershipUtils.unclaimEntity(candidate);
            player.displayClientMessage(Component.literal(candidate.getName().getString() + " released from your hypnosis.")
                    .withStyle(ChatFormatting.YELLOW), true);
            resetRemoval();
        } else {
            typeToUnclaim = type;
        }
        rebuildContainer();
    }

    /**
     * Advances the player's command through the allowed set. Nothing is issued
     * yet; the type is only noted so the command goes out when the menu closes.
     */
    private void cycleCommand(Player player, String type) {
        if (player.level().isClientSide) return;
        CommandType current = getCommand(player);
        // Wraps around the list: for example FOLLOW (index 0) becomes ATTACK_AUTO, and
        // CLEAR_COMMANDS (index 3) becomes (3+1)%4 = 0, FOLLOW.
        int nextIndex = (ALLOWED_COMMANDS.indexOf(current) + 1) % ALLOWED_COMMANDS.size();
        // The command is stored on the player, not on the group, so cycling any group changes the
        // mode that every pending group will receive.
        OwnershipUtils.setSpecificCommand(player, ALLOWED_COMMANDS.get(nextIndex));
        // The group is recorded so its icon shows the issued-on-close line and removed knows which
        // groups to command.
        pendingCommandTypes.add(type);
        rebuildContainer();
        resetRemoval();
    }

    /**
     * Closing the menu is the issue trigger. Broadcast mode issues to every
     * claimed entity; otherwise only loaded, hypnotised minds of the types
     * cycled this session receive the command.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // With no cycled groups, closing the menu issues nothing, even in broadcast mode.
        if (player.level().isClientSide || pendingCommandTypes.isEmpty()) return;
        if (OwnershipUtils.isBroadcastMode(player)) {
            OwnershipUtils.issueCommandToAll(player);
            player.displayClientMessage(Component.literal("Command broadcast to all claimed entities")
                    .withStyle(ChatFormatting.GREEN), true);
        } else if (player.level() instanceof ServerLevel serverLevel) {
            int count = 0;
            var cap = OwnershipUtils.getSpiritHolderData(player).orElse(null);
            // Iterates a snapshot of the claim keys, so changes to the claimed map while commands
            // are issued cannot disturb the loop.
            for (UUID uuid : List.copyOf(claimedOf(player).keySet())) {
                if (serverLevel.getEntity(uuid) instanceof LivingEntity mind
                        && heldUnderHypnosis(mind, player, cap)
                        && pendingCommandTypes.contains(OwnershipUtils.entityGroupKey(mind))) {
                    OwnershipUtils.issueCommand(mind, player);
                    count++;
                }
            }
            // Reports the count with singular or plural wording; it can be zero if every cycled
            // group has since gone out of reach.
            player.displayClientMessage(Component.literal("Command issued to " + count
                    + (count == 1 ? " hypnotised mind" : " hypnotised minds"))
                    .withStyle(ChatFormatting.GREEN), true);
        }
        // Cleared so a second removed call on the same menu cannot issue again.
        pendingCommandTypes.clear();
    }

    /** The player's current command, coerced into the menu's allowed set. */
    private CommandType getCommand(Player player) {
        CommandType command = OwnershipUtils.getCurrentCommand(player);
        // A stored command outside the allowed set, for example ATTACK_CERTAIN or MOVE_TO, is
        // shown and cycled as FOLLOW.
        if (!ALLOWED_COMMANDS.contains(command)) {
            command = ALLOWED_COMMANDS.get(0);
        }
        return command;
    }

    /** Nearest loaded entity of {@code groupKey} held under {@code owner}'s hypnosis. */
    private static LivingEntity nearestHypnotizedOfType(Player owner, String groupKey) {
        // Returns null on the client, so the actions that call it only work on the server.
        if (!(owner.level() instanceof ServerLevel serverLevel)) return null;
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        var cap = OwnershipUtils.getSpiritHolderData(owner).orElse(null);
        for (UUID candidateId : claimedOf(owner).keySet()) {
            if (serverLevel.getEntity(candidateId) instanceof LivingEntity candidate
                    && heldUnderHypnosis(candidate, owner, cap)
                    && OwnershipUtils.entityGroupKey(candidate).equals(groupKey)) {
                // Squared distance is enough for comparison; on a tie the first claim found is
                // kept.
                double d = candidate.distanceToSqr(owner);
                if (d < best) {
                    best = d;
                    nearest = candidate;
                }
            }
        }
        return nearest;
    }

    /** The player's claimed entities from the capability, or an empty map. */
    private static Map<UUID, String> claimedOf(Player player) {
        return OwnershipUtils.getSpiritHolderData(player)
                .map(ISpiritHolderCapability::getClaimedEntities)
                .orElseGet(Map::of);
    }

    /** Clamps {@code targetPage} to the rebuilt layout, then opens a fresh menu there. */
    private static void openPage(Player player, int targetPage) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        Map<UUID, String> claimed = claimedOf(player);
        // Uses the same grouping as fill so the clamp agrees with the pages that will be drawn.
        // For example, 46 groups give maxPage (46-1)/45 = 1, while 45 groups give 0.
        int groups = countGroups(claimed, player);
        int maxPage = groups == 0 ? 0 : (groups - 1) / PER_PAGE;
        int clamped = Math.max(0, Math.min(targetPage, maxPage));
        // Opening a new menu replaces the current one, so page changes build a fresh instance with
        // empty pending state.
        serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new HypnosisControlMenu(id, inv, claimed, p, clamped), Component.literal("Hypnosis")));
    }

    /** Counts the groups the same way {@link #fill} builds them. */
    private static int countGroups(Map<UUID, String> claimed, Player player) {
        return groupHypnotized(liveHypnotized(claimed, player)).size();
    }

    private SimpleContainer buildContainer(Map<UUID, String> claimedEntities, Player player, int page) {
        SimpleContainer c = new SimpleContainer(CONTAINER_SIZE);
        fill(c, claimedEntities, player, page);
        return c;
    }

    /**
     * Writes one page into an existing container: the hypnotised entities
     * grouped into one stack per group, and the page-nav arrow when there is
     * more than one page.
     */
    private void fill(SimpleContainer c, Map<UUID, String> claimedEntities, Player player, int page) {
        List<Map.Entry<String, List<UUID>>> groups =
                groupHypnotized(liveHypnotized(claimedEntities, player));
        // Page p shows groups 45p through 45p+44; on page 1, slot 0 holds group 45. Slots past the
        // last group stay empty.
        int offset = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE; i++) {
            int index = offset + i;
            if (index < groups.size()) {
                var group = groups.get(index);
                // The prefix is removed before display, so an unloaded icon shows the claim's
                // stored name.
                ItemStack stack = group.getKey().startsWith(UNLOADED_PREFIX)
                        ? buildUnloadedStack(group.getKey().substring(UNLOADED_PREFIX.length()), group.getValue().size())
                        : buildHypnotizedStack(group.getKey(), group.getValue().size());
                c.setItem(HYPNOTIZED_START + i, stack);
            }
        }

        int maxPage = groups.isEmpty() ? 0 : (groups.size() - 1) / PER_PAGE;
        if (maxPage > 0) {
            // The arrow appears only when there are at least two pages. On the last page it points
            // back to page 0, so navigation loops.
            c.setItem(NEXT_PAGE_SLOT, page < maxPage ? buildPageNavItem(page + 1, true) : buildPageNavItem(0, false));
        }
    }

    /**
     * The player's hypnotised claims as entity → group key. Loaded entities
     * held under hypnosis come first; marked claims whose entity isn't loaded
     * follow under the unloaded prefix. Marked claims on a living entity that
     * is no longer held are removed from the capability.
     */
    private static List<Map.Entry<UUID, String>> liveHypnotized(Map<UUID, String> claimedEntities, Player player) {
        List<Map.Entry<UUID, String>> live = new ArrayList<>();
        // On the client nothing is listed, so the screen content comes only from the server.
        if (!(player.level() instanceof ServerLevel serverLevel)) return live;
        var cap = OwnershipUtils.getSpiritHolderData(player).orElse(null);
        List<Map.Entry<UUID, String>> unloaded = new ArrayList<>();
        List<UUID> stale = new ArrayList<>();
        for (var entry : claimedEntities.entrySet()) {
            // The mark is read before heldUnderHypnosis runs, so a mark added inside that call
            // does not affect the stale or unloaded checks here.
            boolean marked = cap != null && cap.getHypnotizedClaims().contains(entry.getKey());
            var e = serverLevel.getEntity(entry.getKey());
            if (e instanceof LivingEntity mind) {
                if (heldUnderHypnosis(mind, player, cap)) {
                    live.add(Map.entry(entry.getKey(), OwnershipUtils.entityGroupKey(mind)));
                } else if (marked && mind.isAlive()) {
                    stale.add(entry.getKey());
                }
            } else if (e == null && marked) {
                unloaded.add(Map.entry(entry.getKey(), UNLOADED_PREFIX + entry.getValue()));
            }
        }
        // Removal waits until the loop ends because claimedEntities may be the capability's own
        // map and must not change during iteration.
        if (cap != null) {
            stale.forEach(cap::removeClaimed);
        }
        // Appending unloaded claims last puts their groups after every loaded group once bucketed.
        live.addAll(unloaded);
        return live;
    }

    /**
     * Whether {@code mind} is alive, claimed by {@code owner} and hypnotised,
     * either by its own flag or by the owner's mark. The flag and the mark are
     * synced: a flagged mind gets marked, a marked mind gets flagged again.
     */
    private static boolean heldUnderHypnosis(LivingEntity mind, Player owner,
                                             ISpiritHolderCapability cap) {
        // Ownership is checked first, so a mind claimed by someone else is never marked or
        // re-flagged by this player's menu.
        if (!mind.isAlive() || !OwnershipUtils.isClaimedBy(mind, owner)) return false;
        boolean flagged = Hypnosis.isHypnotized(mind);
        boolean marked = cap != null && cap.getHypnotizedClaims().contains(mind.getUUID());
        // Syncs the two sources of truth both ways, so the result holds if either source still
        // says hypnotised.
        if (flagged && !marked && cap != null) {
            cap.markHypnotized(mind.getUUID());
        } else if (!flagged && marked) {
            ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(mind)
                    .ifPresent(manip -> manip.setHypnotized(true));
        }
        return flagged || marked;
    }

    /** Buckets as {@code groupKey -> [entities]}, keeping first-seen order. */
    private static List<Map.Entry<String, List<UUID>>> groupHypnotized(List<Map.Entry<UUID, String>> live) {
        // Insertion order keeps loaded groups ahead of unloaded ones and keeps page contents
        // stable across refills.
        LinkedHashMap<String, List<UUID>> groups = new LinkedHashMap<>();
        for (var entry : live) {
            groups.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }
        return new ArrayList<>(groups.entrySet());
    }

    private static ItemStack buildPageNavItem(int targetPage, boolean isNext) {
        ItemStack arrow = new ItemStack(Items.ARROW);
        arrow.set(DataComponents.CUSTOM_NAME,
                isNext
                        ? Component.literal("Next Page").withStyle(ChatFormatting.GREEN)
                        : Component.literal("Back to Page 1").withStyle(ChatFormatting.YELLOW));
        CompoundTag tag = ItemNbt.getOrCreateTag(arrow);
        // clicked checks these keys on slot 53 to go to TargetPage.
        tag.putBoolean("IsPageNav", true);
        tag.putInt("TargetPage", targetPage);
        return arrow;
    }

    private ItemStack buildHypnotizedStack(String groupKey, int count) {
        String displayName = OwnershipUtils.displayNameFromGroupKey(groupKey);
        ItemStack icon = new ItemStack(Items.ENDER_EYE);
        // The stack size stays 1 whatever the group size; the group size appears in the name, for
        // example "Zombie x3", and in SpiritGuiCount.
        icon.set(DataComponents.CUSTOM_NAME,
                Component.literal(displayName + (count > 1 ? " x" + count : "")).withStyle(ChatFormatting.LIGHT_PURPLE));
        icon.setCount(1);

        CompoundTag tag = ItemNbt.getOrCreateTag(icon);
        // The group key stored here is what clicked passes to every action for this icon.
        tag.putString(HYPNOTIZED_TAG, groupKey);
        tag.putInt("SpiritGuiCount", count);

        // Reads the player's current mode, so every icon shows the same command after a cycle.
        CommandType currentMode = getCommand(player);
        List<Component> lore = new ArrayList<>();
        lore.add(ItemNbt.jsonComponent(
                "{\"text\":\"Status: Hypnotised" + (count > 1 ? " (" + count + ")" : "") + "\",\"color\":\"light_purple\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent(
                "{\"text\":\"Left Click: Travel to nearest (Sequence 3)\",\"color\":\"gold\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent(
                "{\"text\":\"Shift Left Click: Draw nearest to you (Sequence 0)\",\"color\":\"gold\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent(
                "{\"text\":\"Right Click: Cycle Command (" + commandName(currentMode) + ")\",\"color\":\"" + commandColor(currentMode) + "\",\"italic\":false}"));
        // Only groups cycled this session carry the reminder that the command is sent on close.
        if (pendingCommandTypes.contains(groupKey)) {
            lore.add(ItemNbt.jsonComponent(
                    "{\"text\":\"Issued on closing the menu\",\"color\":\"" + commandColor(currentMode) + "\",\"italic\":true}"));
        }
        lore.add(ItemNbt.jsonComponent(
                "{\"text\":\"Shift Right Click: Release nearest from hypnosis\",\"color\":\"red\",\"italic\":false}"));
        // Reflects typeToUnclaim as it stands when the refill runs.
        if (markedTypeToUnclaim(groupKey)) {
            lore.add(ItemNbt.jsonComponent(
                    "{\"text\":\"Shift Right Click again to confirm\",\"color\":\"red\",\"italic\":true}"));
        }

        icon.set(DataComponents.LORE, new ItemLore(lore));
        return icon;
    }

    /** Icon for hypnotised claims whose entity is not currently loaded. */
    private static ItemStack buildUnloadedStack(String displayName, int count) {
        ItemStack icon = new ItemStack(Items.ENDER_PEARL);
        icon.set(DataComponents.CUSTOM_NAME,
                Component.literal(displayName + (count > 1 ? " x" + count : "")).withStyle(ChatFormatting.GRAY));
        icon.setCount(1);

        CompoundTag tag = ItemNbt.getOrCreateTag(icon);
        // No HYPNOTIZED_TAG is written, so even without the unloaded check this icon would not
        // match the entity-click branch.
        tag.putBoolean(UNLOADED_TAG, true);
        tag.putInt("SpiritGuiCount", count);

        icon.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Status: Hypnotised, out of reach")
                        .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(false)),
                Component.literal("Come closer to command them from here")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC))));
        return icon;
    }

    private boolean markedTypeToUnclaim(String type) {
        // A null argument never matches, and a null typeToUnclaim matches nothing.
        return type != null && type.equals(typeToUnclaim);
    }

    private void resetRemoval() {
        typeToUnclaim = null;
    }

    private static String commandName(CommandType type) {
        return switch (type) {
            case FOLLOW -> "Follow";
            case ATTACK_CERTAIN -> "Attack Certain";
            case ATTACK_AUTO -> "Attack Auto";
            case MOVE_TO -> "Move To";
            case CLEAR_COMMANDS -> "Clear Commands";
            case ALL_MODE -> "All Mode";
        };
    }

    private static String commandColor(CommandType type) {
        return switch (type) {
            case FOLLOW -> "aqua";
            case ATTACK_CERTAIN -> "yellow";
            case ATTACK_AUTO -> "red";
            case MOVE_TO -> "light_purple";
            case CLEAR_COMMANDS -> "gray";
            case ALL_MODE -> "gold";
        };
    }

    private void rebuildContainer() {
        // Clear and refill the existing container so the open menu updates in place.
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
        fill(container, claimedOf(player), player, page);
        // Pushes only the changed slots to the client viewing this menu.
        this.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Resyncs both menus and returns empty, which ends vanilla's shift-click move loop without
        // moving anything.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.containerMenu.broadcastChanges();
            serverPlayer.inventoryMenu.broadcastFullState();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, so the menu stays open whatever the player's position or state.
        return true;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Keeps double-click collecting from pulling icons out of the display slots.
        return false;
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Blocks drag-spreading onto the display slots.
        return false;
    }
}
