package net.prinovan.lotm.capabilities.doll_data;

import net.minecraft.world.entity.LivingEntity;

/**
 * Whether an entity is a doll, a body whose own will is gone; the flag sits in its persistent
 * data, so it is saved with it.
 */
public class DollUtils {
    public static final String DOLL_TAG = "lotmIsDoll";

    public static boolean isDoll(LivingEntity entity) {
        // A null entity, or one without the flag, is not a doll. A missing boolean reads as false.
        return entity != null && entity.getPersistentData().getBoolean(DOLL_TAG);
    }
}
