/*
 * Spawns a stationary poison cloud at a user's position, which counts down its life each server
 * tick and removes itself when the count runs out or its creator can no longer be resolved. Every
 * ten ticks it poisons living entities inside its bounding box, except the creator and the
 * creator's allies, and it emits smoke particles every tick. The creator is held only as a UUID
 * and is looked up again on each tick, and both the creator and the remaining life are written to
 * save data.
 */
package net.prinovan.lotm.entity;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class CriminalToxicSmokeEntity extends LOTMEntity {

    private int life;
    private UUID creator;

    public CriminalToxicSmokeEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public static void createToxicSmoke(LivingEntity user) {
        Level level = user.level();
        // Spawning happens only on the server; on the client this returns without creating
        // anything.
        if (level.isClientSide) return;

        CriminalToxicSmokeEntity smoke = new CriminalToxicSmokeEntity(EntityInit.CRIMINAL_TOXIC_SMOKE_ENTITY.get(), level);
        smoke.setPos(user.position());
        smoke.setCreator(user);
        // With handleLife taking one off per tick, 600 reaches 0 on tick 600 and the cloud is
        // discarded on tick 601.
        smoke.setLife(600);
        level.addFreshEntity(smoke);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            return;
        }
        // This is null when no creator UUID was set or the lookup finds no entity, and in either
        // case the cloud removes itself at once.
        LivingEntity creator = getCreator();
        if (creator == null) {
            this.discard();
            return;
        }

        handleLife();

        // Poison lasts 1200 ticks, so reapplying it every 10 ticks keeps targets poisoned for as
        // long as they stay inside the box.
        if (this.tickCount % 10 == 0) {
            handlePoison(creator);
        }

        handleParticles();
    }

    private void handleLife() {
        if (this.life > 0) {
            this.setLife(this.life - 1);
        } else {
            this.discard();
        }
    }

    private void handlePoison(LivingEntity creator) {
        AABB box = this.getBoundingBox();
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(
                creator, LivingEntity.class, box,
                (Predicate<LivingEntity>) e -> e != creator && !BeyonderUtil.areAllies(creator, e)
        );

        for (LivingEntity target : entities) {
            BeyonderUtil.applyMobEffect(target, MobEffects.POISON, 1_200, 1, true, true);
        }
    }

    private void handleParticles() {
        AABB box = this.getBoundingBox();
        ServerLevel serverLevel = (ServerLevel) level();
        // Twenty particles are sent per tick, each at a uniformly random point inside the current
        // bounding box.
        for (int i = 0; i < 20; i++) {
            double x = randomBetween(box.minX, box.maxX);
            double y = randomBetween(box.minY, box.maxY);
            double z = randomBetween(box.minZ, box.maxZ);
            serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, 1, 0.1, 0.2, 0.1, 0.01);
        }
    }

    private double randomBetween(double min, double max) {
        // The result is uniform in [min, max); for example, min 2 and max 4 with a draw of 0.25
        // gives 2.5.
        return min + random.nextDouble() * (max - min);
    }

    public void setCreator(LivingEntity creator) {
        // Only the UUID is kept, and creator must be non-null.
        this.creator = creator.getUUID();
    }

    public LivingEntity getCreator() {
        if (creator == null) {
            return null;
        }
        return BeyonderUtil.getLivingEntityFromUUID(level(), creator);
    }

    public void setLife(int life) {
        this.life = life;
    }

    public int getLife() {
        return this.life;
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing key leaves the field unchanged, so a tag without "Life" keeps life at 0 and
        // the cloud is discarded on its first tick.
        if (tag.hasUUID("Creator")) {
            this.creator = tag.getUUID("Creator");
        }
        if (tag.contains("Life")) {
            this.life = tag.getInt("Life");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.creator != null) {
            tag.putUUID("Creator", this.creator);
        }
        tag.putInt("Life", this.life);
    }
}
