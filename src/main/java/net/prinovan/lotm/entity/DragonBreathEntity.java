/*
 * Extends the shared beam with four synced values (charge, duration, size and texture) that
 * clients need in order to draw it, plus server-side flags that change what hitEntity does to each
 * victim. The flags are set through the setters after construction. A dragon's breath records its
 * offset from the owner on its first tick with an owner. calculateSpawnPos then returns the
 * owner's position plus that offset. Every value goes through addAdditionalSaveData and
 * readAdditionalSaveData except the offset, which is not saved and is taken again from the current
 * position after a reload.
 */
package net.prinovan.lotm.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The beam the mod's beasts breathe (dragons, wyverns, phoenixes, treants). On top of a plain
 * beam it can burn like lava, wither (decay), pierce armour as a gamma ray and drive its victims
 * into a frenzy. A dragon's own breath (isDragonbreath) keeps the place it was fired from beside
 * the dragon and moves with it.
 */
public class DragonBreathEntity extends BeamEntity {
    /**
     * Synced so the renderer sees them. Their starting values (20, 40, 1 and REGULAR) come from
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.defineId(DragonBreathEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(DragonBreathEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.defineId(DragonBreathEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TEXTURE = SynchedEntityData.defineId(DragonBreathEntity.class, EntityDataSerializers.INT);

    /** The colours the breath is drawn in. */
    public enum BeamTexture {
        /**
         * TEXTURE stores the ordinal, so reordering these constants changes what synced and saved
         * indices mean.
         */
        REGULAR, GREEN, ORANGE, GAMMA
    }

    /**
     * These are plain fields that are never synced, so only the server side knows them; save data
     * carries them across reloads.
     */
    private boolean gammaRay;
    private boolean dragonBreath;
    private boolean lava;
    private boolean decay;
    private int frenzyTime;
    /** A dragon's breath: where it started, seen from the dragon. */
    @Nullable
    private Vec3 offsetFromOwner;

    public DragonBreathEntity(EntityType<? extends DragonBreathEntity> type, Level level) {
        super(type, level);
    }

    /** Breath fired by the owner, as strong as the given power. */
    public DragonBreathEntity(LivingEntity owner, float power) {
        super(EntityInit.DRAGON_BREATH_ENTITY.get(), owner, power);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARGE, 20);
        builder.define(DURATION, 40);
        builder.define(SIZE, 1);
        builder.define(TEXTURE, BeamTexture.REGULAR.ordinal());
    }

    @Override
    public int getCharge() {
        return entityData.get(CHARGE);
    }

    public void setCharge(int charge) {
        entityData.set(CHARGE, charge);
    }

    @Override
    public int getDuration() {
        return entityData.get(DURATION);
    }

    public void setDuration(int duration) {
        entityData.set(DURATION, duration);
    }

    @Override
    public int getSize() {
        return entityData.get(SIZE);
    }

    @Override
    public void setSize(int size) {
        entityData.set(SIZE, size);
    }

    @Override
    public int getFrames() {
        return 8;
    }

    public BeamTexture getBeamTexture() {
        int index = entityData.get(TEXTURE);
        BeamTexture[] textures = BeamTexture.values();
        // An index outside the enum, such as 7 with four textures, falls back to REGULAR rather
        // than throwing.
        return index >= 0 && index < textures.length ? textures[index] : BeamTexture.REGULAR;
    }

    public void setBeamTexture(BeamTexture texture) {
        entityData.set(TEXTURE, texture.ordinal());
    }

    public void setGammaRay(boolean gammaRay) {
        this.gammaRay = gammaRay;
    }

    public void setIsDragonbreath(boolean dragonBreath) {
        this.dragonBreath = dragonBreath;
    }

    public void setLava(boolean lava) {
        this.lava = lava;
    }

    public void setDecay(boolean decay) {
        this.decay = decay;
    }

    /** Ticks of frenzy each hit drives its victim into; 0 for none. */
    public void setFrenzyTime(int frenzyTime) {
        this.frenzyTime = frenzyTime;
    }

    @Override
    protected Vec3 calculateSpawnPos(LivingEntity owner) {
        // Until tick has captured the offset, a dragon's breath uses the normal spawn position
        // from the parent.
        if (dragonBreath && offsetFromOwner != null) {
            return owner.position().add(offsetFromOwner);
        }
        return super.calculateSpawnPos(owner);
    }

    @Override
    public void tick() {
        // A dragon's breath keeps the spot it was placed at, relative to the dragon.
        if (dragonBreath && offsetFromOwner == null && getOwner() != null) {
            // Runs once, because the offset stays non-null afterwards. Example: fired at (10,65,0)
            // by a dragon at (8,64,0), it stores (2,1,0); with the dragon later at (20,64,5),
            // calculateSpawnPos gives (22,65,5).
            offsetFromOwner = position().subtract(getOwner().position());
        }
        super.tick();
    }

    @Override
    protected void hitEntity(LivingEntity living, @Nullable Entity owner) {
        // With no owner, the beam itself is credited as the attacker.
        Entity attacker = owner == null ? this : owner;
        // Lava is checked before gamma, so a beam with both flags deals lava damage. Either flag
        // replaces the parent's ordinary hit.
        if (lava) {
            living.hurt(BeyonderUtil.lavaSource(attacker, living), getDamage());
            living.igniteForSeconds(8);
        } else if (gammaRay) {
            living.hurt(BeyonderUtil.magicSource(attacker, living), getDamage());
        } else {
            super.hitEntity(living, owner);
        }
        // Decay and frenzy are added on top of whichever damage branch ran above.
        if (decay) {
            BeyonderUtil.applyMobEffect(living, MobEffects.WITHER, 100, 1, false, true);
        }
        // A frenzy time of zero or below means no frenzy.
        if (frenzyTime > 0) {
            BeyonderUtil.applyFrenzy(living, frenzyTime);
        }
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // These keys must match the ones read back in readAdditionalSaveData.
        tag.putInt("charge", getCharge());
        tag.putInt("duration", getDuration());
        tag.putInt("size", getSize());
        tag.putInt("beamTexture", getBeamTexture().ordinal());
        tag.putBoolean("gammaRay", gammaRay);
        tag.putBoolean("dragonBreath", dragonBreath);
        tag.putBoolean("lava", lava);
        tag.putBoolean("decay", decay);
        tag.putInt("frenzyTime", frenzyTime);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // CompoundTag reads a missing key as 0 or false, not as the defaults from
        // defineSynchedData.
        setCharge(tag.getInt("charge"));
        setDuration(tag.getInt("duration"));
        setSize(tag.getInt("size"));
        // The raw int is written without a range check; getBeamTexture catches any bad index.
        entityData.set(TEXTURE, tag.getInt("beamTexture"));
        gammaRay = tag.getBoolean("gammaRay");
        dragonBreath = tag.getBoolean("dragonBreath");
        lava = tag.getBoolean("lava");
        decay = tag.getBoolean("decay");
        frenzyTime = tag.getInt("frenzyTime");
    }
}
