// Stand-in for NeoForge's net.neoforged.neoforge.event.level.ExplosionEvent: posted before an explosion (Start, cancellable) and when it has found what it hits (Detonate).
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** Cancelling stops the explosion. */
    public static class Start extends ExplosionEvent implements ICancellableEvent {
        public Start(Level level, Explosion explosion) {
            super(level, explosion);
        }
    }

    /** Handlers may remove blocks or entities from the live lists. */
    public static class Detonate extends ExplosionEvent {
        /**
         * No getters here, unlike NeoForge's getAffectedBlocks and getAffectedEntities, so
         * handlers cannot edit these.
         */
        private final List<BlockPos> blockList;
        private final List<Entity> entityList;

        public Detonate(Level level, Explosion explosion, List<BlockPos> blockList, List<Entity> entityList) {
            super(level, explosion);
            this.blockList = blockList;
            this.entityList = entityList;
        }
    }
}
