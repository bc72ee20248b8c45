/*
 * Drives an area-attack entity on the server: it is either a falling crush slab or a stationary
 * box, wall or cone that hurts living entities near it. Shape, size, orientation, damage, effect
 * choice and mode flags are kept in synced entity data, saved to and loaded from NBT, and set by
 * callers; crushEntity is one such factory. Each server tick runs inside a shadow-ability scope
 * and copies the owner's sequence once. It then runs the crush motion when crush is set, and when
 * tickCount is a multiple of 3 it runs one shape branch for damage and effects. Calls to
 * setDeltaMovement on this entity do nothing, so motion changes through applyMovement, and the
 * entity discards itself once tickCount reaches its max life.
 */
package net.prinovan.lotm.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Sealing;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowOfDeprivation;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib-animated subclass of the mod projectile. It renders within 1000 blocks, is not
 * despawned by checkDespawn, and is not pickable.
 */
public class BlackEntity extends LOTMProjectile implements GeoEntity {

    /**
     * Besides storing the sequence in the base class, this resizes max health to the base helper's
     * value for that sequence; shadowAwareTick calls it once with the owner's sequence.
     */
    @Override
    public void setSequence(int sequence) {
        super.setSequence(sequence);
        this.setMaxHealth(maxHealthForSequence(sequence));
    }

    /**
     * Roll in degrees. Besides orienting shapes, it selects the cube damage mode: exactly 0 uses
     * the rotated box, and exactly 90 with pitch 5 or 40 uses wall sampling. Float equality is
     * exact, so 89.9 matches neither mode.
     */
    private static final EntityDataAccessor<Float> CUSTOM_ROLL =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Constructor taken by the entity type. All sizes and flags start at the defaults registered
     * in defineSynchedData until a caller sets them.
     */
    public BlackEntity(EntityType<? extends BlackEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.noCulling = true;
        this.blocksBuilding = true;
    }

    /**
     * Sequence handed to the base class before any is applied; the first server tick replaces it
     * when the owner reports a sequence from 0 to 9.
     */
    @Override
    protected int defaultSequence() {
        return 3;
    }

    /**
     * Builds the entity through the base constructor that places it relative to livingEntity by
     * the given offsets; shape, size and damage keep their defaults until set.
     */
    public BlackEntity(Level pLevel, LivingEntity livingEntity, double offsetX, double offsetY, double offsetZ) {
        super(EntityInit.BLACK_ENTITY.get(), livingEntity, offsetX, offsetY, offsetZ, pLevel);
        this.noCulling = true;
        this.blocksBuilding = true;
    }

    /**
     * Factory for the falling crush slab. Damage is the caster's SHADOW_CRUSH value truncated to
     * int: 12.7 gives 12, so the slab lives 24 ticks, spans 12 by 12, is 0.5 high and hits for 12.
     * A damage of 0 gives a max life of 0, and the slab is discarded on its first server tick.
     */
    public static BlackEntity crushEntity(LivingEntity livingEntity) {
        BlackEntity blackEntity = new BlackEntity(EntityInit.BLACK_ENTITY.get(), livingEntity.level());
        // Synced fields are written only on the server; a client copy receives them through entity
        // data sync once the server entity exists.
        if (!livingEntity.level().isClientSide()) {
            int dmg = (int) BeyonderUtil.getDamage(livingEntity, ItemInit.SHADOW_CRUSH.get());
            blackEntity.setMaxLife(dmg * 2);
            blackEntity.setLength(dmg);
            blackEntity.setWidth(dmg);
            blackEntity.setDamage(dmg);
            blackEntity.setHeight(0.5f);
            // crushTick uses the owner to skip allies, build the damage source and attribute
            // cleared blocks; with no living owner it takes the ownerless path.
            blackEntity.setOwner(livingEntity);
            blackEntity.setCrush(true);
            // With the shadow flag set, a shadow ruler inside the slab is spared damage and can
            // turn the slab on its caster.
            blackEntity.setShadow(true);
        }
        return blackEntity;
    }

    /**
     * Size along three axes. For the box and cone, LENGTH runs along the facing direction, WIDTH
     * across it and HEIGHT up it. The crush slab uses WIDTH on X and LENGTH on Z, and the wall
     * helpers store their halves in locals named the other way round.
     */
    private static final EntityDataAccessor<Float> LENGTH =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> WIDTH =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Tick count at which the entity discards itself; it is compared with tickCount at the end of
     * every server tick.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.INT);
    /**
     * Extra effect for hit entities: 1 seals abilities, 2 blinds and slows, 3 applies the
     * deprivation surge. The box branch handles 1, 2 and 3, the wall branches only 1 and 2, and
     * the cone none. Value 3 also makes turnOnOwner call turnSurge instead of retargeting.
     */
    private static final EntityDataAccessor<Integer> EFFECT_CHOICE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SPACE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CRACK =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set for the falling slab; it enables crushTick on every server tick and the 10-tick freeze
     * when the slab hits a block.
     */
    private static final EntityDataAccessor<Boolean> CRUSH =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When set, the roll-0 box is scaled by 1.5 about its centre, and an owner inside it can be
     * teleported to a stored target.
     */
    private static final EntityDataAccessor<Boolean> TELEPORT =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Gates the box, wall and cone damage passes; the crush pass ignores it.
     */
    private static final EntityDataAccessor<Boolean> SHOULD_DAMAGE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When set, getY is treated as the base of the box rather than its centre; see damageCentreY.
     */
    private static final EntityDataAccessor<Boolean> BASE_ALIGNED =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds "CUBE" or "CONE"; any other string matches neither isCube nor isCone, so neither the
     * box nor the cone damage runs.
     */
    private static final EntityDataAccessor<String> SHAPE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.STRING);
    /**
     * Yaw and pitch are in degrees; the box and cone convert them to radians, and the wall helpers
     * first wrap yaw into the range 0 to 360.
     */
    private static final EntityDataAccessor<Float> CUSTOM_YAW =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Hit amount per application. Zero turns off damage in every branch; for walls and the crush
     * slab it turns off the whole pass, while the roll-0 box still applies effects.
     */
    private static final EntityDataAccessor<Float> DAMAGE =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> CUSTOM_PITCH =
        SynchedEntityData.defineId(BlackEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Registers every accessor with its default, so a fresh entity is a 1 by 1 by 1 cube that
     * lives 100 ticks, deals no damage, applies no effect and has the damage pass switched off.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
        pBuilder.define(LENGTH, 1.0f);
        pBuilder.define(WIDTH, 1.0f);
        pBuilder.define(HEIGHT, 1.0f);
        pBuilder.define(MAX_LIFE, 100);
        pBuilder.define(EFFECT_CHOICE, 0);
        pBuilder.define(SPACE, false);
        pBuilder.define(CRACK, false);
        pBuilder.define(CRUSH, false);
        pBuilder.define(SHOULD_DAMAGE, false);
        pBuilder.define(BASE_ALIGNED, false);
        pBuilder.define(SHAPE, "CUBE");
        pBuilder.define(CUSTOM_YAW, 0f);
        pBuilder.define(TELEPORT, false);
        pBuilder.define(CUSTOM_PITCH, 0f);
        pBuilder.define(DAMAGE, 0f);
        pBuilder.define(CUSTOM_ROLL, 0f);
    }

    /**
     * Culling box reaches 3000 blocks in each direction from the position, so a large shape is not
     * culled just because its centre is off screen.
     */
    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        return new AABB(getX() - 3000, getY() - 3000, getZ() - 3000, getX() + 3000, getY() + 3000, getZ() + 3000);
    }

    /**
     * A squared distance below 1,000,000 means the entity renders at up to 1000 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        return pDistance < 1000000;
    }

    @Override public boolean isAlwaysTicking() { return true; }

    /**
     * Does nothing, so despawn rules never remove the entity; it ends through max life or external
     * removal.
     */
    @Override
    public void checkDespawn() { }

    /**
     * Saves every synced field plus the unsynced shadow flag. stopTimer is not saved, so a
     * reloaded slab resumes without its freeze.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Key names must match readAdditionalSaveData; Space, SpaceCrack, BlackCrush and
        // ShadowAbility differ from the accessor names.
        tag.putBoolean("ShouldTeleport", getShouldTeleport());
        tag.putBoolean("ShadowAbility", shadow);
        tag.putFloat("Length", getLength());
        tag.putFloat("Width", getWidth());
        tag.putFloat("Height", getHeight());
        tag.putString("Shape", getShape());
        tag.putInt("MaxLife", getMaxLife());
        tag.putBoolean("Space", getSpace());
        tag.putBoolean("SpaceCrack", isCrack());
        tag.putBoolean("ShouldDamage", getShouldDamage());
        tag.putBoolean("BaseAligned", isBaseAligned());
        tag.putFloat("CustomYaw", getCustomYaw());
        tag.putFloat("CustomPitch", getCustomPitch());
        tag.putFloat("Damage", getDamage());
        tag.putInt("EffectChoice", getEffectChoice());
        tag.putFloat("CustomRoll", getCustomRoll());
        tag.putBoolean("BlackCrush", isCrush());
    }

    /**
     * Each key is read only when present, so a tag without it keeps the default from
     * defineSynchedData.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Read without a contains check; a tag without the key yields false, so the shadow flag
        // turns off.
        shadow = tag.getBoolean("ShadowAbility");
        if (tag.contains("Length")) setLength(tag.getFloat("Length"));
        if (tag.contains("BlackCrush")) setCrush(tag.getBoolean("BlackCrush"));
        if (tag.contains("Width")) setWidth(tag.getFloat("Width"));
        if (tag.contains("BaseAligned")) setBaseAligned(tag.getBoolean("BaseAligned"));
        if (tag.contains("Damage")) setDamage(tag.getFloat("Damage"));
        if (tag.contains("Height")) setHeight(tag.getFloat("Height"));
        if (tag.contains("ShouldTeleport")) setShouldTeleport(tag.getBoolean("ShouldTeleport"));
        if (tag.contains("Shape")) setShape(tag.getString("Shape"));
        if (tag.contains("MaxLife")) setMaxLife(tag.getInt("MaxLife"));
        if (tag.contains("SpaceCrack")) setCrack(tag.getBoolean("SpaceCrack"));
        if (tag.contains("Space")) setSpace(tag.getBoolean("Space"));
        if (tag.contains("CustomYaw")) setCustomYaw(tag.getFloat("CustomYaw"));
        if (tag.contains("CustomPitch")) setCustomPitch(tag.getFloat("CustomPitch"));
        if (tag.contains("ShouldDamage")) setShouldDamge(tag.getBoolean("ShouldDamage"));
        if (tag.contains("EffectChoice")) setEffectChoice(tag.getInt("EffectChoice"));
        if (tag.contains("CustomRoll")) setCustomRoll(tag.getFloat("CustomRoll"));
    }

    public float getCustomRoll() {
        return this.entityData.get(CUSTOM_ROLL);
    }

    public void setCustomRoll(float roll) {
        this.entityData.set(CUSTOM_ROLL, roll);
    }

    /**
     * Plain field rather than synced data, so a client copy keeps false unless set there. The
     * server reads it in tick and crushTick, and it persists under ShadowAbility.
     */
    private boolean shadow;

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isCrush() {
        return this.entityData.get(CRUSH);
    }

    public void setCrush(boolean crush) {
        this.entityData.set(CRUSH, crush);
    }

    public int getEffectChoice() {
        return this.entityData.get(EFFECT_CHOICE);
    }

    public void setEffectChoice(int effectChoice) {
        this.entityData.set(EFFECT_CHOICE, effectChoice);
    }

    public float getLength() {
        return this.entityData.get(LENGTH);
    }

    public void setLength(float length) {
        this.entityData.set(LENGTH, length);
    }

    public void setShouldDamge(boolean shouldDamage) {
        this.entityData.set(SHOULD_DAMAGE, shouldDamage);
    }

    public boolean isBaseAligned() {
        return this.entityData.get(BASE_ALIGNED);
    }

    public void setBaseAligned(boolean baseAligned) {
        this.entityData.set(BASE_ALIGNED, baseAligned);
    }

    /**
     * Y used as the box's centre: getY, or getY plus half the height when base aligned. For
     * example, height 6 at y 64 gives 67; the cone and walls use getY directly.
     */
    private double damageCentreY() {
        return this.getY() + (this.isBaseAligned() ? this.getHeight() / 2.0 : 0.0);
    }

    public boolean getShouldDamage() {
        return this.entityData.get(SHOULD_DAMAGE);
    }

    public float getDamage() {
        return this.entityData.get(DAMAGE);
    }

    public void setDamage(float damage) {
        this.entityData.set(DAMAGE, damage);
    }

    public float getWidth() {
        return this.entityData.get(WIDTH);
    }

    public void setWidth(float width) {
        this.entityData.set(WIDTH, width);
    }

    public float getHeight() {
        return this.entityData.get(HEIGHT);
    }

    public void setHeight(float height) {
        this.entityData.set(HEIGHT, height);
    }

    public String getShape() {
        return this.entityData.get(SHAPE);
    }

    public void setShape(String shape) {
        this.entityData.set(SHAPE, shape);
    }

    public boolean isCube() {
        return "CUBE".equals(this.getShape());
    }

    public boolean isCone() {
        return "CONE".equals(this.getShape());
    }

    /**
     * Max life is kept in synced data so that it is visible on clients and saved with the other
     * fields.
     */
    @Override
    public int getMaxLife() {
        return this.entityData.get(MAX_LIFE);
    }

    @Override
    public void setMaxLife(int maxLife) {
        this.entityData.set(MAX_LIFE, maxLife);
    }

    public boolean isCrack() {
        return this.entityData.get(CRACK);
    }

    public void setCrack(boolean crack) {
        this.entityData.set(CRACK, crack);
    }

    public boolean getSpace() {
        return this.entityData.get(SPACE);
    }

    public void setSpace(boolean space) {
        this.entityData.set(SPACE, space);
    }

    public void setCube() {
        this.setShape("CUBE");
    }

    public void setCone() {
        this.setShape("CONE");
    }

    public float getCustomYaw() {
        return this.entityData.get(CUSTOM_YAW);
    }

    public void setCustomYaw(float yaw) {
        this.entityData.set(CUSTOM_YAW, yaw);
    }

    public float getCustomPitch() {
        return this.entityData.get(CUSTOM_PITCH);
    }

    public void setCustomPitch(float pitch) {
        this.entityData.set(CUSTOM_PITCH, pitch);
    }

    /**
     * On the server, re-applies the current position and sets hasImpulse before the base join
     * logic; shadowAwareTick repeats the same pair every tick.
     */
    @Override
    public void onAddedToLevel() {
        if (!level().isClientSide()) {
            this.setPos(this.getX(), this.getY(), this.getZ());
            this.hasImpulse = true;
        }
        super.onAddedToLevel();
    }

    /**
     * Never reports burning; shouldBurn also returns false, so both fire hooks stay off.
     */
    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    /**
     * Only the crush slab reacts to hitting a block: it stops and stays frozen for 10 ticks. Other
     * shapes ignore block hits and live until their max life.
     */
    @Override
    protected void onHitBlock(BlockHitResult pResult) {
        if (this.isCrush()) {
            this.stopTimer = 10;
            this.applyMovement(Vec3.ZERO);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    /**
     * Calls the base setDeltaMovement directly, because both public setDeltaMovement overrides in
     * this class do nothing; every motion change here goes through this.
     */
    private void applyMovement(Vec3 movement) {
        super.setDeltaMovement(movement);
    }

    /**
     * Turns the attack on its caster. With effect choice 3 it only calls turnSurge and leaves
     * owner and position unchanged. Otherwise the target becomes the owner and the entity moves
     * onto the old owner, keeping its height above the target: at y 80 with the target at y 64 and
     * the owner at y 70, it lands at y 86.
     */
    private void turnOnOwner(LivingEntity owner, LivingEntity target) {
        if (this.getEffectChoice() == 3) {
            ShadowOfDeprivation.turnSurge(owner, target);
            return;
        }
        double yOffset = this.getY() - target.getY();
        this.setOwner(target);
        this.setPos(owner.getX(), owner.getY() + yOffset, owner.getZ());
        // hurtMarked flags the entity so its new state is sent to clients this tick.
        this.hurtMarked = true;
    }

    /**
     * Ticks left in which the crush slab is held still. It is set to 10 on a block hit, 2 on an
     * entity hit and 3 on a cleared block; the last write in a tick wins.
     */
    private int stopTimer = 0;

    /**
     * Runs every server tick for the crush slab and adds to the current motion. Before tick 20,
     * each tick adds -0.1 in the else block and -0.1 below, so -0.2 per tick. At tick 20 it adds
     * -0.3, -3.2, -0.1 and later -4, a -7.6 drop in total, and after that -0.4 per tick. While
     * stopTimer is positive, motion is zeroed and then -0.1 is added, so the slab sinks slowly.
     */
    public void crushTick() {
        if (this.stopTimer > 0) {
            this.stopTimer--;
            this.applyMovement(Vec3.ZERO);
        } else {
            if (this.tickCount >= 20) {
                this.applyMovement(this.getDeltaMovement().add(0.0, -0.3, 0.0));
            } else {
                this.applyMovement(this.getDeltaMovement().add(0.0, -0.1, 0.0));
            }
            if (this.tickCount == 20) {
                this.applyMovement(this.getDeltaMovement().add(0.0, -3.2, 0.0));
            }
        }

        // Applied on every call, whether or not the slab is frozen.
        this.applyMovement(this.getDeltaMovement().add(0.0, -0.1, 0.0));

        // Hits start at tick 20 and then happen every tick, unlike the every-third-tick shape
        // passes. A damage of 0 turns off the whole pass, including block clearing.
        if (this.tickCount >= 20 && this.getDamage() != 0) {
            if (this.getOwner() instanceof LivingEntity owner) {
                // Hit box reaches 0.85 of the width on X and 0.85 of the length on Z on each side,
                // from 4 blocks below to 2 above; a width of 12 spans 20.4 blocks on X.
                AABB bounds = new AABB(
                        this.getX() - this.getWidth() * 0.85, this.getY() - 4, this.getZ() - this.getLength() * 0.85,
                        this.getX() + this.getWidth() * 0.85, this.getY() + 2, this.getZ() + this.getLength() * 0.85);
                List<LivingEntity> bumped = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, bounds);
                for (LivingEntity target : bumped) {
                    if (target == owner || BeyonderUtil.areAllies(target, owner)) {
                        continue;
                    }
                    // A target is hurt, and freezes the slab for 2 ticks, when the slab is not
                    // shadow or the target is not a shadow ruler. A shadow ruler under a shadow
                    // slab takes no damage; if canTurnShadow allows, the slab retargets and stops
                    // scanning the remaining targets.
                    if (!this.isShadow() || !SecretsSupplicantClass.isShadowRuler(target)) {
                        this.stopTimer = 2;
                        target.hurt(BeyonderUtil.crushSource(owner, target), this.getDamage());
                    } else if (SecretsSupplicantClass.canTurnShadow(owner, target)) {
                        this.turnOnOwner(owner, target);
                        break;
                    }
                }

                // Clears blocks within ceil(width/2) on X and ceil(length/2) on Z, from one layer
                // below to one above the slab's block; a width of 12 gives rX 6, so 13 columns.
                // Each block canDestroyBlock allows is set to air and holds the slab for 3 ticks,
                // so it pauses while it digs.
                BlockPos center = this.blockPosition();
                int rX = (int) Math.ceil(this.getWidth() * 0.5);
                int rZ = (int) Math.ceil(this.getLength() * 0.5);
                for (int dx = -rX; dx <= rX; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -rZ; dz <= rZ; dz++) {
                            BlockPos p = center.offset(dx, dy, dz);
                            if (BeyonderUtil.canDestroyBlock(this, p)) {
                                this.stopTimer = 3;
                                BeyonderUtil.setAir(this.getOwner(), p);
                            }
                        }
                    }
                }
            } else {
                // Ownerless slab: the box stops at the slab's own Y, every living entity inside is
                // hurt with the slab as the source, and no blocks are cleared.
                AABB bounds = new AABB(
                        this.getX() - this.getWidth() * 0.85, this.getY() - 4, this.getZ() - this.getLength() * 0.85,
                        this.getX() + this.getWidth() * 0.85, this.getY(), this.getZ() + this.getLength() * 0.85);
                List<LivingEntity> bumped = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, bounds);
                for (LivingEntity target : bumped) {
                    this.stopTimer = 2;
                    target.hurt(BeyonderUtil.crushSource(this, target), this.getDamage());
                }
            }
            // Flags the state for sending to clients after a damage pass.
            this.hurtMarked = true;
        }
        // Second part of the tick-20 slam; it is added after that tick's hit pass has already run.
        if (this.tickCount == 20) {
            this.applyMovement(this.getDeltaMovement().add(0.0, -4, 0.0));
            this.hurtMarked = true;
        }
    }

    /**
     * On the server, when the shadow flag is set, runs the whole tick inside the shadow-ability
     * scope. The finally block exits the scope even if the tick throws, so every enter is paired
     * with an exit.
     */
    @Override
    public void tick() {
        boolean shadow = this.isShadow() && !this.level().isClientSide();
        if (shadow) {
            SecretsSupplicantClass.enterShadowAbility();
        }
        try {
            this.shadowAwareTick();
        } finally {
            if (shadow) {
                SecretsSupplicantClass.exitShadowAbility();
            }
        }
    }

    /**
     * Runs the base tick on both sides; everything after the client check happens only on the
     * server.
     */
    private void shadowAwareTick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        // Copies the owner's sequence once per entity. The flag lives in persistent data, so the
        // copy is not repeated after a reload. A non-living owner or a sequence outside 0 to 9
        // keeps the default.
        if (!this.getPersistentData().getBoolean("lotmSeqInit")) {
            this.getPersistentData().putBoolean("lotmSeqInit", true);
            if (this.getOwner() instanceof LivingEntity seqOwner) {
                int s = BeyonderUtil.getSequence(seqOwner);
                if (s >= 0 && s <= 9) this.setSequence(s);
            }
        }

        if (this.isCrush()) {
            this.crushTick();
        }
        // Re-sets the same position and hasImpulse on every server tick, matching onAddedToLevel.
        this.setPos(this.getX(), this.getY(), this.getZ());
        this.hasImpulse = true;

        // The box, wall and cone passes run only when tickCount is a multiple of 3.
        if (this.tickCount % 3 == 0) {
            if (this.isCube() && this.getShouldDamage()) {
                // Roll 0: treats the shape as a solid box oriented by yaw and pitch, and hits
                // everything in the box's axis-aligned bounds.
                if (getCustomRoll() == 0f) {
                    float yaw = (float) Math.toRadians(this.getCustomYaw());
                    float pitch = (float) Math.toRadians(this.getCustomPitch());
                    float roll = (float) Math.toRadians(this.getCustomRoll());
                    float halfl = this.getLength() / 2.0f;
                    float halfw = this.getWidth() / 2.0f;
                    float halfh = this.getHeight() / 2.0f;
                    // dir is the length axis, w the width axis and h the height axis. At yaw 0,
                    // pitch 0 and roll 0 they are (0,0,1), (1,0,0) and (0,1,0).
                    double dirX = -Math.sin(yaw) * Math.cos(pitch);
                    double dirY = -Math.sin(pitch);
                    double dirZ = Math.cos(yaw) * Math.cos(pitch);
                    double wXBase = Math.cos(yaw);
                    double wZBase = Math.sin(yaw);
                    double wX = wXBase * Math.cos(roll);
                    double wY = Math.sin(roll);
                    double wZ = wZBase * Math.cos(roll);
                    double hX = -wXBase * Math.sin(roll);
                    double hY = Math.cos(roll);
                    double hZ = -wZBase * Math.sin(roll);

                    // Eight corners, one for every sign combination of the three half extents,
                    // around x, damageCentreY and z.
                    double[][] corners = new double[8][3];
                    int idx = 0;
                    for (int l = -1; l <= 1; l += 2) {
                        for (int w = -1; w <= 1; w += 2) {
                            for (int h = -1; h <= 1; h += 2) {
                                corners[idx][0] = this.getX() + dirX * halfl * l + wX * halfw * w + hX * halfh * h;
                                corners[idx][1] = this.damageCentreY() + dirY * halfl * l + wY * halfw * w + hY * halfh * h;
                                corners[idx][2] = this.getZ() + dirZ * halfl * l + wZ * halfw * w + hZ * halfh * h;
                                idx++;
                            }
                        }
                    }

                    // Axis-aligned bounds of the corners. Length 10, width 4 and height 2 at yaw 0
                    // give 4 on X, 2 on Y and 10 on Z; entities inside these bounds but outside a
                    // rotated box are still hit.
                    double minexX = corners[0][0], maxexX = corners[0][0];
                    double minexY = corners[0][1], maxexY = corners[0][1];
                    double minexZ = corners[0][2], maxexZ = corners[0][2];
                    for (int i = 1; i < 8; i++) {
                        minexX = Math.min(minexX, corners[i][0]);
                        maxexX = Math.max(maxexX, corners[i][0]);
                        minexY = Math.min(minexY, corners[i][1]);
                        maxexY = Math.max(maxexY, corners[i][1]);
                        minexZ = Math.min(minexZ, corners[i][2]);
                        maxexZ = Math.max(maxexZ, corners[i][2]);
                    }

                    // With teleport set, each axis grows on both sides by a quarter of its extent,
                    // 1.5 times in total, so 10 on Z becomes 15. Otherwise the growth is 0.
                    double sizeMultiplier = this.getShouldTeleport() ? 1.5 : 1.0;
                    double expandX = (maxexX - minexX) * (sizeMultiplier - 1.0) / 2.0;
                    double expandY = (maxexY - minexY) * (sizeMultiplier - 1.0) / 2.0;
                    double expandZ = (maxexZ - minexZ) * (sizeMultiplier - 1.0) / 2.0;
                    AABB damageBox = new AABB(minexX - expandX, minexY - expandY, minexZ - expandZ, maxexX + expandX, maxexY + expandY, maxexZ + expandZ);

                    List<LivingEntity> entitiesInRange = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, damageBox);
                    for (LivingEntity entity : entitiesInRange) {
                        // Only the owner reaches this branch, and it is never damaged here. If
                        // persistent data holds a teleport target UUID that still resolves, the
                        // owner moves to the target's Y and to its X and Z plus the X and Z parts
                        // of the owner's look vector scaled by 4.
                        if (entity == getOwner()) {
                            if ((entity == getOwner() || (getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(entity, owner) && this.getShouldTeleport())) && this.getPersistentData().hasUUID("blackEntityTeleportTarget")) {
                                UUID targetUUID = this.getPersistentData().getUUID("blackEntityTeleportTarget");
                                Entity teleportToEntity = BeyonderUtil.getEntityFromUUID(this.level(), targetUUID);
                                if (teleportToEntity != null) {
                                    entity.teleportTo(teleportToEntity.getX() + entity.getLookAngle().scale(4.0).x(), teleportToEntity.getY(), teleportToEntity.getZ() + entity.getLookAngle().scale(4.0).z());
                                }
                            }
                        } else if (!(this.getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(entity, owner)) && !(this.getOwner() instanceof LOTMob lotMob && lotMob.getOwner() == entity)) {
                            // The condition above skips the owner's allies and the owner of a
                            // LOTMob owner. A shadow box spares shadow rulers, turning on the
                            // owner and stopping the scan when canTurnShadow allows; everyone else
                            // gets the chosen effect, then damage.
                            if (this.isShadow() && SecretsSupplicantClass.isShadowRuler(entity)) {
                                if (this.getOwner() instanceof LivingEntity shadowOwner && SecretsSupplicantClass.canTurnShadow(shadowOwner, entity)) {
                                    turnOnOwner(shadowOwner, entity);
                                    break;
                                }
                            } else {
                                // Effects apply even when damage is 0. 3 * 20 ticks is 3 seconds,
                                // with blindness at amplifier 1 and slowness at amplifier 3.
                                int effectChoice = this.getEffectChoice();
                                if (effectChoice == 1 && this.getOwner() instanceof LivingEntity owner1) {
                                    Sealing.sealAbilities(owner1, entity);
                                }
                                if (effectChoice == 2) {
                                    BeyonderUtil.applyMobEffect(entity, MobEffects.BLINDNESS, 3 * 20, 1, false, false);
                                    BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 3 * 20, 3, false, false);
                                }
                                if (effectChoice == 3 && this.getOwner() instanceof LivingEntity surgeOwner) {
                                    ShadowOfDeprivation.surgeEffect(surgeOwner, entity);
                                }
                                // An ownerless box still applies effects 2 and, where an owner
                                // exists, 1 and 3, but deals no damage.
                                if (this.getDamage() != 0 && this.getOwner() != null) {
                                    entity.hurt(BeyonderUtil.genericSource(this.getOwner(), entity), this.getDamage());
                                }
                            }
                        }
                    }
                }

                // Roll 90 with pitch exactly 5 is a wall built by getRotatedCorners. The wall can
                // be much larger than one query box, so it is sampled on a grid.
                if (getCustomRoll() == 90f && getCustomPitch() == 5f) {
                    double[][] vertices = getRotatedCorners();
                    // Wall width is the 3D length of edge 0-1 and wall height the 3D length of
                    // edge 0-3.
                    double wallWidth = Math.sqrt(Math.pow(vertices[1][0] - vertices[0][0], 2) + Math.pow(vertices[1][1] - vertices[0][1], 2) + Math.pow(vertices[1][2] - vertices[0][2], 2));
                    double wallHeight = Math.sqrt(Math.pow(vertices[3][0] - vertices[0][0], 2) + Math.pow(vertices[3][1] - vertices[0][1], 2) + Math.pow(vertices[3][2] - vertices[0][2], 2));
                    // Grid steps are about 10 blocks: a 38-block edge gives ceil(3.8) = 4 steps,
                    // so 5 samples from edge to edge, and each side always has at least 2 samples.
                    int samplesWidth = Math.max(1, (int) Math.ceil(wallWidth / 10.0));
                    int samplesHeight = Math.max(1, (int) Math.ceil(wallHeight / 10.0));
                    // Stops one entity being hit twice in a pass when overlapping sample boxes
                    // both contain it.
                    Set<LivingEntity> processedEntities = new HashSet<>();
                    for (int i = 0; i <= samplesWidth; i++) {
                        for (int j = 0; j <= samplesHeight; j++) {
                            // Bilinear point on the quad: t1 walks edge 0-1 and the opposite edge
                            // 3-2, and t2 blends between those two points.
                            double t1 = (double) i / samplesWidth, t2 = (double) j / samplesHeight;
                            double edge1X = vertices[0][0] + t1 * (vertices[1][0] - vertices[0][0]);
                            double edge1Y = vertices[0][1] + t1 * (vertices[1][1] - vertices[0][1]);
                            double edge1Z = vertices[0][2] + t1 * (vertices[1][2] - vertices[0][2]);
                            double edge2X = vertices[3][0] + t1 * (vertices[2][0] - vertices[3][0]);
                            double edge2Y = vertices[3][1] + t1 * (vertices[2][1] - vertices[3][1]);
                            double edge2Z = vertices[3][2] + t1 * (vertices[2][2] - vertices[3][2]);
                            double x = edge1X + t2 * (edge2X - edge1X);
                            double y = edge1Y + t2 * (edge2Y - edge1Y);
                            double z = edge1Z + t2 * (edge2Z - edge1Z);
                            // With no damage the wall does nothing, effects included.
                            if (this.getDamage() == 0) continue;
                            // Query box is 20 wide and 60 tall around the sample point;
                            // isPointInWall then keeps only entities whose position falls inside
                            // the quad.
                            AABB entityCheckBox = new AABB(x - 10, y - 30, z - 10, x + 10, y + 30, z + 10);
                            List<LivingEntity> entitiesInRange = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, entityCheckBox);
                            for (LivingEntity entity : entitiesInRange) {
                                // The owner and already-hit entities are skipped before the wall
                                // test, and allies right after it.
                                if (entity == getOwner() || processedEntities.contains(entity)) continue;
                                if (getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(entity, owner)) continue;
                                if (isPointInWall(entity.getX(), entity.getY(), entity.getZ(), vertices)) {
                                    processedEntities.add(entity);
                                    int effectChoice = this.getEffectChoice();
                                    if (effectChoice == 1 && this.getOwner() instanceof LivingEntity owner1) {
                                        Sealing.sealAbilities(owner1, entity);
                                    }
                                    if (effectChoice == 2) {
                                        BeyonderUtil.applyMobEffect(entity, MobEffects.BLINDNESS, 3 * 20, 1, false, false);
                                        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 3 * 20, 3, false, false);
                                    }
                                    if (this.getOwner() != null) {
                                        entity.hurt(BeyonderUtil.genericSource(this.getOwner(), entity), this.getDamage());
                                    }
                                }
                            }
                        }
                    }
                } else if (getCustomRoll() == 90f && getCustomPitch() == 40f) {
                    // Roll 90 with pitch exactly 40 uses the fixed-size diagonal quad instead. The
                    // loop matches the one above, except that allies are marked processed before
                    // being skipped, which gives the same result.
                    double[][] vertices = getRotatedCornersDiagonal();
                    double wallWidth = Math.sqrt(Math.pow(vertices[1][0] - vertices[0][0], 2) + Math.pow(vertices[1][1] - vertices[0][1], 2) + Math.pow(vertices[1][2] - vertices[0][2], 2));
                    double wallHeight = Math.sqrt(Math.pow(vertices[3][0] - vertices[0][0], 2) + Math.pow(vertices[3][1] - vertices[0][1], 2) + Math.pow(vertices[3][2] - vertices[0][2], 2));
                    int samplesWidth = Math.max(1, (int) Math.ceil(wallWidth / 10.0));
                    int samplesHeight = Math.max(1, (int) Math.ceil(wallHeight / 10.0));
                    Set<LivingEntity> processedEntities = new HashSet<>();
                    for (int i = 0; i <= samplesWidth; i++) {
                        for (int j = 0; j <= samplesHeight; j++) {
                            double t1 = (double) i / samplesWidth, t2 = (double) j / samplesHeight;
                            double edge1X = vertices[0][0] + t1 * (vertices[1][0] - vertices[0][0]);
                            double edge1Y = vertices[0][1] + t1 * (vertices[1][1] - vertices[0][1]);
                            double edge1Z = vertices[0][2] + t1 * (vertices[1][2] - vertices[0][2]);
                            double edge2X = vertices[3][0] + t1 * (vertices[2][0] - vertices[3][0]);
                            double edge2Y = vertices[3][1] + t1 * (vertices[2][1] - vertices[3][1]);
                            double edge2Z = vertices[3][2] + t1 * (vertices[2][2] - vertices[3][2]);

                            double x = edge1X + t2 * (edge2X - edge1X);
                            double y = edge1Y + t2 * (edge2Y - edge1Y);
                            double z = edge1Z + t2 * (edge2Z - edge1Z);
                            double horizontalRange = 10;
                            double verticalRange = 30;
                            if (this.getDamage() == 0) continue;
                            AABB entityCheckBox = new AABB(x - horizontalRange, y - verticalRange, z - horizontalRange, x + horizontalRange, y + verticalRange, z + horizontalRange);
                            List<LivingEntity> entitiesInRange = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, entityCheckBox);
                            for (LivingEntity entity : entitiesInRange) {
                                if (entity == getOwner() || processedEntities.contains(entity)) continue;
                                if (isPointInWall(entity.getX(), entity.getY(), entity.getZ(), vertices)) {
                                    processedEntities.add(entity);
                                    if (getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(entity, owner)) {
                                        continue;
                                    }
                                    int effectChoice = this.getEffectChoice();
                                    if (effectChoice == 1 && this.getOwner() instanceof LivingEntity owner1) {
                                        Sealing.sealAbilities(owner1, entity);
                                    }
                                    if (effectChoice == 2) {
                                        BeyonderUtil.applyMobEffect(entity, MobEffects.BLINDNESS, 3 * 20, 1, false, false);
                                        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 3 * 20, 3, false, false);
                                    }
                                    if (this.getOwner() != null) {
                                        entity.hurt(BeyonderUtil.genericSource(this.getOwner(), entity), this.getDamage());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (isCone() && getShouldDamage()) {
                // Cone: the same axis setup as the box, but centred on getY rather than
                // damageCentreY. The point behind the centre and the four front corners bound it.
                float yaw = (float) Math.toRadians(this.getCustomYaw());
                float pitch = (float) Math.toRadians(this.getCustomPitch());
                float roll = (float) Math.toRadians(this.getCustomRoll());
                float halfLength = this.getLength() / 2.0f;
                float halfWidth = this.getWidth() / 2.0f;
                float halfHeight = this.getHeight() / 2.0f;
                double dirX = -Math.sin(yaw) * Math.cos(pitch);
                double dirY = -Math.sin(pitch);
                double dirZ = Math.cos(yaw) * Math.cos(pitch);
                double wXBase = Math.cos(yaw);
                double wZBase = Math.sin(yaw);
                double wX = wXBase * Math.cos(roll);
                double wY = Math.sin(roll);
                double wZ = wZBase * Math.cos(roll);
                double hX = -wXBase * Math.sin(roll);
                double hY = Math.cos(roll);
                double hZ = -wZBase * Math.sin(roll);

                // Apex (tip) of the cone
                double backX = this.getX() - dirX * halfLength;
                double backY = this.getY() - dirY * halfLength;
                double backZ = this.getZ() - dirZ * halfLength;

                // Center of the base of the cone
                double frontCenterX = this.getX() + dirX * halfLength;
                double frontCenterY = this.getY() + dirY * halfLength;
                double frontCenterZ = this.getZ() + dirZ * halfLength;

                // Base corners
                double[][] baseCorners = new double[4][3];
                int idx = 0;
                for (int w = -1; w <= 1; w += 2) {
                    for (int h = -1; h <= 1; h += 2) {
                        baseCorners[idx][0] = frontCenterX + wX * halfWidth * w + hX * halfHeight * h;
                        baseCorners[idx][1] = frontCenterY + wY * halfWidth * w + hY * halfHeight * h;
                        baseCorners[idx][2] = frontCenterZ + wZ * halfWidth * w + hZ * halfHeight * h;
                        idx++;
                    }
                }

                // Find bounding box of the entire cone
                double minX = backX, maxX = backX;
                double minY = backY, maxY = backY;
                double minZ = backZ, maxZ = backZ;

                for (int i = 0; i < 4; i++) {
                    minX = Math.min(minX, baseCorners[i][0]);
                    maxX = Math.max(maxX, baseCorners[i][0]);
                    minY = Math.min(minY, baseCorners[i][1]);
                    maxY = Math.max(maxY, baseCorners[i][1]);
                    minZ = Math.min(minZ, baseCorners[i][2]);
                    maxZ = Math.max(maxZ, baseCorners[i][2]);
                }

                // Only entities within the bounds of the back point and front corners are tested
                // with isEntityInCone. Damage 0 skips the pass, and a cone with no owner hurts
                // nobody.
                if (this.getDamage() != 0) {
                    AABB damageBox = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
                    List<LivingEntity> entitiesInRange = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, damageBox);
                    for (LivingEntity entity : entitiesInRange) {
                        if (entity == this.getOwner() || (this.getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(entity, owner))) {
                            continue;
                        }
                        if (isEntityInCone(entity, yaw, pitch) && this.getOwner() != null) {
                            entity.hurt(BeyonderUtil.genericSource(this.getOwner(), entity), this.getDamage());
                        }
                    }
                }
            }
        }
        // Ends the entity once its life is used up; a max life of 0 or less ends it on its first
        // server tick.
        if (this.tickCount >= this.getMaxLife()) {
            this.discard();
        }
    }

    /**
     * Maps the entity's position into the cone frame: undo yaw around the vertical axis, then
     * pitch, then shift by half the length so depth runs from 0 to length. A point passes when its
     * depth is in range, its local vertical offset is within half the height, and its radial
     * distance fits a radius that grows from width/2 to width. For example, length 10, width 4 and
     * depth 5 give radius 3.
     */
    private boolean isEntityInCone(LivingEntity entity, float yaw, float pitch) {
        // Calculate relative position of the entity
        double dx = entity.getX() - this.getX();
        double dy = entity.getY() - this.getY();
        double dz = entity.getZ() - this.getZ();

        // Rotate the position to align with the cone's direction
        double cosYaw = Math.cos(-yaw);
        double sinYaw = Math.sin(-yaw);
        double cosPitch = Math.cos(-pitch);
        double sinPitch = Math.sin(-pitch);

        double rotX = dx * cosYaw - dz * sinYaw;
        double rotZ = dx * sinYaw + dz * cosYaw;
        double rotY = dy * cosPitch - rotZ * sinPitch;
        double rotFinalZ = dy * sinPitch + rotZ * cosPitch + this.getLength() / 2.0;

        // Check if the point is within the depth of the cone
        if (rotFinalZ < 0 || rotFinalZ > this.getLength()) {
            return false;
        }

        // Calculate the radius of the cone at this height
        float baseRadius = this.getWidth() / 2.0f; // Radius at the base
        float topRadius = this.getWidth();        // Radius at the top

        // Linear interpolation between baseRadius and topRadius based on height
        float normalizedZ = (float) (rotFinalZ / this.getLength()); // Z distance from base (0) to top (1)
        float radiusAtZ = baseRadius + (topRadius - baseRadius) * normalizedZ;

        // Check if the XY position is within the radius at this height
        double distanceFromCenter = Math.sqrt(rotX * rotX + rotY * rotY);

        // Check if the Y position is within the cone's height range
        if (Math.abs(rotY) > this.getHeight() / 2.0f) {
            return false; // Outside the height range of the cone
        }

        // Ensure the XY position is within the radius at the given height
        return distanceFromCenter <= radiusAtZ;
    }

    /**
     * Returns four wall vertices in order around the quad, as isPointInWall needs. width holds
     * half of getLength and spans the long edge, length holds half of getWidth and spans the
     * vertical edge, and height is the thickness: the full height in the roll 90, pitch 5 or 92
     * modes, otherwise half of it.
     */
    private double[][] getRotatedCorners() {
        float yaw = this.getCustomYaw();
        double centerX = this.getX();
        double centerY = this.getY();
        double centerZ = this.getZ();
        double width = this.getLength() / 2.0;
        double height = this.getCustomRoll() == 90f && (this.getCustomPitch() == 5f || this.getCustomPitch() == 92f) ? this.getHeight() : this.getHeight() / 2.0;
        double length = this.getWidth() / 2.0;
        while (yaw < 0) yaw += 360;
        while (yaw >= 360) yaw -= 360;
        // Yaw is already wrapped into the range 0 to 360, so -90 becomes 270 and uses the 270 to
        // 315 sector.
        double[][] vertices = new double[4][3];
        double angleRad = Math.toRadians(yaw);
        double cos = Math.cos(angleRad), sin = Math.sin(angleRad);

        // Yaw picks one of eight 45-degree sectors. Sectors starting at 0, 90, 180 and 270 use
        // fixed axis-aligned quads: at yaw 0 with getLength 20, getWidth 10 and height 4, Z runs
        // from +10 to -10, Y from -5 to +5, and the thickness of 4 points towards -X. The other
        // sectors build the long edge from the sine and cosine of the exact yaw.
        if (yaw >= 0 && yaw < 45) {
            vertices[0] = new double[]{centerX, centerY - length, centerZ + width};
            vertices[1] = new double[]{centerX, centerY + length, centerZ - width};
            vertices[2] = new double[]{centerX - height, centerY + length, centerZ - width};
            vertices[3] = new double[]{centerX - height, centerY - length, centerZ + width};
        } else if (yaw >= 45 && yaw < 90) {
            // edge1 spans the whole long edge and edge2 the thickness; edge2Y is added to Z, not
            // Y.
            double edge1X = -sin * width * 2, edge1Z = cos * width * 2;
            double edge2X = -cos * height, edge2Y = -sin * height;
            vertices[0] = new double[]{centerX - edge1X / 2, centerY - length, centerZ - edge1Z / 2};
            vertices[1] = new double[]{centerX + edge1X / 2, centerY + length, centerZ + edge1Z / 2};
            vertices[2] = new double[]{centerX + edge1X / 2 + edge2X, centerY + length, centerZ + edge1Z / 2 + edge2Y};
            vertices[3] = new double[]{centerX - edge1X / 2 + edge2X, centerY - length, centerZ - edge1Z / 2 + edge2Y};
        } else if (yaw >= 90 && yaw < 135) {
            // From 90 to 135 the long edge lies on X and the thickness points towards -Z.
            vertices[0] = new double[]{centerX - width, centerY - length, centerZ};
            vertices[1] = new double[]{centerX + width, centerY + length, centerZ};
            vertices[2] = new double[]{centerX + width, centerY + length, centerZ - height};
            vertices[3] = new double[]{centerX - width, centerY - length, centerZ - height};
        } else if (yaw >= 135 && yaw < 180) {
            double edge1X = -sin * width * 2, edge1Z = cos * width * 2;
            double edge2X = -cos * height, edge2Y = -sin * height;
            vertices[0] = new double[]{centerX - edge1X / 2, centerY - length, centerZ - edge1Z / 2};
            vertices[1] = new double[]{centerX + edge1X / 2, centerY + length, centerZ + edge1Z / 2};
            vertices[2] = new double[]{centerX + edge1X / 2 + edge2X, centerY + length, centerZ + edge1Z / 2 + edge2Y};
            vertices[3] = new double[]{centerX - edge1X / 2 + edge2X, centerY - length, centerZ - edge1Z / 2 + edge2Y};
        } else if (yaw >= 180 && yaw < 225) {
            // From 180 to 225 the first sector is mirrored: the long edge runs along Z the other
            // way and the thickness points towards +X.
            vertices[0] = new double[]{centerX, centerY - length, centerZ - width};
            vertices[1] = new double[]{centerX, centerY + length, centerZ + width};
            vertices[2] = new double[]{centerX + height, centerY + length, centerZ + width};
            vertices[3] = new double[]{centerX + height, centerY - length, centerZ - width};
        } else if (yaw >= 225 && yaw < 270) {
            double edge1X = -sin * width * 2, edge1Z = cos * width * 2;
            double edge2X = -cos * height, edge2Y = -sin * height;
            vertices[0] = new double[]{centerX - edge1X / 2, centerY - length, centerZ - edge1Z / 2};
            vertices[1] = new double[]{centerX + edge1X / 2, centerY + length, centerZ + edge1Z / 2};
            vertices[2] = new double[]{centerX + edge1X / 2 + edge2X, centerY + length, centerZ + edge1Z / 2 + edge2Y};
            vertices[3] = new double[]{centerX - edge1X / 2 + edge2X, centerY - length, centerZ - edge1Z / 2 + edge2Y};
        } else if (yaw >= 270 && yaw < 315) {
            // From 270 to 315 the long edge runs along X the other way and the thickness points
            // towards +Z.
            vertices[0] = new double[]{centerX + width, centerY - length, centerZ};
            vertices[1] = new double[]{centerX - width, centerY + length, centerZ};
            vertices[2] = new double[]{centerX - width, centerY + length, centerZ + height};
            vertices[3] = new double[]{centerX + width, centerY - length, centerZ + height};
        } else {
            double edge1X = -sin * width * 2, edge1Z = cos * width * 2;
            double edge2X = -cos * height, edge2Y = -sin * height;
            vertices[0] = new double[]{centerX - edge1X / 2, centerY - length, centerZ - edge1Z / 2};
            vertices[1] = new double[]{centerX + edge1X / 2, centerY + length, centerZ + edge1Z / 2};
            vertices[2] = new double[]{centerX + edge1X / 2 + edge2X, centerY + length, centerZ + edge1Z / 2 + edge2Y};
            vertices[3] = new double[]{centerX - edge1X / 2 + edge2X, centerY - length, centerZ - edge1Z / 2 + edge2Y};
        }
        return vertices;
    }

    private double[][] getRotatedCornersVertical() {
        float yaw = this.getCustomYaw();
        double centerX = this.getX();
        double centerY = this.getY();
        double centerZ = this.getZ();
        double width = this.getLength() / 2.0;
        double height = this.getHeight();
        double length = this.getWidth() / 2.0;
        while (yaw < 0) yaw += 360;
        while (yaw >= 360) yaw -= 360;
        double[][] vertices = new double[4][3];
        double angleRad = Math.toRadians(yaw);
        double cos = Math.cos(angleRad), sin = Math.sin(angleRad);

        if (yaw >= 0 && yaw < 45) {
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX - height, centerY + length, centerZ};
            vertices[3] = new double[]{centerX - height, centerY - length, centerZ};
        } else if (yaw >= 45 && yaw < 90) {
            double diagonal = height * 0.7071067811865476; // sin(45°)
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX - diagonal, centerY + length, centerZ - diagonal};
            vertices[3] = new double[]{centerX - diagonal, centerY - length, centerZ - diagonal};
        } else if (yaw >= 90 && yaw < 135) {
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX, centerY + length, centerZ - height};
            vertices[3] = new double[]{centerX, centerY - length, centerZ - height};
        } else if (yaw >= 135 && yaw < 180) {
            double diagonal = height * 0.7071067811865476;
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX + diagonal, centerY + length, centerZ - diagonal};
            vertices[3] = new double[]{centerX + diagonal, centerY - length, centerZ - diagonal};
        } else if (yaw >= 180 && yaw < 225) {
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX + height, centerY + length, centerZ};
            vertices[3] = new double[]{centerX + height, centerY - length, centerZ};
        } else if (yaw >= 225 && yaw < 270) {
            double diagonal = height * 0.7071067811865476;
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX + diagonal, centerY + length, centerZ + diagonal};
            vertices[3] = new double[]{centerX + diagonal, centerY - length, centerZ + diagonal};
        } else if (yaw >= 270 && yaw < 315) {
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX, centerY + length, centerZ + height};
            vertices[3] = new double[]{centerX, centerY - length, centerZ + height};
        } else {
            double diagonal = height * 0.7071067811865476;
            vertices[0] = new double[]{centerX, centerY - length, centerZ};
            vertices[1] = new double[]{centerX, centerY + length, centerZ};
            vertices[2] = new double[]{centerX - diagonal, centerY + length, centerZ + diagonal};
            vertices[3] = new double[]{centerX - diagonal, centerY - length, centerZ + diagonal};
        }
        return vertices;
    }

    /**
     * Tests Y first: the point must lie within the quad's Y range widened by 7 blocks each way. It
     * then projects onto X-Z and requires the cross product of every edge with the vector to the
     * point to share one sign, so either winding works and points on an edge count as inside. This
     * needs the vertices in order around a convex quad.
     */
    private boolean isPointInWall(double pointX, double pointY, double pointZ, double[][] vertices) {
        double heightOffset = 7.0;
        double minY = Math.min(vertices[0][1], Math.min(vertices[1][1], Math.min(vertices[2][1], vertices[3][1]))) - heightOffset;
        double maxY = Math.max(vertices[0][1], Math.max(vertices[1][1], Math.max(vertices[2][1], vertices[3][1]))) + heightOffset;
        if (pointY < minY || pointY > maxY) return false;
        boolean sign = true;
        for (int i = 0; i < 4; i++) {
            int nextIndex = (i + 1) % 4;
            double edgeX = vertices[nextIndex][0] - vertices[i][0], edgeZ = vertices[nextIndex][2] - vertices[i][2];
            double pointToVertexX = pointX - vertices[i][0], pointToVertexZ = pointZ - vertices[i][2];
            double crossProduct = edgeX * pointToVertexZ - edgeZ * pointToVertexX;
            if (i == 0) sign = crossProduct >= 0;
            else if ((crossProduct >= 0) != sign) return false;
        }
        return true;
    }

    /**
     * Like getRotatedCorners, but the long edge has a fixed half span of 38 and the vertical edge
     * 30, ignoring getLength and getWidth; only getHeight sets the thickness.
     */
    private double[][] getRotatedCornersDiagonal() {
        float yaw = this.getCustomYaw();
        double centerX = this.getX();
        double centerY = this.getY();
        double centerZ = this.getZ();
        double width = this.getLength() / 2.0;
        double height = this.getHeight();
        double length = this.getWidth() / 2.0;
        while (yaw < 0) yaw += 360;
        while (yaw >= 360) yaw -= 360;
        double[][] vertices = new double[4][3];
        // In the diagonal sectors both the span and the thickness are spread over X and Z by a
        // factor of 0.7071, so the 38 half span becomes about 26.87 on each axis.
        double widthY = 30.0;
        double widthZ = 38.0;
        double angleRad = Math.toRadians(yaw);
        double cos = Math.cos(angleRad), sin = Math.sin(angleRad);

        if (yaw >= 0 && yaw < 45) {
            vertices[0] = new double[]{centerX, centerY - widthY, centerZ + widthZ};
            vertices[1] = new double[]{centerX, centerY + widthY, centerZ - widthZ};
            vertices[2] = new double[]{centerX - height, centerY + widthY, centerZ - widthZ};
            vertices[3] = new double[]{centerX - height, centerY - widthY, centerZ + widthZ};
        } else if (yaw >= 45 && yaw < 90) {
            double diagonal = height * 0.7071067811865476;
            double widthDiagonal = widthZ * 0.7071067811865476;
            vertices[0] = new double[]{centerX - widthDiagonal, centerY - widthY, centerZ + widthDiagonal};
            vertices[1] = new double[]{centerX + widthDiagonal, centerY + widthY, centerZ - widthDiagonal};
            vertices[2] = new double[]{centerX + widthDiagonal - diagonal, centerY + widthY, centerZ - widthDiagonal - diagonal};
            vertices[3] = new double[]{centerX - widthDiagonal - diagonal, centerY - widthY, centerZ + widthDiagonal - diagonal};
        } else if (yaw >= 90 && yaw < 135) {
            vertices[0] = new double[]{centerX - widthZ, centerY - widthY, centerZ};
            vertices[1] = new double[]{centerX + widthZ, centerY + widthY, centerZ};
            vertices[2] = new double[]{centerX + widthZ, centerY + widthY, centerZ - height};
            vertices[3] = new double[]{centerX - widthZ, centerY - widthY, centerZ - height};
        } else if (yaw >= 135 && yaw < 180) {
            double diagonal = height * 0.7071067811865476;
            double widthDiagonal = widthZ * 0.7071067811865476;
            vertices[0] = new double[]{centerX - widthDiagonal, centerY - widthY, centerZ - widthDiagonal};
            vertices[1] = new double[]{centerX + widthDiagonal, centerY + widthY, centerZ + widthDiagonal};
            vertices[2] = new double[]{centerX + widthDiagonal + diagonal, centerY + widthY, centerZ + widthDiagonal - diagonal};
            vertices[3] = new double[]{centerX - widthDiagonal + diagonal, centerY - widthY, centerZ - widthDiagonal - diagonal};
        } else if (yaw >= 180 && yaw < 225) {
            vertices[0] = new double[]{centerX, centerY - widthY, centerZ - widthZ};
            vertices[1] = new double[]{centerX, centerY + widthY, centerZ + widthZ};
            vertices[2] = new double[]{centerX + height, centerY + widthY, centerZ + widthZ};
            vertices[3] = new double[]{centerX + height, centerY - widthY, centerZ - widthZ};
        } else if (yaw >= 225 && yaw < 270) {
            double diagonal = height * 0.7071067811865476;
            double widthDiagonal = widthZ * 0.7071067811865476;
            vertices[0] = new double[]{centerX + widthDiagonal, centerY - widthY, centerZ - widthDiagonal};
            vertices[1] = new double[]{centerX - widthDiagonal, centerY + widthY, centerZ + widthDiagonal};
            vertices[2] = new double[]{centerX - widthDiagonal + diagonal, centerY + widthY, centerZ + widthDiagonal + diagonal};
            vertices[3] = new double[]{centerX + widthDiagonal + diagonal, centerY - widthY, centerZ - widthDiagonal + diagonal};
        } else if (yaw >= 270 && yaw < 315) {
            vertices[0] = new double[]{centerX + widthZ, centerY - widthY, centerZ};
            vertices[1] = new double[]{centerX - widthZ, centerY + widthY, centerZ};
            vertices[2] = new double[]{centerX - widthZ, centerY + widthY, centerZ + height};
            vertices[3] = new double[]{centerX + widthZ, centerY - widthY, centerZ + height};
        } else {
            double diagonal = height * 0.7071067811865476;
            double widthDiagonal = widthZ * 0.7071067811865476;
            vertices[0] = new double[]{centerX + widthDiagonal, centerY - widthY, centerZ + widthDiagonal};
            vertices[1] = new double[]{centerX - widthDiagonal, centerY + widthY, centerZ - widthDiagonal};
            vertices[2] = new double[]{centerX - widthDiagonal - diagonal, centerY + widthY, centerZ - widthDiagonal + diagonal};
            vertices[3] = new double[]{centerX + widthDiagonal - diagonal, centerY - widthY, centerZ + widthDiagonal + diagonal};
        }
        return vertices;
    }

    private void spawnDebugParticles(double x, double y, double z) {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    new DustParticleOptions(
                            Vec3.fromRGB24(0xFF0000).toVector3f(), 1.0f),
                    x, y, z, 5, 0.1, 0.1, 0.1, 0.0
            );
        }
    }

    /**
     * Registers no dynamic game event listeners.
     */
    @Override
    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> pListenerConsumer) { }

    /**
     * Both public motion setters are no-ops, so callers that go through setDeltaMovement on this
     * entity cannot move it; applyMovement calls the base version directly.
     */
    @Override
    public void setDeltaMovement(double pX, double pY, double pZ) { }

    @Override
    public void setDeltaMovement(Vec3 pDeltaMovement) { }

    /**
     * GeckoLib animation state for this instance, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Adds one controller with 0 transition ticks; its predicate always returns STOP, so no
        // animation plays.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<BlackEntity> animationState) {
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    public boolean getShouldTeleport() {
        return this.entityData.get(TELEPORT);
    }

    public void setShouldTeleport(boolean shouldTeleport) {
        this.entityData.set(TELEPORT, shouldTeleport);
    }


}
