/*
 * A spirit mob that, on the server, switches its target to whoever last hit it and starts a timed
 * bite every 40 ticks while it has a target. The bite deals area damage partway through. Three
 * synced values (animation state, attack countdown and an attacking flag) are set by
 * triggerAttack, counted down in tick and persisted in save data. On the client, the GeckoLib
 * predicate reads the attacking flag to choose between the looping float clip and the one-shot
 * attack clip. When it cannot see its target it periodically teleports above it, and static
 * methods supply its spawn rules and attribute defaults for registration.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class SpiritEater extends LOTMSpirit implements GeoEntity {

    /**
     * Synced id of the current SpiritEaterAnimationState, stored as its int id so that fromId can
     * map it back.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(SpiritEater.class, EntityDataSerializers.INT);

    /**
     * Ticks left in the current attack. The server counts it down in tick, and syncing it lets
     * getAttackProgress give the same answer on clients.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(SpiritEater.class, EntityDataSerializers.INT);

    /**
     * True from triggerAttack until the countdown reaches zero. It blocks setTarget from clearing
     * the target and selects the attack clip in the predicate.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING =
            SynchedEntityData.defineId(SpiritEater.class, EntityDataSerializers.BOOLEAN);

    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Length of one attack in ticks. The countdown starts at 31 and hits 12 on the 19th tick after
     * triggerAttack, which is when damage is dealt.
     */
    private static final int ATTACK_DURATION = 31;

    /**
     * Animation states with fixed ids that are used both for syncing and for saving.
     */
    public enum SpiritEaterAnimationState {
        FLOAT(0), ATTACK(1);
        private final int id;

        SpiritEaterAnimationState(int id) {
            this.id = id;
        }

        public int getId() {return id;}

        /**
         * Linear lookup by id. Any unknown id, such as a bad saved value, falls back to FLOAT
         * instead of failing.
         */
        public static SpiritEaterAnimationState fromId(int id) {
            for (SpiritEaterAnimationState state : SpiritEaterAnimationState.values()) {
                if (state.id == id) return state;
            }
            return FLOAT;
        }
    }
    @Override public float getSpiritFloatSpeed() {return 0.3f;}
    @Override public Item getSpiritSummoningItem() {return Items.SOUL_SAND;}
    @Override public int getSpiritSummoningAmount() {return 128;}
    public SpiritEater(EntityType<? extends SpiritEater> spiritEaterEntityType, Level level) {
        super(spiritEaterEntityType, level, SpiritDefinitionInit.SPIRIT_EATER);
    }

    @Override public BeyonderClass getCurrentPathway() {return BeyonderClassInit.APPRENTICE.get();}
    @Override public int getCurrentSequence() {return 8;}

    @Override
    public float getFlySpeed() {
       return 0.1f;
    }

    /**
     * The target's width is truncated to an int before it is added. A 0.6-wide target gives 2, a
     * 1.4-wide one gives 3, and no target gives 2.
     */
    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        return 2 + (target == null ? 0 : (int) target.getBbWidth());
    }

    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        // Refuses itself as a target. It also refuses to clear the target while an attack is
        // running, because the damage step at countdown 12 only fires when a target is set.
        if (pTarget == this) return;
        if (pTarget == null && this.isAttacking()) return;
        super.setTarget(pTarget);
    }

    @Override
    public void tick() {
        super.tick();
        // All combat logic runs on the server only; clients see just the synced values.
        if (!level().isClientSide()) {
            // The countdown advances only while BeyonderUtil.inCombat is true, so an attack that
            // has started pauses when combat ends.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = getLastAttacker();
                // Checked every tick, so a hit from anyone within 40 blocks pulls the target onto
                // that attacker.
                if (attacker != null && attacker.distanceTo(this) < 40f && attacker != this) {
                    this.setTarget(attacker);
                }

                int attackTicks = getAttackTicks();
                if (attackTicks > 0) {
                    attackTicks--;
                    setAttackTicks(attackTicks);
                    // Damage step. Every living entity within 4 blocks, other SpiritEaters
                    // excepted, takes 32 mob-attack damage when BeyonderUtil.isLookingAt accepts
                    // it with the value 60, whether or not it is the current target.
                    if (attackTicks == 12) {
                        if (this.getTarget() != null) {
                            for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 4)) {
                                if (entity instanceof SpiritEater) {
                                    continue;
                                }
                                if (BeyonderUtil.isLookingAt(this, entity, 60)) {
                                    entity.hurt(level().damageSources().mobAttack(this), 32f);
                                }
                            }
                        }
                    }
                    // Clearing the flag here lets setTarget accept null again and lets the next
                    // attack start.
                    if (attackTicks == 0) {
                        setIsAttacking(false);
                        setAnimationState(SpiritEaterAnimationState.FLOAT);
                    }
                } else if (this.getTarget() != null) {
                    // Attacks start only on ticks divisible by 40 with no countdown running. A
                    // 31-tick attack that begins at tick 40k ends at 40k+31, so a target held the
                    // whole time is bitten once every 40 ticks.
                    if (tickCount % 40 == 0 && !this.isAttacking()) {
                        triggerAttack();
                    }
                }
            }

            // Runs outside the combat check. Once every 60 ticks, if the target is out of line of
            // sight, the mob jumps above it.
            if (this.getTarget() != null && !this.getSensing().hasLineOfSight(this.getTarget()) && tickCount % 60 == 0) {
                teleportOutOfGround();
            }
        }
    }

    /**
     * With a target, it teleports to 2 blocks above the target. Otherwise it scans upward from the
     * block above its own, moves to the centre of the first block with air in it and directly
     * above it, and emits smoke there. If the scan reaches the build height, it instead goes to 10
     * below the top without particles.
     */
    private void teleportOutOfGround() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        if (this.getTarget() != null) {
            this.teleportTo(this.getTarget().getX(), this.getTarget().getY() + 2, this.getTarget().getZ());
            spawnTeleportParticles(serverLevel);
            return;
        }
        BlockPos.MutableBlockPos searchPos = new BlockPos.MutableBlockPos(
            this.getBlockX(), this.getBlockY(), this.getBlockZ()
        );
        int worldHeight = serverLevel.getMaxBuildHeight();
        while (searchPos.getY() < worldHeight) {
            searchPos.move(0, 1, 0);

            BlockState blockState = serverLevel.getBlockState(searchPos);
            BlockState blockAbove = serverLevel.getBlockState(searchPos.above());
            // Two air blocks give the body room at the landing spot.
            if (blockState.isAir() && blockAbove.isAir()) {
                this.teleportTo(searchPos.getX() + 0.5, searchPos.getY(), searchPos.getZ() + 0.5);
                spawnTeleportParticles(serverLevel);
                return;
            }
        }
        this.teleportTo(this.getX(), worldHeight - 10, this.getZ());
    }

    private void spawnTeleportParticles(ServerLevel serverLevel) {
        // The particle count scales with BeyonderUtil.getScale, so a scale of 2 gives 20. Each
        // particle uses one random offset on all three axes, so the smoke lies along a diagonal
        // through the mob's new position.
        for (int p = 0; p < 10 * BeyonderUtil.getScale(this); p++) {
            float randomOffset = BeyonderUtil.getRandomInRange(BeyonderUtil.getScale(this));
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                    this.getX() + randomOffset, this.getY() + randomOffset, this.getZ() + randomOffset,
                    0, 0, 0, 0, 0);
        }
    }

    /**
     * Starts the 31-tick countdown and sets both the flag and the animation state. tick then runs
     * the countdown down to the damage step and the reset.
     */
    public void triggerAttack() {
        setAttackTicks(ATTACK_DURATION);
        setIsAttacking(true);
        setAnimationState(SpiritEaterAnimationState.ATTACK);
    }

    public boolean isAttacking() {return this.entityData.get(IS_ATTACKING);}
    public int getAttackTicks() {return this.entityData.get(ATTACK_TICKS);}
    private void setAttackTicks(int ticks) {this.entityData.set(ATTACK_TICKS, ticks);}
    private void setIsAttacking(boolean attacking) {this.entityData.set(IS_ATTACKING, attacking);}
    /**
     * Fraction of the attack that has elapsed, or 0 when idle. With 12 ticks left it is 1 − 12/31
     * ≈ 0.61.
     */
    public float getAttackProgress() {return isAttacking() ? 1.0f - (getAttackTicks() / (float) ATTACK_DURATION) : 0.0f;}
    /**
     * A squared range of 9 means 3 blocks, measured between entity positions by
     * isWithinMeleeAttackRange.
     */
    public double getMeleeAttackRangeSqr(@NotNull LivingEntity pEntity) {return 9.0;}
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return this.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= this.getMeleeAttackRangeSqr(target);
    }
    /**
     * Attribute defaults used at registration. The area bite in tick uses its own fixed 32 damage
     * instead of ATTACK_DAMAGE.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.FOLLOW_RANGE, 76.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.ATTACK_SPEED, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .build();
    }

    public SpiritEaterAnimationState getCurrentAnimationState() {
        return SpiritEaterAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(SpiritEaterAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isPlayingAnimation(SpiritEaterAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The defaults describe an idle mob: FLOAT, no countdown, and not attacking.
        builder.define(ANIMATION_STATE, SpiritEaterAnimationState.FLOAT.getId());
        builder.define(ATTACK_TICKS, 0);
        builder.define(IS_ATTACKING, false);
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Saving all three values lets a mob saved mid-attack resume its countdown after loading.
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("AttackTicks", getAttackTicks());
        compound.putBoolean("IsAttacking", isAttacking());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Missing keys read as 0 and false, which restore FLOAT, no countdown and not attacking.
        this.setAnimationState(SpiritEaterAnimationState.fromId(compound.getInt("AnimationState")));
        this.setAttackTicks(compound.getInt("AttackTicks"));
        this.setIsAttacking(compound.getBoolean("IsAttacking"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Picks the clip from the synced attacking flag, not from the animation state. While
     * attacking, the attack clip plays once at 1.5× speed; otherwise the float clip loops at
     * normal speed.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (isAttacking()) {
            animationState.getController().setAnimationSpeed(1.5f);
            animationState.getController().setAnimation(RawAnimation.begin()
                    .then("attack", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        animationState.getController().setAnimationSpeed(1.0f);
        animationState.getController().setAnimation(RawAnimation.begin()
                .then("float", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    /**
     * Maps the synced state to the same clip names that the predicate uses.
     */
    public String getCurrentAnimation() {
        return switch (getCurrentAnimationState()) {
            case ATTACK -> "attack";
            default -> "float";
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.SPIRIT_EATER_STOMACH_POUCH.get();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        int looting = source.getEntity() instanceof LivingEntity lootingEntity
                ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING) : 0;
        // Drops the parent's custom loot first, then one stomach pouch from getCustomDrop on every
        // death.
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        this.spawnAtLocation(this.getCustomDrop());
    }

    @Override
    public boolean shouldUseAbilities() {
        return true;
    }

    @Override
    public boolean hasCustomAbilities() {
        return true;
    }

    @Override
    public List<Item> getAbilities() {
        // Builds a new list of the four trick ability items on every call.
        List<Item> abilityNames = new ArrayList<>();
        abilityNames.add(ItemInit.TRICKWIND.get());
        abilityNames.add(ItemInit.TRICKFOG.get());
        abilityNames.add(ItemInit.TRICKBLACKCURTAIN.get());
        abilityNames.add(ItemInit.TRICKBURNING.get());
        return abilityNames;
    }

    /**
     * Spawn check, in order: Overworld only, a valid spawn block below, no flat-world generator,
     * and block light of at most 7. It then applies a random cut and finally needs air at the
     * position and directly above it.
     */
    public static boolean checkSpiritEaterSpawnRules(
            EntityType<? extends SpiritEater> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random) {

        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        BlockState blockBelow = level.getBlockState(pos.below());
        if (!blockBelow.isValidSpawn(level, pos.below(), entityType)) return false;
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) return false;
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        if (blockLight > 7) return false;
        // Uses Math.random instead of the supplied RandomSource and rejects 70% of otherwise valid
        // attempts.
        if (Math.random() < 0.7) return false;
        return level.getBlockState(pos).isAir() &&
                level.getBlockState(pos.above()).isAir();
    }
}
