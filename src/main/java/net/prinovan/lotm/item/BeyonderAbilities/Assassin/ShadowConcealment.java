/*
 * Toggles light-dependent invisibility. While it is on, concealmentTick runs each loop pass and
 * moves a 0–100 concealment value toward a target set by local brightness and movement.
 * onVisibilityCheck scales the entity's detectability by that value, and clients are sent an alpha
 * of 1 minus concealment/100. State lives in persistent data: shadow_concealed is the switch,
 * shadow_concealment_value is the current level, and shadow_concealment_last_alpha exists only to
 * throttle packets. Toggling off, losing the ability, or forceEnd clears the level and sends an
 * alpha of 1.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Assassin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncShadowConcealmentAlphaS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class ShadowConcealment extends SimpleAbilityItem {
    /**
     * Movement lowers the concealment target, and sprinting takes precedence over walking;
     * standing still keeps the full light-based target.
     */
    private static final float WALK_CONCEALMENT_MULTIPLIER = 0.7f;
    private static final float SPRINT_CONCEALMENT_MULTIPLIER = 0.4f;
    /**
     * Squared horizontal speed per tick; 0.0025 corresponds to 0.05 blocks per tick.
     */
    private static final double MOVEMENT_THRESHOLD_SQR = 0.0025D;
    /**
     * Largest change in concealment per tick; ramping from 0 to 100 takes 50 ticks.
     */
    private static final float CONCEALMENT_DRIFT_PER_TICK = 2.0f;
    /**
     * Smallest alpha change worth a packet.
     */
    private static final float ALPHA_SYNC_THRESHOLD = 0.02f;

    public ShadowConcealment(Properties properties) {
        super(properties, BeyonderClassInit.ASSASSIN, 9, 0, 40);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {return InteractionResult.FAIL;}
        if (level.isClientSide()) {return InteractionResult.SUCCESS;}
        concealShadow(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Each use flips the switch, and the ability costs are paid on every use, whether it turns on
     * or off.
     */
    private void concealShadow(LivingEntity player) {
        if (player.level().isClientSide()) {return;}
        CompoundTag tag = player.getPersistentData();
        boolean wasConcealed = tag.getBoolean("shadow_concealed");
        boolean nowConcealed = !wasConcealed;
        tag.putBoolean("shadow_concealed", nowConcealed);
        if (nowConcealed) {
            EventManager.addToRegularLoop(player, EFunctions.SHADOW_CONCEALMENT.get());
        } else {
            // Zeroing the level makes a later re-enable ramp up from fully visible again.
            tag.putFloat("shadow_concealment_value", 0.0f);
            EventManager.removeFromRegularLoop(player, EFunctions.SHADOW_CONCEALMENT.get());
            syncConcealmentAlpha(player, 1.0f);
        }
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Shadow Concealment turned "
                                    + (nowConcealed ? "On" : "Off"))
                            .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE),
                    true);
        }
    }

    public static void forceEnd(LivingEntity entity) {
        if (entity.level().isClientSide()) {return;}
        CompoundTag tag = entity.getPersistentData();
        boolean wasConcealed = tag.getBoolean("shadow_concealed");
        tag.remove("shadow_concealed");
        tag.remove("shadow_concealment_value");
        EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_CONCEALMENT.get());
        // Sends the opaque alpha only if concealment was active or some alpha was synced before.
        // The last-alpha key is removed afterwards so the throttle in syncConcealmentAlpha still
        // compares against the value last sent; if that was already 1, nothing goes out.
        if (wasConcealed || tag.contains("shadow_concealment_last_alpha")) {
            syncConcealmentAlpha(entity, 1.0f);
        }
        tag.remove("shadow_concealment_last_alpha");
    }

    public static void concealmentTick(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The loop entry removes itself when the switch is off.
        if (!tag.getBoolean("shadow_concealed")) {
            EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_CONCEALMENT.get());
            return;
        }
        // Losing the right to use the ability ends concealment through the same reset as forceEnd.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.SHADOW_CONCEALMENT.get())) {
            forceEnd(entity);
            return;
        }
        // Brightness at the block the entity occupies.
        int lightLevel = entity.level().getMaxLocalRawBrightness(entity.blockPosition());
        float lightTarget = mapLightToConcealment(lightLevel);
        float movementMultiplier;
        if (entity.isSprinting()) {
            movementMultiplier = SPRINT_CONCEALMENT_MULTIPLIER;
        } else if (entity.getDeltaMovement().horizontalDistanceSqr() > MOVEMENT_THRESHOLD_SQR) {
            movementMultiplier = WALK_CONCEALMENT_MULTIPLIER;
        } else {
            movementMultiplier = 1.0f;
        }
        // Light 5 maps to 75, and walking scales that to 52.5. Starting from 0 at 2 per tick, the
        // value reaches 52 after 26 ticks and is clamped to 52.5 on the 27th, giving an alpha of
        // 0.475.
        float target = lightTarget * movementMultiplier;
        float current = tag.getFloat("shadow_concealment_value");
        // Steps toward the target by at most the drift and clamps at the target, so it never
        // overshoots in either direction.
        float next = current < target
                ? Math.min(target, current + CONCEALMENT_DRIFT_PER_TICK)
                : Math.max(target, current - CONCEALMENT_DRIFT_PER_TICK);
        tag.putFloat("shadow_concealment_value", next);
        syncConcealmentAlpha(entity, 1.0f - next / 100.0f);
    }

    public static void onVisibilityCheck(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag tag = entity.getPersistentData();
        if (!tag.getBoolean("shadow_concealed")) {return;}
        float concealment = Math.min(100.0f, tag.getFloat("shadow_concealment_value"));
        if (concealment <= 0.0f) {return;}
        // Concealment 75 multiplies visibility by 0.25; values above 100 are clamped first.
        event.modifyVisibility(1.0 - concealment / 100.0);
    }

    public static void syncAlphaTo(LivingEntity concealed, ServerPlayer viewer) {
        if (concealed.level().isClientSide()) {return;}
        CompoundTag tag = concealed.getPersistentData();
        if (!tag.getBoolean("shadow_concealed")) {return;}
        float alpha = 1.0f - Math.min(100.0f, tag.getFloat("shadow_concealment_value")) / 100.0f;
        // Nothing is sent while the entity is fully opaque.
        if (alpha >= 1.0f) {return;}
        LOTMNetworkHandler.sendToPlayer(new SyncShadowConcealmentAlphaS2C(concealed.getUUID(), alpha), viewer);
    }

    private static void syncConcealmentAlpha(LivingEntity entity, float alpha) {
        CompoundTag tag = entity.getPersistentData();
        // With no alpha synced yet, the baseline is 1, so the first packet goes out only once
        // alpha drops to about 0.98.
        float lastSynced = tag.contains("shadow_concealment_last_alpha")
                ? tag.getFloat("shadow_concealment_last_alpha")
                : 1.0f;
        // A previous alpha of 0.50 followed by 0.51 is skipped, so small flickers cause no
        // traffic.
        if (Math.abs(alpha - lastSynced) < ALPHA_SYNC_THRESHOLD) {return;}
        tag.putFloat("shadow_concealment_last_alpha", alpha);
        // Goes to every player tracking the entity and, if the entity is a player, to the entity
        // itself.
        LOTMNetworkHandler.INSTANCE.sendToPlayersTrackingEntityAndSelf(
                entity,
                new SyncShadowConcealmentAlphaS2C(entity.getUUID(), alpha));
    }

    /**
     * Light 0–3 gives 100, 4–7 gives 75, 8–11 gives 50, 12–14 gives 25, and 15 or above gives 0.
     */
    public static float mapLightToConcealment(int lightLevel) {
        if (lightLevel <= 3) {return 100.0f;}
        if (lightLevel <= 7) {return 75.0f;}
        if (lightLevel <= 11) {return 50.0f;}
        if (lightLevel <= 14) {return 25.0f;}
        return 0.0f;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("You become one with the shadows, blending in with the darkness around you and becoming invisible.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.literal("Your opacity is based on the light level of the block you're on - fully visible at light level 15, fully invisible at light level 0-3.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        super.appendHoverText(stack, level, tooltipComponents, tooltipFlag);
    }
}
