package net.prinovan.lotm.world.worlddata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Per-level record of the player mobs living in that level, kept while their chunks are unloaded,
 * so they can still be found by name (for example as a god to swear to) when they are not loaded.
 * An entry is refreshed whenever its mob joins the level and dropped once the mob is destroyed
 * (killed or discarded); unloading or changing dimension keeps it.
 */
@EventBusSubscriber(modid = "lotm")
public class PlayerMobTracker extends SavedData {

    private static final String DATA_NAME = "lotm_player_mob_tracker";

    /** What is known about one tracked player mob. The pathway is its class name, or "None". */
    public static class PlayerMobData {
        public final UUID entityUUID;
        public String name;
        public int sequence;
        public String pathway;

        public PlayerMobData(UUID entityUUID, String name, int sequence, String pathway) {
            this.entityUUID = entityUUID;
            this.name = name;
            this.sequence = sequence;
            this.pathway = pathway;
        }
    }

    /**
     * Insertion order is kept, so entries save in first-tracked order; re-tracking a mob keeps its
     * place.
     */
    private final Map<UUID, PlayerMobData> trackedMobs = new LinkedHashMap<>();

    public static PlayerMobTracker get(ServerLevel level) {
        // Creates an empty tracker when the level has no stored data yet.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerMobTracker::new, (tag, registries) -> load(tag), null), DATA_NAME);
    }

    /** Read-only view, keyed by entity UUID. */
    public Map<UUID, PlayerMobData> getTrackedMobs() {
        return Collections.unmodifiableMap(trackedMobs);
    }

    /** Adds the mob or refreshes its name, sequence and pathway. */
    public void track(PlayerMobEntity mob) {
        BeyonderClass pathway = BeyonderUtil.getPathway(mob);
        // Pathway is stored as the simple class name, so renaming a pathway class changes what is
        // recorded.
        String pathwayName = pathway == null ? "None" : pathway.getClass().getSimpleName();
        trackedMobs.put(mob.getUUID(), new PlayerMobData(mob.getUUID(), mob.getName().getString(),
                BeyonderUtil.getSequence(mob), pathwayName));
        setDirty();
    }

    public void untrack(UUID entityUUID) {
        // Marks dirty only when an entry existed, so untracking across all levels does not force
        // every level's data to be saved.
        if (trackedMobs.remove(entityUUID) != null) {
            setDirty();
        }
    }

    /**
     * Lowest priority runs this after the other handlers, so a cancellation by any of them is
     * already visible.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // A join another handler cancelled never happened, so it is not recorded.
        if (event.isCanceled()) return;
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof PlayerMobEntity mob) {
            get(level).track(mob);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof PlayerMobEntity mob)) return;
        Entity.RemovalReason reason = mob.getRemovalReason();
        PlayerMobTracker tracker = get(level);
        // A null reason or one that does not destroy means unload or dimension change; only mobs
        // already tracked are refreshed, so a leave never adds a new entry.
        if (reason != null && reason.shouldDestroy()) {
            // A destroyed mob is removed from every level's tracker, because a dimension change
            // keeps its entry in the level it came from.
            for (ServerLevel other : level.getServer().getAllLevels()) {
                get(other).untrack(mob.getUUID());
            }
        } else if (tracker.trackedMobs.containsKey(mob.getUUID())) {
            // Leaving by unload or dimension change: remember its latest state.
            tracker.track(mob);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (PlayerMobData data : trackedMobs.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("UUID", data.entityUUID);
            entry.putString("Name", data.name);
            entry.putInt("Sequence", data.sequence);
            entry.putString("Pathway", data.pathway);
            list.add(entry);
        }
        tag.put("Mobs", list);
        return tag;
    }

    public static PlayerMobTracker load(CompoundTag tag) {
        PlayerMobTracker tracker = new PlayerMobTracker();
        ListTag list = tag.getList("Mobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without a UUID are dropped; other missing fields fall back to the tag
            // getters' defaults.
            if (!entry.hasUUID("UUID")) continue;
            UUID uuid = entry.getUUID("UUID");
            tracker.trackedMobs.put(uuid, new PlayerMobData(uuid, entry.getString("Name"),
                    entry.getInt("Sequence"), entry.getString("Pathway")));
        }
        return tracker;
    }
}
