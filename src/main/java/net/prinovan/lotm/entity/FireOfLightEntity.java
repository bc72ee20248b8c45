/*
 * A stationary geyser of holy fire that lives for 60 ticks and runs its logic only on the server.
 * Every 2 ticks it spawns gold dust up a column, and every 10 ticks it deals damage. Damage,
 * radius and height are synced entity data, while the owner and optional target are kept as UUIDs
 * and looked up again on each damage pulse. With a target set, only that entity is hit; otherwise
 * every non-allied living entity in the box is hit. All five values are written to and read back
 * from the save tag.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

/**
 * A stationary geyser of holy fire. For three seconds it sends up a column of gold sparks and
 * every half second damages non-allied entities inside its {@code geyserRadius × geyserHeight}
 * volume, or only its forced target if one is set.
 */
public class FireOfLightEntity extends LOTMEntity {
    /**
     * These three values sync to clients through the entity data system and are saved under the
     * keys "damage", "radius" and "height".
     */
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(FireOfLightEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RADIUS = SynchedEntityData.defineId(FireOfLightEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.defineId(FireOfLightEntity.class, EntityDataSerializers.INT);

    /**
     * The owner is kept as a UUID so it survives saving. It is looked up again on each pulse, and
     * if it cannot be found, the pulse deals no damage.
     */
    private UUID ownerUUID;
    /** Optional forced target; when set, it is the only entity damaged. */
    private UUID targetUUID;

    public FireOfLightEntity(EntityType<? extends FireOfLightEntity> type, Level level) {
        super(type, level);
    }

    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner.getUUID();
    }

    public LivingEntity getOwner() {
        return resolveLiving(ownerUUID);
    }

    public void setTarget(LivingEntity target) {
        this.targetUUID = target.getUUID();
    }

    public LivingEntity getTarget() {
        return resolveLiving(targetUUID);
    }

    /**
     * Searches every server level and returns the first living entity with this UUID. It returns
     * null for a null UUID, on the client, or when no living match exists.
     */
    private LivingEntity resolveLiving(UUID uuid) {
        if (uuid == null) return null;
        if (!level().isClientSide()) {
            var server = level().getServer();
            if (server != null) {
                for (var world : server.getAllLevels()) {
                    Entity e = world.getEntity(uuid);
                    if (e instanceof LivingEntity living) return living;
                }
            }
        }
        return null;
    }

    @Override
    protected int defaultSequence() {
        return 7;
    }

    @Override
    protected int defaultMaxHealth() {
        return 200;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults (1 damage, radius 3, height 10) stay in effect until a setter or a loaded
        // tag replaces them.
        builder.define(DAMAGE, 1.0f);
        builder.define(RADIUS, 3);
        builder.define(HEIGHT, 10);
    }

    public void setBaseDamage(int dmg) {
        this.entityData.set(DAMAGE, (float) dmg);
    }

    public void setGeyserRadius(int r) {
        this.entityData.set(RADIUS, r);
    }

    public void setGeyserHeight(int h) {
        this.entityData.set(HEIGHT, h);
    }

    public int getGeyserRadius() {
        return this.entityData.get(RADIUS);
    }

    public int getGeyserHeight() {
        return this.entityData.get(HEIGHT);
    }

    @Override
    public void tick() {
        super.tick();
        // Keep the geyser stationary.
        setDeltaMovement(0, 0, 0);

        // Everything after this point is server-only, including the despawn check, particles and
        // damage.
        if (level().isClientSide()) return;
        // With the lifetime capped at 60 ticks, damage pulses fall on multiples of 10 below 60, so
        // there are at most six.
        if (tickCount >= 60) {
            discard();
            return;
        }

        ServerLevel server = (ServerLevel) level();
        double x = getX();
        double y = getY();
        double z = getZ();
        int radius = getGeyserRadius();
        int height = getGeyserHeight();

        // Gold sparks rising through the column
        if (tickCount % 2 == 0) {
            spawnGeyserParticles(server, x, y, z, radius, height);
        }

        // Damage pulse every half second
        if (tickCount % 10 == 0) {
            applyDamage();
        }
    }

    private static void spawnGeyserParticles(ServerLevel server, double x, double y, double z, int radius, int height) {
        DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.3f), 1.5f);
        for (int i = 0; i < height; i++) {
            // The flare grows from 0.2 to nearly 0.6 of the radius. With radius 3 and height 10,
            // layer 0 spreads up to 0.6 blocks and layer 9 up to 3 × 0.56 = 1.68 blocks.
            float progress = (float) i / height;
            // The column widens toward the top
            double flaredRadius = radius * (0.2 + progress * 0.4);
            double angle = Math.random() * 2 * Math.PI;
            double dist = Math.random() * flaredRadius;
            double offsetX = Math.cos(angle) * dist;
            double offsetZ = Math.sin(angle) * dist;
            // Each layer sends one particle at height y + i, and the vertical spread argument
            // rises slightly with progress.
            server.sendParticles(gold, x + offsetX, y + i, z + offsetZ, 1, 0, 0.15 + progress * 0.1, 0, 0.02);
        }
    }

    private void applyDamage() {
        LivingEntity owner = getOwner();
        if (owner == null) return;
        float base = this.entityData.get(DAMAGE);
        // Both the base and the 2.5× amount go to purifiedDamage, which picks the value for
        // purifiable victims. For example, base 4 gives a purify amount of 10.
        float purifyDamage = base * 2.5f;

        // A forced target is the only one hit, and only while within 10 blocks.
        LivingEntity forced = getTarget();
        if (forced != null) {
            // 100 is 10 squared, so a forced target farther than 10 blocks away skips the whole
            // pulse. No area damage happens in that case either.
            if (distanceToSqr(forced) > 100) return;
            if (BeyonderUtil.isPurifiable(forced)) {
                BeyonderUtil.applyPurificationDamage(owner, forced,
                        SecretsSupplicantClass.purifiedDamage(forced, base, purifyDamage), 0);
            } else {
                // Targets that are not purifiable take the base damage as holy fire, plus a holy
                // burn with arguments 3 and 1.0. The same pattern repeats for area victims.
                forced.hurt(BeyonderUtil.holyFireSource(owner, forced), base);
                BeyonderUtil.applyHolyBurn(owner, forced, 3, 1.0f);
            }
            return;
        }

        double radius = getGeyserRadius();
        double height = getGeyserHeight();
        // The hit volume is a square box, not a cylinder. It is 2 × radius wide and runs from the
        // entity's feet up by height; for example, radius 3 and height 10 at y 64 gives a 6 × 6
        // area from y 64 to 74.
        AABB box = new AABB(
                getX() - radius, getY(), getZ() - radius,
                getX() + radius, getY() + height, getZ() + radius);
        for (LivingEntity e : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
            // The owner and allies are skipped only here, because the forced-target branch above
            // does no ally check.
            if (e == owner) continue;
            if (BeyonderUtil.areAllies(owner, e)) continue;
            if (BeyonderUtil.isPurifiable(e)) {
                BeyonderUtil.applyPurificationDamage(owner, e,
                        SecretsSupplicantClass.purifiedDamage(e, base, purifyDamage), 0);
            } else {
                e.hurt(BeyonderUtil.holyFireSource(owner, e), base);
                BeyonderUtil.applyHolyBurn(owner, e, 3, 1.0f);
            }
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys leave the defined defaults or the current UUIDs unchanged.
        if (tag.contains("damage")) this.entityData.set(DAMAGE, tag.getFloat("damage"));
        if (tag.contains("radius")) this.entityData.set(RADIUS, tag.getInt("radius"));
        if (tag.contains("height")) this.entityData.set(HEIGHT, tag.getInt("height"));
        if (tag.contains("ownerUUID")) this.ownerUUID = tag.getUUID("ownerUUID");
        if (tag.contains("targetUUID")) this.targetUUID = tag.getUUID("targetUUID");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("damage", this.entityData.get(DAMAGE));
        tag.putInt("radius", this.entityData.get(RADIUS));
        tag.putInt("height", this.entityData.get(HEIGHT));
        // Null UUIDs are left out of the tag, so they stay null after loading.
        if (ownerUUID != null) tag.putUUID("ownerUUID", ownerUUID);
        if (targetUUID != null) tag.putUUID("targetUUID", targetUUID);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }
}
