// Stand-in for the host's net.minecraft.world.entity.Mob: a living entity with goal and target selectors, controls, navigation and an attack target; runs its AI each server tick.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private boolean leftHanded;
    protected int xpReward;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    /** A player's click on the mob; the mob's own answer comes from mobInteract. */
    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Unlike the game, which first handles leashes, name tags and spawn eggs before it asks
        // mobInteract, this stub goes straight to mobInteract.
        return mobInteract(player, hand);
    }

    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public float getPathfindingMalus(PathType type) {
        Float value = pathfindingMalus.get(type);
        return value == null ? type.getMalus() : value;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    // ---- target ----

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    /** NeoForge posts LivingChangeTargetEvent; a handler may change the new target or cancel the change. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        this.target = event.getNewAboutToBeSetTarget();
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        return type != EntityType.GHAST;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    protected AABB getAttackBoundingBox() {
        AABB box = getBoundingBox();
        // The game widens around the vehicle's box while the mob rides something; this stub always
        // uses the mob's own box.
        return box.inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The game's weapon enchantment changes to damage, knockback and post-attack effects are
        // skipped in this stub.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180.0F);
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    // ---- restriction ----

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < restrictRadius * restrictRadius;
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    // ---- flags ----

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean removeWhenFarAway(double distance) {
        return true;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public boolean canBeLeashed() {
        return true;
    }

    // ---- movement input ----

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    public boolean shouldStopNavigation() {
        return false;
    }

    // ---- AI ----

    /** Runs the AI: sensing, target goals, goals, navigation, then the move, look and jump controls. */
    @Override
    protected void serverAiStep() {
        noActionTime++;
        if (isNoAi()) {
            return;
        }
        sensing.tick();
        // The game runs full target and goal ticks only every other tick and updates just the
        // running goals in between; here both selectors tick fully on every call.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        getBrain().tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void aiStep() {
        if (isNoAi()) {
            return;
        }
        super.aiStep();
    }

    @Override
    public void checkDespawn() {
        // Only the peaceful check is kept: the game also despawns mobs by distance to the nearest
        // player and by noActionTime, which this stub never does.
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
        } else {
            noActionTime = 0;
        }
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // ---- spawning ----

    /** Called once when the mob is spawned naturally or by a spawner, command or egg. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        RandomSource random = level.getRandom();
        // The game also gives the follow range a random permanent bonus here; this stub only picks
        // the hand.
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnData;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return true;
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // The game asks the block below whether it is a valid spawn for the type; this stub
        // accepts any block that is not air.
        return MobSpawnType.ignoresLightRequirements(spawnType) || !level.getBlockState(pos.below()).isAir();
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment, drop chances, loot pickup and leash data, which the game saves, are not
        // written here.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
