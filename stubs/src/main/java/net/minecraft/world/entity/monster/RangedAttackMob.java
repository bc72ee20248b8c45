// Stand-in for the host's net.minecraft.world.entity.monster.RangedAttackMob: a mob that attacks with projectiles.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
