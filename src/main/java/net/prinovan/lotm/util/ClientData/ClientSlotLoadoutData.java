package net.prinovan.lotm.util.ClientData;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.util.SlotLoadout;

import org.jetbrains.annotations.Nullable;

/**
 * The client copy of the slot loadout: 8 pages of 6 slots, each holding an ability item and
 * a mode. Also owns the quick-selection wheel's open state and cursor.
 */
public class ClientSlotLoadoutData {
    public static final double DEAD_ZONE = 30;
    private static final double CURSOR_LIMIT = 84;
    private static final double CURSOR_SPEED = 0.45;

    private static final Item[][] SLOTS =
            new Item[8][6];
    private static final int[][] MODES =
            new int[8][6];

    /** Which abilities are switched on. Bit order is page * 6 + slot (48 bits). */
    private static long toggleMask;

    private static int activePage = 0;
    private static int selectedSlot = -1;
    private static boolean wheelOpen = false;
    private static boolean wheelKeyHeld = false;
    private static int wheelOpenTicks = 0;
    private static double cursorX = 0;
    private static double cursorY = 0;

    /** Whole-loadout replace: anything not listed clears. */
    public static void setLoadout(Map<Integer, Map<Integer, String>> slots) {
        // Every slot is cleared before filling, so pages or slots missing from the input end up
        // empty.
        for (int p = 0; p < 8; p++) {
            Arrays.fill(SLOTS[p], null);
            Arrays.fill(MODES[p], 0);
        }
        for (Map.Entry<Integer, Map<Integer, String>> pageEntry : slots.entrySet()) {
            int page = pageEntry.getKey();
            // Out-of-range pages and slots are skipped rather than rejected.
            if (page < 0 || page >= 8) continue;
            for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                int slot = slotEntry.getKey();
                if (slot < 0 || slot >= 6) continue;
                String value = slotEntry.getValue();
                ResourceLocation id = ResourceLocation.tryParse(SlotLoadout.abilityIdOf(value));
                // Unparsable ids leave the slot empty; parsed ids are looked up in the item
                // registry as given.
                if (id == null) continue;
                SLOTS[page][slot] = BuiltInRegistries.ITEM.get(id);
                MODES[page][slot] = SlotLoadout.modeOf(value);
            }
        }
        // A selection that now points at an empty slot is dropped.
        if (selectedSlot >= 0 && getSelectedAbility() == null) {
            selectedSlot = -1;
        }
    }

    /** Name for a bind: the mode's own name for moded abilities with a valid mode, the item
     *  name otherwise. */
    public static Component displayName(int page, int slot) {
        Item item = getAbility(page, slot);
        if (item == null) return Component.empty();
        int mode = getMode(page, slot);
        // Mode 0, or a mode above modeCount, falls back to the item's own name.
        if (mode >= 1 && item instanceof ModedAbility moded
                && mode <= moded.modeCount()) {
            return moded.modeName(mode);
        }
        return Component.translatable(item.getDescriptionId());
    }

    @Nullable
    public static Item getAbility(int page, int slot) {
        // Out-of-range indices return null, including the -1 selection, so callers need no bounds
        // check.
        if (page < 0 || page >= 8 || slot < 0 || slot >= 6) {
            return null;
        }
        return SLOTS[page][slot];
    }

    public static int getMode(int page, int slot) {
        if (page < 0 || page >= 8 || slot < 0 || slot >= 6) {
            return 0;
        }
        return MODES[page][slot];
    }

    /** The item bound to the selected slot of the active page. */
    @Nullable
    public static Item getSelectedAbility() {
        return getAbility(activePage, selectedSlot);
    }

    public static boolean hasAnyBinding() {
        for (Item[] page : SLOTS) for (Item item : page) if (item != null) return true;
        return false;
    }

    public static void setToggleMask(long mask) {
        toggleMask = mask;
    }

    public static boolean isToggledOn(int page, int slot) {
        if (page < 0 || page >= 8 || slot < 0 || slot >= 6) {
            return false;
        }
        return (toggleMask & (1L << (page * 6 + slot))) != 0;
    }

    public static int getActivePage() {
        return activePage;
    }

    public static void cyclePage(int delta) {
        // floorMod wraps both ways: page 0 with delta -1 goes to page 7.
        activePage = Math.floorMod(activePage + delta, 8);
        // the old selection belongs to the previous page
        selectedSlot = -1;
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    public static void setSelectedSlot(int slot) {
        // Not range-checked; out-of-range values simply resolve to no ability.
        selectedSlot = slot;
    }

    public static boolean isWheelOpen() {
        return wheelOpen;
    }

    /** Physical state of the wheel key. */
    public static boolean isWheelKeyHeld() {
        return wheelKeyHeld;
    }

    public static void setWheelKeyHeld(boolean held) {
        wheelKeyHeld = held;
    }

    /** Opening resets the cursor to the centre and the open-tick counter. */
    public static void setWheelOpen(boolean open) {
        // The reset happens only on a closed-to-open change, so repeated open calls keep the
        // cursor where it is.
        if (open && !wheelOpen) {
            cursorX = 0;
            cursorY = 0;
            wheelOpenTicks = 0;
        }
        wheelOpen = open;
    }

    /** Client ticks since the wheel opened. */
    public static int getWheelOpenTicks() {
        return wheelOpenTicks;
    }

    public static void tickWheel() {
        // Counts regardless of open state; setWheelOpen resets it to 0 on open.
        wheelOpenTicks++;
    }

    public static double getCursorX() {
        return cursorX;
    }

    public static double getCursorY() {
        return cursorY;
    }

    public static void moveCursor(double dx, double dy) {
        // Input is scaled by 0.45, then the cursor is pulled back onto a circle of radius 84 while
        // keeping its direction.
        cursorX += dx * CURSOR_SPEED;
        cursorY += dy * CURSOR_SPEED;
        double len = Math.sqrt(cursorX * cursorX + cursorY * cursorY);
        if (len > CURSOR_LIMIT) {
            cursorX *= CURSOR_LIMIT / len;
            cursorY *= CURSOR_LIMIT / len;
        }
    }

    /** -1 inside the dead zone, else 0..5 with slot 0 straight up, counting clockwise. */
    public static int getHoveredSlot() {
        // The outer limit is 85, one beyond the cursor clamp, so a cursor pinned at the edge still
        // hovers a slot.
        return slotAt(cursorX, cursorY, DEAD_ZONE, CURSOR_LIMIT + 1);
    }

    /**
     * Slot under an offset from the wheel's centre, or -1 outside the ring between the inner
     * and outer radius. Screen coordinates throughout (y grows downwards, so "up" is {@code -dy}).
     */
    public static int slotAt(double dx, double dy, double deadZone, double limit) {
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < deadZone || len > limit) return -1;

        double sector = (Math.PI * 2) / 6;
        // 0 at straight up, increasing clockwise.
        double angle = Math.atan2(dx, -dy) + sector / 2;
        if (angle < 0) angle += Math.PI * 2;
        // The modulo folds an angle of exactly 360 degrees back to slot 0.
        return ((int) (angle / sector)) % 6;
    }
}
