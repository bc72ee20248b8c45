// Stand-in for the host's net.minecraft.world.entity.monster.MagmaCube: a fire slime whose size sets its health, speed and damage.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class MagmaCube extends Mob implements Enemy {
    private int size = 1;

    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.ATTACK_DAMAGE);
    }

    /**
     * Unlike the game's magma cube, whose setSize also sets armor to three times the size, this
     * stub leaves armor unchanged.
     */
    public void setSize(int size, boolean resetHealth) {
        int clamped = Math.max(1, Math.min(size, 127));
        this.size = clamped;
        refreshDimensions();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(clamped * clamped);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2F + 0.1F * clamped);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(clamped);
        if (resetHealth) {
            setHealth(getMaxHealth());
        }
        xpReward = clamped;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(Math.max(1, size));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Size", size - 1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setSize(tag.getInt("Size") + 1, false);
        super.readAdditionalSaveData(tag);
    }
}
