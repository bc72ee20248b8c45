/*
 * Puts a living entity into a symbol state marked by a boolean in its persistent data. On the
 * server, useAbility either ends an active symbol with cancelSymbolization or starts a new one.
 * Starting sets the flag, gives invisibility and slow falling for 600 ticks, adds a
 * SymbolizationLayer to the entity's loop, and charges cooldown and spirituality.
 * cancelSymbolization sets the flag false and removes both the invisibility and the slow falling.
 * It is public and static, so it can be called without an item instance.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SymbolizationLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Planeswalker becomes a symbol: weightless and unseen while "planeswalkerSymbolization" is
 * set. Using it again, or anything that cancels it, turns the symbol back into a body.
 */
public class Symbolization extends SimpleAbilityItem {

    private static final String FLAG = "planeswalkerSymbolization";
    /**
     * 600 ticks is the 30 seconds in the tooltip, at 20 ticks per second. It is used for both the
     * invisibility and the slow-falling effect.
     */
    private static final int DURATION = 600;

    public Symbolization(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 6, 200, 400);
    }

    /** Returning to the body is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Reads the flag, which cancelSymbolization sets to false, so only an active symbol skips
        // the cooldown.
        return livingEntity.getPersistentData().getBoolean(FLAG) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Ending is checked before checkAll, so returning to the body needs no spirituality and
        // charges none. Only the server takes this branch.
        if (!level.isClientSide() && tag.getBoolean(FLAG)) {
            cancelSymbolization(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client stops here, so the flag, effects, loop entry, cooldown and cost are set only
        // on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        tag.putBoolean(FLAG, true);
        // Invisibility and slow falling both get the full 600 ticks up front rather than being
        // renewed each tick.
        BeyonderUtil.setInvisible(entity, true, DURATION);
        BeyonderUtil.applyMobEffect(entity, MobEffects.SLOW_FALLING, DURATION, 0, false, false);
        // The layer takes itself out once the flag is cleared.
        EventManager.addToRegularLoop(entity, new SymbolizationLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You become a symbol.").withStyle(ChatFormatting.AQUA), true);
        }
        // Cooldown and spirituality are charged only when a symbol starts, never when it ends.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Turns the symbol back into a body. */
    public static void cancelSymbolization(LivingEntity entity) {
        // Written as false rather than removed. getBoolean also reads a missing key as false, so
        // both states mean inactive.
        entity.getPersistentData().putBoolean(FLAG, false);
        BeyonderUtil.setInvisible(entity, false, 0);
        entity.removeEffect(MobEffects.SLOW_FALLING);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, become a symbol: unseen and drifting softly for 30 seconds. Use again to return to your body."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Returns 0 for every caster and target.
        return 0;
    }
}
