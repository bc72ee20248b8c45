/*
 * A stationary area effect that lives for a synced number of ticks and acts, on the server, on
 * everything inside its bounding box grown by a synced size. Non-living entities that are not
 * exempt shrink each tick by an amount tied to their pallor effectiveness and are removed once
 * their hitbox becomes tiny. Living entities have profane depravity cleared; those that are not
 * exempt may lose one active ability tag through witherAbilityTags and receive a pallor affliction
 * sized from the owner. Velocity setters and hit callbacks do nothing, while the despawn, culling,
 * render and ticking overrides keep it active and drawn from far away. Each tick it also sends its
 * position to nearby players and keeps its area's chunks ticking, and every 20 ticks it erases
 * darkness ocean within its size.
 */
package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.PallorWorld;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Darkness;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.UpdateEntityLocationS2C;
import net.prinovan.lotm.util.AbilityTags;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ChunkLoadingUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;

import org.jetbrains.annotations.NotNull;

public class PallorWorldEntity extends LOTMProjectile {

    /**
     * DURATION holds the remaining lifetime in ticks and is counted down in tick. MAX_DURATION and
     * SIZE are synced alongside it, so clients hold the same values.
     */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.defineId(PallorWorldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MAX_DURATION =
            SynchedEntityData.defineId(PallorWorldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE =
            SynchedEntityData.defineId(PallorWorldEntity.class, EntityDataSerializers.INT);

    public PallorWorldEntity(EntityType<? extends PallorWorldEntity> entityType, Level level) {
        super(entityType, level);
        // No gravity and no culling keep it fixed and drawn. blocksBuilding makes its box obstruct
        // block placement.
        setNoGravity(true);
        this.noCulling = true;
        this.blocksBuilding = true;
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DURATION, 0);
        builder.define(MAX_DURATION, 0);
        builder.define(SIZE, 1);
    }

    public int getSize() {
        return this.entityData.get(SIZE);
    }

    public void setSize(int size) {
        // Values below 1 are raised to 1, so setSize never stores a size that would shrink the
        // effect area below one block of inflation.
        this.entityData.set(SIZE, Math.max(1, size));
    }

    public int getDuration() {
        return this.entityData.get(DURATION);
    }

    public void setDuration(int duration) {
        this.entityData.set(DURATION, duration);
    }

    public int getMaxDuration() {
        return this.entityData.get(MAX_DURATION);
    }

    public void setMaxDuration(int maxDuration) {
        this.entityData.set(MAX_DURATION, maxDuration);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        // readAdditionalSaveData restores each field only when its key is present, so a tag
        // lacking a key keeps the defined default (0, 0 and 1).
        tag.putInt("pallorWorldDuration", this.entityData.get(DURATION));
        tag.putInt("pallorWorldMaxDuration", this.entityData.get(MAX_DURATION));
        tag.putInt("pallorWorldSize", this.entityData.get(SIZE));
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        if (tag.contains("pallorWorldDuration")) {
            this.entityData.set(DURATION, tag.getInt("pallorWorldDuration"));
        }
        if (tag.contains("pallorWorldMaxDuration")) {
            this.entityData.set(MAX_DURATION, tag.getInt("pallorWorldMaxDuration"));
        }
        if (tag.contains("pallorWorldSize")) {
            this.entityData.set(SIZE, tag.getInt("pallorWorldSize"));
        }
    }

    @Override
    @NotNull
    public AABB getBoundingBoxForCulling() {
        // The box reaches 3000 blocks in every direction, and together with the two shouldRender
        // overrides the client draws it regardless of distance or view frustum.
        return new AABB(
                getX() - 3000, getY() - 3000, getZ() - 3000,
                getX() + 3000, getY() + 3000, getZ() + 3000
        );
    }

    @Override
    public boolean isAlwaysTicking() {
        return true;
    }

    /**
     * Left empty so despawn checks never remove it.
     */
    @Override
    public void checkDespawn() {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    protected boolean canHitEntity(@NotNull Entity entity) {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
    }

    @Override
    protected void onHit(@NotNull HitResult result) {
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
    }

    /**
     * Both overloads ignore their arguments, so any push routed through setDeltaMovement leaves
     * its velocity unchanged.
     */
    @Override
    public void setDeltaMovement(Vec3 pDeltaMovement) {
    }

    @Override
    public void setDeltaMovement(double pX, double pY, double pZ) {
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            return;
        }

        // A duration of N yields N ticks of effects: the count reaches 0 after the Nth tick, and
        // the next tick discards the entity.
        int duration = getDuration();
        if (duration <= 0) {
            this.discard();
            return;
        }
        setDuration(duration - 1);

        getPersistentData().putInt("ignoreShouldntRender", 10);
        // Re-applying the current position refreshes its bounding box. hasImpulse flags the entity
        // so its motion is sent to tracking clients.
        this.setPos(this.getX(), this.getY(), this.getZ());
        this.hasImpulse = true;

        Vec3 currentPos = this.position();
        // Each ServerPlayer that getEntitiesNearby returns for range 250 receives the position,
        // velocity and entity id in an UpdateEntityLocationS2C packet.
        List<ServerPlayer> nearbyPlayers = BeyonderUtil.getEntitiesNearby(this, ServerPlayer.class, 250);
        for (ServerPlayer player : nearbyPlayers) {
            LOTMNetworkHandler.sendToPlayer(
                    new UpdateEntityLocationS2C(
                            currentPos.x(), currentPos.y(), currentPos.z(),
                            this.getDeltaMovement().x(), this.getDeltaMovement().y(), this.getDeltaMovement().z(),
                            this.getId()
                    ),
                    player
            );
        }

        if (level() instanceof ServerLevel serverLevel) {
            Entity owner = lotmOwner();
            // An owner-less pallor world is discarded.
            if (owner == null) {
                this.discard();
            }
            if (owner instanceof LivingEntity livingOwner) {
                if (!BeyonderUtil.canUseAbility(livingOwner, ItemInit.PALLOR_WORLD.get())) {
                }
            }
            // The size also serves as the radius handed to chunk ticking.
            ChunkLoadingUtil.keepAreaTicking(serverLevel, this.blockPosition(), getSize());
        }

        // Inflating by size grows the box on every side, so a size of 10 adds 20 blocks to each
        // dimension.
        AABB area = this.getBoundingBox().inflate(getSize());

        List<Entity> nearbyEntities = BeyonderUtil.getEntitiesInArea(this, Entity.class, area);
        for (Entity entity : nearbyEntities) {
            if (entity instanceof LivingEntity) {
                continue;
            }
            if (entity instanceof PallorWorldEntity) {
                continue;
            }
            if (BeyonderUtil.isPurifyEntity(entity)) {
                continue;
            }
            if (isProtectedFromPallor(entity)) {
                continue;
            }
            // The scale is multiplied by 1 - 0.03 * effectiveness each tick. At effectiveness 1
            // that is 0.97 per tick, which roughly halves the scale in 23 ticks. Once the hitbox
            // width plus height drops below 1, the entity is discarded.
            BeyonderUtil.setScale(entity, BeyonderUtil.getScale(entity) * (1f - 0.03f * BeyonderUtil.getPallorEffectiveness(entity)));
            if (entity.getBbWidth() + entity.getBbHeight() < 1f) {
                entity.discard();
            }
        }

        if (tickCount % 20 == 0 && level() instanceof ServerLevel darknessLevel) {
            Darkness.DarknessOcean.erase(darknessLevel, this.position(), getSize());
        }

        Entity pallorOwner = lotmOwner();
        // ProfaneDepravity.clear runs before the exemption checks, so it also reaches the owner,
        // allies, sequence 1 CORPSECOLLECTOR entities and protected entities.
        List<LivingEntity> livingEntities = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, area);
        for (LivingEntity living : livingEntities) {
            ProfaneDepravity.clear(living);
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get(), 1)) {
                continue;
            }
            if (living == pallorOwner) {
                continue;
            }
            if (pallorOwner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(living, ownerLiving)) {
                continue;
            }
            if (isProtectedFromPallor(living)) {
                continue;
            }
            float effectiveness = BeyonderUtil.getPallorEffectiveness(living);
            // Effectiveness of 1 or more always withers a tag. Lower values act as a per-tick
            // chance, so 0.4 gives 40%, and 0 or less never withers because nextFloat is never
            // below 0.
            if (effectiveness >= 1f || level().random.nextFloat() < effectiveness) {
                witherAbilityTags(living);
            }
            // The affliction is applied every tick whether or not a tag withered, and its drain
            // comes from PallorWorld.drainFraction on the owner.
            BeyonderUtil.applyPallorAffliction(living, PallorWorld.drainFraction(pallorOwner));
        }
    }

    /**
     * An entity counts as protected while its stored insideProtectiveStructure time is at or after
     * the current game time. A missing key reads as 0, which protects nothing once game time
     * passes 0.
     */
    private boolean isProtectedFromPallor(Entity entity) {
        return entity.getPersistentData().getLong("insideProtectiveStructure")
                >= level().getGameTime();
    }

    /**
     * Collects the non-exempt ability tags that are active, meaning a byte that is true, an int
     * above 0 or a double above 0. It then picks one uniformly at random and weakens it, ignoring
     * tags of any other type as well as missing keys.
     */
    public static void witherAbilityTags(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        List<String> active = new ArrayList<>();
        for (String key : AbilityTags.ABILITY_TAGS) {
            if (BeyonderUtil.WITHER_ABILITY_TAGS_EXEMPT.contains(key)) {
                continue;
            }
            byte type = tag.getTagType(key);
            if (type == CompoundTag.TAG_BYTE) {
                if (tag.getBoolean(key)) active.add(key);
            } else if (type == CompoundTag.TAG_INT) {
                if (tag.getInt(key) > 0) active.add(key);
            } else if (type == CompoundTag.TAG_DOUBLE) {
                if (tag.getDouble(key) > 0.0) active.add(key);
            }
        }
        if (active.isEmpty()) return;
        String chosen = active.get(living.level().random.nextInt(active.size()));
        byte type = tag.getTagType(chosen);
        // A byte tag has only a 10% chance of being switched off. Int and double tags always drop
        // by 1, so an int of 3 becomes 2.
        if (type == CompoundTag.TAG_BYTE) {
            if (living.level().random.nextFloat() < 0.1f) {
                tag.putBoolean(chosen, false);
            }
        } else if (type == CompoundTag.TAG_INT) {
            tag.putInt(chosen, tag.getInt(chosen) - 1);
        } else if (type == CompoundTag.TAG_DOUBLE) {
            tag.putDouble(chosen, tag.getDouble(chosen) - 1.0);
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Once the entity joins a server level, re-applying its position recomputes its bounding
        // box from that position.
        if (!level().isClientSide()) {
            this.setPos(this.getX(), this.getY(), this.getZ());
        }
    }
}
