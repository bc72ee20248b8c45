package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.init.EntityInit;

import org.jetbrains.annotations.Nullable;

/**
 * A cage of folded space. Sealing someone in it ({@link #setSealed}) seals all their abilities
 * for the given ticks (a spatial cage seal, which holds only those no stronger than its
 * sequence) and shuts them in: a cage stands where they were, and whoever it holds is put back
 * into it whenever they get more than {@link #RADIUS} blocks out, until the cage's life ends.
 */
public class SpatialCageEntity extends LOTMEntity {
    /**
     * Compared squared in tick: the prisoner is pulled back once more than 2 blocks (squared
     * distance over 4) from the cage.
     */
    private static final double RADIUS = 2.0;

    /**
     * Null for a cage not made by setSealed, or loaded without a "Prisoner" tag; such a cage holds
     * no one and only runs out its life.
     */
    @Nullable
    private UUID prisoner;

    public SpatialCageEntity(EntityType<? extends SpatialCageEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity, so the cage stays at the spot setSealed gave it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Seals the target in a cage for the given ticks, made by the caster at the given sequence.
     * Nothing happens when the seal does not hold (see SealedUtils.seal).
     */
    public static void setSealed(LivingEntity target, LivingEntity caster, int sequence, int duration) {
        // Sealing and spawning happen on the server only; on the client this does nothing.
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        UUID seal = SealedUtils.seal(target, caster, sequence, duration, ABILITIES_SEAL_TYPES.ALL, null, true,
                Component.literal("You are sealed inside a cage of space.").withStyle(ChatFormatting.DARK_AQUA), SEAL_TYPES.SPATIAL_CAGE);
        // A null id means the seal did not hold, so no cage is spawned and the target stays free.
        if (seal == null) {
            return;
        }
        SpatialCageEntity cage = new SpatialCageEntity(EntityInit.SPATIAL_CAGE_ENTITY.get(), level);
        cage.setOwner(caster);
        cage.prisoner = target.getUUID();
        // The cage lives as many ticks as the seal, so the two end together.
        cage.setMaxLife(duration);
        // The cage stands where the target was when sealed and does not follow it afterwards.
        cage.setPos(target.getX(), target.getY(), target.getZ());
        level.addFreshEntity(cage);
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || prisoner == null || !(level() instanceof ServerLevel level)) {
            return;
        }
        // Looked up by UUID in this level only. A prisoner who is dead, not loaded here or in
        // another dimension ends the cage; the seal is not touched by this code.
        Entity held = level.getEntity(prisoner);
        if (!(held instanceof LivingEntity living) || !living.isAlive()) {
            discard();
            return;
        }
        // Full 3D distance, so rising more than 2 blocks also counts. At 2.5 blocks away, 6.25 > 4
        // and the prisoner is put back on the cage's centre.
        if (living.distanceToSqr(this) > RADIUS * RADIUS) {
            living.teleportTo(getX(), getY(), getZ());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // A cage saved without a prisoner still has none after it is loaded.
        tag.putInt("CageLife", getMaxLife());
        if (prisoner != null) {
            tag.putUUID("Prisoner", prisoner);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // A missing "CageLife" reads as 0.
        setMaxLife(tag.getInt("CageLife"));
        if (tag.hasUUID("Prisoner")) {
            prisoner = tag.getUUID("Prisoner");
        }
    }

    /**
     * Not pickable, so hits and crosshair picks pass through the cage.
     */
    @Override
    public boolean isPickable() {
        return false;
    }
}
