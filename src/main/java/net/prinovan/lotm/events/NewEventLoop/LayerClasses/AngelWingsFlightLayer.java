package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.AngelWingsUtil;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Wings flight: while the wings are active and their bearer still meets the requirement (a
 * Beyonder of sequence 0 to 2), flight is renewed every second for two seconds, so it never lapses.
 * Once either stops holding, the flight ends and the wings are switched off, which also takes the
 * layer out of the loop.
 */
public class AngelWingsFlightLayer implements IFunction {

    private static final int RENEW_INTERVAL = 20;
    private static final int FLIGHT_TICKS = 40;

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        // Either the wings were switched off or the bearer no longer qualifies. Flight is stopped
        // first in both cases.
        if (!AngelWingsUtil.isActive(living) || !AngelWingsUtil.meetsRequirements(living)) {
            BeyonderUtil.stopFlying(living);
            if (living instanceof ServerPlayer player) {
                // Players go through setActive, which also takes the layer out. Other entities
                // clear the tag and leave the loop here.
                AngelWingsUtil.setActive(player, false);
            } else {
                living.getPersistentData().putBoolean(AngelWingsUtil.TAG, false);
                EventManager.removeFromRegularLoop(living, EFunctions.ANGEL_WINGS_FLIGHT.get());
            }
            return;
        }
        // Each 40-tick grant is renewed every 20 ticks, so the grants overlap by 20. A lapsed
        // flight is renewed at once instead of waiting for the next multiple of 20.
        if (living.tickCount % RENEW_INTERVAL == 0 || !BeyonderUtil.canFly(living)) {
            BeyonderUtil.startFlyingNoForceFlying(living, BeyonderUtil.getFlySpeed(living), FLIGHT_TICKS);
        }
    }

    @Override
    public String getID() {
        return "AngelWingsFlightEventID";
    }
}
