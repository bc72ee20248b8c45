/*
 * Works only on the server: each call lowers a countdown stored under prisonerSanityRecovery in
 * persistent data and adds one sanity whenever the pre-decrement value is a multiple of 40. When
 * the countdown or the sanity condition fails, it clears the key and unregisters itself from the
 * regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/** Rebuilds sanity over time. Ends itself once sanity reaches 60% of max
 *  or the recovery timer runs out. */
public class PrisonerSanityRecoveryTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt("prisonerSanityRecovery");
        // Integer math truncates, so a max sanity of 55 gives 55*60/100 = 33.
        int target = SanityUtil.getMaxSanity(living) * 60 / 100;
        // A timer of 1, or a missing key read as 0, fails this check and ends the recovery.
        if (timer > 1 && SanityUtil.getSanity(living) < target) {
            tag.putInt("prisonerSanityRecovery", timer - 1);
            if (timer % 40 == 0) {
                SanityUtil.increaseSanity(living, 1);
            }
            return;
        }
        tag.remove("prisonerSanityRecovery");
        EventManager.removeFromRegularLoop(living, EFunctions.PRISONER_SANITY_RECOVERY.get());
    }

    @Override
    public String getID() {
        return "prisonerSanityRecoveryEventId";
    }
}
