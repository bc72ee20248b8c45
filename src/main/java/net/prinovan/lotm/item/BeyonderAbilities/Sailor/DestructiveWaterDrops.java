/*
 * Scatters exploding water drops around the caster over several ticks. useAbility runs the base
 * checks, then acidicRain stores a counter taken from the ability damage in the caster's
 * persistent data and registers the tick function with the event loop. The tick spawns a drop on
 * each even counter value, counts down, and unregisters itself once the counter is below 1.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.DestructiveWaterDropEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DestructiveWaterDrops extends SimpleAbilityItem {

    public DestructiveWaterDrops(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 3, 750, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Only the spawning is limited to the server; the cooldown and spirituality calls run on
        // both sides.
        acidicRain(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void acidicRain(LivingEntity player) {
        if (!player.level().isClientSide()) {
            EventManager.addToRegularLoop(player, EFunctions.DESTRUCTIVE_WATER_DROP_TICK.get());
            // The damage is truncated to set the countdown, so 9.8 gives 9 and drops spawn at 8,
            // 6, 4 and 2. Damage under 1 starts the count at 0, so the tick function unregisters
            // on its first run without spawning anything.
            player.getPersistentData().putInt("destructiveWaterDrops", (int)BeyonderUtil.getDamage(player, ItemInit.DESTRUCTIVE_WATER_DROPS.get()));
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, conjure water drops with immenese destruction randomly around you, similar to mines, which when someone gets near one, will explode and deal massive damage."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("750").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    public static void destructiveWaterDropTick(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag tag = livingEntity.getPersistentData();
        if (!livingEntity.level().isClientSide()) {
            // A counter of n spawns n/2 drops rounded down, one on each even value.
            if (tag.getInt("destructiveWaterDrops") >= 1) {
                int x = tag.getInt("destructiveWaterDrops");
                double radius = 80.0D;
                if (x % 2 == 0) {
                    double angle = livingEntity.getRandom().nextDouble() * 2.0D * Math.PI;
                    // Distance grows linearly with the random value, so drops cluster toward the
                    // caster within the 80-block horizontal disk. Height ranges 40 blocks either
                    // side of eye level.
                    double distance = livingEntity.getRandom().nextDouble() * radius;
                    double xOffset = Math.cos(angle) * distance;
                    double zOffset = Math.sin(angle) * distance;
                    double yOffset = livingEntity.getRandom().nextDouble() * radius - radius / 2.0D;
                    DestructiveWaterDropEntity waterDrop = new DestructiveWaterDropEntity(livingEntity.level(), livingEntity, 0.0D, 0.0D, 0.0D);
                    waterDrop.setPos(livingEntity.getX() + xOffset, livingEntity.getY() + livingEntity.getEyeHeight() + yOffset, livingEntity.getZ() + zOffset);
                    waterDrop.setNoGravity(true);
                    waterDrop.setMaxLife(400);
                    // The cast applies before the division, so the damage is truncated and then
                    // integer-divided: 62.5 becomes 62 and then 10. Damage is read again on every
                    // spawn, so it follows the caster's current value.
                    waterDrop.setDamage((int) BeyonderUtil.getDamage(livingEntity, ItemInit.DESTRUCTIVE_WATER_DROPS.get()) / 6);
                    waterDrop.setRadius(10);
                    livingEntity.level().addFreshEntity(waterDrop);
                }
                tag.putInt("destructiveWaterDrops", x - 1);
            } else {
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.DESTRUCTIVE_WATER_DROP_TICK.get());
            }
        }
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // 55 with a target, 0 otherwise.
        return (target != null) ? 55 : 0;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.BLUE);
    }
}
