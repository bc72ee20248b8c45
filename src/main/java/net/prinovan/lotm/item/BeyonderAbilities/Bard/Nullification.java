/*
 * Strips beneficial mob effects from a single target. Both entry points end in nullify: useAbility
 * supplies a creature found within 20 blocks, and useAbilityOnEntity supplies the clicked one.
 * nullify checks the user first and fails with a message when there is no target. It removes
 * effects on the server only, but charges cooldown and spirituality on whichever side it runs.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * The Notary declares a target's blessings void: every beneficial effect on the target (the one
 * looked at, or the one right-clicked) is removed.
 */
public class Nullification extends SimpleAbilityItem {

    public Nullification(Properties properties) {
        // The tooltip's 150 spirituality and 10-second cooldown are literals kept apart from these
        // arguments.
        super(properties, BeyonderClassInit.BARD, 6, 150, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // There is no client check here, so nullify runs on both sides.
        return nullify(livingEntity, lookTarget(livingEntity, 20));
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return nullify(user, target);
    }

    private InteractionResult nullify(LivingEntity user, LivingEntity target) {
        // checkAll runs before the target check, so a user who fails it gets no "nothing to
        // nullify" message.
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (target == null) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing to nullify.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (!user.level().isClientSide()) {
            // Effects are gathered first and removed afterwards, because removing them inside the
            // loop would change the collection being iterated.
            List<Holder<MobEffect>> blessings = new ArrayList<>();
            for (MobEffectInstance instance : target.getActiveEffects()) {
                // Only the BENEFICIAL category counts; harmful and neutral effects stay on the
                // target.
                if (instance.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) blessings.add(instance.getEffect());
            }
            blessings.forEach(target::removeEffect);
        }
        // Also reached on the client, where nothing was removed.
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Declare the blessings of the one you look at void, removing every beneficial effect on them."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
}
