/*
 * Apprentice ability that stuns one creature and hurts it by half the ability's damage. useAbility
 * checks the user, returns early on the client, and on the server finds a creature within 12
 * blocks. It passes that creature to useAbilityOnEntity, which checks again, applies tumble, and
 * then charges cooldown and spirituality. tumble is static and charges nothing, so other callers
 * can reuse the effect without the cost.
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
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of footing: the target trips and falls, lying stunned for two seconds and hurt by half
 * the ability's strength.
 */
public class TrickTumble extends SimpleAbilityItem {

    public TrickTumble(Properties properties) {
        // The tooltip's 40 spirituality and 10-second cooldown are literals kept apart from these
        // arguments, so a change here does not reach the tooltip.
        super(properties, BeyonderClassInit.APPRENTICE, 8, 40, 200);
    }

    @Override
    public double getEntityReach() {
        return 12;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // Client calls stop here with SUCCESS, so the target search and the "no one to trip"
        // message happen on the server only.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to trip.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The main-hand stack is passed regardless of the hand used, and useAbilityOnEntity
        // ignores it. checkAll is run again there before anything happens.
        return useAbilityOnEntity(entity.getMainHandItem(), entity, target, hand);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        tumble(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Trips the target: stunned for 40 ticks and hurt by the fall. */
    public static void tumble(LivingEntity caster, LivingEntity target) {
        // 40 ticks is the tooltip's 2 seconds at the game's 20 ticks per second. The stun is
        // applied before the damage.
        BeyonderUtil.applyStun(target, 40);
        // Damage is looked up from the TRICKTUMBLE item entry for the caster, not from this
        // instance, and halved. For example, a caster for whom getDamage gives 12 hurts the target
        // by 6. The damage source is built from both caster and target.
        target.hurt(BeyonderUtil.genericSource(caster, target), BeyonderUtil.getDamage(caster, ItemInit.TRICKTUMBLE.get()) / 2);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, trip it: it falls and lies stunned for 2 seconds."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("40").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Scores 40 only when a target exists within the 12-block reach; otherwise it scores 0.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 40 : 0;
    }
}
