package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.LightningEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientShouldntMovePacketS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.ScaleTypes;

public class MutationAuthorityChange extends SimpleAbilityItem {

    public MutationAuthorityChange(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed check returns FAIL and starts no cooldown.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        Mutation.toggle(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable mutating everything around you in your favour."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        boolean active = Mutation.isActive(livingEntity);
        // Nonzero only when using the ability would toggle it usefully: on when a target is
        // present, off when none is left.
        if (target != null && !active) return 45;
        if (target == null && active) return 60;
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    /**
     * The mutation authority. A toggle: while active the caster pays spirituality once a second to
     * flip the potion effects of nearby allies toward beneficial ones and those of non-allies toward
     * harmful ones, to turn ally afflictions into gifts, and to change nearby projectiles in the
     * caster's favour. Gifts are timers counted down by {@link #mutationTick}, which the caster and
     * gifted allies are enrolled into and which drops them once nothing is left running.
     */
    public static final class Mutation {
        /** While set, the caster shapes the world through {@link #casterTick}. */
        public static final String ACTIVE = "mutationAuthorityChange";
        /** Multiplier read by damage events and carried by every projectile turned by this mutation. */
        public static final String DAMAGE = "mutationDamageMultiplier";
        /** Ally gift: sustained swift flight — ticks remaining, and the multiplier itself. */
        public static final String SWIFT_FLIGHT = "mutationSwiftFlight";
        public static final String SWIFT_FLIGHT_SPEED = "mutationSwiftFlightSpeed";
        /** Ally gift: a temporary max sanity boost — ticks remaining, and the amount added. */
        public static final String MIND_BOOST = "mutationMindBoost";
        public static final String MIND_BOOST_AMOUNT = "mutationMindBoostAmount";
        /** Ally gift: the next beneficial, non-infinite effect granted doubles in length. */
        public static final String DOUBLE_BLESSING = "mutationDoubleBlessing";

        /** Harmful potion effect -> the beneficial effect it is flipped into. */
        private static final Map<Holder<MobEffect>, Holder<MobEffect>> TO_POSITIVE = new HashMap<>();
        /** Beneficial effect -> the harmful effect it is flipped into. */
        private static final Map<Holder<MobEffect>, Holder<MobEffect>> TO_NEGATIVE = new HashMap<>();

        /**
         * Only static members; never instantiated.
         */
        private Mutation() {
        }

        static {
            pair(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.MOVEMENT_SPEED);
            pair(MobEffects.DIG_SLOWDOWN, MobEffects.DIG_SPEED);
            pair(MobEffects.WEAKNESS, MobEffects.DAMAGE_BOOST);
            pair(MobEffects.POISON, MobEffects.REGENERATION);
            pair(MobEffects.BLINDNESS, MobEffects.NIGHT_VISION);
            pair(MobEffects.HUNGER, MobEffects.SATURATION);
            pair(MobEffects.UNLUCK, MobEffects.LUCK);
            pair(MobEffects.LEVITATION, MobEffects.SLOW_FALLING);
            pair(MobEffects.GLOWING, MobEffects.INVISIBILITY);
            pair(MobEffects.BAD_OMEN, MobEffects.HERO_OF_THE_VILLAGE);
            pair(MobEffects.CONFUSION, MobEffects.DAMAGE_RESISTANCE);
            // Harmful effects with no obvious counterpart still flip toward the nearest beneficial
            // approximation.
            TO_POSITIVE.put(MobEffects.DARKNESS, MobEffects.NIGHT_VISION);
            TO_POSITIVE.put(MobEffects.WITHER, MobEffects.REGENERATION);
            // Beneficial effects with no direct harmful twin flip toward the nearest harmful
            // approximation.
            TO_NEGATIVE.put(MobEffects.FIRE_RESISTANCE, MobEffects.WITHER);
            TO_NEGATIVE.put(MobEffects.WATER_BREATHING, MobEffects.POISON);
            TO_NEGATIVE.put(MobEffects.JUMP, MobEffects.MOVEMENT_SLOWDOWN);
            TO_NEGATIVE.put(MobEffects.HEALTH_BOOST, MobEffects.WITHER);
            TO_NEGATIVE.put(MobEffects.DOLPHINS_GRACE, MobEffects.MOVEMENT_SLOWDOWN);
        }

        /**
         * Registers both directions. The one-way entries below are added only in their own map.
         */
        private static void pair(Holder<MobEffect> negative, Holder<MobEffect> positive) {
            TO_POSITIVE.put(negative, positive);
            TO_NEGATIVE.put(positive, negative);
        }

        /** The range of the aura, which is also what a projectile's distance from the caster is measured by. */
        public static float range(LivingEntity caster) {
            // The aura range is this ability's damage value.
            return BeyonderUtil.getDamage(caster, ItemInit.MUTATION_AUTHORITY_CHANGE.get());
        }

        public static boolean isActive(@Nullable LivingEntity caster) {
            return caster != null && caster.getPersistentData().getBoolean(ACTIVE);
        }

        public static void toggle(LivingEntity caster) {
            if (caster.level().isClientSide()) return;
            CompoundTag persistentData = caster.getPersistentData();
            boolean active = !persistentData.getBoolean(ACTIVE);
            persistentData.putBoolean(ACTIVE, active);
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal("Mutation Turned " + (active ? "On" : "Off"))
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
            }
            // Only switching on enrols the caster. Switching off just clears the flag, and the
            // next tick drops the caster from the loop unless gifts are running.
            if (active) EventManager.addToRegularLoop(caster, EFunctions.MUTATION_AUTHORITY_CHANGE.get());
        }

        private static void stop(LivingEntity caster) {
            caster.getPersistentData().putBoolean(ACTIVE, false);
        }

        private static void enrol(LivingEntity living) {
            EventManager.addToRegularLoop(living, EFunctions.MUTATION_AUTHORITY_CHANGE.get());
        }

        /**
         * The single tick, run for the caster and for every ally holding a gift. Drops out of the
         * regular loop once neither applies any more.
         */
        public static void mutationTick(LivingEntity living) {
            if (living.level().isClientSide()) return;
            boolean blessed = blessingTick(living);
            // The gift countdown runs first and on every tick, so an ally's gifts expire even when
            // it is not casting. The && means casterTick runs only while the flag is set.
            boolean casting = isActive(living) && casterTick(living);
            // The entity stays enrolled while either side still runs. A caster that toggled off
            // but holds gifts keeps ticking until they expire.
            if (!blessed && !casting) {
                EventManager.removeFromRegularLoop(living, EFunctions.MUTATION_AUTHORITY_CHANGE.get());
            }
        }

        /** The caster's own side of the change. Returns true while it carries on. */
        private static boolean casterTick(LivingEntity caster) {
            // Losing the ability clears the flag; mutationTick then drops the caster unless gifts
            // are running.
            if (!BeyonderUtil.canUseAbility(caster, ItemInit.MUTATION_AUTHORITY_CHANGE.get())) {
                stop(caster);
                return false;
            }
            float range = range(caster);
            // For example, a range of 120 gives strength 1.5 and a range of 40 gives 0.5. A
            // negative range yields 0.
            float strength = Math.max(0, range / 80);
            // Projectiles are checked every 5 ticks, not only on the once-a-second beat.
            if (caster.tickCount % 5 == 0) changeProjectiles(caster, range, strength);
            // Between the once-a-second beats the caster stays in the loop without paying.
            if (caster.tickCount % 20 != 0) return true;

            // Spirituality is paid once a second; the effect flips below run on the same beat.
            int cost = BeyonderUtil.currentPathwayMatchesNoException(caster, BeyonderClassInit.SECRETSSUPPLICANT.get()) ? 400 : 600;
            // The cost is 400 on the caster's own pathway and 600 otherwise. Without enough
            // spirituality the mutation switches off and nothing is paid.
            if (BeyonderUtil.getSpirituality(caster) < cost) {
                stop(caster);
                return false;
            }
            BeyonderUtil.useSpirituality(caster, cost);
            for (LivingEntity ally : BeyonderUtil.getAlliesNearby(caster, range)) {
                // Distance is rechecked against range itself before anything is flipped.
                if (ally.distanceTo(caster) > range) continue;
                flipEffects(ally, TO_POSITIVE, strength);
                flipAfflictions(ally, range, strength);
            }
            for (LivingEntity enemy : BeyonderUtil.getNonAlliesNearby(caster, range)) {
                if (!enemy.isAlive() || enemy.distanceTo(caster) > range) continue;
                flipEffects(enemy, TO_NEGATIVE, strength);
            }
            return true;
        }

        /**
         * Every effect with a counterpart in {@code flips} is replaced by it, with its remaining
         * duration scaled by strength.
         */
        private static void flipEffects(LivingEntity living, Map<Holder<MobEffect>, Holder<MobEffect>> flips, float strength) {
            // The matches are collected first because removing effects while iterating the live
            // active-effect collection would fail.
            List<MobEffectInstance> toFlip = new ArrayList<>();
            for (MobEffectInstance instance : living.getActiveEffects()) {
                if (flips.containsKey(instance.getEffect())) toFlip.add(instance);
            }
            // Each whole point of strength above 1 adds an amplifier level.
            int bonus = strength > 1 ? (int) (strength - 1) : 0;
            for (MobEffectInstance instance : toFlip) {
                Holder<MobEffect> counterpart = flips.get(instance.getEffect());
                living.removeEffect(instance.getEffect());
                // Infinite effects become 10 seconds; others are scaled by strength (at least half)
                // with a one-second floor.
                int duration = instance.isInfiniteDuration()
                        ? 200
                        : Math.max(20, (int) (instance.getDuration() * Math.max(0.5f, strength)));
                BeyonderUtil.applyMobEffect(living, counterpart, duration, instance.getAmplifier() + bonus, false, true);
            }
        }

        /**
         * Removes the ally's afflictions tracked by {@link BeyonderUtil} and answers each with a
         * matching gift. If a movement lock was lifted, the client lock is refreshed.
         */
        private static void flipAfflictions(LivingEntity ally, float range, float strength) {
            CompoundTag persistentData = ally.getPersistentData();
            // How long the swiftness granted after a lock is lifted lasts, scaled by strength.
            int quickened = Math.max(40, (int) (200 * strength));
            boolean freed = false;

            if (BeyonderUtil.hasAwe(ally)) {
                BeyonderUtil.removeAwe(ally);
                grantSwiftFlight(ally, quickened, strength);
                freed = true;
            }
            if (BeyonderUtil.hasFrenzy(ally)) {
                BeyonderUtil.removeFrenzy(ally);
                // For example, strength 2 adds 50 max sanity for 1200 ticks.
                grantMindBoost(ally, Math.max(1, (int) (25 * strength)), Math.max(100, (int) (600 * strength)));
            }
            if (BeyonderUtil.hasBleeding(ally)) {
                // The bleeding timer and amplifier are read before the removal call.
                int left = persistentData.getInt("LOTMBleeding");
                int amplifier = persistentData.getInt("LOTMBleedingAmplifier");
                BeyonderUtil.removeBleeding(ally);
                // Bleeding turns into regeneration: the remaining timer scaled by strength, one level
                // lower and capped at level III.
                BeyonderUtil.applyMobEffect(ally, MobEffects.REGENERATION, Math.max(60, (int) (left * strength)), Math.min(2, Math.max(0, amplifier - 1)), false, true);
            }
            if (BeyonderUtil.hasBattleHypnotism(ally)) {
                BeyonderUtil.removeBattleHypnotism(ally);
                // Nearby non-allied mobs drop their targets.
                for (LivingEntity nearby : BeyonderUtil.getNonAlliesNearby(ally, range)) {
                    if (nearby instanceof Mob mob) mob.setTarget(null);
                }
            }
            if (BeyonderUtil.hasMentalPlague(ally)) {
                BeyonderUtil.removeMentalPlague(ally);
                // The plague is answered with health boost for the allies around the freed one,
                // longer and stronger with strength.
                int duration = Math.max(100, (int) (600 * strength));
                // For example, strength 1.5 gives amplifier 1 (level II).
                int amplifier = Math.max(0, (int) strength);
                for (LivingEntity nearby : BeyonderUtil.getAlliesNearby(ally, range)) {
                    BeyonderUtil.applyMobEffect(nearby, MobEffects.HEALTH_BOOST, duration, amplifier, false, true);
                }
            }
            if (BeyonderUtil.hasParalysis(ally)) {
                BeyonderUtil.removeParalysis(ally);
                grantSwiftFlight(ally, quickened, strength);
                BeyonderUtil.applyMobEffect(ally, MobEffects.MOVEMENT_SPEED, quickened, Math.max(0, (int) strength), false, true);
                freed = true;
            }
            if (BeyonderUtil.hasBeneficialEffectBlocker(ally)) {
                BeyonderUtil.removeBeneficialEffectBlocker(ally);
                persistentData.putBoolean(DOUBLE_BLESSING, true);
            }

            // Only lifting awe or paralysis touches movement, so only those two refresh the client
            // lock.
            if (freed) releaseLock(ally);
        }

        /**
         * The client keeps its own movement lock, set by packet. Clears it, then re-sends whatever
         * stun, awe or paralysis time is still left on the server.
         */
        private static void releaseLock(LivingEntity living) {
            if (!(living instanceof ServerPlayer player)) return;
            CompoundTag persistentData = living.getPersistentData();
            // The longest of the three remaining timers is re-sent, so a stun still running keeps
            // the player held after awe or paralysis is lifted.
            int held = Math.max(persistentData.getInt("LOTMStun"),
                    Math.max(persistentData.getInt("LOTMAwe"), persistentData.getInt("LOTMParalysis")));
            // The clear must go first and the refreshed lock second. Sent the other way round, the
            // clear would wipe the lock that is still due.
            LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), player);
            if (held > 0) {
                LOTMNetworkHandler.sendToPlayer(new ClientShouldntMovePacketS2C(held), player);
            }
        }

        private static void grantSwiftFlight(LivingEntity living, int duration, float strength) {
            CompoundTag persistentData = living.getPersistentData();
            // Max keeps a shorter or weaker grant from cutting an existing gift short. At strength
            // 2 the speed is 2.0.
            persistentData.putInt(SWIFT_FLIGHT, Math.max(persistentData.getInt(SWIFT_FLIGHT), duration));
            persistentData.putFloat(SWIFT_FLIGHT_SPEED, Math.max(persistentData.getFloat(SWIFT_FLIGHT_SPEED), 1 + 0.5f * strength));
            // Enrolling makes the gift count down even on an entity that never casts.
            enrol(living);
        }

        /** The current swift flight multiplier, or 1 when the gift is not active. */
        public static float flightMultiplier(LivingEntity living) {
            CompoundTag persistentData = living.getPersistentData();
            // The multiplier is never below 1, so the gift can never slow flight.
            return persistentData.getInt(SWIFT_FLIGHT) > 0 ? Math.max(1, persistentData.getFloat(SWIFT_FLIGHT_SPEED)) : 1;
        }

        /**
         * A temporary raise of max sanity. An existing boost is extended rather than stacked, and
         * when it runs out the borrowed max sanity is taken back.
         */
        private static void grantMindBoost(LivingEntity living, int amount, int duration) {
            // Entities without sanity pressure get no mind boost.
            if (!SanityUtil.hasSanityPressure(living)) return;
            CompoundTag persistentData = living.getPersistentData();
            if (persistentData.getInt(MIND_BOOST) > 0) {
                // Already boosted: refresh rather than stack.
                persistentData.putInt(MIND_BOOST, Math.max(persistentData.getInt(MIND_BOOST), duration));
                return;
            }
            // No boost is running here, but a leftover amount is still taken back first so max
            // sanity is never raised twice.
            endMindBoost(living);
            SanityUtil.setMaxSanity(living, SanityUtil.getMaxSanity(living) + amount);
            // Current sanity rises by the same amount as its cap, so the gift is felt at once.
            SanityUtil.increaseSanity(living, amount);
            persistentData.putInt(MIND_BOOST_AMOUNT, amount);
            persistentData.putInt(MIND_BOOST, duration);
            enrol(living);
        }

        private static void endMindBoost(LivingEntity living) {
            CompoundTag persistentData = living.getPersistentData();
            int amount = persistentData.getInt(MIND_BOOST_AMOUNT);
            persistentData.remove(MIND_BOOST);
            persistentData.remove(MIND_BOOST_AMOUNT);
            if (amount > 0) {
                // Taking the boost back never drops max sanity below 1.
                SanityUtil.setMaxSanity(living, Math.max(1, SanityUtil.getMaxSanity(living) - amount));
            }
        }

        /** Runs every ally gift one tick down. Returns true while any of them is still running. */
        private static boolean blessingTick(LivingEntity living) {
            CompoundTag persistentData = living.getPersistentData();
            boolean running = false;

            int flight = persistentData.getInt(SWIFT_FLIGHT);
            if (flight > 0) {
                // A timer of N lasts N ticks; at 1 it ends and both keys are removed.
                persistentData.putInt(SWIFT_FLIGHT, flight - 1);
                if (flight <= 1) {
                    persistentData.remove(SWIFT_FLIGHT);
                    persistentData.remove(SWIFT_FLIGHT_SPEED);
                } else {
                    running = true;
                }
            }
            int mind = persistentData.getInt(MIND_BOOST);
            if (mind > 0) {
                persistentData.putInt(MIND_BOOST, mind - 1);
                if (mind <= 1) {
                    // endMindBoost removes the counter just written and takes the borrowed sanity
                    // back.
                    endMindBoost(living);
                } else {
                    running = true;
                }
            }
            return running;
        }

        // ==================== Double blessing ====================

        /** True when a pending double has an eligible beneficial instance to carry it. */
        public static boolean shouldDoubleBlessing(LivingEntity living, MobEffectInstance instance) {
            // Infinite effects never consume the pending double.
            return living.getPersistentData().getBoolean(DOUBLE_BLESSING)
                    && instance.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                    && !instance.isInfiniteDuration();
        }

        /**
         * Spends the pending double on the given instance, doubling its duration (capped at
         * {@link Integer#MAX_VALUE}).
         */
        public static void doubleBlessing(LivingEntity living, MobEffectInstance instance) {
            // The pending flag is cleared before the update, so one flag doubles exactly one
            // instance.
            living.getPersistentData().remove(DOUBLE_BLESSING);
            int duration = instance.getDuration();
            // Doubling anything above MAX_VALUE / 2 would overflow. For example, 1,073,741,824 * 2
            // wraps to a negative number, so that case is clamped instead.
            int doubled = duration > Integer.MAX_VALUE / 2 ? Integer.MAX_VALUE : duration * 2;
            instance.update(new MobEffectInstance(
                    instance.getEffect(),
                    doubled,
                    instance.getAmplifier(),
                    instance.isAmbient(),
                    instance.isVisible(),
                    instance.showIcon()
            ));
        }

        // ==================== Projectiles ====================

        /**
         * Turns every projectile in range that has not been turned yet, in favour of the caster
         * and their allies.
         */
        private static void changeProjectiles(LivingEntity caster, float range, float strength) {
            for (Projectile projectile : BeyonderUtil.getEntitiesNearby(caster, Projectile.class, range,
                    projectile -> !projectile.getPersistentData().contains(DAMAGE))) {
                if (projectile.distanceTo(caster) > range) continue;
                // A projectile whose owner is missing or not a LivingEntity is treated as hostile.
                boolean friendly = projectile.getOwner() instanceof LivingEntity owner
                        && (owner == caster || BeyonderUtil.areAllies(caster, owner));
                changeProjectile(projectile, friendly, strength);
            }
        }

        /**
         * Turns one projectile: friendly ones hit harder and grow, hostile ones hit softer and
         * shrink. Lightning is only slowed when hostile.
         */
        private static void changeProjectile(Projectile projectile, boolean friendly, float strength) {
            CompoundTag persistentData = projectile.getPersistentData();
            if (projectile instanceof LightningEntity lightning) {
                if (!friendly) {
                    // Hostile lightning is slowed down.
                    lightning.setSpeed(lightning.getSpeed() / (1 + 3 * strength));
                }
                // Marked as handled, with no damage change.
                persistentData.putFloat(DAMAGE, 1);
                return;
            }
            // At strength 1 a friendly projectile deals 1.3x damage and a hostile one 0.5x. At
            // strength 0 both stay at 1, which hurtEvent treats as no change.
            float damage = friendly ? 1 + 0.3f * strength : 1 / (1 + strength);
            persistentData.putFloat(DAMAGE, damage);
            // LOTM projectiles with no sequence set are not resized.
            if (projectile instanceof LOTMProjectile lotmProjectile && lotmProjectile.lotmSequence() == -1) return;
            // At strength 1 friendly projectiles grow to 1.5x and hostile ones shrink to 0.5x.
            float size = friendly ? 1 + 0.5f * strength : 1 / (1 + strength);
            resize(projectile, ScaleTypes.WIDTH, size);
            resize(projectile, ScaleTypes.HEIGHT, size);
        }

        /** Sets the scale to the base scale times the factor, skipping invalid results. */
        private static void resize(Entity entity, ScaleType type, float factor) {
            // The scale is taken from the base scale, so the factor applies once rather than on
            // top of an earlier resize.
            float scale = type.getScaleData(entity).getBaseScale() * factor;
            // NaN, infinite and non-positive scales are never applied.
            if (Float.isFinite(scale) && scale > 0) type.getScaleData(entity).setScale(scale);
        }

        // ==================== Damage ====================

        /** The turned projectile whose tick is currently running, if any. */
        @Nullable
        private static Projectile ticking;

        private static float multiplierOf(@Nullable Entity entity) {
            if (entity instanceof Projectile projectile) {
                CompoundTag persistentData = projectile.getPersistentData();
                if (persistentData.contains(DAMAGE)) return persistentData.getFloat(DAMAGE);
            }
            return 1;
        }

        /** Bracket a projectile's own tick so whatever it hits can see which one did the hitting. */
        public static void beginTick(Entity entity) {
            if (entity instanceof Projectile projectile) {
                // An untouched projectile resets the field to null, so a turned one ticked earlier
                // cannot lend its multiplier to hits this one deals.
                ticking = projectile.getPersistentData().contains(DAMAGE) ? projectile : null;
            }
        }

        public static void endTick(Entity entity) {
            // Only projectile ticks clear the field; ticks of other entities leave it as it is.
            if (entity instanceof Projectile) ticking = null;
        }

        /**
         * Scales the hit by the multiplier of the projectile that dealt it. If the direct source
         * carries none, falls back to the projectile currently ticking when the hit comes from it
         * or from its owner.
         */
        public static void hurtEvent(LivingHurtEvent event) {
            DamageSource source = event.getSource();
            float multiplier = multiplierOf(source.getDirectEntity());
            // A multiplier of exactly 1 counts as none, so the fallback is also tried for handled
            // lightning and for untouched sources. It runs only on the server side of the ticking
            // projectile.
            if (multiplier == 1 && ticking != null && !ticking.level().isClientSide()) {
                Entity owner = ticking.getOwner();
                if (source.getDirectEntity() == ticking || (owner != null && source.getEntity() == owner)) {
                    multiplier = multiplierOf(ticking);
                }
            }
            if (multiplier != 1) event.setAmount(event.getAmount() * multiplier);
        }
    }
}
