// Stand-in for the host's net.minecraft.world.entity.animal.horse.AbstractHorse: a rideable animal that is tamed by an owner.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    @Nullable
    private UUID ownerUUID;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tamed = tag.getBoolean("Tame");
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
