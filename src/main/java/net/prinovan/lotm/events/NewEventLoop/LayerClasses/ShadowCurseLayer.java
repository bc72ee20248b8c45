/*
 * Treats every persistent-data key whose name starts with "shadowCurse" as its own countdown and
 * lowers each by one per server tick. The layer removes itself from the entity's loop once none of
 * these countdowns is left.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class ShadowCurseLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        if (living.level().isClientSide()) {
            return;
        }

        int shadowCurseCount = 0;
        List<String> keysToRemove = new ArrayList<>();

        for (String key : tag.getAllKeys()) {
            if (key.startsWith("shadowCurse")) {
                int currentValue = tag.getInt(key);
                int newValue = currentValue - 1;
                // A value of 1 becomes 0 and its key is removed; a value of 3 becomes 2 and counts
                // as still active.
                if (newValue <= 0) {
                    keysToRemove.add(key);
                } else {
                    tag.putInt(key, newValue);
                    shadowCurseCount++;
                }
            }
        }
        // Removal waits until after the loop so the key set is not changed while it is being
        // iterated.
        for (String key : keysToRemove) {
            tag.remove(key);
        }
        // A count of zero means every countdown ran out or none existed.
        if (shadowCurseCount == 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_CURSE_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "ShadowCurseEventID";
    }
}
