package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.ShadowSpikeEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class DivineKingdomWorldOfShadows extends SimpleAbilityItem {

    public DivineKingdomWorldOfShadows(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, WorldOfShadows.SEQUENCE, WorldOfShadows.SPIRITUALITY_COST, WorldOfShadows.COOLDOWN);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The refused area uses radius times 1.415, a little over the square root of two, so it
        // reaches the corners of the square slab rather than only its inscribed circle. With
        // radius 100 that is about 141 blocks.
        if (BeyonderUtil.refuseAreaNearSpawn(player, WorldOfShadows.radius(player) * 1.415,
                "The World of Shadows")) {
            return InteractionResult.FAIL;
        }
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Cooldown and spirituality are only spent once the ceiling has been raised; the spawn and
        // checkAll refusals leave both untouched.
        WorldOfShadows.raise(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, a slab of darkness descends on everything around you, taking whatever it touches into the shadow world, where it is impaled"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("2").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.minutes").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @NotNull
    @Override
    public Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Ranks 60 only with a target and 0 without one, so it is never picked when there is
        // nothing to hit.
        return target != null ? WorldOfShadows.PRIORITY : 0;
    }

    @Override
    public int getUsesGranted() {
        return WorldOfShadows.USES_GRANTED;
    }

    public static final class WorldOfShadows {

        private static final int SEQUENCE = 0;
        private static final int SPIRITUALITY_COST = 3000;
        private static final int COOLDOWN = 2400;
        private static final int PRIORITY = 60;
        private static final int USES_GRANTED = 1;

        /* ----- ceiling ------------------------------------------------------- */

        /** Blocks above the caster's eyes where the slab starts. */
        private static final int RISE = 100;
        /** Ticks (two seconds) it takes to settle at the caster's position. */
        private static final int FALL_TICKS = 40;
        /** Ticks the ceiling stays once settled. */
        private static final int STANDING_TICKS = 200;
        /** Displayed slab thickness, in blocks. */
        private static final float THICKNESS = 6.0F;
        /** Downward speed forced onto anyone pushed under the ceiling, blocks per tick. */
        private static final double PUSH_SPEED = 1.5;
        /** How long upward motion is blocked once pushed under. */
        private static final int PUSHED_TICKS = 10;
        /** Ticks between sweeps under the ceiling. */
        private static final int PRESS_INTERVAL = 5;
        /** How far down, in blocks, a settled ceiling reaches when swept. */
        private static final int PRESS_REACH = 256;
        /** Flying speed multiplier while pushed under. */
        private static final float PUSHED_FLIGHT = 0.5F;

        /* ----- what happens to the kept ------------------------------------- */

        /** Damage dealt on being taken. */
        private static final float TOUCH_DAMAGE = 75.0F;
        /** How long the kept stay taken. */
        private static final int KEPT_TICKS = 6000;
        /** Ticks between impalements. */
        private static final int SPIKE_INTERVAL = 20;
        /** Height the spikes strike from. */
        private static final double SPIKE_HEIGHT = 150.0;
        /** Sideways spread of the spikes, in blocks. */
        private static final double SPIKE_SPREAD = 25.0;
        /** Damage per spike strike. */
        private static final float SPIKE_DAMAGE = 100.0F;

        private static final float SPIKE_THICKNESS = 2.5F;

        public static final String PUSHED = "worldOfShadowsPushed";
        public static final String KEPT = "worldOfShadowsKept";
        public static final String KEPT_BY = "worldOfShadowsKeptBy";

        private WorldOfShadows() {
        }

        /**
         * Radius is the item's damage value rounded, floored at 1 so the slab, the circle test and
         * power never work with a zero size.
         */
        public static int radius(LivingEntity caster) {
            return Math.max(1, Math.round(BeyonderUtil.getDamage(caster,
                    ItemInit.DIVINE_KINGDOM_WORLD_OF_SHADOWS.get())));
        }

        public static float power(LivingEntity caster) {
            // Scaled so that a radius of 150 gives 1.0; a radius of 75 gives 0.5.
            return radius(caster) / 150.0F;
        }

        /**
         * Sheds one slab of darkness {@link #RISE} blocks above the caster's eyes.
         */
        public static void raise(LivingEntity caster) {
            if (!(caster.level() instanceof ServerLevel level)) {
                return;
            }
            // One ceiling per caster: any earlier ones, in every dimension, are discarded.
            for (Map.Entry<ResourceKey<Level>, List<WorldOfShadows.Ceiling>> standing : CEILINGS.entrySet()) {
                // The stored dimension may not be loaded; standingLevel is then null and the entry
                // is dropped without discarding its cube.
                ServerLevel standingLevel = level.getServer().getLevel(standing.getKey());
                standing.getValue().removeIf(ceiling -> {
                    if (!ceiling.owner.equals(caster.getUUID())) {
                        return false;
                    }
                    if (standingLevel != null
                            && standingLevel.getEntity(ceiling.cube) instanceof BlackEntity old) {
                        old.discard();
                    }
                    return true;
                });
            }
            int radius = radius(caster);
            BlackEntity slab = new BlackEntity(EntityInit.BLACK_ENTITY.get(), level);
            slab.setCube();
            slab.setShadow(true);
            slab.setLength(radius * 2f);
            slab.setWidth(radius * 2f);
            slab.setHeight(THICKNESS);
            // The cube outlives its ride: it needs RISE-odd ticks to fall and stand, so a max life
            // of RISE + 150 (250) can end it before FALL_TICKS + STANDING_TICKS (240) only if the
            // cube counts life differently; tickCeiling forgets the ceiling as soon as the cube is
            // gone either way.
            slab.setMaxLife(RISE + 150);
            slab.setShouldDamge(false);
            slab.setDamage(0);
            slab.setOwner(caster);
            slab.setPos(caster.getX(), caster.getEyeY() + RISE, caster.getZ());
            // The slab is pinned to whichever world the caster is in, inside or outside the shadow
            // world.
            ShadowWorld.pin(slab, ShadowWorld.isInside(caster));
            level.addFreshEntity(slab);

            // Registered after addFreshEntity so the cube UUID the ceiling looks up already exists
            // in the level.
            CEILINGS.computeIfAbsent(level.dimension(), key -> new ArrayList<>())
                    .add(new Ceiling(caster, slab, radius));

            level.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3f,
                    0.3F);
        }

        /**
         * Active ceilings per dimension, kept in memory only.
         */
        private static final Map<ResourceKey<Level>, List<Ceiling>> CEILINGS = new HashMap<>();

        private static final class Ceiling {
            private final UUID owner;
            private final UUID cube;
            private final double centreX;
            private final double centreZ;
            /** Where it descends from: {@link #RISE} blocks above the caster's eyes when it was raised. */
            private final double startY;
            /** Where it settles: the caster's feet when it was raised. */
            private final double restY;
            /** Horizontal reach from the centre, blocks; also the cube's own footprint half-size. */
            private final int radius;
            /**
             * Ticks since raising; the first tickCeiling call makes it 1, so the slab never sits
             * at startY for a sweep.
             */
            private int age;
            /**
             * Top face at the previous sweep, used to close the gap a fast-falling slab skips
             * between sweeps.
             */
            private double lastTop;

            private Ceiling(LivingEntity caster, BlackEntity cube, int radius) {
                this.owner = caster.getUUID();
                this.cube = cube.getUUID();
                this.centreX = caster.getX();
                this.centreZ = caster.getZ();
                this.startY = caster.getEyeY() + RISE;
                this.restY = caster.getY();
                this.radius = radius;
                // top face of the slab at its starting height
                this.lastTop = startY + THICKNESS / 2.0;
            }

            /**
             * Height of the ceiling on this tick, moving linearly from start to rest over {@link #FALL_TICKS}.
             */
            private double heightAt() {
                // Clamped to 1 so the slab stays at restY after FALL_TICKS. At age 20 it is
                // halfway: startY 170, restY 69 gives 119.5.
                double fallen = Math.min(1.0, age / (double) FALL_TICKS);
                return startY + (restY - startY) * fallen;
            }

            /** Ticks this ceiling forward; true when it should be forgotten. */
            private boolean tickCeiling(ServerLevel level) {
                age++;
                if (!(level.getEntity(cube) instanceof BlackEntity shape) || !shape.isAlive()) {
                    return true;
                }
                double y = heightAt();
                shape.setPos(centreX, y, centreZ);
                if (age % PRESS_INTERVAL == 0) {
                    close(level, shape, y);
                }
                // Forgotten after age 240; the slab cube itself is not discarded here.
                return age > FALL_TICKS + STANDING_TICKS;
            }

            /**
             * Sweeps the column under the ceiling: anyone reaching the slab (or anyone at all once it has
             * settled) is taken, everyone else is pushed down.
             */
            private void close(ServerLevel level, BlackEntity shape, double y) {
                LivingEntity caster = owner(level);
                // While falling, only those whose top reaches the slab's bottom face are taken;
                // once settled the threshold drops PRESS_REACH below the slab, so everyone in the
                // swept box is taken.
                double touching = age > FALL_TICKS ? y - PRESS_REACH : y - THICKNESS / 2.0;
                // covers the space the slab passed through since the last sweep
                double swept = Math.max(lastTop, y + THICKNESS / 2.0);
                lastTop = y + THICKNESS / 2.0;
                // Clamped to the build floor so the box never starts below the world.
                AABB under = new AABB(centreX - radius, Math.max(level.getMinBuildHeight(), y - PRESS_REACH),
                        centreZ - radius, centreX + radius, swept, centreZ + radius);
                for (LivingEntity victim : BeyonderUtil.getEntitiesInArea(shape, LivingEntity.class, level,
                        under)) {
                    if (!victim.isAlive() || victim.isSpectator()) {
                        continue;
                    }
                    // other Shadow Rulers are left alone
                    if (victim != caster && SecretsSupplicantClass.isShadowRuler(victim)) {
                        continue;
                    }
                    // allies are left alone
                    if (caster != null && victim != caster && BeyonderUtil.areAllies(caster, victim)) {
                        continue;
                    }
                    // only those within the circle
                    double dx = victim.getX() - centreX;
                    double dz = victim.getZ() - centreZ;
                    // Compares squared distances to avoid a square root; the box above is a
                    // square, this trims it to a circle.
                    if (dx * dx + dz * dz > (double) radius * radius) {
                        continue;
                    }
                    if (victim.getBoundingBox().maxY >= touching) {
                        take(caster, victim);
                    } else {
                        push(victim);
                    }
                }
            }

            @Nullable
            private LivingEntity owner(ServerLevel level) {
                // Null when the caster is offline, dead or in another dimension; victims are then
                // taken without damage and allies are no longer checked.
                return level.getEntity(owner) instanceof LivingEntity living ? living : null;
            }
        }

        /** Forces downward motion under a ceiling. */
        private static void push(LivingEntity victim) {
            Vec3 motion = victim.getDeltaMovement();
            // Min keeps a faster existing fall instead of slowing it to PUSH_SPEED.
            victim.setDeltaMovement(motion.x, Math.min(motion.y, -PUSH_SPEED), motion.z);
            // Marks the entity so the new velocity is sent to the client, which otherwise keeps
            // moving players itself.
            victim.hurtMarked = true;
            // Reset so the forced descent does not build fall damage on landing.
            victim.fallDistance = 0;
            // Each sweep refreshes the counter to PUSHED_TICKS; re-adding to the loop on every
            // push relies on the event manager tolerating repeats.
            victim.getPersistentData().putInt(PUSHED, PUSHED_TICKS);
            EventManager.addToRegularLoop(victim, EFunctions.WORLD_OF_SHADOWS_PUSHED.get());
        }

        /** Counts the downward forcing out. */
        public static void pushedTick(LivingEntity victim) {
            if (victim.level().isClientSide()) {
                return;
            }
            CompoundTag data = victim.getPersistentData();
            int remaining = data.getInt(PUSHED);
            // A zero counter also covers data already removed, so the loop entry is always cleaned
            // up.
            if (remaining <= 0) {
                data.remove(PUSHED);
                EventManager.removeFromRegularLoop(victim, EFunctions.WORLD_OF_SHADOWS_PUSHED.get());
                return;
            }
            data.putInt(PUSHED, remaining - 1);
            Vec3 motion = victim.getDeltaMovement();
            // upward motion is cancelled while pushed
            if (motion.y > 0) {
                victim.setDeltaMovement(motion.x, 0, motion.z);
                victim.hurtMarked = true;
            }
        }

        /** Flying speed while pushed under a ceiling. */
        public static float flightMultiplier(LivingEntity living) {
            return living.getPersistentData().getInt(PUSHED) > 0 ? PUSHED_FLIGHT : 1;
        }

        /**
         * Ages every ceiling in the given dimension forward.
         */
        public static void tick(ServerLevel level) {
            List<Ceiling> ceilings = CEILINGS.get(level.dimension());
            if (ceilings == null || ceilings.isEmpty()) {
                return;
            }
            ceilings.removeIf(ceiling -> ceiling.tickCeiling(level));
        }

        /**
         * Takes someone into the shadow world if they can be.
         */
        public static void take(@Nullable LivingEntity caster, LivingEntity victim) {
            if (victim.level().isClientSide() || !victim.isAlive()) {
                return;
            }
            // Anyone already kept is skipped, so a stationary victim under a settled ceiling is
            // not damaged again every sweep.
            if (victim.getPersistentData().getInt(KEPT) > 0 || victim.isSpectator()) {
                return;
            }
            boolean self = caster != null && caster == victim;
            // Shadow Rulers are only taken by their own ceiling.
            if (!self && SecretsSupplicantClass.isShadowRuler(victim)) {
                return;
            }
            // Allies are never taken.
            if (caster != null && !self && BeyonderUtil.areAllies(caster, victim)) {
                return;
            }
            if (caster != null && !self) {
                SecretsSupplicantClass.depraveWithDarkness(caster, victim, TOUCH_DAMAGE);
                victim.hurt(BeyonderUtil.genericSource(caster, victim), TOUCH_DAMAGE);
                // If the touch damage kills, nothing is stored and no loop entry is left behind.
                if (!victim.isAlive()) {
                    return;
                }
            }
            CompoundTag data = victim.getPersistentData();
            data.putInt(KEPT, KEPT_TICKS);
            if (caster != null) {
                data.putUUID(KEPT_BY, caster.getUUID());
            }
            // Same flag that release clears; ShadowWorld.sync sends it to the player.
            data.putBoolean("shadowWorld", true);
            ShadowWorld.watch(victim);
            if (victim instanceof ServerPlayer player) {
                ShadowWorld.sync(player);
                player.playNotifySound(SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 1f, 0.4F);
            }
            EventManager.addToRegularLoop(victim, EFunctions.WORLD_OF_SHADOWS_KEPT.get());
        }

        /** Ticked from the event loop while someone is kept. */
        public static void keptTick(LivingEntity victim) {
            if (victim.level().isClientSide()) {
                return;
            }
            CompoundTag data = victim.getPersistentData();
            int remaining = data.getInt(KEPT);
            if (remaining <= 0 || !victim.isAlive()) {
                release(victim);
                return;
            }
            data.putInt(KEPT, remaining - 1);
            // Leaving the shadow world by other means ends the keep early.
            if (!ShadowWorld.isInside(victim)) {
                release(victim);
                return;
            }
            // impaled every SPIKE_INTERVAL ticks unless spared
            if (remaining % SPIKE_INTERVAL != 0 || spared(victim)) {
                return;
            }
            // KEPT_BY is absent when the taker was null; the spikes then fire with no caster.
            LivingEntity caster = data.hasUUID(KEPT_BY)
                    ? BeyonderUtil.getLivingEntityFromUUID(victim.level(), data.getUUID(KEPT_BY))
                    : null;
            impale(victim, caster);
        }

        /** Lets a kept one go: clears their data and stops their ticking. */
        private static void release(LivingEntity victim) {
            CompoundTag data = victim.getPersistentData();
            data.remove(KEPT);
            data.remove(KEPT_BY);
            data.remove("shadowWorld");
            if (victim instanceof ServerPlayer player) {
                ShadowWorld.sync(player);
            }
            EventManager.removeFromRegularLoop(victim, EFunctions.WORLD_OF_SHADOWS_KEPT.get());
        }

        /** Re-registers after joining, if they were kept when they left. */
        public static void restore(LivingEntity living) {
            // Persistent data survives a relog but loop registration does not, so a still-counting
            // keep is re-registered here.
            if (!living.level().isClientSide() && living.getPersistentData().getInt(KEPT) > 0) {
                EventManager.addToRegularLoop(living, EFunctions.WORLD_OF_SHADOWS_KEPT.get());
            }
        }

        /**
         * Those serving the shadows, those outside sequences 0 to 7 and players who are not Beyonders are
         * not impaled.
         */
        private static boolean spared(LivingEntity kept) {
            if (SecretsSupplicantClass.servesTheShadows(kept)) {
                return true;
            }
            int sequence = BeyonderUtil.getSequence(kept);
            // A sequence outside 0 to 7, including a negative one for non-Beyonders, spares them;
            // players also need to be Beyonders.
            return sequence < 0 || sequence > 7 || (kept instanceof Player && !BeyonderUtil.isBeyonder(kept));
        }

        /** Drives a strike of spikes down onto the kept one. */
        private static void impale(LivingEntity victim, @Nullable LivingEntity caster) {
            if (!(victim.level() instanceof ServerLevel level)) {
                return;
            }
            ShadowSpikeEntity.strikeAt(level, caster, victim, SPIKE_HEIGHT, SPIKE_SPREAD,
                    SPIKE_THICKNESS, SPIKE_DAMAGE);
            level.playSound(null, victim.blockPosition(), SoundEvents.WARDEN_NEARBY_CLOSEST,
                    SoundSource.HOSTILE, 1.5f, 0.4F);
        }
    }
}
