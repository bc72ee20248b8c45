/*
 * Provides an ability item that, on the server, checks the caster's requirements, launches a
 * darkness wave, and then applies the cooldown and spirituality cost. DarknessWave keeps the
 * wave's state (countdown, origin and radius) in the caster's persistent data and registers the
 * caster with the event loop. Each waveTick call consumes one step of the countdown and afflicts
 * entities inside the thin shell that the front crossed since the previous step. The weakening is
 * a separate countdown on the entity that bears it. flightMultiplier and abilityMultiplier read
 * that countdown, and it ends the weakening once it reaches zero.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ExpandingSphereEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class DarknessDomain extends SimpleAbilityItem {

    public DarknessDomain(Properties properties) {
        // The tooltip hard-codes 750 and 3 seconds, which repeat SPIRITUALITY_COST and COOLDOWN
        // (60 ticks at 20 per second), so a change to either constant must also be made in the
        // tooltip text.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, DarknessWave.SEQUENCE, DarknessWave.SPIRITUALITY_COST, DarknessWave.COOLDOWN);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The client reports success without running any checks, so the wave, cooldown and cost
        // are handled only on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A failed check returns before anything is spent, so a refused use costs neither cooldown
        // nor spirituality.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        DarknessWave.release(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, release a sphere of darkness that expands outwards and afflicts everything it passes"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("750").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("3").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    @NotNull
    public Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The priority is nonzero only when there is a target, so the wave is never chosen with no
        // one to hit.
        return target != null ? DarknessWave.PRIORITY : 0;
    }

    @Override
    public int getUsesGranted() {
        return DarknessWave.USES_GRANTED;
    }

    /**
     * The darkness wave: a dark sphere centered on the caster that expands to the
     * full range over 2 seconds. Every tick, each non-allied living entity the wave
     * front passes over receives depravity and, for 5 seconds, no regeneration,
     * severe slowness, darkness and a weakening that lowers its ability output and
     * flight speed.
     */
    public static final class DarknessWave {

        private static final int SEQUENCE = 0;
        private static final int SPIRITUALITY_COST = 750;
        private static final int COOLDOWN = 60;
        private static final int PRIORITY = 55;
        private static final int USES_GRANTED = 1;

        // expanding shell
        private static final int EXPANSION_TICKS = 40;          // ~2 seconds to full size
        /**
         * These are passed to the sphere's color setter as integer components; together with
         * SHELL_ALPHA they give an almost opaque, very dark violet.
         */
        private static final int SHELL_RED = 3;
        private static final int SHELL_GREEN = 0;
        private static final int SHELL_BLUE = 8;
        private static final float SHELL_ALPHA = 0.95F;

        // affliction
        private static final int AFFLICTION_TICKS = 100;        // 5 seconds of full effects
        private static final int DEPRAVITY = 40;
        /**
         * Mob effect amplifiers count from zero, so 6 gives slowness at level seven.
         */
        private static final int SLOWNESS_AMPLIFIER = 6;
        private static final float FLIGHT_SLOWDOWN = 0.4F;       // flight speed multiplier while weakened
        private static final int DARKNESS_AMPLIFIER = 1;
        private static final float WEAKENED_ABILITY = 0.7F;      // -30% ability output while weakened

        // persistent data keys
        public static final String TIMER = "darknessDomainTimer";
        /**
         * The origin, RADIUS and TIMER keys are shared by release, waveTick and stop. A second
         * release during a running wave overwrites all of them and restarts the wave from the new
         * position.
         */
        public static final String ORIGIN_X = "darknessDomainX";
        public static final String ORIGIN_Y = "darknessDomainY";
        public static final String ORIGIN_Z = "darknessDomainZ";
        public static final String RADIUS = "darknessDomainRadius";
        /**
         * This key is stored on the bearer returned by SinBearing.substitute, which may not be the
         * entity the wave hit.
         */
        public static final String WEAKENED = "darknessDomainWeakened";

        private DarknessWave() {}

        public static float range(LivingEntity caster) {
            // The radius comes from the ability's scaled damage value, so the affliction radius
            // and the sphere's visual radius always match.
            return BeyonderUtil.getDamage(caster, ItemInit.DARKNESS_DOMAIN.get());
        }

        public static void release(LivingEntity caster) {
            if (caster.level().isClientSide()) {
                return;
            }

            float range = range(caster);
            // The origin is the caster's body center, and targets are also measured from their
            // body centers, so distances run center to center.
            Vec3 origin = new Vec3(caster.getX(), caster.getY() + caster.getBbHeight() / 2, caster.getZ());

            CompoundTag tag = caster.getPersistentData();
            tag.putInt(TIMER, EXPANSION_TICKS);
            tag.putDouble(ORIGIN_X, origin.x);
            tag.putDouble(ORIGIN_Y, origin.y);
            tag.putDouble(ORIGIN_Z, origin.z);
            tag.putFloat(RADIUS, range);
            EventManager.addToRegularLoop(caster, EFunctions.DARKNESS_DOMAIN_WAVE.get());

            // the visual: a dark sphere expanding to the full range
            ExpandingSphereEntity shell = new ExpandingSphereEntity(caster.level());
            shell.setColor(SHELL_RED, SHELL_GREEN, SHELL_BLUE);
            shell.setAlpha(SHELL_ALPHA);
            shell.setMaxRadius(range);
            shell.setTimeToMaxSize(EXPANSION_TICKS);
            shell.moveTo(origin.x, origin.y, origin.z);
            ShadowWorld.conjure(caster, shell);
            caster.level().addFreshEntity(shell);
        }

        public static void waveTick(LivingEntity caster) {
            if (caster.level().isClientSide()) {
                return;
            }
            CompoundTag tag = caster.getPersistentData();
            int timer = tag.getInt(TIMER);
            // A missing timer key reads as 0, so a tick with no wave in progress simply clears the
            // state and unregisters. The tick after the last step, when the timer reaches 0, also
            // ends the wave.
            if (timer <= 0 || !BeyonderUtil.canUseAbility(caster, ItemInit.DARKNESS_DOMAIN.get())) {
                stop(caster);
                return;
            }
            tag.putInt(TIMER, timer - 1);

            // the wave front this tick: it enclosed everything from the previous radius out to this one
            int step = EXPANSION_TICKS - timer + 1;
            float range = tag.getFloat(RADIUS);
            double outer = (double) range * step / EXPANSION_TICKS;
            double inner = (double) range * (step - 1) / EXPANSION_TICKS;

            Vec3 origin = new Vec3(tag.getDouble(ORIGIN_X), tag.getDouble(ORIGIN_Y), tag.getDouble(ORIGIN_Z));
            // The inflated box is a cube around the origin; the distance test below reduces it to
            // the current spherical shell.
            List<LivingEntity> nearby = BeyonderUtil.getEntitiesInArea(caster, LivingEntity.class,
                    new AABB(origin, origin).inflate(outer));

            for (LivingEntity other : nearby) {
                // The caster, dead entities and the caster's allies are never afflicted.
                if (other == caster || !other.isAlive() || BeyonderUtil.areAllies(caster, other)) {
                    continue;
                }
                double distance = other.position()
                        .add(0, other.getBbHeight() / 2, 0)
                        .distanceTo(origin);
                // Both bounds are inclusive, and the front moves by range/40 per step. An entity
                // moving outward with the front can therefore be caught on several consecutive
                // steps, each of which reapplies the full affliction.
                if (distance < inner || distance > outer) {
                    continue;
                }
                swallow(caster, other);
            }
        }

        private static void stop(LivingEntity caster) {
            CompoundTag tag = caster.getPersistentData();
            // Only the wave's own keys are cleared; weakenings already applied keep counting down
            // on their bearers.
            tag.remove(TIMER);
            tag.remove(ORIGIN_X);
            tag.remove(ORIGIN_Y);
            tag.remove(ORIGIN_Z);
            tag.remove(RADIUS);
            EventManager.removeFromRegularLoop(caster, EFunctions.DARKNESS_DOMAIN_WAVE.get());
        }

        /**
         * Applies the wave's affliction to the target: depravity, no regeneration,
         * severe slowness, darkness and the weakening.
         */
        private static void swallow(LivingEntity caster, LivingEntity target) {
            ProfaneDepravity.add(target, caster, DEPRAVITY);
            // Each effect lasts 100 ticks from the most recent pass that caught the target.
            BeyonderUtil.applyNoRegeneration(target, AFFLICTION_TICKS);
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN,
                    AFFLICTION_TICKS, SLOWNESS_AMPLIFIER, false, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.DARKNESS,
                    AFFLICTION_TICKS, DARKNESS_AMPLIFIER, false, true);
            weaken(target);
        }

        /**
         * Marks the weakening on the entity that bears it (see SinBearing.substitute);
         * the longer remaining duration is kept.
         */
        public static void weaken(LivingEntity victim) {
            LivingEntity borne = SinBearing.substitute(victim);
            CompoundTag tag = borne.getPersistentData();
            // Taking the maximum means a new hit only ever refreshes the countdown. For example,
            // 30 remaining ticks become 100, and a hit never shortens a longer value.
            tag.putInt(WEAKENED, Math.max(tag.getInt(WEAKENED), AFFLICTION_TICKS));
            EventManager.addToRegularLoop(borne, EFunctions.DARKNESS_DOMAIN_WEAKENED.get());
        }

        public static void weakenedTick(LivingEntity victim) {
            if (victim.level().isClientSide()) {
                return;
            }
            CompoundTag tag = victim.getPersistentData();
            int timer = tag.getInt(WEAKENED);
            // The key is removed only on the call after the counter reaches zero. Starting from
            // 100, there are 100 decrements, and the next call removes the key and unregisters the
            // bearer.
            if (timer <= 0) {
                tag.remove(WEAKENED);
                EventManager.removeFromRegularLoop(victim, EFunctions.DARKNESS_DOMAIN_WEAKENED.get());
                return;
            }
            tag.putInt(WEAKENED, timer - 1);
        }

        public static float flightMultiplier(LivingEntity living) {
            // Flight speed falls to 40 percent while the counter is positive, whether or not the
            // weakening tick is still registered.
            return living.getPersistentData().getInt(WEAKENED) > 0 ? FLIGHT_SLOWDOWN : 1.0F;
        }

        public static float abilityMultiplier(LivingEntity living, boolean increases) {
            if (living.getPersistentData().getInt(WEAKENED) <= 0) {
                return 1.0F;
            }
            // With increases set, the result is 1/0.7 (about 1.43), the inverse of the 0.7
            // returned otherwise. A value scaled one way and then the other therefore comes back
            // to where it started.
            return increases ? (1.0F / WEAKENED_ABILITY) : WEAKENED_ABILITY;
        }
    }
}
