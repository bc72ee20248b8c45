/*
 * Makes this ability a one-shot suicide that leaves a field behind. On the server, a use that
 * passes the base checks calls sacrifice. That method builds a SacrificeBarrierEntity at the
 * caster's position, binds it to the caster's side, hands it to ShadowWorld.conjure, adds it to
 * the world, plays a sound and finally kills the caster.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.SacrificeBarrierEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class Sacrifice extends SimpleAbilityItem {
    public Sacrifice(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 0, 0, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The client only reports success, so the barrier and the death are produced on the server
        // alone and never twice.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // When the base checks fail nothing is spawned and the caster stays alive.
        if (!checkAll(player)) return InteractionResult.FAIL;
        sacrifice(player);
        return InteractionResult.SUCCESS;
    }

    public static void sacrifice(LivingEntity caster) {
        // Position, side and conjuring are all set before addFreshEntity, so the barrier enters
        // the world already configured. The kill comes last, after the caster's position and level
        // have been read for the barrier and the sound.
        SacrificeBarrierEntity barrier = new SacrificeBarrierEntity(caster.level());
        barrier.moveTo(caster.getX(), caster.getY(),caster.getZ());
        barrier.takeSideOf(caster);
        ShadowWorld.conjure(caster, barrier);
        caster.level().addFreshEntity(barrier);
        // A null player argument sends the sound to every nearby listener, the caster included,
        // and pitch 0.4 plays it low.
        caster.level().playSound(null, caster.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1F, 0.4F);
        BeyonderUtil.killUnpreventably(caster);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, die where you stand, leaving behind a sealed field nobody can leave in which your allies are stronger and everyone else is weaker."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("0").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {return 0;}

    @Override
    public int getUsesGranted() {
        return 1;
    }
}
