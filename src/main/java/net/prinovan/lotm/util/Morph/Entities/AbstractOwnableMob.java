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
     * Synced owner id, empty until setOwner runs or a saved "Owner" tag is loaded.
     */
    public static final EntityDataAccessor<Optional<java.util.UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AbstractOwnableMob.class, EntityDataSerializers.f_135041_);

    public AbstractOwnableMob(EntityType<? extends Mob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }


    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The owner slot has to be registered with its empty default before it can be read or set.
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    public void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        // An absent owner writes no "Owner" tag, so loading leaves the slot empty.
        if (this.f_19804_.m_135370_(OWNER_UUID).isPresent()) {
            pCompound.m_128362_("Owner", this.f_19804_.m_135370_(OWNER_UUID).get());
        }
    }

    @Override
    public void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        if (pCompound.m_128403_("Owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(pCompound.m_128342_("Owner")));
        }
    }

    public void setOwner(T owner) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
    }

    @Nullable
    public T getOwner() {
        if (this.f_19804_.m_135370_(OWNER_UUID).isPresent()) {
            return (T) MorphUtil.getEntityByUUID(this.m_9236_(), this.f_19804_.m_135370_(OWNER_UUID).get());
        }
        return null;
    }
}
