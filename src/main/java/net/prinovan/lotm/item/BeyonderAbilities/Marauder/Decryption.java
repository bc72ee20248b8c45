/*
 * Handles the Decryption ability, which reaches a target either by gaze (useAbility) or by a
 * direct right-click (useAbilityOnEntity); both paths meet in decrypt. decrypt checks the user and
 * refuses a missing target. Then, on the server alone, it clears the target's invisibility, makes
 * it glow and tells a player user what it read. Cooldown and spirituality are charged after the
 * side check, so they are applied on whichever side runs the call.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.List;

import net.minecraft.ChatFormatting;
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
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Sequence 7 Marauder ability — Decryption: the Cryptologist reads the target looked at (or
 * right-clicked) like a cipher, learning its pathway and sequence, and strips its concealment: it
 * becomes visible and glows for ten seconds.
 */
public class Decryption extends SimpleAbilityItem {

    /**
     * The tooltip states 60 spirituality and 10 seconds (200 ticks at 20 per second) as literal
     * text, so it does not follow these arguments by itself.
     */
    public Decryption(Properties properties) {
        super(properties, () -> BeyonderClassInit.MARAUDER.get(), 7, 60, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Looks up to 20 blocks along the user's gaze; when lookTarget finds nothing, the null
        // goes on to decrypt, which reports it.
        return decrypt(livingEntity, lookTarget(livingEntity, 20));
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return decrypt(user, target);
    }

    private InteractionResult decrypt(LivingEntity user, LivingEntity target) {
        // A failed check or a missing target returns FAIL before cooldown or spirituality are
        // charged, so a wasted use costs nothing.
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (target == null) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing to decrypt.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // State changes run only on the server; the client call falls through to the charges and
        // returns SUCCESS.
        if (!user.level().isClientSide()) {
            BeyonderUtil.setInvisible(target, false, 0);
            // 200 ticks of Glowing at amplifier 0 gives the ten seconds named in the tooltip.
            BeyonderUtil.applyMobEffect(target, MobEffects.GLOWING, 200, 0, false, false);
            if (user instanceof Player player) {
                // The reading is the pathway name plus the sequence, e.g. "<pathway>, Sequence 5",
                // or "not a Beyonder"; it goes to chat (overlay false) rather than the action bar
                // used for the red warning.
                String reading = BeyonderUtil.isBeyonder(target)
                        ? BeyonderUtil.getPathwayName(BeyonderUtil.getPathway(target)) + ", Sequence " + BeyonderUtil.getSequence(target)
                        : "not a Beyonder";
                player.displayClientMessage(Component.literal(target.getName().getString() + ": " + reading).withStyle(ChatFormatting.BLUE), false);
            }
        }
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Decrypt the one you look at: learn their pathway and sequence, and strip their concealment so they glow for 10 seconds."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("60").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
