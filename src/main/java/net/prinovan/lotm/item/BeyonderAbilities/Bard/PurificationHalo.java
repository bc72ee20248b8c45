/*
 * Toggles a Bard halo through the caster's purificationHaloActive flag. Turning it on mirrors the
 * flag into sunHaloActive and spawns a SunHaloEntity above the head if the caster owns none within
 * two blocks. It always spawns a new PurificationHaloBoxEntity and registers purificationHaloTick
 * on the regular event loop. That tick drains 40 spirituality every 20 ticks. It unregisters
 * itself once the flag is false, the ability can no longer be used, or spirituality runs short.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.PurificationHaloBoxEntity;
import net.prinovan.lotm.entity.SunHaloEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class PurificationHalo extends SimpleAbilityItem {

    public PurificationHalo(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 5, 40, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // The checks apply only when turning the halo on, so an active halo can always be switched
        // off; the cooldown and spirituality cost below are still charged on both toggles.
        if (!livingEntity.getPersistentData().getBoolean("purificationHaloActive") && !checkAll(livingEntity)) return InteractionResult.FAIL;
        enableOrDisablePurificationHalo(livingEntity);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void enableOrDisablePurificationHalo(LivingEntity player) {
        // Client calls return before touching the flag, the entities or the loop.
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        boolean isCurrentlyActive = data.getBoolean("purificationHaloActive");
        boolean newState = !isCurrentlyActive;
        data.putBoolean("purificationHaloActive", newState);

        // Keep sunHaloActive in sync with the purification halo state
        data.putBoolean("sunHaloActive", newState);

        if (newState) {
            // Spawn (or leave running) the visual halo entity
            if (getSunHalo(player) == null) {
                SunHaloEntity haloEntity = new SunHaloEntity(player.level(), player);
                haloEntity.teleportTo(player.getX(), player.getY() + 1.6, player.getZ());
                player.level().addFreshEntity(haloEntity);
            }
            // Spawn the purification halo box (shields allies from the cold + purifies enemies)
            PurificationHaloBoxEntity haloBox = new PurificationHaloBoxEntity(player.level(), player);
            // Unlike the sun halo, a new box is spawned on every enable without looking for an
            // existing one.
            haloBox.teleportTo(player.getX(), player.getY(), player.getZ());
            player.level().addFreshEntity(haloBox);

            // Turning off does not unregister anything here; the tick sees the cleared flag on its
            // next run and removes itself.
            EventManager.addToRegularLoop(player, EFunctions.PURIFICATION_HALO.get());
        }

        if (player instanceof Player displayTo) {
            displayTo.displayClientMessage(
                    Component.literal("Purification Halo " + (newState ? "On" : "Off"))
                            .withStyle(ChatFormatting.BOLD, ChatFormatting.YELLOW),
                    true);
        }
    }

    /**
     * Together these charge 40 spirituality per 20 ticks, i.e. 40 per second while the halo is on.
     */
    private static final int PURIFICATION_HALO_DRAIN_INTERVAL = 20;
    private static final int PURIFICATION_HALO_DRAIN_AMOUNT = 40;

    public static void purificationHaloTick(LivingEntity livingEntity) {
        var data = livingEntity.getPersistentData();
        boolean active = data.getBoolean("purificationHaloActive");

        // A halo that was toggled off, or whose ability can no longer be used, is shut down here
        // on its next tick.
        if (!active || !BeyonderUtil.canUseAbility(livingEntity, ItemInit.PURIFICATION_HALO.get())) {
            data.putBoolean("purificationHaloActive", false);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.PURIFICATION_HALO.get());
            return;
        }

        // Continuous spirituality drain
        if (livingEntity.tickCount % PURIFICATION_HALO_DRAIN_INTERVAL == 0) {
            // Shuts off while spirituality is at or below the drain amount, so the drain never
            // takes it to zero: with exactly 40 left the halo turns off without charging.
            if (BeyonderUtil.getSpirituality(livingEntity) <= PURIFICATION_HALO_DRAIN_AMOUNT) {
                data.putBoolean("purificationHaloActive", false);
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.PURIFICATION_HALO.get());
                if (livingEntity instanceof Player player) {
                    player.displayClientMessage(
                            Component.literal("Purification Halo deactivated — not enough spirituality.")
                                    .withStyle(ChatFormatting.RED),
                            true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(livingEntity, PURIFICATION_HALO_DRAIN_AMOUNT);
        }
    }

    public static SunHaloEntity getSunHalo(LivingEntity livingEntity) {
        // Matches by owner identity within 2 blocks; a halo farther away is not found, and the
        // method returns null.
        List<SunHaloEntity> sunHalos = BeyonderUtil.getEntitiesNearby(livingEntity, SunHaloEntity.class, 2.0,
                entity -> entity.getOwner() == livingEntity);
        return sunHalos.stream().findFirst().orElse(null);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pTooltipFlag) {
        pTooltipComponents.add(Component.literal("Summons a purifying halo above your head that shields nearby allies from the cold and purifies enemies"));
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("40").withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pTooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        Component baseName = super.getName(pStack);
        return baseName.copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 40 while the halo is off and 0 while it is on.
        return livingEntity.getPersistentData().getBoolean("purificationHaloActive") ? 0 : 40;
    }
}
