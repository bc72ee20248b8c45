/*
 * Implements a Warrior dash that carries the entity horizontally along its look direction for 20
 * blocks, spread over several server ticks. tryCharge validates the user, stores the remaining
 * distance, the unit direction and a 100-tick cooldown in the entity's persistent NBT, and
 * registers chargeTick in the regular event loop. Each tick, chargeTick lowers the cooldown and
 * moves the entity by up to 2.5 blocks, using stride to find a collision-free path. The tick
 * function unregisters itself once both the distance and the cooldown reach zero.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LOTMFX;

public final class FuriousCharge {
    private FuriousCharge() {}

    /**
     * Returns false only when the pathway or sequence check fails; every other early exit still
     * returns true even though no charge starts.
     */
    public static boolean tryCharge(LivingEntity entity) {
        if (!BeyonderUtil.currentPathwayMatchesNoException(entity, BeyonderClassInit.WARRIOR.get())
                || BeyonderUtil.getSequence(entity) > 6) {
            return false;
        }
        CompoundTag tag = entity.getPersistentData();
        // An active charge or a running cooldown blocks a new charge, so the stored state is never
        // overwritten mid-dash.
        if (tag.getInt("furiousChargeCooldown") > 0 || tag.getFloat("furiousCharge") > 0) {
            return true;
        }
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.GIGANTIFICATION.get())) {
            return true;
        }
        Vec3 look = entity.getLookAngle();
        Vec3 direction = new Vec3(look.x, 0, look.z);
        // When the entity looks almost straight up or down, the horizontal length falls below
        // 0.01, too small to normalize into a usable direction.
        if (direction.lengthSqr() < 1.0E-4) {
            return true;
        }
        direction = direction.normalize();
        tag.putFloat("furiousCharge", 20);
        tag.putDouble("furiousChargeDirX", direction.x);
        tag.putDouble("furiousChargeDirZ", direction.z);
        tag.putInt("furiousChargeCooldown", 100);
        EventManager.addToRegularLoop(entity, EFunctions.FURIOUS_CHARGE_TICK.get());
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.5f, 0.7f);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 1.0f, 0.6f);
        if (entity.level() instanceof ServerLevel sl) {
            BeyonderUtil.playFXAt(sl, entity.position().add(0, entity.getBbHeight() / 2f, 0),
                    direction, LOTMFX.FURIOUS_CHARGE, entity, BeyonderUtil.fxScale(entity), 1, 0);
        }
        return true;
    }

    public static void chargeTick(LivingEntity entity) {
        // All movement and NBT bookkeeping happen on the server side only.
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        int cooldown = tag.getInt("furiousChargeCooldown");
        if (cooldown >= 1) {
            tag.putInt("furiousChargeCooldown", cooldown - 1);
        }
        float remaining = tag.getFloat("furiousCharge");
        if (remaining > 0) {
            Vec3 direction = new Vec3(tag.getDouble("furiousChargeDirX"), 0,
                    tag.getDouble("furiousChargeDirZ"));
            // With 20 blocks to go, each tick covers 2.5 blocks, so the dash lasts 8 ticks; a
            // remainder below 2.5 is used up in one final step.
            float step = Math.min(2.5f, remaining);
            // The ability check runs again every tick, so losing access ends the charge at once.
            Vec3 target = BeyonderUtil.canUseAbility(entity, ItemInit.GIGANTIFICATION.get())
                    ? stride(entity, direction, step) : null;
            if (target == null) {
                remaining = 0;
            } else {
                // The computed offset is applied as velocity. Setting hurtMarked pushes it to the
                // client, and zeroing fallDistance stops fall damage from building up during the
                // dash.
                entity.setDeltaMovement(target);
                entity.hurtMarked = true;
                entity.fallDistance = 0;
                remaining -= step;
            }
            if (remaining <= 0) {
                tag.remove("furiousCharge");
                // The entity keeps a small push along the dash direction rather than stopping
                // dead.
                entity.setDeltaMovement(direction.scale(0.3));
                entity.hurtMarked = true;
            } else {
                tag.putFloat("furiousCharge", remaining);
            }
        }
        // Cleanup waits for the cooldown as well, so the loop keeps running for about 100 ticks
        // after the dash ends.
        if (tag.getFloat("furiousCharge") <= 0 && tag.getInt("furiousChargeCooldown") <= 0) {
            tag.remove("furiousChargeDirX");
            tag.remove("furiousChargeDirZ");
            EventManager.removeFromRegularLoop(entity, EFunctions.FURIOUS_CHARGE_TICK.get());
        }
    }

    // Walks the box forward in half-block segments, stepping up one block over obstacles
    // and dropping one block to follow the ground; returns null if no progress was made.
    private static Vec3 stride(LivingEntity entity, Vec3 dir, float len) {
        Level level = entity.level();
        AABB box = entity.getBoundingBox();
        Vec3 offset = Vec3.ZERO;
        double traveled = 0;
        // The 0.001 margin stops float rounding from adding a tiny extra segment; a length of 2.5
        // gives five 0.5 segments.
        while (traveled < len - 0.001) {
            double seg = Math.min(0.5, len - traveled);
            Vec3 test = offset.add(dir.scale(seg));
            if (!clear(level, entity, box, test)) {
                Vec3 up = test.add(0, 1, 0);
                // Stepping up needs headroom both above the current spot and above the forward
                // spot.
                if (clear(level, entity, box, offset.add(0, 1, 0)) && clear(level, entity, box, up)) {
                    test = up;
                } else {
                    break;
                }
            } else {
                Vec3 down = test.add(0, -1, 0);
                // The entity drops only when the forward spot is unsupported and the spot one
                // block lower is both free and resting on something. Otherwise it keeps its
                // height.
                if (!grounded(level, entity, box, test)
                        && clear(level, entity, box, down)
                        && grounded(level, entity, box, down)) {
                    test = down;
                }
            }
            offset = test;
            traveled += seg;
        }
        return traveled > 0 ? offset : null;
    }

    private static boolean clear(Level level, LivingEntity entity, AABB box, Vec3 off) {
        return level.noCollision(entity, box.move(off));
    }

    private static boolean grounded(Level level, LivingEntity entity, AABB box, Vec3 off) {
        // Shifting the box 0.1 down detects a surface directly underneath without counting
        // overlaps at the box's own position.
        return !level.noCollision(entity, box.move(off).move(0, -0.1, 0));
    }
}
