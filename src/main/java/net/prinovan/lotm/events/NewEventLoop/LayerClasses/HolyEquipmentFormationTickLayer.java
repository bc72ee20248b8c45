/*
 * Runs on the server only and counts down a particle effect that draws inward before holy armor is
 * equipped. Each tick turns "holyEquipmentFormingTimer" into a progress fraction against a fixed
 * 25-tick start, spawns particles for that progress, then decrements the timer. At 1 or less the
 * timer is zeroed, HolyEquipment.equipHolyArmor is called and the layer leaves the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyEquipment;

import org.joml.Vector3f;

public class HolyEquipmentFormationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag data = living.getPersistentData();
        int timer = data.getInt("holyEquipmentFormingTimer");
        int startTicks = 25;
        // Progress rises as the timer falls: 25 gives 0, 10 gives 0.6 and 1 gives 0.96. A timer
        // above 25 gives a negative value, which makes the shell wider than 2.5.
        float progress = Math.min(1.0f, (float) (startTicks - timer) / (float) startTicks);
        spawnFormationParticles(living, progress);
        if (timer <= 1) {
            data.putInt("holyEquipmentFormingTimer", 0);
            HolyEquipment.equipHolyArmor(living);
            EventManager.removeFromRegularLoop(living, EFunctions.HOLY_EQUIPMENT_FORMATION.get());
        } else {
            data.putInt("holyEquipmentFormingTimer", timer - 1);
        }
    }

    private void spawnFormationParticles(LivingEntity living, float progress) {
        if (!(living.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        double cx = living.getX();
        double cy = living.getY() + living.getBbHeight() * 0.5;
        double cz = living.getZ();
        // The shell shrinks from 2.5 blocks at progress 0 to 0.3 at progress 1, and its vertical
        // extent is scaled to three quarters.
        double radius = 2.5 - (2.2 * progress);
        DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.45f), 1.0f);
        RandomSource random = living.getRandom();
        double speed = 0.35;
        for (int i = 0; i < 14; i++) {
            double theta = random.nextDouble() * Math.PI * 2.0;
            // Taking the arccos of a uniform value in [-1, 1] spreads the directions evenly over
            // the sphere instead of bunching them at the poles.
            double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.cos(phi);
            double dz = Math.sin(phi) * Math.sin(theta);
            double px = cx + dx * radius;
            double py = cy + dy * (radius * 0.75);
            double pz = cz + dz * radius;
            // With a count of 0, sendParticles treats the offsets as a direction scaled by the
            // last argument. Each particle therefore moves toward the centre at 0.35 per unit of
            // direction.
            serverLevel.sendParticles(ParticleTypes.END_ROD, px, py, pz, 0, -dx * speed, -dy * speed, -dz * speed, 1.0);
            serverLevel.sendParticles(gold, px, py, pz, 0, -dx * speed, -dy * speed, -dz * speed, 1.0);
        }
    }

    @Override
    public String getID() {
        return "HolyEquipmentFormationTick";
    }
}
