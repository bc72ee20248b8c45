package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.MisdirectionStateS2C;

/**
 * Per-tick event handler that drives {@link ThoughtMisdirectionAbility}.
 *
 * Each tick:
 *  - Decrements the target's {@code thoughtMisdirectionTimer}.
 *  - When the timer expires: removes the timer, removes itself from the EventManager loop,
 *    and sends a {@link net.prinovan.lotm.networking.packet.MisdirectionStateS2C} clear
 *    packet to the player (if applicable).
 *  - While the timer is active: makes any {@link Mob} with a living attack target path to a
 *    point 15 blocks away from that target, and clears its attack target.
 *
 * Only Mob entities receive the forced-flee behavior.
 */
public class ThoughtMisdirectionLayer implements IFunction {

    public static final ThoughtMisdirectionLayer INSTANCE = new ThoughtMisdirectionLayer();

    private ThoughtMisdirectionLayer() {
    }

    @Override
    public String getID() {
        return "ThoughtMisdirectionEventID";
    }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt("thoughtMisdirectionTimer");

        // Expiry is handled one tick after the counter reaches 0, so the total effect lasts the
        // duration plus one tick.
        if (timer <= 0) {
            // Timer expired — clean up and notify the player's client that the effect ended.
            if (entity instanceof ServerPlayer serverPlayer) {
                LOTMNetworkHandler.INSTANCE.sendToPlayer(serverPlayer, new MisdirectionStateS2C(false));
            }
            // Removing the key instead of leaving 0 means a later misdirect starts again from a
            // missing value.
            tag.remove("thoughtMisdirectionTimer");
            // Deregisters this layer so it stops ticking until misdirect registers it again.
            EventManager.removeFromRegularLoop(entity, INSTANCE);
            return;
        }

        // Decremented before the flee logic runs, so the last active tick sees a timer of 0
        // stored.
        tag.putInt("thoughtMisdirectionTimer", timer - 1);

        // Only Mobs can be commanded to flee.
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            if (target != null && target.isAlive()) {
                // Steer the mob away from its current target by pathing to a point 15 blocks
                // in the opposite direction.
                Vec3 away = mob.position().subtract(target.position()).normalize();
                Vec3 fleePos = mob.position().add(away.scale(15));
                // Speed modifier 1.5 is applied on top of the mob's normal movement speed.
                mob.getNavigation().moveTo(fleePos.x, fleePos.y, fleePos.z, 1.5);
                // Clearing the target means that on the next tick the flee branch only runs if the
                // mob has picked up a new target.
                mob.setTarget(null); // drop the current attack target
            }
        }
    }
}
