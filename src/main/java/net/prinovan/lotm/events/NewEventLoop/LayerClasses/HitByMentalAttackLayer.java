/*
 * Counts down the persistent "gotHitByMentalAttack" ticks. While the count is at least 1, each
 * tick repairs broken health values: NaN or negative health is set to zero and the entity is
 * killed, and NaN absorption is reset to zero. When the count reads zero or below, including when
 * the key is absent, the layer removes itself from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class HitByMentalAttackLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag data = living.getPersistentData();
        int gotHit = data.getInt("gotHitByMentalAttack");
        if (gotHit >= 1) {
            float health = living.getHealth();
            if (Float.isNaN(health) || health < 0) {
                living.setHealth(0);
                living.kill();
            }

            if (Float.isNaN(living.getAbsorptionAmount())) {
                living.setAbsorptionAmount(0);
            }
            data.putInt("gotHitByMentalAttack", gotHit - 1);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.HIT_BY_MENTAL_ATTACK.get());
        }
    }

    @Override
    public String getID() {
        return "HitByMentalAttackEventID";
    }
}
