package net.prinovan.lotm.integration.xaero;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderInvisibilityData;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

/**
 * Substitutes a morphed entity's disguise for the entity itself in the entity list handed to the
 * radar.
 */
@OnlyIn(Dist.CLIENT)
public final class XaeroRadarDisguise {

    private XaeroRadarDisguise() {
    }

    /** @return a lazily wrapping view that substitutes morph entities, or {@code entities} as-is. */
    public static Iterable<Entity> wrap(Iterable<Entity> entities) {
        // A null list is handed back as null, and no wrapper is built when no morph is active.
        if (entities == null || MorphUtil.noMorphsActive()) {
            // Every entity is its own radar entity — nothing to swap, no wrapper to allocate.
            return entities;
        }
        // Each call to iterator() wraps a fresh delegate iterator, so the view can be traversed
        // more than once, as the source allows.
        return () -> new DisguisedIterator(entities.iterator());
    }

    /**
     * An active morph supplies the radar entity, except for the camera entity and entities that
     * shouldn't be rendered.
     */
    private static Entity radarEntityFor(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !MorphUtil.isMorphActive(entity)) {
            return entity;
        }
        // The camera entity keeps its real form, as does any entity flagged as not to be rendered,
        // so it stays as it is.
        if (entity == Minecraft.getInstance().getCameraEntity()
                || ClientShouldntRenderInvisibilityData.getShouldntRender(entity.getUUID())) {
            return entity;
        }
        Entity morph = MorphUtil.getMorphEntity(living);
        // If the morph has no entity yet, the real entity is shown rather than leaving a null
        // entry in the list.
        return morph != null ? morph : entity;
    }

    /**
     * Lazy single-pass view over the wrapped iterator, in the same traversal order.
     */
    private static final class DisguisedIterator implements Iterator<Entity> {

        private final Iterator<Entity> delegate;

        private DisguisedIterator(Iterator<Entity> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Entity next() {
            // Checked here so next() past the end throws the standard exception, whatever the
            // delegate would do.
            if (!delegate.hasNext()) {
                throw new NoSuchElementException();
            }
            return radarEntityFor(delegate.next());
        }
    }
}
