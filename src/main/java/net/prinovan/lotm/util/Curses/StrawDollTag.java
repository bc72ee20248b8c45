/*
 * Keeps a straw doll's state in its item tag in two parts: a binding of victim UUID, display name
 * and strain, and a pool of held curses with reactions, power, the caster's sequence and a timer.
 * bind resets strain to 0, stampCapacity fixes capacity once per stack, addCurses merges new
 * curses into the pool and grows strain by their potency cost, and clearCurses empties the pool
 * while keeping the binding, strain and capacity. Getters fall back to empty sets, 0, 1, an empty
 * name or sequence 3 when the tag or key is absent.
 */
package net.prinovan.lotm.util.Curses;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Reads and writes the straw doll's item state: the bound victim, strain, capacity and
 * the curses it holds.
 */
public final class StrawDollTag {
    public static final String KEY_VICTIM = "StrawDollVictim";
    public static final String KEY_VICTIM_NAME = "StrawDollVictimName";
    public static final String KEY_STRAIN = "StrawDollStrain";
    public static final String KEY_CAPACITY = "StrawDollCapacity";
    public static final String KEY_CURSES = "StrawDollCurses";
    public static final String KEY_REACTIONS = "StrawDollReactions";
    public static final String KEY_POWER = "StrawDollPower";
    public static final String KEY_SEQUENCE = "StrawDollSequence";
    public static final String KEY_TIMER = "StrawDollTimer";

    private StrawDollTag() {}

    /** Doll capacity for the given sequence; stamped once by {@link #stampCapacity}. */
    public static int capacityFor(int sequence) {
        // Sequence 0 gives 100, sequence 1 gives 50, and every other value, including 2 and 3,
        // gives 20.
        return switch (sequence) {
            case 0 -> 100;
            case 1 -> 50;
            default -> 20;
        };
    }

    /**
     * Rebinding replaces the victim and name and zeroes strain, but leaves capacity and any held
     * curses in place.
     */
    public static void bind(ItemStack stack, UUID victim, String victimName) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        tag.putUUID(KEY_VICTIM, victim);
        tag.putString(KEY_VICTIM_NAME, victimName);
        tag.putInt(KEY_STRAIN, 0);
    }

    public static void stampCapacity(ItemStack stack, int sequence) {
        // Returns early once a positive capacity is stored, so the first sequence to stamp a doll
        // decides its capacity; a stored value of 0 or less counts as absent and is overwritten.
        if (hasCapacity(stack)) return;
        ItemNbt.getOrCreateTag(stack).putInt(KEY_CAPACITY, capacityFor(sequence));
    }

    public static boolean hasCapacity(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag != null && tag.getInt(KEY_CAPACITY) > 0;
    }

    public static boolean isBound(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag != null && tag.hasUUID(KEY_VICTIM);
    }

    @Nullable
    public static UUID victim(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null || !tag.hasUUID(KEY_VICTIM) ? null : tag.getUUID(KEY_VICTIM);
    }

    public static String victimName(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? "" : tag.getString(KEY_VICTIM_NAME);
    }

    public static int strain(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? 0 : tag.getInt(KEY_STRAIN);
    }

    public static int capacity(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        int c = tag == null ? 0 : tag.getInt(KEY_CAPACITY);
        // An unstamped doll reads as capacityFor(3), which is 20.
        return c > 0 ? c : capacityFor(3);
    }

    public static EnumSet<CurseEffect> curses(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? EnumSet.noneOf(CurseEffect.class) : CurseEffect.parse(tag.getString(KEY_CURSES));
    }

    public static EnumSet<CurseReaction> reactions(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? EnumSet.noneOf(CurseReaction.class) : CurseReaction.parse(tag.getString(KEY_REACTIONS));
    }

    public static int power(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? 1 : Math.max(1, tag.getInt(KEY_POWER));
    }

    public static int sequence(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // Checks contains rather than relying on the getInt default, so a stored sequence 0 is
        // returned instead of falling back to 3.
        return tag == null || !tag.contains(KEY_SEQUENCE) ? 3 : tag.getInt(KEY_SEQUENCE);
    }

    public static int timer(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? 0 : tag.getInt(KEY_TIMER);
    }

    public static void setTimer(ItemStack stack, int ticks) {
        ItemNbt.getOrCreateTag(stack).putInt(KEY_TIMER, ticks);
    }

    public static boolean hasCurses(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // Held curses count only while the timer is positive, which lets addCurses discard a stale
        // set whose timer has run out.
        return tag != null && tag.getInt(KEY_TIMER) > 0 && !tag.getString(KEY_CURSES).isEmpty();
    }

    /** Pour curses in: union into whatever the doll already holds, strain grows by the cost of
        the added curses, power keeps its max, and the latest call sets the sequence and timer. */
    public static void addCurses(ItemStack stack, Set<CurseEffect> curses, int power, int sequence, int timer) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        // With no live curses the merge starts from an empty set, so curses left over from an
        // expired timer are dropped.
        EnumSet<CurseEffect> merged = hasCurses(stack) ? curses(stack) : EnumSet.noneOf(CurseEffect.class);
        merged.addAll(curses);
        tag.putString(KEY_CURSES, CurseEffect.join(merged));
        tag.putString(KEY_REACTIONS, CurseReaction.join(CurseReaction.reactionsFor(merged)));
        // Power keeps the larger of the held and new value: held 4 and new 2 store 4, held 2 and
        // new 6 store 6.
        tag.putInt(KEY_POWER, Math.max(1, Math.max(power(stack), power)));
        // Sequence and timer are replaced outright by this call, so a later weaker pour can
        // shorten the timer.
        tag.putInt(KEY_SEQUENCE, sequence);
        tag.putInt(KEY_TIMER, timer);
        // Strain grows by the cost of the curses passed in, not of the merged set, so pouring a
        // curse the doll already holds adds its potency again; strain 5 plus curses costing 3
        // gives 8, and nothing here compares strain with capacity.
        tag.putInt(KEY_STRAIN, strain(stack) + CurseWeaver.costOf(curses));
    }

    /**
     * Only the pool keys go, so the doll stays bound with its strain and capacity after the curses
     * are cleared.
     */
    public static void clearCurses(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        if (tag == null) return;
        tag.remove(KEY_CURSES);
        tag.remove(KEY_REACTIONS);
        tag.remove(KEY_POWER);
        tag.remove(KEY_SEQUENCE);
        tag.remove(KEY_TIMER);
    }
}
