/*
 * Stores a curse set on an item stack's tag along with the reactions derived from it, a power of
 * at least 1, a charge count and the maker's UUID, and reads each value back with a fallback when
 * the stack has no tag. write stamps all five keys at once and starts charges at CHARGES,
 * setCharges lets callers count them down, and isCursed treats the stack as cursed only while
 * charges remain and the curse string is non-empty.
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
 * Reads and writes the curse data stored on a cursed item stack.
 */
public final class CursedItemTag {
    public static final String KEY_CURSES = "CursedItemCurses";
    public static final String KEY_REACTIONS = "CursedItemReactions";
    public static final String KEY_POWER = "CursedItemPower";
    public static final String KEY_OWNER = "CursedItemOwner";
    public static final String KEY_CHARGES = "CursedItemCharges";

    /** Charges a freshly cursed item starts with. */
    public static final int CHARGES = 3;

    private CursedItemTag() {}

    /**
     * Overwrites any earlier curse data, so writing to a used item refills it to CHARGES;
     * reactions are always recomputed from the given curses.
     */
    public static void write(ItemStack stack, Set<CurseEffect> curses, int power, UUID maker) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        tag.putString(KEY_CURSES, CurseEffect.join(curses));
        tag.putString(KEY_REACTIONS, CurseReaction.join(CurseReaction.reactionsFor(curses)));
        tag.putInt(KEY_POWER, Math.max(1, power));
        tag.putInt(KEY_CHARGES, CHARGES);
        tag.putUUID(KEY_OWNER, maker);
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
        // A missing or zero power reads as 1, the same floor that write applies.
        return tag == null ? 1 : Math.max(1, tag.getInt(KEY_POWER));
    }

    public static int charges(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? 0 : tag.getInt(KEY_CHARGES);
    }

    /**
     * Stores the value with no floor, so a count of 0 or below makes isCursed false while the
     * curse keys stay on the stack.
     */
    public static void setCharges(ItemStack stack, int charges) {
        ItemNbt.getOrCreateTag(stack).putInt(KEY_CHARGES, charges);
    }

    @Nullable
    public static UUID owner(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null || !tag.hasUUID(KEY_OWNER) ? null : tag.getUUID(KEY_OWNER);
    }

    public static boolean isCursed(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag != null && tag.getInt(KEY_CHARGES) > 0 && !tag.getString(KEY_CURSES).isEmpty();
    }

    /**
     * Removes only the five curse keys and leaves other tag data; a stack without a tag is left as
     * it is.
     */
    public static void clear(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        if (tag == null) return;
        tag.remove(KEY_CURSES);
        tag.remove(KEY_REACTIONS);
        tag.remove(KEY_POWER);
        tag.remove(KEY_CHARGES);
        tag.remove(KEY_OWNER);
    }
}
