/*
 * Counts down an entity's protection ritual timer, kept in its persistent NBT data, by one each
 * living tick, and removes this handler from the event manager's regular loop once the timer has
 * run out.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class TwilightGiantProtectionRitualLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag tag = livingEntity.getPersistentData();
        // getInt yields 0 when the key is absent, so an entity without the tag is removed on its
        // first tick.
        int protectionDuration = tag.getInt("twilightGiantProtectionRitual");
        if (protectionDuration >= 1) {
            tag.putInt("twilightGiantProtectionRitual", protectionDuration - 1);
            return;
        }
        // Reached only at 0 or below; for example, a value of 3 decrements over three ticks
        // (3→2→1→0) and is removed on the fourth.
        EventManager.removeFromRegularLoop(livingEntity, EFunctions.TWILIGHTGIANT_PROTECTION_RITUAL.get());
    }
    @Override
    public String getID() {
        return "TwilightGiantProtectionRitualEventID";
    }
}
