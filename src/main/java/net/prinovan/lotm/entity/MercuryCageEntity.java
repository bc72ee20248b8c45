package net.prinovan.lotm.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A cage of bars of mercury. Its size is its scale: whatever living thing stands within 0.6 of
 * the scale from its centre, but the owner and the owner's allies, is held still until the cage's
 * max life runs out or a barrier-cleaving blade cuts it.
 */
public class MercuryCageEntity extends LOTMEntity {

    public MercuryCageEntity(EntityType<? extends MercuryCageEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        LivingEntity owner = getOwner();
        // The half-width is 0.6 of the scale, and the box runs from the cage's feet up to 1.5
        // times that. Scale 5 gives a box 6 wide and 4.5 tall.
        double half = BeyonderUtil.getScale(this) * 0.6;
        AABB inside = new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + half * 1.5, getZ() + half);
        for (LivingEntity caged : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, inside)) {
            if (caged == owner || owner != null && BeyonderUtil.areAllies(owner, caged)) {
                continue;
            }
            // Renewed every tick for as long as they stay inside the box.
            BeyonderUtil.forceStopMoving(caged, 2);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
