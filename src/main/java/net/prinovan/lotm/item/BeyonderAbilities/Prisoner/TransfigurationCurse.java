/*
 * Turns non-allied living entities into livestock morphs for a fixed number of ticks, as a
 * Prisoner ability item. At sequence numbers above 2, each use fires a one-shot scream over a
 * forward cone. At 2 or below, each use toggles a "transfiguringGaze" flag and registers gazeTick
 * on the event manager's regular loop, which catches one looked-at entity every 5 ticks. A
 * victim's state lives in its persistent data (timer, animal id, damage taken), and transfigure
 * registers transfigurationTick to count the timer down and call revert. transfiguredHurt and
 * transfiguredCannotAttack read the same tags to end the effect early on damage and to block a
 * transfigured player's attacks.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class TransfigurationCurse extends SimpleAbilityItem {
    public TransfigurationCurse(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 3, 250, 600);
    }

    /** Switching the gaze off is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isGazing(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Turning the gaze off uses only the canUseAbility check, not checkAll, and charges
        // neither spirituality nor cooldown.
        if (isGazing(entity)) {
            if (!BeyonderUtil.canUseAbility(entity, ItemInit.TRANSFIGURATION_CURSE.get())) return InteractionResult.FAIL;
            // The client returns before any state change, so the flag and the loop registration
            // are only ever changed on the server.
            if (level.isClientSide()) return InteractionResult.PASS;
            deactivateGaze(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;

        // Lower sequence numbers are stronger, so 2, 1 and 0 get the toggle and every other
        // sequence falls through to the scream. Activation charges spirituality and cooldown once;
        // the running cost is charged in gazeTick.
        if (BeyonderUtil.getSequence(entity) <= 2) {
            activateGaze(entity);
            useSpirituality(entity);
            addCooldown(entity);
            return InteractionResult.SUCCESS;
        }
        return scream(level, entity);
    }

    // ────────────────────────────────────────────────────────────────────
    // Base form (scream)
    // ────────────────────────────────────────────────────────────────────

    private InteractionResult scream(Level level, LivingEntity caster) {
        // Worked values: sequence 3 gives 300 + 0 = 300 ticks (15 s), and sequence 4 gives 300 -
        // 100 = 200 ticks.
        int duration = 300 + (3 - BeyonderUtil.getSequence(caster)) * 100;
        Vec3 look = caster.getLookAngle();
        int caught = 0;
        int shrugged = 0;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, 12)) {
            if (target == caster || !target.isAlive()) continue;
            // 144 is 12 squared, so this keeps the radius at 12 blocks around the caster.
            if (target.distanceToSqr(caster) > 144) continue;
            Vec3 toTarget = target.position().subtract(caster.position());
            // Entities standing on the caster's own position have no usable direction and are
            // skipped before the normalize.
            if (toTarget.lengthSqr() < 0.0001) continue;
            // Both vectors are unit length, so the dot product is the cosine of the angle.
            // Straight ahead gives 1, a right angle gives 0, and the 0.5 cut keeps targets within
            // 60 degrees of the look direction.
            if (toTarget.normalize().dot(look) < 0.5) continue;
            // Refused targets are counted only so the caster gets the right message below; they
            // are not changed.
            if (!canBeTransfigured(caster, target)) {
                shrugged++;
                continue;
            }
            transfigure(target, duration);
            caught++;
        }

        // Nobody stood in the cone, so the call fails without particles, sound, spirituality cost
        // or cooldown.
        if (caught == 0 && shrugged == 0) {
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal("Nothing in front of you is listening.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // If some entities refused, the message says whether all of them did or only part of them
        // did.
        if (caster instanceof Player player && shrugged > 0) {
            player.displayClientMessage(Component.literal(caught == 0
                    ? "The scream goes through them and finds nothing to take hold of."
                    : "Not all of them were small enough to change.").withStyle(ChatFormatting.RED), true);
        }
        // Effects play once anyone stood in the cone, even if every target refused. Spirituality
        // and cooldown are charged only after the caught == 0 return below.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, caster.getX(), caster.getEyeY(), caster.getZ(), 30, 0.5, 0.4, 0.5, 0.08);
            serverLevel.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.6F, 2.0F);
        }
        if (caught == 0) {
            return InteractionResult.FAIL;
        }
        useSpirituality(caster);
        addCooldown(caster);
        return InteractionResult.SUCCESS;
    }

    // ────────────────────────────────────────────────────────────────────
    // Gaze form (Sequence 2 and below, toggle)
    // ────────────────────────────────────────────────────────────────────

    public static boolean isGazing(LivingEntity entity) {
        // getBoolean gives false for a missing key, so an entity that never toggled reads as not
        // gazing.
        return entity.getPersistentData().getBoolean("transfiguringGaze");
    }

    private static void activateGaze(LivingEntity caster) {
        // The flag is what gazeTick checks on every tick; clearing it anywhere makes the tick
        // remove itself from the loop.
        caster.getPersistentData().putBoolean("transfiguringGaze", true);
        EventManager.addToRegularLoop(caster, EFunctions.TRANSFIGURATION_GAZE.get());
        if (caster.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, caster.getX(), caster.getEyeY(), caster.getZ(), 20, 0.4, 0.3, 0.4, 0.05);
            serverLevel.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.5F, 2.0F);
        }
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You stop screaming it. Now you only have to look.")
                    .withStyle(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        }
    }

    public static void deactivateGaze(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        // Because of this early return, repeat calls do nothing and print no second "You close
        // it." message.
        if (!tag.getBoolean("transfiguringGaze")) return;
        tag.putBoolean("transfiguringGaze", false);
        EventManager.removeFromRegularLoop(caster, EFunctions.TRANSFIGURATION_GAZE.get());
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You close it.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * The standing gaze: drains spirituality every second, and every 5 ticks the single entity the caster is looking at closely enough is turned into livestock, at an extra cost per target caught.
     */
    public static void gazeTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        // Something cleared the flag without deregistering, so the tick removes itself here.
        if (!isGazing(caster)) {
            EventManager.removeFromRegularLoop(caster, EFunctions.TRANSFIGURATION_GAZE.get());
            return;
        }
        if (!BeyonderUtil.canUseAbility(caster, ItemInit.TRANSFIGURATION_CURSE.get())) {
            deactivateGaze(caster);
            return;
        }
        // The drain runs on the caster's own tickCount, once every 20 ticks, at 30 spirituality
        // each time. If fewer than 30 remain at that moment, the gaze shuts off instead of
        // charging.
        if (caster.tickCount % 20 == 0) {
            if (BeyonderUtil.getSpirituality(caster) < 30) {
                deactivateGaze(caster);
                if (caster instanceof Player player) {
                    player.displayClientMessage(Component.literal("There is nothing left in you to look with.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(caster, 30);
        }
        // Target scans run only when tickCount is a multiple of 5, which is four times a second.
        if (caster.tickCount % 5 != 0) return;
        int sequence = BeyonderUtil.getSequence(caster);
        // Range grows with strength: sequence 2 gives 20 blocks, 1 gives 26, and 0 gives 32.
        LivingEntity target = gazedAt(caster, 20 + 6 * (2 - sequence));
        if (target == null) return;
        // Skipping entities that are already transfigured stops a steady gaze from re-rolling the
        // animal, resetting the timer or charging again.
        if (isTransfigured(target)) return;
        if (!canBeTransfigured(caster, target)) return;
        // A caster who has less than 120 simply misses this catch; the gaze stays on.
        if (BeyonderUtil.getSpirituality(caster) < 120) return;
        BeyonderUtil.useSpirituality(caster, 120);
        // At sequence 2 this lasts 400 ticks, and at sequence 0 it lasts 600.
        transfigure(target, 300 + (3 - sequence) * 100);
        if (caster.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.4F, 2.0F);
        }
    }

    @Nullable
    private static LivingEntity gazedAt(LivingEntity caster, double range) {
        // The bound starts at range squared (400 for range 20), and each accepted candidate lowers
        // it to its own distance. The result is therefore the nearest entity that passes every
        // check, and on a tie the later one wins.
        LivingEntity best = null;
        double bestDistance = range * range;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, (float) range)) {
            if (target == caster || !target.isAlive()) continue;
            double distance = target.distanceToSqr(caster);
            if (distance > bestDistance) continue;
            // The cheap distance test runs first; the look test and the line-of-sight raycast only
            // run for candidates that are still closer.
            if (!BeyonderUtil.isLookingAt(caster, target, 12)) continue;
            if (!caster.hasLineOfSight(target)) continue;
            best = target;
            bestDistance = distance;
        }
        return best;
    }

    // ────────────────────────────────────────────────────────────────────
    // Shared
    // ────────────────────────────────────────────────────────────────────

    /**
     * Refused by mentally immune or conceptualized targets, and by targets of a stronger (lower-numbered) sequence than the caster.
     */
    public static boolean canBeTransfigured(LivingEntity caster, LivingEntity target) {
        // A sequence-3 caster is refused by a sequence-2 target (2 < 3), but can change targets at
        // sequence 3 or higher numbers.
        if (BeyonderUtil.getSequence(target) < BeyonderUtil.getSequence(caster)) return false;
        if (BeyonderUtil.isMentallyImmune(target)) return false;
        return !Conceptualization.isConceptualized(target);
    }

    public static boolean isTransfigured(LivingEntity entity) {
        // getInt gives 0 for a missing key. A timer of 0 also reads as not transfigured, even
        // while the animal tag waits for the next tick to revert it.
        return entity.getPersistentData().getInt("transfiguredTimer") > 0;
    }

    @Nullable
    private static EntityType<?> animalOf(LivingEntity entity) {
        String id = entity.getPersistentData().getString("transfiguredAnimal");
        // The stored id is the string form of EntityType.getKey written by transfigure, so parsing
        // it gives back the same key.
        return id.isEmpty() ? null : BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
    }

    /**
     * Turn the target into a random livestock animal for {@code duration} ticks.
     */
    public static void transfigure(LivingEntity target, int duration) {
        // nextInt(5) picks each of the five animals with equal chance.
        EntityType<?>[] herd = {EntityType.PIG, EntityType.SHEEP, EntityType.COW, EntityType.CHICKEN, EntityType.RABBIT};
        transfigure(target, duration, herd[target.getRandom().nextInt(herd.length)]);
    }

    public static void transfigure(LivingEntity target, int duration, EntityType<?> animal) {
        CompoundTag tag = target.getPersistentData();
        // Calling this on a target that is already transfigured overwrites both the timer and the
        // animal, which restarts the duration.
        tag.putInt("transfiguredTimer", duration);
        tag.putString("transfiguredAnimal", EntityType.getKey(animal).toString());
        // Any current morph is removed first so the animal morph replaces it rather than stacking
        // on it.
        if (MorphUtil.hasMorph(target)) {
            MorphUtil.unmorph(target);
        }
        MorphUtil.morph(target, animal, false);
        // From here on, transfigurationTick owns the countdown and the call to revert.
        EventManager.addToRegularLoop(target, EFunctions.TRANSFIGURATION_TICK.get());

        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 25, 0.4, 0.5, 0.4, 0.05);
        }
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("Something screams where you cannot hear it, and you are not a person any more.")
                    .withStyle(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        }
    }

    public static void revert(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The guard is on the animal tag, so calling this again after a revert does nothing.
        if (!tag.contains("transfiguredAnimal")) return;
        // The animal is read before the tags are removed, because animalOf reads the tag that the
        // next lines delete.
        EntityType<?> animal = animalOf(entity);
        tag.remove("transfiguredTimer");
        tag.remove("transfiguredAnimal");
        tag.remove("transfiguredDamageTaken");

        // The entity is unmorphed only if it still wears that same animal, so a different morph
        // applied since then is left in place.
        if (animal != null && MorphUtil.isMorphedAs(entity, animal)) {
            MorphUtil.unmorph(entity);
        }
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(), 20, 0.3, 0.4, 0.3, 0.02);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You are yourself again.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    public static void transfigurationTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        // Entities without the animal tag are ignored, whatever registered them.
        if (!tag.contains("transfiguredAnimal")) return;
        int timer = tag.getInt("transfiguredTimer");
        // The timer is read before it is decremented. A duration of 300 counts 300 down to 1 over
        // 300 calls, and the 301st call sees 0 and reverts.
        if (timer <= 0) {
            revert(entity);
            return;
        }
        tag.putInt("transfiguredTimer", timer - 1);
        // A player gets the message on whole seconds: a timer of 300 shows "15 seconds" and a
        // timer of 20 shows "1 seconds".
        if (entity instanceof Player player && timer % 20 == 0) {
            player.displayClientMessage(Component.literal("You are still not a person. " + (timer / 20) + " seconds.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        // One particle every 10 ticks marks a transfigured entity for anyone watching.
        if (timer % 10 == 0 && entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
        }
    }

    /**
     * Reverts the transfiguration once the damage taken while transfigured reaches the victim's max health.
     */
    public static void transfiguredHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Damage counts only while the timer is still above 0.
        if (entity.level().isClientSide() || !isTransfigured(entity)) return;
        CompoundTag tag = entity.getPersistentData();
        // getFloat gives 0 at first, so hits add up across events. With 20 max health, hits of 8,
        // 8 and 4 reach 20 on the third hit and revert.
        float taken = tag.getFloat("transfiguredDamageTaken") + event.getAmount();
        tag.putFloat("transfiguredDamageTaken", taken);
        if (taken < entity.getMaxHealth()) return;
        revert(entity);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("They beat the shape off you.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * AttackEntityEvent fires only for players, so only transfigured players are blocked here.
     */
    public static void transfiguredCannotAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isTransfigured(player)) return;
        // Canceling the event stops the melee hit itself. The message is throttled to ticks that
        // are multiples of 20 so repeated swings do not flood the action bar.
        event.setCanceled(true);
        if (player.tickCount % 20 == 0) {
            player.displayClientMessage(Component.literal("An animal cannot do that.").withStyle(ChatFormatting.RED), true);
        }
    }

    // ────────────────────────────────────────────────────────────────────
    // Item presentation
    // ────────────────────────────────────────────────────────────────────

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The sequence comes from client-side cached data, so the gaze line shows only when the
        // local player's sequence is 2 or lower.
        int sequence = ClientSequenceData.getCurrentSequence();
        tooltipComponents.add(Component.literal("Use to let out a scream that turns everything hostile in front of you into livestock. They can use no ability, none of their passives answer, and they have nothing to strike with."));
        if (sequence <= 2) {
            tooltipComponents.add(Component.literal("At Sequence 2 this becomes a toggle instead: upon use, enable or disable your gaze, and anyone you look at is turned into livestock. Costs spirituality every second and more for each target caught.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        // The 250 and 30 shown here are literal strings that are not read from the constructor
        // arguments, so a change to the cost or cooldown must be repeated here.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("250").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        baseHoverText(itemStack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() makes a new component for the styling instead of restyling the one returned by
        // super.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity nearbyEntity) {
        // The 12-block cutoff matches the scream radius. A null nearby entity yields 0 instead of
        // throwing.
        if (nearbyEntity != null && nearbyEntity.distanceTo(livingEntity) <= 12) return 70;
        return 0;
    }
}
