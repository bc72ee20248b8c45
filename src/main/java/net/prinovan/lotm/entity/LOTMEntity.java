package net.prinovan.lotm.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ChunkLoadingUtil;

/**
 * Shared base for LOTM entities. Carries the common state (sequence, owner,
 * health/maxHealth, maxLife, chunk loading, NBT persistence, Beyonder
 * interaction surface) without any projectile motion.
 */
public abstract class LOTMEntity extends Entity implements LOTMInteractable {
    private static final EntityDataAccessor<Integer> LOTM_MAX_LIFE = SynchedEntityData.defineId(LOTMEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_HEALTH = SynchedEntityData.defineId(LOTMEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_MAX_HEALTH = SynchedEntityData.defineId(LOTMEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_SEQUENCE = SynchedEntityData.defineId(LOTMEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> LOTM_OWNER = SynchedEntityData.defineId(LOTMEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    protected LOTMEntity(EntityType<?> type, Level level) {
        super((EntityType) type, level);
    }

    // === Subclass-overridable defaults ===

    /** Sequence value (-1 skips clash interaction). Default -1. */
    protected int defaultSequence() {
        return -1;
    }

    /** Initial maxLife. 0 = infinite. Default 0. */
    protected int defaultMaxLife() {
        return 0;
    }

    /** Initial maxHealth, derived from the default sequence. */
    protected int defaultMaxHealth() {
        return LOTMProjectile.maxHealthForSequence(defaultSequence());
    }

    // === SynchedEntityData lifecycle ===

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        pBuilder.define(LOTM_MAX_LIFE, defaultMaxLife());
        pBuilder.define(LOTM_SEQUENCE, defaultSequence());
        // defaultMaxHealth() may read defaultSequence(), so overrides must not depend on fields
        // set in a subclass constructor, which has not run yet.
        pBuilder.define(LOTM_MAX_HEALTH, defaultMaxHealth());
        // Health starts at 0 rather than maxHealth, so strength comes from maxHealth alone until a
        // subclass or caller sets health.
        pBuilder.define(LOTM_HEALTH, 0);
        pBuilder.define(LOTM_OWNER, Optional.empty());
    }

    // === State accessors ===

    public int getMaxLife() {
        return entityData.get(LOTM_MAX_LIFE);
    }

    public void setMaxLife(int maxLife) {
        entityData.set(LOTM_MAX_LIFE, maxLife);
    }

    public int getSequence() {
        return entityData.get(LOTM_SEQUENCE);
    }

    public void setSequence(int sequence) {
        entityData.set(LOTM_SEQUENCE, sequence);
    }

    public int getHealth() {
        return entityData.get(LOTM_HEALTH);
    }

    public void setHealth(int health) {
        // Health is capped at maxHealth but has no lower bound, so lotmHurt can drive it negative;
        // the discard check relies on that.
        entityData.set(LOTM_HEALTH, Math.min(health, getMaxHealth()));
    }

    public int getMaxHealth() {
        return entityData.get(LOTM_MAX_HEALTH);
    }

    public void setMaxHealth(int maxHealth) {
        entityData.set(LOTM_MAX_HEALTH, maxHealth);
    }

    public void addHealth(int amount) {
        // The cap is also applied by setHealth, so the min here has no extra effect.
        setHealth(Math.min(getMaxHealth(), getHealth() + amount));
    }

    /**
     * Sets the owner and rescales maxHealth based on the owner's current sequence.
     *
     * <p>When the owner's sequence is below the default sequence, maxHealth becomes
     * defaultMaxHealth() * (defaultSequence() - ownerSequence), e.g. a default
     * sequence of 8 with an owner at sequence 4 gives 4× the base maxHealth.
     */
    public void setOwner(LivingEntity owner) {
        entityData.set(LOTM_OWNER, owner == null ? Optional.empty() : Optional.of(owner.getUUID()));
        applyOwnerScaledMaxHealth(owner);
    }

    /** Override to opt out of the seq → maxHealth based rule. */
    protected void applyOwnerScaledMaxHealth(LivingEntity owner) {
        int requiredSeq = defaultSequence();
        // A default sequence of 0 or -1 turns scaling off, because the multiplier would be zero or
        // meaningless.
        if (requiredSeq <= 0 || owner == null) return;
        int casterSeq = BeyonderUtil.getSequence(owner);
        // Only scale upward — a caster below the required sequence shouldn't REDUCE the cap.
        if (casterSeq < 0 || casterSeq >= requiredSeq) return;
        // With default sequence 8 and a caster at 4, maxHealth becomes base × 4. Current health is
        // not raised here.
        setMaxHealth(defaultMaxHealth() * (requiredSeq - casterSeq));
    }

    /** Internal: sets the owner UUID without applying the scaling rule. */
    protected void setOwnerUUID(UUID uuid) {
        entityData.set(LOTM_OWNER, java.util.Optional.ofNullable(uuid));
    }

    /** Internal: the synced owner UUID, or null when unowned. */
    protected java.util.UUID lotmOwnerUUID() {
        return entityData.get(LOTM_OWNER).orElse(null);
    }

    /**
     * True when the given viewer is this entity's owner and the entity falls,
     * deterministically by its UUID, within the {@code chancePercent} (0–100)
     * share that is hidden from the owner's view.
     */
    public boolean isHiddenFromOwnerView(java.util.UUID viewer, int chancePercent) {
        UUID owner = lotmOwnerUUID();
        if (owner == null || viewer == null || !owner.equals(viewer)) return false;
        // floorMod keeps the bucket in 0..99 even for negative hashes. The same entity always
        // lands in the same bucket, so its visibility does not flicker between ticks;
        // chancePercent 0 hides nothing and 100 hides all.
        return Math.floorMod(getUUID().hashCode(), 100) < chancePercent;
    }

    public LivingEntity getOwner() {
        UUID uuid = lotmOwnerUUID();
        // Owner lookup runs on the server only, searching every dimension. Clients always get
        // null, which makes lotmOwner() null there.
        if (uuid == null || level().isClientSide()) return null;
        MinecraftServer server = level().getServer();
        if (server == null) return null;
        for (ServerLevel world : server.getAllLevels()) {
            Entity e = world.getEntity(uuid);
            if (e instanceof LivingEntity living) return living;
        }
        return null;
    }

    // === LOTMInteractable bridge (exposes our synced fields to the interface contract) ===

    @Override public int lotmSequence() { return getSequence(); }
    @Override public int lotmHealth() { return getHealth(); }
    @Override public int lotmMaxHealth() { return getMaxHealth(); }
    @Override public Entity lotmOwner() { return getOwner(); }
    @Override public Entity lotmEntity() { return this; }

    @Override
    public void lotmHurt(int damage) {
        setHealth(getHealth() - damage);
        // Health may go as low as -maxHealth before discard. With maxHealth 10, damage is absorbed
        // until health reaches -10.
        if (getHealth() + getMaxHealth() <= 0) {
            discard();
        }
    }

    // === Persistence — saves the entity age ===

    @Override
    public CompoundTag saveWithoutId(CompoundTag compound) {
        CompoundTag tag = super.saveWithoutId(compound);
        // Entity age is saved so that maxLife still counts from the original spawn after a reload
        // rather than restarting.
        tag.putInt("LOTMAge", this.tickCount);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("LOTMAge")) {
            this.tickCount = tag.getInt("LOTMAge");
        }
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            int radius = chunkLoadRadius();
            if (radius > 0) {
                // Chunk loading is requested before super.tick(), so the entity keeps its chunks
                // even on the tick it expires.
                ChunkLoadingUtil.keepEntityTicking(this, radius);
            }
        }

        super.tick();

        if (level().isClientSide()) return;

        int maxLife = entityData.get(LOTM_MAX_LIFE);
        // maxLife 0 means no lifetime limit. The comparison uses tickCount, which is restored from
        // NBT.
        if (maxLife != 0 && this.tickCount >= maxLife) {
            this.discard();
            return;
        }

        // Sequence -1 opts out of clashes; resolveClash would reject the pair anyway, but this
        // check skips the area search.
        if (lotmSequence() != -1) {
            handleProjectileInteraction();
        }
    }

    // === Hooks available to subclasses ===

    /** Chunk radius kept loaded around this entity; 0 or less disables it. Default 0. */
    protected int chunkLoadRadius() {
        return 0;
    }

    /**
     * Returns the bounding box used for clash detection in
     * {@link #handleProjectileInteraction()}. Default is the entity's bounding box
     * inflated by 0.3 blocks. Override to widen the search.
     */
    protected AABB interactionBounds() {
        return getBoundingBox().inflate(0.3);
    }

    // === Beyonder clash detection — any LOTMInteractable entity meeting another ===

    /**
     * Looks for any other LOTMInteractable entity within our hitbox expansion and
     * resolves the clash via {@link LOTMInteractable#resolveClash}.
     */
    protected void handleProjectileInteraction() {
        if (this.isRemoved()) return;
        List<Entity> nearby = BeyonderUtil.getEntitiesInArea(this, Entity.class, interactionBounds(),
                e -> e != this && e instanceof LOTMInteractable);
        for (Entity entity : nearby) {
            // An earlier clash in this loop may have discarded this entity, so the check runs
            // before each candidate.
            if (this.isRemoved()) return;
            // Stop as soon as this entity loses, because it is already discarded.
            if (LOTMInteractable.resolveClash(this, (LOTMInteractable) entity)) return;
        }
    }

    /** Returns true if this entity should survive world save/reload. Default false. */
    @Override
    public boolean shouldBeSaved() {
        // By default these entities vanish on world save; override to keep them.
        return false;
    }
}
