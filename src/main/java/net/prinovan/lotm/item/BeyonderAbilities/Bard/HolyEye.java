/*
 * Toggles a sustained Holy Eye state kept in the entity's persistent data and runs it from a
 * per-tick loop function. Using the ability flips the holyEyeActive flag, tells the player's
 * client and registers HOLY_EYE in the regular event loop. holyEyeTick then charges 20
 * spirituality every 20 ticks and unregisters itself once the flag is off, the ability is unusable
 * or spirituality runs low. holyEyeBeam arms a short ray timer that holyEyeTick counts down, so
 * the pair of PureWhiteRayEntity beams lives only while holyEyeBeam keeps being called. The ray
 * ids, the timer and the drain counter are shared through that same tag.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.PureWhiteRayEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.HolyEyeActiveS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class HolyEye extends SimpleAbilityItem {

    public HolyEye(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 4, 100, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Turning the eye off skips checkAll, so switching it off cannot fail. Switching it on
        // must pass checkAll. Either way, the toggle is followed by the cooldown and the
        // spirituality charge.
        if (!player.getPersistentData().getBoolean("holyEyeActive") && !checkAll(player)) {
            return InteractionResult.FAIL;
        }
        enableOrDisableHolyEye(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Server side only. It reads the old flag, stores its inverse, and reports the new state both
     * as an action-bar message and as a HolyEyeActiveS2C packet. The loop function is registered
     * on both toggles. After an off toggle, the next holyEyeTick sees the cleared flag, ends the
     * rays and removes itself.
     */
    public static void enableOrDisableHolyEye(LivingEntity player) {
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            boolean active = tag.getBoolean("holyEyeActive");
            tag.putBoolean("holyEyeActive", !active);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.literal("Holy Eye " + (active ? "Off" : "On"))
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.YELLOW), true);
                LOTMNetworkHandler.sendToPlayer(new HolyEyeActiveS2C(!active), serverPlayer);
            }
            EventManager.addToRegularLoop(player, EFunctions.HOLY_EYE.get());
        }
    }

    /**
     * Called every tick while in the loop. Charges 20 spirituality/second, keeps
     * a sustained beam going and respawns its rays when they are missing.
     */
    public static void holyEyeTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        // On any tick where the flag is off or canUseAbility fails, everything is torn down: the
        // flag is cleared, the rays are discarded and their keys removed, the loop function is
        // unregistered, and the client is told the eye is off.
        if (!tag.getBoolean("holyEyeActive") || !BeyonderUtil.canUseAbility(entity, ItemInit.HOLY_EYE.get())) {
            tag.putBoolean("holyEyeActive", false);
            endHolyEyeRays(entity);
            EventManager.removeFromRegularLoop(entity, EFunctions.HOLY_EYE.get());
            if (entity instanceof ServerPlayer serverPlayer) {
                LOTMNetworkHandler.sendToPlayer(new HolyEyeActiveS2C(false), serverPlayer);
            }
            return;
        }

        //Keep Charging
        if (entity.tickCount % 20 == 0) {
            // This is checked once per 20 ticks, before paying. At 20 or less the eye shuts down
            // with a message instead of charging, so the 20 is taken only while more than 20
            // remains.
            if (BeyonderUtil.getSpirituality(entity) <= 20) {
                tag.putBoolean("holyEyeActive", false);
                endHolyEyeRays(entity);
                EventManager.removeFromRegularLoop(entity, EFunctions.HOLY_EYE.get());
                if (entity instanceof ServerPlayer serverPlayer) {
                    LOTMNetworkHandler.sendToPlayer(new HolyEyeActiveS2C(false), serverPlayer);
                    serverPlayer.displayClientMessage(Component.literal("Holy Eye deactivated — not enough spirituality.")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(entity, 20);
            if (entity instanceof ServerPlayer serverPlayer) {
                // While the eye is charging, the active state is resent to the client every
                // second.
                LOTMNetworkHandler.sendToPlayer(new HolyEyeActiveS2C(true), serverPlayer);
            }
        }

        //Keep the beam intact while the timer lasts and spirituality holds
        int rayTimer = tag.getInt("holyEyeRayTimer");
        // holyEyeRayTimer reads 0 unless holyEyeBeam armed it. With 0 the rest of the tick is
        // skipped and no rays are maintained.
        if (rayTimer > 0) {
            // Example: holyEyeBeam sets 6. Without another call the timer goes 5, 4, 3, 2, 1, and
            // on the sixth tick it reaches 0, so the rays end and every ray key is removed. Each
            // further holyEyeBeam call resets it to 6.
            rayTimer--;
            if (rayTimer <= 0) {
                endHolyEyeRays(entity);
                return;
            }
            tag.putInt("holyEyeRayTimer", rayTimer);
            // holyEyeRayDrain drops by one per sustained tick. Starting from the 20 set when
            // firing, it reaches 0 on the twentieth tick, when another 100 is charged and it
            // resets to 20. Below 100 spirituality the rays end, but the eye itself stays on.
            int drain = tag.getInt("holyEyeRayDrain") - 1;
            if (drain <= 0) {
                if (BeyonderUtil.getSpirituality(entity) < 100) {
                    endHolyEyeRays(entity);
                    if (entity instanceof ServerPlayer serverPlayer) {
                        serverPlayer.displayClientMessage(Component.literal("Not enough spirituality to keep firing your Holy Eyes.")
                                .withStyle(ChatFormatting.RED), true);
                    }
                    return;
                }
                BeyonderUtil.useSpirituality(entity, 100);
                drain = 20;
            }
            tag.putInt("holyEyeRayDrain", drain);
            // If either ray was removed, is gone or belongs to someone else, both are discarded
            // and a fresh pair is spawned, so the left and right ids are always replaced together.
            if (holyEyeRayMissing(entity, tag.getInt("holyEyeRayLeft"))
                    || holyEyeRayMissing(entity, tag.getInt("holyEyeRayRight"))) {
                discardHolyEyeRay(entity, tag.getInt("holyEyeRayLeft"));
                discardHolyEyeRay(entity, tag.getInt("holyEyeRayRight"));
                spawnHolyEyeRays(entity);
            }
        }
    }

    /**
     * Fires (or sustains) the Holy Eye beams at 100 up-front, then 100 every 20 ticks while sustained.
     */
    public static void holyEyeBeam(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Nothing happens unless the eye is active and canUseAbility passes.
        if (!tag.getBoolean("holyEyeActive") || !BeyonderUtil.canUseAbility(player, ItemInit.HOLY_EYE.get())) {
            return;
        }
        // A timer above 0 means rays are already up, so only the timer is refreshed. Otherwise 100
        // is paid up front, the rays are spawned and the drain counter starts at 20.
        boolean sustained = tag.getInt("holyEyeRayTimer") > 0;
        if (!sustained) {
            if (BeyonderUtil.getSpirituality(player) < 100) {
                player.displayClientMessage(Component.literal("Not enough spirituality to fire your Holy Eyes.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            BeyonderUtil.useSpirituality(player, 100);
            spawnHolyEyeRays(player);
            tag.putInt("holyEyeRayDrain", 20);
        }
        tag.putInt("holyEyeRayTimer", 6); // ~300 ms
    }

    /** Spawns the two pure white rays, one offset to each side. */
    private static void spawnHolyEyeRays(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        // Damage is the PURE_WHITE_RAY value truncated to int. The ray shot with offset 0.80 is
        // stored as left and the one with -0.80 as right, both by entity id.
        int damage = (int) BeyonderUtil.getDamage(player, ItemInit.PURE_WHITE_RAY.get());
        tag.putInt("holyEyeRayLeft",
                PureWhiteRayEntity.shootPureWhiteRayOffset(player, damage, 0.80f).getId());
        tag.putInt("holyEyeRayRight",
                PureWhiteRayEntity.shootPureWhiteRayOffset(player, damage, -0.80f).getId());
    }

    /**
     * Discards both rays and removes all four ray keys, so later ticks read a timer of 0 and do no
     * ray upkeep.
     */
    private static void endHolyEyeRays(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        discardHolyEyeRay(entity, tag.getInt("holyEyeRayLeft"));
        discardHolyEyeRay(entity, tag.getInt("holyEyeRayRight"));
        tag.remove("holyEyeRayLeft");
        tag.remove("holyEyeRayRight");
        tag.remove("holyEyeRayTimer");
        tag.remove("holyEyeRayDrain");
    }

    /**
     * An id of 0, which getInt returns for a missing key, means no ray. The owner check stops an
     * id that now points at another entity, or at another caster's ray, from being discarded.
     */
    private static void discardHolyEyeRay(LivingEntity entity, int id) {
        if (id == 0) {
            return;
        }
        if (entity.level().getEntity(id) instanceof PureWhiteRayEntity ray && ray.getOwner() == entity) {
            ray.discard();
        }
    }

    /**
     * True when the id is 0, resolves to no entity or to something other than a
     * PureWhiteRayEntity, or the ray is removed or owned by someone else.
     */
    private static boolean holyEyeRayMissing(LivingEntity entity, int id) {
        return id == 0 || !(entity.level().getEntity(id) instanceof PureWhiteRayEntity ray)
                || ray.isRemoved() || ray.getOwner() != entity;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal(
                "Enable or disable your Holy Eyes. While active, every entity standing in sunlight is "
                        + "highlighted for you alone, and you can hold right click with empty hands to make "
                        + "each eye fire an enormous pure white ray at whatever you are looking at: the impure "
                        + "are purified outright, and everything else is seared by immense lava-hot light."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(
                Component.literal("100 to activate, then 20 per second while active")
                        .withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(
                Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Reports 45 only when there is a target and the eye is off. While the eye is on, or with
        // no target, it reports 0.
        if (target != null && !livingEntity.getPersistentData().getBoolean("holyEyeActive")) {
            return 45;
        }
        return 0;
    }
}
