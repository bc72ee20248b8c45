/*
 * Starts a timed solar oath on the user. useAbility runs checkAll, then swearOath, then the
 * cooldown and spirituality charge. swearOath, on the server only, writes a 100-tick countdown
 * into "solarOathTimer" and registers the SOLAR_OATH loop function, which takes over from there.
 * The public constructor fixes sequence 4, 400 spirituality and an 800-tick cooldown, while the
 * protected one and the overridable description() let subclasses such as PraiseTheSun reuse the
 * whole flow with their own numbers and tooltip text.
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
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * Swears the solar oath: "solarOathTimer" counts the oath down in the SolarOathTickLayer (twice as
 * fast in direct sunlight), and when it is done the sun strengthens the user and allies near.
 */
public class SolarOath extends SimpleAbilityItem {
    /** Ticks the oath takes out of the sun. */
    private static final int OATH_TICKS = 100;

    /**
     * 800 ticks shows as 40 seconds in the tooltip, computed as 800 / 20.
     */
    public SolarOath(Properties properties) {
        this(properties, 4, 400, 800);
    }

    /**
     * Kept protected so only subclasses pick their own values; PraiseTheSun passes sequence 2,
     * 1000 spirituality and 800 ticks.
     */
    protected SolarOath(Properties properties, int sequence, int spirituality, int cooldown) {
        super(properties, BeyonderClassInit.BARD, sequence, spirituality, cooldown);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Cost and cooldown are applied on both sides, even though on the client swearOath returns
        // without doing anything.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        swearOath(livingEntity);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Public and static, so callers can start an oath without checks or cost; swearing while an
     * oath is already running resets the countdown to the full 100 ticks.
     */
    public static void swearOath(LivingEntity living) {
        if (living.level().isClientSide()) return;
        living.getPersistentData().putInt("solarOathTimer", OATH_TICKS);
        EventManager.addToRegularLoop(living, EFunctions.SOLAR_OATH.get());
    }

    /**
     * appendHoverText puts this text first in the tooltip; subclasses override it instead of
     * rewriting the tooltip.
     */
    protected String description() {
        return "Swear an oath to the sun. Once it is complete (faster in sunlight), you and nearby allies gain strength, speed and resistance.";
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal(description()));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal(String.valueOf(requiredSpirituality)).withStyle(ChatFormatting.YELLOW)));
        // Integer division turns ticks into whole seconds and rounds down, so 800 gives 40 and 810
        // would also show 40.
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal(String.valueOf(cooldown / 20)).withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
}
