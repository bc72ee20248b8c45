/*
 * Deals repeated lightning damage on the server while the "sailorLightTransformationHurt"
 * countdown is positive. It hits on even ticks, with explosion particles and sound. Damage is
 * credited to the stored owner when that owner can be resolved. Once the countdown reads zero, the
 * layer removes itself from the loop. For example, a countdown of 10 gives about five hits.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class LightTransformationHurtLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level().isClientSide()) {
            return;
        }
        CompoundTag nbt = livingEntity.getPersistentData();
        int hurtValue = nbt.getInt("sailorLightTransformationHurt");
        if (hurtValue >= 1) {
            nbt.putInt("sailorLightTransformationHurt", hurtValue - 1);
            // The damage amount is taken from NBT as an int.
            int damage = nbt.getInt("sailorLightDamage");
            if (livingEntity.tickCount % 2 == 0) {
                // If the owner key is absent, or the UUID does not resolve, sailor is null and
                // plain lightning damage is used instead.
                final LivingEntity sailor = nbt.contains("sailorLightTransformationHurtOwner")
                        ? BeyonderUtil.getLivingEntityFromUUID(livingEntity.level(), nbt.getUUID("sailorLightTransformationHurtOwner"))
                        : null;
                // Clearing the invulnerability and hurt timers lets each hit land two ticks after
                // the last. Otherwise the normal post-hit immunity window would block it.
                livingEntity.invulnerableTime = 0;
                livingEntity.hurtTime = 0;
                livingEntity.hurtDuration = 0;
                if (livingEntity.level() instanceof ServerLevel serverLevel) {
                    double randomX = BeyonderUtil.getRandomInRange(2.0f);
                    double randomY = randomX;
                    double randomZ = randomX;
                    int pitch = (int) (Math.random() * 5.0D - 10.0D);
                    serverLevel.sendParticles(ParticleTypes.EXPLOSION, livingEntity.getX() + randomX, livingEntity.getY() + randomY, livingEntity.getZ() + randomZ, 0, 0.0D, 0.0D, 0.0D, 0.0D);
                    serverLevel.playSound(null, livingEntity.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, pitch);
                }
                if (sailor != null) {
                    livingEntity.hurt(BeyonderUtil.lightningSource(sailor, livingEntity), damage);
                } else {
                    livingEntity.hurt(livingEntity.damageSources().lightningBolt(), damage);
                }
            }
        } else {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.LIGHTTRANSFORMATIONHURT.get());
        }
    }

    @Override
    public String getID() {
        return "LightTransformationHurtEventID";
    }
}
