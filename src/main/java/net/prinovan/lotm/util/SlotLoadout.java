/*
 * Stores ability bindings for 8 pages of 6 slots in the player's persistent NBT. The compound is
 * keyed by page number, then slot number (both as strings), and each value is "id" or "id#mode".
 * `setLoadout` replaces the stored compound with only the entries that pass bindability,
 * Ability-type and mode-range checks. `sync` drops entries the player can no longer bind, rewrites
 * the NBT only if something was removed, and sends the result to the player. `getBinding` resolves
 * a single slot into an item and mode.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Ability;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DeviantForm;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncSlotLoadoutS2C;

import org.jetbrains.annotations.Nullable;

public class SlotLoadout {

    public static final String SLOT_LOADOUT_KEY = "LOTMSlotLoadout";
    public static final int PAGES = 8;
    public static final int SLOTS_PER_PAGE = 6;

    /**
     * The mode is 0 when the encoded string has no suffix or an unparsable one.
     */
    public record Binding(Item item, int mode) {
    }

    // Encodes as "<item id>" or "<item id>#<mode>" when a mode is set
    public static String encode(Item item, int mode) {
        // Example: mode 2 gives "modid:name#2", and mode 0 or below gives plain "modid:name". A
        // null key gives an empty string.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return "";
        }
        return mode >= 1 ? id + "#" + mode : id.toString();
    }

    /**
     * Returns the part before the first '#', or the whole string when there is none.
     */
    public static String abilityIdOf(String encoded) {
        int separator = encoded.indexOf('#');
        return separator < 0 ? encoded : encoded.substring(0, separator);
    }

    /**
     * Returns 0 when there is no '#' or the text after the first '#' does not parse; "a#b#3" gives
     * 0 because "b#3" fails.
     */
    public static int modeOf(String encoded) {
        int separator = encoded.indexOf('#');
        if (separator < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(encoded.substring(separator + 1));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Collects ids from the current class's ability container for the current sequence, from
     * deviant-form abilities, and from scribed and borrowed abilities; the set removes duplicates.
     */
    public static Set<String> getBindableAbilities(Player player) {
        Set<String> bindable = new HashSet<>();
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        if (holder != null && holder.getCurrentClass() != null) {
            SimpleContainer container = holder.getCurrentClass()
                    .getAbilityItemsContainer(holder.getSequence(), player);
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    if (id != null) {
                        bindable.add(id.toString());
                    }
                }
            }
        }
        for (Item ability : DeviantForm.getFormAbilities(player)) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(ability);
            if (id != null) {
                bindable.add(id.toString());
            }
        }
        List<Item> extras = new ArrayList<>(ScribedUtils.getAllAbilities(player));
        extras.addAll(TinderUtil.borrowedAbilities(player));
        for (Item ability : extras) {
            // The ally maker is excluded only from scribed and borrowed abilities, not from the
            // class container.
            if (ability == ItemInit.ALLY_MAKER.get()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(ability);
            if (id != null) {
                bindable.add(id.toString());
            }
        }
        return bindable;
    }

    /**
     * Non-numeric keys (parsed as -1) and out-of-range pages or slots are skipped, and pages left
     * empty are omitted; with no stored compound the result is an empty map.
     */
    public static Map<Integer, Map<Integer, String>> getLoadout(Player player) {
        Map<Integer, Map<Integer, String>> loadout = new LinkedHashMap<>();
        CompoundTag persisted = player.getPersistentData();
        if (!persisted.contains(SLOT_LOADOUT_KEY, Tag.TAG_COMPOUND)) {
            return loadout;
        }
        CompoundTag root = persisted.getCompound(SLOT_LOADOUT_KEY);
        for (String pageKey : root.getAllKeys()) {
            int page = parseIndex(pageKey);
            if (page < 0 || page >= PAGES) {
                continue;
            }
            CompoundTag pageTag = root.getCompound(pageKey);
            Map<Integer, String> slots = new LinkedHashMap<>();
            for (String slotKey : pageTag.getAllKeys()) {
                int slot = parseIndex(slotKey);
                if (slot < 0 || slot >= SLOTS_PER_PAGE) {
                    continue;
                }
                slots.put(slot, pageTag.getString(slotKey));
            }
            if (!slots.isEmpty()) {
                loadout.put(page, slots);
            }
        }
        return loadout;
    }

    /**
     * Builds a fresh root, so any slot missing from the supplied map is cleared. Invalid entries
     * are silently skipped rather than rejected.
     */
    public static void setLoadout(ServerPlayer player, Map<Integer, Map<Integer, String>> loadout) {
        Set<String> bindable = getBindableAbilities(player);
        CompoundTag root = new CompoundTag();
        for (Map.Entry<Integer, Map<Integer, String>> pageEntry : loadout.entrySet()) {
            int page = pageEntry.getKey();
            if (page < 0 || page >= PAGES) {
                continue;
            }
            CompoundTag pageTag = new CompoundTag();
            for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                int slot = slotEntry.getKey();
                String encoded = slotEntry.getValue();
                if (slot < 0 || slot >= SLOTS_PER_PAGE || encoded == null
                        || !bindable.contains(abilityIdOf(encoded))) {
                    continue;
                }
                Item item = resolve(abilityIdOf(encoded));
                if (!(item instanceof Ability)) {
                    continue;
                }
                int mode = modeOf(encoded);
                // A mode of 1 or more needs a ModedAbility with at least that many modes. For
                // example, "#4" on an ability with 3 modes is dropped, and "#1" on a plain Ability
                // is dropped.
                if (mode >= 1 && !(item instanceof ModedAbility moded && mode <= moded.modeCount())) {
                    continue;
                }
                pageTag.putString(String.valueOf(slot), encoded);
            }
            if (!pageTag.isEmpty()) {
                root.put(String.valueOf(page), pageTag);
            }
        }
        CompoundTag persisted = player.getPersistentData();
        if (root.isEmpty()) {
            persisted.remove(SLOT_LOADOUT_KEY);
        } else {
            persisted.put(SLOT_LOADOUT_KEY, root);
        }
        // Sends the saved result back, so the client sees which entries were dropped.
        sync(player);
    }

    @Nullable
    public static Binding getBinding(Player player, int page, int slot) {
        CompoundTag persisted = player.getPersistentData();
        if (!persisted.contains(SLOT_LOADOUT_KEY, Tag.TAG_COMPOUND)) {
            return null;
        }
        CompoundTag pageTag = persisted.getCompound(SLOT_LOADOUT_KEY).getCompound(String.valueOf(page));
        String encoded = pageTag.getString(String.valueOf(slot));
        if (encoded.isEmpty()) {
            return null;
        }
        Item item = resolve(abilityIdOf(encoded));
        return item == null ? null : new Binding(item, modeOf(encoded));
    }

    // Drops bindings the player can no longer use before sending the loadout
    public static void sync(ServerPlayer player) {
        Set<String> bindable = getBindableAbilities(player);
        Map<Integer, Map<Integer, String>> loadout = getLoadout(player);
        boolean pruned = false;
        for (Map<Integer, String> page : loadout.values()) {
            // Pruning here checks bindability only, not the item type or mode.
            pruned |= page.values().removeIf(encoded -> !bindable.contains(abilityIdOf(encoded)));
        }
        // Removing emptied pages also counts as a change, so the NBT is rewritten.
        pruned |= loadout.values().removeIf(Map::isEmpty);
        if (pruned) {
            CompoundTag root = new CompoundTag();
            for (Map.Entry<Integer, Map<Integer, String>> pageEntry : loadout.entrySet()) {
                CompoundTag pageTag = new CompoundTag();
                pageEntry.getValue().forEach((slot, abilityId) -> pageTag.putString(String.valueOf(slot), abilityId));
                root.put(String.valueOf(pageEntry.getKey()), pageTag);
            }
            CompoundTag persisted = player.getPersistentData();
            if (root.isEmpty()) {
                persisted.remove(SLOT_LOADOUT_KEY);
            } else {
                persisted.put(SLOT_LOADOUT_KEY, root);
            }
        }
        LOTMNetworkHandler.sendToPlayer(new SyncSlotLoadoutS2C(loadout), player);
    }

    /**
     * Nothing is sent to the client here; a later `sync` sends the empty loadout.
     */
    public static void clear(Player player) {
        player.getPersistentData().remove(SLOT_LOADOUT_KEY);
    }

    @Nullable
    private static Item resolve(String abilityId) {
        if (abilityId == null || abilityId.isEmpty()) {
            return null;
        }
        // `tryParse` returns null for a malformed id, so `resolve` returns null instead of
        // throwing.
        ResourceLocation id = ResourceLocation.tryParse(abilityId);
        return id == null ? null : BuiltInRegistries.ITEM.get(id);
    }

    /**
     * -1 falls below every valid page and slot index, so callers' range checks also reject bad
     * keys.
     */
    private static int parseIndex(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
