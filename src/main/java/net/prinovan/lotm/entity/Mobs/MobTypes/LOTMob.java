/*
 * Defines the shared base for mod mobs that carry a pathway, sequence, spirituality pool, owner
 * and flight state, all held in synced entity data and mirrored to NBT. On each server tick the
 * mob is killed if it falls far below the world, heals outside combat, joins its owner's fights,
 * counts down love and steers its flight. Every 70 ticks it also regenerates spirituality, may
 * cast an ability and lowers ability cooldowns. Casting picks a ready, affordable ability by
 * weighted random priority, swaps it into the main hand, fires it through the mob-ability helper
 * and then restores the held item. Target and attack overrides keep an owned mob off its owner,
 * the owner's allies and mobs that share the same owner, unless a betrayal check holds.
 */
package net.prinovan.lotm.entity.Mobs.MobTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.TwilightFreeze;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must supply getBreedOffspring. They can turn on automatic flight by overriding
 * flyingWhenTargeting, and isGroundAttacking keeps them grounded while they have a target.
 */
public abstract class LOTMob extends PathfinderMob {

    // --- Synced Data Accessors ---
    private static final Set<MobSpawnType> NATURAL_SPAWN_TYPES = Set.of(
        MobSpawnType.NATURAL,
        MobSpawnType.CHUNK_GENERATION,
        MobSpawnType.STRUCTURE,
        MobSpawnType.SPAWNER,
        MobSpawnType.PATROL,
        MobSpawnType.REINFORCEMENT
    );
    /**
     * Index into the pathway's per-sequence tables (spirituality levels, regen, mental strength).
     * A value of 3 or lower also widens the culling box, and 4 or lower blocks fire.
     */
    protected static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    // Pathway is synced as its name (empty string == none)
    protected static final EntityDataAccessor<String> PATHWAY = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.STRING);
    /**
     * A stored non-zero value overrides the pathway table. Only 0 falls back to the table, and the
     * default of 10 is not 0.
     */
    protected static final EntityDataAccessor<Integer> MENTAL_STRENGTH = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Boolean> FLYING_MODE = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> USE_ABILITIES = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Integer> SPIRITUALITY = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> SPIRITUALITY_REGEN = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> MAXSPIRITUALITY = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Boolean> GO_TO_TARGET = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Float> FLY_SPEED = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.FLOAT);
    protected static final EntityDataAccessor<Integer> DISTANCE_FROM_TARGET = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Boolean> USE_CUSTOM_ABILITIES = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Love countdown in ticks. setInLove(Player) starts it at 600, tick lowers it by one each
     * server tick, and any value above zero counts as in love.
     */
    protected static final EntityDataAccessor<Integer> IN_LOVE = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Boolean> DESTROY_BLOCKS = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Resolved to a live entity on every getOwner call. An empty Optional means the mob has no
     * owner and may despawn.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(LOTMob.class, EntityDataSerializers.OPTIONAL_UUID);

    // Cached pathway, updated when the synced pathway name changes
    @Nullable
    private BeyonderClass cachedPathway = null;

    // --- Non-Synced Data for Custom Abilities ---
    private List<Item> customAbilities = new ArrayList<>();

    // --- Fields ---
    @Nullable
    private UUID loveCause;
    /**
     * Blocks below the level's minimum build height at which tick kills the mob outright.
     */
    private static final int OUT_OF_WORLD_DEPTH = 64;

    protected LOTMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * The base returns null, so there is no extra drop unless a subclass overrides this.
     */
    @Nullable
    public Item getCustomDrop() {
        return null;
    }

    /**
     * Every key must be defined here before any getter or setter touches it. These defaults are
     * what a fresh mob has before finalizeSpawn or NBT loading changes them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SEQUENCE, 9);
        builder.define(PATHWAY, "");
        builder.define(MENTAL_STRENGTH, 10);
        builder.define(FLYING_MODE, false);
        builder.define(USE_ABILITIES, false);
        builder.define(SPIRITUALITY, 0);
        builder.define(SPIRITUALITY_REGEN, 0);
        builder.define(MAXSPIRITUALITY, 0);
        builder.define(GO_TO_TARGET, true);
        builder.define(FLY_SPEED, 0.1f);
        builder.define(DISTANCE_FROM_TARGET, 10);
        builder.define(USE_CUSTOM_ABILITIES, false);
        builder.define(IN_LOVE, 0);
        builder.define(DESTROY_BLOCKS, false);
        builder.define(OWNER_UUID, Optional.empty());
    }

    // --- NBT / Save/Load ---
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // Rebuilds the cached pathway whenever the synced name changes, on either side. An empty
        // name maps to null, so clients get the same pathway object the server set.
        super.onSyncedDataUpdated(key);
        if (PATHWAY.equals(key)) {
            String name = entityData.get(PATHWAY);
            cachedPathway = name.isEmpty() ? null : BeyonderUtil.getPathwayFromName(name);
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("Sequence", getCurrentSequence());
        compound.putString("Pathway", entityData.get(PATHWAY));
        compound.putInt("MentalStrength", getMentalStrength());
        compound.putBoolean("Flying", isFlyingMode());
        compound.putBoolean("GoToTarget", goToTarget());
        compound.putBoolean("UseAbilities", shouldUseAbilities());
        compound.putInt("Spirituality", getSpirituality());
        compound.putInt("SpiritualityRegen", getSpiritualityRegen());
        compound.putInt("MaxSpirituality", getMaxSpirituality());
        compound.putFloat("FlySpeed", entityData.get(FLY_SPEED));
        compound.putInt("DistanceFromTarget", entityData.get(DISTANCE_FROM_TARGET));
        compound.putBoolean("UseCustomAbilities", hasCustomAbilities());
        compound.putInt("InLove", getInLove());
        compound.putBoolean("DestroyBlocks", getDestroyBlocks());
        getOwnerUUID().ifPresent(uuid -> compound.putUUID("OwnerUUID", uuid));
        if (loveCause != null) {
            compound.putUUID("LoveCause", loveCause);
        }
        // Items with no registry key are skipped, so the saved list can be shorter than the
        // in-memory one.
        if (!customAbilities.isEmpty()) {
            ListTag abilitiesList = new ListTag();
            for (Item item : customAbilities) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
                if (itemId != null) {
                    abilitiesList.add(StringTag.valueOf(itemId.toString()));
                }
            }
            compound.put("CustomAbilities", abilitiesList);
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setSequence(compound.getInt("Sequence"));
        setDestroyBlocks(compound.getBoolean("DestroyBlocks"));
        setGoToTarget(compound.getBoolean("GoToTarget"));
        setPathway(BeyonderUtil.getPathwayFromName(compound.getString("Pathway")));
        setMentalStrength(compound.getInt("MentalStrength"));
        setIsFlying(compound.getBoolean("Flying"));
        // When the "UseAbilities" key is absent, the value is read from the key spelled
        // "UseAbilties" instead.
        setShouldUseAbilities(compound.contains("UseAbilities") ? compound.getBoolean("UseAbilities") : compound.getBoolean("UseAbilties"));
        setSpirituality(compound.getInt("Spirituality"));
        setSpiritualityRegen(compound.getInt("SpiritualityRegen"));
        setMaxSpirituality(compound.getInt("MaxSpirituality"));
        setFlySpeed(compound.getFloat("FlySpeed"));
        setIdealDistanceFromTarget(compound.getInt("DistanceFromTarget"));
        setUseCustomAbilities(compound.getBoolean("UseCustomAbilities"));
        setInLove(compound.getInt("InLove"));
        // Clears any previous love cause when the tag has none.
        this.loveCause = compound.hasUUID("LoveCause") ? compound.getUUID("LoveCause") : null;
        // The existing list is replaced only when the tag holds a CustomAbilities entry; otherwise
        // it stays as it was. Type 8 asks getList for string tags.
        if (compound.contains("CustomAbilities")) {
            customAbilities.clear();
            ListTag abilitiesList = compound.getList("CustomAbilities", 8);
            for (int i = 0; i < abilitiesList.size(); i++) {
                String itemId = abilitiesList.getString(i);
                ResourceLocation resourceLocation = ResourceLocation.parse(itemId);
                Item item = BuiltInRegistries.ITEM.get(resourceLocation);
                if (item != null) {
                    customAbilities.add(item);
                }
            }
        }
        // An absent OwnerUUID leaves the current owner as is rather than clearing it.
        if (compound.hasUUID("OwnerUUID")) {
            setOwnerUUID(compound.getUUID("OwnerUUID"));
        }
    }


    /**
     * True while the mob is airborne or in flying mode and has a target. tick then stops ground
     * pathing so it does not fight the velocity steering.
     */
    public boolean shouldStopNavigation() {
        return (this.getIsFlying() || this.isFlyingMode()) && this.getTarget() != null;
    }

    public boolean getDestroyBlocks() {
        // Mobs that pass the made-monster check never destroy blocks. All others follow the common
        // config value.
        if (MutationAuthorityMonsterCreation.Monsters.isMade(this)) return false;
        return Configs.COMMON.shouldMobsDestroyBlocks.get();
    }

    public void setDestroyBlocks(boolean destroyBlocks) {
        entityData.set(DESTROY_BLOCKS, destroyBlocks);
    }

    /**
     * Truncates the base attack damage, so 6.9 gives 6. It ignores modifiers and returns 0 when
     * the mob has no attack attribute.
     */
    public int getAttackAttribute() {
        int attackAttribute = 0;
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attackAttribute = (int) attack.getBaseValue();
        }
        return attackAttribute;
    }

    protected boolean flyingWhenTargeting() {
        return false;
    }

    protected boolean isGroundAttacking() {
        return false;
    }

    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        // Creative players can never become targets. Without betrayal, a mob sharing this mob's
        // owner (compared by entity identity), the owner, or any ally of the owner is refused
        // silently, and the old target is kept.
        if (BeyonderUtil.isCreative(pTarget)) return;
        if (!ProfaneTwists.isBetraying(this)) {
            if (pTarget instanceof LOTMob otherMob &&
                (otherMob.getOwner() != null && this.getOwner() != null &&
                    otherMob.getOwner() == this.getOwner())) {
                return;
            }
            if (this.getOwner() != null && pTarget != null &&
                (pTarget == this.getOwner() || BeyonderUtil.areAllies(pTarget, this.getOwner()))) {
                return;
            }
        }
        super.setTarget(pTarget);
    }

    public float scaleSize() {
        return BeyonderUtil.getScale(this);
    }

    @Override
    public boolean doHurtTarget(Entity pEntity) {
        if (!ProfaneTwists.isBetraying(this)) {
            if (pEntity instanceof LOTMob otherMob &&
                (otherMob.getOwner() != null && this.getOwner() != null &&
                    otherMob.getOwner() == this.getOwner())) {
                return false;
            }
            if (this.getOwner() != null && pEntity instanceof LivingEntity livingEntity &&
                (pEntity == this.getOwner() || BeyonderUtil.areAllies(livingEntity, this.getOwner()))) {
                return false;
            }
        }
        return super.doHurtTarget(pEntity);
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // At sequence 3 or lower the culling box becomes a cube reaching 1000 blocks in every
        // direction. In practice the client stops frustum-culling the mob.
        if (getCurrentSequence() <= 3) {
            return new AABB(getX() - 1000, getY() - 1000, getZ() - 1000,
                getX() + 1000, getY() + 1000, getZ() + 1000);
        }
        return super.getBoundingBoxForCulling();
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            // With OUT_OF_WORLD_DEPTH at 64 and a minimum build height of -64, death comes below Y
            // -128. The early return skips the rest of the tick.
            if (this.getY() < this.level().getMinBuildHeight() - OUT_OF_WORLD_DEPTH) {
                BeyonderUtil.killIgnoringAttackEvents(this);
                return;
            }

            // Custom regeneration logic
            float health = this.getHealth();
            // Gives one health point per server tick whenever the mob is hurt, alive and not in
            // active combat. That is about 20 per second.
            if (health < this.getMaxHealth() && !this.isDeadOrDying() && !BeyonderUtil.inActiveCombat(this) && health > 0) {
                this.setHealth(health + 1);
            }

            if (getCurrentSequence() <= 3 && BeyonderUtil.inCombat(this)) {
                // Refreshed to 60 on every tick of combat, so the value only runs down after
                // combat ends.
                this.getPersistentData().putInt("ignoreShouldntRender", 60);
            }

            LivingEntity owner = this.getOwner();
            // Skipped entirely once the mob is severed from its owner. Otherwise it is re-allied
            // every tick and takes over the owner's last attacker, within 40 blocks, when it has
            // no target.
            if (owner != null && !ProfaneTwists.isSeveredFrom(this, owner)) {
                if (!BeyonderUtil.areAllies(this, owner)) {
                    BeyonderUtil.forceAlly(this, owner);
                }
                if (BeyonderUtil.inCombat(owner)) {
                    if (this.getTarget() == null) {
                        LivingEntity ownerTarget = owner.getLastHurtByMob();
                        if (ownerTarget != null && ownerTarget.isAlive() && ownerTarget.distanceTo(this) < 40) {
                            this.setTarget(ownerTarget);
                        }
                    }
                }
                // Also clears the owner as a target even when setTarget was bypassed, for example
                // while betraying.
                if (this.getTarget() == owner) {
                    this.setTarget(null);
                }
            }

            int inLove = getInLove();
            if (inLove > 0) {
                setInLove(inLove - 1);
            }

            // Switches flying mode on, never off. A mob that took off keeps flying after losing
            // its target until something else resets the flag.
            if (flyingWhenTargeting() && !isFlyingMode()) {
                LivingEntity target = this.getTarget();
                if (target != null && !isGroundAttacking()) {
                    setIsFlying(true);
                }
            }
            if (isFlyingMode()) {
                LivingEntity target = this.getTarget();
                this.fallDistance = 0; // prevent fall damage while flying
                if (target != null) {
                    // Every tick with a target resets the hover timer to 600. After the target is
                    // lost, the mob keeps hovering for up to 600 ticks before it only slows its
                    // fall.
                    getPersistentData().putInt("bobTimer", 600);
                    handleFlyingWithTarget(target);
                } else {
                    int bobTimer = getPersistentData().getInt("bobTimer");
                    if (bobTimer > 0) {
                        getPersistentData().putInt("bobTimer", bobTimer - 1);
                        // A negative surface height is treated as no surface found. The mob then
                        // just damps descent instead of hovering.
                        double surfaceY = BeyonderUtil.findSurfaceY(this, getX(), getZ(), level().dimension());
                        if (surfaceY >= 0) {
                            // Hovers 3 blocks above the surface, with a sine offset within ±0.4
                            // blocks. Vertical speed eases 15% toward a target speed clamped to
                            // the fly speed. Example: 2 blocks below, speed 0.1 gives 0.3 clamped
                            // to 0.1, so from rest the new vy is 0.015.
                            double bobOffset = Math.sin(this.tickCount * 0.07853981633974483) * 0.4;
                            double hoverY = surfaceY + 3.0 + bobOffset;
                            double dy = hoverY - this.getY();
                            float speed = getFlySpeed();
                            double desiredVY = Mth.clamp(dy * 0.15, -speed, speed);
                            Vec3 cur = this.getDeltaMovement();
                            this.setDeltaMovement(cur.x * 0.8, cur.y + (desiredVY - cur.y) * 0.15, cur.z * 0.8);
                            // Flags the changed velocity so it is sent to clients.
                            this.hurtMarked = true;
                        } else {
                            Vec3 cur = this.getDeltaMovement();
                            if (cur.y < 0) {
                                // Halves downward speed each tick and keeps 80% of horizontal
                                // speed, so the mob sinks slowly instead of dropping.
                                this.setDeltaMovement(cur.x * 0.8, cur.y * 0.5, cur.z * 0.8);
                                this.hurtMarked = true;
                            }
                        }
                    } else {
                        Vec3 cur = this.getDeltaMovement();
                        if (cur.y < 0) {
                            this.setDeltaMovement(cur.x * 0.8, cur.y * 0.5, cur.z * 0.8);
                            this.hurtMarked = true;
                        }
                    }
                }
            }
            if (this.shouldStopNavigation()) {
                this.getNavigation().stop();
            }

            // This whole block runs only for mobs with a pathway. Mobs without one neither
            // regenerate, cast, nor have cooldowns lowered.
            if (this.tickCount % 70 == 0) {
                BeyonderClass pathway = this.getCurrentPathway();
                if (pathway != null) {
                    if (BeyonderUtil.getSpirituality(this) < BeyonderUtil.getMaxSpirituality(this)) {
                        int sequence = BeyonderUtil.getSequence(this);
                        RandomSource random = this.getRandom();
                        // Evaluates left to right as r × regen × 1.5 / 5 × 20 = r × regen × 6,
                        // with r in [0.1, 1). Example: a table regen of 10 adds 6 to 59 after
                        // truncation, and addSpirituality's clamp caps the result at the maximum.
                        double increase = Mth.nextDouble(random, 0.1, 1) * (pathway.spiritualityRegen().get(sequence) * 1.5f) / 5 * 20;
                        BeyonderUtil.addSpirituality(this, (int) increase);
                    }
                    if (this.shouldUseAbilities() && !TwilightFreeze.isFrozenInTime(this)) {
                        this.selectAndUseAbility();
                    }

                    CompoundTag persistentData = this.getPersistentData();
                    List<String> keysToDecrement = new ArrayList<>();

                    for (String key : persistentData.getAllKeys()) {
                        if (key.startsWith("abilityCooldownFor")) {
                            keysToDecrement.add(key);
                        }
                    }
                    // Keys are gathered first, so the tag is not changed while its key set is
                    // being walked. Each pass removes 20 and floors at zero, so a cooldown of 50
                    // reaches 0 after three 70-tick passes.
                    for (String key : keysToDecrement) {
                        int currentCooldown = persistentData.getInt(key);
                        if (currentCooldown > 0) {
                            persistentData.putInt(key, Math.max(0, currentCooldown - 20));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        if (pDamageSource.getEntity() instanceof LivingEntity newTarget) {
            LivingEntity owner = this.getOwner();
            if (newTarget != owner &&
                this.getTarget() != newTarget &&
                newTarget != this) {
                this.setTarget(newTarget);
            }
        }
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }


    @Nullable
    public abstract LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate);

    // Love system methods
    public boolean isInLove() {
        return entityData.get(IN_LOVE) > 0;
    }

    public void setInLove(@Nullable Player player) {
        this.entityData.set(IN_LOVE, 600);
        if (player != null) {
            this.loveCause = player.getUUID();
        }
    }

    public void resetLove() {
        this.entityData.set(IN_LOVE, 0);
    }

    /**
     * Mates must be distinct instances of the exact same runtime class, and both must be in love.
     * A subclass instance does not match its parent.
     */
    public boolean canMate(LOTMob otherMob) {
        if (otherMob == this) return false;
        if (otherMob.getClass() != this.getClass()) return false;
        return this.isInLove() && otherMob.isInLove();
    }

    // Ability management methods
    public List<Item> getAbilities() {
        // The custom list wins only when its flag is set and the list is non-empty, and a copy is
        // returned. Otherwise the pathway-derived list from the helper is used.
        if (this.hasCustomAbilities() && !this.customAbilities.isEmpty()) {
            return new ArrayList<>(this.customAbilities);
        }
        return BeyonderUtil.getAbilities(this);
    }

    /**
     * Copies the argument, so later changes to the caller's list do not leak in. The flag follows
     * whether the list is empty.
     */
    public void setCustomAbilities(List<Item> abilities) {
        this.customAbilities = new ArrayList<>(abilities);
        this.setUseCustomAbilities(!abilities.isEmpty());
    }

    public void addCustomAbility(Item ability) {
        // Duplicates are ignored, so each item appears at most once.
        if (!this.customAbilities.contains(ability)) {
            this.customAbilities.add(ability);
            this.setUseCustomAbilities(true);
        }
    }

    public void removeCustomAbility(Item ability) {
        this.customAbilities.remove(ability);
        if (this.customAbilities.isEmpty()) {
            this.setUseCustomAbilities(false);
        }
    }

    public void clearCustomAbilities() {
        this.customAbilities.clear();
        this.setUseCustomAbilities(false);
    }

    // Owner system methods
    public Optional<UUID> getOwnerUUID() {
        return this.entityData.get(OWNER_UUID);
    }

    public void setOwnerUUID(UUID ownerUUID) {
        // Passing null stores an empty Optional, which clears the owner.
        this.entityData.set(OWNER_UUID, Optional.ofNullable(ownerUUID));
    }

    public void setOwner(LivingEntity owner) {
        this.entityData.set(OWNER_UUID, Optional.of(owner.getUUID()));
    }

    @Nullable
    public LivingEntity getOwner() {
        // Looks the owner up in the current level on every call. There is no cached reference, so
        // an owner in another level may not resolve.
        Optional<UUID> ownerUUID = this.getOwnerUUID();
        return ownerUUID.map(uuid -> BeyonderUtil.getLivingEntityFromUUID(this.level(), uuid)).orElse(null);
    }

    public boolean hasCustomAbilities() {
        return this.entityData.get(USE_CUSTOM_ABILITIES);
    }

    public void setUseCustomAbilities(boolean useCustom) {
        this.entityData.set(USE_CUSTOM_ABILITIES, useCustom);
    }

    public void setInLove(int inLove) {
        this.entityData.set(IN_LOVE, inLove);
    }

    public int getInLove() {
        return this.entityData.get(IN_LOVE);
    }

    // --- Flying Logic ---

    public void handleFlyingWithTarget(LivingEntity target) {
        // Cancels ground pathing, because this method drives movement directly through velocity
        // each tick.
        this.getNavigation().stop();
        double idealDistance = this.getIdealDistanceFromTarget();
        float speed = getFlySpeed();
        Vec3 current = this.getDeltaMovement();

        // Horizontal approach: desired position around target at ideal distance
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // The hover point lies on the line from the target through the mob, at the ideal distance.
        // When the two are within 0.01 blocks horizontally, the +X direction is used.
        double normX = horizontalDist > 0.01 ? dx / horizontalDist : 1.0;
        double normZ = horizontalDist > 0.01 ? dz / horizontalDist : 0.0;
        double hoverX = target.getX() + normX * idealDistance;
        double hoverZ = target.getZ() + normZ * idealDistance;
        // Hover at target's eye level + 2 blocks, capped at 30 blocks above the terrain when the target can fly
        double hoverY = target.getEyeY() + 2.0;
        // Against targets that can fly, the hover height is capped at 30 blocks above the terrain
        // under the target, so the mob does not climb without limit.
        if (BeyonderUtil.canFly(target)) {
            double surfaceY = BeyonderUtil.findSurfaceY(this, target.getX(), target.getZ(), level().dimension());
            hoverY = Math.min(hoverY, surfaceY + 30.0);
        }

        float distX = (float)(hoverX - this.getX());
        float distZ = (float)(hoverZ - this.getZ());
        // Compare the top of the mob's bounding box with hoverY
        double selfCenterY = this.getY() + this.getBbHeight();
        float distY = (float)(hoverY - selfCenterY);
        double hDist = Math.sqrt(distX * distX + distZ * distZ);

        // Damping factor when close to target
        double newVX, newVZ;
        // Keeps 85% of the current speed and adds a push toward the hover point, clamped to the
        // fly speed. Example: hDist 2, ideal 10 gives hScale 2/5 + 0.1 = 0.5, so the push is speed
        // × 0.1. Inside 0.5 blocks, speed only decays by 0.6 per tick.
        if (hDist > 0.5) {
            double hScale = Math.min(1.0, hDist / (idealDistance * 0.5) + 0.1);
            newVX = Mth.clamp(current.x * 0.85 + (distX / hDist) * speed * hScale * 0.2, -speed, speed);
            newVZ = Mth.clamp(current.z * 0.85 + (distZ / hDist) * speed * hScale * 0.2, -speed, speed);
        } else {
            newVX = current.x * 0.6;
            newVZ = current.z * 0.6;
        }

        // Simple proportional vertical control
        double desiredVY = Mth.clamp(distY * 0.3, -speed, speed);

        this.setDeltaMovement(newVX, desiredVY, newVZ);
        this.hurtMarked = true;

        // Within 3 blocks the look direction is left to the normal AI.
        if (this.distanceTo(target) >= 3.0f) {
            forceLookAtEntity(target);
        }
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, @NotNull BlockState state, @NotNull BlockPos pos) {
        // Flying mode suppresses both fall-distance tracking and fall damage, so landing after
        // flight is harmless.
        if (!this.isFlyingMode()) {
            super.checkFallDamage(y, onGround, state, pos);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, @NotNull DamageSource source) {
        if (this.isFlyingMode()) {
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    // --- Getters/Setters for other data ---

    public int getCurrentSequence() {
        return this.entityData.get(SEQUENCE);
    }

    public void setSequence(int sequence) {
        this.entityData.set(SEQUENCE, sequence);
    }

    /** The synced key that holds the sequence, so a subclass can tell when it changes. */
    protected EntityDataAccessor<Integer> getSequenceDataAccessor() {
        return SEQUENCE;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Despawns only when the mob has neither a target nor a stored owner UUID. Owned mobs stay
        // even if their owner cannot be resolved.
        return this.getTarget() == null && this.getOwnerUUID().isEmpty();
    }

    public BeyonderClass getCurrentPathway() {
        return cachedPathway;
    }

    public void setPathway(@Nullable BeyonderClass pathway) {
        // Setting the synced name also triggers onSyncedDataUpdated, which rebuilds the cache from
        // the name. Clearing the pathway resets the max-health modifier tied to it.
        this.cachedPathway = pathway;
        if (pathway == null) {
            this.entityData.set(PATHWAY, "");
            BeyonderHolder.resetMaxHealthModifier(this);
        } else {
            this.entityData.set(PATHWAY, BeyonderUtil.getPathwayName(pathway));
        }
    }

    public boolean getIsFlying() {
        // Reports whether the mob is off the ground, which is separate from the synced flying-mode
        // flag.
        return !this.onGround();
    }

    public boolean isFlyingMode() {
        return this.entityData.get(FLYING_MODE);
    }

    public void setIsFlying(boolean flying) {
        this.entityData.set(FLYING_MODE, flying);
    }

    public float getFlySpeed() {
        // The synced base speed is scaled by the made-monster flight multiplier, so every flight
        // clamp uses the scaled value.
        return this.entityData.get(FLY_SPEED) * MutationAuthorityMonsterCreation.Monsters.flightMultiplier(this);
    }

    public void setFlySpeed(float speed) {
        this.entityData.set(FLY_SPEED, speed);
    }

    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        // Adds the target's width, truncated. Example: base 10 with a 1.4-wide target gives 11,
        // and a 0.6-wide target adds nothing.
        return this.entityData.get(DISTANCE_FROM_TARGET) + (target == null ? 0 : (int) target.getBbWidth());
    }

    public void setIdealDistanceFromTarget(int distance) {
        this.entityData.set(DISTANCE_FROM_TARGET, distance);
    }

    public boolean goToTarget() {
        return this.entityData.get(GO_TO_TARGET);
    }

    public void setGoToTarget(boolean goToTarget) {
        this.entityData.set(GO_TO_TARGET, goToTarget);
    }

    public int getMentalStrength() {
        if (this.entityData.get(MENTAL_STRENGTH) != 0) {
            return this.entityData.get(MENTAL_STRENGTH);
        }
        if (getCurrentPathway() != null) {
            return getCurrentPathway().mentalStrength().get(this.getCurrentSequence());
        }
        return 0;
    }

    public void setMentalStrength(int mentalStrength) {
        this.entityData.set(MENTAL_STRENGTH, mentalStrength);
    }

    public boolean shouldUseAbilities() {
        return this.entityData.get(USE_ABILITIES);
    }

    public void setShouldUseAbilities(boolean regen) {
        this.entityData.set(USE_ABILITIES, regen);
    }

    public int getSpirituality() {
        return this.entityData.get(SPIRITUALITY);
    }

    public void setSpirituality(int spirituality) {
        // Clamps to [0, getMaxSpirituality()], so overspending floors at zero and gains stop at
        // the pathway cap.
        this.entityData.set(SPIRITUALITY, Math.max(0, Math.min(spirituality, this.getMaxSpirituality())));
    }

    public void addSpirituality(int amount) {
        this.setSpirituality(this.getSpirituality() + amount);
    }

    public void useSpirituality(int amount) {
        this.setSpirituality(this.getSpirituality() - amount);
    }

    public boolean hasSpirituality(int amount) {
        return this.getSpirituality() >= amount;
    }

    public int getSpiritualityRegen() {
        return this.entityData.get(SPIRITUALITY_REGEN);
    }

    public void setSpiritualityRegen(int regen) {
        this.entityData.set(SPIRITUALITY_REGEN, regen);
    }

    public int getMaxSpirituality() {
        if (getCurrentPathway() != null) {
            // Reads the pathway's table at the current sequence. Without a pathway the maximum is
            // a fixed 100.
            return getCurrentPathway().spiritualityLevels().get(this.getCurrentSequence());
        }
        return 100;
    }

    public void setMaxSpirituality(int maxSpirituality) {
        this.entityData.set(MAXSPIRITUALITY, maxSpirituality);
    }

    public void forceLookAtEntity(LivingEntity target) {
        if (target == null || (target != null && !target.isAlive())) {
            return;
        }
        // Aims from this mob's eyes toward half the target's eye height. Previous-tick rotations
        // are set too, so the turn snaps without client interpolation. Example: a target straight
        // along +Z gives yaw 0 and pitch near 0.
        Vec3 fromPos = this.position().add(0, this.getEyeHeight(), 0);
        Vec3 toPos = target.position().add(0, target.getEyeHeight() * 0.5, 0);
        Vec3 lookDirection = toPos.subtract(fromPos).normalize();
        double distance = fromPos.distanceTo(toPos);
        if (distance < 0.01) return;
        float desiredYaw = (float) (Math.atan2(-lookDirection.x, lookDirection.z) * (180.0 / Math.PI));
        float desiredPitch = (float) (Math.asin(-lookDirection.y) * (180.0 / Math.PI));
        desiredPitch = Mth.clamp(desiredPitch, -90.0f, 90.0f);
        this.setYRot(desiredYaw);
        this.setXRot(desiredPitch);
        this.yBodyRot = desiredYaw;
        this.yHeadRot = desiredYaw;
        this.yRotO = desiredYaw;
        this.xRotO = desiredPitch;
        this.yHeadRotO = desiredYaw;
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Spawn eggs, commands and summons are made persistent. The listed natural, structure,
        // spawner, patrol and reinforcement spawns keep normal despawning.
        if (!NATURAL_SPAWN_TYPES.contains(spawnType)) {
            // Spawns that are not natural world population (spawn eggs, summons, etc.)
            // are kept from despawning.
            this.setPersistenceRequired();
        }
        // Starts the mob at full spirituality for its pathway and sequence.
        this.setSpirituality(this.getMaxSpirituality());
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(this, BeyonderClassInit.APPRENTICE.get(), 8)) {
            // At Apprentice sequence 8, the escape-trick item's damage value, truncated, becomes
            // the stored escape count.
            int maxEscapes = (int) BeyonderUtil.getDamage(this, ItemInit.TRICKESCAPETRICK.get());
            this.getPersistentData().putInt("escapeTrickCount", maxEscapes);
        }
        return result;
    }

    @Override
    public void igniteForTicks(int fireTicks) {
        // Converts ticks to seconds for scorchEyes, so 100 ticks gives 5. That effect applies at
        // every sequence, but at sequence 4 or lower the burning itself is skipped.
        float pSeconds = fireTicks / 20f;
        ProfaneSentence.scorchEyes(this, (int) pSeconds);
        if (getCurrentSequence() <= 4) {
            return;
        }
        super.igniteForTicks(fireTicks);
    }

    @Override
    public void setRemainingFireTicks(int pRemainingFireTicks) {
        // Also blocks other paths that set fire time, so at sequence 4 or lower the mob cannot
        // catch fire.
        if (getCurrentSequence() <= 4) {
            return;
        }
        super.setRemainingFireTicks(pRemainingFireTicks);
    }

    public void selectAndUseAbility() {
        // The list returned here may be extended below with scribed abilities.
        List<Item> availableAbilities = this.getAbilities();
        if (availableAbilities.isEmpty()) {
            return;
        }
        // Create list of abilities with their weights
        List<WeightedAbility> weightedAbilities = new ArrayList<>();
        // At Apprentice sequence 6, every scribed simple ability outside the divine-kingdom group
        // joins the candidates, alongside the normal abilities.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(this, BeyonderClassInit.APPRENTICE.get(), 6)) {
            for (Item item : ScribedUtils.getAllAbilities(this)) {
                if (item instanceof SimpleAbilityItem && !BeyonderUtil.isDivineKingdom(item)) {
                    availableAbilities.add(item);
                }
            }
        }
        int currentSpirituality = this.getSpirituality();

        for (Item item : availableAbilities) {
            if (item instanceof SimpleAbilityItem abilityItem) {
                // Cooldowns are keyed by the item's displayed description. The abilityCooldownFor
                // prefix matches the keys that tick counts down.
                final String cooldownKey = "abilityCooldownFor" + abilityItem.getDescription().getString();
                int currentCooldown = this.getPersistentData().getInt(cooldownKey);
                // A candidate must be off cooldown, affordable by its required spirituality and
                // given a positive priority against the current target. Non-simple items are never
                // cast.
                if (currentCooldown == 0 && currentSpirituality >= abilityItem.getRequiredSpirituality()) {
                    int priority = abilityItem.getPriority(this, this.getTarget());
                    if (priority > 0) {
                        weightedAbilities.add(new WeightedAbility(abilityItem, priority));
                    }
                }
            }
        }

        if (weightedAbilities.isEmpty()) {
            return;
        }

        // Select ability by weighted random
        SimpleAbilityItem selectedAbility = selectWeightedAbility(weightedAbilities);

        if (selectedAbility != null) {
            int totalPriority = 0;
            for (WeightedAbility ability : weightedAbilities) {
                totalPriority += ability.weight;
            }

            if (this.level() instanceof ServerLevel) {
                String mobName = this.getName().getString();
                String abilityName = selectedAbility.getDescription().getString();
                int abilityPriority = 0;
                for (WeightedAbility ability : weightedAbilities) {
                    if (ability.abilityItem == selectedAbility) {
                        abilityPriority = ability.weight;
                        break;
                    }
                }
            }

            // The held item is parked in persistent data while the ability item occupies the main
            // hand, because useAvailableAbilityAsMob acts on what the mob holds.
            ItemStack originalMainHand = this.getMainHandItem().copy();
            if (!originalMainHand.isEmpty()) {
                CompoundTag originalItemTag = new CompoundTag();
                originalItemTag.merge(ItemNbt.saveStack(originalMainHand));
                this.getPersistentData().put("originalMainHandItem", originalItemTag);
            }

            this.setItemInHand(InteractionHand.MAIN_HAND, selectedAbility.getDefaultInstance());
            BeyonderUtil.useAvailableAbilityAsMob(this);
            // Deducts the selected item's getSpirituality value, and setSpirituality floors the
            // result at zero.
            this.useSpirituality(selectedAbility.getSpirituality());

            ItemStack originalItem = this.getPersistentData().contains("originalMainHandItem")
                ? ItemNbt.parseStack(this.getPersistentData().getCompound("originalMainHandItem"))
                : ItemStack.EMPTY;

            // When nothing was parked, the hand is cleared, so the ability item never stays held.
            if (!originalItem.isEmpty()) {
                this.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
                this.getPersistentData().remove("originalMainHandItem");
            } else {
                this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
        }
    }

    // Helper class to hold ability and its weight
    public static class WeightedAbility {
        /**
         * Pairs an ability with the priority it returned for this cast; that priority is its draw
         * weight.
         */
        final SimpleAbilityItem abilityItem;
        final int weight;

        WeightedAbility(SimpleAbilityItem abilityItem, int weight) {
            this.abilityItem = abilityItem;
            this.weight = weight;
        }
    }

    // Weighted random selection method
    public SimpleAbilityItem selectWeightedAbility(List<WeightedAbility> weightedAbilities) {
        // Returns null when the weights sum to zero or less.
        int totalWeight = 0;
        for (WeightedAbility ability : weightedAbilities) {
            totalWeight += ability.weight;
        }
        if (totalWeight <= 0) {
            return null;
        }

        Random random = new Random();
        // Draws from a fresh java.util.Random rather than the entity's random source, then walks
        // running sums. Example: weights 3 and 1 give draws 0–3, where 0–2 pick the first and 3
        // picks the second.
        int randomValue = random.nextInt(totalWeight);

        int currentWeight = 0;
        for (WeightedAbility ability : weightedAbilities) {
            currentWeight += ability.weight;
            if (randomValue < currentWeight) {
                return ability.abilityItem;
            }
        }
        // Reached only if the running sum never passes the draw; it then falls back to the first
        // entry.
        return weightedAbilities.get(0).abilityItem;
    }
}
