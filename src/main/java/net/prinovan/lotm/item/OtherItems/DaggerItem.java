/*
 * Dagger that records the last non-spirit living entity it hit in its stack's custom tag: UUID,
 * display name, a colour category and a bloody flag. Using a bloody dagger on the server creates a
 * Blood item, copies the victim fields into it under the Blood item's own keys, gives or drops it
 * and then clears the dagger. getVictimName, isBloody and getColor read the same tag and drive the
 * tooltip and the coloured item name.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class DaggerItem extends SwordItem {
    /**
     * Keys on the dagger; transferDataToBlood writes them to the Blood item under different keys.
     */
    private static final String UUID_TAG = "VictimUUID";
    private static final String COLOR_TAG = "VictimColor";
    private static final String NAME_TAG = "VictimName";
    private static final String BLOODY_TAG = "IsBloody";

    public DaggerItem(Tier tier, Properties properties) {
        // Adds 1 attack damage and -2.4 attack speed on top of the tier's values.
        super(tier, properties.attributes(SwordItem.createAttributes(tier, 1, -2.4f)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit overwrites the previous victim's data; hits on spirits leave it unchanged.
        setVictimData(stack, target);

        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A clean dagger passes, leaving the use to other handling.
        if (isBloody(stack)) {
            if (!level.isClientSide()) {
                ItemStack bloodStack = new ItemStack(ItemInit.BLOOD_ITEM.get());
                // Must run before cleanDagger, which deletes the keys this reads.
                transferDataToBlood(stack, bloodStack);

                // If the inventory is full the blood is dropped instead of lost.
                if (!player.addItem(bloodStack)) {
                    player.drop(bloodStack, false);
                }
                cleanDagger(stack);
            }
            // Success is returned on both sides, though only the server creates the item and
            // cleans the dagger.
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.pass(stack);
    }


    public static void setVictimData(ItemStack stack, LivingEntity victim) {
        if (stack.getItem() instanceof DaggerItem && !BeyonderUtil.isSpirit(victim)) {
            CompoundTag tag = ItemNbt.getOrCreateTag(stack);

            UUID uuid = victim.getUUID();
            tag.putUUID(UUID_TAG, uuid);
            tag.putBoolean(BLOODY_TAG, true);
            // Player mobs are named by their username's display name rather than getName.
            if (victim instanceof PlayerMobEntity playerMob) {
                tag.putString(NAME_TAG, playerMob.getUsername().getDisplayName());
            } else {
                tag.putString(NAME_TAG, victim.getName().getString());
            }

            // Players are Green, player mobs Blue and everything else Red; getColor maps these
            // strings back to formats.
            if (victim instanceof Player) {
                tag.putString(COLOR_TAG, "Green");
            } else if (victim instanceof PlayerMobEntity) {
                tag.putString(COLOR_TAG, "Blue");
            } else {
                tag.putString(COLOR_TAG, "Red");
            }
        }
    }

    private static void transferDataToBlood(ItemStack dagger, ItemStack blood) {
        // Copies only keys that are present. The bloody flag is not copied, since the Blood item
        // has no use for it.
        if (ItemNbt.hasTag(dagger) && blood.getItem() instanceof BloodItem) {
            CompoundTag daggerTag = ItemNbt.getOrCreateTag(dagger);
            CompoundTag bloodTag = ItemNbt.getOrCreateTag(blood);

            if (daggerTag.hasUUID(UUID_TAG)) {
                bloodTag.putUUID("BloodOwnerUUID", daggerTag.getUUID(UUID_TAG));
            }

            if (daggerTag.contains(NAME_TAG)) {
                bloodTag.putString("BloodTextName", daggerTag.getString(NAME_TAG));
            }

            if (daggerTag.contains(COLOR_TAG)) {
                bloodTag.putString("BloodTextColor", daggerTag.getString(COLOR_TAG));
            }
        }
    }

    /**
     * Removes all four keys but leaves the tag itself; isBloody then reads false and getVictimName
     * returns null.
     */
    public static void cleanDagger(ItemStack stack) {
        if (ItemNbt.hasTag(stack)) {
            CompoundTag tag = ItemNbt.getOrCreateTag(stack);
            tag.remove(UUID_TAG);
            tag.remove(NAME_TAG);
            tag.remove(COLOR_TAG);
            tag.remove(BLOODY_TAG);
        }
    }

    public static boolean isBloody(ItemStack stack) {
        if (stack.getItem() instanceof DaggerItem && ItemNbt.hasTag(stack)) {
            CompoundTag tag = ItemNbt.getTag(stack);
            // A missing flag reads as false.
            return tag != null && tag.getBoolean(BLOODY_TAG);
        }
        return false;
    }

    public @Nullable static String getVictimName(ItemStack stack) {
        if (stack.getItem() instanceof DaggerItem && ItemNbt.hasTag(stack)) {
            CompoundTag tag = ItemNbt.getTag(stack);
            if (tag != null && tag.contains(NAME_TAG)) {
                return tag.getString(NAME_TAG);
            }
        }
        return null;
    }

    public static ChatFormatting getColor(ItemStack stack) {
        // Red is the default, covering a "Red" value, an unknown string and a missing key; the
        // comparison ignores case.
        ChatFormatting format = ChatFormatting.RED;
        if (stack.getItem() instanceof DaggerItem && ItemNbt.hasTag(stack)) {
            CompoundTag tag = ItemNbt.getTag(stack);
            if (tag != null && tag.contains(COLOR_TAG)) {
                String color = tag.getString(COLOR_TAG);
                if (color.equalsIgnoreCase("green")) {
                    format = ChatFormatting.GREEN;
                } else if (color.equalsIgnoreCase("blue")) {
                    format = ChatFormatting.BLUE;
                }
            }
        }
        return format;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, level, tooltip, flag);

        String name = getVictimName(stack);
        // Both the name and the flag are needed, so a cleaned dagger shows only the usage hint.
        if (name != null && isBloody(stack)) {
            ChatFormatting format = getColor(stack);
            // 0xAA0000 is an RGB dark red for the label; the victim's name takes the category
            // colour.
            tooltip.add(Component.literal("Has Blood of ").withStyle(style -> style.withColor(0xAA0000))
                    .append(Component.literal(name).withStyle(style -> style.withColor(format))));
        }
        tooltip.add(Component.literal("Hurt an enemy to get their blood and use this item to extract the blood").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public Component getName(ItemStack pStack) {
        String victimName = getVictimName(pStack);

        // Same condition as the tooltip: e.g. a bloody dagger with a Green victim shows its base
        // name followed by the name and "'s Blood" in green inside brackets.
        if (victimName != null && isBloody(pStack)) {
            ChatFormatting format = getColor(pStack);
            return Component.translatable(this.getDescriptionId(pStack))
                    .append(Component.literal(" ("))
                    .append(Component.literal(victimName + "'s Blood").withStyle(style -> style.withColor(format)))
                    .append(Component.literal(")"));
        }

        return Component.translatable(this.getDescriptionId(pStack));
    }
}
