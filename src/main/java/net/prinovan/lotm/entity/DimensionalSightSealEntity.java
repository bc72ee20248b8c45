package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The seal Dimensional Sight lays on what it sees: the sealed is held where it stands while the
 * seal's timer ("dimensionalSightSeal", in ticks) runs, and the seal leaves its loop when the
 * timer is out. The entity itself marks the seal's place for as long as its max life.
 */
public class DimensionalSightSealEntity extends LOTMEntity {
    /**
     * This key lives in the sealed entity's persistent data. Whatever lays the seal must use the
     * same key.
     */
    public static final String TIMER = "dimensionalSightSeal";

    public DimensionalSightSealEntity(EntityType<? extends DimensionalSightSealEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** One tick of the seal on a sealed entity (run by its loop layer). */
    public static void dimensionalSightSealTick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        // A missing key reads as 0, so an entity in the loop with no timer is released on its
        // first tick.
        int timer = tag.getInt(TIMER);
        // Zero is checked before counting down. A timer of 3 holds on ticks 3, 2 and 1, and
        // releases on the fourth call.
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(entity, EFunctions.DIMENSIONAL_SIGHT_TICK.get());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // The hold is renewed on every tick while the timer runs.
        BeyonderUtil.forceStopMoving(entity, 2);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
