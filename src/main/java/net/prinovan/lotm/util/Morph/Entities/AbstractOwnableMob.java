/*
 * Gives a mob an owner that is stored only as a UUID in synced entity data, so the value reaches
 * the client, and is saved to and loaded from the entity's tag under "Owner". setOwner records the
 * owner's UUID. getOwner looks the entity up again through MorphUtil on every call, so no
 * reference to the owner object is kept.
 */
package net.prinovan.lotm.util.Morph.Entities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

public abstract class AbstractOwnableMob<T extends LivingEntity> extends Mob {
    /**
     * The key is registered on AbstractOwnableMob itself, so every subclass uses the same slot. An
     * empty Optional means the mob has no owner.
     */
    public static final EntityDataAccessor<Optional<java.util.UUID>> OWNER_UUID = SynchedEntityData.defineId(AbstractOwnableMob.class, EntityDataSerializers.OPTIONAL_UUID);

    public AbstractOwnableMob(EntityType<? extends Mob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }


    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts empty, so a new mob has no owner until setOwner is called or a saved tag is
        // loaded.
        builder.define(OWNER_UUID, Optional.empty());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag pCompound) {
        super.addAdditionalSaveData(pCompound);
        // When there is no owner, no key is written. On load the value then stays at its empty
        // default.
        if (this.entityData.get(OWNER_UUID).isPresent()) {
            pCompound.putUUID("Owner", this.entityData.get(OWNER_UUID).get());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag pCompound) {
        super.readAdditionalSaveData(pCompound);
        // A tag without "Owner" leaves the current value as it is instead of clearing it.
        if (pCompound.hasUUID("Owner")) {
            this.entityData.set(OWNER_UUID, Optional.of(pCompound.getUUID("Owner")));
        }
    }

    public void setOwner(T owner) {
        this.entityData.set(OWNER_UUID, Optional.of(owner.getUUID()));
    }

    @Nullable
    public T getOwner() {
        if (this.entityData.get(OWNER_UUID).isPresent()) {
            // This is an unchecked cast to T of whatever entity the UUID lookup returns in this
            // mob's level.
            return (T) MorphUtil.getEntityByUUID(this.level(), this.entityData.get(OWNER_UUID).get());
        }
        return null;
    }
}
