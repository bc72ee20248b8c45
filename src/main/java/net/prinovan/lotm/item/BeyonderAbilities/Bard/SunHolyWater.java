/*
 * Throws a holy water flask entity. useAbility runs checkAll, then throwHolyWater, then the
 * cooldown and spirituality. throwHolyWater, on the server only, creates a HolyWaterEntity at eye
 * height, owned by the thrower, writes "HolyScale" from the thrower's sequence, launches it along
 * the thrower's pitch and yaw and adds it to the world. HolyScale is floored at 0, so any sequence
 * of 7 or higher gives 0.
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
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Throws a flask of sun-blessed holy water; where it lands it lingers and purifies what is
 * purifiable around it (see {@link HolyWaterEntity}).
 */
public class SunHolyWater extends SimpleAbilityItem {

    public SunHolyWater(Properties properties) {
        // Bard sequence 7, 100 spirituality and a 100-tick cooldown, which is the 5 seconds shown
        // in the tooltip.
        super(properties, BeyonderClassInit.BARD, 7, 100, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        throwHolyWater(livingEntity);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void throwHolyWater(LivingEntity living) {
        // Public and static, so callers can throw without checks or cost; the client does nothing
        // here.
        if (living.level().isClientSide()) return;
        HolyWaterEntity water = new HolyWaterEntity(EntityInit.HOLY_WATER_ENTITY.get(), living.level());
        // The flask starts 0.1 below eye height, at the user's face.
        water.setPos(living.getX(), living.getEyeY() - 0.1, living.getZ());
        water.setOwner(living);
        // Each sequence above 7 blesses it once more: sequence 5 gives HolyScale 2, 20% of a
        // target's max health a pulse.
        water.getPersistentData().putInt("HolyScale", Math.max(0, 7 - BeyonderUtil.getSequence(living)));
        // Uses the thrower's pitch and yaw, no extra roll, a speed of 1.5 and an inaccuracy of 0,
        // so the flask flies straight along the look direction.
        water.shootFromRotation(living, living.getXRot(), living.getYRot(), 0.0F, 1.5F, 0.0F);
        // Added only after HolyScale is written, so the entity carries the value from its first
        // tick.
        living.level().addFreshEntity(water);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Throw sun-blessed holy water that lingers where it lands, purifying undead and corrupted beings around it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
}
