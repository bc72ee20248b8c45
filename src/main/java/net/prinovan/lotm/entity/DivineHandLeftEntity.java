package net.prinovan.lotm.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The left of the two divine hands: a giant hand drawn where it stands, turned by its yaw and
 * pitch, for as long as its max life.
 */
public class DivineHandLeftEntity extends AimedEffectEntity {
    /**
     * All drawing and aiming come from AimedEffectEntity. This type only tells the left hand
     * apart.
     */
    public DivineHandLeftEntity(EntityType<? extends DivineHandLeftEntity> type, Level level) {
        super(type, level);
    }
}
