/*
 * Creates virtual personas for a player, with sneak-use switching between two modes. Only
 * server-side players are handled; sneaking toggles the mode through VirtualPersonaUtils without
 * any check or cost. A normal use runs checkAll, then in custom mode only prompts for the creation
 * screen. In quick mode it tests capacity, creates the persona, shows its name, and only then
 * charges cooldown and spirituality.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaData;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * Splits off a virtual persona: a second self kept on the Spectator. Sneak-use switches between
 * quick creation (a persona made at once) and custom creation (named and shaped on a screen,
 * which sends CreateVirtualPersonaC2S).
 */
public class VirtualPersona extends SimpleAbilityItem {

    public VirtualPersona(Properties properties) {
        // 1000 and 1200 agree with the tooltip's cost of 1000 and 60-second cooldown (1200 ticks).
        super(properties, BeyonderClassInit.SPECTATOR, 3, 1000, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Non-player entities get PASS, so they never make a persona.
        if (!(entity instanceof ServerPlayer player)) return InteractionResult.PASS;
        // Toggling comes before checkAll, so the mode can be switched even when the ability
        // couldn't be used.
        if (player.isShiftKeyDown()) {
            VirtualPersonaUtils.toggleCustomMode(player);
            boolean custom = VirtualPersonaUtils.isCustomMode(player);
            player.displayClientMessage(Component.literal(custom ? "Virtual personas will be shaped by you." : "Virtual personas will be made at once.")
                    .withStyle(ChatFormatting.AQUA), true);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (VirtualPersonaUtils.isCustomMode(player)) {
            // The persona is shaped on the creation screen, and its packet pays the cost.
            player.displayClientMessage(Component.literal("Shape your persona on the creation screen.").withStyle(ChatFormatting.AQUA), true);
            // This path sets no cooldown here.
            return InteractionResult.SUCCESS;
        }
        // A full capacity fails before create, with nothing charged.
        if (!VirtualPersonaUtils.canCreate(player)) {
            player.displayClientMessage(Component.literal("You cannot hold another persona.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        VirtualPersonaData persona = VirtualPersonaUtils.create(player);
        player.displayClientMessage(Component.literal("A virtual persona splits from you: " + VirtualPersonaUtils.displayNameOf(persona))
                .withStyle(ChatFormatting.AQUA), true);
        // Charged only after a persona has actually been created.
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, split off a virtual persona, a second self that can later be given a body. Sneak and use to switch between quick and custom creation."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        return 0;
    }
}
