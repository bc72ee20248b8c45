/*
 * Toggles a sun halo over its owner. useAbility passes checkAll only when switching on, then calls
 * toggleSunHalo and applies the cooldown and spirituality. toggleSunHalo, on the server, flips
 * "sunHaloActive"; when the new state is on and PurificationHalo.getSunHalo finds no halo, it
 * spawns a SunHaloEntity 1.6 blocks above the owner. Being public and static, it can also be
 * called from elsewhere without checks or cost.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.SunHaloEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * Solar High Priest's halo, also reached by a left click from Sunshine and Fire of Light: each use
 * flips "sunHaloActive"; a {@link SunHaloEntity} follows the owner while it is set.
 */
public class SunHalo extends SimpleAbilityItem {

    public SunHalo(Properties properties) {
        // Bard sequence 7, 50 spirituality and a 20-tick cooldown, which is the 1 second shown in
        // the tooltip.
        super(properties, BeyonderClassInit.BARD, 7, 50, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // checkAll only gates switching on, but useSpirituality below runs in both directions, so
        // switching off also charges the 50.
        if (!livingEntity.getPersistentData().getBoolean("sunHaloActive") && !checkAll(livingEntity)) return InteractionResult.FAIL;
        toggleSunHalo(livingEntity);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /** Turning it off only clears the flag; the halo entity then discards itself. */
    public static void toggleSunHalo(LivingEntity living) {
        // The client returns here, while useAbility on the client still goes on to the cooldown
        // and cost calls.
        if (living.level().isClientSide()) return;
        CompoundTag data = living.getPersistentData();
        // active is the new state after the flip, and the spawn check and the message below both
        // use it.
        boolean active = !data.getBoolean("sunHaloActive");
        data.putBoolean("sunHaloActive", active);
        // When getSunHalo already returns a halo, none is spawned, so toggling on repeatedly does
        // not stack several halos.
        if (active && PurificationHalo.getSunHalo(living) == null) {
            SunHaloEntity halo = new SunHaloEntity(living.level(), living);
            // 1.6 blocks above the owner's feet places the halo over the head.
            halo.teleportTo(living.getX(), living.getY() + 1.6, living.getZ());
            living.level().addFreshEntity(halo);
        }
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("Sun Halo " + (active ? "On" : "Off"))
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.YELLOW), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Enable or disable a halo of sunlight above your head."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("50").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
}
