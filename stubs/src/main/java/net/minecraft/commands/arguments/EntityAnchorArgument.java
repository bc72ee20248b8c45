// Stand-in for the host's net.minecraft.commands.arguments.EntityAnchorArgument: which point of an entity to aim at or
// from (its feet or its eyes).
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        public static Anchor getByName(String name) {
            for (Anchor a : values()) if (a.name.equals(name)) return a;
            return null;
        }

        /** The position moved from the entity's feet to this anchor. */
        public Vec3 apply(Vec3 pos, Entity entity) {
            return this == EYES ? pos.add(0.0, entity.getEyeHeight(), 0.0) : pos;
        }

        public Vec3 apply(Entity entity) {
            return apply(entity.position(), entity);
        }
    }
}
