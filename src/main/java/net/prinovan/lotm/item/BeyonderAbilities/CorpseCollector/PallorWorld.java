/*
 * Casting either dispels the user's existing Pallor World or spawns a new one. pallorWorld
 * searches up to 512 blocks for a PallorWorldEntity owned by the user whose size reaches the user,
 * and discards the first match. If none is found, it spawns a new world at the user's position
 * with a 30-second duration and a size taken from the ability's damage value. drainFraction turns
 * an owner's sequence into a fraction clamped to 0.1..0.9.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.PallorWorldEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class PallorWorld extends SimpleAbilityItem {
    public PallorWorld(Properties properties) {
        // The tooltip lists 7000 spirituality and a 2-minute cooldown; 2400 ticks at 20 per second
        // is 120 seconds.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 1, 7000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // Costs are charged before pallorWorld runs, so dispelling an existing world costs the
        // same as creating one.
        addCooldown(entity);
        useSpirituality(entity);
        pallorWorld(entity);
        return InteractionResult.SUCCESS;
    }

    public static void pallorWorld(LivingEntity pEntity) {
        if (!pEntity.level().isClientSide()) {
            for (PallorWorldEntity pallorEntity : BeyonderUtil.getEntitiesNearby(pEntity, PallorWorldEntity.class, 512)) {
                // A world is dispelled only if this user owns it and stands within its size,
                // comparing distance squared to size squared. If the user has walked out of their
                // world, that world stays and a new one is created instead.
                if (pallorEntity.lotmOwner() == pEntity && pEntity.position().distanceToSqr(pallorEntity.position()) <= (double) pallorEntity.getSize() * pallorEntity.getSize()) {
                    pallorEntity.discard();
                    if (pEntity instanceof Player pPlayer) {
                        pPlayer.displayClientMessage(Component.literal("You dispel your World of Pallor").withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD), true);
                    }
                    return;
                }
            }
            PallorWorldEntity pallorEntity = new PallorWorldEntity(EntityInit.PALLOR_WORLD_ENTITY.get(), pEntity.level());
            pallorEntity.setOwner(pEntity);
            // 30 seconds at 20 ticks per second is 600 ticks; both the current and the maximum
            // duration start at that value.
            int duration = 30 * 20;
            pallorEntity.setDuration(duration);
            pallorEntity.setMaxDuration(duration);
            // The damage value is truncated to int to become the size, which the dispel check
            // above also uses as a radius.
            pallorEntity.setSize((int) BeyonderUtil.getDamage(pEntity, ItemInit.PALLOR_WORLD.get()));
            pallorEntity.teleportTo(pEntity.getX(), pEntity.getY(), pEntity.getZ());
            pEntity.level().addFreshEntity(pallorEntity);
        }

    }

    public static float drainFraction(Entity owner) {
        if (owner instanceof LivingEntity living) {
            // The base is 0.7 minus 0.1 per sequence number: sequence 1 gives 0.6 and sequence 0
            // gives 0.7 before damage modifiers. The clamp keeps any modified value between 0.1
            // and 0.9. An owner that is not a living entity, including null, gets 0.5.
            float fraction = BeyonderUtil.applyDamageModifiers(living, ItemInit.PALLOR_WORLD.get(), 0.7f - BeyonderUtil.getSequence(living) * 0.1f, false);
            return Math.max(0.1f, Math.min(0.9f, fraction));
        }
        return 0.5f;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, create a miniature world which will strip it's surroundings of all color. Beyonder Abilities will randomly decay and all non-living entities will decay as well, being discarded slowly."));
        tooltipComponents.add(Component.literal("All entities that aren't of the Corpse Collector pathway at Sequence 1 or 0 are affected.").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("7000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("2").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.minutes").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
