/*
 * Plain item that records an owner UUID under the "coinOwner" key of the stack's tag; setUUID
 * creates the tag if needed and overwrites any earlier owner, while getUUID reads it back.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

public class LuckyGoldCoin extends Item {
    public LuckyGoldCoin(Properties pProperties) {
        super(pProperties);
    }

    public static void setUUID(ItemStack stack, UUID ownerUUID){
        CompoundTag nbt = ItemNbt.getOrCreateTag(stack);
        nbt.putUUID("coinOwner", ownerUUID);
    }

    public static @Nullable UUID getUUID(ItemStack stack){
        CompoundTag nbt = ItemNbt.getTag(stack);
        // Returns null when the stack has no tag or no owner key; the && short-circuit keeps
        // nbt.contains from running when there is no tag.
        return ItemNbt.hasTag(stack) && nbt.contains("coinOwner") ? nbt.getUUID("coinOwner") : null;
    }
}
