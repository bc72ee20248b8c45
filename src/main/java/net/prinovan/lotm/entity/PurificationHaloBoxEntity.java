/*
 * An invisible area entity that follows its owner's position and, on the server every 20 ticks,
 * processes living entities in its bounding box inflated by maxSize + 3. The owner and the owner's
 * allies have negative effects and states removed and receive short resistance and regeneration.
 * Every entity other than the owner that is purifiable and not spared by the allies setting takes
 * purification damage. The box discards itself as soon as the owner is missing, dead, lacks the
 * "purificationHaloActive" flag or cannot use the ability. The static purificationHurtEvent
 * cancels freeze damage for the owner and allies standing inside any such box's area.
 */
package net.prinovan.lotm.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The area is centred on the owner, and its radius comes from the owner's sequence when the box is
 * created.
 */
public class PurificationHaloBoxEntity extends LOTMEntity {

    private static final EntityDataAccessor<Integer> MAX_SIZE = SynchedEntityData.defineId(PurificationHaloBoxEntity.class, EntityDataSerializers.INT);
    /**
     * Owner is kept only as a UUID and resolved again on every use, so the box does not hold a
     * reference to a removed entity.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(PurificationHaloBoxEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public PurificationHaloBoxEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no culling: the box moves only by teleporting to its owner and should not
        // be hidden by view culling.
        this.noPhysics = true;
        this.noCulling = true;
    }

    public PurificationHaloBoxEntity(Level level, LivingEntity owner) {
        this(EntityInit.PURIFICATION_HALO_BOX_ENTITY.get(), level);

        // Lower sequence numbers give a larger area, clamped to 5..60
        int seq = BeyonderUtil.getSequence(owner);
        // Sequence 9 gives 10, sequence 5 gives 30 and sequence 0 gives 55. The clamp caps
        // anything below -1 at 60 and raises sequence 11 or higher to 5.
        int scaledSize = 10 + (9 - seq) * 5;
        scaledSize = Math.max(5, Math.min(scaledSize, 60));

        this.setOwnerUUID(owner.getUUID());
        this.setMaxSize(scaledSize);
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MAX_SIZE, 10);
        builder.define(OWNER_UUID, Optional.empty());
    }

    @Override
    public void igniteForTicks(int fireTicks) {
        // The Halo should never catch on fire
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        return true;
    }

    @Override
    public Entity lotmOwner() {
        return getOwnerUUID()
            .map(u -> BeyonderUtil.getLivingEntityFromUUID(level(), u))
            .orElse(null);
    }

    public Optional<UUID> getOwnerUUID() {
        return this.entityData.get(OWNER_UUID);
    }

    @Override
    public void setOwnerUUID(UUID ownerUUID) {
        // A null UUID stores Optional.empty, which tick treats as a reason to discard the box.
        this.entityData.set(OWNER_UUID, Optional.ofNullable(ownerUUID));
    }

    public int getMaxSize() {
        return this.entityData.get(MAX_SIZE);
    }

    public void setMaxSize(int maxSize) {
        this.entityData.set(MAX_SIZE, maxSize);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return new AABB(getX() - 600, getY() - 600, getZ() - 600,
            getX() + 600, getY() + 600, getZ() + 600);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // maxSize and owner are restored only when present; a saved box with no owner keeps the
        // empty default and discards itself on its first server tick.
        if (compound.contains("maxSize")) {
            this.setMaxSize(compound.getInt("maxSize"));
        }
        if (compound.contains("ownerUUID")) {
            this.setOwnerUUID(compound.getUUID("ownerUUID"));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        compound.putInt("maxSize", this.getMaxSize());
        this.getOwnerUUID().ifPresent(uuid -> compound.putUUID("ownerUUID", uuid));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;

        UUID ownerUUID = getOwnerUUID().orElse(null);
        if (ownerUUID == null) {
            this.discard();
            return;
        }

        LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(level(), ownerUUID);
        // The same four removal conditions as the visible halo entity, so clearing the persistent
        // flag ends both.
        if (owner == null || !owner.isAlive() || !owner.getPersistentData().getBoolean("purificationHaloActive")
            || !BeyonderUtil.canUseAbility(owner, ItemInit.PURIFICATION_HALO.get())) {
            this.discard();
            return;
        }

        // Re-centres on the owner every tick before the area is computed, so the area always
        // follows the owner.
        teleportTo(owner.getX(), owner.getY(), owner.getZ());

        // Effects run once per second; at 20 ticks per second with the default maxSize of 10, the
        // area is the bounding box grown by 13 blocks on each side.
        if (tickCount % 20 == 0) {
            AABB box = this.getBoundingBox().inflate(getMaxSize() + 3);

            for (LivingEntity livingEntity : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
                // The owner counts as an ally here, so it always receives the cleansing effects.
                boolean ally = livingEntity == owner || BeyonderUtil.areAllies(owner, livingEntity);

                if (ally) {
                    // Clears accumulated freezing; actual freeze damage is also cancelled by
                    // purificationHurtEvent.
                    livingEntity.setTicksFrozen(0);
                    livingEntity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    livingEntity.removeEffect(MobEffects.DIG_SLOWDOWN);
                    livingEntity.removeEffect(MobEffects.POISON);
                    livingEntity.removeEffect(MobEffects.WITHER);
                    livingEntity.removeEffect(MobEffects.WEAKNESS);
                    livingEntity.removeEffect(MobEffects.BLINDNESS);
                    livingEntity.removeEffect(MobEffects.DARKNESS);
                    livingEntity.removeEffect(MobEffects.HUNGER);
                    livingEntity.removeEffect(MobEffects.CONFUSION);

                    BeyonderUtil.cleanse(livingEntity);

                    // Curing SeedOfFilth requires owner sequence 2 or lower, i.e. a higher rank
                    // than the other cleanses.
                    if (BeyonderUtil.getSequence(owner) <= 2) {
                        SeedOfFilth.cure(livingEntity);
                    }

                    BeyonderUtil.removeStun(livingEntity);
                    BeyonderUtil.removeFrenzy(livingEntity);
                    BeyonderUtil.removeParalysis(livingEntity);

                    BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DAMAGE_RESISTANCE, 30, 0, false, false);
                    BeyonderUtil.applyMobEffect(livingEntity, MobEffects.REGENERATION, 40, 0, false, false);
                }

                // When allies may damage each other, allies other than the owner are both cleansed
                // and, if purifiable, damaged in the same pass.
                boolean sparedAsAlly = ally && Configs.COMMON.alliesCantDamageEachOther.get();

                // The owner is never damaged, whatever the setting.
                if (livingEntity != owner && !sparedAsAlly && BeyonderUtil.isPurifiable(livingEntity)) {
                    float base = BeyonderUtil.getDamage(owner, ItemInit.PURIFICATION_HALO.get());
                    float percent = 25.0f;

                    // The 25 is passed as the percent argument; the extra hit for evil-pathway
                    // targets passes half the base and 0 for that argument.
                    BeyonderUtil.applyPurificationDamage(owner, livingEntity, base, percent);

                    if (BeyonderUtil.isEvilPathway(livingEntity)) {
                        BeyonderUtil.applyPurificationDamage(owner, livingEntity, base * 0.5f, 0);
                    }
                }
            }
        }
    }

    /**
     * Looks at every halo box within 64 blocks of the hurt entity. It cancels only freeze damage,
     * and only when the entity is that box's owner or an ally and its position lies inside the
     * box's maxSize + 3 area.
     */
    public static void purificationHurtEvent(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (event.isCanceled() || entity.level().isClientSide()) return;

        DamageSource source = event.getSource();
        if (!source.is(DamageTypes.FREEZE)) return;

        // Cancel freeze damage for the owner and allies inside a halo's area
        for (PurificationHaloBoxEntity box : BeyonderUtil.getEntitiesNearby(entity, PurificationHaloBoxEntity.class, 64)) {
            // Boxes with no owner or an owner that cannot be resolved are skipped rather than
            // ending the search.
            UUID ownerUUID = box.getOwnerUUID().orElse(null);
            if (ownerUUID == null) continue;

            LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(entity.level(), ownerUUID);
            if (owner == null) continue;

            if (entity == owner || BeyonderUtil.areAllies(owner, entity)) {
                AABB box2 = box.getBoundingBox().inflate(box.getMaxSize() + 3);
                if (box2.contains(entity.getX(), entity.getY(), entity.getZ())) {
                    // One matching box is enough; the event is cancelled and the search stops.
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }
}
