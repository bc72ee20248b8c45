/*
 * Moves one living target a hundred blocks horizontally in the direction the caster faces.
 * useAbility finds a target with lookTarget within the 40-block reach and hands it to
 * useAbilityOnEntity. On the server, useAbilityOnEntity calls exile and then charges cooldown and
 * spirituality. exile works out the goal's x and z and passes the move to Blink.landAt.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * Exile: a door opens behind the target and throws it out of the fight, a hundred blocks away in
 * the direction the user faces.
 */
public class Exile extends SimpleAbilityItem {

    public Exile(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 4, 300, 600);
    }

    @Override
    public double getEntityReach() {
        // Used for lookTarget in useAbility and for the range test in getPriority.
        return 40;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The target is looked up only on the server, after checkAll has passed, so a missing
        // target fails without cooldown or cost.
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to exile.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // useAbilityOnEntity runs checkAll again before it acts.
        return useAbilityOnEntity(entity.getMainHandItem(), entity, target, hand);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        // Cooldown and spirituality are charged only on the server, and only after the move.
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        exile(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Sends the target a hundred blocks on, the way the caster faces, onto the ground there. */
    public static void exile(LivingEntity caster, LivingEntity target) {
        // The offset is taken from the target's position, not the caster's. Zeroing y and
        // normalizing keeps the 100 blocks flat whatever the pitch. Looking 45 degrees down to the
        // north gives (0, -0.707, -0.707), then (0, 0, -0.707), then (0, 0, -1), so the goal is
        // 100 blocks north. Looking straight up or down leaves a zero vector, which Vec3.normalize
        // returns as zero, so the goal is the target's own x and z.
        Vec3 goal = target.position().add(caster.getLookAngle().multiply(1, 0, 1).normalize().scale(100));
        // Only x and z are passed; the height is left to landAt.
        Blink.landAt(target, goal.x, goal.z);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, exile it through a door to a place 100 blocks away."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Weighted 20 whenever the target is within the 40-block reach.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 20 : 0;
    }
}
