// Stand-in for the host's net.minecraft.world.phys.shapes.CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
