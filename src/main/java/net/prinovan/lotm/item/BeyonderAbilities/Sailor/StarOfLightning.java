/*
 * Lightning burst around the caster. checkAll gates the cast on both sides, and the client then
 * returns SUCCESS without acting. The server draws a ring of sparks, hurts each non-ally within
 * RADIUS with one shared damage value, then starts the cooldown and spends spirituality.
 * getPriority lets a mob choose this ability only when its target is inside that same radius.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor gathers lightning into a star around their body and lets it burst: every non-ally
 * within 12 blocks is struck.
 */
public class StarOfLightning extends SimpleAbilityItem {

    /**
     * Used both for the damage search and for mob priority. The tooltip repeats 12 as literal
     * text, so a change here needs the tooltip changed too.
     */
    private static final double RADIUS = 12.0;

    public StarOfLightning(Properties properties) {
        // Sequence 4, 500 spirituality and 400 ticks of cooldown, which is the 20 seconds the
        // tooltip shows.
        super(properties, BeyonderClassInit.SAILOR, 4, 500, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // Particles, damage, cooldown and spending all happen on the server only.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        summonLightningParticles(entity);
        // Computed once before the loop, so every target takes the same amount.
        float damage = BeyonderUtil.getDamage(entity, ItemInit.STAR_OF_LIGHTNING.get());
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, RADIUS)) {
            target.hurt(BeyonderUtil.lightningSource(entity, target), damage);
        }
        // Runs whether or not the loop found anyone, so a burst with no enemies still costs its
        // cooldown and spirituality.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Sparks crackling in a star around the entity. */
    public static void summonLightningParticles(LivingEntity entity) {
        // sendParticles exists only on ServerLevel, so a client-side call draws nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;
        double cx = entity.getX();
        double cy = entity.getY() + entity.getBbHeight() / 2;
        double cz = entity.getZ();
        // Twelve points evenly spaced 30 degrees apart. For example, i = 3 gives angle π/2, so
        // that spark sits straight along +z from the centre.
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2 * i / 12;
            // The ring lies one block beyond the hitbox width. A 0.6-wide entity gets sparks 1.6
            // blocks from its centre.
            double reach = 1.0 + entity.getBbWidth();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx + Math.cos(angle) * reach, cy, cz + Math.sin(angle) * reach, 2, 0.1, 0.3, 0.1, 0.05);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, gather lightning into a star around you and let it burst, striking every enemy within 12 blocks."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority is 50 when the target is within RADIUS, otherwise 0, and 0 means a mob will not
        // cast.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 50 : 0;
    }
}
