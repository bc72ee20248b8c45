/*
 * Keeps up to five curse sets per player in a compound under KEY in persistent data, one string
 * per slot keyed "0" to "4" and written by CurseEffect.join. get always returns five strings, with
 * an empty string for an unset slot. set writes or removes one slot and drops the whole compound
 * once no slot is left.
 */
package net.prinovan.lotm.util.Curses;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Five remembered sets of curses, kept in the player's persistent data.
 */
public final class CursePresets {
    public static final String KEY = "LOTMCursePresets";
    public static final int SLOTS = 5;

    private CursePresets() {
    }

    public static List<String> get(Player player) {
        List<String> slots = new ArrayList<>(SLOTS);
        CompoundTag root = player.getPersistentData().getCompound(KEY);
        for (int i = 0; i < SLOTS; i++) {
            slots.add(root.getString(String.valueOf(i)));
        }
        return slots;
    }

    public static void set(ServerPlayer player, int slot, Set<CurseEffect> curses) {
        // Slots outside 0 to 4 are ignored without error.
        if (slot < 0 || slot >= SLOTS) return;
        CompoundTag persisted = player.getPersistentData();
        // The existing compound is reused, or a new one is started. It is put back, or removed,
        // below.
        CompoundTag root = persisted.contains(KEY, Tag.TAG_COMPOUND) ? persisted.getCompound(KEY) : new CompoundTag();

        if (curses.isEmpty()) {
            root.remove(String.valueOf(slot));
        } else {
            root.putString(String.valueOf(slot), CurseEffect.join(curses));
        }

        if (root.isEmpty()) {
            persisted.remove(KEY);
        } else {
            persisted.put(KEY, root);
        }
    }

    /**
     * Removes every stored preset from the player.
     */
    public static void clear(Player player) {
        player.getPersistentData().remove(KEY);
    }
}
