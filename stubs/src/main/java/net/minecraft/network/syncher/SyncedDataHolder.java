// Stand-in for the host's net.minecraft.network.syncher.SyncedDataHolder: what owns a SynchedEntityData and hears of its changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
