/*
 * Server-side upkeep for a summoned helper mob, run once per tick. Each tick it counts down a
 * lifetime stored in persistent data. It discards the mob when that timer runs out, when the owner
 * is dead, missing or in another level, when the owner has left combat after a 200-tick grace
 * period, or when the mob is more than 250 blocks away. Otherwise it walks or teleports the mob
 * back toward the owner and points it at the owner's current foe. despawn first unregisters this
 * layer for the mob, then discards it.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class UnderworldHelperTickLayer implements IFunction {

    private static final double FOLLOW_SPEED = 1.2D;
    private static final double FOLLOW_DISTANCE = 150.0D;
    private static final double DESPAWN_DISTANCE = 250.0D;

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.level().isClientSide()) return;

        CompoundTag tag = mob.getPersistentData();
        int timer = tag.getInt("underworldHelperTimer");
        // getInt returns 0 when the key is absent. While tickCount is 0 or 1, a zero or negative
        // timer is tolerated, and the stored value simply keeps falling below zero.
        if (timer <= 0 && mob.tickCount >= 2) {
            despawn(mob);
            return;
        }
        tag.putInt("underworldHelperTimer", timer - 1);
        // Rewritten every tick, so it holds 4 for as long as this layer runs.
        mob.getPersistentData().putInt("ignoreShouldntRender", 4);

        LivingEntity owner = OwnershipUtils.getOwner(mob);
        if (owner == null || !owner.isAlive() || owner.level() != mob.level()) {
            despawn(mob);
            return;
        }

        // The mob is kept while the owner is in combat or while the mob is under 200 ticks old,
        // even if the owner is out of combat.
        if (!(BeyonderUtil.inCombat(owner) || mob.tickCount < 200)) {
            despawn(mob);
            return;
        }

        // Squared distances are compared against squared limits, so no square root is needed: 250²
        // = 62500 and 150² = 22500.
        double distanceSq = mob.distanceToSqr(owner);
        if (distanceSq > DESPAWN_DISTANCE * DESPAWN_DISTANCE) {
            despawn(mob);
            return;
        }

        // Living entities that are not Mob have no navigation or target, so they get only the
        // lifetime, owner and distance checks.
        if (!(mob instanceof Mob aiMob)) return;

        if (distanceSq > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
            // moveTo returns false when no path is found, and the mob then jumps straight onto the
            // owner's position.
            if (!aiMob.getNavigation().moveTo(owner, FOLLOW_SPEED)) {
                mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            }
        }

        // The owner's last attacker is preferred, with the last mob the owner hurt as the
        // fallback.
        LivingEntity threat = owner.getLastHurtByMob();
        if (threat == null) {
            threat = owner.getLastHurtMob();
        }
        // The target is not reissued when it is unchanged, and never set to the helper itself or
        // to an ally.
        if (threat != null
                && threat.isAlive()
                && threat != mob
                && !BeyonderUtil.areAllies(threat, mob)
                && aiMob.getTarget() != threat) {
            aiMob.setTarget(threat);
        }
    }

    private static void despawn(LivingEntity mob) {
        EventManager.removeFromRegularLoop(mob, EFunctions.UNDERWORLD_HELPER_TICK.get());
        mob.discard();
    }

    @Override
    public String getID() {
        return "UnderworldHelperTickID";
    }
}
