/*
 * Summons a LightOfHolinessBeamEntity at a chosen spot. useAbility checks the user and picks the
 * position of a creature within 60 blocks, or HolyLightSummoning.lightPos when there is none. It
 * passes that spot to callLight and then charges cooldown and spirituality. callLight creates and
 * adds the entity on the server only, while the cost calls in useAbility run on either side.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LightOfHolinessBeamEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Calls the Light of Holiness down where the user looks (or on the target a mob fights): a
 * {@link LightOfHolinessBeamEntity} opens in the sky over that spot and its beam purifies all
 * below it that is not the user's ally.
 */
public class LightOfHoliness extends SimpleAbilityItem {

    public LightOfHoliness(Properties properties) {
        // The tooltip's 300 spirituality and 10-second cooldown are separate literals, so they do
        // not follow these arguments.
        super(properties, BeyonderClassInit.BARD, 5, 300, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        // There is no early client return here: the look-up and the cost calls run on both sides,
        // and callLight makes the side check.
        LivingEntity target = lookTarget(livingEntity, 60);
        // A null target does not fail the cast; the fallback spot is used instead.
        callLight(livingEntity, target != null ? target.position() : HolyLightSummoning.lightPos(livingEntity));
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /** The beam's entity sits 20 blocks over the spot, so its 40-block column stands on it. */
    public static void callLight(LivingEntity owner, Vec3 spot) {
        if (owner.level().isClientSide()) return;
        LightOfHolinessBeamEntity beam = new LightOfHolinessBeamEntity(EntityInit.LIGHT_OF_HOLINESS_BEAM_ENTITY.get(), owner.level());
        // Only the height is shifted; x and z stay on the chosen spot.
        beam.setPos(spot.x, spot.y + 20, spot.z);
        beam.setOwner(owner);
        // Damage is read once, from the LIGHT_OF_HOLINESS item entry for the owner, and fixed on
        // the beam at summon time. Owner and damage are both set before addFreshEntity puts the
        // beam in the world.
        beam.setDamage(BeyonderUtil.getDamage(owner, ItemInit.LIGHT_OF_HOLINESS.get()));
        owner.level().addFreshEntity(beam);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Call down the Light of Holiness where you look: a pillar of holy light that purifies everything beneath it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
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
