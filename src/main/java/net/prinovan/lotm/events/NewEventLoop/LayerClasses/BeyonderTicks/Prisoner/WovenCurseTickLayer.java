/*
 * Drives an active woven curse on one living entity, server side only, once per living tick. Each
 * call reads the curse set, reactions, power, sequence and owner through CurseWeaver and counts
 * down "wovenCurseTimer" in the entity's persistent data. It then fires every present curse on its
 * own interval, taken from the entity's tickCount. Several helpers share that tag for tether
 * anchors, the teleport anchor and the ability lock. Damage goes through hurt so that a living
 * owner is credited. When the timer runs out or the set is empty, endCurse hands cleanup to
 * CurseWeaver.clear.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.Curses.CurseReaction;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import net.prinovan.lotm.util.ModifierIds;

/**
 * Runs the Woven Curses each tick: applies the conditions and reactions while the
 * curse is active, and cleans everything up when it expires.
 */
public class WovenCurseTickLayer implements IFunction {
    /**
     * Per-tick entry point; the early return for expired curses comes before any effect, so
     * cleanup and effects never run in the same tick.
     */
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Effects, damage and tag writes happen only on the logical server, so client ticks must
        // not touch the countdown.
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt("wovenCurseTimer");
        EnumSet<CurseEffect> curses = CurseWeaver.cursesOn(living);
        // Checked before the decrement, so a timer of 1 still gets one full tick of effects and
        // the curse ends on the next tick, when it reads 0.
        if (timer <= 0 || curses.isEmpty()) {
            endCurse(living, tag, curses);
            return;
        }

        // The local timer keeps the pre-decrement value, which the BLINDNESS and SILENCE cycles
        // below use as their clock.
        tag.putInt("wovenCurseTimer", timer - 1);
        EnumSet<CurseReaction> reactions = CurseWeaver.reactionsOn(living);
        int power = CurseWeaver.powerOn(living);
        int seq = CurseWeaver.sequenceOn(living);
        // The step from CurseWeaver is added to most effect amplifiers, so the curse hits harder
        // as step grows.
        int step = CurseWeaver.amplifierStepFor(seq);
        LivingEntity owner = CurseWeaver.ownerOf(living);
        // Every interval below is tickCount modulo N; 60-tick effects refreshed each 40 ticks
        // overlap by 20, so they never lapse between refreshes.
        int tick = living.tickCount;

        // ---------------------------------------------------------------------------------------------- BODY --
        boolean thermalShock = reactions.contains(CurseReaction.THERMAL_SHOCK);
        boolean rot = reactions.contains(CurseReaction.ROT_OF_THE_CONDEMNED);

        // The amplifier is 1 + step, so step 0 gives Weakness II.
        if (curses.contains(CurseEffect.WEAKNESS) && tick % 40 == 0) {
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1 + step, false, false));
        }
        if (curses.contains(CurseEffect.SLOWNESS) && tick % 40 == 0) {
            // LEADFOOT raises the base amplifier from 1 to 3 before the step is added.
            int amp = reactions.contains(CurseReaction.LEADFOOT) ? 3 : 1;
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, amp + step, false, false));
        }
        if (curses.contains(CurseEffect.MINING_FATIGUE) && tick % 40 == 0) {
            living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 2 + step, false, false));
        }
        if (curses.contains(CurseEffect.HUNGER)) {
            if (tick % 40 == 0) {
                living.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, step, false, false));
            }
            boolean famine = reactions.contains(CurseReaction.FAMINE);
            // Only players lose food, clamped at 0; FAMINE halves the drain interval from 40 to 20
            // ticks.
            if (tick % (famine ? 20 : 40) == 0 && living instanceof Player player) {
                player.getFoodData().setFoodLevel(Math.max(0, player.getFoodData().getFoodLevel() - 1));
                // Under FAMINE, a player owner eats 1 food with a 0.4 saturation modifier for each
                // point drained.
                if (famine && owner instanceof Player op) {
                    op.getFoodData().eat(1, 0.4f);
                }
            }
        }
        if (curses.contains(CurseEffect.DECAY) && tick % 60 == 0) {
            // Damage is power / 6 with a floor of 1, e.g. power 30 gives 5 and power 3 gives 1
            // instead of 0.5.
            hurt(living, owner, Math.max(1f, power / 6f));
        }
        if (curses.contains(CurseEffect.POISON) && tick % 40 == 0) {
            // ROT_OF_THE_CONDEMNED replaces the poison effect with direct damage, using the same
            // formula as DECAY.
            if (rot) {
                hurt(living, owner, Math.max(1f, power / 6f));
            } else {
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, step, false, false));
            }
        }
        // Ignition lasts 4 seconds (80 ticks) and is renewed every 80 ticks, so the fire is topped
        // up about as it burns out.
        if (curses.contains(CurseEffect.BURNING) && !thermalShock && tick % 80 == 0) {
            living.igniteForSeconds(4);
        }
        if (curses.contains(CurseEffect.FREEZING) && !thermalShock) {
            // Adds 6 frozen ticks per tick, capped at 60 past the freeze threshold; with a
            // threshold of 140 it builds to 200 and holds there.
            living.setTicksFrozen(Math.min(living.getTicksRequiredToFreeze() + 60, living.getTicksFrozen() + 6));
            if (tick % 40 == 0) {
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, step, false, false));
            }
            // ENTOMBED also roots the target through forceStopMoving every 80 ticks.
            if (reactions.contains(CurseReaction.ENTOMBED) && tick % 80 == 0) {
                BeyonderUtil.forceStopMoving(living, 30);
            }
        }
        // This fires for the reaction alone; it does not check for the BURNING or FREEZING curses.
        // The damage is power * 0.45 with a floor of 2, e.g. power 20 gives 9.
        if (thermalShock && tick % 100 == 0) {
            // Burning and freezing cancel out into a burst of damage.
            living.clearFire();
            living.setTicksFrozen(0);
            hurt(living, owner, Math.max(2f, power * 0.45f));
        }
        if (curses.contains(CurseEffect.FATIGUE)) {
            // Sprinting is cancelled every tick; players also take 2 exhaustion each second.
            if (living.isSprinting()) {
                living.setSprinting(false);
            }
            if (tick % 20 == 0 && living instanceof Player player) {
                player.causeFoodExhaustion(2f);
            }
        }
        if (curses.contains(CurseEffect.WITHERING) && tick % 40 == 0) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1 + step, false, false));
        }
        if (curses.contains(CurseEffect.VENOM)) {
            if (tick % 40 == 0) {
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1 + step, false, false));
            }
            // One extra damage each second at or below 20% health, e.g. 4 health or less on a
            // 20-health target.
            if (tick % 20 == 0 && living.getHealth() <= living.getMaxHealth() * 0.2f) {
                hurt(living, owner, 1f);
            }
            // DELIRIUM picks awe or frenzy for 40 ticks with equal odds.
            if (reactions.contains(CurseReaction.DELIRIUM) && tick % 40 == 0) {
                if (living.getRandom().nextBoolean()) {
                    BeyonderUtil.applyAwe(living, 40);
                } else {
                    BeyonderUtil.applyFrenzy(living, 40);
                }
            }
        }
        if (curses.contains(CurseEffect.LEECHING) && tick % 20 == 0) {
            // The owner heals the nominal steal amount, power / 12 with a floor of 1, not whatever
            // hurt actually removed.
            float steal = Math.max(1f, power / 12f);
            hurt(living, owner, steal);
            if (owner != null && owner.isAlive()) {
                owner.heal(steal);
            }
        }

        // ---------------------------------------------------------------------------------------------- MIND --
        if (curses.contains(CurseEffect.DARKNESS) && tick % 40 == 0) {
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
        }
        if (curses.contains(CurseEffect.BLINDNESS)) {
            // Without TOTAL_ECLIPSE, blindness is only reapplied while timer / 80 is odd, e.g.
            // timer 80 to 159. That gives alternating 80-tick sighted and blinded windows, though
            // an earlier 60-tick effect may linger.
            boolean holes = !reactions.contains(CurseReaction.TOTAL_ECLIPSE)
                    && (timer / 80) % 2 == 0;
            if (!holes && tick % 40 == 0) {
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
            }
        }
        if (curses.contains(CurseEffect.CONFUSION) && tick % 40 == 0) {
            living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, false));
        }
        if (curses.contains(CurseEffect.INSTABILITY)) {
            boolean unmoored = reactions.contains(CurseReaction.UNMOORED);
            // UNMOORED halves the interval from 60 to 30; one of the eight listed effects is
            // chosen uniformly and lasts 80 ticks at amplifier step.
            if (tick % (unmoored ? 30 : 60) == 0) {
                List<Holder<MobEffect>> roll = List.of(
                        MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN, MobEffects.WEAKNESS,
                        MobEffects.CONFUSION, MobEffects.HUNGER, MobEffects.BLINDNESS, MobEffects.POISON,
                        MobEffects.LEVITATION);
                living.addEffect(new MobEffectInstance(roll.get(living.getRandom().nextInt(roll.size())), 80, step, false, false));
            }
            if (unmoored && tick % 40 == 0) {
                // Jitters yaw by up to 60 degrees either way and pitch by up to 30, with pitch
                // clamped to the valid range of -90 to 90.
                living.setYRot(living.getYRot() + (living.getRandom().nextFloat() - 0.5f) * 120f);
                living.setXRot(Math.max(-90f, Math.min(90f, living.getXRot()
                        + (living.getRandom().nextFloat() - 0.5f) * 60f)));
            }
        }
        if (curses.contains(CurseEffect.CHAOS) && tick % 60 == 0) {
            // Each of awe (60), frenzy (60) and stun (30) has a one-in-three chance.
            int roll = living.getRandom().nextInt(3);
            if (roll == 0) {
                BeyonderUtil.applyAwe(living, 60);
            } else if (roll == 1) {
                BeyonderUtil.applyFrenzy(living, 60);
            } else {
                BeyonderUtil.applyStun(living, 30);
            }
        }
        if (curses.contains(CurseEffect.SILENCE)) {
            // VERDICT rewrites the lock to 20 every tick, so it never lapses. In the other branch,
            // Math.max keeps any longer lock already in the tag.
            if (reactions.contains(CurseReaction.VERDICT)) {
                tag.putInt("unableToUseAbility", 20);
            } else if (timer % 120 < 60) {
                // Lapses: abilities are only locked for half of each 120-tick cycle.
                tag.putInt("unableToUseAbility", Math.max(tag.getInt("unableToUseAbility"), 5));
            }
        }
        if (curses.contains(CurseEffect.DOOM) && tick % 20 == 0) {
            // Mental damage (power / 3, floor 1) needs an owner as its source, but the sanity loss
            // of 2 applies either way.
            if (owner != null) {
                BeyonderUtil.applyMentalDamage(owner, living, Math.max(1f, power / 3f));
            }
            SanityUtil.decreaseSanity(living, 2);
        }

        // --------------------------------------------------------------------------------------------- FORTUNE --
        if (reactions.contains(CurseReaction.POWDERKEG) && tick % 200 == 0) {
            CurseEvents.detonate(living);
        }
        if (curses.contains(CurseEffect.MISFORTUNE) && tick % 120 == 0) {
            // A roll of 0 against a non-player or an empty main hand fails the first test and
            // falls through to the mob-drawing branch.
            int roll = living.getRandom().nextInt(3);
            if (roll == 0 && living instanceof Player player && !player.getMainHandItem().isEmpty()) {
                // The stack is copied before the hand is emptied, so the dropped item is
                // independent of the slot contents.
                ItemStack held = player.getMainHandItem().copy();
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                player.drop(held, false);
            } else if (roll == 1) {
                // The entity is both source and target here, so the owner gets no credit; damage
                // is power / 4 with a floor of 2.
                living.hurt(BeyonderUtil.genericSource(living, living), Math.max(2f, power / 4f));
            } else {
                drawMobs(living, 24);
            }
        }
        if (curses.contains(CurseEffect.THE_HUNTED) && tick % 40 == 0) {
            drawMobs(living, 48);
        }

        // ---------------------------------------------------------------------------------------------- SPACE --
        if (CurseWeaver.isTethered(living)) {
            tether(living, tag, tick);
        }
        if (curses.contains(CurseEffect.TELEPORTATION) && tick % 100 == 0) {
            // RUBBER_BAND returns the entity to the anchor coordinates stored in the tag.
            // Otherwise randomTeleport is tried within 8 blocks on X and Z at the current height.
            if (reactions.contains(CurseReaction.RUBBER_BAND)) {
                double x = tag.getDouble("wovenCurseAnchorX");
                double y = tag.getDouble("wovenCurseAnchorY");
                double z = tag.getDouble("wovenCurseAnchorZ");
                living.teleportTo(x, y, z);
            } else {
                double ox = (living.getRandom().nextDouble() - 0.5) * 16;
                double oz = (living.getRandom().nextDouble() - 0.5) * 16;
                living.randomTeleport(living.getX() + ox, living.getY(), living.getZ() + oz, true);
            }
        }

        // --------------------------------------------------------------------------------------------- GEAR --
        if (curses.contains(CurseEffect.RUST) && tick % 20 == 0) {
            // wearEquipment returns how many items were worn, so DEVOURING_RUST heals per item.
            // For example, 4 items at power 32 heal 4 * 2 = 8.
            int worn = wearEquipment(living, 2);
            if (worn > 0 && reactions.contains(CurseReaction.DEVOURING_RUST) && owner != null && owner.isAlive()) {
                owner.heal(worn * Math.max(0.5f, power / 16f));
            }
        }
        if (curses.contains(CurseEffect.BRITTLENESS) && tick % 20 == 0) {
            // Each damageable equipped item loses 6 durability per second, or 12 with
            // TERMINAL_WEAR.
            wearEquipment(living, reactions.contains(CurseReaction.TERMINAL_WEAR) ? 12 : 6);
        }
        if (curses.contains(CurseEffect.UNMAKING) && tick % 120 == 0) {
            unmakeOne(living);
        }

        // Called every tick; the method itself limits the work to every 40th tick.
        armourPenalty(living, curses, reactions, tick);

        // A faint particle trail while the curse is active.
        if (tick % 10 == 0 && living.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, living.getX(), living.getY() + living.getBbHeight() * 0.6,
                    living.getZ(), 1, 0.3, 0.4, 0.3, 0.01);
        }
    }

    /**
     * Applies every tether anchor in the entity's dimension on its own. Within 100 blocks nothing
     * happens; from 100 to 150 the entity is pulled inward; past 150 it is snapped back to 100.
     */
    private void tether(LivingEntity living, CompoundTag tag, int tick) {
        // Only anchors in this dimension count.
        ListTag anchors = tag.getList("wovenCurseTetherAnchors", 10);
        if (anchors.isEmpty()) {
            return;
        }
        // The dimension key string must match each anchor's "dim" exactly for that anchor to
        // count.
        String dim = living.level().dimension().location().toString();
        Vec3 position = living.position();
        Vec3 farthest = null;
        double farthestDistance = 0;
        for (int i = 0; i < anchors.size(); i++) {
            CompoundTag anchor = anchors.getCompound(i);
            if (!anchor.getString("dim").equals(dim)) {
                continue;
            }
            Vec3 there = new Vec3(anchor.getDouble("x"), anchor.getDouble("y"), anchor.getDouble("z"));
            Vec3 delta = there.subtract(position);
            double distance = delta.length();
            // The farthest anchor is tracked before the 100-block check, so anchors in range can
            // still draw the particle line.
            if (distance > farthestDistance) {
                farthestDistance = distance;
                farthest = there;
            }
            if (distance <= 100) {
                continue;
            }
            // Unit vector from the entity toward the anchor, used both for the snap point and for
            // the pull.
            Vec3 pull = delta.scale(1.0 / distance);
            if (distance > 150) {
                // Past 150 blocks, snap back to 100 blocks from the anchor.
                Vec3 home = there.subtract(pull.scale(100));
                living.teleportTo(home.x, home.y, home.z);
                // Later anchors measure from the snapped position, not from where the entity was
                // before the teleport.
                position = home;
            } else {
                // Between 100 and 150 blocks, pull toward the anchor.
                double strength = Math.min(1.5, 0.04 + (distance - 100) * 0.015);
                living.setDeltaMovement(living.getDeltaMovement().add(pull.scale(strength)));
                // Marks the entity so the changed velocity is sent to the client; without it, a
                // player would not feel the pull.
                living.hurtMarked = true;
                if (tick % 20 == 0 && living instanceof Player player) {
                    player.displayClientMessage(Component.literal("The tether drags you back.").withStyle(ChatFormatting.DARK_PURPLE), true);
                }
            }
        }
        // Six dots 0.75 blocks apart reach 4.5 blocks toward the farthest anchor from mid-body;
        // the line is skipped within 0.5 blocks to avoid dividing by a near-zero length.
        if (farthest != null && tick % 10 == 0 && living.level() instanceof ServerLevel serverLevel) {
            // Particle line toward the farthest anchor.
            Vec3 toward = farthest.subtract(living.position());
            double length = toward.length();
            if (length > 0.5) {
                Vec3 step = toward.scale(1.0 / length);
                for (int i = 1; i <= 6; i++) {
                    Vec3 dot = living.position().add(0, living.getBbHeight() * 0.5, 0).add(step.scale(i * 0.75));
                    serverLevel.sendParticles(ParticleTypes.SOUL, dot.x, dot.y, dot.z, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Every 40 ticks, the fixed-ID modifier is removed and then rebuilt, so penalties never stack
     * and the value follows current wear.
     */
    private void armourPenalty(LivingEntity living, EnumSet<CurseEffect> curses, EnumSet<CurseReaction> reactions, int tick) {
        if (tick % 40 != 0) {
            return;
        }
        AttributeInstance armour = living.getAttribute(Attributes.ARMOR);
        if (armour == null) {
            return;
        }
        // Removal comes before the zero check, so a penalty disappears within 40 ticks once
        // CORROSION and SHATTERING are gone.
        armour.removeModifier(ModifierIds.of(CurseWeaver.ARMOUR_PENALTY_UUID));
        double penalty = 0;
        if (curses.contains(CurseEffect.CORROSION)) {
            penalty += 10;
        }
        if (curses.contains(CurseEffect.SHATTERING)) {
            // SHATTERING scales with average armour wear from 0 to 1. For example, CORROSION plus
            // SHATTERING at 0.5 wear gives 16, and RUIN doubles that to 32 armour removed.
            penalty += 12 * averageWear(living);
        }
        if (penalty <= 0) {
            return;
        }
        if (reactions.contains(CurseReaction.RUIN)) {
            penalty *= 2;
        }
        armour.addTransientModifier(new AttributeModifier(ModifierIds.of(CurseWeaver.ARMOUR_PENALTY_UUID), -penalty,
                AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Mean damage fraction over damageable armour slots only, e.g. a helmet at 0.25 and a
     * chestplate at 0.75 give 0.5; with nothing counted it returns 0.
     */
    private float averageWear(LivingEntity living) {
        float total = 0;
        int counted = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack stack = living.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamageableItem()) {
                total += (float) stack.getDamageValue() / stack.getMaxDamage();
                counted++;
            }
        }
        return counted == 0 ? 0 : total / counted;
    }

    /**
     * Walks every slot, including both hands, and returns how many damageable stacks it damaged,
     * not the durability removed; hurtAndBreak can break an item.
     */
    private int wearEquipment(LivingEntity living, int amount) {
        int worn = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamageableItem()) {
                stack.hurtAndBreak(amount, living, slot);
                worn++;
            }
        }
        return worn;
    }

    /**
     * Picks one damageable equipped item at random and removes 20% of its maximum durability.
     */
    private void unmakeOne(LivingEntity living) {
        List<EquipmentSlot> candidates = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamageableItem()) {
                candidates.add(slot);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        EquipmentSlot slot = candidates.get(living.getRandom().nextInt(candidates.size()));
        ItemStack stack = living.getItemBySlot(slot);
        // Integer division can round to 0, e.g. max 4 gives 80 / 100 = 0, so the floor of 1 keeps
        // every hit meaningful; max 250 gives 50.
        stack.hurtAndBreak(Math.max(1, stack.getMaxDamage() * 20 / 100), living, slot);
        if (living.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT, living.getX(), living.getY() + living.getBbHeight() * 0.5,
                    living.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /**
     * Makes every nearby mob except the entity itself and its allies target the entity.
     */
    private void drawMobs(LivingEntity living, double radius) {
        for (Mob mob : BeyonderUtil.getEntitiesNearby(living, Mob.class, radius)) {
            if (mob == living || BeyonderUtil.areAllies(mob, living)) {
                continue;
            }
            mob.setTarget(living);
        }
    }

    /**
     * A dead or missing owner falls back to the entity as its own damage source.
     */
    private void hurt(LivingEntity living, @Nullable LivingEntity owner, float amount) {
        LivingEntity source = owner != null && owner.isAlive() ? owner : living;
        living.hurt(BeyonderUtil.genericSource(source, living), amount);
    }

    /**
     * Runs both at expiry and when the curse set is empty. Reactions are read again here, before
     * CurseWeaver.clear runs.
     */
    private void endCurse(LivingEntity living, CompoundTag tag, EnumSet<CurseEffect> curses) {
        if (CurseWeaver.reactionsOn(living).contains(CurseReaction.TERMINAL_WEAR)) {
            // Block repairs for a while after the curse ends.
            tag.putLong("wovenCurseNoRepairUntil", living.level().getGameTime() + 6000L);
        }
        if (curses.contains(CurseEffect.SILENCE)) {
            // Releases the lock this layer kept refreshing while SILENCE was active.
            tag.putInt("unableToUseAbility", 0);
        }
        CurseWeaver.clear(living);
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("The weight comes off you.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Identifier under which this layer is known to the event loop.
     */
    @Override
    public String getID() {
        return "WovenCurseEventID";
    }
}
