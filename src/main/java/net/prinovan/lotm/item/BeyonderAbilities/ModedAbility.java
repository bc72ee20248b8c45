package net.prinovan.lotm.item.BeyonderAbilities;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

/**
 * An ability family with several shapes. The active shape is resolved by {@code activeMode};
 * {@link ModeAliasItem} items pin it while used; left-click calls {@link #cycle}.
 */
public interface ModedAbility {

    /** Persistent-data key holding the active shape. */
    String modeTagKey();

    /** Number of shapes this family defines; valid modes are {@code 1..modeCount()}. */
    int modeCount();

    /** Display name of a shape. */
    Component modeName(int mode);

    /** Whether a shape is available to the entity. */
    boolean modeUnlocked(LivingEntity entity, int mode);

    /** Highest shape mode legal at a beyonder {@code sequence}. */
    default int maxModeForSequence(int sequence) {
        return modeCount();
    }

    /** Next shape mode for a beyonder of {@code sequence}. Modes outside {@code 1..max} restart at 1. */
    default int nextMode(int current, int sequence) {
        int max = maxModeForSequence(sequence);
        // A stale or out-of-cap mode counts as 1. With max 3, 5 gives 2 and 3 gives 1.
        int safeCurrent = current >= 1 && current <= max ? current : 1;
        return safeCurrent >= max ? 1 : safeCurrent + 1;
    }

    /**
     * The active shape mode. A held shape item wins; otherwise the persisted tag decides.
     */
    default int activeMode(LivingEntity entity) {
        // A held family item wins over the tag, checked main hand first, then off hand.
        for (InteractionHand hand : InteractionHand.values()) {
            Item held = entity.getItemInHand(hand).getItem();
            for (int mode = 1; mode <= modeCount(); mode++) {
                if (held == itemForMode(mode)) {
                    return mode;
                }
            }
        }
        // Returns 0 if the tag was never set; nextMode treats 0 as 1, giving 2.
        return entity.getPersistentData().getInt(modeTagKey());
    }

    /** Advance one shape, swapping only a held family member. */
    default void cycle(LivingEntity entity) {
        selectMode(entity, nextMode(activeMode(entity), BeyonderUtil.getSequence(entity)));
    }

    /** The item for {@code mode}, or {@code null} if that shape has none. */
    @Nullable
    default Item itemForMode(int mode) {
        return null;
    }

    /** {@code true} for this family's items, so another ability's items are never swapped. */
    default boolean isFamilyMember(Item item) {
        for (int mode = 1; mode <= modeCount(); mode++) {
            if (item == itemForMode(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switch to {@code mode}: record the tag, then swap any held family item to the corresponding
     * one. Non-members are skipped.
     */
    default void selectMode(LivingEntity entity, int mode) {
        // Out-of-range modes are ignored, so neither the tag nor any held item changes.
        if (mode < 1 || mode > modeCount()) {
            return;
        }
        entity.getPersistentData().putInt(modeTagKey(), mode);
        syncHeldItem(entity, this, mode);
    }

    /** Swap the held family item to the one for {@code mode}; never touches a foreign item. */
    static void syncHeldItem(LivingEntity entity, ModedAbility family, int mode) {
        Item item = family.itemForMode(mode);
        // Shapes with no item change only the tag; item swaps happen only on the server.
        if (item == null || entity.level().isClientSide()) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = entity.getItemInHand(hand);
            if (!held.isEmpty() && held.getItem() != item && family.isFamilyMember(held.getItem())) {
                // Keeps the stack count and a copy of its tag, so the swap changes only the item
                // type.
                ItemStack swapped = new ItemStack(item, held.getCount());
                if (ItemNbt.getTag(held) != null) {
                    ItemNbt.setTag(swapped, ItemNbt.getTag(held).copy());
                }
                entity.setItemInHand(hand, swapped);
            }
        }
    }

}
