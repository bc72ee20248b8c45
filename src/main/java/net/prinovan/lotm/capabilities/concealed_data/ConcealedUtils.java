package net.prinovan.lotm.capabilities.concealed_data;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

/**
 * The concealments hiding an entity, each by its id, kept in the entity's persistent data so they
 * are saved with it.
 */
public class ConcealedUtils {
    public static final String CONCEALMENTS_TAG = "lotmConcealments";

    /** The ids of the concealments on the entity, as a copy; empty when it is not concealed. */
    public static Set<UUID> getAllConcealments(LivingEntity entity) {
        Set<UUID> concealments = new LinkedHashSet<>();
        // An absent tag reads as an empty list, so an unconcealed entity gives an empty set.
        ListTag list = entity.getPersistentData().getList(CONCEALMENTS_TAG, Tag.TAG_INT_ARRAY);
        for (Tag element : list) {
            concealments.add(NbtUtils.loadUUID(element));
        }
        return concealments;
    }

    /** Lifts one concealment; the list is removed once the last one is gone. */
    public static void removeConcealment(LivingEntity entity, UUID concealmentId) {
        CompoundTag data = entity.getPersistentData();
        ListTag list = data.getList(CONCEALMENTS_TAG, Tag.TAG_INT_ARRAY);
        // Removes every entry with this id, even one stored twice. An unknown id changes nothing.
        list.removeIf(element -> NbtUtils.loadUUID(element).equals(concealmentId));
        // Dropping the empty list leaves the data as it would be for an entity never concealed.
        if (list.isEmpty()) {
            data.remove(CONCEALMENTS_TAG);
        } else {
            data.put(CONCEALMENTS_TAG, list);
        }
    }
}
