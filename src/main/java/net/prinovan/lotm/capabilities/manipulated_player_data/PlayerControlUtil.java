/*
 * Binds one player to another. applyControl is called each tick while the controlled player's
 * capability has a live owner; it pins that player to the owner's position, hides it, makes it
 * invulnerable and records the bind under three keys in its persistent data. releaseIfControlled
 * reads the same keys to undo all of this, and does nothing for a player that was never marked.
 * The stored owner UUID decides whether the camera and ally binding must be set again, and lets
 * release drop the ally link by UUID alone.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Applies and releases control of one player by another. The control state
 * is kept in the controlled player's persistent data.
 */
public final class PlayerControlUtil {

    private static final String CONTROL_TAG = "lotmControlledActive";
    private static final String CONTROL_OWNER_TAG = "lotmControlOwner";
    private static final String ENSLAVED_TAG = "lotmEnslavedControl";

    private PlayerControlUtil() {
    }

    public static boolean isControlled(LivingEntity living) {
        return living.getPersistentData().getBoolean(CONTROL_TAG);
    }

    /** True only while the control came from a CorpseCollector user. */
    public static boolean isEnslaved(LivingEntity living) {
        return living.getPersistentData().getBoolean(ENSLAVED_TAG);
    }

    /**
     * Apply (or refresh) control: moves the controlled player to the owner,
     * freezes and hides it. The camera and the corpse-collector ally
     * registration are only set when the owner changes.
     */
    public static void applyControl(ServerPlayer controlled, ServerPlayer owner) {
        if (controlled == owner) return;
        CompoundTag data = controlled.getPersistentData();

        // Compares the stored owner with the current one before overwriting it: a first bind or a
        // change of owner sets cameraNeedsSet, while each later refresh by the same owner leaves
        // it false.
        boolean cameraNeedsSet = !data.hasUUID(CONTROL_OWNER_TAG)
                || !data.getUUID(CONTROL_OWNER_TAG).equals(owner.getUUID());
        data.putBoolean(CONTROL_TAG, true);
        data.putUUID(CONTROL_OWNER_TAG, owner.getUUID());

        ServerLevel ownerLevel = (ServerLevel) owner.level();
        // The target is the block one above the owner's eyes, with coordinates cast to int: an eye
        // Y of 65.62 gives 66.62, so block Y 66. If that block is air the controlled player goes
        // there; otherwise it goes to the owner's feet.
        BlockPos ownerEyePos = new BlockPos(
                (int) owner.getX(),
                (int) (owner.getEyeY() + 1),
                (int) owner.getZ());
        if (controlled.level().getBlockState(ownerEyePos).isAir()) {
            EnvisionLocation.envisionLocationTeleport(controlled, ownerLevel,
                    owner.getX(), owner.getEyeY() + 1, owner.getZ(),
                    owner.getYRot(), owner.getXRot());
        } else {
            EnvisionLocation.envisionLocationTeleport(controlled, ownerLevel,
                    owner.getX(), owner.getY(), owner.getZ(),
                    owner.getYRot(), owner.getXRot());
        }
        // Clearing motion and fall distance on every refresh stops the controlled player from
        // carrying momentum or built-up fall distance between teleports; noPhysics lets it pass
        // through blocks.
        controlled.setDeltaMovement(Vec3.ZERO);
        controlled.hurtMarked = false;
        controlled.fallDistance = 0;
        controlled.noPhysics = true;

        // The enslaved state is recomputed on each call from the owner's current pathway, so a
        // pathway change switches the hiding style on the next refresh.
        boolean enslaved = BeyonderUtil.currentPathwayMatchesNoException(owner, BeyonderClassInit.CORPSECOLLECTOR.get());
        if (enslaved) {
            data.putBoolean(ENSLAVED_TAG, true);
            BeyonderUtil.setInvisible(controlled, true, 40);
            if (!controlled.isSilent()) controlled.setSilent(true);
        } else {
            data.remove(ENSLAVED_TAG);
            if (!controlled.isInvisible()) controlled.setInvisible(true);
        }
        if (!controlled.isInvulnerable()) controlled.setInvulnerable(true);

        if (cameraNeedsSet) {
            // Run setCamera once per (controlled, owner) bind.
            controlled.setCamera(owner);
            if (enslaved) BeyonderUtil.forceAlly(controlled, owner);
        }
    }

    public static void releaseIfControlled(ServerPlayer controlled) {
        CompoundTag data = controlled.getPersistentData();
        // Release acts only when the control flag is set, so calling it every tick for a free
        // player costs a single lookup.
        if (!data.getBoolean(CONTROL_TAG)) return;
        // The ally link is removed using the stored owner UUID, so this must happen before the
        // keys that hold it are erased.
        if (data.getBoolean(ENSLAVED_TAG) && data.hasUUID(CONTROL_OWNER_TAG)
                && controlled.level() instanceof ServerLevel serverLevel) {
            BeyonderUtil.forceRemoveAlly(serverLevel, controlled.getUUID(), data.getUUID(CONTROL_OWNER_TAG));
        }
        data.remove(CONTROL_TAG);
        data.remove(CONTROL_OWNER_TAG);
        data.remove(ENSLAVED_TAG);
        // Resets the camera and clears the flags set by both hiding styles, whichever one was
        // applied.
        controlled.setCamera(null);
        controlled.noPhysics = false;
        controlled.setInvisible(false);
        BeyonderUtil.setInvisible(controlled, false, 0);
        controlled.setInvulnerable(false);
        controlled.setSilent(false);
    }
}
