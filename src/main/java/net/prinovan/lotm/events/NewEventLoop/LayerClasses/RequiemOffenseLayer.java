/*
 * Runs a timed requiem state kept in persistent data. Each server tick lowers requiemTimer and any
 * requiemAbilityCooldown by one and reapplies slowness. endRequiem clears the requiem keys and
 * removes the layer from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

// FUNCTION ID -> "RequiemOffenseEventID"
public class RequiemOffenseLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        Level level = player.level();

        if(level.isClientSide) return;
        CompoundTag persistentData = player.getPersistentData();
        int requiemTimer = persistentData.getInt("requiemTimer");

        // The timer check comes first, so a timer of 3 applies slowness on three ticks and ends
        // the requiem on the fourth.
        if(requiemTimer <= 0) {
            endRequiem(player);
            return;
        }

        // Without requiemSequence the state is ended even if the timer still has ticks left.
        if (!persistentData.contains("requiemSequence")) {
            endRequiem(player);
            return;
        }

        // The cooldown is only lowered here and stops at 0; it is removed together with the other
        // keys in endRequiem.
        int cooldown = persistentData.getInt("requiemAbilityCooldown");
        if (cooldown > 0) {
            persistentData.putInt("requiemAbilityCooldown", cooldown - 1);
        }

        persistentData.putInt("requiemTimer", requiemTimer - 1);

        BeyonderUtil.applyMobEffect(player,MobEffects.MOVEMENT_SLOWDOWN,20, 1, false, true);

    }

    /**
     * This method can also be called from outside the loop and does nothing on the client. It also
     * removes requiemNoSpiritualAbility, which this layer never reads.
     */
    public static void endRequiem(LivingEntity player) {
        Level level = player.level();
        if(level.isClientSide) return;
        CompoundTag persistentData = player.getPersistentData();
        persistentData.remove("requiemTimer");
        persistentData.remove("requiemNoSpiritualAbility");
        persistentData.remove("requiemSequence");
        persistentData.remove("requiemAbilityCooldown");

        EventManager.removeFromRegularLoop(player, EFunctions.REQUIEM_OFFENSE_TICK.get());
    }

    @Override
    public String getID() {
        return "RequiemOffenseEventID";
    }

}
