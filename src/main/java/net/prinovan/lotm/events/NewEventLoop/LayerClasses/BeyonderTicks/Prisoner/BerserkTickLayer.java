/*
 * Berserk state lives wholly in persistent data: prisonerBerserk counts remaining ticks,
 * prisonerBerserkSwing is the swing cooldown, abilityStrengthened mirrors the countdown unless
 * prisonerBerserkUnempowered is set, and prisonerCursedBerserk decides whether the end schedules
 * sanity recovery. If the layer runs without prisonerBerserk set, the missing key reads as 0 and
 * the first tick ends the frenzy.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Per-entity berserk melee attacker. Runs every tick: decrements the duration,
 * swings the weapon at the nearest valid target in melee reach whenever the
 * attack cooldown allows, and removes itself from the regular loop when the
 * duration runs out.
 */
public class BerserkTickLayer implements IFunction {
    @Override
    public String getID() {
        return "prisonerBerserkEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        int berserk = tag.getInt("prisonerBerserk");
        // A stored N gives N-1 active ticks: starting at 3, the ticks write 2, then 1, and the
        // third tick cleans up.
        if (berserk <= 1) {
            // The cursed flag is read before the removals below, which would otherwise make it
            // read false.
            boolean cursed = tag.getBoolean("prisonerCursedBerserk");
            tag.remove("prisonerBerserk");
            tag.remove("abilityStrengthened");
            tag.remove("prisonerBerserkSwing");
            tag.remove("prisonerCursedBerserk");
            tag.remove("prisonerBerserkUnempowered");
            if (cursed) {
                // A cursed frenzy leaves a sanity recovery period behind.
                tag.putInt("prisonerSanityRecovery", 2400);
                // The membership check keeps the recovery layer from being registered twice, while
                // the 2400-tick timer is reset either way.
                if (!EventManager.isInRegularLoop(living, EFunctions.PRISONER_SANITY_RECOVERY.get())) {
                    EventManager.addToRegularLoop(living, EFunctions.PRISONER_SANITY_RECOVERY.get());
                }
            }
            if (living instanceof Player player) {
                player.displayClientMessage(
                        Component.literal(cursed ? "The beast recedes - your mind starts to clear."
                                : "Your frenzy subsides.").withStyle(ChatFormatting.GRAY),
                        true);
            }
            EventManager.removeFromRegularLoop(living, EFunctions.BERSERK_TICK.get());
            return;
        }
        tag.putInt("prisonerBerserk", berserk - 1);
        if (!tag.getBoolean("prisonerBerserkUnempowered")) {
            // abilityStrengthened follows the remaining ticks, and it is removed with the other
            // keys when the frenzy ends.
            tag.putInt("abilityStrengthened", berserk - 1);
        }

        int swingCooldown = tag.getInt("prisonerBerserkSwing");
        // After a hit sets 12, the next 12 ticks only count down, so the earliest following swing
        // comes on the 13th tick.
        if (swingCooldown > 0) {
            tag.putInt("prisonerBerserkSwing", swingCooldown - 1);
            return;
        }
        // Players also wait for a full vanilla attack charge; mobs are gated by the swing cooldown
        // alone.
        if (living instanceof Player player && player.getAttackStrengthScale(0.5f) < 1.0F) return;
        // Find nearest valid target in melee reach
        double reach = 3.0;
        // The search area is the hitbox grown 3 blocks per axis; squared distances keep the same
        // order as real ones, so the nearest pick is unchanged.
        AABB range = living.getBoundingBox().inflate(reach);
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : BeyonderUtil.getEntitiesInArea(living, LivingEntity.class, range)) {
            if (candidate == living) continue;
            if (!candidate.isAlive()) continue;
            // The entity returned by getCreator is never attacked.
            if (candidate == BeyonderUtil.getCreator(living)) continue;
            double dist = candidate.distanceToSqr(living);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        if (nearest != null) {
            if (living instanceof Player player) {
                BeyonderUtil.forceLookAtPos(living, nearest.blockPosition());
                player.swing(InteractionHand.MAIN_HAND);
                player.attack(nearest);
                // Resetting the strength ticker makes the charge check above hold off the next
                // player swing until it recharges.
                player.resetAttackStrengthTicker();
            } else {
                BeyonderUtil.forceLookAtPos(living, nearest.blockPosition());
                living.swing(InteractionHand.MAIN_HAND);
                living.doHurtTarget(nearest);
            }
            // The cooldown is set only when a target was hit; with none found, the search repeats
            // next tick.
            tag.putInt("prisonerBerserkSwing", 12);
        }
    }
}
