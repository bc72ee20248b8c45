/*
 * Toggles a dodge state, kept as a boolean in the entity's persistent data, that spends
 * spirituality for each blow it dodges. useAbility turns it on after the checks, or off for free.
 * afterimageDodge receives incoming-damage events and reads the same flag to cancel a blow, charge
 * for it and move the entity with Blink.landAt. The state has no timer. It lasts until the user
 * turns it off, or until a blow arrives when the remaining spirituality is below the per-blow
 * cost.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Traveler leaves afterimages: while "travelerAfterimage" is set, a blow from an attacker
 * lands on an afterimage while the user blinks five blocks away from it, for 20 spirituality a
 * blow. Using it again, or running out of spirituality, ends it.
 */
public class BlinkAfterimage extends SimpleAbilityItem {

    /**
     * Persistent-data key shared by the toggle, the dodge handler, cooldownItem and getPriority.
     */
    private static final String FLAG = "travelerAfterimage";
    /**
     * Spirituality charged for each cancelled blow; below this amount the state ends instead of
     * dodging.
     */
    private static final int DODGE_COST = 20;

    public BlinkAfterimage(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 5, 100, 100);
    }

    /** Ending the afterimages is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getBoolean(FLAG) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Turning off runs before the checks and before the client-side return, so it costs
        // nothing, adds no cooldown and clears the flag on both sides.
        if (tag.getBoolean(FLAG)) {
            tag.putBoolean(FLAG, false);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The flag is set only on the server, where afterimageDodge reads it.
        tag.putBoolean(FLAG, true);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You start leaving afterimages.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** A blow from an attacker misses an entity leaving afterimages, which blinks away from it. */
    public static void afterimageDodge(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        // A blow with no causing entity, such as a fall or fire, is never dodged. An event that
        // has already been cancelled is left alone and not charged for.
        if (entity.level().isClientSide() || event.isCanceled() || attacker == null || !entity.getPersistentData().getBoolean(FLAG)) return;
        if (BeyonderUtil.getSpirituality(entity) < DODGE_COST) {
            // With too little spirituality the state ends, and this blow lands in full.
            entity.getPersistentData().putBoolean(FLAG, false);
            return;
        }
        event.setCanceled(true);
        useSpirituality(entity, DODGE_COST);
        // The entity moves 5 blocks straight away from the causing entity, which for a projectile
        // is its shooter: an attacker at x 0 and an entity at x 3 give x 8. An attacker in the
        // same column gives a zero direction, so the entity stays in its column and is only set
        // down again.
        Vec3 away = entity.position().add(entity.position().subtract(attacker.position()).multiply(1, 0, 1).normalize().scale(5));
        Blink.landAt(entity, away.x, away.z);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, start leaving afterimages: blows strike an afterimage while you blink away, at 20 spirituality each. Use again to stop."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // 30 only with a target and while inactive; 0 while active, because a use then would turn
        // the state off.
        return target != null && !livingEntity.getPersistentData().getBoolean(FLAG) ? 30 : 0;
    }
}
