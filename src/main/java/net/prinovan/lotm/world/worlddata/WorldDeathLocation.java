/*
 * Keeps a per-level, saved log of where qualifying living entities died, with each entity's type
 * id, pathway name, sequence and player or skin name. recordDeath filters the entity and appends
 * through addDeath on its level's instance. getDeathsWithin returns the records inside a sphere,
 * and removeDeaths drops those same record objects. The list is capped with the oldest entries
 * discarded first. Each change calls setDirty, so save writes the list under "Deaths" and load
 * reads it back in the same order.
 */
package net.prinovan.lotm.world.worlddata;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.util.BeyonderUtil;

public class WorldDeathLocation extends SavedData {
    public static final String DATA_NAME = "lotm_world_death_locations";
    /**
     * Upper bound on stored records; once it is passed, addDeath drops entries from the front of
     * the list, where the oldest are.
     */
    private static final int MAX_RECORDS = 100000;
    private final List<DeathRecord> deaths = new ArrayList<>();

    /**
     * Private, so instances come only from create or load, both reached through getInstance.
     */
    private WorldDeathLocation() {
    }

    public static WorldDeathLocation getInstance(ServerLevel level) {
        Factory<WorldDeathLocation> factory = new Factory<>(
                WorldDeathLocation::create,
                (compoundTag, registries) -> load(compoundTag),
                null
        );
        return level.getDataStorage().computeIfAbsent(factory, DATA_NAME);
    }

    public static WorldDeathLocation create() {
        return new WorldDeathLocation();
    }

    /**
     * Records nothing for a null entity, one not in a ServerLevel, a protected corpse, or an
     * entity whose sequence is above 7. Deaths are stored in the data of the entity's own level.
     */
    public static void recordDeath(LivingEntity living) {
        if (living == null || !(living.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (BeyonderUtil.isProtectedCorpse(living)) {
            return;
        }
        if (BeyonderUtil.getSequence(living) > 7) {
            return;
        }
        WorldDeathLocation instance = getInstance(serverLevel);
        instance.addDeath(living);
    }

    public void addDeath(LivingEntity living) {
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
        // Types without a registry key are skipped because the key string is what getEntityType
        // later parses back into a type.
        if (typeId == null) {
            return;
        }
        BeyonderClass beyonderClass = BeyonderUtil.getPathway(living);
        // An entity with no pathway is stored with an empty string, which getPathway turns back
        // into null.
        String pathway = beyonderClass == null ? "" : BeyonderUtil.getPathwayName(beyonderClass);
        int sequence = BeyonderUtil.getSequence(living);
        // Stays empty for entities that are neither a Player nor a PlayerMobEntity.
        String user = "";
        if (living instanceof Player player) {
            user = player.getGameProfile().getName();
        } else if (living instanceof PlayerMobEntity playerMobEntity) {
            user = playerMobEntity.getUsername().getSkinName();
        }
        DeathRecord record = new DeathRecord(
                living.getX(),
                living.getY(),
                living.getZ(),
                typeId.toString(),
                pathway,
                sequence,
                user
        );
        this.deaths.add(record);
        // A loop rather than one removal, so a list loaded above the cap is trimmed down to
        // MAX_RECORDS on the next add. Each removal at index 0 of the ArrayList shifts every
        // remaining element.
        while (this.deaths.size() > MAX_RECORDS) {
            this.deaths.remove(0);
        }
        this.setDirty();
    }

    /**
     * Compares squared distances, so no square root is needed. With radius 10 the limit is 100,
     * and a record 6 blocks off in x and 8 in z gives 36 + 64 = 100, which is included because the
     * test is inclusive. A negative radius squares to the same limit as its positive value.
     */
    public List<DeathRecord> getDeathsWithin(double x, double y, double z, double radius) {
        double radiusSqr = radius * radius;
        List<DeathRecord> result = new ArrayList<>();
        for (DeathRecord record : this.deaths) {
            double dx = record.x - x;
            double dy = record.y - y;
            double dz = record.z - z;
            double distSqr = dx * dx + dy * dy + dz * dz;
            if (distSqr <= radiusSqr) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * removeAll matches by equals, and DeathRecord does not override it, so only the very
     * instances passed in, such as those returned by getDeathsWithin, are removed. setDirty runs
     * only when something was actually removed.
     */
    public void removeDeaths(List<DeathRecord> toRemove) {
        if (this.deaths.removeAll(toRemove)) {
            this.setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag compoundTag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (DeathRecord record : this.deaths) {
            list.add(record.save());
        }
        compoundTag.put("Deaths", list);
        return compoundTag;
    }

    public static WorldDeathLocation load(CompoundTag compoundTag) {
        WorldDeathLocation data = new WorldDeathLocation();
        // Entries are read in saved order, so the oldest-first trimming in addDeath still holds
        // after a reload.
        ListTag list = compoundTag.getList("Deaths", 10);
        for (int i = 0; i < list.size(); i++) {
            data.deaths.add(DeathRecord.load(list.getCompound(i)));
        }
        return data;
    }

    /**
     * Immutable snapshot of one death; type and pathway are kept as strings and turned back into
     * registry objects only when asked for.
     */
    public static class DeathRecord {
        public final double x;
        public final double y;
        public final double z;
        public final String entityType;
        public final String pathway;
        public final int sequence;
        public final String name;

        public DeathRecord(double x, double y, double z, String entityType, String pathway, int sequence, String name) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.entityType = entityType;
            this.pathway = pathway;
            this.sequence = sequence;
            this.name = name;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("x", this.x);
            tag.putDouble("y", this.y);
            tag.putDouble("z", this.z);
            tag.putString("entityType", this.entityType);
            tag.putString("pathway", this.pathway);
            tag.putInt("sequence", this.sequence);
            tag.putString("name", this.name);
            return tag;
        }

        public static DeathRecord load(CompoundTag tag) {
            return new DeathRecord(
                    tag.getDouble("x"),
                    tag.getDouble("y"),
                    tag.getDouble("z"),
                    tag.getString("entityType"),
                    tag.getString("pathway"),
                    tag.getInt("sequence"),
                    tag.getString("name")
            );
        }

        /**
         * Resolves the stored id on each call and compares the result with the player entity type.
         */
        public boolean isPlayer() {
            return EntityType.PLAYER.equals(getEntityType());
        }

        public EntityType<?> getEntityType() {
            // ResourceLocation.parse throws if the stored string is not a valid id.
            return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(this.entityType));
        }

        public BeyonderClass getPathway() {
            // Null or an empty string, as written by addDeath for entities without a pathway, both
            // mean no pathway.
            if (this.pathway == null || this.pathway.isEmpty()) {
                return null;
            }
            return BeyonderUtil.getPathwayByName(this.pathway);
        }
    }
}
