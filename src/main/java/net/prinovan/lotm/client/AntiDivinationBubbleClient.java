/*
 * Keeps client-side bubble state in one static map keyed by owner UUID. handleUpdate creates or
 * overwrites an owner's single bubble, and tick counts each bubble's lifetime down and drops it
 * once expired or nearly zero in radius. getBubbles returns the bubbles in one dimension for
 * drawing, and each bubble computes its own fading alpha from its remaining lifetime.
 */
package net.prinovan.lotm.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AntiDivinationBubbleClient {
    private static final Map<UUID, BubbleInstance> BUBBLES = new HashMap<>();

    private AntiDivinationBubbleClient() {
    }

    public static void handleUpdate(UUID ownerId, ResourceKey<Level> dimension, Vec3 center, float radius,
                                    boolean active, int ttl, int color) {
        // Updates missing an owner, dimension or center are dropped without touching any stored
        // bubble.
        if (ownerId == null || dimension == null || center == null) return;
        // A ttl below 1 becomes 1, so every accepted update survives until the next tick. maxTtl
        // is reset along with ttl, which restarts the fade for an existing bubble.
        int clampedTtl = Math.max(1, ttl);
        BubbleInstance instance = BUBBLES.computeIfAbsent(ownerId, BubbleInstance::new);
        instance.dimension = dimension;
        instance.center = center;
        // A negative radius is stored as 0, and the next tick removes it.
        instance.radius = Math.max(0.0f, radius);
        instance.active = active;
        instance.ttl = clampedTtl;
        instance.maxTtl = Math.max(1, clampedTtl);
        instance.color = color;
    }

    public static void tick() {
        Iterator<BubbleInstance> iterator = BUBBLES.values().iterator();
        while (iterator.hasNext()) {
            BubbleInstance instance = iterator.next();
            if (instance.ttl > 0) {
                instance.ttl--;
            }
            // The count goes down first, then the bubble is checked. A bubble updated with ttl 3
            // is removed on the third tick, as is any bubble whose radius is 0.01 or less.
            if (instance.ttl <= 0 || instance.radius <= 0.01f) {
                iterator.remove();
            }
        }
    }

    public static Collection<BubbleInstance> getBubbles(ResourceKey<Level> dimension) {
        if (dimension == null || BUBBLES.isEmpty()) {
            return Collections.emptyList();
        }
        // A fresh list is built, so the caller gets a snapshot of the matching bubbles rather than
        // a view of the map.
        List<BubbleInstance> result = new ArrayList<>();
        for (BubbleInstance instance : BUBBLES.values()) {
            if (dimension.equals(instance.dimension)) {
                result.add(instance);
            }
        }
        return result;
    }

    public static final class BubbleInstance {
        public final UUID ownerId;
        public Vec3 center = Vec3.ZERO;
        public float radius = 0.0f;
        public boolean active = false;
        public int ttl = 0;
        /**
         * Starting maxTtl at 1 keeps the ratio in getRenderAlpha defined even before the first
         * update.
         */
        public int maxTtl = 1;
        public ResourceKey<Level> dimension = Level.OVERWORLD;
        public int color = 0x9E9E9E;

        private BubbleInstance(UUID ownerId) {
            this.ownerId = ownerId;
        }

        public Vec3 getCenter() {
            return center;
        }

        public float getRadius() {
            return radius;
        }

        /**
         * Active bubbles stay at 0.35. Inactive ones start at 0.22, scaled by the remaining share
         * of lifetime: ttl 10 of 40 gives 0.22 × 0.25 = 0.055.
         */
        public float getRenderAlpha() {
            float baseAlpha = active ? 0.35f : 0.22f;
            if (!active) {
                float lifeFraction = maxTtl <= 0 ? 0.0f : Math.min(1.0f, (float) ttl / (float) maxTtl);
                baseAlpha *= lifeFraction;
            }
            return baseAlpha;
        }
    }
}
