package net.prinovan.lotm.item.OtherItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Blood drawn with a dagger. DaggerItem writes the victim's UUID, name and colour into the stack's
 * custom data under the keys below; a straw doll reads the owner and name back to bind itself.
 */
public class BloodItem extends Item {
    private static final String OWNER_TAG = "BloodOwnerUUID";
    private static final String NAME_TAG = "BloodTextName";
    private static final String COLOR_TAG = "BloodTextColor";

    public BloodItem(Properties properties) {
        super(properties);
    }

    /**
     * Null when the stack is not blood or holds nobody's blood.
     */
    public @Nullable static UUID getOwnerUUID(ItemStack stack) {
        CompoundTag tag = bloodTag(stack);
        // hasUUID is checked first so a missing or malformed owner entry yields null instead of a
        // zero UUID.
        return tag != null && tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
    }

    public @Nullable static String getBloodName(ItemStack stack) {
        CompoundTag tag = bloodTag(stack);
        return tag != null && tag.contains(NAME_TAG) ? tag.getString(NAME_TAG) : null;
    }

    @Nullable
    private static CompoundTag bloodTag(ItemStack stack) {
        // Any other item yields null from every getter, even if it carries the same keys.
        if (!(stack.getItem() instanceof BloodItem)) return null;
        return ItemNbt.getTag(stack);
    }

    /**
     * The colour strings are the ones DaggerItem writes, read case-insensitively; red is the
     * default, as on the dagger.
     */
    private static ChatFormatting getColor(ItemStack stack) {
        CompoundTag tag = bloodTag(stack);
        // A missing colour entry reads as an empty string and so falls through to red.
        String color = tag != null ? tag.getString(COLOR_TAG) : "";
        if (color.equalsIgnoreCase("green")) return ChatFormatting.GREEN;
        if (color.equalsIgnoreCase("blue")) return ChatFormatting.BLUE;
        return ChatFormatting.RED;
    }

    @Override
    public Component getName(ItemStack pStack) {
        String name = getBloodName(pStack);
        // A stack with no stored name shows only the plain item name.
        if (name != null) {
            ChatFormatting format = getColor(pStack);
            // Only the victim's name takes the colour; the item name and parentheses keep their
            // default style.
            return Component.translatable(this.getDescriptionId(pStack))
                    .append(Component.literal(" ("))
                    .append(Component.literal(name).withStyle(style -> style.withColor(format)))
                    .append(Component.literal(")"));
        }
        return Component.translatable(this.getDescriptionId(pStack));
    }
}
