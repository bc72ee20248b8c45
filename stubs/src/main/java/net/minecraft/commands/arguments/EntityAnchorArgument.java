// Stand-in for the host's net.minecraft.commands.arguments.EntityAnchorArgument: which point of an entity to aim at or
// from (its feet or its eyes).
package net.minecraft.commands.arguments;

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
    }
}
