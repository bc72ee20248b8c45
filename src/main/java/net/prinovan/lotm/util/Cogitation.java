/*
 * Keeps a per-entity cogitation state in persistent data. tickPosture counts consecutive calls in
 * which a player crouches while looking steeply down, and after CHARGE_TICKS of them it calls
 * start. start sets the active flag, blinds the entity and adds the COGITATION function to the
 * EventManager regular loop; stop clears the flag, lifts blindness and removes that function
 * again. recoverSpirituality, heartbeat and gainSanity each perform one step per call.
 */
package net.prinovan.lotm.util;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

public class Cogitation {

    public static final String TAG_ACTIVE = "cogitationActive";

    public static final String TAG_CHARGE = "cogitationCharge";

    /**
     * Holds the remainder carried between recoverSpirituality calls, always below
     * RECOVERY_PER_TICK_DIVIDER.
     */
    public static final String TAG_SPIRIT_ACC = "cogitationSpiritAcc";

    private Cogitation() {
    }

    public static boolean isActive(LivingEntity living) {
        return living.getPersistentData().getBoolean(TAG_ACTIVE);
    }

    public static boolean holdingPosture(LivingEntity living) {
        // Pitch grows as the view turns down, so 75 or more means looking nearly straight at the
        // ground.
        return living.isShiftKeyDown() && living.getXRot() >= LOOK_DOWN_PITCH;

    }

    public static boolean canCogitate(LivingEntity living) {
        return BeyonderUtil.getPathway(living) != null
                && BeyonderUtil.getSequence(living) <= 9
                && BeyonderUtil.getMaxSpirituality(living) > 0;
    }

    public static void tickPosture(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (tag.getBoolean(TAG_ACTIVE)) {
            return; // already cogitating
        }
        // Breaking the posture or losing eligibility resets the count, so the calls must be
        // consecutive.
        if (!holdingPosture(player) || !canCogitate(player)) {
            tag.remove(TAG_CHARGE);
            return;
        }

        // Example: after 59 stored calls the next one makes 60, which clears the count and starts
        // cogitation.
        int charge = tag.getInt(TAG_CHARGE) + 1;
        if (charge < CHARGE_TICKS) {
            tag.putInt(TAG_CHARGE, charge);
            return;
        }
        tag.remove(TAG_CHARGE);
        start(player);
    }

    public static void start(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        // When already active, returns without re-registering the loop function or re-applying
        // effects.
        if (tag.getBoolean(TAG_ACTIVE)) {
            return;
        }
        tag.putBoolean(TAG_ACTIVE, true);
        // Drops any remainder left over from an earlier session.
        tag.remove(TAG_SPIRIT_ACC);
        applyEffects(living);
        EventManager.addToRegularLoop(living, EFunctions.COGITATION.get());
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("You sink into deep cogitation, blind to the world.")
                    .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), true);
        }
    }

    public static void stop(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        if (!tag.getBoolean(TAG_ACTIVE)) {
            return;
        }
        tag.putBoolean(TAG_ACTIVE, false);
        tag.remove(TAG_SPIRIT_ACC);
        // Removes blindness whatever applied it.
        living.removeEffect(MobEffects.BLINDNESS);
        EventManager.removeFromRegularLoop(living, EFunctions.COGITATION.get());
    }

    public static void applyEffects(LivingEntity living) {
        BeyonderUtil.applyMobEffect(living, MobEffects.BLINDNESS, 40, 1, true, false);
    }

    /**
     * Returns false only when spirituality is already full, leaving the remainder untouched.
     * Otherwise each call banks maxSpirituality and pays out whole units, capped at what fills the
     * bar. Example: max 500 with remainder 1800 banks 2300, gains 1 and keeps 300, so about 2000
     * calls refill from empty at any max.
     */
    public static boolean recoverSpirituality(LivingEntity living) {
        int maxSpirituality = BeyonderUtil.getMaxSpirituality(living);
        int spirituality = BeyonderUtil.getSpirituality(living);
        if (spirituality >= maxSpirituality) {
            return false;
        }
        CompoundTag tag = living.getPersistentData();
        int banked = tag.getInt(TAG_SPIRIT_ACC) + maxSpirituality;
        int gain = banked / RECOVERY_PER_TICK_DIVIDER;
        tag.putInt(TAG_SPIRIT_ACC, banked % RECOVERY_PER_TICK_DIVIDER);
        if (gain > 0) {
            BeyonderUtil.addSpirituality(living, Math.min(gain, maxSpirituality - spirituality));
        }
        return true;
    }

    public static void heartbeat(LivingEntity living) {
        if (living instanceof ServerPlayer serverPlayer) {
            serverPlayer.playNotifySound(SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    public static void gainSanity(LivingEntity living) {
        SanityUtil.increaseSanity(living, 1);
    }

    private static final int CHARGE_TICKS = 60;

    private static final float LOOK_DOWN_PITCH = 75.0F;

    /** Each call banks maxSpirituality; it is paid out in whole units of this. */
    private static final int RECOVERY_PER_TICK_DIVIDER = 2000;
}
