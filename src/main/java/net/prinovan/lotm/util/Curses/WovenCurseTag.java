/*
 * Stores a woven curse on an ItemStack's NBT tag and reads it back: the curse set, the reactions
 * derived from it, a power level, a remaining life counter and an owner UUID. write sets all five
 * keys in one call, and the readers fall back to defaults when the stack has no tag: empty sets,
 * an empty id string, power 1, life 0 and a null owner. isWoven counts a stack as woven only when
 * the stored curse string is non-empty.
 */
package net.prinovan.lotm.util.Curses;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

public final class WovenCurseTag {
    public static final String KEY_CURSES = "WovenCurses";
    public static final String KEY_REACTIONS = "WovenCurseReactions";
    public static final String KEY_POWER = "WovenCursePower";
    public static final String KEY_LIFE = "WovenCurseLife";
    public static final String KEY_OWNER = "WovenCurseOwner";
    /**
     * Equals 1200, the life value write stores each time a curse is woven; setLife can overwrite
     * it afterwards.
     */
    public static final int LIFETIME = 20 * 60;

    private WovenCurseTag() {
    }

    public static void write(ItemStack stack, Set<CurseEffect> effects, int power, UUID owner) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        tag.putString(KEY_CURSES, CurseEffect.join(effects));
        // Reactions are worked out from the effects at write time and stored, so reactions() reads
        // this saved string rather than deriving it again.
        tag.putString(KEY_REACTIONS, CurseReaction.join(CurseReaction.reactionsFor(effects)));
        // Power is clamped to at least 1, so 0 or -3 is stored as 1.
        tag.putInt(KEY_POWER, Math.max(1, power));
        tag.putInt(KEY_LIFE, LIFETIME);
        tag.putUUID(KEY_OWNER, owner);
    }

    public static EnumSet<CurseEffect> curses(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? EnumSet.noneOf(CurseEffect.class) : CurseEffect.parse(tag.getString(KEY_CURSES));
    }

    public static EnumSet<CurseReaction> reactions(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? EnumSet.noneOf(CurseReaction.class) : CurseReaction.parse(tag.getString(KEY_REACTIONS));
    }

    public static String curseIds(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? "" : tag.getString(KEY_CURSES);
    }

    public static int power(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // The clamp is applied again on read, so a tag with no power key (read as 0 by getInt)
        // still yields 1.
        return tag == null ? 1 : Math.max(1, tag.getInt(KEY_POWER));
    }

    public static int life(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag == null ? 0 : tag.getInt(KEY_LIFE);
    }

    public static void setLife(ItemStack stack, int life) {
        // Creates the tag if it is missing, so life can be set even on a stack with no other curse
        // data.
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        tag.putInt(KEY_LIFE, life);
    }

    @Nullable
    public static UUID owner(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // Returns null both when the stack has no tag and when the tag holds no owner UUID.
        return tag == null || !tag.hasUUID(KEY_OWNER) ? null : tag.getUUID(KEY_OWNER);
    }

    public static boolean isWoven(ItemStack stack) {
        return !curseIds(stack).isEmpty();
    }
}
