/*
 * Keeps a client-side registry of glowing "ribbon" polylines sent by the server, keyed by ribbon
 * id and grouped by task id, and animates them each tick. addRibbon either builds a Ribbon or
 * merges new server data into the existing one. A new polyline is cleaned, rerouted around blocks
 * and entities in the loaded client level, and stored as target points. tick() then eases the
 * control points toward those targets, layers a seeded random sway on top to produce the drawn
 * polyline, and expires ribbons by ttl. pickRibbon tests a view ray against the drawn segments,
 * and all static entry points lock on the class.
 */
package net.prinovan.lotm.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.divination.DivinationConfig;

public class DivinationRibbonClient {
    /**
     * One ribbon and its animation state. Three parallel lists of equal length are kept:
     * targetControlPoints holds the latest obstacle-adjusted server positions, controlPoints eases
     * toward them, and polyline is controlPoints plus per-point sway offsets, which is what
     * picking reads.
     */
    public static class Ribbon {
        public final UUID ribbonId;
        public final UUID taskId;
        public final int color;
        public final List<Vec3> polyline;
        public final List<Vec3> controlPoints;
        public final List<Vec3> targetControlPoints;
        /**
         * Small fixed offsets around a segment's end point, tried last as detour candidates at 1x
         * and 1.6x scale.
         */
        private static final Vec3[] DETOUR_OFFSETS = createDetourOffsets();
        /**
         * Remaining ticks; tick() decrements it and removes the ribbon once it reaches zero, and
         * server updates only ever raise it.
         */
        public int ttl;
        private float baseAlpha;
        private float skillFactor;
        /**
         * May be null when the server sends no name; updateFromServer overwrites it, including
         * with null.
         */
        @Nullable
        private String casterName;
        private float targetThickness;
        private double noiseMagnitude;
        private double randomnessScale;
        private float thickness;
        private float phase;
        private float alpha;
        /**
         * Two unit axes derived from the ribbon id. offsetAxisB is built by a cross product with
         * offsetAxisA, so the two are perpendicular.
         */
        private final Vec3 offsetAxisA;
        private final Vec3 offsetAxisB;
        private final List<SwayPoint> swayPoints;
        /**
         * Seeded once in the constructor. Every sway duration, start time and offset draws from it
         * in a fixed order, so a given seed replays the same sway.
         */
        private final Random swayRandom;
        /**
         * Base points farther than this from their target jump straight to it instead of easing,
         * for example after a teleport.
         */
        private static final double TELEPORT_SNAP_DISTANCE = 12.0;

        // Returns the parameter along the first segment and the distance between the closest points
        private static double[] closestBetweenSegments(Vec3 p1, Vec3 q1, Vec3 p2, Vec3 q2) {
            // Clamped closest points between two segments. The first segment is the view ray in
            // pickRibbon. Degenerate segments (squared length under 1e-9) fall back to point
            // projection, and when t leaves [0,1] it is clamped and s is recomputed against the
            // clamped end. Example: ray (0,0,0)->(10,0,0) and segment (5,1,-1)->(5,1,1) give
            // a=100, e=4, b=0, c=-50, f=2, so s=0.5 and t=0.5; the closest points are (5,0,0) and
            // (5,1,0), and the result is {0.5, 1.0}.
            Vec3 d1 = q1.subtract(p1);
            Vec3 d2 = q2.subtract(p2);
            Vec3 r = p1.subtract(p2);
            double a = d1.lengthSqr();
            double e = d2.lengthSqr();
            double f = d2.dot(r);
            double s;
            double t;

            if (e < 1e-9) {
                s = a < 1e-9 ? 0.0 : Mth.clamp(-d1.dot(r) / a, 0.0, 1.0);
                t = 0.0;
            } else {
                double c = d1.dot(r);
                double b = d1.dot(d2);
                double denom = a * e - b * b;
                s = denom > 1e-9 ? Mth.clamp((b * f - c * e) / denom, 0.0, 1.0) : 0.0;
                t = (b * s + f) / e;

                if (t < 0.0) {
                    t = 0.0;
                    s = a < 1e-9 ? 0.0 : Mth.clamp(-c / a, 0.0, 1.0);
                } else if (t > 1.0) {
                    t = 1.0;
                    s = a < 1e-9 ? 0.0 : Mth.clamp((b - c) / a, 0.0, 1.0);
                }
            }

            Vec3 onFirst = p1.add(d1.scale(s));
            Vec3 onSecond = p2.add(d2.scale(t));
            return new double[]{s, onFirst.distanceTo(onSecond)};
        }

        public float getAlpha() {
            return this.alpha;
        }

        public float getPhase() {
            return this.phase;
        }

        public Vec3 getOffsetAxisA() {
            return this.offsetAxisA;
        }

        public Vec3 getOffsetAxisB() {
            return this.offsetAxisB;
        }

        /**
         * Example: thickness 3 and randomnessScale 1 give a bonus of 0.2 and a result of
         * 0.18+0.4+0.2=0.78; thickness at or below 1 adds nothing.
         */
        public float getJitterScale() {
            float thicknessBonus = Math.max(0.0f, this.getThickness() - 1.0f) * 0.1f;
            return (float)(0.18 + this.randomnessScale * 0.4 + (double)thicknessBonus);
        }

        @Nullable
        public String getCasterName() {
            return this.casterName;
        }

        public float getThickness() {
            return Math.max(0.05f, this.thickness);
        }

        public float getSkillFactor() {
            return Mth.clamp(this.skillFactor, 0.0f, 1.0f);
        }

        public double getRandomnessScale() {
            return this.randomnessScale;
        }

        public double getNoiseMagnitude() {
            return this.noiseMagnitude;
        }

        public Vec3 sampleNoise(double progress, double variation) {
            return Vec3.ZERO;
        }

        /**
         * Called once per tick. Example: randomnessScale 1 and skillFactor 0.5 give speed 0.13 and
         * variance 0.875, so the phase grows by about 0.114 per tick. Lower skill makes the pulse
         * faster.
         */
        private void advancePulse() {
            float randomness = (float)Mth.clamp(this.randomnessScale, 0.0, 4.0);
            float phaseSpeed = 0.07f + randomness * 0.06f;
            float phaseVariance = 0.55f + (1.0f - this.skillFactor) * 0.65f;
            this.phase += phaseSpeed * phaseVariance;
            // Update alpha and thickness with smoothing
            this.alpha = Mth.clamp(Mth.lerp(0.18f, this.alpha, this.baseAlpha), 0.04f, 1.0f);
            this.thickness = Mth.clamp(Mth.lerp(0.22f, this.thickness, this.targetThickness), 0.05f, 6.0f);
        }

        /**
         * Order matters here. The polyline lists must exist before the axes and swayRandom are set
         * up, and swayRandom must exist before initializeSway, which draws from it and writes into
         * polyline by index.
         */
        public Ribbon(UUID ribbonId, UUID taskId, int color, List<Vec3> polyline, int ttl, float baseAlpha, float skillFactor, float thickness, double noiseMagnitude, long noiseSeed, double randomnessScale, float phaseSeed, @Nullable String casterName) {
            this.ribbonId = ribbonId;
            this.taskId = taskId;
            this.color = color;
            this.ttl = ttl;
            this.baseAlpha = Mth.clamp(baseAlpha, 0.05f, 1.0f);
            this.skillFactor = Mth.clamp(skillFactor, 0.0f, 1.0f);
            this.casterName = casterName;
            this.targetThickness = Math.max(0.2f, thickness);
            this.noiseMagnitude = Math.max(0.0, noiseMagnitude);
            this.randomnessScale = Math.max(0.0, randomnessScale);
            List<Vec3> sanitized = this.sanitizePolyline(polyline);
            List<Vec3> adjusted = this.adjustPolylineForObstacles(sanitized);
            this.controlPoints = new ArrayList<>(adjusted);
            this.polyline = new ArrayList<>(adjusted);
            this.targetControlPoints = new ArrayList<>(adjusted);
            this.phase = phaseSeed;
            this.alpha = this.baseAlpha;
            this.thickness = Math.max(0.05f, this.targetThickness);
            // Seeding from the ribbon id gives a ribbon the same axes on every client and after
            // every rebuild.
            Random random = new Random(ribbonId.getMostSignificantBits() ^ ribbonId.getLeastSignificantBits());
            Vec3 axisA = DivinationRibbonClient.randomUnit(random);
            Vec3 axisB = DivinationRibbonClient.randomUnit(random);
            // Nearly parallel random axes give a near-zero cross product, so one more axis is
            // drawn; the fallbacks below cover the rare case where that also fails.
            if (axisB.cross(axisA).lengthSqr() < 1.0E-3) {
                axisB = DivinationRibbonClient.randomUnit(random);
            }
            this.offsetAxisA = axisA.normalize();
            Vec3 orthogonal = axisB.cross(this.offsetAxisA);
            if (orthogonal.lengthSqr() < 1.0E-4) {
                orthogonal = this.offsetAxisA.cross(new Vec3(1.0, 0.0, 0.0));
            }
            if (orthogonal.lengthSqr() < 1.0E-4) {
                orthogonal = this.offsetAxisA.cross(new Vec3(0.0, 0.0, 1.0));
            }
            if (orthogonal.lengthSqr() < 1.0E-4) {
                orthogonal = new Vec3(0.0, 1.0, 0.0);
            }
            this.offsetAxisB = orthogonal.normalize();
            long baseSeed = ribbonId.getMostSignificantBits() ^ ribbonId.getLeastSignificantBits();
            // A zero noiseSeed means "none", and then the id-derived seed is used alone.
            long sway = noiseSeed != 0L ? noiseSeed ^ baseSeed : baseSeed;
            this.swayRandom = new Random(sway);
            this.swayPoints = new ArrayList<>(this.controlPoints.size());
            this.initializeSway();
        }

        /**
         * Example: skillFactor 0.5 gives baseSpeed 11 and a maxStep of 0.55 blocks per tick, so a
         * point 5 blocks away needs about 10 ticks, while one 12 or more blocks away snaps. The
         * loop relies on both lists having the same size, which rebuildWithPolyline and
         * initializeSway maintain.
         */
        private void updateBasePositions() {
            if (this.controlPoints.isEmpty() || this.targetControlPoints.isEmpty()) return;

            double normalizedSkill = Mth.clamp(this.skillFactor, 0.0f, 1.0f);
            double baseSpeed = 4.0 + 14.0 * normalizedSkill;

            double maxStep = baseSpeed * 0.05;

            for (int i = 0; i < this.controlPoints.size(); i++) {
                Vec3 current = this.controlPoints.get(i);
                Vec3 target = this.targetControlPoints.get(i);

                Vec3 updated = moveTowards(current, target, maxStep);
                this.controlPoints.set(i, updated);
            }
        }

        /**
         * Returns the target when it is within one step, nearly reached, or at least
         * TELEPORT_SNAP_DISTANCE away. Otherwise it moves exactly maxStep along the straight line.
         */
        private Vec3 moveTowards(Vec3 current, Vec3 target, double maxStep) {
            Vec3 delta = target.subtract(current);
            double distance = delta.length();

            if (distance <= 0.0001 || distance <= maxStep) {
                return target;
            }

            // If distance is huge (teleport behavior), snap instantly
            if (distance >= TELEPORT_SNAP_DISTANCE) {
                return target;
            }

            Vec3 step = delta.scale(maxStep / distance);
            return current.add(step);
        }

        /**
         * Style values always apply, even when the new polyline is null or empty. ttl keeps the
         * larger of old and new, and color, taskId and phase never change after creation.
         */
        public void updateFromServer(List<Vec3> newPolyline, int ttl, float baseAlpha, float skillFactor, float thickness, double noiseMagnitude, double randomnessScale, @Nullable String casterName) {
            this.ttl = Math.max(this.ttl, ttl);
            this.casterName = casterName;
            this.baseAlpha = Mth.clamp(baseAlpha, 0.05f, 1.0f);
            this.skillFactor = Mth.clamp(skillFactor, 0.0f, 1.0f);
            this.targetThickness = Math.max(0.2f, thickness);
            this.noiseMagnitude = Math.max(0.0, noiseMagnitude);
            this.randomnessScale = Math.max(0.0, randomnessScale);
            if (newPolyline == null || newPolyline.isEmpty()) {
                return;
            }
            List<Vec3> sanitized = this.sanitizePolyline(newPolyline);
            List<Vec3> adjusted = this.adjustPolylineForObstacles(sanitized);
            // A detour added or dropped changes the point count, so the lists can no longer be
            // matched index by index; the ribbon is then rebuilt and snaps to the new shape
            // instead of easing.
            if (adjusted.size() != this.controlPoints.size()) {
                this.rebuildWithPolyline(adjusted);
                return;
            }
            for (int i = 0; i < adjusted.size(); ++i) {
                this.targetControlPoints.set(i, adjusted.get(i));
            }
        }

        /**
         * Resets all three lists to the same points and restarts sway, so no easing from the old
         * shape takes place.
         */
        private void rebuildWithPolyline(List<Vec3> newPolyline) {
            List<Vec3> sanitized = this.sanitizePolyline(newPolyline);
            this.controlPoints.clear();
            this.controlPoints.addAll(sanitized);
            this.targetControlPoints.clear();
            this.targetControlPoints.addAll(sanitized);
            this.polyline.clear();
            this.polyline.addAll(sanitized);
            this.initializeSway();
        }

        /**
         * Always returns at least two points. Null and non-finite points are dropped, an empty
         * result becomes the origin, and a single point is duplicated so there is one segment to
         * draw and pick. A null or empty input yields two origin points.
         */
        private List<Vec3> sanitizePolyline(List<Vec3> points) {
            if (points == null || points.isEmpty()) {
                ArrayList<Vec3> fallback = new ArrayList<>(2);
                fallback.add(Vec3.ZERO);
                fallback.add(Vec3.ZERO);
                return fallback;
            }
            ArrayList<Vec3> sanitized = new ArrayList<>(points.size());
            for (Vec3 point : points) {
                if (point == null) {
                    continue;
                }
                if (!Double.isFinite(point.x) || !Double.isFinite(point.y) || !Double.isFinite(point.z)) {
                    continue;
                }
                sanitized.add(point);
            }
            if (sanitized.isEmpty()) {
                sanitized.add(Vec3.ZERO);
            }
            if (sanitized.size() == 1) {
                sanitized.add(sanitized.get(0));
            }
            return sanitized;
        }

        /**
         * Walks the points in order and keeps the last emitted point as the start of the next
         * segment. Only segments up to 64 blocks long are tested. At most 4 blocked segments per
         * call get detour attempts; any later blocked segment is kept as a straight line. Points
         * within 0.01 blocks of the previous one are skipped.
         */
        private List<Vec3> adjustPolylineForObstacles(List<Vec3> basePoints) {
            if (basePoints.size() < 2) {
                return new ArrayList<>(basePoints);
            }

            // Without a loaded client level there is nothing to test against, so the points pass
            // through unchanged.
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null) {
                return new ArrayList<>(basePoints);
            }

            Level level = minecraft.level;
            if (level == null) {
                return new ArrayList<>(basePoints);
            }

            // The camera entity is excluded from the ray and entity checks, so the viewer never
            // counts as an obstacle.
            Entity ignore = minecraft.cameraEntity;
            ArrayList<Vec3> adjusted = new ArrayList<>(basePoints.size() + 4);
            Vec3 current = basePoints.get(0);
            adjusted.add(current);

            int detoursLeft = 4;

            for (int i = 1; i < basePoints.size(); ++i) {
                Vec3 target = basePoints.get(i);
                List<Vec3> segment = Collections.singletonList(target);

                if (detoursLeft > 0 && current.distanceToSqr(target) <= 64.0 * 64.0) {
                    if (!isSegmentClear(level, current, target, ignore)) {
                        detoursLeft--;
                        segment = resolveSegment(level, current, target, ignore);
                    }
                }

                for (Vec3 point : segment) {
                    if (adjusted.isEmpty() || !almostSame(adjusted.get(adjusted.size() - 1), point)) {
                        adjusted.add(point);
                    }
                }

                current = adjusted.get(adjusted.size() - 1);
            }

            // If every point collapsed onto the first one, the last input point is appended so the
            // ribbon keeps two points.
            if (adjusted.size() < 2) {
                adjusted.add(basePoints.get(basePoints.size() - 1));
            }

            return adjusted;
        }

        /**
         * Returns either {detour, target} or just {target}, so the segment always ends at the
         * original target. Candidates are tried in collection order and the first whose point and
         * both legs are clear wins; the terrain apex is only a last resort. When nothing works,
         * the straight blocked segment is kept.
         */
        private List<Vec3> resolveSegment(Level level, Vec3 from, Vec3 target, Entity ignore) {
            List<Vec3> candidates = this.collectDetourCandidates(level, from, target);
            for (Vec3 candidate : candidates) {
                if (!this.isPointNavigable(level, candidate)) {
                    continue;
                }
                if (this.isSegmentClear(level, from, candidate, ignore) && this.isSegmentClear(level, candidate, target, ignore)) {
                    this.logDetour("candidate", from, target, candidate);
                    return Arrays.asList(candidate, target);
                }
            }

            Vec3 apex = this.buildTerrainApex(level, from, target);
            if (apex != null && this.isPointNavigable(level, apex) && this.isSegmentClear(level, from, apex, ignore) && this.isSegmentClear(level, apex, target, ignore)) {
                this.logDetour("apex", from, target, apex);
                return Arrays.asList(apex, target);
            }

            return Collections.singletonList(target);
        }

        /**
         * Builds 77 candidates in preference order: 30 points above the midpoint at heights 4 to
         * 22 with sideways shifts up to 6 blocks, 10 points lifted near each end, 9 points 6
         * blocks up at quarter steps along the path, and 28 small offsets around the target. All
         * are lifted clear of terrain.
         */
        private List<Vec3> collectDetourCandidates(Level level, Vec3 from, Vec3 target) {
            ArrayList<Vec3> candidates = new ArrayList<>();
            Vec3 midpoint = from.add(target).scale(0.5);
            Vec3 direction = target.subtract(from);
            Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
            // A purely vertical segment has no horizontal direction, so +Z is used and "right"
            // becomes the X axis.
            Vec3 forward = horizontal.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : horizontal.normalize();
            Vec3 right = forward.cross(new Vec3(0.0, 1.0, 0.0));
            if (right.lengthSqr() < 1.0E-4) {
                right = new Vec3(1.0, 0.0, 0.0);
            } else {
                right = right.normalize();
            }

            double distance = Math.max(1.0, direction.length());
            // The near and far candidates sit at most 6 blocks in from each end; a 4-block segment
            // puts them 2 blocks in.
            double along = Math.min(6.0, distance * 0.5);
            double[] heights = new double[]{4.0, 8.0, 12.0, 16.0, 22.0};
            double[] lateral = new double[]{0.0, 3.0, -3.0, 6.0, -6.0};
            double baseHeight = Math.max(from.y, target.y);
            for (double h : heights) {
                candidates.add(this.ensureAboveTerrain(level, new Vec3(midpoint.x, baseHeight + h, midpoint.z), 2.5));
                for (double lat : lateral) {
                    Vec3 side = right.scale(lat);
                    candidates.add(this.ensureAboveTerrain(level, new Vec3(midpoint.x + side.x, baseHeight + h, midpoint.z + side.z), 2.5));
                }
            }

            for (double h : heights) {
                Vec3 near = this.ensureAboveTerrain(level, from.add(forward.scale(along)).add(0.0, h, 0.0), 2.0);
                Vec3 far = this.ensureAboveTerrain(level, target.subtract(forward.scale(along)).add(0.0, h, 0.0), 2.0);
                candidates.add(near);
                candidates.add(far);
            }

            double[] forwardSteps = new double[]{distance * 0.25, distance * 0.5, distance * 0.75};
            for (double forwardStep : forwardSteps) {
                // Capping at distance-1 keeps the base at least one block short of the target
                // along the horizontal direction; distance is at least 1, so the cap is never
                // negative.
                Vec3 base = from.add(forward.scale(Math.min(forwardStep, distance - 1.0)));
                candidates.add(this.ensureAboveTerrain(level, base.add(0.0, 6.0, 0.0), 3.0));
                candidates.add(this.ensureAboveTerrain(level, base.add(right.scale(4.0)).add(0.0, 6.0, 0.0), 3.0));
                candidates.add(this.ensureAboveTerrain(level, base.add(right.scale(-4.0)).add(0.0, 6.0, 0.0), 3.0));
            }

            for (Vec3 offset : DETOUR_OFFSETS) {
                candidates.add(this.ensureAboveTerrain(level, target.add(offset), 1.5));
                candidates.add(this.ensureAboveTerrain(level, target.add(offset.scale(1.6)), 1.5));
            }

            return candidates;
        }

        private boolean almostSame(Vec3 a, Vec3 b) {
            return a.distanceToSqr(b) <= 1.0E-4;
        }

        /**
         * Needs the block at the point and the block above to be loaded and to have empty
         * collision shapes. This gives two blocks of clearance and treats unloaded chunks as
         * blocked.
         */
        private boolean isPointNavigable(Level level, Vec3 candidate) {
            BlockPos pos = BlockPos.containing(candidate);
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            if (!state.getCollisionShape(level, pos).isEmpty()) {
                return false;
            }
            BlockPos above = pos.above();
            if (!level.isLoaded(above)) {
                return false;
            }
            BlockState aboveState = level.getBlockState(above);
            return aboveState.getCollisionShape(level, above).isEmpty();
        }

        /**
         * Three tests in turn: a block-collider ray with fluids ignored, an entity box check, then
         * interior samples for clearance. Example: a 10-block segment gives round(15)=15 samples,
         * testing 14 interior points at t=1/15 to 14/15. The endpoints are not sampled, and the
         * count stays within 3 to 32.
         */
        private boolean isSegmentClear(Level level, Vec3 from, Vec3 to, Entity ignore) {
            if (from.distanceToSqr(to) <= 1.0E-4) {
                return true;
            }
            ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ignore);
            BlockHitResult hit = level.clip(context);
            if (hit != null && hit.getType() != HitResult.Type.MISS) {
                return false;
            }
            if (this.hasEntityCollision(level, from, to, ignore)) {
                return false;
            }
            double distance = from.distanceTo(to);
            int samples = Mth.clamp((int)Math.round(distance * 1.5), 3, 32);
            for (int i = 1; i < samples; ++i) {
                double t = (double)i / (double)samples;
                Vec3 sample = new Vec3(Mth.lerp(t, from.x, to.x), Mth.lerp(t, from.y, to.y), Mth.lerp(t, from.z, to.z));
                if (!this.isPointNavigable(level, sample)) {
                    return false;
                }
            }
            return true;
        }

        private boolean hasEntityCollision(Level level, Vec3 from, Vec3 to, Entity ignore) {
            // The box spans both endpoints plus 0.2, so a long diagonal segment tests a much
            // larger volume than the line itself.
            AABB box = new AABB(from, to).inflate(0.2);
            return !level.getEntities(ignore, box, entity -> entity.isPickable() && entity.isAlive()).isEmpty();
        }

        private static Vec3[] createDetourOffsets() {
            return new Vec3[]{new Vec3(0.0, 1.2, 0.0), new Vec3(0.0, -1.2, 0.0), new Vec3(0.9, 0.0, 0.0), new Vec3(-0.9, 0.0, 0.0), new Vec3(0.0, 0.0, 0.9), new Vec3(0.0, 0.0, -0.9), new Vec3(0.9, 0.0, 0.9), new Vec3(-0.9, 0.0, 0.9), new Vec3(0.9, 0.0, -0.9), new Vec3(-0.9, 0.0, -0.9), new Vec3(0.9, 0.9, 0.0), new Vec3(-0.9, 0.9, 0.0), new Vec3(0.0, 0.9, 0.9), new Vec3(0.0, 0.9, -0.9)};
        }

        /**
         * Raises the point to at least padding blocks above the topmost motion-blocking non-leaf
         * block in its column, then keeps it inside the build height. Example: y 70 over terrain
         * 72 with padding 2.5 becomes 74.5.
         */
        private Vec3 ensureAboveTerrain(Level level, Vec3 point, double padding) {
            if (level == null) {
                return point;
            }
            int terrain = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(point.x), Mth.floor(point.z));
            double desiredY = Math.max(point.y, (double)terrain + padding);
            double clamped = Mth.clamp(desiredY, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 1);
            return new Vec3(point.x, clamped, point.z);
        }

        /**
         * Returns null unless the terrain along the path, plus 4, sits more than one block above
         * the higher endpoint. Example: endpoints at y 64 and 66 and a peak of 70 give an apex at
         * the midpoint at y 74, while a peak of 63 gives null.
         */
        private Vec3 buildTerrainApex(Level level, Vec3 from, Vec3 target) {
            if (level == null) {
                return null;
            }
            double highest = this.sampleHighestTerrain(level, from, target);
            double targetY = highest + 4.0;
            double currentMax = Math.max(from.y, target.y);
            if (targetY <= currentMax + 1.0) {
                return null;
            }
            Vec3 midpoint = from.add(target).scale(0.5);
            double clamped = Mth.clamp(targetY, level.getMinBuildHeight() + 4, level.getMaxBuildHeight() - 2);
            return new Vec3(midpoint.x, clamped, midpoint.z);
        }

        /**
         * Samples samples+1 evenly spaced columns including both ends, between 9 and 65 in total;
         * the result never drops below the higher endpoint y.
         */
        private double sampleHighestTerrain(Level level, Vec3 from, Vec3 target) {
            if (level == null) {
                return Math.max(from.y, target.y);
            }
            double distance = from.distanceTo(target);
            int samples = Mth.clamp((int)Math.ceil(distance), 8, 64);
            double maxHeight = Math.max(from.y, target.y);
            for (int i = 0; i <= samples; ++i) {
                double t = (double)i / (double)samples;
                double x = Mth.lerp(t, from.x, target.x);
                double z = Mth.lerp(t, from.z, target.z);
                int terrain = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
                maxHeight = Math.max(maxHeight, terrain);
            }
            return maxHeight;
        }

        /**
         * Checks the debug level first so formatVec3 is only run when the message will be logged.
         */
        private void logDetour(String reason, Vec3 from, Vec3 target, Vec3 via) {
            if (!LOTM.LOGGER.isDebugEnabled()) {
                return;
            }
            LOTM.LOGGER.debug("[Ribbon][Obstacle] {} detour inserted via {} between {} -> {}", reason, DivinationRibbonClient.formatVec3(via), DivinationRibbonClient.formatVec3(from), DivinationRibbonClient.formatVec3(target));
        }

        /**
         * Each point starts with a zero offset, which makes polyline equal controlPoints at first,
         * and a random target offset. Its elapsed time starts at a random fraction of its duration
         * so the points do not move in step. polyline.set needs polyline to already hold as many
         * entries as controlPoints.
         */
        private void initializeSway() {
            double randomnessRange = Math.max(0.0, this.randomnessScale);
            double swayMagnitude = Math.max(0.05, DivinationConfig.getSwayMagnitude(this.skillFactor));
            double speed = this.swaySpeedFromMagnitude(swayMagnitude);
            this.swayPoints.clear();
            if (this.targetControlPoints.size() != this.controlPoints.size()) {
                this.targetControlPoints.clear();
                this.targetControlPoints.addAll(this.controlPoints);
            }
            for (int i = 0; i < this.controlPoints.size(); ++i) {
                Vec3 base = this.controlPoints.get(i);
                SwayPoint point = new SwayPoint();
                point.currentOffset = Vec3.ZERO;
                point.startOffset = Vec3.ZERO;
                point.targetOffset = this.scaledRandomOffset(randomnessRange, i);
                point.durationSeconds = this.nextPhaseDuration(speed);
                point.elapsedSeconds = this.swayRandom.nextDouble() * point.durationSeconds;
                this.swayPoints.add(point);
                Vec3 animated = this.applyOffset(base, point);
                this.polyline.set(i, animated);
            }
        }

        /**
         * Advances each point by one 0.05-second step and eases its offset with smoothstep: t=0.25
         * gives 0.156 and t=0.5 gives 0.5. When a phase ends, the reached target becomes the next
         * start, so motion stays continuous while a fresh target and duration are drawn.
         */
        private void updateSway() {
            if (this.controlPoints.isEmpty()) {
                return;
            }
            double randomnessRange = Math.max(0.0, this.randomnessScale);
            double swayMagnitude = Math.max(0.05, DivinationConfig.getSwayMagnitude(this.skillFactor));
            double speed = this.swaySpeedFromMagnitude(swayMagnitude);
            for (int i = 0; i < this.swayPoints.size(); i++) {
                SwayPoint point = this.swayPoints.get(i);
                if (point.durationSeconds <= 1.0E-4) {
                    point.durationSeconds = this.nextPhaseDuration(speed);
                }
                point.elapsedSeconds = Math.min(point.elapsedSeconds + 0.05, point.durationSeconds);

                double t = point.durationSeconds <= 1.0E-4 ? 1.0 : Mth.clamp(point.elapsedSeconds / point.durationSeconds, 0.0, 1.0);
                double eased = t * t * (3.0 - 2.0 * t);
                Vec3 interpolated = this.lerp(point.startOffset, point.targetOffset, eased);
                point.currentOffset = interpolated;
                Vec3 base = this.controlPoints.get(i);
                this.polyline.set(i, base.add(interpolated));

                if (point.elapsedSeconds + 1.0E-4 >= point.durationSeconds) {
                    point.startOffset = point.targetOffset;
                    point.targetOffset = this.scaledRandomOffset(randomnessRange, i);
                    point.durationSeconds = this.nextPhaseDuration(speed);
                    point.elapsedSeconds = 0.0;
                }
            }
        }

        private double swaySpeedFromMagnitude(double swayMagnitude) {
            return 0.35 + swayMagnitude * 0.55;
        }

        /**
         * Example: sway magnitude 1 gives speed 0.9, and a jitter of 0.9 then gives a 1.0-second
         * phase. Results are kept between 0.18 and 2.6 seconds.
         */
        private double nextPhaseDuration(double speed) {
            double jitter = 0.6 + this.swayRandom.nextDouble() * 0.9;
            double duration = jitter / Math.max(0.1, speed);
            return Mth.clamp(duration, 0.18, 2.6);
        }

        /**
         * Horizontal offsets fall at a random angle within 0.24 to 1.0 of the radius. Vertical
         * range grows along the ribbon: index 0 gets 0.4 of it and the last index all of it.
         * Example: radius 1, 5 points and index 2 give a vertical factor of 0.7 and up to ±0.28
         * blocks. A radius at or below 1e-4 draws nothing and returns zero.
         */
        private Vec3 scaledRandomOffset(double radius, int index) {
            if (radius <= 1.0E-4) {
                return Vec3.ZERO;
            }
            double normalizedIndex = this.controlPoints.size() <= 1 ? 0.0 : (double)index / (double)(this.controlPoints.size() - 1);
            double horizontalRadius = radius * (0.6 + 0.4 * this.swayRandom.nextDouble());
            double verticalRadius = radius * 0.4;
            double angle = this.swayRandom.nextDouble() * Math.PI * 2.0;
            double magnitude = horizontalRadius * (0.4 + 0.6 * this.swayRandom.nextDouble());
            double x = Math.cos(angle) * magnitude;
            double z = Math.sin(angle) * magnitude;
            double y = (this.swayRandom.nextDouble() * 2.0 - 1.0) * verticalRadius * (0.4 + normalizedIndex * 0.6);
            return new Vec3(x, y, z);
        }

        private Vec3 applyOffset(Vec3 base, SwayPoint point) {
            Vec3 offset = point.currentOffset == null ? Vec3.ZERO : point.currentOffset;
            return base.add(offset);
        }

        private Vec3 lerp(Vec3 start, Vec3 end, double t) {
            double clamped = Mth.clamp(t, 0.0, 1.0);
            double x = Mth.lerp(clamped, start.x, end.x);
            double y = Mth.lerp(clamped, start.y, end.y);
            double z = Mth.lerp(clamped, start.z, end.z);
            return new Vec3(x, y, z);
        }

        /**
         * Per-point sway phase: the offset eases from startOffset to targetOffset over
         * durationSeconds, with elapsedSeconds counting progress.
         */
        private static final class SwayPoint {
            Vec3 startOffset = Vec3.ZERO;
            Vec3 targetOffset = Vec3.ZERO;
            Vec3 currentOffset = Vec3.ZERO;
            double durationSeconds = 0.6;
            double elapsedSeconds = 0.0;
        }
    }

    /**
     * Shared mutable registry. The static methods here synchronize on the class, and the public
     * field itself carries no such guard.
     */
    public static final Map<UUID, Ribbon> RIBBONS = new HashMap<>();
    private static final double TICK_SECONDS = 0.05;

    /**
     * Draws points in the unit cube, rejects near-zero ones and normalizes the first one kept.
     * After 6 rejections it returns straight up.
     */
    private static Vec3 randomUnit(Random random) {
        for (int attempt = 0; attempt < 6; ++attempt) {
            double x = random.nextDouble() * 2.0 - 1.0;
            double y = random.nextDouble() * 2.0 - 1.0;
            double z = random.nextDouble() * 2.0 - 1.0;
            Vec3 candidate = new Vec3(x, y, z);
            if (!(candidate.lengthSqr() > 1.0E-4)) continue;
            return candidate.normalize();
        }
        return new Vec3(0.0, 1.0, 0.0);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in log output whatever the user's locale.
     */
    private static String formatVec3(Vec3 vec) {
        if (vec == null) {
            return "null";
        }
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", vec.x, vec.y, vec.z);
    }

    /**
     * An id already present is merged instead of replaced, so its animation continues. A new
     * ribbon gets a random starting phase in [0, 2π).
     */
    public static synchronized void addRibbon(UUID ribbonId, UUID taskId, int color, List<Vec3> polyline, int ttl, float baseAlpha, float skillFactor, float thickness, double noiseMagnitude, long noiseSeed, double randomnessScale, @Nullable String casterName) {
        Ribbon previous = RIBBONS.get(ribbonId);
        if (previous != null) {
            previous.updateFromServer(polyline, ttl, baseAlpha, skillFactor, thickness, noiseMagnitude, randomnessScale, casterName);
            return;
        }
        float phase = ThreadLocalRandom.current().nextFloat() * 6.2831855f;
        Ribbon ribbon = new Ribbon(ribbonId, taskId, color, polyline, ttl, baseAlpha, skillFactor, thickness, noiseMagnitude, noiseSeed, randomnessScale, phase, casterName);
        RIBBONS.put(ribbonId, ribbon);
    }

    public static synchronized void removeRibbon(UUID ribbonId) {
        RIBBONS.remove(ribbonId);
    }

    /**
     * Removes every ribbon with this task id; a null id removes nothing.
     */
    public static synchronized void clearTask(UUID taskId) {
        if (taskId == null) {
            return;
        }
        Iterator<Map.Entry<UUID, Ribbon>> iterator = RIBBONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Ribbon> entry = iterator.next();
            Ribbon ribbon = entry.getValue();
            if (ribbon == null || !taskId.equals(ribbon.taskId)) continue;
            iterator.remove();
        }
    }

    /**
     * Picks the ribbon whose drawn segment passes closest to the eye along the ray, within a
     * tolerance that widens by 0.02 per block of distance. Example: maxDistance 20 and s=0.5 give
     * along=10, so a miss distance up to tolerance+0.2 still counts. Returns null when nothing
     * qualifies.
     */
    @Nullable
    public static synchronized Ribbon pickRibbon(Vec3 eye, Vec3 look, double maxDistance, double tolerance) {
        Vec3 rayEnd = eye.add(look.normalize().scale(maxDistance));
        Ribbon best = null;
        double bestAlong = Double.POSITIVE_INFINITY;
        for (Ribbon ribbon : RIBBONS.values()) {
            List<Vec3> pts = ribbon.polyline;
            for (int i = 1; i < pts.size(); ++i) {
                double[] hit = Ribbon.closestBetweenSegments(eye, rayEnd, pts.get(i - 1), pts.get(i));
                double along = hit[0] * maxDistance;
                if (!(hit[1] <= tolerance + along * 0.02) || !(along < bestAlong)) continue;
                bestAlong = along;
                best = ribbon;
            }
        }
        return best;
    }

    /**
     * The map is a snapshot copy, but the Ribbon objects in it are the live ones that tick() keeps
     * changing.
     */
    public static synchronized Map<UUID, Ribbon> getRibbons() {
        return Collections.unmodifiableMap(new HashMap<>(RIBBONS));
    }

    /**
     * Per ribbon, each tick runs pulse, then base easing, then sway, so the sway is applied to
     * this tick's base positions. Then ttl drops by one; a ribbon added with ttl 1 is removed on
     * its first tick.
     */
    public static synchronized void tick() {
        Iterator<Map.Entry<UUID, Ribbon>> it = RIBBONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Ribbon> e = it.next();
            Ribbon r = e.getValue();
            r.advancePulse();
            r.updateBasePositions();
            r.updateSway();
            if (--r.ttl <= 0) {
                it.remove();
            }
        }
    }
}
