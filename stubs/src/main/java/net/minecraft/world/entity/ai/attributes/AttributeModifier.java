// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeModifier: an id, an amount and how the amount is applied.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** The older form, keyed by UUID (as the mod's older files write it): the UUID becomes the id. */
    public AttributeModifier(java.util.UUID uuid, String name, double amount, Operation operation) {
        this(idOf(uuid), amount, operation);
    }

    /** The id an older UUID-keyed modifier has. */
    public static ResourceLocation idOf(java.util.UUID uuid) {
        return ResourceLocation.withDefaultNamespace(uuid.toString());
    }

    public boolean is(ResourceLocation other) {
        return id.equals(other);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        Operation op = Operation.ADD_VALUE;
        for (Operation o : Operation.values()) {
            if (o.getSerializedName().equals(tag.getString("operation"))) {
                op = o;
            }
        }
        return new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"), op);
    }

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        // The older names of the three operations.
        public static final Operation ADDITION = ADD_VALUE;
        public static final Operation MULTIPLY_BASE = ADD_MULTIPLIED_BASE;
        public static final Operation MULTIPLY_TOTAL = ADD_MULTIPLIED_TOTAL;

        /** Looks an operation up by its id, as saved data stores it. */
        public static final java.util.function.IntFunction<Operation> BY_ID = id -> values()[id];

        private final String name;
        private final int id;

        Operation(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int id() {
            return id;
        }

        public String getSerializedName() {
            return name;
        }
    }
}
