package net.prinovan.lotm.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DepravityAuthority;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The shadow Depravity Authority sends out of the ground. It glides along the ground after its
 * target at {@link #SPEED} blocks a tick and clings to the first living thing it catches that is
 * not its caster or the caster's ally (often the target, but whoever stands in its way will do):
 * the depraved shadow attaches for as long as the caster's power allows, and this entity is gone.
 * A shadow that catches no one within its life sinks back.
 */
public class DepravedShadowEntity extends LOTMEntity {
    /**
     * At 0.6 a tick over a 400-tick life, the shadow glides at most 240 blocks.
     */
    private static final double SPEED = 0.6;

    @Nullable
    private LivingEntity target;

    public DepravedShadowEntity(EntityType<? extends DepravedShadowEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 400;
    }

    /** Raises a shadow at the caster's feet and sends it after the target. */
    public static void rise(Level level, LivingEntity caster, LivingEntity target) {
        if (!(level instanceof ServerLevel)) {
            return;
        }
        DepravedShadowEntity shadow = new DepravedShadowEntity(EntityInit.DEPRAVED_SHADOW_ENTITY.get(), level);
        shadow.setOwner(caster);
        shadow.target = target;
        // The shadow starts on the caster. The catch check below skips the caster, so it does not
        // fire at once.
        shadow.setPos(caster.getX(), caster.getY(), caster.getZ());
        level.addFreshEntity(shadow);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        LivingEntity caster = getOwner();
        // Losing the caster or the target ends the shadow. An attach needs the caster for its
        // duration.
        if (caster == null || target == null || !target.isAlive() || target.level() != level()) {
            discard();
            return;
        }
        // Catching is checked before moving, at the spot reached last tick. Only the first
        // eligible entity in list order is taken.
        for (LivingEntity caught : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 1.0)) {
            if (caught == caster || BeyonderUtil.areAllies(caster, caught) || !caught.isAlive()) {
                continue;
            }
            // The duration is read from the caster at the moment of the catch.
            DepravityAuthority.Shadow.attach(caster, caught, DepravityAuthority.Shadow.duration(caster));
            discard();
            return;
        }
        // The shadow keeps to the target's feet, so it follows along the ground.
        Vec3 toTarget = target.position().subtract(position());
        // Within one step it lands on the target's feet, which avoids overshooting and normalizing
        // a tiny vector.
        Vec3 step = toTarget.length() <= SPEED ? target.position() : position().add(toTarget.normalize().scale(SPEED));
        setPos(step.x, step.y, step.z);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
