/*
 * Lets a wrapped goal be given its mob, a real or fake target, and a call to setCanUse.
 */
package net.prinovan.lotm.util.Morph.Util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public interface IWrappedGoal {
    void setEntity(Mob entity);
    void setFakeTarget(LivingEntity target);

    void setTarget(LivingEntity target);

    void setCanUse();
}
