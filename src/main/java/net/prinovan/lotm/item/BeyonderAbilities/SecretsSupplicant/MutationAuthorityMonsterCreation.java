/*
 * Conjures a pack of six random LOT mobs around the caster and runs a life-limited cycle for each
 * of them, on the server only. useAbility and useAbilityOnEntity pick a target through
 * resolveTarget, call create, and then apply the cooldown and the spirituality cost. create tags
 * every monster's persistent data and registers it in the regular event loop, where monsterTick
 * drains its life and steps a phase machine. When deathEvent cancels a death, the machine runs
 * blacken, then return, then charge, then eject, and the monster is loose again. hurtEvent scales
 * damage by the POWER value on the attacker or on a projectile's owner.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.entity.ConceptualizationEntity;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncBlackTextureDataS2C;
import net.prinovan.lotm.networking.packet.SyncMutationTextureDataS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowGroundServerData;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.ScaleTypes;

public class MutationAuthorityMonsterCreation extends SimpleAbilityItem {
    public MutationAuthorityMonsterCreation(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 0, 3000, 900);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return target != null ? 55 : 0;
    }

    @Override
    public int getUsesGranted() {
        return 1;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Clients get SUCCESS without any work, so monsters are only ever created by the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // A failed check returns FAIL before any monster is made, any cooldown is set or any
        // spirituality is spent.
        if (!checkAll(entity)) return InteractionResult.FAIL;

        // Passing null makes resolveTarget skip straight to the caster's last hurt mob, or failing
        // that the nearest living non-ally within 64 blocks.
        Monsters.create(entity, Monsters.resolveTarget(entity, null));
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        if (!checkAll(player)) return InteractionResult.FAIL;

        // The clicked entity is used only if it is neither the caster nor an ally; otherwise the
        // same fallback as useAbility applies.
        Monsters.create(player, Monsters.resolveTarget(player, interactionTarget));
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, make a pack of misshapen monsters that hunt your target and come back from their own deaths."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() styles a fresh component, so the one returned by super is not recoloured.
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    /**
     * The conjured monsters. Each is an ordinary LOTMob, tagged in persistent
     * data with its life, phase, target and damage bonus.
     *
     * While life remains and the caster lives, a death is cancelled: the
     * monster blackens, returns underground to the caster, charges toward its
     * target and erupts next to it.
     */
    public static final class Monsters {
        /**
         * The phase values are stored under PHASE. A monster with no PHASE key reads as 0, which
         * is PHASE_LOOSE.
         */
        private static final int PHASE_LOOSE = 0;
        private static final int PHASE_BLACKEN = 1;
        private static final int PHASE_RETURN = 2;
        private static final int PHASE_CHARGE = 3;

        private static final int PACK = 6;
        /**
         * BLACKEN_TICKS and RETURN_TICKS are counted in monsterTick calls; PHASE_TIMER counts them
         * down.
         */
        private static final int BLACKEN_TICKS = 10;
        private static final int RETURN_TICKS = 20;
        /**
         * This is the number of blocks the underground head moves horizontally per charge tick.
         */
        private static final double CHARGE_SPEED = 2.5;
        private static final int CHARGE_WIDTH = 4;
        /**
         * The charge ends once the head's horizontal distance to the target, measured before that
         * tick's step, is at most this value.
         */
        private static final double EJECT_RANGE = 50.0;
        /** Safety ceiling — a charge that never reaches its target ends anyway. */
        private static final int CHARGE_LIMIT = 300;
        /** Most motes drawn along one line. */
        private static final int LINE_MOTES = 80;

        /**
         * All of these keys live in the entity's persistent data, so a monster's whole state
         * travels with the entity itself.
         */
        public static final String MARK = "mutationMonster";
        public static final String POWER = "mutationMonsterPower";
        public static final String LIFE = "mutationMonsterLife";
        public static final String PHASE = "mutationMonsterPhase";
        public static final String PHASE_TIMER = "mutationMonsterPhaseTimer";
        public static final String TARGET = "mutationMonsterTarget";
        /**
         * The head position is stored so that each charge tick resumes from where the previous one
         * stopped.
         */
        public static final String HEAD_X = "mutationMonsterHeadX";
        public static final String HEAD_Y = "mutationMonsterHeadY";
        public static final String HEAD_Z = "mutationMonsterHeadZ";

        public static boolean isMade(@Nullable Entity entity) {
            return entity != null && entity.getPersistentData().getBoolean(MARK);
        }

        public static void syncTo(Entity monster, ServerPlayer player) {
            if (!isMade(monster)) return;
            // The loose phase shows the mutation texture; blacken, return and charge show the
            // black texture instead. The two packets always carry opposite flags.
            boolean loose = monster.getPersistentData().getInt(PHASE) == PHASE_LOOSE;
            LOTMNetworkHandler.sendToPlayer(new SyncMutationTextureDataS2C(loose, monster.getUUID()), player);
            LOTMNetworkHandler.sendToPlayer(new SyncBlackTextureDataS2C(!loose, monster.getUUID()), player);
        }

        private Monsters() {
        }

        // ---- conjuring ------------------------------------------------------

        public static void create(LivingEntity caster, @Nullable LivingEntity target) {
            if (!(caster.level() instanceof ServerLevel level)) return;
            // The cast binds before the multiplication, so the damage value is truncated first.
            // For example, 12.7 gives 12 × 20 = 240 ticks, and anything below 1 gives 0, which is
            // raised to the floor of 20. All six monsters share this life value.
            int life = Math.max(20, (int) BeyonderUtil.getDamage(caster, ItemInit.MUTATION_AUTHORITY_MONSTER_CREATION.get()) * 20);
            for (int i = 0; i < PACK; i++) {
                LOTMob monster = make(level);
                // Giant skeletons, giant zombies and wolves keep a damage multiplier of 3.
                float power = 3.0F;

                if (monster instanceof DragonEntity dragon) {
                    // No pathway; the random sequence decides the damage bonus.
                    dragon.setPathway(null);
                    // The sequence is 3, 4 or 5, giving a multiplier of 1.5, 2 or 3. For example,
                    // sequence 4 turns a 10-damage hit into 20.
                    int sequence = 3 + level.random.nextInt(3);
                    dragon.setSequence(sequence);
                    power = sequence == 3 ? 1.5F : sequence == 4 ? 2.0F : 3.0F;
                } else if (monster instanceof PhoenixMob) {
                    power = 2.0F;
                }

                CompoundTag monsterData = monster.getPersistentData();
                monsterData.putBoolean(MARK, true);
                monsterData.putFloat(POWER, power);
                monsterData.putInt(LIFE, life);
                monsterData.putInt(PHASE, PHASE_LOOSE);
                monsterData.putBoolean("lotmDontDropLoot", true);
                // Keep it from targeting its caster.
                monsterData.putUUID("dontTargetThem", caster.getUUID());
                monsterData.putUUID("responsibleForDeath", caster.getUUID());
                monster.setOwner(caster);
                // Persistence stops the mob from despawning the way an ordinary Minecraft mob
                // would.
                monster.setPersistenceRequired();

                // Without a target no TARGET key is written, so target() returns null. An idle
                // monster then never re-acquires a target, and a charge ejects at the caster.
                if (target != null) {
                    monsterData.putUUID(TARGET, target.getUUID());
                    monster.setTarget(target);
                }
                quicken(monster);
                // The monster is placed before addFreshEntity, so the collision test in place runs
                // against the spawn spot it will actually use.
                place(level, caster, monster);
                ShadowWorld.conjure(caster, monster);
                level.addFreshEntity(monster);
                misshape(level, monster);
                // Tracking clients are told to show the mutation texture; syncTo sends the same
                // state to a player who starts tracking later.
                LOTMNetworkHandler.sendToTracking(monster, new SyncMutationTextureDataS2C(true, monster.getUUID()));
                BeyonderUtil.forceAlly(monster, caster);
                for (LivingEntity ally : BeyonderUtil.getAllies(caster)) {
                    BeyonderUtil.forceAlly(monster, ally);
                }
                // The same loop key is used by monsterTick and dismiss to unregister the monster.
                EventManager.addToRegularLoop(monster, EFunctions.MUTATION_MONSTER.get());
            }
        }

        private static LOTMob make(ServerLevel level) {
            // Each of the five kinds has a 1 in 5 chance; the wolf fills the remaining case.
            return switch (level.random.nextInt(5)) {
                case 0 -> new GiantSkeletonMob(EntityInit.GIANT_SKELETON.get(), level);
                case 1 -> new GiantZombieMob(EntityInit.GIANT_ZOMBIE.get(), level);
                case 2 -> new DragonEntity(EntityInit.DRAGON.get(), level);
                case 3 -> new PhoenixMob(EntityInit.PHOENIX.get(), level);
                default -> new ShadowlessDemonicWolfEntity(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), level);
            };
        }

        private static void misshape(ServerLevel level, LOTMob monster) {
            // Width and height get independent factors between 0.6 and 1.8, so a monster can come
            // out squat or stretched rather than just scaled.
            resize(monster, ScaleTypes.WIDTH, 0.6F + level.random.nextFloat() * 1.2F);
            resize(monster, ScaleTypes.HEIGHT, 0.6F + level.random.nextFloat() * 1.2F);
        }

        private static void resize(Entity entity, ScaleType type, float factor) {
            // The factor multiplies the current scale rather than replacing it. A product that is
            // non-finite or not positive is skipped, leaving the scale unchanged.
            float scale = type.getScaleData(entity).getScale() * factor;
            if (Float.isFinite(scale) && scale > 0.0F) {
                type.getScaleData(entity).setScale(scale);
            }
        }

        private static void quicken(LOTMob monster) {
            AttributeInstance speed = monster.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                // Base movement speed is raised by half.
                speed.setBaseValue(speed.getBaseValue() * 1.5);
            }

            // Follow range of at least 512 blocks so a distant target is still chased.
            AttributeInstance follow = monster.getAttribute(Attributes.FOLLOW_RANGE);
            if (follow != null) {
                follow.setBaseValue(Math.max(follow.getBaseValue(), 512.0));
            }
        }

        /**
         * Flight speed multiplier: half again for these monsters, unchanged
         * for everything else.
         */
        public static float flightMultiplier(LivingEntity entity) {
            // Only MARK is checked here, so any entity carrying that flag gets the 1.5 multiplier
            // whatever its phase.
            return entity.getPersistentData().getBoolean(MARK) ? 1.5F : 1.0F;
        }

        private static void place(ServerLevel level, LivingEntity caster, LOTMob monster) {
            // The method makes twelve random tries on a ring 4 to 10 blocks from the caster, one
            // block up, and keeps the first spot free of collisions. If every try collides, the
            // monster sits directly above the caster even if that spot collides too.
            for (int tries = 0; tries < 12; tries++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0;
                double distance = 4.0 + level.random.nextDouble() * 6.0;
                monster.setPos(caster.getX() + Math.cos(angle) * distance,
                        caster.getY() + 1.0,
                        caster.getZ() + Math.sin(angle) * distance);
                if (level.noCollision(monster)) return;
            }
            monster.setPos(caster.getX(), caster.getY() + 1.0, caster.getZ());
        }

        @Nullable
        public static LivingEntity resolveTarget(LivingEntity caster, @Nullable LivingEntity supplied) {
            // A supplied target wins first, then the mob the caster last hurt, then the nearest
            // non-ally. Allies and the caster are never returned from the first two steps.
            if (supplied != null && supplied != caster && !BeyonderUtil.areAllies(caster, supplied)) {
                return supplied;
            }

            LivingEntity last = caster.getLastHurtMob();
            if (last != null && last.isAlive() && !BeyonderUtil.areAllies(caster, last)) {
                return last;
            }

            LivingEntity nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            // Squared distances are compared to find the nearest one. The result is null when no
            // living non-ally is within 64 blocks.
            for (LivingEntity other : BeyonderUtil.getNonAlliesNearby(caster, 64.0f)) {
                double distance = other.distanceToSqr(caster);
                if (other.isAlive() && distance < nearestDistance) {
                    nearest = other;
                    nearestDistance = distance;
                }
            }

            return nearest;
        }

        // ---- chasing, the glass, the charge ----------------------------------

        /**
         * Event-loop dispatch for one monster. Drains its life each tick and
         * dismisses it once life runs out or the caster is gone.
         */
        public static void monsterTick(LivingEntity entity) {
            // On the server each call costs one point of life, in every phase.
            if (entity.level().isClientSide()) return;

            CompoundTag tag = entity.getPersistentData();
            // An entity that is not a marked LOTMob is dropped from the loop but not discarded.
            if (!(entity instanceof LOTMob monster) || !tag.getBoolean(MARK)) {
                EventManager.removeFromRegularLoop(entity, EFunctions.MUTATION_MONSTER.get());
                return;
            }

            int life = tag.getInt(LIFE);
            LivingEntity caster = monster.getOwner();
            // The threshold matches deathEvent, so a monster on its last point of life is
            // dismissed here and dies for real there. A missing or dead caster also ends every
            // monster.
            if (life <= 1 || caster == null || !caster.isAlive()) {
                dismiss(monster);
                return;
            }
            // Life keeps draining while blackened, returning and charging, so a long charge can
            // end in dismissal before it erupts.
            tag.putInt(LIFE, life - 1);

            switch (tag.getInt(PHASE)) {
                case PHASE_BLACKEN -> blackenTick(monster, tag);
                case PHASE_RETURN -> returnTick(monster, tag, caster);
                case PHASE_CHARGE -> chargeTick(monster, tag, caster);
                default -> {
                    // Once a second, an idle monster picks its stored target back up.
                    if (monster.tickCount % 20 == 0 && monster.getTarget() == null) {
                        LivingEntity quarry = target(monster, tag);
                        if (quarry != null) {
                            monster.setTarget(quarry);
                        }
                    }
                }
            }
        }

        private static void dismiss(LOTMob monster) {
            // Both textures are cleared on tracking clients before discard, then the loop entry is
            // removed, so no further ticks reach this monster.
            LOTMNetworkHandler.sendToTracking(monster, new SyncMutationTextureDataS2C(false, monster.getUUID()));
            LOTMNetworkHandler.sendToTracking(monster, new SyncBlackTextureDataS2C(false, monster.getUUID()));
            EventManager.removeFromRegularLoop(monster, EFunctions.MUTATION_MONSTER.get());
            monster.discard();
        }

        @Nullable
        private static LivingEntity target(LOTMob monster, CompoundTag tag) {
            if (!tag.hasUUID(TARGET)) return null;

            // A stored UUID that no longer resolves, or that resolves to a dead entity, counts as
            // no target.
            LivingEntity target = BeyonderUtil.getLivingEntityFromUUID(monster.level(), tag.getUUID(TARGET));
            return target != null && target.isAlive() ? target : null;
        }

        /**
         * While life remains and the caster lives, a death is cancelled: the
         * monster is healed, frozen and starts blackening.
         */
        public static void deathEvent(LivingDeathEvent event) {
            LivingEntity dying = event.getEntity();
            // Only server-side LOTMobs are considered; anything else dies normally.
            if (dying.level().isClientSide() || !(dying instanceof LOTMob monster)) return;

            CompoundTag tag = monster.getPersistentData();
            if (!tag.getBoolean(MARK)) return;

            int life = tag.getInt(LIFE);
            LivingEntity caster = monster.getOwner();
            if (life <= 1 || caster == null || !caster.isAlive()) {
                return; // let it die for real
            }

            // Cancelling the event keeps the entity in the world; the full heal means it
            // re-emerges at maximum health.
            event.setCanceled(true);
            monster.setHealth(monster.getMaxHealth());
            monster.setTarget(null);
            // Frozen and untouchable while blackening.
            monster.setNoAi(true);
            monster.setInvulnerable(true);
            monster.setDeltaMovement(Vec3.ZERO);
            // The timer starts at 10, and blackenTick leaves this phase on the call that brings it
            // to 0.
            tag.putInt(PHASE, PHASE_BLACKEN);
            tag.putInt(PHASE_TIMER, BLACKEN_TICKS);
            LOTMNetworkHandler.sendToTracking(monster, new SyncMutationTextureDataS2C(false, monster.getUUID()));
            LOTMNetworkHandler.sendToTracking(monster, new SyncBlackTextureDataS2C(true, monster.getUUID()));
        }

        private static void blackenTick(LOTMob monster, CompoundTag tag) {
            monster.setDeltaMovement(Vec3.ZERO);
            // With the start value of 10, calls one to nine return early and the tenth performs
            // the switch.
            int timer = tag.getInt(PHASE_TIMER) - 1;
            tag.putInt(PHASE_TIMER, timer);
            if (timer > 0) return;

            // Blackening done: the body turns invisible, passes through blocks
            // and a line is drawn back to the caster.
            monster.setInvisible(true);
            // noPhysics lets the invisible body ignore blocks, so the later teleports and the
            // underground charge are not stopped by terrain.
            monster.noPhysics = true;
            tag.putInt(PHASE, PHASE_RETURN);
            tag.putInt(PHASE_TIMER, RETURN_TICKS);
            if (monster.level() instanceof ServerLevel level) {
                LivingEntity caster = monster.getOwner();
                if (caster != null) {
                    // The line runs from the middle of the body to the caster's eyes.
                    drawLine(level, monster.position().add(0, monster.getBbHeight() / 2.0, 0), caster.getEyePosition());
                }
            }
        }

        private static void returnTick(LOTMob monster, CompoundTag tag, LivingEntity caster) {
            monster.setDeltaMovement(Vec3.ZERO);
            int timer = tag.getInt(PHASE_TIMER) - 1;
            tag.putInt(PHASE_TIMER, timer);
            if (timer > 0) return;

            // After 20 calls the monster jumps to the caster's feet wherever it is, and the head
            // is seeded there for the charge.
            monster.teleportTo(caster.getX(), caster.getY(), caster.getZ());
            tag.putDouble(HEAD_X, caster.getX());
            tag.putDouble(HEAD_Y, caster.getY());
            tag.putDouble(HEAD_Z, caster.getZ());
            tag.putInt(PHASE, PHASE_CHARGE);
            // The charge gets up to 300 calls before it gives up.
            tag.putInt(PHASE_TIMER, CHARGE_LIMIT);
        }

        /**
         * The charge: the head moves along the surface toward its target,
         * shadowing the ground as it goes, and a 1.5-size mote is dropped
         * every tick. Within fifty blocks of the target it erupts.
         */
        private static void chargeTick(LOTMob monster, CompoundTag tag, LivingEntity caster) {
            if (!(monster.level() instanceof ServerLevel level)) return;

            // The target is resolved again on every tick, so if it dies mid-charge the monster
            // comes out at the caster.
            LivingEntity quarry = target(monster, tag);
            int timer = tag.getInt(PHASE_TIMER) - 1;
            tag.putInt(PHASE_TIMER, timer);
            // When only the timer has run out, quarry is still passed on, so the monster emerges
            // at the caster but is launched toward the target.
            if (quarry == null || timer <= 0) {
                // No target or out of time: it comes out at the caster.
                eject(level, monster, tag, caster.position().add(0, 1.0, 0), quarry);
                return;
            }

            double headX = tag.getDouble(HEAD_X);
            double headZ = tag.getDouble(HEAD_Z);
            // Only the horizontal offset is steered; the height comes from the ground under the
            // new head position.
            double dx = quarry.getX() - headX;
            double dz = quarry.getZ() - headZ;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

            // The guard skips the division when the head is already in the target's column,
            // leaving the head where it is.
            if (horizontalDistance > 0.0001) {
                // The step never overshoots. For example, with dx 3 and dz 4 (distance 5) and a
                // step of 2.5, the head moves by 1.5 and 2.0.
                double step = Math.min(CHARGE_SPEED, horizontalDistance);
                headX += dx / horizontalDistance * step;
                headZ += dz / horizontalDistance * step;
            }
            double headY = BeyonderUtil.findSurfaceY(monster, headX, headZ, level.dimension());
            // A height below the world's minimum build height is treated as "no surface".
            if (headY < level.getMinBuildHeight()) {
                headY = tag.getDouble(HEAD_Y); // no surface found, keep the last height
            }

            tag.putDouble(HEAD_X, headX);
            tag.putDouble(HEAD_Y, headY);
            tag.putDouble(HEAD_Z, headZ);
            monster.teleportTo(headX, headY, headZ);

            ShadowGroundServerData.applyToArea(level, headX, headZ, CHARGE_WIDTH, 100);
            // One 1.5-size mote is dropped a block above the head on each charge tick.
            mote(level, new Vec3(headX, headY + 1.0, headZ), 1.5f);

            // The distance compared here is from before this tick's step. A target 60 blocks away
            // is checked at 60, 57.5, 55, 52.5 and 50, so the monster erupts on the fifth tick,
            // 47.5 blocks short of the target.
            if (horizontalDistance <= EJECT_RANGE) {
                eject(level, monster, tag, new Vec3(headX, headY + 1.0, headZ), quarry);
            }
        }

        private static void eject(ServerLevel level, LOTMob monster, CompoundTag tag, Vec3 at, @Nullable LivingEntity quarry) {
            monster.teleportTo(at.x, at.y, at.z);
            // Eject undoes everything deathEvent and blackenTick set: invisibility, physics,
            // invulnerability and AI. It also returns the phase to loose, so a later death can
            // start the cycle again.
            monster.setInvisible(false);
            monster.noPhysics = false;
            monster.setInvulnerable(false);
            monster.setNoAi(false);
            tag.putInt(PHASE, PHASE_LOOSE);
            tag.remove(PHASE_TIMER);
            LOTMNetworkHandler.sendToTracking(monster, new SyncBlackTextureDataS2C(false, monster.getUUID()));
            LOTMNetworkHandler.sendToTracking(monster, new SyncMutationTextureDataS2C(true, monster.getUUID()));
            if (quarry != null) {
                monster.setTarget(quarry);
                // Launch it at the target and force the motion to sync.
                monster.setDeltaMovement(quarry.position().add(0, 1.0, 0).subtract(at).normalize().scale(3.0));
                monster.hurtMarked = true;
                drawLine(level, at, quarry.position().add(0, quarry.getBbHeight() / 2.0, 0));
            }
        }

        private static void drawLine(ServerLevel level, Vec3 from, Vec3 to) {
            Vec3 span = to.subtract(from);
            double length = span.length();
            // Spans shorter than half a block draw nothing.
            if (length < 0.5) return;

            // The segment count is half the length, clamped to 2..80, and the inclusive loop draws
            // one more mote than that. A 30-block line gets 16 motes two blocks apart; a 300-block
            // line gets 81 motes 3.75 blocks apart.
            int motes = (int) Math.min(LINE_MOTES, Math.max(2, length / 2.0));
            Vec3 step = span.scale(1.0 / motes);
            for (int i = 0; i <= motes; i++) {
                mote(level, from.add(step.scale(i)), 1.0f);
            }
        }

        private static void mote(ServerLevel level, Vec3 at, float size) {
            // A conceptualization entity of the given size with color 0.
            ConceptualizationEntity ball = new ConceptualizationEntity(EntityInit.CONCEPTUALIZATION_ENTITY.get(), level);
            ball.setPos(at.x, at.y, at.z);
            ball.setColor(0);
            ball.setSize(size);
            level.addFreshEntity(ball);
        }

        // ---- the power --------------------------------------------------------

        public static void hurtEvent(LivingHurtEvent event) {
            // The direct entity (the monster itself or its projectile) is checked first, then the
            // causing entity. The multiplier applies only when one of them gives something other
            // than 1.
            float power = powerOf(event.getSource().getDirectEntity());
            if (power == 1.0F) {
                power = powerOf(event.getSource().getEntity());
            }
            if (power != 1.0F) {
                // A stored power of exactly 1.0 is treated the same as no power at all.
                event.setAmount(event.getAmount() * power);
            }
        }

        private static float powerOf(@Nullable Entity entity) {
            if (entity == null) return 1.0F;

            CompoundTag tag = entity.getPersistentData();
            // Any entity carrying the POWER key counts, not only entities flagged with MARK.
            if (tag.contains(POWER)) {
                return tag.getFloat(POWER);
            }
            // A projectile without its own POWER inherits its owner's value, so a shot from a
            // monster carries the monster's multiplier. The self-owner check stops the recursion
            // from looping on itself.
            if (entity instanceof Projectile projectile && projectile.getOwner() != entity) {
                return powerOf(projectile.getOwner());
            }
            return 1.0F;
        }
    }
}
