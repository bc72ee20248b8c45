/*
 * On each server tick while a caster stays possessed, charges upkeep once a second, runs the
 * form's passive, keeps flight going, and derives speed from the position stored on the previous
 * tick. Above the ram threshold, one damage value is shared by every entity in a slightly grown
 * hitbox. Persistent data holds the caster's last X, Y and Z and, on each struck entity, the tick
 * of its last ram, which gives a 10-tick window in which that entity is skipped.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Possession.BlockPossessionUtil;
import net.prinovan.lotm.util.Possession.PossessedForm;
import net.prinovan.lotm.util.Possession.PossessionEffects;

/**
 * Drives block possession. Releases and self-removes as soon as the caster is
 * no longer possessing or can no longer use the ability. Burns spirituality
 * every second, keeps the host flying, emits the block's particles, and on
 * fast collisions deals the form's ram damage and lets the form do its own
 * thing through {@link PossessionEffects}.
 */


public class BlockPossessionTickLayer implements IFunction {
    @Override
    public String getID() {
        return "blockPossessionEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;

        // Either condition releases the host before dropping the layer, so it never leaves the
        // loop while the release is still pending.
        if (!BlockPossessionUtil.isPossessing(caster)
                || !BeyonderUtil.canUseAbility(caster, ItemInit.BLOCK_POSSESSION.get())) {
            BlockPossessionUtil.release(caster);
            EventManager.removeFromRegularLoop(caster, EFunctions.BLOCK_POSSESSION_TICK.get());
            return;
        }

        CompoundTag tag = caster.getPersistentData();
        int sequence = BeyonderUtil.getSequence(caster);

        // Spirituality upkeep (once per second). Running dry knocks it off
        if (caster.tickCount % 20 == 0) {
            int cost = BlockPossessionUtil.spiritualityPerSecond(sequence);
            if (BeyonderUtil.getSpirituality(caster) < cost) {
                // The cost check comes before the charge, so a balance equal to the cost still
                // pays. This path releases without removing the layer; removal happens on a later
                // tick if the check at the top then fails.
                BlockPossessionUtil.release(caster);
                return;
            }
            BeyonderUtil.useSpirituality(caster, cost);
            // Broadcasting happens only after a successful payment, so at most once per second.
            BlockPossessionUtil.broadcast(caster);
        }

        PossessedForm form = BlockPossessionUtil.formOf(caster);
        PossessionEffects.passiveTick(caster, form);

        // Keep the host flying at the form's speed.
        BeyonderUtil.startFlying(caster, BlockPossessionUtil.flySpeed(form), 20);

        // Measure movement since the last tick to decide whether this counts as a ram.
        double lastX = tag.getDouble("blockPossessionLastX");
        double lastY = tag.getDouble("blockPossessionLastY");
        double lastZ = tag.getDouble("blockPossessionLastZ");
        // Speed is displacement in blocks per tick: moving 0.3, 0.4 and 0 on the three axes gives
        // 0.5.
        double dx = caster.getX() - lastX;
        double dy = caster.getY() - lastY;
        double dz = caster.getZ() - lastZ;
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The position is stored every tick, even below the threshold, so each measurement covers
        // exactly one tick of movement.
        tag.putDouble("blockPossessionLastX", caster.getX());
        tag.putDouble("blockPossessionLastY", caster.getY());
        tag.putDouble("blockPossessionLastZ", caster.getZ());

        BlockState state = BlockPossessionUtil.stateOf(caster);
        // Ambient block particles go out every 6 ticks, two at a time, using the possessed block's
        // state.
        if (caster.tickCount % 6 == 0 && caster.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    caster.getX(), caster.getY() + 0.1, caster.getZ(), 2, 0.25, 0.05, 0.25, 0.0);
        }

        if (speed < BlockPossessionUtil.ramThreshold()) return;

        // The damage is worked out once from speed and fall distance and shared by every entity
        // struck this tick.
        float damage = BlockPossessionUtil.ramDamage(caster, form, speed, caster.fallDistance);
        boolean formDoesItsOwn = PossessionEffects.replacesDamage(form);
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(caster, caster.getBoundingBox().inflate(0.6))) {
            if (entity instanceof LOTMProjectile projectile) {
                // Projectiles take the damage cut to an int, so 7.8 becomes 7, and skip the ally
                // and cooldown checks.
                projectile.lotmHurt((int) damage);
                continue;
            }
            if (!(entity instanceof LivingEntity struck)) continue;
            if (BeyonderUtil.areAllies(caster, struck)) continue;

            CompoundTag struckTag = struck.getPersistentData();
            int sinceLastRam = caster.tickCount - struckTag.getInt("blockPossessionRamTick");
            // A victim rammed at tick 100 is skipped through tick 109 and can be hit again at 110;
            // a negative gap, where the stored tick is ahead of this caster's tickCount, does not
            // skip. The mark sits on the victim, so it is shared between casters.
            if (sinceLastRam >= 0 && sinceLastRam < 10) continue;
            struckTag.putInt("blockPossessionRamTick", caster.tickCount);

            // When the form replaces damage, onRam still receives the computed value and applies
            // the form's own effect.
            if (!formDoesItsOwn) {
                struck.hurt(BeyonderUtil.genericSource(caster, struck), damage);
            }
            PossessionEffects.onRam(caster, form, struck, damage);

            if (caster.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        struck.getX(), struck.getY() + struck.getBbHeight() * 0.5, struck.getZ(),
                        20, 0.3, 0.4, 0.3, 0.15);
            }
            // onRam can end the possession, so the loop stops before striking further entities.
            if (!BlockPossessionUtil.isPossessing(caster)) return;
        }
    }
}
