// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder: gathers the fields of a map being written.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.result().ifPresent(v -> fields.put(key, v));
        value.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    /** The fields added to the prefix map (or to a new map). */
    public DataResult<T> build(T prefix) {
        // Unlike DFU's builders, which reset after build, fields and errors are never cleared
        // here, so building twice adds them again.
        T out = prefix == null ? ops.empty() : prefix;
        for (Map.Entry<String, T> e : fields.entrySet()) {
            DataResult<T> merged = ops.mergeToMap(out, ops.createString(e.getKey()), e.getValue());
            if (merged.isError()) return merged;
            out = merged.getOrThrow();
        }
        if (!errors.isEmpty()) {
            String message = String.join("; ", errors);
            return DataResult.error(() -> message, out);
        }
        return DataResult.success(out);
    }
}
