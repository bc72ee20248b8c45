/*
 * Enforces a Prayer countdown kept under "servantOfFaithPrayer" in the entity's persistent data,
 * once per server tick. Each call lowers the countdown, pulls the entity back to the saved X/Y/Z,
 * slows it, and turns a server player's view downward. When the countdown is 0 or the entity is
 * dead, cleanup erases the keys, lifts the linked seal and the forced look, and drops this layer
 * from the entity's loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

/**
 * Per-tick enforcement of a Prayer seal.
 * <p>
 * Locks the victim in place. Players additionally have their look vector
 * force-set to look downward. Other entities are only frozen.
 */
public class ServantOfFaithPrayerTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt("servantOfFaithPrayer");
        // The countdown is checked before it is lowered, so a value of N gives N enforced ticks
        // and cleanup runs on the next call.
        if (timer <= 0 || !entity.isAlive()) {
            cleanup(entity, tag);
            return;
        }

        tag.putInt("servantOfFaithPrayer", timer - 1);

        // Teleporting to the stored point on every tick, not just once, undoes any movement since
        // the last call.
        BeyonderUtil.trueTeleportEntity(entity, entity.level(), tag.getDouble("servantOfFaithPrayerX"), tag.getDouble("servantOfFaithPrayerY"), tag.getDouble("servantOfFaithPrayerZ"));
        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 10, 10, false, false);

        if (entity instanceof ServerPlayer serverPlayer) {
            // The look target is 100 blocks straight below the player, which keeps the view
            // pointing down.
            BeyonderUtil.forceLookAtPosition(serverPlayer, new Vec3(serverPlayer.getX(), serverPlayer.getY() - 100.0, serverPlayer.getZ()), false);
        }

        // Every fifth call, gold dust appears, spread in proportion to the entity's bounding box.
        if (timer % 5 == 0 && entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.3f), 1.2f),
                    entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
                    4, entity.getBbWidth() * 0.4, entity.getBbHeight() * 0.3, entity.getBbWidth() * 0.4, 0.02);
        }
    }

    private static void cleanup(LivingEntity entity, CompoundTag tag) {
        tag.remove("servantOfFaithPrayer");
        tag.remove("servantOfFaithPrayerX");
        tag.remove("servantOfFaithPrayerY");
        tag.remove("servantOfFaithPrayerZ");
        // The seal is removed only if its UUID was recorded.
        if (tag.hasUUID("servantOfFaithSealUUID")) {
            SealedUtils.removeSeal(entity, tag.getUUID("servantOfFaithSealUUID"));
            tag.remove("servantOfFaithSealUUID");
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            BeyonderUtil.stopForceLook(serverPlayer);
        }
        EventManager.removeFromRegularLoop(entity, EFunctions.SERVANT_OF_FAITH_PRAYER.get());
    }

    @Override
    public String getID() {
        return "ServantOfFaithPrayerTick";
    }
}
