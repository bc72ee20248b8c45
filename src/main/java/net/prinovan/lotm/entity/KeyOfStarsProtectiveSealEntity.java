/*
 * Runs a protective seal on the server that moves intruders away and breaks once it has taken
 * enough damage. On each server tick it reads its size from its scale and finds its owner. Every
 * 50 ticks, while the owner is close, it shows the owner the seal's damage and sets regeneration
 * from the owner's sequence. It then scans the area around it: allied living entities are marked,
 * and every other non-item entity is teleported to a random surface spot outside the seal, adding
 * damage that depends on the intruder's sequence. Finally the seal is discarded or regains health,
 * and all of this state sits in synced data so clients can read it.
 */
package net.prinovan.lotm.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

// Protective seal: teleports non-allied entities away and takes damage for each intrusion,
// breaking once damage reaches max health and regenerating otherwise.
public class KeyOfStarsProtectiveSealEntity extends LOTMEntity {

    // Synced data
    private static final EntityDataAccessor<Integer> MAX_HEALTH =
            SynchedEntityData.defineId(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.INT);
    /**
     * Starts at 0 and is only set in tick while the owner is close on a 50-tick boundary, so
     * accumulated damage does not decay before then.
     */
    private static final EntityDataAccessor<Integer> REGENERATION =
            SynchedEntityData.defineId(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.INT);
    /**
     * Damage taken so far; the seal is discarded once this reaches MAX_HEALTH.
     */
    private static final EntityDataAccessor<Integer> DAMAGE =
            SynchedEntityData.defineId(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.INT);
    /**
     * Overwritten from the entity's scale on every server tick, so the value set here only holds
     * until the next tick.
     */
    private static final EntityDataAccessor<Integer> MAX_SIZE =
            SynchedEntityData.defineId(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.INT);
    /**
     * Empty means no owner, and tick then skips the whole intrusion scan.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.defineId(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Used by the entity type factory. With noPhysics the seal ignores collision, and noCulling
     * keeps it rendered.
     */
    public KeyOfStarsProtectiveSealEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * A seal standing at x, y, z whose size is maxRadius; the size is kept as the seal's scale,
     * from which each tick reads maxSize.
     */
    public KeyOfStarsProtectiveSealEntity(Level level, double x, double y, double z, float maxRadius) {
        // The scale is set before the synced size so that both agree before the first tick. The
        // cast truncates, so a radius of 7.9 gives a size of 7.
        this(EntityInit.KEY_OF_STARS_PROTECTIVE_SEAL_ENTITY.get(), level);
        this.setPos(x, y, z);
        BeyonderUtil.setScale(this, maxRadius);
        this.setMaxSize((int) maxRadius);
    }

    @Override protected int defaultSequence() { return -1; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults also apply to any key that is missing from saved NBT.
        builder.define(MAX_HEALTH,  100);
        builder.define(DAMAGE,      0);
        builder.define(MAX_SIZE,    10);
        builder.define(OWNER_UUID,  Optional.empty());
        builder.define(REGENERATION, 0);
    }

    @Override public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    @NotNull
    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box reaches 600 blocks each way so the seal stays drawn when its centre is
        // off screen.
        return new AABB(
                getX() - 600, getY() - 600, getZ() - 600,
                getX() + 600, getY() + 600, getZ() + 600);
    }

    // Accessors

    @Override
    public int getMaxHealth() { return this.entityData.get(MAX_HEALTH); }
    @Override
    public void setMaxHealth(int maxHealth) { this.entityData.set(MAX_HEALTH, maxHealth); }

    public int getDamage() { return this.entityData.get(DAMAGE); }
    public void setDamage(int damage) { this.entityData.set(DAMAGE, damage); }

    @Override
    public Entity lotmOwner() {
        Optional<UUID> id = getOwnerUUID();
        // Returns null when no UUID is stored or when the lookup finds no living entity.
        return id.map(uuid -> (Entity) BeyonderUtil.getLivingEntityFromUUID(level(), uuid)).orElse(null);
    }

    public Optional<UUID> getOwnerUUID() { return this.entityData.get(OWNER_UUID); }
    @Override
    public void setOwnerUUID(UUID ownerUUID) { this.entityData.set(OWNER_UUID, Optional.ofNullable(ownerUUID)); }

    public int getMaxSize() { return this.entityData.get(MAX_SIZE); }
    public void setMaxSize(int maxSize) { this.entityData.set(MAX_SIZE, maxSize); }

    public int getRegeneration() { return this.entityData.get(REGENERATION); }
    public void setRegeneration(int regeneration) { this.entityData.set(REGENERATION, regeneration); }

    // NBT

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        if (compound.contains("maxHealth")) setMaxHealth(compound.getInt("maxHealth"));
        if (compound.contains("maxSize"))   setMaxSize(compound.getInt("maxSize"));
        if (compound.contains("damage"))    setDamage(compound.getInt("damage"));
        if (compound.contains("ownerUUID")) setOwnerUUID(compound.getUUID("ownerUUID"));
        if (compound.contains("regeneration")) setRegeneration(compound.getInt("regeneration"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        compound.putInt("regeneration",  getRegeneration());
        compound.putInt("maxHealth",     getMaxHealth());
        compound.putInt("damage",        getDamage());
        compound.putInt("maxSize",       getMaxSize());
        Optional<UUID> ownerUUID = getOwnerUUID();
        // The owner key is written only when present, which matches the contains check in
        // readAdditionalSaveData.
        if (ownerUUID.isPresent()) compound.putUUID("ownerUUID", ownerUUID.get());
    }

    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide()) {
            float damage = this.getDamage();

            // The size is refreshed from the scale, so scale changes made elsewhere reach the
            // range and the teleport distances.
            this.setMaxSize((int) BeyonderUtil.getScale(this));

            UUID ownerUUID = this.getOwnerUUID().orElse(null);
            if (ownerUUID != null) {
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(level(), ownerUUID);

                // The range is 3.1 times the size; with size 10 the owner must be within 31
                // blocks, and the check also needs the tick count to be a multiple of 50.
                if (owner != null && owner.distanceTo(this) < this.getMaxSize() * 3.1
                        && this.tickCount % 50 == 0) {

                    if (owner instanceof Player player) {
                        player.displayClientMessage(
                                Component.literal(damage + " / " + this.getMaxHealth())
                                        .withStyle(ChatFormatting.AQUA),
                                true);
                    }

                    // Regeneration is 10 minus twice the sequence, with a floor of 1. Sequence 3
                    // gives 4, which heals 20 damage per tick; sequence 5 or higher gives 1.
                    this.setRegeneration(Math.max(1, 10 - BeyonderUtil.getSequence(owner) * 2));
                }

                // The box is inflated by size × 3.1 + 2, so size 10 adds 33 blocks on each side.
                // With a null owner nothing counts as an ally, so every non-item entity other than
                // the seal is moved.
                for (Entity entity : level().getEntitiesOfClass(
                        Entity.class,
                        getBoundingBox().inflate(this.getMaxSize() * 3.1 + 2.0))) {

                    boolean isAlly = false;
                    if (owner != null && BeyonderUtil.isEntityAlly(owner, entity)) isAlly = true;

                    if(isAlly && entity instanceof LivingEntity) {
                        // This is written again on every tick the ally stays in range, so the
                        // value 5 keeps being reset while they remain inside.
                        entity.getPersistentData().putInt("insideKeyOfStarsProtectiveSeal", 5);
                    }

                    // Handle hostile entities
                    if (!isAlly && entity != this && entity != owner) {
                        // Item entities are neither moved nor counted as damage.
                        if (entity instanceof ItemEntity) {
                            continue;
                        }

                        // Intruders without a sequence default to 9, and -1 or 10 count as having
                        // none. A projectile uses its shooter's sequence.
                        int sequence = 9;
                        if (entity instanceof Projectile projectile) {
                            if (projectile.getOwner() != null && projectile.getOwner() instanceof LivingEntity living) {
                                if (BeyonderUtil.getSequence(living) != -1 && BeyonderUtil.getSequence(living) != 10) {
                                    sequence = BeyonderUtil.getSequence(living);
                                }
                            }
                        } else if (entity instanceof LivingEntity targetLiving &&
                                (BeyonderUtil.getSequence(targetLiving) != -1 &&
                                        BeyonderUtil.getSequence(targetLiving) != 10)) {
                            sequence = BeyonderUtil.getSequence(targetLiving);

                        }
                        // Teleport the intruder to a random surface spot outside the seal
                        RandomSource random = level().getRandom();
                        int maxSize = this.getMaxSize();
                        double angle = random.nextDouble() * 2 * Math.PI;
                        // With size 10 the landing spot lies 45 to 70 blocks from the seal's
                        // centre, in a random direction.
                        double minDistance = maxSize * 4 + 5;
                        double maxDistance = maxSize * 7;
                        double distance = minDistance + (random.nextDouble() * (maxDistance - minDistance));
                        int randomX = (int) (getX() + (Math.cos(angle) * distance));
                        int randomZ = (int) (getZ() + (Math.sin(angle) * distance));
                        // The entity lands 20 blocks above the highest block in the target column.
                        int surfaceY = entity.level().getHeight(Heightmap.Types.WORLD_SURFACE, randomX, randomZ) + 20;
                        entity.teleportTo(randomX, surfaceY, randomZ);
                        int projectileMultiplier = 1;
                        if (entity instanceof Projectile sizedProjectile) {
                            // The multiplier is the projectile's box height times width,
                            // truncated, with a floor of 1; a 0.5 × 0.5 projectile gives 1.
                            projectileMultiplier = (int)Math.max(1, sizedProjectile.getBbHeight() * sizedProjectile.getBbWidth());
                        }
                        // Each intrusion adds 50 − 5 × sequence: sequence 9 adds 5, sequence 2
                        // adds 40. This runs once per entity per tick, so an intruder that stays
                        // in range keeps adding damage.
                        this.setDamage(this.getDamage() + ((50 - (sequence * 5)) * projectileMultiplier));
                        if (entity instanceof Player player) {
                            player.displayClientMessage(Component.literal("You are not allowed in this protective seal").withStyle(ChatFormatting.RED), true);
                        }
                    }
                }
            }

            // This runs after the scan, so the intrusions from this tick count before
            // regeneration. With the default 100 health, twenty sequence-9 hits in one tick break
            // the seal.
            if (this.getDamage() >= this.getMaxHealth()) {
                this.discard();
            } else if (this.getDamage() > 0) {
                // Each tick removes regeneration × 5 damage, never going below zero; with
                // regeneration 0 the damage stays where it is.
                this.setDamage(Math.max(0, this.getDamage() - this.getRegeneration() * 5));
            }
        }
    }
}
