// Stand-in for the host's net.minecraft.network.syncher.SynchedEntityData: the values defined for each accessor of one entity, read and set by id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    // Ids are handed out per class, continuing after the ids of the nearest registered superclass.
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /**
     * The game throws once an id would pass 254; this stub hands out ids with no upper bound.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    parent = LAST_ID.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= items.length || items[id] == null) {
            throw new IllegalArgumentException("Entity data " + id + " is not defined for " + holder.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) items[id];
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * The game's builder throws when any id below the highest defined one has no value. Here
         * such gaps stay null, and only a later get or set on that id throws, inside item.
         */
        public SynchedEntityData build() {
            int size = 0;
            for (int id : items.keySet()) {
                size = Math.max(size, id + 1);
            }
            DataItem<?>[] array = new DataItem<?>[size];
            for (Map.Entry<Integer, DataItem<?>> e : items.entrySet()) {
                array[e.getKey()] = e.getValue();
            }
            return new SynchedEntityData(holder, array);
        }
    }
}
