/*
 * Counts the persistent "spearOfLightSpaceLock" value down by one per pass, and every 10 ticks on
 * the server draws a gold ring of particles around the locked entity. Once the value is below 1,
 * the key is deleted and the layer removes itself from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

import org.joml.Vector3f;

public class SpearOfLightSpaceLockLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        int lock = tag.getInt("spearOfLightSpaceLock");

        // A value of 1 is still decremented and drawn, and cleanup runs on the following pass when
        // 0 is read, so a lock of 3 takes four passes to clear.
        if (lock >= 1) {
            tag.putInt("spearOfLightSpaceLock", lock - 1);
            if (living.tickCount % 10 == 0 && living.level() instanceof ServerLevel serverLevel) {
                DustParticleOptions gold =
                        new DustParticleOptions(
                                new Vector3f(1.0f, 0.85f, 0.2f), 1.0f);
                // Twelve steps of π/6 (30 degrees) close the full circle, at radius 1.2 and 0.1
                // above the feet.
                for (int i = 0; i < 12; i++) {
                    double angle = (Math.PI / 6) * i;
                    serverLevel.sendParticles(gold,
                            living.getX() + Math.cos(angle) * 1.2,
                            living.getY() + 0.1,
                            living.getZ() + Math.sin(angle) * 1.2,
                            1, 0, 0, 0, 0);
                }
            }
        } else {
            tag.remove("spearOfLightSpaceLock");
            EventManager.removeFromRegularLoop(living, EFunctions.SPEAR_OF_LIGHT_SPACE_LOCK.get());
        }
    }

    @Override
    public String getID() {
        return "SpearOfLightSpaceLockTick";
    }
}
