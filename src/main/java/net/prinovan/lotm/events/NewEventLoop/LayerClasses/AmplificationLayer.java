package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/**
 * Runs out Amplification's notarization: "abilityStrengthened" and, after a self-cast,
 * "amplificationPurificationBoost" each lose one per tick. A spent timer's key is removed, and the
 * layer leaves the loop once neither is left.
 */
public class AmplificationLayer implements IFunction {

    private static final String STRENGTHENED = "abilityStrengthened";
    private static final String PURIFICATION_BOOST = "amplificationPurificationBoost";

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        // Both timers are called on every tick before the check. A short-circuit such as a || b
        // would stop the second one from counting down.
        boolean strengthened = countDown(tag, STRENGTHENED);
        boolean boosted = countDown(tag, PURIFICATION_BOOST);
        if (!strengthened && !boosted) {
            EventManager.removeFromRegularLoop(living, EFunctions.AMPLIFICATION.get());
        }
    }

    /** True while the timer still runs after this tick. */
    private static boolean countDown(CompoundTag tag, String key) {
        // A missing key reads as 0, so it is removed at once. A timer of 3 runs for three ticks:
        // 2, then 1, then removed.
        int left = tag.getInt(key) - 1;
        if (left <= 0) {
            tag.remove(key);
            return false;
        }
        tag.putInt(key, left);
        return true;
    }

    @Override
    public String getID() {
        return "AmplificationEventID";
    }
}
