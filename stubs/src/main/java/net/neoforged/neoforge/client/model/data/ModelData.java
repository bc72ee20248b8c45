// Stand-in for NeoForge's net.neoforged.neoforge.client.model.data.ModelData: extra per-block data handed to a baked model (a plain property map).
package net.neoforged.neoforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = builder().build();

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A named key for one value in the model data. */
    public static final class ModelProperty<T> {
    }

    public static final class Builder {
        /**
         * Nothing can be added here, unlike NeoForge's with.
         */
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        public ModelData build() {
            return new ModelData(new IdentityHashMap<>(properties));
        }
    }
}
