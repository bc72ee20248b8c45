package net.prinovan.lotm.divination.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.divination.DivinationConfig;

/**
 * Server-side store of Path Ribbon threads.
 *
 * Every thread keeps its own copy of the points it was recorded with, so
 * later changes to the caller's list never alter a stored ribbon. Entries
 * expire after {@code DivinationConfig.PATH_RIBBON_TTL} ticks and are pruned
 * lazily whenever the cache is queried.
 */
public final class DivinationThreadCache {
    /**
     * The kind is stored on each entry and never read by the cache itself; queries filter only by
     * dimension and expiry.
     */
    public enum Kind {
        CASTING,
        SEARCH,
        GUIDANCE
    }

    /**
     * A thread's immutable record. {@code points} is the ribbon geometry,
     * copied when the entry is created.
     */
    public static final class ThreadEntry {
        public final UUID threadId;
        public final UUID taskId;
        public final UUID ownerId;
        public final ResourceKey<Level> dimension;
        public final Kind kind;
        public final boolean decoy;
        public final List<Vec3> points;
        public final AABB bounds;
        /**
         * Absolute server tick at which the entry stops being returned; an entry whose tick equals
         * the current tick is already pruned.
         */
        final int expiresTick;

        ThreadEntry(UUID threadId, UUID taskId, UUID ownerId, ResourceKey<Level> dimension,
                    Kind kind, boolean decoy, List<Vec3> points, int expiresTick) {
            this.threadId = threadId;
            this.taskId = taskId;
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.kind = kind;
            this.decoy = decoy;
            this.points = Collections.unmodifiableList(new ArrayList<>(points));
            this.expiresTick = expiresTick;
            // Bounds start inverted so the first point sets every edge; a two-point entry from
            // record() always yields a real box.
            double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
            for (Vec3 point : points) {
                minX = Math.min(minX, point.x);
                minY = Math.min(minY, point.y);
                minZ = Math.min(minZ, point.z);
                maxX = Math.max(maxX, point.x);
                maxY = Math.max(maxY, point.y);
                maxZ = Math.max(maxZ, point.z);
            }
            bounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }

        /** Total polyline length in world units. */
        public double length() {
            double total = 0.0;
            for (int i = 1; i < points.size(); i++) {
                total += points.get(i - 1).distanceTo(points.get(i));
            }
            return total;
        }

        /** The thread's final point. */
        public Vec3 end() {
            return points.get(points.size() - 1);
        }

        /** Closest point on the polyline to {@code pos}. */
        public Vec3 closestPoint(Vec3 pos) {
            // The starting point is only a fallback: with two or more points the first segment
            // always replaces it, because any finite distance beats infinity.
            Vec3 best = points.get(0);
            double bestSq = Double.POSITIVE_INFINITY;
            for (int i = 1; i < points.size(); i++) {
                Vec3 candidate = closestOnSegment(pos, points.get(i - 1), points.get(i));
                double distSq = candidate.distanceToSqr(pos);
                if (distSq < bestSq) {
                    bestSq = distSq;
                    best = candidate;
                }
            }
            return best;
        }

        /** Closest distance from {@code pos} to the polyline. */
        public double distanceTo(Vec3 pos) {
            return closestPoint(pos).distanceTo(pos);
        }

        /**
         * True if any part of the polyline lies inside the view cone —
         * within {@code maxDistance} of {@code eye} and within
         * {@code halfAngleDegrees} of {@code look}. Each segment is clipped
         * to the view sphere, then the angle is checked at the clipped
         * interval's two ends plus an interior maximum found by ternary search.
         */
        public boolean isInView(Vec3 eye, Vec3 look, double halfAngleDegrees, double maxDistance) {
            // Cheap rejection: if the eye is farther than maxDistance from the bounding box, no
            // point of the ribbon can be within range.
            if (!bounds.inflate(maxDistance).contains(eye)) {
                return false;
            }
            Vec3 dir = look.normalize();
            // Comparing cosines avoids acos per sample; a larger cosine means a smaller angle, so
            // 30 degrees gives a threshold of about 0.866.
            double cosHalfAngle = Math.cos(Math.toRadians(halfAngleDegrees));
            for (int i = 1; i < points.size(); i++) {
                if (segmentInView(eye, dir, cosHalfAngle, maxDistance, points.get(i - 1), points.get(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Map<UUID, ThreadEntry> threads = new HashMap<>();

    /**
     * Stores a thread's immutable record. Returns null (caching nothing)
     * when fewer than two points are given.
     */
    @Nullable
    public ThreadEntry record(ServerPlayer owner, UUID threadId, UUID taskId, Kind kind,
                              boolean decoy, List<Vec3> points) {
        // Fewer than two points make no segment, and end(), closestPoint() and the bounds would
        // have nothing sensible to work on.
        if (points == null || points.size() < 2) {
            return null;
        }
        // Expiry is measured in server ticks, so a thread lives the same time in every dimension.
        int expiresTick = owner.server.getTickCount() + DivinationConfig.PATH_RIBBON_TTL;
        ThreadEntry entry = new ThreadEntry(threadId, taskId, owner.getUUID(),
                owner.level().dimension(), kind, decoy, points, expiresTick);
        // Recording with an existing threadId replaces the earlier entry.
        threads.put(threadId, entry);
        return entry;
    }

    /** Drops a single thread from the cache. */
    public void remove(UUID threadId) {
        threads.remove(threadId);
    }

    /** Drop every thread owned by the given task at once. */
    public void removeTask(UUID taskId) {
        threads.values().removeIf(entry -> entry.taskId.equals(taskId));
    }

    @Nullable
    public ThreadEntry get(ServerLevel level, UUID threadId) {
        // Pruning first means expired threads are never returned, even when they were recorded in
        // another dimension.
        prune(level);
        return threads.get(threadId);
    }

    public List<ThreadEntry> threadsIn(ServerLevel level) {
        prune(level);
        List<ThreadEntry> result = new ArrayList<>();
        for (ThreadEntry entry : threads.values()) {
            if (!entry.dimension.equals(level.dimension())) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    /** Threads whose geometry lies within {@code radius} of {@code pos}. */
    public List<ThreadEntry> threadsNear(ServerLevel level, Vec3 pos, double radius) {
        prune(level);
        List<ThreadEntry> result = new ArrayList<>();
        for (ThreadEntry entry : threads.values()) {
            if (!entry.dimension.equals(level.dimension())) {
                continue;
            }
            // Cheap AABB rejection first, then the precise polyline test.
            if (entry.bounds.inflate(radius).contains(pos) && entry.distanceTo(pos) <= radius) {
                result.add(entry);
            }
        }
        return result;
    }

    public int size() {
        return threads.size();
    }

    private void prune(ServerLevel level) {
        // Uses the server's global tick count, matching how record() computed expiresTick.
        int now = level.getServer().getTickCount();
        Iterator<ThreadEntry> it = threads.values().iterator();
        while (it.hasNext()) {
            if (it.next().expiresTick <= now) {
                it.remove();
            }
        }
    }

    /** Closest point to {@code p} on segment a→b. */
    private static Vec3 closestOnSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSq = ab.lengthSqr();
        // A zero-length segment would divide by zero below; both ends are the same point, so a is
        // the answer.
        if (lengthSq < 1.0e-9) {
            return a;
        }
        // t is the projection of p onto the segment, clamped so the result stays between a and b;
        // for a=(0,0,0), b=(10,0,0) and p=(15,3,0), t is 1.5, clamped to 1, giving b.
        double t = Mth.clamp(p.subtract(a).dot(ab) / lengthSq, 0.0, 1.0);
        return a.add(ab.scale(t));
    }

    /**
     * True if any part of segment a→b lies inside the view cone.
     * |point(t) − eye|² ≤ r² is a quadratic in t (maxDistance = r), so the
     * sphere-clipped interval [t0, t1] comes from the quadratic formula; the
     * angle test is then evaluated at the interval's ends and at a
     * ternary-searched interior maximum (at most 40 iterations).
     */
    private static boolean segmentInView(Vec3 eye, Vec3 dir, double cosHalfAngle,
                                         double maxDistance, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        Vec3 ea = a.subtract(eye);
        double qa = ab.lengthSqr();
        // Expanding |ea + t·ab|² − r² gives qa·t² + qb·t + qc, the quadratic whose roots bound the
        // part of the segment inside the sphere.
        double qb = 2.0 * ea.dot(ab);
        double qc = ea.lengthSqr() - maxDistance * maxDistance;
        double t0;
        double t1;
        if (qa < 1.0e-9) { // degenerate segment: a single point
            if (qc > 0.0) {
                return false;
            }
            t0 = 0.0;
            t1 = 0.0;
        } else {
            double disc = qb * qb - 4.0 * qa * qc;
            if (disc < 0.0) {
                return false; // the whole segment is outside the view sphere
            }
            double sqrt = Math.sqrt(disc);
            // Roots are clamped to [0,1] so only the segment itself is considered; t0 greater than
            // t1 means the sphere crossing lies wholly beyond an end.
            t0 = Math.max(0.0, (-qb - sqrt) / (2.0 * qa));
            t1 = Math.min(1.0, (-qb + sqrt) / (2.0 * qa));
            if (t0 > t1) {
                return false;
            }
        }
        // The ends of the clipped interval are checked first because the angle is often best
        // there, which skips the search.
        if (viewCos(eye, dir, a.add(ab.scale(t0))) >= cosHalfAngle
                || viewCos(eye, dir, a.add(ab.scale(t1))) >= cosHalfAngle) {
            return true;
        }
        double lo = t0;
        double hi = t1;
        // Ternary search assumes the view cosine has a single peak along the segment; it stops
        // after 40 steps or once the interval is narrower than 1e-4.
        for (int i = 0; i < 40 && hi - lo > 1.0e-4; i++) {
            double m1 = lo + (hi - lo) / 3.0;
            double m2 = hi - (hi - lo) / 3.0;
            if (viewCos(eye, dir, a.add(ab.scale(m1))) < viewCos(eye, dir, a.add(ab.scale(m2)))) {
                lo = m1;
            } else {
                hi = m2;
            }
        }
        return viewCos(eye, dir, a.add(ab.scale((lo + hi) * 0.5))) >= cosHalfAngle;
    }

    /** Cosine of the angle between the view direction and the direction to {@code p}. */
    private static double viewCos(Vec3 eye, Vec3 dir, Vec3 p) {
        Vec3 to = p.subtract(eye);
        double length = to.length();
        // A point at the eye counts as straight ahead so it never fails the angle test and never
        // divides by zero.
        return length < 1.0e-6 ? 1.0 : to.dot(dir) / length;
    }
}
