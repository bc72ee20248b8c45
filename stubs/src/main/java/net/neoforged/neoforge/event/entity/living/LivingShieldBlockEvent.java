// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent: posted when a living entity may block damage with a shield; handlers decide whether and how much.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private final boolean originalBlocked;
    private boolean blocked;
    private float blockedDamage;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlocked) {
        super(blocker);
        this.container = container;
        this.originalBlocked = originalBlocked;
        this.blocked = originalBlocked;
        this.blockedDamage = container.getNewDamage();
        this.shieldDamage = container.getNewDamage();
    }

    public DamageSource getDamageSource() {
        return container.getSource();
    }

    public boolean getBlocked() {
        return blocked;
    }
}
