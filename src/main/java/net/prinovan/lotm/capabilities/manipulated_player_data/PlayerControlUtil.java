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

    /**
     * These keys live in the controlled player's persistent data and must stay stable across
     * saves.
     */
    private static final String CONTROL_TAG = "lotmControlledActive";
    private static final String CONTROL_OWNER_TAG = "lotmControlOwner";
    private static final String ENSLAVED_TAG = "lotmEnslavedControl";

    private PlayerControlUtil() {
    }

    public static boolean isControlled(LivingEntity living) {
        return living.getPersistentData().m_128471_(CONTROL_TAG);
    }

    /** True only while the control came from a CorpseCollector user. */
    public static boolean isEnslaved(LivingEntity living) {
        return living.getPersistentData().m_128471_(ENSLAVED_TAG);
    }

    /**
     * Apply (or refresh) control: moves the controlled player to the owner,
     * freezes and hides it. The camera and the corpse-collector ally
     * registration are only set when the owner changes.
     */
    public static void applyControl(ServerPlayer controlled, ServerPlayer owner) {
        if (controlled == owner) return;
        CompoundTag data = controlled.getPersistentData();

        // Compared before the owner tag is overwritten; true on the first bind or when the owner
        // changes.
        boolean cameraNeedsSet = !data.m_128403_(CONTROL_OWNER_TAG)
                || !data.m_128342_(CONTROL_OWNER_TAG).equals(owner.m_20148_());
        data.m_128379_(CONTROL_TAG, true);
        data.m_128362_(CONTROL_OWNER_TAG, owner.m_20148_());

        ServerLevel ownerLevel = (ServerLevel) owner.m_9236_();
        BlockPos ownerEyePos = new BlockPos(
                (int) owner.m_20185_(),
                (int) (owner.m_20188_() + 1),
                (int) owner.m_20189_());
        // Checks for air at the block one above the owner's eye height; if it is clear the player
        // is placed there, else at the owner's feet.
        if (controlled.m_9236_().m_8055_(ownerEyePos).m_60795_()) {
            EnvisionLocation.envisionLocationTeleport(controlled, ownerLevel,
                    owner.m_20185_(), owner.m_20188_() + 1, owner.m_20189_(),
                    owner.m_146908_(), owner.m_146909_());
        } else {
            EnvisionLocation.envisionLocationTeleport(controlled, ownerLevel,
                    owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    owner.m_146908_(), owner.m_146909_());
        }
        // Zeroing motion, fall distance and the flag, and setting the field to true, happen every
        // call so the player stays pinned to the owner.
        controlled.m_20256_(Vec3.f_82478_);
        controlled.f_19864_ = false;
        controlled.f_19789_ = 0;
        controlled.f_19794_ = true;

        // The enslaved flag is re-evaluated on every call, so a change in the owner's pathway
        // takes effect on the next tick.
        boolean enslaved = BeyonderUtil.currentPathwayMatchesNoException(owner, BeyonderClassInit.CORPSECOLLECTOR.get());
        if (enslaved) {
            data.m_128379_(ENSLAVED_TAG, true);
            // Invisibility lasts 40 and is renewed each tick while enslaved.
            BeyonderUtil.setInvisible(controlled, true, 40);
            if (!controlled.m_20067_()) controlled.m_20225_(true);
        } else {
            data.m_128473_(ENSLAVED_TAG);
            if (!controlled.m_20145_()) controlled.m_6842_(true);
        }
        if (!controlled.m_20147_()) controlled.m_20331_(true);

        if (cameraNeedsSet) {
            // Run setCamera once per (controlled, owner) bind.
            controlled.m_9213_(owner);
            // Ally registration happens only on a new bind; release undoes it with the owner UUID
            // stored at that point.
            if (enslaved) BeyonderUtil.forceAlly(controlled, owner);
        }
    }

    public static void releaseIfControlled(ServerPlayer controlled) {
        CompoundTag data = controlled.getPersistentData();
        if (!data.m_128471_(CONTROL_TAG)) return;
        // The ally is removed before the tags are cleared because it needs the stored owner UUID.
        if (data.m_128471_(ENSLAVED_TAG) && data.m_128403_(CONTROL_OWNER_TAG)
                && controlled.m_9236_() instanceof ServerLevel serverLevel) {
            BeyonderUtil.forceRemoveAlly(serverLevel, controlled.m_20148_(), data.m_128342_(CONTROL_OWNER_TAG));
        }
        data.m_128473_(CONTROL_TAG);
        data.m_128473_(CONTROL_OWNER_TAG);
        data.m_128473_(ENSLAVED_TAG);
        // Camera and every flag set by applyControl are reset regardless of which branch applied
        // them.
        controlled.m_9213_(null);
        controlled.f_19794_ = false;
        controlled.m_6842_(false);
        BeyonderUtil.setInvisible(controlled, false, 0);
        controlled.m_20331_(false);
        controlled.m_20225_(false);
    }
}
