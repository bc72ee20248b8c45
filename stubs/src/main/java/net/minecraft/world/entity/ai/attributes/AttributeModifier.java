// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeModifier: an id, an amount and how the amount is applied.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        // An unknown operation name falls back to ADD_VALUE here, while the game decodes with a
        // codec and gives null for data it cannot read.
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
