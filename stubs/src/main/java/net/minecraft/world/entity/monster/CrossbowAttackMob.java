// Stand-in for the host's net.minecraft.world.entity.monster.CrossbowAttackMob: a ranged mob that charges a crossbow.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);
}
