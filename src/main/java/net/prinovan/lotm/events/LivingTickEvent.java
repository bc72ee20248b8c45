package net.prinovan.lotm.events;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * One tick of a living entity, as the mod's event loop hands it to each layer in that entity's
 * loops. It is made by the loop at the start of the entity's tick and only passed to the layers.
 */
public class LivingTickEvent extends LivingEvent {

    /**
     * Not cancellable; it carries only the entity.
     */
    public LivingTickEvent(LivingEntity entity) {
        super(entity);
    }
}
