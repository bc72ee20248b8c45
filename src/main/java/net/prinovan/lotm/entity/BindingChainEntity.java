package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Binding;

import org.jetbrains.annotations.Nullable;

/**
 * One chain of Binding. It is anchored where it rose (in the ground or the sky) and its tip
 * shoots toward the target at {@link #SPEED} blocks a tick; the chain is drawn from the tip back
 * to the anchor. When the tip reaches the target it binds it (Binding.bind) and holds on to it
 * for as long as the target stays chained. A chain that has not caught its target within
 * {@link #REACH_TICKS} ticks, or whose target is gone, falls away.
 */
public class BindingChainEntity extends LOTMEntity {
    /**
     * The anchor is kept in synced data so clients can draw the chain back to it. It is stored as
     * floats, so it holds only float precision.
     */
    private static final EntityDataAccessor<Float> ANCHOR_X = SynchedEntityData.defineId(BindingChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANCHOR_Y = SynchedEntityData.defineId(BindingChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANCHOR_Z = SynchedEntityData.defineId(BindingChainEntity.class, EntityDataSerializers.FLOAT);

    /**
     * At 1.5 blocks a tick over REACH_TICKS of 60, the tip travels about 90 blocks before it gives
     * up.
     */
    private static final double SPEED = 1.5;
    private static final int REACH_TICKS = 60;

    @Nullable
    private LivingEntity target;
    private boolean holding;

    public BindingChainEntity(EntityType<? extends BindingChainEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Raises a chain at from that goes for the target. */
    public static void launch(Level level, LivingEntity caster, LivingEntity target, Vec3 from) {
        // Chains are only spawned on the server. On a client this does nothing.
        if (!(level instanceof ServerLevel)) {
            return;
        }
        BindingChainEntity chain = new BindingChainEntity(EntityInit.BINDING_CHAIN_ENTITY.get(), level);
        chain.setOwner(caster);
        chain.target = target;
        chain.entityData.set(ANCHOR_X, (float) from.x);
        chain.entityData.set(ANCHOR_Y, (float) from.y);
        chain.entityData.set(ANCHOR_Z, (float) from.z);
        chain.setPos(from.x, from.y, from.z);
        level.addFreshEntity(chain);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANCHOR_X, 0.0F);
        builder.define(ANCHOR_Y, 0.0F);
        builder.define(ANCHOR_Z, 0.0F);
    }

    public Vec3 getAnchor() {
        return new Vec3(entityData.get(ANCHOR_X), entityData.get(ANCHOR_Y), entityData.get(ANCHOR_Z));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server moves the chain. The client copy never has a target, so it must not
        // reach the discard below.
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        // A missing or dead target, or one in another level, ends the chain at once.
        if (target == null || !target.isAlive() || target.level() != level()) {
            discard();
            return;
        }
        // The chain grips the middle of the target's height. For a target 1.8 tall, that is 0.9
        // above its feet.
        Vec3 grip = target.position().add(0, target.getBbHeight() * 0.5, 0);
        if (holding) {
            // The chain lets go once the bind has run out.
            if (!Binding.isChained(target)) {
                discard();
                return;
            }
            setPos(grip.x, grip.y, grip.z);
            return;
        }
        Vec3 toTarget = grip.subtract(position());
        // Within one step, the tip snaps onto the grip rather than overshooting. The bind fires
        // once, because holding is then set.
        if (toTarget.length() <= SPEED) {
            setPos(grip.x, grip.y, grip.z);
            Binding.bind(target, getOwner());
            holding = true;
        } else if (tickCount > REACH_TICKS) {
            discard();
        } else {
            // Normalizing is sound here, since the distance is greater than SPEED.
            Vec3 step = position().add(toTarget.normalize().scale(SPEED));
            setPos(step.x, step.y, step.z);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
