/*
 * Defines the Apprentice ability item that switches Spirit Vision on or off. On use it returns
 * FAIL unless checkAll passes. Otherwise it starts the cooldown, asks SpiritVisionC2S to toggle
 * vision for a server-side player and spends spirituality, in that order. The per-second cost
 * named in the tooltip is not charged anywhere in this class.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.SpiritVisionC2S;

import org.jetbrains.annotations.NotNull;

public class SpiritVision extends SimpleAbilityItem {
    public SpiritVision(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 9, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The later steps run only after checkAll passes, so a failed check spends no spirituality
        // and starts no cooldown.
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        activateSpiritVision(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void activateSpiritVision(LivingEntity player) {
        // The toggle is sent only on the server and only for a ServerPlayer. On the client, or for
        // a non-player entity, nothing happens here, yet useAbility still goes on to spend
        // spirituality and report SUCCESS.
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return;
        SpiritVisionC2S.toggleSpiritVision(serverPlayer);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enables or disables spirit vision. If enabled, you will be able to see spirits more clearly."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("20 per second while active").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    /**
     * copy() yields a mutable copy to restyle in aqua, so the component returned by the parent is
     * not modified.
     */
    public @NotNull Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
