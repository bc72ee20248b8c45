// Stand-in for the host's net.minecraft.world.entity.AgeableMob: a mob with an age (negative while a baby) that can breed.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Unlike the game, which counts age only on the server, this stub counts it on both sides.
        if (isAlive()) {
            if (age < 0) {
                age++;
            } else if (age > 0) {
                age--;
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
    }
}
