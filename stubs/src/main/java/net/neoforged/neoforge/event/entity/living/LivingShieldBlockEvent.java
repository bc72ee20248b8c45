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

    public DamageContainer getDamageContainer() {
        return container;
    }

    public DamageSource getDamageSource() {
        return container.getSource();
    }

    public float getOriginalBlockedDamage() {
        return container.getNewDamage();
    }

    public float getBlockedDamage() {
        return blocked ? blockedDamage : 0;
    }

    public void setBlockedDamage(float blockedDamage) {
        this.blockedDamage = Math.max(0, Math.min(blockedDamage, container.getNewDamage()));
    }

    public float shieldDamage() {
        return blocked ? shieldDamage : 0;
    }

    public void setShieldDamage(float shieldDamage) {
        this.shieldDamage = shieldDamage;
    }

    public boolean getOriginalBlock() {
        return originalBlocked;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
