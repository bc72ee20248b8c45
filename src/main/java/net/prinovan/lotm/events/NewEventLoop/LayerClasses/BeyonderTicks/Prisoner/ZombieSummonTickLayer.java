/*
 * Runs each tick on a summoned zombie, on the server only, and drives it from its persistent-data
 * tags. A countdown tag limits its lifetime. A rising tag first plays the climb-out animation, and
 * the owner checks are skipped until it ends. After that the zombie is discarded if its owner is
 * gone or dead, in another level, out of combat after the first 200 ticks, or more than 120 blocks
 * away. Otherwise it follows the owner and turns on whoever the owner fought. Every discard also
 * takes the zombie out of the regular loop, so this layer stops being called for it.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Ticks summoned zombies: the climb-out-of-the-ground animation after summoning, following the owner
 * and attacking the owner's attacker or last target, and despawning when the timer runs out, the owner
 * is gone, too far away or out of combat.
 */
public class ZombieSummonTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.level().isClientSide()) return;

        CompoundTag tag = mob.getPersistentData();
        int timer = tag.getInt("zombieSummonTimer");
        // A missing timer tag reads as 0, so the tickCount guard is what lets the zombie live
        // through its first two ticks before a zero or negative timer removes it.
        if (timer <= 0 && mob.tickCount >= 2) {
            despawn(mob);
            return;
        }
        // The timer is decremented before the rising check, so the climb-out ticks count against
        // the lifetime too.
        tag.putInt("zombieSummonTimer", timer - 1);

        int rising = tag.getInt("zombieSummonRising");
        if (rising >= 1) {
            climbOut(mob, tag, rising);
            return;
        }

        LivingEntity owner = OwnershipUtils.getOwner(mob);
        if (owner == null || !owner.isAlive() || owner.level() != mob.level()) {
            despawn(mob);
            return;
        }
        // The out-of-combat check waits until 200 ticks, about ten seconds, so a fresh summon is
        // not removed at once.
        if (!BeyonderUtil.inCombat(owner) && mob.tickCount >= 200) {
            despawn(mob);
            return;
        }
        double distanceSq = mob.distanceToSqr(owner);
        // 14400 is 120 squared, so the limit is 120 blocks, compared without a square root.
        if (distanceSq > 14400.0D) {
            despawn(mob);
            return;
        }
        if (!(mob instanceof Mob aiMob)) return;

        // 576 is 24 squared. Beyond 24 blocks the zombie paths toward the owner at speed 1.2, and
        // it teleports onto the owner only when no path can be started.
        if (distanceSq > 576.0D && !aiMob.getNavigation().moveTo(owner, 1.2D)) {
            mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
        }

        // The owner's attacker takes priority; the owner's own last victim is the fallback target.
        LivingEntity threat = owner.getLastHurtByMob();
        if (threat == null) {
            threat = owner.getLastHurtMob();
        }
        // The target is only reassigned when it changes, and allies of the zombie or the zombie
        // itself are never chosen.
        if (threat != null && threat.isAlive() && threat != mob && !BeyonderUtil.areAllies(threat, mob)
                && aiMob.getTarget() != threat) {
            aiMob.setTarget(threat);
        }
    }

    /**
     * Each tick lifts the zombie 0.1 blocks with zero velocity, so a rising value of 20 raises it
     * 2 blocks over 20 ticks, with ground particles when the block below is solid.
     */
    private static void climbOut(LivingEntity mob, CompoundTag tag, int rising) {
        tag.putInt("zombieSummonRising", rising - 1);
        mob.setDeltaMovement(0, 0, 0);
        mob.setPos(mob.getX(), mob.getY() + 0.1D, mob.getZ());
        if (mob.level() instanceof ServerLevel serverLevel) {
            BlockState ground = serverLevel.getBlockState(mob.blockPosition().below());
            if (!ground.isAir()) {
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        mob.getX(), mob.getY(), mob.getZ(), 4, 0.3D, 0.05D, 0.3D, 0.1D);
            }
        }
        // On the last step, AI, gravity and vulnerability are turned back on, so the zombie can
        // only be hurt or act once it is fully out.
        if (rising - 1 <= 0) {
            if (mob instanceof Mob aiMob) aiMob.setNoAi(false);
            mob.setNoGravity(false);
            mob.setInvulnerable(false);
        }
    }

    private static void despawn(LivingEntity mob) {
        EventManager.removeFromRegularLoop(mob, EFunctions.ZOMBIE_SUMMON_TICK.get());
        mob.discard();
    }

    @Override
    public String getID() {
        return "zombieSummonTickId";
    }
}
