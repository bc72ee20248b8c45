/*
 * Runs the server-side upkeep for living entities on the Corpse Collector pathway. Each call from
 * the event manager's regular loop first removes this layer if the pathway no longer matches. It
 * then refills air, food and freezing. Every 20 ticks it decays timers and schedules chunk
 * preloading for the next reincarnation. Every 1200 ticks it advances a day counter, and each new
 * day drives memory recovery, identity loss, forced reincarnation or permanent death at sequence
 * 4, and undead-spirit days at sequence 3. All state lives in the entity's persistent data tag,
 * which the helper methods below read and reset.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.CorpseCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ReincarnationChunkPreloadLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncUndeadSpiritDataS2C;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Implements IFunction so the event manager can run use() for entities it holds in its regular
 * loop and tell this layer apart by getID().
 */
public class CorpseCollectorTickLayer implements IFunction {

    public static int speed;
    public static int strength;
    public static int haste;
    public static int resistance;
    public static int regeneration;
    public static int slowness;
    public static int weakness;
    public static int miningFatigue;

    @Override
    public void use(LivingTickEvent event) {
        // Despite the name this can be any LivingEntity, including mobs, so player-only steps
        // below are guarded by instanceof checks.
        LivingEntity player = event.getEntity();
        int sequence = BeyonderUtil.getSequence(player);
        Level level = player.level();
        CompoundTag tag = player.getPersistentData();
        // The sequence and tag are read before this check, but nothing is changed on the client
        // side.
        if (level.isClientSide()) {
            return;
        }
        // If the entity left the pathway, the layer removes itself from the loop and returns, so
        // none of the effects below apply any more.
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.CORPSECOLLECTOR.get())) {
            EventManager.removeFromRegularLoop(player, EFunctions.CORPSE_COLLECTOR_TICK.get());
            return;
        }
        // 300 is the vanilla default maximum air supply, so entities with the water-breathing
        // attribute at 1 never drown.
        if (player.isUnderWater() && AttributeHelper.getWaterBreathing(player) == 1) {
            player.setAirSupply(300);
        }
        // At sequence 2 or stronger, players normally keep full food and saturation; with the
        // warriorProxyHealthCap flag, food is pinned at 17 with no saturation, just under the
        // vanilla level of 18 needed for natural regeneration.
        if (player instanceof Player pPlayer && sequence <= 2) {
            if (!pPlayer.getPersistentData().getBoolean("warriorProxyHealthCap")) {
                pPlayer.getFoodData().setFoodLevel(20);
                pPlayer.getFoodData().setSaturation(20);
            } else {
                pPlayer.getFoodData().setFoodLevel(17);
                pPlayer.getFoodData().setSaturation(0);
            }
        }
        // Clears powder-snow freezing on every tick.
        if (player.getTicksFrozen() >= 0) {
            player.setTicksFrozen(0);
        }
        // Runs once every 20 ticks, so the counters in this block change once per second.
        if (player.tickCount % 20 == 0) {
            SplitSoulResurrection.refreshFragmentLocations(player);
            int hurt = tag.getInt("corpseCollectorHurt");
            if (hurt >= 1) {
                // The hurt counter falls by 20 per second and is floored at 0, e.g. 50 becomes 30,
                // then 10, then 0.
                tag.putInt("corpseCollectorHurt", Math.max(0, hurt - 20));
            }
            int corpseCollectorReincarnation = tag.getInt("corpseCollectorReincarnation");
            if (corpseCollectorReincarnation >= 1) {
                // Counts down by one per second and stops at 0.
                tag.putInt("corpseCollectorReincarnation", corpseCollectorReincarnation - 1);
            }

            // Start preloading the destination for the next reincarnation.

            if (player instanceof Player
                    && (sequence <= 4 || tag.getBoolean("corpseCollectorReincarnationSequenceAdder"))
                    && !tag.contains("corpseCollectorNextDeathPos")
                    && !EventManager.isInRegularLoop(player, EFunctions.REINCARNATION_CHUNK_PRELOAD.get())) {
                // Scheduling needs a player at sequence 4 or stronger, or one still recovering
                // memory, with no cached destination and no preload already running, so a pending
                // preload is never scheduled twice.
                ReincarnationChunkPreloadLayer.schedule(player);
            }

            // Every 1200 ticks advance the day timer; a day passes once it has been advanced 20 times
            if (player.tickCount != 0 && player.tickCount % 1200 == 0 && incrementDayTimer(tag)) {
                // true death chance should decrease as the days go on
                double trueDeathChance = tag.getDouble("corpseCollectorTrueDeathChance");
                // The chance falls by 0.002 per day and is floored at 0, so a chance of 0.1 takes
                // 50 days to clear.
                if (trueDeathChance > 0) {
                    tag.putDouble("corpseCollectorTrueDeathChance", Math.max(0, trueDeathChance - 0.002));
                }

                boolean regaining = tag.getBoolean("corpseCollectorReincarnationSequenceAdder");
                tag.putInt("corpseCollectorDaysLived", tag.getInt("corpseCollectorDaysLived") + 1);
                // The day count is incremented before it is read, so the first day after a reset
                // reads as 1.
                int days = tag.getInt("corpseCollectorDaysLived");
                if (regaining) {
                    // Maps days lived to a recovery target, e.g. day 3 gives 8, day 6 gives 6, day
                    // 9 gives 5, and day 10 or later gives 4.
                    int target = (days >= 10) ? 4 : (days >= 7) ? 5 : (days >= 5) ? 6 : (days >= 4) ? 7 : (days >= 2) ? 8 : 9;
                    // Lower sequence numbers are stronger, so this only ever raises power and
                    // never weakens a body that is already at or past the target.
                    if (sequence > target) {
                        if (target == 4) {
                            player.sendSystemMessage(Component.literal("You remembered everything...you are now back to your prime state.").withStyle(ChatFormatting.GRAY));
                        } else {
                            player.sendSystemMessage(Component.literal("You feel yourself regaining a bit of your old power...").withStyle(ChatFormatting.GRAY));
                        }
                        BeyonderUtil.setSequence(player, target);
                    }
                    if (days >= 10) {
                        // Ending recovery does not reset the day count, so from the next day a
                        // sequence-4 body continues from day 11 in the branch below.
                        tag.putBoolean("corpseCollectorReincarnationSequenceAdder", false);
                    }
                } else if (sequence == 4) {
                    if (days == 45) {
                        player.sendSystemMessage(Component.literal("You feel your memory getting a bit foggy.").withStyle(ChatFormatting.GRAY));
                    }
                    if (days == 50) {
                        player.sendSystemMessage(Component.literal("You seem to be forgetting more and more lately.").withStyle(ChatFormatting.RED));
                    }
                    if (days == 55) {
                        player.sendSystemMessage(Component.literal("You barely even know who you are anymore, you feel as if you might lose your identity soon.").withStyle(ChatFormatting.RED));
                    }
                    if (days >= 60) {
                        // The roll uses the stored true-death chance, e.g. a chance of 0.1 gives a
                        // 10% chance of permanent death that day.
                        if (player.getRandom().nextDouble() < getPermanentDeathChance(player)) {
                            // The flag exists only for the duration of the lethal hurt call, so
                            // anything reacting to that damage can see that this death is
                            // permanent.
                            tag.putBoolean("corpseCollectorPermanentDeath", true);
                            player.hurt(player.damageSources().generic(), Float.MAX_VALUE);
                            tag.remove("corpseCollectorPermanentDeath");
                        } else {
                            // Computed before removeTags, because the increment reads the chance
                            // and the recovery flag, which the wipe clears.
                            double newTrueDeathChance = getIncrementedDeathChance(player);
                            // Grab the preloaded destination (if one is cached) before the tags are wiped.
                            boolean hasPreloadedPos = tag.contains("corpseCollectorNextDeathPos");
                            // getLong returns 0 for a missing key, so hasPreloadedPos is what
                            // tells a real cached position apart from that default.
                            long preloadedPos = tag.getLong("corpseCollectorNextDeathPos");
                            // 1. Wipe the Beyonder tags of the old life.
                            BeyonderUtil.removeTags(player);

                            // 2. Restore the true death chance (one death step higher) and restart
                            //    the day counter in memory-recovery mode.
                            tag.putDouble("corpseCollectorTrueDeathChance", newTrueDeathChance);
                            // Restarting at day 0 with the recovery flag set sends the following
                            // days through the recovery branch, and effectiveDeathSequence treats
                            // the body as sequence 4.
                            tag.putInt("corpseCollectorDaysLived", 0);
                            tag.putBoolean("corpseCollectorReincarnationSequenceAdder", true);

                            // 3. Reset to a fresh seq-9 Corpse Collector, then relocate.
                            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 9);
                            // Shed the old body's fire and clear its active effects.
                            player.clearFire();
                            // Effects are removed after the sequence change and before relocation;
                            // the blindness applied below is the only effect the new body starts
                            // with.
                            player.removeAllEffects();
                            // Only server players are relocated, and only when the server and its
                            // overworld are available; other players keep their inventory and
                            // position.
                            if (player instanceof ServerPlayer serverPlayer && level.getServer() != null) {
                                ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
                                if (overworld != null) {
                                    // Clean slate: inventory and equipped curios are dropped with the old body.
                                    serverPlayer.getInventory().dropAll();
                                    dropAllCurios(serverPlayer);
                                    // Target the preloaded location, or a fallback safe spot if nothing
                                    // was preloaded yet.
                                    BlockPos destination = hasPreloadedPos
                                            ? BlockPos.of(preloadedPos)
                                            : findSafeOverworldPosition(serverPlayer, overworld);
                                    // Clears built-up fall distance so it is not applied as fall
                                    // damage at the destination.
                                    serverPlayer.fallDistance = 0.0F;
                                    // Blindness lasts 200 ticks, which is 10 seconds.
                                    BeyonderUtil.applyMobEffect(player, MobEffects.BLINDNESS, 200, 1, true, true);
                                    net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation.envisionLocationTeleport(
                                            serverPlayer, overworld,
                                            destination.getX(), destination.getY(), destination.getZ());
                                    serverPlayer.sendSystemMessage(Component.literal(
                                                    "Your old life ends. You awaken elsewhere, with nothing but a stranger's memories.")
                                            .withStyle(ChatFormatting.DARK_GRAY));
                                }
                            } else if (player instanceof Mob mob) {
                                // Non-player reincarnation: mobs drop their equipment.
                                dropAllMobEquipment(mob);
                            }
                        }
                    }
                } else if (sequence == 3) {
                    // Sequence 3 counts undead-spirit days up to a cap of 100 and clears any
                    // reincarnation state left over from sequence 4.
                    tag.putInt("undeadSpiritDays", Math.min(100, tag.getInt("undeadSpiritDays") + 1));
                    tag.remove("corpseCollectorReincarnation");
                    tag.remove("corpseCollectorDaysLived");
                    tag.remove("corpseCollectorReincarnationSequenceAdder");
                } else {
                    // Every other sequence also drops the reincarnation keys, so this state only
                    // persists while the body is at sequence 4.
                    tag.remove("corpseCollectorReincarnation");
                    tag.remove("corpseCollectorDaysLived");
                    tag.remove("corpseCollectorReincarnationSequenceAdder");
                }
            }
        }

        int undeadSpiritDays = CorpseCollectorClass.undeadSpiritDays(player);
        if (undeadSpiritDays > 0) {
            if (undeadSpiritDays >= 20) {
                // Twenty or more undead-spirit days grant flight.
                BeyonderUtil.startFlying(player, 0.05f, 40);
            }
            if (player.tickCount % 10 == 0) {
                // Syncs every 10 ticks, that is twice a second, to all players.
                LOTMNetworkHandler.sendToAllPlayers(new SyncUndeadSpiritDataS2C(player.getUUID(), undeadSpiritDays, 40));
            }
        }

        if (sequence <= 8) {
            if (sequence == 0) {
                // At sequence 0, each ally gets a 7200-tick timer, refreshed on every tick, and is
                // added to the death-ally loop.
                for (LivingEntity living : BeyonderUtil.getAllies(player)) {
                    living.getPersistentData().putInt("alliedWithDeathTimer", 7200);
                    EventManager.addToRegularLoop(living, EFunctions.DEATH_ALLY.get());
                }
            }
            if (player instanceof Mob mob) {
                if (mob.tickCount % 120 == 0) {
                    if (mob.getTarget() != null) {
                        // A mob marks its current target every 120 ticks; the decay below removes
                        // 1 every 4 ticks, so a value of 100 lasts 400 ticks and is renewed before
                        // it expires.
                        mob.getPersistentData().putInt("corpseCollectorDamageBoost" + mob.getTarget().getUUID(), 100);
                    }
                }
            }
            // Runs every 4 ticks, which sets the rate of both eye build-up and decay.
            if (player.tickCount % 4 == 0) {
                boolean shiftKeyDown = player.isShiftKeyDown();
                // Nearby non-allies within 80 blocks are only looked up when sneaking or at
                // sequence 2; otherwise the empty list skips the search.
                List<LivingEntity> livingEntities = !shiftKeyDown && sequence != 2 ? List.of() : BeyonderUtil.getNonAlliesNearby(player, 80);
                if (shiftKeyDown) {
                    for (LivingEntity living : livingEntities) {
                        // The gaze only reaches targets within 50 of the 80 blocks searched.
                        if (living.distanceTo(player) > 50) {
                            continue;
                        }
                        if (sequence == 8) {
                            // At sequence 8 the gaze only affects LOTMSpirit entities whose name
                            // does not contain "spirit".
                            if (!(living instanceof LOTMSpirit) || living.getName().getString().toLowerCase().contains("spirit")) {
                                continue;
                            }
                        }
                        if (!BeyonderUtil.isLookingAt(player, living, 40)) {
                            continue;
                        }
                        UUID uuid = living.getUUID();
                        int timer = 0;
                        if (tag.contains("corpseCollectorEye" + uuid)) {
                            timer = tag.getInt("corpseCollectorEye" + uuid);
                        }
                        // Each pass adds 8 and the decay below removes 1, a net gain of 7: after
                        // 15 passes the timer is 105, and on the 16th pass, about 64 ticks of
                        // steady gaze, the damage boost is set.
                        if (timer < 100) {
                            tag.putInt("corpseCollectorEye" + uuid, timer + 8);
                        } else {
                            tag.putInt("corpseCollectorDamageBoost" + uuid, 100);
                        }
                    }
                }
                if (sequence == 2) {
                    for (LivingEntity living : livingEntities) {
                        // At sequence 2 every non-ally within the full 80-block list is refreshed,
                        // sneaking or not, and is not limited to 50 blocks or to the gaze.
                        living.getPersistentData().putInt("deathNoSubstitutions", 10);
                        EventManager.addToRegularLoop(living, EFunctions.DEATH_SUBSTITUTION.get());
                    }
                }
                // Keys are collected and removed after the loop, because removing them inside it
                // would change the key set being iterated.
                List<String> keysToRemove = new ArrayList<>();
                for (String string : tag.getAllKeys()) {
                    if (string.startsWith("corpseCollectorDamageBoost") || string.startsWith("corpseCollectorEye")) {
                        // Both the boost and the eye counters lose 1 per 4-tick pass and are
                        // removed once they reach 0, so a value of 100 lasts 400 ticks.
                        int newValue = tag.getInt(string) - 1;
                        if (newValue <= 0) {
                            keysToRemove.add(string);
                        } else {
                            tag.putInt(string, newValue);
                        }
                    }
                }
                for (String string : keysToRemove) {
                    tag.remove(string);
                }
            }
        }
    }

    /**
     * Advances the day timer by one and reports whether a full day has elapsed.
     * {@code "corpseCollectorDayTimer"} counts the 1200-tick intervals passed in the current
     * day; 20 of them make a day.
     */
    private static boolean incrementDayTimer(CompoundTag tag) {
        // With 19 stored, this reaches 20, resets to 0 and reports a new day; a day therefore
        // spans 20 × 1200 = 24000 of the entity's own ticks.
        int dayTimer = tag.getInt("corpseCollectorDayTimer") + 1;
        if (dayTimer >= 20) {
            tag.putInt("corpseCollectorDayTimer", 0);
            return true;
        }
        tag.putInt("corpseCollectorDayTimer", dayTimer);
        return false;
    }

    /**
     * The sequence used to judge the death increment and permanent roll. A body that is mid-
     * memory-recovery (the reincarnation-adder flag is set) counts as seq-4.
     */
    private static int effectiveDeathSequence(LivingEntity living) {
        // A recovering body at sequence 9 still counts as 4, so it gets the 0.1 death step and can
        // roll for permanent death.
        if (living.getPersistentData().getBoolean("corpseCollectorReincarnationSequenceAdder")) {
            return 4;
        }
        return BeyonderUtil.getSequence(living);
    }

    /**
     * True-death deltas: a fixed step added to the true-death chance on every death at
     * sequences 4 to 0; other sequences add nothing.
     */
    private static double perDeathIncrement(int sequence) {
        // For example, a death at sequence 3 adds 0.07, so a chance of 0.2 becomes 0.27.
        return switch (sequence) {
            case 4 -> 0.1;
            case 3 -> 0.07;
            case 2 -> 0.03;
            case 1 -> 0.015;
            case 0 -> 0.005;
            default -> 0.0;
        };
    }

    /** The new true-death chance after one more death at the player's current tier, clamped to 1. */
    public static double getIncrementedDeathChance(LivingEntity living) {
        double current = living.getPersistentData().getDouble("corpseCollectorTrueDeathChance");
        // The result is clamped, e.g. 0.95 at sequence 4 gives min(1.0, 1.05) = 1.0.
        return Math.min(1.0, current + perDeathIncrement(effectiveDeathSequence(living)));
    }

    /**
     * The permanent-death roll odds: the stored true-death chance
     * {@code "corpseCollectorTrueDeathChance"}, clamped to [0, 1]. Only sequences 4 to 0
     * roll; every other sequence gets 0.
     */
    public static double getPermanentDeathChance(LivingEntity living) {
        int sequence = effectiveDeathSequence(living);
        // Sequences outside 0 to 4 return 0 even when a chance is stored, e.g. sequence 5 never
        // rolls.
        if (sequence < 0 || sequence > 4) {
            return 0;
        }
        double stored = living.getPersistentData().getDouble("corpseCollectorTrueDeathChance");
        // Clamps both ends, so a stored value below 0 rolls as 0 and one above 1 rolls as 1.
        return Math.min(Math.max(stored, 0), 1.0);
    }

    /**
     * Drops every piece of equipment a mob is wearing or holding, then clears that slot so
     * nothing duplicates.
     */
    public static void dropAllMobEquipment(Mob mob) {
        // Goes through every EquipmentSlot, both hands and all armour slots.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                // A copy is dropped before the slot is emptied, so the stack ends up only on the
                // ground.
                mob.spawnAtLocation(stack.copy());
                mob.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Removes every equipped Curios item via {@link #takeAllCurios} and drops it on the ground
     * at the player's position.
     */
    public static void dropAllCurios(ServerPlayer player) {
        for (ItemStack stack : takeAllCurios(player)) {
            player.drop(stack, false);
        }
    }

    /**
     * Pulls every equipped Curios item out of the player's curio slots, clears those slots and
     * returns copies of the items. Returns an empty list when the player has no curios inventory.
     */
    public static List<ItemStack> takeAllCurios(net.minecraft.server.level.ServerPlayer player) {
        List<ItemStack> taken = new ArrayList<>();
        // When the player has no curios inventory, the callback never runs and the list stays
        // empty.
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            for (top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler stacksHandler : handler.getCurios().values()) {
                top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler stacks = stacksHandler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    net.minecraft.world.item.ItemStack stack = stacks.getStackInSlot(i);
                    if (!stack.isEmpty()) {
                        taken.add(stack.copy());
                        // Each slot is emptied right after its copy is taken, so the items are not
                        // both dropped and still worn.
                        stacks.setStackInSlot(i, net.minecraft.world.item.ItemStack.EMPTY);
                    }
                }
            }
        });
        return taken;
    }

    /**
     * Picks a random fallback destination within ~10,000 blocks of the overworld spawn on each
     * axis, with a surface Y kept above the world's minimum build height.
     */
    public static BlockPos findSafeOverworldPosition(LivingEntity entity, ServerLevel overworld) {
        BlockPos spawn = overworld.getSharedSpawnPos();
        // ±10,000 blocks on each axis; x and z may land in opposite directions from spawn.
        int x = spawn.getX() + (int) BeyonderUtil.getRandomInRange(10000.0F);
        int z = spawn.getZ() + (int) BeyonderUtil.getRandomInRange(10000.0F);
        // Load the destination chunk before probing the surface.
        overworld.getChunk(x >> 4, z >> 4);
        int y = (int) BeyonderUtil.findSurfaceY(entity, x, z, Level.OVERWORLD);
        // Y is kept at least one above the minimum build height, e.g. -63 in a world whose floor
        // is -64.
        return new BlockPos(x, Math.max(y, overworld.getMinBuildHeight() + 1), z);
    }

    @Override
    public String getID() {
        // A fixed identifier returned to the event system for this layer.
        return "CorpseCollectorEventID";
    }
}
