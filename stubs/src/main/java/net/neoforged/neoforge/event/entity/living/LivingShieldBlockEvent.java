// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent: posted when a living entity may block a hit with a shield: the hit and whether it is blocked. The stand-in game has no shield blocking, so none is posted.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private final boolean blocked;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean blocked) {
        super(blocker);
        this.container = container;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() {
        return container.getSource();
    }

    /**
     * Fixed at construction, since NeoForge's setBlocked is absent here.
     */
    public boolean getBlocked() {
        return blocked;
    }
}
