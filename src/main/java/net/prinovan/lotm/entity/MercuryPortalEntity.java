package net.prinovan.lotm.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A portal of liquid mercury, drawn as a silver rapier form pointing along its yaw and pitch.
 */
public class MercuryPortalEntity extends AimedEffectEntity {
    /**
     * Adds nothing of its own; all behaviour comes from AimedEffectEntity.
     */
    public MercuryPortalEntity(EntityType<? extends MercuryPortalEntity> type, Level level) {
        super(type, level);
    }
}
