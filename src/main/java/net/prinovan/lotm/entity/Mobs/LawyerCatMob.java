/*
 * Runs a hostile mob whose server-side tick drives a small attack state machine held in three
 * synched data fields: a cooldown counter, a tick counter for the current attack, and an animation
 * state id. When a target exists, the cooldown is zero and no attack is running, tick picks SWING,
 * SCALE or THROW by weighted roll. It then counts ticks, fires that attack's effect on its hit
 * tick and ends it at its duration. The animation id is synched to clients, where the GeckoLib
 * predicate turns it into a named animation. The save methods write the same three fields.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BribeProjectileEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class LawyerCatMob extends LOTMob implements GeoEntity {

    /**
     * Ids are the values stored in ANIMATION_STATE and in saved data; fromId maps any unknown id
     * to IDLE, so bad or missing data never leaves the mob in an attack state.
     */
    public enum AnimationState {
        WALK(0), IDLE(1), SWING(2), SCALE(3), THROW(4);
        private final int id;
        AnimationState(int id) { this.id = id; }
        public int getId() { return id; }
        public static AnimationState fromId(int id) {
            for (AnimationState s : values()) if (s.id == id) return s;
            return IDLE;
        }
    }

    /**
     * Counts ticks since the current attack began; startAttack sets it to 1 and tick resets it to
     * 0 when the attack ends.
     */
    private static final EntityDataAccessor<Integer> ACTIVE_TICKS =
            SynchedEntityData.defineId(LawyerCatMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(LawyerCatMob.class, EntityDataSerializers.INT);
    /**
     * Counts down one per server tick; a new attack can only be chosen on a tick where it has
     * reached zero.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.defineId(LawyerCatMob.class, EntityDataSerializers.INT);

    /**
     * Lengths in ticks of each attack state; tick ends the attack once the tick counter reaches
     * these.
     */
    private static final int DURATION_SWING = 40;
    private static final int DURATION_SCALE = 70;
    private static final int DURATION_THROW = 25;

    /**
     * Tick counter value at which each attack's effect fires; SCALE fires on its last tick, so the
     * hit check in tick must come before the end check.
     */
    private static final int HIT_TICK_SWING = 25;
    private static final int HIT_TICK_SCALE = 70;
    private static final int HIT_TICK_THROW = 21;

    /**
     * Reach of doSwing, used both as the search radius and as a second exact distance check.
     */
    private static final float MELEE_RANGE = 4.5f;

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public LawyerCatMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 210D)
                .add(Attributes.ATTACK_DAMAGE, 10D)
                .add(Attributes.FOLLOW_RANGE, 80D)
                .add(Attributes.ARMOR, 6D)
                .add(Attributes.ATTACK_SPEED, 2D)
                .add(Attributes.MOVEMENT_SPEED, .32D)
                .build();
    }

    /**
     * Rejects 80% of calls outright through Math.random, then accepts the rest only if the spawn
     * block and the block above it are both air.
     */
    public static boolean checkLawyerCatSpawnRules(EntityType<? extends LawyerCatMob> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (Math.random() < 0.8) {
            return false;
        }
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTIVE_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, AnimationState.IDLE.getId());
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.LAWYER.get();
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.30D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.80D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /**
     * Returning false makes the melee hits of MeleeAttackGoal deal nothing; that goal still chases
     * and faces the target, while all damage comes from the timed attacks in tick.
     */
    @Override
    public boolean doHurtTarget(@NotNull Entity pEntity) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // The state machine runs only on the server; clients see its result through the synched
        // fields.
        if (this.level().isClientSide()) return;

        LivingEntity target = this.getTarget();
        // Keeps the mob facing the target, which doSwing needs because it only hits entities
        // passing BeyonderUtil.isLookingAt.
        if (target != null) this.forceLookAtEntity(target);

        // Decrementing before the check below means that the 40 set when an attack ends allows the
        // next attack exactly 40 ticks later.
        if (this.getAttackCooldown() > 0) {
            this.setAttackCooldown(this.getAttackCooldown() - 1);
        }

        if (target != null && this.getAttackCooldown() == 0
                && !isAttackState(getCurrentAnimationState())) {
            // The new state is read again on the next line, so a freshly started attack advances
            // its counter this same tick: startAttack sets 1 and the block below raises it to 2.
            chooseAbility(target, this.distanceTo(target));
        }

        AnimationState current = getCurrentAnimationState();
        if (isAttackState(current)) {
            // Slow down while swinging, stand still for the other attacks
            if (this.onGround()) {
                if (current == AnimationState.SWING) {
                    BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SLOWDOWN, 2, 1, false, false);
                } else {
                    BeyonderUtil.applyParalysis(this,2);
                }
            }
            int ticks = this.getActiveTicks() + 1;
            this.setActiveTicks(ticks);

            // Uses an exact match, so the effect fires once per attack; a counter restored from
            // saved data past the hit tick skips the effect.
            if (ticks == hitTickFor(current)) {
                onHitTick(current);
            }
            if (ticks >= durationFor(current)) {
                this.setActiveTicks(0);
                this.setAttackCooldown(40);
                // Leaves the cooldown at 40 so that the next attack is not chosen on the very next
                // tick.
                this.setAnimationState(target != null ? AnimationState.WALK : AnimationState.IDLE);
            }
        } else {
            updateMovementAnimation();
        }
    }

    /**
     * Weights shift with distance, clamped over 0 to 20 blocks. At distance 5, closeness is 0.75,
     * so swing weighs 0.7875, scale 0.40 and throw 0.3625, a total of 1.55, which gives swing
     * about 51%. At 20 or more blocks the weights are 0.15, 0.40 and 1.0, so throw dominates.
     */
    private void chooseAbility(LivingEntity target, float distance) {
        float closeness = Math.max(0.0f, Math.min(1.0f, (20.0f - distance) / 20.0f));
        float swingWeight  = 0.15f + closeness * 0.85f;
        float throwWeight  = 0.15f + (1.0f - closeness) * 0.85f;
        float scaleWeight  = 0.40f;

        float roll = this.getRandom().nextFloat() * (swingWeight + scaleWeight + throwWeight);
        if (roll < swingWeight) {
            startAttack(AnimationState.SWING);
        } else if (roll < swingWeight + scaleWeight) {
            startAttack(AnimationState.SCALE);
        } else {
            startAttack(AnimationState.THROW);
        }
    }

    /**
     * Called only on the hit tick of an attack; states other than attacks do nothing.
     */
    private void onHitTick(AnimationState state) {
        switch (state) {
            case SWING -> doSwing();
            case SCALE -> doScale();
            case THROW -> doThrow();
            default -> {}
        }
    }

    /**
     * Damage is 1.75 times the attack attribute, then scaled by strength and weakness. With the
     * base 10 this gives 17.5, then 26.25 with strength only, 14 with weakness only and 21 with
     * both.
     */
    private void doSwing() {
        float damage = this.getAttackAttribute() * 1.75f;
        if (this.hasEffect(MobEffects.DAMAGE_BOOST))  damage *= 1.5f;
        if (this.hasEffect(MobEffects.WEAKNESS)) damage *= 0.8f;

        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, MELEE_RANGE)) {
            if (living == this || BeyonderUtil.areAllies(living, this)) continue;
            // getEntitiesNearby may return entities whose bounding boxes fall in the search box
            // but which lie beyond the true radius; this line drops them.
            if (this.distanceTo(living) > MELEE_RANGE) continue;
            if (!BeyonderUtil.isLookingAt(this, living, 70)) continue;
            living.hurt(BeyonderUtil.genericSource(this, living), damage);
        }
    }

    /**
     * Without a target, the scale attack only buffs the mob itself.
     */
    private void doScale() {
        LivingEntity target = this.getTarget();
        if (target == null) { buffSelf(); return; }

        List<Mob> nearbyMobs = new ArrayList<>();
        for (Mob mob : BeyonderUtil.getEntitiesNearby(this, Mob.class, 16)) {
            if (mob == this || mob == target) continue;
            // Only idle, non-allied mobs within 16 blocks count, excluding the target; they feed
            // both the summon chance and the list to redirect.
            if (mob.getTarget() != null) continue;
            if (BeyonderUtil.areAllies(mob, this)) continue;
            nearbyMobs.add(mob);
        }

        // Each candidate mob adds 2% to the summon chance, with a cap of 60% at 30 mobs. Debuff
        // chance is the target's missing health fraction; a target with zero max health counts as
        // full. Example: 5 mobs and a target at 25% health give 0.10 and 0.75, so rolls below 0.10
        // summon, below 0.85 debuff, and the rest buff. If the two chances add up to 1 or more,
        // buffSelf is never reached.
        float summonChance  = Math.min(0.60f, nearbyMobs.size() * 0.02f);
        float healthFraction = target.getMaxHealth() > 0 ? target.getHealth() / target.getMaxHealth() : 1.0f;
        float debuffChance = Math.max(0.0f, Math.min(1.0f, 1.0f - healthFraction));

        float roll = this.getRandom().nextFloat();
        if (roll < summonChance) {
            for (Mob mob : nearbyMobs) {
                // Only mobs whose sequence is at least this mob's sequence of 7 are sent at the
                // target; the rest of the list is ignored.
                if (BeyonderUtil.getSequence(mob) >= this.getCurrentSequence()) {
                    mob.setTarget(target);
                }
            }
        } else if (roll < summonChance + debuffChance) {
            BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, 200, 1, false, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 200, 1, false, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.DIG_SLOWDOWN, 200, 1, false, true);
        } else {
            buffSelf();
        }
    }

    private void buffSelf() {
        BeyonderUtil.applyMobEffect(this, MobEffects.REGENERATION, 200, 3, false, true);
        BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SPEED,  200, 1, false, true);
        BeyonderUtil.applyMobEffect(this, MobEffects.DAMAGE_BOOST,  200, 0, false, true);
    }

    private void doThrow() {
        if (!(this.level() instanceof ServerLevel)) return;
        // The mode string both sets the projectile's behaviour through setBribeType and picks its
        // displayed item below; "connection" falls through to the iron ingot default.
        String mode = chooseBribeMode(this.getTarget());

        BribeProjectileEntity projectile = new BribeProjectileEntity(
                EntityInit.BRIBE_PROJECTILE.get(), this.level());
        projectile.setOwner(this);
        projectile.setPos(this.getX(), this.getEyeY() - 0.1, this.getZ());
        projectile.setBribeType(mode);

        ItemStack stack = switch (mode) {
            case "arrogance" -> new ItemStack((ItemLike) ItemInit.COIN.get());
            case "weaken"    -> new ItemStack(Items.SPIDER_EYE);
            case "charm"     -> new ItemStack(Items.POPPY);
            default          -> new ItemStack(Items.IRON_INGOT);
        };
        projectile.setItem(stack);
        // Fired along the mob's current pitch and yaw at speed 1.5 with zero inaccuracy; because
        // tick keeps the mob facing the target, the throw aims at it.
        projectile.shootFromRotation(this, this.getXRot(), this.getYRot(), 0f, 1.5f, 0f);
        this.level().addFreshEntity(projectile);
    }

    /**
     * Weighted pick among four modes; a null target counts as a non-Beyonder at full health.
     * Arrogance weighs 0.5 + (1 − 0.1 × sequence) for a Beyonder target, so 0.6 at sequence 9, or
     * 0.1 otherwise. Weaken rises with the target's health and charm with this mob's missing
     * health. Connection adds 0.15 per attacking mob, capped at 10 attackers. Example: a healthy
     * non-Beyonder target, a full-health mob and no attackers give 0.1, 1.2, 0.2 and 0.2, so
     * weaken wins about 71% of rolls.
     */
    private String chooseBribeMode(LivingEntity target) {
        boolean targetIsBeyonder = target != null && BeyonderUtil.isBeyonder(target);
        float targetHpFraction   = target != null && target.getMaxHealth() > 0
                ? target.getHealth() / target.getMaxHealth() : 1.0f;
        float catMissingHp       = 1.0f - (this.getMaxHealth() > 0 ? this.getHealth() / this.getMaxHealth() : 1.0f);

        int attackers = 0;
        for (Mob mob : BeyonderUtil.getEntitiesNearby(this, Mob.class, 16)) {
            // Counts only non-allied mobs within 16 blocks that currently target this mob.
            if (mob != this && mob.getTarget() == this && !BeyonderUtil.areAllies(mob, this)) {
                attackers++;
            }
        }

        float arroganceWeight = targetIsBeyonder
                ? 0.50f + (1.0f - BeyonderUtil.getSequence(target) * 0.1f)
                : 0.10f;
        float weakenWeight    = 0.30f + targetHpFraction  * 0.90f;
        float charmWeight     = 0.20f + catMissingHp      * 1.20f;
        float connectionWeight = 0.20f + Math.min(attackers, 10) * 0.15f;

        float roll = this.getRandom().nextFloat()
                * (arroganceWeight + weakenWeight + charmWeight + connectionWeight);
        if (roll < arroganceWeight)                                    return "arrogance";
        if (roll < arroganceWeight + weakenWeight)                    return "weaken";
        if (roll < arroganceWeight + weakenWeight + charmWeight)      return "charm";
        return "connection";
    }

    /**
     * Setting the counter before the state keeps the pair consistent within the tick; the counter
     * is then raised again in tick.
     */
    private void startAttack(AnimationState state) {
        this.setActiveTicks(1);
        this.setAnimationState(state);
    }

    private void updateMovementAnimation() {
        // A squared horizontal speed threshold of 1.0E-4, about 0.01 blocks per tick, separates
        // walking from idling.
        if (this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) {
            this.setAnimationState(AnimationState.WALK);
        } else {
            this.setAnimationState(AnimationState.IDLE);
        }
    }

    private boolean isAttackState(AnimationState state) {
        return state == AnimationState.SWING || state == AnimationState.SCALE || state == AnimationState.THROW;
    }

    /**
     * The default of 0 and the -1 below are never reached from tick, which calls these only for
     * attack states.
     */
    private int durationFor(AnimationState state) {
        return switch (state) {
            case SWING -> DURATION_SWING;
            case SCALE -> DURATION_SCALE;
            case THROW -> DURATION_THROW;
            default    -> 0;
        };
    }

    private int hitTickFor(AnimationState state) {
        return switch (state) {
            case SWING -> HIT_TICK_SWING;
            case SCALE -> HIT_TICK_SCALE;
            case THROW -> HIT_TICK_THROW;
            default    -> -1;
        };
    }

    public int getActiveTicks()              { return this.entityData.get(ACTIVE_TICKS); }
    public void setActiveTicks(int v)        { this.entityData.set(ACTIVE_TICKS, v); }
    public int getAttackCooldown()           { return this.entityData.get(ATTACK_COOLDOWN); }
    public void setAttackCooldown(int v)     { this.entityData.set(ATTACK_COOLDOWN, v); }
    public AnimationState getCurrentAnimationState() {
        return AnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }
    public void setAnimationState(AnimationState s) { this.entityData.set(ANIMATION_STATE, s.getId()); }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("ActiveTicks", getActiveTicks());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setActiveTicks(compound.getInt("ActiveTicks"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        // Goes through fromId, so a missing tag reads as 0 and the mob loads walking; any id not
        // in the enum loads as IDLE.
        this.setAnimationState(AnimationState.fromId(compound.getInt("AnimationState")));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A transition length of 0 switches animations at once when the synched state changes.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Maps the synched state to a named animation. Attack animations play once because the server
     * leaves the state after 40, 70 or 25 ticks; walk and idle loop. Every branch returns
     * CONTINUE, so the controller never stops.
     */
    private <T extends GeoAnimatable> PlayState predicate(software.bernie.geckolib.animation.AnimationState<T> state) {
        AnimationState current = getCurrentAnimationState();
        switch (current) {
            case WALK -> {
                state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
            case SWING -> {
                state.getController().setAnimation(RawAnimation.begin().then("swing", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case SCALE -> {
                state.getController().setAnimation(RawAnimation.begin().then("scale", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case THROW -> {
                state.getController().setAnimation(RawAnimation.begin().then("throw", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(@NotNull ServerLevel serverLevel, @NotNull LOTMob ageableMob) { return null; }

    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
