/*
 * Shows a player's stored spirits and claimed world entities as icons in a 9x6 chest-style menu,
 * and turns clicks on those icons into server-side actions. The build methods write tags onto each
 * icon (SpiritData, ClaimedType, IsRetrieveAll, IsPageNav with TargetPage), and clicked reads the
 * same keys back to pick an action, so the two sides must agree on them. Every slot refuses pickup
 * and placement. Most actions end by refilling the container from the player's current data on the
 * same page. Changing page opens a new menu instead of reusing this one. The only state that
 * changes between clicks is typeToUnclaim, which holds a pending unclaim until a second click
 * confirms it.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;
import net.prinovan.lotm.util.ItemNbt;

public class SpiritControlMenu extends AbstractContainerMenu {

    /**
     * Six rows of nine slots, matching the GENERIC_9x6 menu type passed to super.
     */
    private static final int CONTAINER_SIZE = 54;


    /**
     * The first three rows hold stored spirit groups, 27 per page.
     */
    private static final int STORED_START = 0,  STORED_END     = 26;

    /**
     * The fourth row holds separator panes, and slot 31 in its middle is overwritten by the
     * retrieve-all button.
     */
    private static final int SEPARATOR_START   = 27, SEPARATOR_END   = 35;


    /**
     * The fifth row and the sixth row except its last slot hold claimed groups, 17 per page.
     */
    private static final int CLAIMED_START = 36,  CLAIMED_END = 52;


    private static final int NEXT_PAGE_SLOT  = 53;

    /**
     * This slot lies inside the separator range, so fill must write it after the panes.
     */
    private static final int RETRIEVE_ALL_SLOT  = 31;

    /**
     * Shift-clicks arrive with these same button values and ClickType.QUICK_MOVE, which is how
     * clicked tells plain clicks from shift-clicks.
     */
    private static final int LEFT_CLICK = 0, RIGHT_CLICK = 1;

    public static final String COUNT_TAG = "SpiritGuiCount";

    /**
     * Both come to 27 and 17 and drive the page offsets and computeMaxPage.
     */
    private static final int STORED_PER_PAGE  = STORED_END - STORED_START + 1;
    private static final int CLAIMED_PER_PAGE = CLAIMED_END - CLAIMED_START + 1;

    /**
     * The order here is the cycle order, and it wraps from CLEAR_COMMANDS back to FOLLOW;
     * ATTACK_CERTAIN and MOVE_TO are not in the cycle.
     */
    private static final List<CommandType> ALLOWED_COMMANDS = List.of(
            CommandType.FOLLOW, CommandType.ATTACK_AUTO, CommandType.ALL_MODE, CommandType.CLEAR_COMMANDS
    );

    private final SimpleContainer container;
    private final Player      player;
    private final int         page;
    /**
     * Group key armed by a first shift-left click on a claimed icon; null means no unclaim is
     * pending.
     */
    private String            typeToUnclaim = null;

    public SpiritControlMenu(int containerId, Inventory playerInventory,
                             List<SpiritDataHolder> spirits,
                             Map<UUID, String> claimedEntities,
                             Player player) {
        // Opens on the first page.
        this(containerId, playerInventory, spirits, claimedEntities, player, 0);
    }

    public SpiritControlMenu(int containerId, Inventory playerInventory,
                             List<SpiritDataHolder> spirits,
                             Map<UUID, String> claimedEntities,
                             Player player, int page) {
        super(MenuType.GENERIC_9x6, containerId);
        // player must be set before buildContainer, because the icon builders read this.player for
        // the passive state and the current command.
        this.player    = player;
        this.page      = page;
        this.container = buildContainer(spirits, claimedEntities, player, page);

        for (int i = 0; i < CONTAINER_SIZE; i++) {
            final int slotIndex = i;
            // Places slot i at x = 8 + column*18, y = 18 + row*18; slot 31 is column 4, row 3, so
            // it lands at (80, 72).
            addSlot(new Slot(container, slotIndex,
                    8 + (slotIndex % 9) * 18,
                    18 + (slotIndex / 9) * 18) {
                public boolean mayPickup(Player p) { return false; }
                @Override public boolean mayPlace(ItemStack s) { return false; }
            });
        }
    }

    /**
     * Returning EMPTY makes the base shift-click handling move nothing, and the broadcasts resend
     * menu and inventory so the client drops any change it predicted.
     */
    public ItemStack quickMoveStack(Player player, int index) {
        if (player instanceof ServerPlayer sp) {
            sp.containerMenu.broadcastChanges();
            sp.inventoryMenu.broadcastFullState();
        }
        return ItemStack.EMPTY;
    }


    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Runs before any early return so every click leaves the cursor empty; on the client,
        // container id -1 addresses the carried stack.
        this.setCarried(ItemStack.EMPTY);
        if (player instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundContainerSetSlotPacket(-1, incrementStateId(), -1, ItemStack.EMPTY));
            sp.inventoryMenu.broadcastFullState();
        }
        // Clicks outside the window arrive with negative ids and are ignored here.
        if (slotId < 0 || slotId >= this.slots.size()) return;
        Slot slot = this.slots.get(slotId);
        if (!slot.hasItem()) return;
        ItemStack item = slot.getItem();
        if (item.isEmpty() || ItemNbt.getTag(item) == null) return;
        CompoundTag tag = ItemNbt.getTag(item);
        // Stored icons: left releases one, shift-left releases the whole group, right interacts,
        // and shift-right releases everything stored. Other click types such as swap or throw do
        // nothing. Each helper checks the side itself.
        if (slotId >= STORED_START && slotId <= STORED_END && tag.contains("SpiritData")) {
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;
            SpiritDataHolder holder = SpiritDataHolder.deserialize(tag.getCompound("SpiritData"));
            if (button == LEFT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    releaseEntity(player, holder);
                } else {
                    releaseAllOfType(player, holder);
                }
            } else if (button == RIGHT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    interactSpirit(player, holder);
                } else {
                    releaseAllEntities(player);
                }
            }
            return;
        }
        // The separator row takes every click, and only the flagged button in slot 31 acts.
        if (slotId >= SEPARATOR_START && slotId <= SEPARATOR_END) {
            if (slotId == RETRIEVE_ALL_SLOT && tag.getBoolean("IsRetrieveAll")) {
                if (!player.level().isClientSide) retrieveAllClaimed(player);
            }
            return;
        }
        // Claimed icons: left retrieves the nearest of the type, shift-left arms or confirms an
        // unclaim, right issues the current command to the type, and shift-right cycles the
        // command.
        if (slotId >= CLAIMED_START && slotId <= CLAIMED_END && tag.contains("ClaimedType")) {
            Level level = player.level();
            if (level.isClientSide) return;
            String type = tag.getString("ClaimedType");
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;
            if (button == LEFT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    retrieveNearestOfType(player, type);
                } else {
                    unclaimNearestOfType(player, type);
                }
            } else if (button == RIGHT_CLICK) {
                if (clickType != ClickType.QUICK_MOVE) {
                    issueCommandToType(player, type);
                } else {
                    cycleCommand(player);
                }
            }
            return;
        }
        // The target page comes from the arrow's tag, and openPage clamps it.
        if (slotId == NEXT_PAGE_SLOT && tag.getBoolean("IsPageNav")) {
            Level level = player.level();
            if (level.isClientSide) return;
            openPage(player, tag.getInt("TargetPage"));
            return;
        }
        // Reached only when a tagged icon's slot and tag match no branch above; the base handling
        // then still meets slots that refuse pickup and placement.
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Like most actions below, this ends by refilling the icons and clearing any armed unclaim.
     */
    private void releaseEntity(Player player, SpiritDataHolder holder) {
        Level level = player.level();
        if (level.isClientSide) return;
        OwnershipUtils.releaseEntity(player, holder);
        rebuildContainer();
        resetRemoval();
    }

    private void interactSpirit(Player player, SpiritDataHolder holder) {
        Level level = player.level();
        if (level.isClientSide) return;
        holder.interact(player);
        rebuildContainer();
        resetRemoval();
    }

    /**
     * Matches are collected first and released afterwards, so the stream has finished before any
     * release changes stored data. Matching uses the group key; the display name only goes into
     * the message.
     */
    private void releaseAllOfType(Player player, SpiritDataHolder holder) {
        Level level = player.level();
        if (level.isClientSide) return;
        String displayName = holder.getDisplayName();
        String groupKey    = holder.getGroupKey();
        List<SpiritDataHolder> toRelease = new ArrayList<>();
        OwnershipUtils.getStoredSpirits(player).stream()
                .filter(h -> h.getGroupKey().equals(groupKey))
                .forEach(toRelease::add);
        toRelease.forEach(h -> OwnershipUtils.releaseEntity(player, h));
        player.displayClientMessage(Component.literal("All " + displayName + " released.")
                .withStyle(ChatFormatting.GREEN), true);
        rebuildContainer();
        resetRemoval();
    }

    private void releaseAllEntities(Player player) {
        Level level = player.level();
        if (level.isClientSide) return;
        // Works on a copy so the releases do not change the list being walked.
        List<SpiritDataHolder> entities = new ArrayList<>(OwnershipUtils.getStoredSpirits(player));
        entities.forEach(e -> OwnershipUtils.releaseEntity(player, e));
        player.displayClientMessage(Component.literal("All Spirits released.").withStyle(ChatFormatting.GREEN), true);
        rebuildContainer();
        resetRemoval();
    }

    private void retrieveAllClaimed(Player player) {
        // Needs a ServerLevel to look entities up by UUID.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // The claim keys are copied into a new list before the loop.
        List<UUID> uuids = OwnershipUtils.getSpiritHolderData(player)
                .map(cap -> new ArrayList<>(cap.getClaimedEntities().keySet()))
                .orElseGet(ArrayList::new);
        // The number retrieved is the change in stored size. For example, with 20 stored, a max of
        // 27 and 10 living candidates, 7 are added, the next check finds 27 >= 27, and the message
        // reads "7 retrieved ... full (27)".
        int before = OwnershipUtils.getStoredSpirits(player).size();
        int max = OwnershipUtils.getMaxStoredEntities(player);
        boolean full = false;
        for (UUID uuid : uuids) {
            // Missing, non-living, dead and hypnotized claims are skipped and do not count toward
            // the limit.
            if (!(serverLevel.getEntity(uuid) instanceof LivingEntity le) || !le.isAlive()) continue;
            if (Hypnosis.isHypnotized(le)) continue;

            // Capacity is checked only before adding another candidate, so filling up exactly on
            // the last candidate still gives the green message.
            if (OwnershipUtils.getStoredSpirits(player).size() >= max) {
                full = true;
                break;
            }
            OwnershipUtils.addEntity(player, le);
        }
        int retrieved = OwnershipUtils.getStoredSpirits(player).size() - before;
        player.displayClientMessage(full
                ? Component.literal(retrieved + " retrieved - Internal Underworld is full (" + max + ")").withStyle(ChatFormatting.RED)
                : Component.literal(retrieved + " entities retrieved.").withStyle(ChatFormatting.GREEN), true);
        rebuildContainer();
        resetRemoval();
    }

    private void retrieveNearestOfType(Player player, String type) {
        Level level = player.level();
        if (level.isClientSide) return;
        LivingEntity nearest = OwnershipUtils.getNearestClaimedOfType(player, type);
        // With no claimed entity of this type found, nothing is added, but the icons are still
        // refilled.
        if (nearest != null) OwnershipUtils.addEntity(player, nearest);
        rebuildContainer();
        resetRemoval();
    }

    private void unclaimNearestOfType(Player player, String type) {
        Level level = player.level();
        if (level.isClientSide) return;
        LivingEntity nearest = OwnershipUtils.getNearestClaimedOfType(player, type);
        // With no target the armed state is left as it is.
        if (nearest == null) { rebuildContainer(); return; }
        // First click marks the type, a second click on the same type confirms the unclaim
        if (markedTypeToUnclaim(type)) {
            OwnershipUtils.unclaimEntity(nearest);
            player.displayClientMessage(Component.literal(nearest.getName().getString() + " released from control.")
                    .withStyle(ChatFormatting.YELLOW), true);
            resetRemoval();
        } else {
            // Arming a different type replaces the previous one; the rebuild then shows the
            // confirm hint on that icon.
            typeToUnclaim = type;
        }
        rebuildContainer();
    }

    private void issueCommandToType(Player player, String type) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // In broadcast mode the clicked type is ignored and every claimed entity gets the command.
        if (OwnershipUtils.isBroadcastMode(player)) {
            OwnershipUtils.issueCommandToAll(player);
            player.displayClientMessage(Component.literal("Command broadcast to all claimed entities")
                    .withStyle(ChatFormatting.GREEN), true);
        } else {
            Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                    .map(ISpiritHolderCapability::getClaimedEntities).orElseGet(Map::of);
            int count = 0;
            for (UUID uuid : claimed.keySet()) {
                // Each entity is matched by the group key of the live entity, not the string saved
                // with the claim; missing or dead ones are skipped and not counted.
                if (serverLevel.getEntity(uuid) instanceof LivingEntity le
                        && le.isAlive()
                        && OwnershipUtils.entityGroupKey(le).equals(type)) {
                    OwnershipUtils.issueCommand(le, player);
                    count++;
                }
            }
            player.displayClientMessage(Component.literal(
                    "Command issued to " + count + " " + OwnershipUtils.displayNameFromGroupKey(type)
            ).withStyle(ChatFormatting.GREEN), true);
        }
        // Does not refill the icons, since the command shown in the lore has not changed.
        resetRemoval();
    }

    private void cycleCommand(Player player) {
        Level level = player.level();
        if (level.isClientSide) return;
        CommandType current = getCommand(player);
        // getCommand always returns a member of ALLOWED_COMMANDS, so the index is never -1. For
        // example, CLEAR_COMMANDS at index 3 gives (3 + 1) % 4 = 0, which is FOLLOW; a current
        // MOVE_TO counts as FOLLOW and moves to ATTACK_AUTO.
        int currentIndex = ALLOWED_COMMANDS.indexOf(current);
        int nextIndex = (currentIndex + 1) % ALLOWED_COMMANDS.size();
        CommandType next = ALLOWED_COMMANDS.get(nextIndex);
        OwnershipUtils.setSpecificCommand(player, next);
        rebuildContainer();
        resetRemoval();
    }

    /**
     * Commands outside the cycle list are shown and cycled as if they were its first entry.
     */
    private CommandType getCommand(Player player) {
        CommandType command = OwnershipUtils.getCurrentCommand(player);
        if (!ALLOWED_COMMANDS.contains(command)) {
            command = ALLOWED_COMMANDS.get(0);
        }
        return command;
    }

    /**
     * Builds a fresh menu from current data, so the new page never shows stale groups.
     */
    private static void openPage(Player player, int targetPage) {
        if (!(player instanceof ServerPlayer sp)) return;
        List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
        Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                .map(ISpiritHolderCapability::getClaimedEntities).orElse(Map.of());

        // Page counts come from the raw claim values, before fill drops dead or hypnotized
        // entries.
        int storedGroups = groupStored(spirits).size();
        int claimedGroups = (int) claimed.values().stream().distinct().count();
        int maxPage = computeMaxPage(storedGroups, claimedGroups);
        // For example, 30 stored groups and 5 claimed groups give maxPage 1, so a target of 2
        // becomes 1 and a negative target becomes 0.
        int clamped = Math.max(0, Math.min(targetPage, maxPage));

        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new SpiritControlMenu(id, inv, spirits, claimed, p, clamped),
                Component.literal(SpiritMenuOpener.menuName(sp))));
    }


    /**
     * Returns the zero-based index of the last page, taking the larger of the two sections. For
     * example, 27 stored groups give (26)/27 = 0, one page, while 28 give 27/27 = 1, two pages.
     */
    private static int computeMaxPage(int storedCount, int claimedCount) {
        int storedPages  = storedCount  == 0 ? 0 : (storedCount  - 1) / STORED_PER_PAGE;
        int claimedPages = claimedCount == 0 ? 0 : (claimedCount - 1) / CLAIMED_PER_PAGE;
        return Math.max(storedPages, claimedPages);
    }

    private SimpleContainer buildContainer(List<SpiritDataHolder> spirits,
                                           Map<UUID, String> claimedEntities,
                                           Player player, int page) {
        SimpleContainer c = new SimpleContainer(CONTAINER_SIZE);
        fill(c, spirits, claimedEntities, player, page);
        return c;
    }

    private void fill(SimpleContainer c,
                      List<SpiritDataHolder> spirits,
                      Map<UUID, String> claimedEntities,
                      Player player, int page) {
        List<List<SpiritDataHolder>> storedGroups = groupStored(spirits);
        // Page p shows groups p*27 to p*27+26, and slots beyond the last group stay empty.
        int storedOffset = page * STORED_PER_PAGE;
        for (int i = 0; i < STORED_PER_PAGE; i++) {
            int idx = storedOffset + i;
            if (idx < storedGroups.size()) {
                List<SpiritDataHolder> group = storedGroups.get(idx);
                // Each group shows one icon built from its first holder together with the group
                // size.
                c.setItem(STORED_START + i, buildSpiritStack(group.get(0), group.size()));
            }
        }
        for (int i = SEPARATOR_START; i <= SEPARATOR_END; i++) {
            c.setItem(i, buildSeparator());
        }
        c.setItem(RETRIEVE_ALL_SLOT, buildRetrieveAllButton());
        // cap may be null, and then nothing is removed and hypnotized claims are recognised only
        // through a live entity.
        ISpiritHolderCapability cap = OwnershipUtils.getSpiritHolderData(player).orElse(null);
        List<Map.Entry<UUID, String>> claimedList = new ArrayList<>();
        // Claimed icons are built only on the server; on the client claimedList stays empty.
        if (player.level() instanceof ServerLevel serverLevel) {
            List<UUID> toRemove = new ArrayList<>();
            for (Map.Entry<UUID, String> entry : claimedEntities.entrySet()) {
                Entity e = serverLevel.getEntity(entry.getKey());
                // Hypnotized entities are hidden but keep their claim, including missing ones
                // listed in the capability's hypnotized claims.
                if ((e instanceof LivingEntity hypnotized && Hypnosis.isHypnotized(hypnotized))
                        || (e == null && cap != null && cap.getHypnotizedClaims().contains(entry.getKey()))) {
                    continue;
                }
                if (e != null && e.isAlive()) {
                    // The live entity decides the group key, and the saved string is used only for
                    // a living match that is not a LivingEntity.
                    String key = (e instanceof LivingEntity le)
                            ? OwnershipUtils.entityGroupKey(le)
                            : entry.getValue();
                    claimedList.add(Map.entry(entry.getKey(), key));
                } else {
                    // An entity not found by UUID on this level, or found dead, counts as gone and
                    // its claim is removed.
                    toRemove.add(entry.getKey());
                }
            }
            // Removal waits until the loop ends so the map being iterated is not changed while it
            // is walked.
            if (cap != null) toRemove.forEach(cap::removeClaimed);
        }

        List<Map.Entry<String, List<UUID>>> claimedGroups = groupClaimed(claimedList);
        int claimedOffset = page * CLAIMED_PER_PAGE;
        for (int i = 0; i < CLAIMED_PER_PAGE; i++) {
            int idx = claimedOffset + i;
            if (idx < claimedGroups.size()) {
                Map.Entry<String, List<UUID>> group = claimedGroups.get(idx);
                c.setItem(CLAIMED_START + i, buildClaimedStack(group.getKey(), group.getValue().size()));
            }
        }

        int maxPage = computeMaxPage(storedGroups.size(), claimedGroups.size());
        // The arrow appears only when there is more than one page; on the last page it leads back
        // to page 0.
        if (maxPage > 0) {
            c.setItem(NEXT_PAGE_SLOT,
                    page < maxPage
                            ? buildPageNavItem(page + 1, true)
                            : buildPageNavItem(0, false));
        }
    }

    /**
     * LinkedHashMap keeps groups in first-seen order, so unchanged data is split into pages the
     * same way each time.
     */
    private static List<List<SpiritDataHolder>> groupStored(List<SpiritDataHolder> spirits) {
        LinkedHashMap<String, List<SpiritDataHolder>> groups = new LinkedHashMap<>();
        for (SpiritDataHolder holder : spirits) {
            groups.computeIfAbsent(holder.getGroupKey(), k -> new ArrayList<>()).add(holder);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Groups claims by key in first-seen order, keeping each group's UUIDs for its count.
     */
    private static List<Map.Entry<String, List<UUID>>> groupClaimed(List<Map.Entry<UUID, String>> claimedList) {
        LinkedHashMap<String, List<UUID>> groups = new LinkedHashMap<>();
        for (Map.Entry<UUID, String> entry : claimedList) {
            groups.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }
        return new ArrayList<>(groups.entrySet());
    }

    private static ItemStack buildSeparator() {
        ItemStack pane = new ItemStack(Items.CYAN_STAINED_GLASS_PANE);
        pane.set(DataComponents.CUSTOM_NAME, Component.literal("--- Claimed / World Entities ---")
                .withStyle(ChatFormatting.DARK_AQUA));
        // The tag is created but gets no flag, so clicking a pane does nothing.
        ItemNbt.getOrCreateTag(pane);
        return pane;
    }

    private static ItemStack buildRetrieveAllButton() {
        ItemStack icon = new ItemStack(Items.ENDER_CHEST);
        icon.set(DataComponents.CUSTOM_NAME, Component.literal("Retrieve All").withStyle(ChatFormatting.GOLD));
        // clicked acts on slot 31 only when this flag is set.
        ItemNbt.getOrCreateTag(icon).putBoolean("IsRetrieveAll", true);
        List<Component> lore = new ArrayList<>();
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Click: Pull every claimed entity back into your Internal Underworld\",\"color\":\"gold\",\"italic\":false}"));
        icon.set(DataComponents.LORE, new ItemLore(lore));
        return icon;
    }

    private static ItemStack buildPageNavItem(int targetPage, boolean isNext) {
        ItemStack arrow = new ItemStack(Items.ARROW);
        if (isNext) {
            arrow.set(DataComponents.CUSTOM_NAME, Component.literal("Next Page").withStyle(ChatFormatting.GREEN));
        } else {
            arrow.set(DataComponents.CUSTOM_NAME, Component.literal("Back to Page 1").withStyle(ChatFormatting.YELLOW));
        }
        CompoundTag tag = ItemNbt.getOrCreateTag(arrow);
        tag.putBoolean("IsPageNav", true);
        // openPage clamps this value, so a stale arrow cannot open a page out of range.
        tag.putInt("TargetPage", targetPage);
        return arrow;
    }

    private ItemStack buildSpiritStack(SpiritDataHolder holder, int count) {
        ChatFormatting fmt = holder.getSpiritStyle();
        String colorName = SpiritDataHolder.chatFormattingToJsonColor(fmt);
        // Works on a copy so renaming and resizing do not change the holder's own icon.
        ItemStack icon = holder.getIcon().copy();
        boolean isGeneric = holder.isGenericEntity();
        icon.set(DataComponents.CUSTOM_NAME, Component.literal(holder.getDisplayName() + (count > 1 ? " x" + count : "")).withStyle(fmt));
        icon.setCount(1);
        // The serialized holder lets clicked rebuild a holder, and left click releases that one.
        ItemNbt.getOrCreateTag(icon).put("SpiritData", holder.serialize());
        ItemNbt.getOrCreateTag(icon).putInt(COUNT_TAG, count);
        String description = holder.getDescription();
        String passiveOn = "Passive: " + (OwnershipUtils.havePassive(player, holder.getDefinition()) ? "ON" : "OFF");
        List<Component> lore = new ArrayList<>();
        if (count > 1) lore.add(ItemNbt.jsonComponent("{\"text\":\"Stored: " + count + "\",\"color\":\"gray\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Left Click: Release one\",\"color\":\"light_purple\",\"italic\":false}"));
        if (!isGeneric) {
            lore.add(ItemNbt.jsonComponent("{\"text\":\"Right Click:\",\"color\":\"light_purple\",\"italic\":false}"));
            // Quotes in the description are escaped so the hand-built JSON stays valid; generic
            // entities get no right-click lines.
            lore.add(ItemNbt.jsonComponent("{\"text\":\"" + description.replace("\"", "\\\"") + "\",\"color\":\"" + colorName + "\",\"italic\":false}"));
            if (holder.hasPassive())  lore.add(ItemNbt.jsonComponent("{\"text\":\"" + passiveOn.replace("\"", "\\\"") + "\",\"color\":\"" + colorName + "\",\"italic\":false}"));
        }
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Shift Left Click: Release all of this type\",\"color\":\"light_purple\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Shift Right Click: Release all stored entities\",\"color\":\"light_purple\",\"italic\":false}"));
        icon.set(DataComponents.LORE, new ItemLore(lore));
        return icon;
    }

    private ItemStack buildClaimedStack(String groupKey, int count) {
        String displayName = OwnershipUtils.displayNameFromGroupKey(groupKey);
        ItemStack icon = new ItemStack(Items.SKELETON_SKULL);
        icon.set(DataComponents.CUSTOM_NAME, Component.literal(displayName + (count > 1 ? " x" + count : ""))
                .withStyle(ChatFormatting.AQUA));
        icon.setCount(1);
        CompoundTag tag = ItemNbt.getOrCreateTag(icon);
        // The lore shows the command a right click would issue, and shift-right cycles it.
        CommandType currentMode = getCommand(player);
        tag.putString("ClaimedType", groupKey);
        tag.putInt(COUNT_TAG, count);
        List<Component> lore = new ArrayList<>();
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Status: In World" + (count > 1 ? " (" + count + ")" : "") + "\",\"color\":\"green\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Left Click: Retrieve nearest\",\"color\":\"gold\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Right Click: Issue command to all (" + commandName(currentMode) + ")\",\"color\":\"" + commandColor(currentMode) + "\",\"italic\":false}"));
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Shift Left Click: Unclaim nearest (release control)\",\"color\":\"red\",\"italic\":false}"));
        // The confirm hint appears only on the icon whose type is armed.
        if (markedTypeToUnclaim(groupKey)) {
            lore.add(ItemNbt.jsonComponent("{\"text\":\"Shift Left Click again to confirm\",\"color\":\"red\",\"italic\":true}"));
        }
        lore.add(ItemNbt.jsonComponent("{\"text\":\"Shift Right Click: Cycle Command\",\"color\":\"gold\",\"italic\":false}"));
        icon.set(DataComponents.LORE, new ItemLore(lore));
        return icon;
    }

    private boolean markedTypeToUnclaim(String type) {
        // Null-safe: a null type never matches, even when nothing is armed.
        return type != null && type.equals(typeToUnclaim);
    }

    private void resetRemoval() {
        typeToUnclaim = null;
    }

    /**
     * ATTACK_CERTAIN and MOVE_TO need labels even though they are not cycled, because labels are
     * resolved from getCommand, which can only return entries from ALLOWED_COMMANDS.
     */
    private static String commandName(CommandType type) {
        return switch (type) {
            case FOLLOW         -> "Follow";
            case ATTACK_CERTAIN -> "Attack Certain";
            case ATTACK_AUTO    -> "Attack Auto";
            case MOVE_TO        -> "Move To";
            case CLEAR_COMMANDS -> "Clear Commands";
            case ALL_MODE       -> "All Mode";
        };
    }

    private static String commandColor(CommandType type) {
        return switch (type) {
            case FOLLOW         -> "aqua";
            case ATTACK_CERTAIN -> "yellow";
            case ATTACK_AUTO    -> "red";
            case MOVE_TO        -> "light_purple";
            case CLEAR_COMMANDS -> "gray";
            case ALL_MODE       -> "gold";
        };
    }

    /**
     * Uses the page this menu was opened on.
     */
    private void rebuildContainer() {
        List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
        Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                .map(ISpiritHolderCapability::getClaimedEntities).orElseGet(LinkedHashMap::new);
        // Every slot is emptied first because fill writes only the groups that exist, so icons of
        // groups that have disappeared would otherwise remain.
        for (int i = 0; i < CONTAINER_SIZE; i++) container.setItem(i, ItemStack.EMPTY);
        fill(container, spirits, claimed, player, page);
        // Sends the refilled slots to the client at once, without waiting for the next tick.
        broadcastChanges();
    }

    /**
     * The menu never closes on its own; neither double-click gathering nor drag placement can
     * touch the icons.
     */
    public boolean stillValid(Player player) { return true; }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    public boolean canDragTo(Slot slot) { return false; }
}
