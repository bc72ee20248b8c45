// Stand-in for the host's net.minecraft.world.entity.TamableAnimal: an animal that can be tamed by an owner and told to sit.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    public void setInSittingPose(boolean sitting) {
        this.inSittingPose = sitting;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame()) {
            LivingEntity owner = getOwner();
            if (other == owner) {
                return true;
            }
            if (owner != null) {
                return owner.isAlliedTo(other);
            }
        }
        return super.isAlliedTo(other);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only an owner saved as a UUID is read here; the game also converts an owner saved as a
        // player name.
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            tame = true;
        }
        orderedToSit = tag.getBoolean("Sitting");
        inSittingPose = orderedToSit;
    }
}
