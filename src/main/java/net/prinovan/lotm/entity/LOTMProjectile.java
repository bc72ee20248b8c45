package net.prinovan.lotm.entity;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ChunkLoadingUtil;

/**
 * Shared base for LOTM fireballs and projectiles, providing synced per-entity
 * data (max life, Sequence, current/max health) and a common tick routine:
 * a synced lifetime in ticks after which the entity is removed, and
 * per-tick projectile interaction (see {@link #handleProjectileInteraction}).
 *
 * <p>Subclasses define their loaded-chunk footprint by overriding
 * {@link #chunkLoadRadius()}; the default loads nothing.
 */
public abstract class LOTMProjectile extends AbstractHurtingProjectile implements LOTMInteractable {
    private static final EntityDataAccessor<Integer> LOTM_MAX_LIFE = SynchedEntityData.defineId(LOTMProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_HEALTH = SynchedEntityData.defineId(LOTMProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_MAX_HEALTH = SynchedEntityData.defineId(LOTMProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOTM_SEQUENCE = SynchedEntityData.defineId(LOTMProjectile.class, EntityDataSerializers.INT);

    protected LOTMProjectile(EntityType<? extends LOTMProjectile> type, Level level) {
        super(type, level);
    }

    protected LOTMProjectile(EntityType<? extends LOTMProjectile> type, LivingEntity shooter, double dX, double dY, double dZ, Level level) {
        super(type, shooter, new Vec3(dX, dY, dZ), level);
    }

    protected LOTMProjectile(EntityType<? extends LOTMProjectile> type, double x, double y, double z, double dX, double dY, double dZ, Level level) {
        super(type, x, y, z, new Vec3(dX, dY, dZ), level);
    }

    /** Sequence the entity's clash health and stats are derived from. -1 disables clash interaction. */
    protected int defaultSequence() {
        return -1;
    }

    /** Life span in ticks; 0 means no limit. */
    protected int defaultMaxLife() {
        return 0;
    }

    /** Clash health, from the table for the default Sequence. */
    protected int defaultMaxHealth() {
        return maxHealthForSequence(defaultSequence());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are read through overridable methods, so subclasses control the starting
        // values. Clash health starts at 0, below max health.
        builder.define(LOTM_MAX_LIFE, defaultMaxLife());
        builder.define(LOTM_SEQUENCE, defaultSequence());
        builder.define(LOTM_MAX_HEALTH, defaultMaxHealth());
        builder.define(LOTM_HEALTH, 0);
    }

    public int getMaxLife() {
        return entityData.get(LOTM_MAX_LIFE);
    }

    public void setMaxLife(int maxLife) {
        entityData.set(LOTM_MAX_LIFE, maxLife);
    }

    /**
     * Twilight decay: shortens the entity's remaining life by
     * {@code fraction} of what is left (0.5 = half). With no explicit
     * max life, 200 ticks are taken as the remaining life.
     */
    public void twilightDecay(float fraction) {
        if (level().isClientSide()) return;
        int maxLife = getMaxLife();
        // Clamped at 0 so an entity already past its max life does not get a negative remainder.
        int remaining = maxLife > 0 ? Math.max(0, maxLife - tickCount) : 200;
        // Keeps at least 1 tick left so the entity outlives this call. Example: maxLife 300 at
        // tick 100 with fraction 0.5 leaves 200 remaining, so the new max life is 100 + 100 = 200.
        // With no limit set, 200 ticks are assumed, so a decay of 0.5 turns an unlimited entity
        // into one ending 100 ticks from now.
        setMaxLife(tickCount + Math.max(1, (int) (remaining * (1.0f - fraction))));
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
        // Capped at max health but not floored, so negative health is kept for the removal check
        // in lotmHurt.
        entityData.set(LOTM_HEALTH, Math.min(health, entityData.get(LOTM_MAX_HEALTH)));
    }

    public int getMaxHealth() {
        return entityData.get(LOTM_MAX_HEALTH);
    }

    public void setMaxHealth(int maxHealth) {
        entityData.set(LOTM_MAX_HEALTH, maxHealth);
    }

    /** Heal toward max health. */
    public void addHealth(int amount) {
        int max = entityData.get(LOTM_MAX_HEALTH);
        entityData.set(LOTM_HEALTH, Math.min(max, entityData.get(LOTM_HEALTH) + amount));
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        applyOwnerScaledMaxHealth(owner);
    }

    /** An owner stronger than the default Sequence multiplies max health by the Sequence gap. */
    protected void applyOwnerScaledMaxHealth(Entity owner) {
        int defaultSeq = defaultSequence();
        // Sequence 0 or unsequenced defaults have no gap to scale by, and non-living owners have
        // no Sequence to read.
        if (defaultSeq <= 0 || !(owner instanceof LivingEntity living)) return;
        int ownerSeq = BeyonderUtil.getSequence(living);
        // A negative owner Sequence is skipped, as is an owner equal to or weaker than the
        // default, so max health is never lowered here.
        if (ownerSeq < 0 || ownerSeq >= defaultSeq) return;
        // Example: default Sequence 7 (80 health) with an owner at Sequence 4 gives 80 * 3 = 240.
        // Only max health is raised; current health stays as it was.
        setMaxHealth(defaultMaxHealth() * (defaultSeq - ownerSeq));
    }

    @Override
    public int lotmSequence() {
        return entityData.get(LOTM_SEQUENCE);
    }

    @Override
    public int lotmHealth() {
        return entityData.get(LOTM_HEALTH);
    }

    @Override
    public int lotmMaxHealth() {
        return entityData.get(LOTM_MAX_HEALTH);
    }

    @Override
    public Entity lotmOwner() {
        return getOwner();
    }

    @Override
    public Entity lotmEntity() {
        return this;
    }

    @Override
    public void lotmHurt(int amount) {
        setHealth(getHealth() - amount);
        // Health may go negative; the entity is removed only once the deficit reaches max health.
        // Example: max 80 and health 0, so a hit of 80 brings health to -80 and the sum to 0,
        // which discards it.
        if (getHealth() + getMaxHealth() <= 0) {
            discard();
        }
    }

    /** Clash max health per Sequence index; 0 for anything outside 0-9. */
    public static int maxHealthForSequence(int sequence) {
        return switch (sequence) {
            case 0 -> 1000;
            case 1 -> 700;
            case 2 -> 500;
            case 3 -> 350;
            case 4 -> 250;
            case 5 -> 180;
            case 6 -> 120;
            case 7 -> 80;
            case 8 -> 50;
            case 9 -> 30;
            default -> 0;
        };
    }

    @Override
    public net.minecraft.nbt.CompoundTag saveWithoutId(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.CompoundTag saved = super.saveWithoutId(tag);
        // tickCount is stored so the lifetime check still applies after a reload. Without it the
        // age would restart at 0 and the projectile would get a fresh life span.
        saved.putInt("LOTMAge", this.tickCount);
        return saved;
    }

    @Override
    public void load(net.minecraft.nbt.CompoundTag tag) {
        super.load(tag);
        if (tag.contains("LOTMAge")) {
            this.tickCount = tag.getInt("LOTMAge");
        }
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            // Chunks are kept loaded before the path check so the chunks this projectile keeps
            // ticking count as loaded for its own move.
            int chunkRadius = chunkLoadRadius();
            if (chunkRadius > 0) {
                ChunkLoadingUtil.keepEntityTicking(this, chunkRadius);
            }
            // Discard instead of moving into unloaded chunks.
            if (!movementPathLoaded()) {
                discard();
                return;
            }
        }
        // The path check runs before super.tick() because the parent moves the entity by its delta
        // movement.
        super.tick();
        if (!level().isClientSide()) {
            int maxLife = entityData.get(LOTM_MAX_LIFE);
            // Checked after movement, so on its final tick the entity still moves and can hit
            // something before it is removed.
            if (maxLife != 0 && tickCount >= maxLife) {
                discard();
                return;
            }
            // A Sequence of -1 opts out of clashing. Other negatives still take part, and their
            // max health is 0 from the table.
            if (lotmSequence() != -1) {
                handleProjectileInteraction();
            }
            net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DegenerateAndDeprave.DegenerationField.projectileTick(this);
        }
    }

    public boolean shouldBeSaved() {
        return false;
    }

    /**
     * True when every chunk overlapping the projectile's next move is loaded;
     * a move spanning more than 64 chunks counts as not loaded.
     */
    protected boolean movementPathLoaded() {
        net.minecraft.world.phys.Vec3 from = position();
        net.minecraft.world.phys.Vec3 to = from.add(getDeltaMovement());
        // Shifting right by 4 turns a block coordinate into a chunk coordinate. Flooring first
        // keeps negative positions in the right chunk, for example -0.5 goes to block -1 and then
        // chunk -1.
        int minX = net.minecraft.util.Mth.floor(Math.min(from.x, to.x)) >> 4;
        int maxX = net.minecraft.util.Mth.floor(Math.max(from.x, to.x)) >> 4;
        int minZ = net.minecraft.util.Mth.floor(Math.min(from.z, to.z)) >> 4;
        int maxZ = net.minecraft.util.Mth.floor(Math.max(from.z, to.z)) >> 4;
        // Caps the loaded-chunk scan at 64 chunks so a very fast projectile cannot trigger a large
        // loop; a span that wide counts as unloaded and the projectile is discarded. The long cast
        // keeps the product from overflowing on extreme spans.
        if ((long) (maxX - minX + 1) * (maxZ - minZ + 1) > 64) return false;
        for (int chunkX = minX; chunkX <= maxX; chunkX++) {
            for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
                if (!level().hasChunk(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }

    /** Radius in chunks kept ticking around the projectile; 0 keeps none. */
    protected int chunkLoadRadius() {
        return 0;
    }

    /** Area checked for clashes each tick: the bounding box inflated by 0.3. */
    protected net.minecraft.world.phys.AABB interactionBounds() {
        return getBoundingBox().inflate(0.3);
    }

    /**
     * Resolves clashes with interactable entities inside
     * {@link #interactionBounds()} via {@link LOTMInteractable#resolveClash};
     * stops once this projectile is removed or a clash resolves.
     */
    protected void handleProjectileInteraction() {
        // Nothing is checked once this projectile is already removed.
        if (isRemoved()) return;
        List<Entity> nearby = BeyonderUtil.getEntitiesInArea(this, Entity.class, interactionBounds(),
                e -> e != this && e instanceof LOTMInteractable);
        for (Entity entity : nearby) {
            // A clash earlier in this loop may already have removed this projectile.
            if (isRemoved()) return;
            if (LOTMInteractable.resolveClash(this, (LOTMInteractable) entity)) return;
        }
    }

    /**
     * Server-side clash against every interactable entity in the given area,
     * for sequenced projectiles; stops once this projectile is removed.
     */
    public void clashWithInteractablesIn(net.minecraft.world.phys.AABB area) {
        if (level().isClientSide() || lotmSequence() == -1) return;
        for (Entity entity : BeyonderUtil.getEntitiesInArea(this, Entity.class, area,
                e -> e != this && e instanceof LOTMInteractable)) {
            if (isRemoved()) return;
            // Unlike handleProjectileInteraction, this keeps going after a resolved clash and
            // clashes with every entity found until this projectile is removed.
            LOTMInteractable.resolveClash(this, (LOTMInteractable) entity);
        }
    }

    /**
     * Sequenced projectiles hitting an interactable entity clash first; when
     * the clash resolves, the normal hit is skipped. Otherwise the hit goes
     * through and the projectile gains 1 health.
     */
    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        if (!level().isClientSide() && lotmSequence() != -1
                && result.getEntity() instanceof LOTMInteractable other
                && LOTMInteractable.resolveClash(this, other)) {
            return;
        }
        super.onHitEntity(result);
        // Health is only added server-side, since synced data is written there.
        if (!level().isClientSide()) addHealth(1);
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            addHealth(1);
        }
    }
}
