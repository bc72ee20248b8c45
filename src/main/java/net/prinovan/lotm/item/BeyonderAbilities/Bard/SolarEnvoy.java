/*
 * Switches a Bard between normal form and the Solar Envoy form, with the on/off state kept in the
 * "solarEnvoyActive" flag in persistent data. useAbility reads the flag and calls either start or
 * end on the server, then applies the cooldown and, only when switching on, the spirituality cost.
 * start sets the flag, morphs the user into a flaring sun entity, grafts the user's unmanifested
 * flaring suns within range and registers the SOLAR_ENVOY loop function. end clears the flag,
 * unmorphs, stops flight and unregisters that same function.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles the Solar Envoy form ("solarEnvoyActive"): the user becomes a flying sun, and the
 * SolarEnvoyTickLayer keeps the form, drains spirituality and burns non-allies around it. The
 * user's own flaring suns nearby are grafted on and follow it.
 */
public class SolarEnvoy extends SimpleAbilityItem {

    /**
     * Bard sequence 2, 500 spirituality and a 20-tick cooldown, which is the 1 second shown in the
     * tooltip; the tooltip strings are literals and must be changed by hand if these numbers
     * change.
     */
    public SolarEnvoy(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 2, 500, 20);
    }

    /** Turning the form on costs spirituality; turning it off is free, so a drained envoy can still land. */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Read before anything changes, so it holds the state before this use: false leads to
        // start, an "On" message and the spirituality charge, while true leads to end, "Off" and
        // no charge.
        boolean active = livingEntity.getPersistentData().getBoolean("solarEnvoyActive");
        // The && short-circuits, so checkAll is only evaluated when the form is off and about to
        // be switched on.
        if (!active && !checkAll(livingEntity)) return InteractionResult.FAIL;
        // Only the server changes the form, but both sides go on to the cooldown and spirituality
        // calls below.
        if (!level.isClientSide()) {
            if (active) end(livingEntity);
            else start(livingEntity);
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("Solar Envoy " + (active ? "Off" : "On"))
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), true);
            }
        }
        // The cooldown is applied in both directions, so toggling on and straight off again needs
        // 20 ticks between uses.
        addCooldown(livingEntity);
        if (!active) useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Public and static, so callers can start the form without checkAll, cooldown or cost; the
     * flag it sets is what makes the next useAbility call end instead.
     */
    public static void start(LivingEntity living) {
        living.getPersistentData().putBoolean("solarEnvoyActive", true);
        MorphUtil.morph(living, EntityInit.FLARING_SUN_ENTITY.get());
        // Only suns owned by this user's UUID and not yet manifested are grafted; those of other
        // owners, or already manifested ones, are left alone.
        for (FlaringSunEntity sun : BeyonderUtil.getEntitiesNearby(living, FlaringSunEntity.class, 30,
                sun -> sun.isOwnedBy(living.getUUID()) && !sun.isManifested())) {
            sun.setGrafted(true);
        }
        // The per-tick behaviour runs through this registration; end removes the same EFunctions
        // entry, so both must name the same function.
        EventManager.addToRegularLoop(living, EFunctions.SOLAR_ENVOY.get());
    }

    /**
     * Undoes start in the order flag, morph, flight, loop; it does not touch the grafted flag of
     * any sun.
     */
    public static void end(LivingEntity living) {
        living.getPersistentData().putBoolean("solarEnvoyActive", false);
        MorphUtil.unmorph(living);
        BeyonderUtil.stopFlying(living);
        EventManager.removeFromRegularLoop(living, EFunctions.SOLAR_ENVOY.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Become an envoy of the sun: fly as a blazing sun that burns every enemy around you, taking your own flaring suns along."));
        // The running cost text is a literal and is not derived from any value in this class.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500 + 100 every half second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GOLD);
    }
}
