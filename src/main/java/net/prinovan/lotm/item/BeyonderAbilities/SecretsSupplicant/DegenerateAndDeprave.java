package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ExpandingSphereEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class DegenerateAndDeprave extends SimpleAbilityItem {

    public DegenerateAndDeprave(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 1, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        DegenerationField.toggle(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable a circle of degeneration that turns everything inside it against itself."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("400").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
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
        boolean active = DegenerationField.isActive(livingEntity);
        if (target != null && !active) {
            return 45;     // turn ON when there is a target
        }
        if (target == null && active) {
            return 60;     // turn OFF while the field runs without a target
        }
        return 0;          // already in the right state
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    /**
     * The degeneration field ("Aura of Corrosion"): a red circle around the caster.
     * While it is on, the caster pays spirituality every second and every non-ally
     * in range is depraved (poisoned, weakened, dazed, dig-slowed, starved and
     * bleeding), while projectiles fired by entities the caster depraved are
     * redirected back at their shooters. The field stops when the upkeep cannot be
     * paid or the ability can no longer be used.
     */
    public static final class DegenerationField {

        // ----- nbt ------------------------------------------------------- persistent data keys
        public static final String ACTIVE = "degenerationAndDepravity";          // boolean, the field is on
        public static final String DEPRAVED = "degenerationDepraved";            // int, the depraved timer
        public static final String DEPRAVED_BY = "degenerationDepravedBy";       // uuid, the caster that put it there
        public static final String BETRAYED_OWNER = "degenerationBetrayedOwner"; // uuid, a projectile's original owner

        // ----- tuning ---------------------------------------------------- upkeep costs and pacing
        private static final int COST = 400;                                     // per second on pathway
        private static final int OFF_PATHWAY_COST = 600;
        private static final int SPHERE_PERIOD = 60;                             // the red circle pulses every 3s

        private DegenerationField() {}

        public static boolean isActive(@Nullable LivingEntity caster) {
            return caster != null && caster.getPersistentData().getBoolean(ACTIVE);
        }

        public static float range(LivingEntity caster) {
            return BeyonderUtil.getDamage(caster, ItemInit.DEGENERATE_AND_DEPRAVE.get());
        }

        public static boolean isDepraved(@Nullable LivingEntity living) {
            return living != null && living.getPersistentData().getInt(DEPRAVED) > 0;
        }

        /**
         * Returns the caster that depraved this entity, while the depravity lasts.
         */
        @Nullable
        public static LivingEntity casterOf(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            if (tag.getInt(DEPRAVED) > 0 && tag.hasUUID(DEPRAVED_BY)) {
                return BeyonderUtil.getLivingEntityFromUUID(victim.level(), tag.getUUID(DEPRAVED_BY));
            }
            return null;
        }

        private static boolean isDepravedBy(LivingEntity victim, LivingEntity caster) {
            CompoundTag tag = victim.getPersistentData();
            return tag.getInt(DEPRAVED) > 0
                    && tag.hasUUID(DEPRAVED_BY)
                    && tag.getUUID(DEPRAVED_BY).equals(caster.getUUID());
        }

        // ----- toggle ---------------------------------------------------- the manual on/off switch

        public static void toggle(LivingEntity caster) {
            if (caster.level().isClientSide()) {
                return;
            }
            CompoundTag tag = caster.getPersistentData();
            boolean active = !tag.getBoolean(ACTIVE);
            tag.putBoolean(ACTIVE, active);
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal("Aura of Corrosion Turned "
                                + (active ? "On" : "Off"))
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
            }
            // Turning off only clears the flag; the next fieldTick sees it inactive and removes
            // the caster from the loop through stop.
            if (active) {
                EventManager.addToRegularLoop(caster, EFunctions.DEGENERATION_FIELD.get());
            }
        }

        private static void stop(LivingEntity caster) {
            caster.getPersistentData().putBoolean(ACTIVE, false);
            EventManager.removeFromRegularLoop(caster, EFunctions.DEGENERATION_FIELD.get());
        }

        // ----- field ticking --------------------------------------- the upkeep + affliction loop

        public static void fieldTick(LivingEntity caster) {
            if (caster.level().isClientSide()) {
                return;
            }
            if (!isActive(caster) || !BeyonderUtil.canUseAbility(caster, ItemInit.DEGENERATE_AND_DEPRAVE.get())) {
                stop(caster);
                return;
            }
            float range = range(caster);

            // pulse the red sphere every 3 seconds
            if (caster.tickCount % SPHERE_PERIOD == 0) {
                showSphere(caster, range);
            }
            // The sphere check runs first, so pulses every 60 ticks still happen on ticks that
            // skip upkeep; 60 is a multiple of 20, so a pulse tick is also an upkeep tick.
            if (caster.tickCount % 20 != 0) {
                return; // per second: upkeep + affliction
            }

            // stop the field when the upkeep cannot be paid
            int cost = BeyonderUtil.currentPathwayMatchesNoException(caster, BeyonderClassInit.SECRETSSUPPLICANT.get())
                    ? COST : OFF_PATHWAY_COST;
            // Upkeep is checked before any spending; when it cannot be paid the field turns off
            // without charging a partial cost.
            if (BeyonderUtil.getSpirituality(caster) < cost) {
                stop(caster);
                return;
            }
            BeyonderUtil.useSpirituality(caster, cost);

            // turn every non-ally in reach against itself
            List<Entity> nearby = BeyonderUtil.getNonAllyEntitiesNearby(caster, range);
            for (Entity entity : nearby) {
                // the circle is round, not a cubic AABB
                if (entity.distanceTo(caster) > range) {
                    continue;
                }
                if (entity instanceof LivingEntity living) {
                    // Other entities that have their own field active are never depraved by this
                    // one.
                    if (living.isAlive() && !isActive(living)) {
                        deprave(caster, living);
                    }
                } else if (entity instanceof Projectile projectile) {
                    betrayProjectile(caster, projectile);
                }
            }
        }

        private static void showSphere(LivingEntity caster, float range) {
            if (caster.level().isClientSide()) {
                return;
            }
            // crimson corrosion sphere
            ExpandingSphereEntity sphere = new ExpandingSphereEntity(caster.level());
            sphere.setColor(38, 0, 0);         // 0.15F, 0.0F, 0.0F
            sphere.setMaxRadius(range);
            sphere.setTimeToMaxSize(SPHERE_PERIOD);
            sphere.moveTo(caster.getX(), caster.getY() + caster.getBbHeight() / 2, caster.getZ());
            ShadowWorld.conjure(caster, sphere);
            caster.level().addFreshEntity(sphere);
        }

        /**
         * Marks the victim as depraved by the caster for 3 seconds and afflicts it;
         * now and then it also triggers a betrayal twist.
         */
        private static void deprave(LivingEntity caster, LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            // The depraved timer is set to 60 ticks on every upkeep second, so it stays above zero
            // while the victim remains in the circle and runs out three seconds after it leaves.
            tag.putInt(DEPRAVED, SPHERE_PERIOD);
            // A later caster overwrites DEPRAVED_BY, so the victim belongs to whichever caster
            // depraved it last.
            tag.putUUID(DEPRAVED_BY, caster.getUUID());
            EventManager.addToRegularLoop(victim, EFunctions.DEGENERATION_DEPRAVED.get());

            ProfaneDepravity.add(victim, caster, 30);
            // 3 seconds of afflictions, refreshed every second while inside the circle
            BeyonderUtil.applyMobEffect(victim, MobEffects.POISON, SPHERE_PERIOD, 5, false, true);
            BeyonderUtil.applyMobEffect(victim, MobEffects.WEAKNESS, SPHERE_PERIOD, 10, false, true);
            BeyonderUtil.applyMobEffect(victim, MobEffects.CONFUSION, SPHERE_PERIOD, 0, false, true);
            BeyonderUtil.applyMobEffect(victim, MobEffects.DIG_SLOWDOWN, SPHERE_PERIOD, 8, false, true);
            BeyonderUtil.applyMobEffect(victim, MobEffects.HUNGER, SPHERE_PERIOD, 10, false, true);
            BeyonderUtil.applyBleeding(victim, SPHERE_PERIOD, 2);

            // every fifth second, staggered per victim, the betrayal twist triggers
            if ((caster.tickCount / 20 + Math.floorMod(victim.getId(), 5)) % 5 == 0) {
                ProfaneTwists.betrayal(caster, victim);
            }
        }

        public static void depravedTick(LivingEntity victim) {
            if (victim.level().isClientSide()) {
                return;
            }
            CompoundTag tag = victim.getPersistentData();
            int timer = tag.getInt(DEPRAVED);
            // The depraved timer and its caster are removed together, so casterOf and isDepravedBy
            // see no stale owner.
            if (timer <= 0) {
                tag.remove(DEPRAVED);
                tag.remove(DEPRAVED_BY);
                EventManager.removeFromRegularLoop(victim, EFunctions.DEGENERATION_DEPRAVED.get());
                return;
            }
            tag.putInt(DEPRAVED, timer - 1);
        }

        // ----- depravity twist ------------------------------------------- the turn-against-allies rule

        /**
         * When a depraved entity attacks a non-ally, the attack is redirected to its
         * nearest ally that is not allied with the caster, or to the depraved entity
         * itself if there is none.
         */
        public static LivingEntity betrayTarget(LivingEntity user, LivingEntity intended) {
            if (intended == null || user.level().isClientSide() || !isDepraved(user)) {
                return intended;
            }
            LivingEntity caster = casterOf(user);
            // Attacks on the depraved entity's own allies are left as they are; only attacks on
            // non-allies are redirected.
            if (caster == null || BeyonderUtil.areAllies(user, intended)) {
                return intended;
            }
            LivingEntity ally = nearestAlly(user, caster, intended);
            // With no eligible ally nearby, the depraved entity becomes its own target.
            return ally != null ? ally : user;
        }

        @Nullable
        private static LivingEntity nearestAlly(LivingEntity user, LivingEntity caster, LivingEntity intended) {
            LivingEntity closest = null;
            double closestDistance = Double.MAX_VALUE;
            for (LivingEntity ally : BeyonderUtil.getAlliesNearby(user, 24.0F)) {
                if (ally == user || ally == intended || ally == caster || !ally.isAlive()) {
                    continue;
                }
                // Allies of the caster are skipped, so redirected attacks never land on the
                // caster's side.
                if (BeyonderUtil.areAllies(caster, ally)) {
                    continue; // skip the caster's own allies
                }
                // Squared distance is enough for finding the nearest and avoids a square root.
                double distance = ally.distanceToSqr(user);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = ally;
                }
            }
            return closest;
        }

        // ----- projectile betrayal ----------------------------------- projectiles come back to the shooter

        /**
         * A projectile fired by an entity this caster depraved is turned back at its
         * shooter: the shooter is remembered on the projectile and ownership passes
         * to the caster.
         */
        public static void betrayProjectile(LivingEntity caster, Projectile projectile) {
            // Only projectiles whose shooter is currently depraved by this same caster are turned;
            // others in the circle are ignored.
            if (!(projectile.getOwner() instanceof LivingEntity shooter) || !isDepravedBy(shooter, caster)) {
                return;
            }
            // The shooter is stored before ownership changes, since getOwner returns the caster
            // afterwards.
            projectile.getPersistentData().putUUID(BETRAYED_OWNER, shooter.getUUID());
            projectile.setOwner(caster);
            steer(projectile, shooter);
        }

        /**
         * Every 10 ticks, keeps redirected projectiles on course and catches new
         * projectiles fired by depraved entities.
         */
        public static void projectileTick(Projectile projectile) {
            // The projectile work runs on the server only, and only every tenth tick of the
            // projectile.
            if (projectile.level().isClientSide() || projectile.tickCount % 10 != 0) {
                return;
            }
            CompoundTag tag = projectile.getPersistentData();
            // Projectiles already turned are only re-aimed at their stored shooter and are never
            // reassigned, even if that shooter is gone.
            if (tag.hasUUID(BETRAYED_OWNER)) {
                LivingEntity betrayed = BeyonderUtil.getLivingEntityFromUUID(projectile.level(),
                        tag.getUUID(BETRAYED_OWNER));
                if (betrayed != null && betrayed.isAlive()) {
                    steer(projectile, betrayed);
                }
                return;
            }
            // catch fire from the depraved even outside the circle
            if (projectile.getOwner() instanceof LivingEntity shooter && isDepraved(shooter)) {
                LivingEntity caster = casterOf(shooter);
                if (caster != null) {
                    betrayProjectile(caster, projectile);
                }
            }
        }

        /**
         * Points a projectile at the target's eyes with at least a minimum speed;
         * hurt-marking sends the new motion to the client.
         */
        private static void steer(Projectile projectile, LivingEntity target) {
            Vec3 toTarget = target.getEyePosition().subtract(projectile.position());
            double length = toTarget.length();
            // Below half a block the projectile is left alone, which avoids an unstable heading
            // when it is nearly on the target.
            if (length < 0.5) {
                return;
            }
            // Speed is at least 0.8 blocks per tick, so slow or stopped projectiles still reach
            // the shooter.
            double speed = Math.max(0.8, projectile.getDeltaMovement().length());
            Vec3 heading = toTarget.scale(1.0 / length);
            projectile.setDeltaMovement(heading.scale(speed));
            if (projectile instanceof AbstractHurtingProjectile hurting) {
                // Hurting projectiles keep accelerating along their own power, so it is set small
                // enough for the new heading to hold.
                hurting.accelerationPower = 0.05D;
            }
            // hurtMarked makes the server send the changed motion to clients.
            projectile.hurtMarked = true;
        }
    }
}
