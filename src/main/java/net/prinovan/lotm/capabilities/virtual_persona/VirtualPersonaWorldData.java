/*
 * Keeps, in the overworld's saved-data storage, a map from body id to BodyRecord and a set of
 * retired body ids, saved to NBT under "Bodies" and "Retired". track adds a record the first time
 * it sees a body and refreshes its snapshot after that, while update refreshes only bodies already
 * known. Methods that change either collection call setDirty so the storage writes it out. A
 * retired id is a one-shot mark: consumeRetired returns true once per retire and then forgets it.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;

/**
 * Server-saved registry of persona bodies ({@link PlayerMobEntity}), keeping
 * each body's owner, persona and last captured position and health, plus a
 * set of body ids marked as retired.
 */
public class VirtualPersonaWorldData extends SavedData {

    /**
     * Name of the saved-data entry in the overworld's storage.
     */
    private static final String DATA_NAME = "lotm_virtual_persona_bodies";

    private final Map<UUID, BodyRecord> bodies = new HashMap<>();
    private final Set<UUID> retired = new HashSet<>();

    /**
     * Every dimension shares the overworld's instance; when no saved entry exists, a new empty one
     * is created.
     */
    public static VirtualPersonaWorldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(
                VirtualPersonaWorldData::new,
                (tag, registries) -> load(tag),
                null
        ), DATA_NAME);
    }

    @Nullable
    public BodyRecord getRecord(UUID bodyId) {
        return bodies.get(bodyId);
    }

    /**
     * Owner and persona ids are fixed when the record is first created; later calls with other ids
     * only refresh the snapshot.
     */
    public void track(PlayerMobEntity body, UUID ownerId, UUID personaId) {
        BodyRecord record = bodies.get(body.getUUID());
        if (record == null) {
            record = new BodyRecord(body.getUUID(), ownerId, personaId);
            bodies.put(body.getUUID(), record);
        }
        // Marked dirty on every call, even when the snapshot does not change.
        record.capture(body);
        setDirty();
    }

    /** Refreshes an already-tracked body's position/health snapshot. */
    public void update(PlayerMobEntity body) {
        BodyRecord record = bodies.get(body.getUUID());
        if (record != null) {
            record.capture(body);
            setDirty();
        }
    }

    /**
     * Marks dirty only when a record was actually removed.
     */
    public void remove(UUID bodyId) {
        if (bodies.remove(bodyId) != null) {
            setDirty();
        }
    }

    /** Marks a body as retired. */
    public void retire(UUID bodyId) {
        // Retiring an id that is already marked changes nothing and does not mark dirty.
        if (retired.add(bodyId)) {
            setDirty();
        }
    }

    /** True once if the body was marked by {@link #retire}; clears the mark. */
    public boolean consumeRetired(UUID bodyId) {
        if (retired.remove(bodyId)) {
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Scans every record and returns a new list, empty when the owner has none; changing the list
     * does not affect the map.
     */
    public List<BodyRecord> bodiesOf(UUID ownerId) {
        List<BodyRecord> found = new ArrayList<>();
        for (BodyRecord record : bodies.values()) {
            if (record.ownerId.equals(ownerId)) {
                found.add(record);
            }
        }
        return found;
    }

    public static VirtualPersonaWorldData load(CompoundTag tag) {
        VirtualPersonaWorldData data = new VirtualPersonaWorldData();
        // Type 10 is the NBT compound type, so a missing list comes back empty and the loop does
        // nothing.
        ListTag bodyList = tag.getList("Bodies", 10);
        for (int i = 0; i < bodyList.size(); i++) {
            BodyRecord record = BodyRecord.fromNBT(bodyList.getCompound(i));
            // If two entries share a body id, the later one replaces the earlier.
            data.bodies.put(record.bodyId, record);
        }
        ListTag retiredList = tag.getList("Retired", 10);
        for (int i = 0; i < retiredList.size(); i++) {
            // Each retired id is wrapped in a compound under "UUID", matching the layout save
            // writes.
            data.retired.add(retiredList.getCompound(i).getUUID("UUID"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag bodyList = new ListTag();
        for (BodyRecord record : bodies.values()) {
            bodyList.add(record.toNBT());
        }
        tag.put("Bodies", bodyList);

        ListTag retiredList = new ListTag();
        for (UUID id : retired) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("UUID", id);
            retiredList.add(entry);
        }
        tag.put("Retired", retiredList);
        return tag;
    }

    /** Last captured snapshot of one tracked body plus its owner and persona. */
    public static final class BodyRecord {
        public final UUID bodyId;
        public final UUID ownerId;
        public final UUID personaId;
        /**
         * Default until the first capture; track captures straight after creating a record.
         */
        public String dimension = "minecraft:overworld";
        public double x;
        public double y;
        public double z;
        public float health;

        BodyRecord(UUID bodyId, UUID ownerId, UUID personaId) {
            this.bodyId = bodyId;
            this.ownerId = ownerId;
            this.personaId = personaId;
        }

        void capture(PlayerMobEntity body) {
            // Stored as a resource location string, for example "minecraft:the_nether".
            this.dimension = body.level().dimension().location().toString();
            this.x = body.getX();
            this.y = body.getY();
            this.z = body.getZ();
            this.health = body.getHealth();
        }

        CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Body", bodyId);
            tag.putUUID("Owner", ownerId);
            tag.putUUID("Persona", personaId);
            tag.putString("Dimension", dimension);
            tag.putDouble("X", x);
            tag.putDouble("Y", y);
            tag.putDouble("Z", z);
            tag.putFloat("Health", health);
            return tag;
        }

        /**
         * Reads back the same keys toNBT writes, so a saved record loads with the same ids,
         * dimension, position and health.
         */
        static BodyRecord fromNBT(CompoundTag tag) {
            BodyRecord record = new BodyRecord(
                    tag.getUUID("Body"),
                    tag.getUUID("Owner"),
                    tag.getUUID("Persona")
            );
            record.dimension = tag.getString("Dimension");
            record.x = tag.getDouble("X");
            record.y = tag.getDouble("Y");
            record.z = tag.getDouble("Z");
            record.health = tag.getFloat("Health");
            return record;
        }
    }
}
