/*
 * Drives server-side Spirit World behaviour for living entities. It does three things: it tracks
 * an "underworldDecay" counter in persistent data that kills beyonders who stay in the Underworld,
 * it forces flight on or off depending on distance to the Underworld, and it makes
 * Underworld-spawned mobs target eligible players. All of this work runs on 20-tick boundaries.
 * The layer unregisters itself once the entity is outside the Spirit World and its decay counter
 * is zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.effect.ModEffects;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class SpiritWorldLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level() instanceof ServerLevel serverLevel) {
            // Removal is decided on a 20-tick boundary, but the rest of this tick still runs, so a
            // final decay or reset step can still apply.
            if (livingEntity.level().dimension() != DimensionInit.SPIRIT_WORLD_LEVEL_KEY && livingEntity.tickCount % 20 == 0 && livingEntity.getPersistentData().getInt("underworldDecay") == 0) {
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.SPIRIT_WORLD_TICK.get());
            }
            // Everything below runs once per 20 ticks, so underworldDecay rises or falls by at
            // most one per check.
            if (livingEntity.tickCount % 20 == 0) {
                CompoundTag tag = livingEntity.getPersistentData();
                int underworldDecay = tag.getInt("underworldDecay");
                int sequence = BeyonderUtil.getSequence(livingEntity);

                // underworld decay applies to beyonders that are neither native to it nor a Corpse Collector of sequence 3
                if (sequence > 0 && !tag.getBoolean("spawnedInUnderworld") &&
                        !(BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 3))) {
                    boolean isAtUnderworld = SpiritWorldChunkGenerator.isInUnderworld(livingEntity);
                    boolean isCreative = BeyonderUtil.isCreative(livingEntity);

                    if (isAtUnderworld) {
                        // determines how long the player should take to die
                        int timeToLive = 0;
                        // timeToLive is the decay count at which percent reaches 100. It is 60 for
                        // sequence 1, 20 for sequence 2, and 1 for any other sequence, which can
                        // therefore die after a single increment.
                        switch (sequence) {
                            case 1 -> timeToLive = 60;
                            case 2 -> timeToLive = 20;
                            default -> timeToLive = 1;
                        }
                        // A Corpse Collector at any sequence doubles the limit, so sequence 1 gets
                        // 120 and sequence 5 gets 2.
                        if (BeyonderUtil.currentPathwayMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get())) {
                            timeToLive *= 2;
                        }

                        // display the time until death
                        if (livingEntity instanceof Player player && !isCreative) {
                            // The countdown treats one decay point as one second, which matches
                            // one increment per 20-tick check; it is clamped so it never shows a
                            // negative number.
                            int secondsLeft = Math.max(0, timeToLive - underworldDecay);
                            player.displayClientMessage(Component.literal("You are rapidly dying due to being inside the Underworld - " + secondsLeft + "s remaining").withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.BOLD), true);
                        }

                        // calculate the percent and do the corresponding effects / actions
                        int percent = Mth.clamp(underworldDecay * 100 / timeToLive, 0, 100);

                        // The roll is floored at 1, so a death resistance of 1 or less increments
                        // on every check, while higher resistance skips increments and slows the
                        // countdown.
                        if (!isCreative && Math.max(1f, BeyonderUtil.getRandomInRange(10f)) >= BeyonderUtil.getDeathResistance(livingEntity)) {
                            tag.putInt("underworldDecay", (underworldDecay + 1));
                        }

                        if (!isCreative) {
                            // At 100% the entity is killed and the counter is reset, so it starts
                            // from zero afterwards.
                            if (percent == 100) {
                                BeyonderUtil.killIgnoringAttackEvents(livingEntity);
                                tag.putInt("underworldDecay", 0);
                            } else {
                                applyUnderworldEffects(livingEntity, percent, true);
                            }
                        }
                    } else {
                        // Away from the Underworld the counter drains by one per check and never
                        // drops below zero.
                        tag.putInt("underworldDecay", Math.max(0, underworldDecay - 1));
                    }
                } else if (sequence == 0 || BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 3) || BeyonderUtil.isCreative(livingEntity)) {
                    tag.putInt("underworldDecay", 0);
                }

                if (livingEntity.level().dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) {
                    boolean isNextToUnderworld = BeyonderUtil.isNearUnderworld(livingEntity, 1500);
                    if (!isNextToUnderworld) {
                        // Far from the Underworld (beyond the 1500 passed to isNearUnderworld),
                        // non-creative entities below sequence 7 that cannot already fly are made
                        // to fly at their own fly speed.
                        if (sequence < 7 && !BeyonderUtil.isCreative(livingEntity) && !BeyonderUtil.canFly(livingEntity) && !BeyonderUtil.isCreative(livingEntity)) {
                            BeyonderUtil.startFlyingNoForceFlying(livingEntity, BeyonderUtil.getFlySpeed(livingEntity), 40);
                        }
                    } else if (livingEntity instanceof Player player && BeyonderUtil.getDestruction(livingEntity)) {
                        // turns destruction off near the underworld
                        BeyonderUtil.switchDestruction(player);
                    }

                    // Near the Underworld, flight is stopped unless the ghastlyTransformation tag
                    // is set, and slow falling for 200 ticks softens the resulting fall.
                    if (BeyonderUtil.canFly(livingEntity) && isNextToUnderworld && !BeyonderUtil.isCreative(livingEntity) && !tag.getBoolean("ghastlyTransformation")) {
                        BeyonderUtil.stopFlying(livingEntity);
                        BeyonderUtil.applyMobEffect(livingEntity, MobEffects.SLOW_FALLING, 200, 1, true, true);
                    }
                }

                // This test sits inside the 20-tick block, so mob targeting is re-evaluated every
                // 60 ticks.
                if (livingEntity instanceof Mob mob && mob.tickCount % 60 == 0) {
                    if (mob.getTarget() == null && mob.getPersistentData().getBoolean("spawnedInUnderworld")) {
                        // The range is the larger of follow range and 40 − 4 × the mob's own
                        // sequence; for example, sequence 5 gives at least 20 and sequence 0 gives
                        // at least 40.
                        int searchDistance = (int) Math.max(mob.getAttributeValue(Attributes.FOLLOW_RANGE), 40 - sequence * 4);

                        // Players are scanned in the server level's order, skipping any outside
                        // the Spirit World, allied with death, creative, psychologically invisible
                        // or at Corpse Collector sequence 7. The first one within range becomes
                        // the target, and the return ends this tick.
                        for (Player player : serverLevel.players()) {
                            if (player.level().dimension() != DimensionInit.SPIRIT_WORLD_LEVEL_KEY ||
                                player.getPersistentData().getInt("alliedWithDeathTimer") >= 1 ||
                                BeyonderUtil.isCreative(player) ||
                                player.getPersistentData().getBoolean("psychologicalInvisibility") ||
                                (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 7))) {
                                continue;
                            }

                            if (player.distanceTo(mob) < searchDistance) {
                                mob.setTarget(player);
                                return;
                            }
                        }
                    } else if (mob.getTarget() != null && BeyonderUtil.isCreative(mob.getTarget())) {
                        mob.setTarget(null);
                    }
                }
            }
        }
    }

    /**
     * Maps decay percent to 10-point bands, with stronger amplifiers and more bleeding in higher
     * bands; nothing applies below 10. Every effect lasts 40 ticks and the caller re-applies them
     * every 20, so they never lapse. A stun only happens at 90% or more when applyStun is true;
     * 80–89% paralyses with a 70% chance and 70–79% with a 20% chance.
     */
    public static void applyUnderworldEffects(LivingEntity livingEntity, int percent, boolean applyStun) {
        if (percent >= 90) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, ModEffects.ABILITY_WEAKNESS, 40, 1, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 5);

            if (applyStun) {
                BeyonderUtil.applyStun(livingEntity, 30);
            }
        } else if (percent >= 80) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, ModEffects.ABILITY_WEAKNESS, 40, 1, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 4);

            if (Math.random() > .3) {
                BeyonderUtil.applyParalysis(livingEntity, 20);
            }
        } else if (percent >= 70) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 3, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, ModEffects.ABILITY_WEAKNESS, 40, 0, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 4);

            if (Math.random() > .8) {
                BeyonderUtil.applyParalysis(livingEntity, 20);
            }
        } else if (percent >= 60) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 4, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 2, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, ModEffects.ABILITY_WEAKNESS, 40, 0, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 3);
        } else if (percent >= 50) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 3, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 1, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, ModEffects.ABILITY_WEAKNESS, 40, 0, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 3);
        } else if (percent >= 40) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 3, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DIG_SLOWDOWN, 40, 1, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 2);
        } else if (percent >= 30) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 2, false, false);
            BeyonderUtil.applyBleeding(livingEntity, 40, 2);
        } else if (percent >= 20) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.WITHER, 40, 2, false, false);
        } else if (percent >= 10) {
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.POISON, 40, 1, false, false);
        }

    }

    /**
     * Turns the mob to face the target's mid-body from its own eye position. Yaw comes from
     * atan2(-x, z) and pitch from asin(-y), both converted to degrees. Both current and previous
     * rotation fields are set, so the turn is immediate with no interpolation from the old angle.
     */
    public void forceLookAtEntity(LivingEntity mob, LivingEntity target) {
        if (target == null || !target.isAlive()) return;

        Vec3 fromPos = mob.position().add(0, mob.getEyeHeight(), 0);
        Vec3 toPos = target.position().add(0, target.getEyeHeight() * 0.5, 0);

        Vec3 lookDirection = toPos.subtract(fromPos).normalize();
        double distance = fromPos.distanceTo(toPos);

        // Returns without rotating when the two points nearly coincide, since no meaningful
        // direction exists there.
        if (distance < 0.01) return;

        float desiredYaw = (float) (Math.atan2(-lookDirection.x, lookDirection.z) * (180 / Math.PI));
        float desiredPitch = (float) (Math.asin(-lookDirection.y) * (180 / Math.PI));

        desiredPitch = Mth.clamp(desiredPitch, -90f, 90f);

        mob.setYRot(desiredYaw);
        mob.setXRot(desiredPitch);
        mob.yBodyRot = desiredYaw;
        mob.yHeadRot = desiredYaw;
        mob.yRotO = desiredYaw;
        mob.xRotO = desiredPitch;
        mob.yHeadRotO = desiredYaw;

    }

    @Override
    public String getID() {
        return "SpiritWorldEventID";
    }
}
