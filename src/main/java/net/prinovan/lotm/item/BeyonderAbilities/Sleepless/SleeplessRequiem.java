/*
 * Implements a two-mode ability item. A use, plain or on an entity, must first pass checkAll; then
 * sneaking flips the caster's stored mode, and otherwise the use applies cooldown, spends
 * spirituality and runs requiem. The mode is kept as the string "requiemMode" in the caster's
 * persistent data and defaults to "offense". Offense tags non-allied living entities within 20
 * blocks with a timer, the caster's sequence and added sleep, then registers them with the event
 * loop. Treatment raises one target's sleep and sanity. The static queries read those keys back on
 * the server and return neutral values on the client.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.capabilities.sleep_data.SleepUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SleeplessRequiem extends SimpleAbilityItem {
    public static final int MAX_TIMER = 8000; // 400 second max timer
    /**
     * Shared generator drawn on by hitAbility for its success rolls.
     */
    public static Random RANDOM = new Random();

    public SleeplessRequiem(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 6, 300, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        // Sneaking only switches the mode, so no cooldown or spirituality is charged for it.
        if (livingEntity.isShiftKeyDown()) {
            toggleMode(livingEntity);
        } else {
            addCooldown(livingEntity);
            useSpirituality(livingEntity);
            requiem(livingEntity, livingEntity);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack itemStack, LivingEntity livingEntity, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        if (livingEntity.isShiftKeyDown()) {
            toggleMode(livingEntity);
        } else {
            addCooldown(livingEntity);
            useSpirituality(livingEntity);
            // The clicked entity matters only in treatment mode; offense always works around the
            // user, whoever was clicked.
            requiem(livingEntity, entity);
        }
        return InteractionResult.SUCCESS;
    }

    public static void requiem(LivingEntity player, LivingEntity target) {
        Level level = player.level();
        if (level.isClientSide()) return;

        // Any stored mode string other than the two known ones makes the call do nothing.
        if (isMode(player, "offense")) {
            requiemOffense(player);
        } else if (isMode(player, "treatment")) {
            requiemTreatment(player, target);
        }
    }

    public static void requiemOffense(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) return;
        // The particle burst plays before any targets are gathered, so it shows even when nobody
        // is affected.
        makeOffenseSphere(player);

        AABB area = player.getBoundingBox().inflate(20.0);

        // The inflated box is only a coarse search; the distanceTo check trims it to a 20-block
        // sphere, and allies and the caster are left out.
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, area,
            e -> e != player && player.distanceTo(e) <= 20.0f && !BeyonderUtil.areAllies(player, e));

        if (entities.isEmpty()) return;

        for (LivingEntity entity : entities) {
            CompoundTag persistentData = entity.getPersistentData();
            int playerSequence = BeyonderUtil.getSequence(player);
            int entitySequence = BeyonderUtil.getSequence(entity);
            // An entity already holding a numerically lower requiemSequence than the caster is
            // skipped and its earlier values kept; an equal or higher stored value is overwritten.
            if (persistentData.contains("requiemSequence")) {
                if (persistentData.getInt("requiemSequence") < playerSequence) continue;
            }
            // A target with no pathway counts as sequence 10, replacing whatever getSequence
            // returned.
            if (BeyonderUtil.getPathway(entity) == null) {
                entitySequence = 10;
            }
            double sequenceDiff =  entitySequence - playerSequence;
            // Longer timers go to higher-numbered targets. With caster 6 and target 10, the
            // difference is 4, the multiplier is 1 + 4 × 0.5 = 3, and the timer is 1500. With
            // caster 6 and target 4, the difference is -2, the multiplier is 1/3, and the timer is
            // (int) 166.67 = 166.
            double timerMultiplier = sequenceDiff >= 0 ? (1.0 + sequenceDiff * 0.5) : 1.0 / (1.0 + Math.abs(sequenceDiff));

            int baseTimer = 500;
            int timerDuration = (int)(baseTimer * timerMultiplier);
            // The timer is clamped so it never exceeds MAX_TIMER, however large the multiplier
            // gets.
            int finalTimer = Math.min(MAX_TIMER, timerDuration);
            persistentData.putInt("requiemTimer", finalTimer);
            persistentData.putInt("requiemSequence", playerSequence);
            // Offense adds half of what calculateSleepPercentage reports for this caster and
            // target.
            SleepUtils.addSleepPercentage(entity, SleepUtils.calculateSleepPercentage(player, entity) / 2);

            // Spiritual abilities are suppressed only when the caster's sequence is not higher
            // than the target's. The forced full sleep below needs a strictly lower caster
            // sequence and a target that is corpse-collector pathway or undead-tagged.
            if (playerSequence <= entitySequence) {
                persistentData.putBoolean("requiemNoSpiritualAbility", true);
                if (playerSequence < entitySequence) {
                    if (BeyonderUtil.currentPathwayMatchesNoException(entity, BeyonderClassInit.CORPSECOLLECTOR.get()) || entity.getType().is(EntityTypeTags.UNDEAD)) {
                        SleepUtils.setSleepPercentage(entity, 1);
                    }
                }
            }
            // Registers the entity with the regular event loop under REQUIEM_OFFENSE_TICK after
            // its keys have been written.
            EventManager.addToRegularLoop(entity, EFunctions.REQUIEM_OFFENSE_TICK.get());
        }
    }

    public static void requiemTreatment(LivingEntity player, LivingEntity target) {
        Level level = player.level();
        if (level.isClientSide()) return;

        int playerSequence = BeyonderUtil.getSequence(player);
        int targetSequence = BeyonderUtil.getSequence(target);
        if (BeyonderUtil.getPathway(target) == null) {
                targetSequence = 10;
        }
        // Multiplier of 10 minus the caster's sequence, applied to the final heal. A sequence-10
        // caster therefore heals nothing here.
        int sequenceDifference = 10 - playerSequence;
        int sanityHealAmount;
        // Worked example with caster 6 and target 8: 10 × (1 + 2) = 30, times the multiplier 4,
        // heals 120. With caster 6 and target 4: max(1, 10 / 2) = 5, times 4, heals 20.
        if (playerSequence <= targetSequence) {
            sanityHealAmount = 10 * (1 + targetSequence - playerSequence);
        } else {
            sanityHealAmount = Math.max(1, 10 / (playerSequence - targetSequence));
        }

        // Self-treatment adds no sleep; another target gets a third of the calculated percentage.
        if (player != target) {
            SleepUtils.addSleepPercentage(target, SleepUtils.calculateSleepPercentage(player, target) / 3);
        }

        // A sanity value is only restored to full here after sleep was already added above, and
        // the function returns before the particle sphere is drawn. Targets with no pathway count
        // as sequence 10 and take this branch.
        if (targetSequence == 10) {
            SanityUtil.setSanity(target, SanityUtil.getMaxSanity(target));
            return;
        }
        makeTreatmentSphere(target);
        SanityUtil.increaseSanity(target, sanityHealAmount * sequenceDifference);
    }

    public static void toggleMode(LivingEntity player) {
        CompoundTag persistentData = player.getPersistentData();
        // A fresh entity is first set to offense and then flipped, so its first toggle lands on
        // treatment.
        if (!persistentData.contains("requiemMode")) {
            persistentData.putString("requiemMode", "offense");
        }

        if (isMode(player, "offense")) {
            persistentData.putString("requiemMode", "treatment");
        } else if (isMode(player, "treatment")) {
            persistentData.putString("requiemMode", "offense");
        }
        String mode = getMode(player);

        if (player instanceof Player playerEntity) {
            playerEntity.displayClientMessage(Component.literal("Requiem mode: " + mode)
                .withStyle(ChatFormatting.WHITE), false);
        }
    }

    /**
     * Goes through getMode, which writes the default mode if none is stored.
     */
    public static boolean isMode(LivingEntity player, String mode) {
        String string = getMode(player);
        return string.equals(mode);
    }

    /**
     * Reading the mode has a side effect: a missing key is written as "offense" before it is
     * returned.
     */
    public static String getMode(LivingEntity player) {
        CompoundTag persistentData = player.getPersistentData();
        if (!persistentData.contains("requiemMode")) {
            persistentData.putString("requiemMode", "offense");
        }

        return persistentData.getString("requiemMode");
    }

    public static void makeOffenseSphere(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)) return;

        int particleCount = 1000;
        float particleSpeed = 1.0f;
        double sphereRadius = 1;

        Vec3 center = entity.position().add(0, entity.getBbHeight() / 2, 0);

        // The golden ratio spaces the points in a spiral. Each point's polar angle is arccos(1 −
        // 2(i + 0.5)/n), which spreads the 1000 points evenly by height over a radius-1 sphere
        // around the body's midpoint.
        double phi = (1 + Math.sqrt(5)) / 2;

        for (int i = 0; i < particleCount; i++) {
            double theta = 2 * Math.PI * i / phi;
            double radius = Math.acos(1 - 2 * (i + 0.5) / particleCount);
            double x = sphereRadius * Math.sin(radius) * Math.cos(theta);
            double y = sphereRadius * Math.cos(radius);
            double z = sphereRadius * Math.sin(radius) * Math.sin(theta);
            Vec3 particlePosition = center.add(x, y, z);
            Vec3 directionVector = particlePosition.subtract(center).normalize().scale(particleSpeed);
            // With a count of 0, sendParticles emits one particle and treats the three offsets as
            // its motion scaled by the final argument. Each note therefore flies outward at the
            // speed set above.
            serverLevel.sendParticles(
                ParticleInit.NOTE_PARTICLE.get(),
                particlePosition.x, particlePosition.y, particlePosition.z,
                0,
                directionVector.x, directionVector.y, directionVector.z,
                1
            );
        }
    }
    public static void makeTreatmentSphere(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)) return;

        int particleCount = 500;
        float particleSpeed = 0.1f;
        // For a 0.6-wide, 1.8-tall body, the radius is 1.8 × 0.75 + 0.5 = 1.85, so the shell
        // clears the target's hitbox.
        double sphereRadius = (Math.max(entity.getBbWidth(), entity.getBbHeight())) * 0.75 + .5;

        Vec3 center = entity.position().add(0, entity.getBbHeight() / 2, 0);

        double phi = (1 + Math.sqrt(5)) / 2;

        for (int i = 0; i < particleCount; i++) {
            double theta = 2 * Math.PI * i / phi;
            double radius = Math.acos(1 - 2 * (i + 0.5) / particleCount);
            double x = sphereRadius * Math.sin(radius) * Math.cos(theta);
            double y = sphereRadius * Math.cos(radius);
            double z = sphereRadius * Math.sin(radius) * Math.sin(theta);
            Vec3 particlePosition = center.add(x, y, z);
            // The direction is reversed from the offense sphere, so these notes drift inward
            // toward the centre at 0.1.
            Vec3 directionVector = center.subtract(particlePosition).normalize().scale(particleSpeed);
            serverLevel.sendParticles(
                ParticleInit.NOTE_PARTICLE.get(),
                particlePosition.x, particlePosition.y, particlePosition.z,
                0,
                directionVector.x, directionVector.y, directionVector.z,
                1
            );
        }
    }

    public static boolean isOnRequiem(LivingEntity livingEntity) {
        Level level = livingEntity.level();
        if (level.isClientSide())  return false;
        // A missing key reads as 0, so an entity that was never tagged is not on requiem.
        return livingEntity.getPersistentData().getInt("requiemTimer") > 0;
    }

    /**
     * Only items in this set are blocked by the requiemNoSpiritualAbility flag.
     */
    public static HashSet<Item> SPIRITUAL_ABILITIES = new HashSet<>(Set.of());

    public static boolean cantUseSpiritualAbilities(LivingEntity livingEntity, Item ability) {
        Level level = livingEntity.level();
        if (level.isClientSide())  return false;
        // Blocking needs both conditions: the flag must be set and the item must be a member of
        // SPIRITUAL_ABILITIES.
        return livingEntity.getPersistentData().getBoolean("requiemNoSpiritualAbility") &&
            SPIRITUAL_ABILITIES.contains(ability);
    }

    public static boolean isOnAbilityCooldown(LivingEntity livingEntity) {
        Level level = livingEntity.level();
        if (level.isClientSide())  return false;
        // True only while the stored value is positive; a missing key reads as 0.
        return livingEntity.getPersistentData().getInt("requiemAbilityCooldown") > 0;
    }

    public static int getRequiemSequence(LivingEntity livingEntity) {
        Level level = livingEntity.level();
        // Returns 10 on the client or when the entity has never been tagged, the same value used
        // for pathwayless entities.
        if (level.isClientSide())  return 10;
        CompoundTag persistentData = livingEntity.getPersistentData();
        if (!persistentData.contains("requiemSequence")) {
            return 10;
        }
        return persistentData.getInt("requiemSequence");
    }

    public static boolean hitAbility(LivingEntity user) {
        Level level = user.level();
        if (level.isClientSide())  return false;
        int userSequence = BeyonderUtil.getSequence(user);
        if (BeyonderUtil.getPathway(user) == null) {
            userSequence = 10;
        }
        int requiemSequence = getRequiemSequence(user);
        int sequenceDifference = requiemSequence - userSequence;
        double baseChance = 0.5;
        // Worked example with requiem sequence 6 and user 8: the chance is 0.5 + (−2 × 0.1) = 0.3.
        // An untagged, pathwayless user stays at 0.5. The clamp keeps the chance between 0.05 and
        // 0.95.
        double modifiedChance = baseChance + (sequenceDifference * 0.1);
        modifiedChance = Math.max(0.05, Math.min(0.95, modifiedChance));
        return RANDOM.nextDouble() < modifiedChance;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag isAdvanced) {
        // Tooltip lines shown for the item, ending with the pathway and sequence lines and the
        // shared base text.
        tooltipComponents.add(Component.literal("Upon use, puts nearby spirit bodies to sleep: slowing them, causing them to miss abilities more frequently, and suppressing spiritual abilities like Divination. Directly make undead fall asleep."));
        tooltipComponents.add(Component.literal("Can also be used to heal madness."));
        tooltipComponents.add(Component.literal("Shift click to change mode."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return (super.getName(pStack)).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Fixed priority value, independent of both entities.
        return 100;
    }

    @Override
    public int getUsesGranted() {
        return 1;
    }
}
