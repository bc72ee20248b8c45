package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/**
 * Loop layer of the Sunlight Transformation form: it stays while "sunlightTransformation" is set
 * and leaves the loop once the form has ended, however it was ended.
 */
public class SunlightTransformationLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        if (!living.getPersistentData().getBoolean("sunlightTransformation")) {
            EventManager.removeFromRegularLoop(living, EFunctions.SUNLIGHT_TRANSFORMATION.get());
        }
    }

    @Override
    public String getID() {
        return "SunlightTransformationEventID";
    }
}
