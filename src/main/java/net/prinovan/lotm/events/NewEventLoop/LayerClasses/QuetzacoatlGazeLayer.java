/*
 * Keeps a quetzacoatlGaze duration in persistent data, lowering it by one on every even tickCount
 * on the server. Once the duration reaches zero, it clears the key and leaves the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

// FUNCTION ID -> "QuetzacoatlGazeEventID"
public class QuetzacoatlGazeLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag nbt = entity.getPersistentData();
        int duration = nbt.getInt("quetzacoatlGaze");
        if (duration <= 0) {
            nbt.remove("quetzacoatlGaze");
            EventManager.removeFromRegularLoop(entity, EFunctions.QUETZACOATL_GAZE.get());
            return;
        }
        // Because the duration only drops on even ticks, it lasts about twice its value in ticks:
        // a duration of 5 ends after roughly 10.
        if (entity.tickCount % 2 == 0) nbt.putInt("quetzacoatlGaze", duration - 1);
    }

    @Override
    public String getID() {
        return "QuetzacoatlGazeEventID";
    }
}
