/*
 * Turns a per-entity projectile movement setting on and off. Each successful use charges cooldown
 * and spirituality, flips the persistent boolean sleeplessProjectileMovement, and tells a player
 * user the new state. getPriority ranks the ability by the same flag, so that stored value is the
 * only state shared between use and priority.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class SleeplessProjectileControl extends SimpleAbilityItem {
    public SleeplessProjectileControl(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 8, 0, 20);
    }


    @Override
    public int getUsesGranted() {
        return 0;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Cooldown and spirituality are charged on every use, whether it turns the setting on or
        // off.
        addCooldown(player);
        useSpirituality(player);
        projectileControl(player);
        return InteractionResult.SUCCESS;
    }

    public static void projectileControl(LivingEntity player) {
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            boolean sleeplessProjectileMovement = tag.getBoolean("sleeplessProjectileMovement");
            // The flag reads as false when absent, so the first use turns it on.
            tag.putBoolean("sleeplessProjectileMovement", !sleeplessProjectileMovement);
            if (player instanceof Player pPlayer) {
                // The message uses the value from before the flip, so an old false shows On and an
                // old true shows Off; the true argument puts it on the action bar rather than in
                // chat.
                pPlayer.displayClientMessage(Component.literal("Projectile Movement Turned " + (sleeplessProjectileMovement ? "Off" : "On"))
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.BLUE), true);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, haves all of your projectiles curve towards the nearest living entity, use it again to turn it off"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component cooldownComponent = Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        // The shared base lines are added last, after the description, spirituality, pathway and
        // sequence lines.
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copied before styling so the parent's component is not changed.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Ranks 100 while the setting is off and 0 once it is on, so only turning it on is
        // favoured.
        if (!livingEntity.getPersistentData().getBoolean("sleeplessProjectileMovement")) {
            return 100;
        }
        return 0;
    }
}
