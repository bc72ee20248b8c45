/*
 * Shows a player's stored spirits and claimed living entities as clickable icons in a 9x6
 * chest-style menu where no item can be taken or placed. The top three rows hold one page of
 * stored spirits, the fourth row is a separator, the next rows hold claimed entities, and the last
 * slot switches pages. Each icon carries a custom-data tag (SpiritData, ClaimedEntityUUID, or
 * IsPageNav with TargetPage) that clicked reads back to choose an action. Actions run through
 * OwnershipUtils, and then rebuildContainer redraws the same page from the player's capability. A
 * page change opens a new menu through openPage instead of changing this one, and each layout pass
 * also removes claimed entries from the capability when the entity is not found alive in the
 * player's level.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.core.registries.BuiltInRegistries;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class SpiritHolderMenu extends AbstractContainerMenu {

    private static final int CONTAINER_SIZE = 54; // spirits slots 0-26; separator slots 27-35; claimed slots 36-52; page-nav slot 53

    /**
     * Each START and END pair is an inclusive range of container indices, and clicked compares
     * with <= against the END values.
     */
    private static final int STORED_START    = 0;
    private static final int STORED_END      = 26;
    private static final int SEPARATOR_START = 27;
    private static final int SEPARATOR_END   = 35;
    private static final int CLAIMED_START   = 36;
    private static final int CLAIMED_END     = 52;
    private static final int NEXT_PAGE_SLOT  = 53;

    // 27 stored spirits per page; 17 claimed entities per page
    private static final int STORED_PER_PAGE  = 27;
    /**
     * The 17 claimed slots are indices 36 through 52, which leaves index 53 for the page arrow.
     */
    private static final int CLAIMED_PER_PAGE = 17;

    /**
     * The container is built once in the constructor and refilled in place by rebuildContainer, so
     * the slots created in the constructor keep pointing at it.
     */
    private final SimpleContainer container;
    private final Player player;
    /**
     * The page is fixed for the life of this menu, and rebuildContainer always redraws this page;
     * moving to another page opens a new menu.
     */
    private final int page;

    // ---- Constructors -------------------------------------------------------

    public SpiritHolderMenu(int containerId, Inventory playerInventory,
                            List<SpiritDataHolder> spirits, Map<UUID, String> claimedEntities, Player player) {
        // Opens on the first page, index 0.
        this(containerId, playerInventory, spirits, claimedEntities, player, 0);
    }

    public SpiritHolderMenu(int containerId, Inventory playerInventory,
                            List<SpiritDataHolder> spirits, Map<UUID, String> claimedEntities,
                            Player player, int page) {
        // Only the 54 container slots are added and no player inventory slots, so slot ids 0 to 53
        // cover every slot and clicked can reject all other ids.
        super(MenuType.GENERIC_9x6, containerId);
        this.player = player;
        this.page = page;
        this.container = buildContainer(spirits, claimedEntities, player, page);

        for (int i = 0; i < CONTAINER_SIZE; i++) {
            final int idx = i;
            // The grid starts at x 8 and y 18 with 18-pixel cells, so index 10 (column 1, row 1)
            // is drawn at (26, 36).
            this.addSlot(new Slot(container, idx, 8 + (idx % 9) * 18, 18 + (idx / 9) * 18) {
                @Override
                public boolean mayPickup(Player player) {
                    return false; // Block pickup
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
    }

    // ---- Slot click overrides -----------------------------------------------

    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player player) {
        // super.clicked is never called, so vanilla slot logic never runs; the only effects of a
        // click are the ones coded below.
        if (slotId < 0 || slotId >= CONTAINER_SIZE) { return; }

        Slot slot = this.slots.get(slotId);
        if (!slot.hasItem()) { return; }

        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) { return; }
        // Only stacks with a custom-data tag can be acted on, and every stack this menu builds
        // gets one.
        if (ItemNbt.getTag(stack) == null) { return; }

        CompoundTag tag = ItemNbt.getTag(stack);

        // Page navigation slot
        if (slotId == NEXT_PAGE_SLOT && tag.getBoolean("IsPageNav")) {
            if (!player.level().isClientSide()) {
                openPage(player, tag.getInt("TargetPage"));
            }
            return;
        }

        // Stored spirit slot (slots 0-26)
        if (slotId >= STORED_START && slotId <= STORED_END && tag.contains("SpiritData")) {
            // Swap, throw, clone and drag click types are ignored on spirit icons.
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) { return; }
            SpiritDataHolder holder = SpiritDataHolder.deserialize(tag.getCompound("SpiritData"));
            // A plain PICKUP click while shift is held also counts as shift here, but the
            // right-click test below runs first. So a right click with shift held releases only
            // one spirit.
            boolean isShift = clickType == ClickType.QUICK_MOVE || player.isShiftKeyDown();

            // For PICKUP clicks, dragType carries the mouse button: 0 is left and 1 is right.
            if (dragType == 1 && clickType == ClickType.PICKUP) {
                if (!player.level().isClientSide()) {
                    releaseOneOfType(player, holder.getDisplayName());
                    rebuildContainer();
                }
                return;
            }

            if (isShift) {
                if (!player.level().isClientSide()) {
                    releaseAllOfType(player, holder.getDisplayName());
                    rebuildContainer();
                }
                return;
            }

            if (dragType == 0 && clickType == ClickType.PICKUP) {
                // Generic entities are released on a left click, while named spirits go to
                // handleSpiritLeftClick, which gives an item or toggles a passive.
                if (holder.isGenericEntity()) {
                    if (!player.level().isClientSide()) {
                        OwnershipUtils.releaseEntity(player, holder);
                        rebuildContainer();
                    }
                } else {
                    handleSpiritLeftClick(player, holder);
                }
            }
            return;
        }

        // Claimed entity slot (slots 36-52)
        if (slotId >= CLAIMED_START && slotId <= CLAIMED_END && tag.contains("ClaimedEntityUUID")) {
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) { return; }
            // Everything after this point needs server entities, so the client does nothing for
            // claimed slots.
            if (player.level().isClientSide()) { return; }

            UUID targetUUID = tag.getUUID("ClaimedEntityUUID");
            if (!(player.level() instanceof ServerLevel serverLevel)) { return; }

            Entity entity = serverLevel.getEntity(targetUUID);
            // A UUID that no longer resolves to a living entity in this level makes the click do
            // nothing. The stale entry is pruned on the next rebuild.
            if (!(entity instanceof LivingEntity target)) { return; }

            boolean isShift = clickType == ClickType.QUICK_MOVE || player.isShiftKeyDown();

            // Precedence is shift first (unclaim), then right click (capture through addEntity),
            // and any other click issues the current command.
            if (isShift) {
                OwnershipUtils.unclaimEntity(target);
                player.displayClientMessage(Component.literal(target.getName().getString() + " released from control.")
                        .withStyle(ChatFormatting.YELLOW), true);
                rebuildContainer();
            } else if (dragType == 1 && clickType == ClickType.PICKUP) {
                OwnershipUtils.addEntity(player, target);
                rebuildContainer();
            } else {
                // No rebuild follows here, because issuing a command does not change the claimed
                // list.
                OwnershipUtils.issueCommand(target, player);
                player.displayClientMessage(Component.literal("Command issued to " + target.getName().getString())
                        .withStyle(ChatFormatting.GREEN), true);
            }
        }
    }

    // ---- Click handler helpers ----------------------------------------------

    private void handleSpiritLeftClick(Player player, SpiritDataHolder holder) {
        // The display name is lowercased with spaces removed, so "Frost Spirit" becomes
        // "frostspirit". The same key is used below as the persistent-data prefix.
        String name = holder.getDisplayName().toLowerCase().replace(" ", "");
        if (name.equals("frostspirit")) {
            ItemInit.FROST_SPIRIT_ITEM.ifPresent(item -> {
                ItemStack stack = new ItemStack(item);
                ItemNbt.getOrCreateTag(stack).putUUID("OwnerUUID", player.getUUID());
                // If the inventory has no room, only a message is shown and the created stack is
                // not kept anywhere.
                if (!player.addItem(stack)) {
                    player.displayClientMessage(Component.literal("Inventory full").withStyle(ChatFormatting.RED), true);
                }
            });
        } else if (name.equals("earthspirit")) {
            ItemInit.EARTH_SPIRIT_ITEM.ifPresent(item -> {
                ItemStack stack = new ItemStack(item);
                ItemNbt.getOrCreateTag(stack).putUUID("OwnerUUID", player.getUUID());
                if (!player.addItem(stack)) {
                    player.displayClientMessage(Component.literal("Inventory full").withStyle(ChatFormatting.RED), true);
                }
            });
        } else {
            // Any other spirit toggles a boolean named after it, so "windspirit" reads and flips
            // "windspiritPassive" in the player's persistent data.
            ChatFormatting color = holder.getSpiritStyle();
            boolean currentlyActive = player.getPersistentData().getBoolean(name + "Passive");
            // The message reflects the new state: a flag that is currently true is reported as
            // turned Off.
            player.sendSystemMessage(Component.literal(
                    holder.getDisplayName() + " Passive Turned " + (currentlyActive ? "Off" : "On")
            ).withStyle(ChatFormatting.BOLD).withStyle(color));
            // The seizing tick is added to the player's regular loop every time the passive is
            // toggled, whichever way it goes.
            EventManager.addToRegularLoop(player, EFunctions.SPIRITS_SEIZING_TICK.get());
            player.getPersistentData().putBoolean(name + "Passive", !currentlyActive);
            // The rebuild runs even though no stored list changed.
            rebuildContainer();
        }
    }

    /**
     * Releases only the first stored spirit whose name matches, ignoring case, and shows a message
     * only when one matched.
     */
    private void releaseOneOfType(Player player, String displayName) {
        for (SpiritDataHolder h : OwnershipUtils.getStoredSpirits(player)) {
            if (h.getDisplayName().equalsIgnoreCase(displayName)) {
                OwnershipUtils.releaseEntity(player, h);
                player.displayClientMessage(Component.literal(displayName + " released.")
                        .withStyle(ChatFormatting.GREEN), true);
                return;
            }
        }
    }

    private void releaseAllOfType(Player player, String displayName) {
        List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
        // Matches are collected first and released afterwards, so no release happens while the
        // loop is still walking the list returned by getStoredSpirits.
        List<SpiritDataHolder> toRelease = new ArrayList<>();
        for (SpiritDataHolder h : spirits) {
            if (h.getDisplayName().equalsIgnoreCase(displayName)) {
                toRelease.add(h);
            }
        }
        toRelease.forEach(h -> OwnershipUtils.releaseEntity(player, h));
        // The message is sent even when nothing matched.
        player.displayClientMessage(Component.literal("All " + displayName + " released.")
                .withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * A fresh spirit list and claimed map are read from the capability, so the new page reflects
     * the current state rather than this menu's copy.
     */
    private static void openPage(Player player, int targetPage) {
        if (!(player instanceof ServerPlayer serverPlayer)) { return; }
        List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
        Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                .map(ISpiritHolderCapability::getClaimedEntities)
                .orElse(Map.of());
        // The requested page is clamped to 0 through the last page. With 30 spirits and 5 claimed,
        // the last page is max(29/27, 4/17) = 1, so a target of 5 opens page 1.
        int maxPage = computeMaxPage(spirits.size(), claimed.size());
        int clampedPage = Math.max(0, Math.min(targetPage, maxPage));
        // Opening the new menu replaces the current one on the player's screen. The title comes
        // from SpiritMenuOpener.menuName.
        serverPlayer.openMenu(
                new SimpleMenuProvider(
                        (id, inv, p) -> new SpiritHolderMenu(id, inv, spirits, claimed, p, clampedPage),
                        Component.literal(SpiritMenuOpener.menuName(serverPlayer)))
        );
    }

    /**
     * Returns the zero-based index of the last page: 27 spirits give (27-1)/27 = 0, 28 give 1, and
     * an empty list gives 0.
     */
    private static int computeMaxPage(int spiritsTotal, int claimedTotal) {
        int spiritPages  = (spiritsTotal == 0) ? 0 : (spiritsTotal  - 1) / STORED_PER_PAGE;
        int claimedPages = (claimedTotal == 0) ? 0 : (claimedTotal - 1) / CLAIMED_PER_PAGE;
        // Whichever section needs more pages sets the page count, and the other section shows
        // empty slots on its extra pages.
        return Math.max(spiritPages, claimedPages);
    }

    // ---- Static helpers -----------------------------------------------------

    private static SimpleContainer buildContainer(List<SpiritDataHolder> spirits,
                                                   Map<UUID, String> claimedEntities,
                                                   Player player, int page) {
        SimpleContainer container = new SimpleContainer(CONTAINER_SIZE);

        // Page p shows stored spirits from index p*27 and claimed entities from index p*17, so
        // page 1 covers spirits 27 to 53 and claimed entries 17 to 33.
        int storedOffset = page * STORED_PER_PAGE;
        for (int i = 0; i < STORED_PER_PAGE; i++) {
            int idx = storedOffset + i;
            if (idx < spirits.size()) {
                container.setItem(STORED_START + i, buildSpiritStack(spirits.get(idx)));
            }
        }

        for (int i = SEPARATOR_START; i <= SEPARATOR_END; i++) {
            container.setItem(i, buildSeparator());
        }

        // With no capability, the claimed lore shows the FOLLOW command and no stale entries are
        // removed.
        ISpiritHolderCapability cap = OwnershipUtils.getSpiritHolderData(player).orElse(null);
        CommandType currentMode = (cap != null) ? cap.getCommandMode() : CommandType.FOLLOW;

        List<Map.Entry<UUID, String>> claimedList = new ArrayList<>();
        // On a level that is not a ServerLevel, claimedList stays empty, so claimed slots are
        // blank and the page count depends on spirits alone.
        if (player.level() instanceof ServerLevel serverLevel) {
            List<UUID> toRemove = new ArrayList<>();
            for (Map.Entry<UUID, String> entry : claimedEntities.entrySet()) {
                Entity e = serverLevel.getEntity(entry.getKey());
                if (e != null && e.isAlive()) {
                    claimedList.add(entry);
                } else {
                    // Entries whose entity is not found in this level, or is dead, are dropped
                    // from the display and then removed from the capability.
                    toRemove.add(entry.getKey());
                }
            }
            if (cap != null) {
                // Removal happens after the loop, so the map is not changed while its entries are
                // being iterated.
                toRemove.forEach(cap::removeClaimed);
            }
        }

        int claimedOffset = page * CLAIMED_PER_PAGE;
        for (int i = 0; i < CLAIMED_PER_PAGE; i++) {
            int idx = claimedOffset + i;
            if (idx < claimedList.size()) {
                Map.Entry<UUID, String> entry = claimedList.get(idx);
                container.setItem(CLAIMED_START + i, buildClaimedStack(entry.getKey(), entry.getValue(), currentMode));
            }
        }

        // The page count uses the pruned claimed list, not the raw map size.
        int maxPage = computeMaxPage(spirits.size(), claimedList.size());
        // With a single page, slot 53 stays empty. Otherwise it points to the next page, and on
        // the last page it points back to page 0. With a last page of 2, page 2 shows "Back to
        // Page 1" with TargetPage 0.
        if (maxPage > 0) {
            if (page < maxPage) {
                container.setItem(NEXT_PAGE_SLOT, buildPageNavItem(page + 1, true));
            } else {
                container.setItem(NEXT_PAGE_SLOT, buildPageNavItem(0, false));
            }
        }

        return container;
    }

    private static ItemStack buildSeparator() {
        ItemStack pane = new ItemStack(Items.CYAN_STAINED_GLASS_PANE);
        pane.set(DataComponents.CUSTOM_NAME, Component.literal("--- Claimed / World Entities ---")
                .withStyle(ChatFormatting.DARK_AQUA));
        // The pane's tag carries none of the keys clicked checks, so clicking a separator matches
        // no branch.
        ItemNbt.getOrCreateTag(pane);
        return pane;
    }

    private static ItemStack buildPageNavItem(int targetPage, boolean isNext) {
        ItemStack arrow = new ItemStack(Items.ARROW);
        if (isNext) {
            arrow.set(DataComponents.CUSTOM_NAME, Component.literal("Next Page").withStyle(ChatFormatting.GREEN));
        } else {
            arrow.set(DataComponents.CUSTOM_NAME, Component.literal("Back to Page 1").withStyle(ChatFormatting.YELLOW));
        }
        CompoundTag tag = ItemNbt.getOrCreateTag(arrow);
        // clicked reads these two keys back, and it acts only when the arrow sits in slot 53.
        tag.putBoolean("IsPageNav", true);
        tag.putInt("TargetPage", targetPage);
        return arrow;
    }

    private static ItemStack buildSpiritStack(SpiritDataHolder spirit) {
        ChatFormatting fmt = spirit.getSpiritStyle();
        String jsonColor = SpiritDataHolder.chatFormattingToJsonColor(fmt);
        // The icon stack returned by getIcon is renamed and tagged directly.
        ItemStack head = spirit.getIcon();
        head.set(DataComponents.CUSTOM_NAME, Component.literal(spirit.getDisplayName())
                .withStyle(fmt));

        CompoundTag tag = ItemNbt.getOrCreateTag(head);
        // The full serialized spirit is stored on the icon so clicked can rebuild the holder
        // without looking it up.
        tag.put("SpiritData", spirit.serialize());

        // Lore lines are written as JSON text strings and parsed into components by toItemLore.
        ListTag lore = new ListTag();
        if (spirit.isGenericEntity()) {
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Type: " + spirit.getEntityTypeId() + "\",\"color\":\"gray\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Left Click: Release\",\"color\":\"light_purple\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Right Click: Release one\",\"color\":\"light_purple\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Shift Click: Release all of this type\",\"color\":\"red\",\"italic\":false}"));
        } else {
            String passive = spirit.getDescription();
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Left Click:\",\"color\":\"gray\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"" + passive.replace("\"", "\\\"") + "\",\"color\":\"" + jsonColor + "\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Right Click: Release one\",\"color\":\"gray\",\"italic\":false}"));
            lore.add(StringTag.valueOf(
                    "{\"text\":\"Shift Click: Release all of this type\",\"color\":\"red\",\"italic\":false}"));
        }
        head.set(DataComponents.LORE, toItemLore(lore));

        return head;
    }

    private static ItemStack buildClaimedStack(UUID uuid, String displayName, CommandType currentMode) {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.CUSTOM_NAME, Component.literal(displayName)
                .withStyle(ChatFormatting.AQUA));

        CompoundTag tag = ItemNbt.getOrCreateTag(head);
        // The UUID tag is what marks a stack as a claimed-entity icon for clicked.
        tag.putUUID("ClaimedEntityUUID", uuid);

        ListTag lore = new ListTag();
        lore.add(StringTag.valueOf(
                "{\"text\":\"Status: In World\",\"color\":\"green\",\"italic\":false}"));
        lore.add(StringTag.valueOf(
                "{\"text\":\"Left Click: Issue command (" + commandName(currentMode) + ")\",\"color\":\"" + commandColor(currentMode) + "\",\"italic\":false}"));
        lore.add(StringTag.valueOf(
                "{\"text\":\"Right Click: Capture into Underworld\",\"color\":\"gold\",\"italic\":false}"));
        lore.add(StringTag.valueOf(
                "{\"text\":\"Shift Click: Unclaim (release control)\",\"color\":\"red\",\"italic\":false}"));
        head.set(DataComponents.LORE, toItemLore(lore));

        return head;
    }

    private static ItemLore toItemLore(ListTag lore) {
        List<Component> lines = new ArrayList<>();
        for (int i = 0; i < lore.size(); i++) {
            // Each string is parsed with an empty registry access, and lines that parse to null
            // are skipped rather than failing the whole lore.
            Component line = Component.Serializer.fromJson(lore.getString(i), RegistryAccess.EMPTY);
            if (line != null) {
                lines.add(line);
            }
        }
        return new ItemLore(lines);
    }

    /**
     * Turns a texture location into an item id by stripping the texture folder and extension, so
     * "ns:textures/item/foo.png" becomes "ns:foo". An unknown id or air falls back to a soul
     * lantern.
     */
    private static ItemStack getItemFromIcon(ResourceLocation iconLocation) {
        String path = iconLocation.getPath()
                .replace("textures/item/", "")
                .replace(".png", "");
        ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath(iconLocation.getNamespace(), path);
        Item item = BuiltInRegistries.ITEM.get(itemId);
        return (item == null || item == Items.AIR) ? new ItemStack(Items.SOUL_LANTERN) : new ItemStack(item);
    }

    private static String commandName(CommandType type) {
        // The switch expression has no default, so every CommandType constant needs a case here
        // and in commandColor.
        return switch (type) {
            case FOLLOW          -> "Follow";
            case ATTACK_CERTAIN  -> "Attack Certain";
            case ATTACK_AUTO     -> "Attack Auto";
            case MOVE_TO         -> "Move To";
            case CLEAR_COMMANDS  -> "Clear Commands";
            case ALL_MODE        -> "All Mode";
        };
    }

    /**
     * Returns text colour names used in the JSON lore strings.
     */
    private static String commandColor(CommandType type) {
        return switch (type) {
            case FOLLOW          -> "aqua";
            case ATTACK_CERTAIN  -> "yellow";
            case ATTACK_AUTO     -> "red";
            case MOVE_TO         -> "light_purple";
            case CLEAR_COMMANDS  -> "gray";
            case ALL_MODE        -> "gold";
        };
    }

    /**
     * The stored list and claimed map are re-read from the capability, so changes from the click
     * handlers show up.
     */
    private void rebuildContainer() {
        List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
        Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                .map(ISpiritHolderCapability::getClaimedEntities)
                .orElse(new LinkedHashMap<>());

        // Every slot is cleared first, so slots whose entry was released do not keep an old icon.
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            container.setItem(i, ItemStack.EMPTY);
        }

        // The layout steps match buildContainer and keep the same page. If releases leave fewer
        // entries than the page offset, that page's sections are empty, and the arrow either
        // disappears or points back to page 0.
        int storedOffset = page * STORED_PER_PAGE;
        for (int i = 0; i < STORED_PER_PAGE; i++) {
            int idx = storedOffset + i;
            if (idx < spirits.size()) {
                container.setItem(STORED_START + i, buildSpiritStack(spirits.get(idx)));
            }
        }

        for (int i = SEPARATOR_START; i <= SEPARATOR_END; i++) {
            container.setItem(i, buildSeparator());
        }

        ISpiritHolderCapability cap = OwnershipUtils.getSpiritHolderData(player).orElse(null);
        CommandType currentMode = (cap != null) ? cap.getCommandMode() : CommandType.FOLLOW;

        List<Map.Entry<UUID, String>> claimedList = new ArrayList<>();
        if (player.level() instanceof ServerLevel serverLevel) {
            List<UUID> toRemove = new ArrayList<>();
            for (Map.Entry<UUID, String> entry : claimed.entrySet()) {
                Entity e = serverLevel.getEntity(entry.getKey());
                if (e != null && e.isAlive()) {
                    claimedList.add(entry);
                } else {
                    toRemove.add(entry.getKey());
                }
            }
            if (cap != null) {
                toRemove.forEach(cap::removeClaimed);
            }
        }

        int claimedOffset = page * CLAIMED_PER_PAGE;
        for (int i = 0; i < CLAIMED_PER_PAGE; i++) {
            int idx = claimedOffset + i;
            if (idx < claimedList.size()) {
                Map.Entry<UUID, String> entry = claimedList.get(idx);
                container.setItem(CLAIMED_START + i, buildClaimedStack(entry.getKey(), entry.getValue(), currentMode));
            }
        }

        int maxPage = computeMaxPage(spirits.size(), claimedList.size());
        if (maxPage > 0) {
            container.setItem(NEXT_PAGE_SLOT, page < maxPage
                    ? buildPageNavItem(page + 1, true)
                    : buildPageNavItem(0, false));
        }

        // Pushes the refilled slots to the client so its view matches.
        this.broadcastChanges();
    }

    // ---- Boilerplate --------------------------------------------------------

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns empty so shift-click transfers never move anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu is never closed for being invalid.
        return true;
    }
}
