package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.prinovan.lotm.entity.MercuryEntity;
import net.prinovan.lotm.init.CustomRenderType;
import net.prinovan.lotm.util.ClientData.ClientMercuryFormData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * Renders the Mercury form, trapped entities and Mercury streams. A form is a
 * voxel shell: its displaced surface (ripples, spikes, and a stretch along the
 * entity's movement) is sampled on a cubic lattice, and every exposed face of a
 * solid cell is drawn as a flat-shaded quad. Trapped entities get a translucent
 * shell without motion; streams are a chain of cubes from the owner to the head.
 */
public final class MercuryFormRenderer {

    /**
     * Golden-angle spherical distribution, precomputed without java.util.Random.
     */
    private static final int SPIKES = 32;
    private static final float[][] SPIKE_DIRS = new float[SPIKES][3];
    private static final float[] SPIKE_PHASE = new float[SPIKES];
    private static final float[] SPIKE_SPEED = new float[SPIKES];

    static {
        // This is the golden angle in radians, about 2.39996. Stepping the azimuth by it, with
        // evenly spaced heights, spreads the spike directions evenly over the sphere.
        float golden = (float) (Math.PI * (3.0 - Math.sqrt(5.0)));
        for (int k = 0; k < SPIKES; k++) {
            // Heights run from 0.96875 down to -0.96875 in equal steps of 2 / 32, never reaching
            // the poles.
            float y = 1f - (k + 0.5f) * 2f / SPIKES;
            float r = (float) Math.sqrt(1f - y * y);
            SPIKE_DIRS[k][0] = Mth.cos(golden * k) * r;
            SPIKE_DIRS[k][1] = y;
            SPIKE_DIRS[k][2] = Mth.sin(golden * k) * r;
            SPIKE_PHASE[k] = k * 2.399f;          // stagger so spikes breathe out of step
            // (k * 7 % 11) takes values 0..10, so the speeds range from 6 to 11 in steps of 0.5.
            SPIKE_SPEED[k] = 6.0f + (k * 7 % 11) * 0.5f;  // 6..11 rad/s cadence per spike
        }
    }

    /**
     * Per-entity eased motion. Only touched on the render thread; pruned to
     * the live set each frame so it can't grow without bound.
     */
    private static final Map<Integer, Vec3> EASED_MOTION = new HashMap<>();

    private MercuryFormRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }

        Map<Integer, Long> forms = ClientMercuryFormData.active();
        Map<Integer, Long> trapped = ClientMercuryFormData.trapped();

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        Entity localPlayer = mc.getCameraEntity();
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Volume forms. Vertices snap to the shell lattice, colours carry the lighting.
        VertexConsumer buffer = null;
        // Entries for entities no longer in the active set are dropped here. An id that returns
        // later starts again from its current motion.
        EASED_MOTION.keySet().retainAll(forms.keySet());
        // The loop iterates over a copy, so a change to the shared map during the loop cannot
        // break the iteration.
        for (int id : new ArrayList<>(forms.keySet())) {
            Entity entity = level.getEntity(id);
            if (entity == null || !entity.isAlive()) {
                continue;
            }
            // The camera entity's own form is hidden in first person only. In third person it is
            // still drawn.
            if (entity == localPlayer && firstPerson) {
                continue;
            }
            Vec3 feet = entity.getPosition(partialTick);
            double dist = feet.distanceTo(cam);
            if (dist > 128.0) {
                continue;
            }
            float scale = ScaleTypes.BASE.getScaleData(entity).getScale(partialTick);
            float radius = 0.55f * scale;
            Vec3 centre = feet.add(0.0, radius * 0.95, 0.0);
            // The id offset puts each entity's animation out of step with the others.
            float time = (level.getGameTime() + partialTick) / 20.0f + id * 0.37f;

            // Per-tick movement, eased with a fixed rate so the shape glides
            // toward changes instead of snapping.
            Vec3 motion = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo,
                    entity.getZ() - entity.zo);
            // The first frame uses the current motion as its start, so there is no ease-in from
            // rest. After that, each frame moves 12% of the way toward the current motion.
            Vec3 eased = EASED_MOTION.getOrDefault(id, motion).lerp(motion, 0.12);
            EASED_MOTION.put(id, eased);

            if (buffer == null) {
                buffer = buffers.getBuffer(CustomRenderType.getMercury());
            }
            // Motion is divided by the entity's scale so the stretch reads the same at any size.
            // The 0.25 floor limits the gain for tiny entities: at scale 0.1 the motion is
            // multiplied by 4, not 10.
            draw(buffer, matrix, dist > 32.0 ? 5 : 7, centre, radius, radius, time, cam,
                    brightness(level, centre, partialTick), eased.scale(1.0f / Math.max(scale, 0.25f)), 1f, 255);
        }

        // Mercury streams: a chain of cubes from the owner to the stream's head.
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof MercuryEntity stream) || !stream.isAlive()) {
                continue;
            }
            Vec3 head = stream.getPosition(partialTick);
            if (head.distanceTo(cam) > 128.0) {
                continue;
            }
            if (buffer == null) {
                buffer = buffers.getBuffer(CustomRenderType.getMercury());
            }
            drawStream(buffer, matrix, stream, head, partialTick, cam, level);
        }
        if (buffer != null) {
            // The buffer is flushed only if a form or stream requested it in this frame.
            buffers.endBatch(CustomRenderType.getMercury());
        }

        // Trapped containers: the voxel shape, translucent and fixed-size (no physics).
        VertexConsumer translucent = null;
        for (int id : new ArrayList<>(trapped.keySet())) {
            Entity entity = level.getEntity(id);
            // Unlike forms, a trapped shell around the camera entity is skipped in every camera
            // mode.
            if (entity == null || !entity.isAlive() || entity == localPlayer) {
                continue;
            }
            Vec3 feet = entity.getPosition(partialTick);
            double dist = feet.distanceTo(cam);
            if (dist > 128.0) {
                continue;
            }
            float yOff = entity.getBbHeight() / 2.0f;
            Vec3 centre = feet.add(0.0, yOff, 0.0);
            float time = (level.getGameTime() + partialTick) / 20.0f + id * 0.53f;
            if (translucent == null) {
                translucent = buffers.getBuffer(CustomRenderType.getMercuryTranslucent());
            }
            // Trapped shells follow the entity's bounding box, have no motion, use 0.35 spike
            // reach and alpha 110.
            draw(translucent, matrix, dist > 32.0 ? 6 : 9, centre,
                    entity.getBbWidth() / 2.0f, yOff, time, cam,
                    brightness(level, centre, partialTick), Vec3.ZERO, 0.35f, 110);
        }
        if (translucent != null) {
            buffers.endBatch(CustomRenderType.getMercuryTranslucent());
        }

        pose.popPose();
    }


    /**
     * Draws one stream as a line of cubes from the owner's body to just above the
     * stream's head, swaying sideways and swelling in size along its length.
     * Nothing is drawn without a living owner in the same level.
     */
    private static void drawStream(VertexConsumer tube, Matrix4f pose, MercuryEntity stream,
                                   Vec3 head, float partialTick, Vec3 cam, ClientLevel level) {
        float time = (level.getGameTime() + partialTick) / 20.0f + stream.getId() * 0.71f;
        float light = brightness(level, head, partialTick);
        float scale = ScaleTypes.BASE.getScaleData(stream).getScale(partialTick);

        Vec3 tail = head.add(0.0, 0.5 * scale, 0.0);
        Entity anchor = stream.getOwner();
        // The owner must be alive and in the same level, otherwise the stream has no attachment
        // point.
        if (anchor == null || !anchor.isAlive() || anchor.level() != level) {
            return;
        }
        Vec3 attach = anchor.getPosition(partialTick).add(0.0, anchor.getBbHeight() * 0.55, 0.0);
        Vec3 offset = tail.subtract(attach);
        double span = offset.length();
        // Nothing is drawn for a stream shorter than 0.3 blocks or 160 blocks or longer. The lower
        // bound also keeps the division by span below away from zero.
        if (span <= 0.3 || span >= 160.0) {
            return;
        }
        // Two axes perpendicular to the stream for the sway.
        Vec3 dir = offset.scale(1.0 / span);
        // When the stream is within about 18 degrees of vertical, crossing it with world up would
        // give a near-zero vector. A fixed X axis is used there instead, so the sway frame never
        // degenerates.
        Vec3 across = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 along = across.cross(dir).normalize();

        // There are about three cubes per block of length, kept between 8 and 96. For example, a
        // 10-block stream uses 30 steps, giving 31 cubes because the loop includes both ends.
        int steps = Mth.clamp((int) (span * 3.0), 8, 96);
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            // Sway is zero at both ends and peaks at 0.3 blocks in the middle, so the chain stays
            // attached to the owner and to the head.
            float sag = Mth.sin(t * (float) Math.PI) * 0.3f;
            Vec3 c = attach.add(offset.scale(t))
                    .add(across.scale(sag * Mth.sin(time * 8.0f - t * 12.0f)))
                    .add(along.scale(sag * Mth.cos(time * 6.5f - t * 10.0f)));
            float pulse = Mth.sin(time * 10.0f - t * 20.0f);
            // The pulse swings the size between 0.07 and 0.14. Cubes near the owner start at 0.35
            // of full size and reach full size at t = 0.325.
            float size = (0.07f + 0.07f * pulse * pulse) * Math.min(1.0f, 0.35f + t * 2.0f) * scale;
            // Sizes snap to multiples of 0.035 with 0.035 as the minimum. For example, 0.1 rounds
            // to 0.105, so the cubes line up with a coarse grid instead of varying continuously.
            size = Math.max(Math.round(size / 0.035f) * 0.035f, 0.035f);
            cube(tube, pose, (float) c.x, (float) c.y, (float) c.z, size,
                    cam, light, i * 31 + stream.getId(), 255, null);
        }
    }

    /**
     * Entity light level in 0..1 with a readability floor (shadowed entities stay
     * visible rather than blending into the dark).
     */
    public static float brightness(ClientLevel level, Vec3 pos, float partialTick) {
        int packed = LevelRenderer.getLightColor(level, BlockPos.containing(pos));
        // The packed light value holds the block light in bits 4..7 and the sky light in bits
        // 20..23, each 0..15. Full light gives 0.3 + 0.7 = 1.0, and total darkness still gives
        // 0.3.
        float block = ((packed >> 4) & 0xF) / 15.0f;
        float sky = ((packed >> 20) & 0xF) / 15.0f * level.getSkyDarken(partialTick);
        return 0.3f + 0.7f * Math.max(block, sky);
    }

    /**
     * Draw the Mercury shell into {@code buffer}: sample the displaced surface on
     * a voxel lattice, find the occupied cells once, and emit one flat-shaded quad
     * per exposed face of every solid cell. {@code spikes} scales spike reach
     * (1 = full, 0.35 = trapped).
     *
     * @param motion   the entity's eased per-tick movement, scaled by its size;
     *                 the shell stretches along it and trails behind
     */
    private static void draw(VertexConsumer buffer, Matrix4f pose, int subdiv, Vec3 centre,
                             float radiusX, float radiusY, float time, Vec3 cam,
                             float light, Vec3 motion, float spikes, int alpha) {
        // Movement in entity-local space (up = +Y): the shell stretches along it,
        // thins across it, and is shifted back by a speed-dependent lag.
        float speed = (float) Math.min(1.0, motion.length() / 0.35);
        float cx = 0f, cy = 0f, cz = 0f;
        if (speed > 0.01f) {
            Vec3 dir = motion.normalize();
            cx = (float) dir.x;
            cy = (float) dir.y;
            cz = (float) dir.z;
        }
        // At full speed the shell is 1.7 times as long, and the lag shifts it back by 0.35 of the
        // radius.
        float stretch = 1.0f + 0.7f * speed;
        float lag = 0.35f * speed * radiusX;

        // Per-spike tables: directions turned by a slow yaw and tilt, and the
        // current spike lengths.
        float yaw = time * 0.6f;
        float lean = Mth.sin(time * 0.4f) * 0.5f;
        float cosY = Mth.cos(yaw), sinY = Mth.sin(yaw);
        float cosT = Mth.cos(lean), sinT = Mth.sin(lean);

        float[][] sd = new float[SPIKES][3];
        float[] sl = new float[SPIKES];
        for (int s = 0; s < SPIKES; ++s) {
            float dx = SPIKE_DIRS[s][0], dy = SPIKE_DIRS[s][1], dz = SPIKE_DIRS[s][2];
            float rx = dx * cosY + dz * sinY, rz = -dx * sinY + dz * cosY;
            dx = rx; dz = rz;
            float ry = dy * cosT - dz * sinT, finalDz = dy * sinT + dz * cosT;
            dy = ry; dz = finalDz;

            float wave = Mth.sin(time * SPIKE_SPEED[s] + SPIKE_PHASE[s]);
            // Spikes push out up to 0.75 of the radius while the wave is positive, and dip in by
            // only 0.12 while it is negative.
            sl[s] = (wave > 0f ? 0.75f * wave : 0.12f * wave) * spikes;

            sd[s][0] = dx; sd[s][1] = dy; sd[s][2] = dz;
        }

        // Shell quantization cell. The lattice bounds come from the same stretched
        // shape the field samples, widened vertically by the squash.
        float cell = radiusX / subdiv;
        // For a form, radiusY equals radiusX, so these factors are 0.95 and 0.85 and squash is 1.
        // Only trapped shells taller than they are wide widen the Y range.
        float yTop = radiusY / radiusX * 0.95f, yBottom = radiusY / radiusX * 0.85f;
        float squash = Math.max(1f, Math.max(yTop, yBottom));
        float lenAhead = radiusX * 1.8f * stretch - lag;
        float lenBehind = radiusX * 3.2f * stretch + lag;
        // The radius across the motion shrinks by sqrt(stretch), matching the thinning applied per
        // sample. For example, stretch 1.7 gives about 0.77 of the resting width.
        float rad = radiusX * 1.8f / (float) Math.sqrt(stretch);
        float reach = Math.max(lenAhead, lenBehind);
        int[] origin = new int[3];
        int[] dims = new int[3];
        float[] axisDir = new float[] { cx, cy, cz };
        for (int axis = 0; axis < 3; ++axis) {
            float minCoord = Math.min(lenAhead * axisDir[axis], -lenBehind * axisDir[axis]) - rad;
            float maxCoord = Math.max(lenAhead * axisDir[axis], -lenBehind * axisDir[axis]) + rad;
            if (axis == 1) {
                minCoord *= squash;
                maxCoord *= squash;
            }
            origin[axis] = Mth.floor(minCoord / cell);
            // The +1 makes the range inclusive of both end cells, so the outermost sample layer is
            // never cut off.
            dims[axis] = Mth.ceil(maxCoord / cell) - origin[axis] + 1;
        }
        int gx = dims[0], gy = dims[1], gz = dims[2];
        // Cells are laid out as (i * gy + j) * gz + kk. solidAt and the emit loop must index the
        // same way.
        boolean[] solid = new boolean[gx * gy * gz];
        for (int i = 0; i < gx; ++i) {
            float wx = (i + origin[0]) * cell;
            for (int j = 0; j < gy; ++j) {
                float wy0 = (j + origin[1]) * cell;
                // The lattice Y was widened by squash. This divides by the top or bottom factor to
                // get back to the shape's own units, so a shell taller than it is wide fills its
                // height.
                float wy = wy0 / (wy0 < 0f ? yBottom : yTop); // undo the squash
                for (int kk = 0; kk < gz; ++kk) {
                    float wz = (kk + origin[2]) * cell;

                    // Thin the point across the movement and compress it along
                    // it, offset by the lag, before sampling the surface.
                    float u0 = wx, u1 = wy, u2 = wz;
                    if (speed > 0.01f) {
                        float proj = u0 * cx + u1 * cy + u2 * cz + lag;
                        float px = u0 - cx * (proj - lag);
                        float py = u1 - cy * (proj - lag);
                        float pz = u2 - cz * (proj - lag);
                        float thin = (float) Math.sqrt(stretch);
                        u0 = px * thin + cx * proj / stretch;
                        u1 = py * thin + cy * proj / stretch;
                        u2 = pz * thin + cz * proj / stretch;
                    }
                    float r = Mth.sqrt(u0 * u0 + u1 * u1 + u2 * u2);

                    boolean blob;
                    // Anything inside 0.6 of the radius is always inside the surface because of
                    // the clamp in surface, so sampling is skipped. Anything beyond reach is
                    // treated as empty without sampling.
                    if (r < radiusX * 0.6f) {
                        blob = true;
                    } else if (r > reach) {
                        blob = false;
                    } else {
                        float limit = radiusX * surface(u0 / r, u1 / r, u2 / r, time,
                                sd, sl, speed, cx, cy, cz);
                        blob = r <= limit;
                    }
                    solid[(i * gy + j) * gz + kk] = blob;
                }
            }
        }

        // Emit every solid cell with at least one exposed face, drawing only the
        // exposed faces.
        float h = cell / 2f;
        boolean[] open = new boolean[6];
        for (int i = 0; i < gx; ++i) {
            for (int j = 0; j < gy; ++j) {
                for (int kk = 0; kk < gz; ++kk) {
                    if (!solid[(i * gy + j) * gz + kk]) {
                        continue;
                    }
                    // The order +X, -X, +Y, -Y, +Z, -Z must match the face numbering in cube,
                    // where f / 2 is the axis and an even f is the positive side. Cells outside
                    // the lattice count as empty, so faces on the lattice edge are drawn.
                    open[0] = !solidAt(solid, i + 1, j, kk, gx, gy, gz);
                    open[1] = !solidAt(solid, i - 1, j, kk, gx, gy, gz);
                    open[2] = !solidAt(solid, i, j + 1, kk, gx, gy, gz);
                    open[3] = !solidAt(solid, i, j - 1, kk, gx, gy, gz);
                    open[4] = !solidAt(solid, i, j, kk + 1, gx, gy, gz);
                    open[5] = !solidAt(solid, i, j, kk - 1, gx, gy, gz);
                    if (open[0] || open[1] || open[2] || open[3] || open[4] || open[5]) {
                        int cellX = i + origin[0];
                        int cellY = j + origin[1];
                        int cellZ = kk + origin[2];
                        // The seed is derived only from the integer cell coordinates. Each lattice
                        // cell therefore keeps the same shading variation from frame to frame
                        // while the shape moves through it.
                        cube(buffer, pose, (float) centre.x + cellX * cell, (float) centre.y + cellY * cell,
                                (float) centre.z + cellZ * cell, h, cam, light,
                                cellX * 73856093 ^ cellY * 19349663 ^ cellZ * 83492791, alpha, open);
                    }
                }
            }
        }
    }

    private static boolean solidAt(boolean[] solid, int x, int y, int z, int gx, int gy, int gz) {
        return x >= 0 && y >= 0 && z >= 0 && x < gx && y < gy && z < gz
                && solid[(x * gy + y) * gz + z];
    }

    /**
     * Emit the cube's faces; when {@code open} is given, only the faces marked open.
     */
    private static void cube(VertexConsumer buffer, Matrix4f pose, float cx, float cy, float cz, float s,
                             Vec3 cam, float faceL, int seed, int alpha, @Nullable boolean[] open) {
        // Per-cube brightness variation from the seed keeps each cube distinguishable.
        int mix = seed * 668265261;
        // Two seed bits pick one of four tints: 0.84, 0.92, 1.00 or 1.08.
        float vary = 0.84f + 0.08f * ((mix >>> 15) & 3);

        // View direction from the cube centre, shared by all faces.
        float vx = (float) cam.x - cx, vy = (float) cam.y - cy, vz = (float) cam.z - cz;
        float[][] corners = new float[4][3];
        for (int f = 0; f < 6; ++f) {
            if (open != null && !open[f]) {
                continue;
            }
            int axis = f / 2;
            float sign = f % 2 == 0 ? 1f : -1f;
            int col = shade(axis == 0 ? sign : 0f, axis == 1 ? sign : 0f, axis == 2 ? sign : 0f,
                    vx, vy, vz, faceL * vary);
            int faceR = (col >> 16) & 255;
            int faceG = (col >> 8) & 255;
            int faceB = col & 255;
            for (int corner = 0; corner < 4; ++corner) {
                float[] point = corners[corner];
                point[axis] = sign * s;
                // The corners go around the face in order (-,-), (+,-), (+,+), (-,+) on the two
                // other axes. The triangles 0-1-2 and 0-2-3 below depend on that order to cover
                // the quad.
                point[(axis + 1) % 3] = (corner == 1 || corner == 2) ? s : -s;
                point[(axis + 2) % 3] = corner >= 2 ? s : -s;
            }
            for (int vertex : new int[] { 0, 1, 2, 0, 2, 3 }) {
                buffer.addVertex(pose, cx + corners[vertex][0], cy + corners[vertex][1], cz + corners[vertex][2])
                        .setColor(faceR, faceG, faceB, alpha);
            }
        }
    }

    /**
     * Shell radius scale at a UNIT direction: low ripples plus sharp spike lobes,
     * flattened ahead of the movement and drawn out into a tail behind it,
     * clamped to 0.6..3.2.
     */
    private static float surface(float nx, float ny, float nz, float t, float[][] sd,
                                 float[] sl, float speed, float cx, float cy, float cz) {
        float m = 0.05f * Mth.sin(6f * nx + t * 5f) * Mth.sin(6f * nz + t * 4.3f)
                + 0.04f * Mth.sin(8f * ny - t * 6f);
        for (int s = 0; s < SPIKES; ++s) {
            float d = nx * sd[s][0] + ny * sd[s][1] + nz * sd[s][2];
            if (d > 0.9f) {
                // Five squarings raise d to the 32nd power, so a lobe is sharp. At d = 0.9 it
                // reaches about 0.034 of the spike length, and at d = 1 it reaches the full
                // length. The d > 0.9 test drops the rest, where the value is already negligible.
                float importance = d * d;
                importance *= importance;
                importance *= importance;
                importance *= importance;
                importance *= importance;
                importance *= importance;
                m += sl[s] * importance;
            }
        }
        if (speed > 0.01f) {
            float along = nx * cx + ny * cy + nz * cz; // +1 ahead of travel, -1 behind
            // The ripple and spike term grows behind the travel direction and shrinks ahead of it.
            // The factor is floored at 0.1 so the sign of m never flips ahead of the travel.
            m *= Math.max(0.1f, 1f + speed * (-along) * 1.4f);
            if (along > 0f) {
                m -= 0.4f * speed * along;            // ahead: flattened
            } else {
                m += 1.8f * speed * (float) Math.pow(-along, 2.2); // behind: drawn out into a tail
            }
        }
        // The clamp keeps the radius between 0.6 and 3.2 times radiusX. The solid-core test in
        // draw relies on that 0.6 lower bound.
        return Mth.clamp(1f + m, 0.6f, 3.2f);
    }

    /**
     * Lighting model for the form's surface. The view direction is reflected about
     * the face normal: reflections pointing up take a bright pale wash, reflections
     * pointing down go dark. A fresnel rim and a specular highlight toward a fixed
     * key light complete it.
     *
     * @return packed 0xRRGGBB before vertex alpha
     */
    public static int shade(float nx, float ny, float nz, float vx, float vy, float vz, float light) {
        float vl = Mth.sqrt(vx * vx + vy * vy + vz * vz);
        vx /= vl; vy /= vl; vz /= vl;

        // The dot product is clamped at zero, so faces turned away from the camera reflect as if
        // seen edge-on instead of flipping the reflection.
        float ndv = Math.max(0f, nx * vx + ny * vy + nz * vz);
        float scale = 2f * ndv;
        float rx = scale * nx - vx;
        float ry = scale * ny - vy;
        float rz = scale * nz - vz;
        float r, g, b;
        if (ry >= 0f) {
            float reflect = (float) Math.pow(ry, 0.6); // up: bright pale wash
            r = Mth.lerp(reflect, 0.60f, 0.95f);
            g = Mth.lerp(reflect, 0.63f, 0.97f);
            b = Mth.lerp(reflect, 0.68f, 1.00f);
        } else {
            float reflect = (float) Math.pow(-ry, 0.5);
            r = Mth.lerp(reflect, 0.60f, 0.1f);
            g = Mth.lerp(reflect, 0.63f, 0.1f);
            b = Mth.lerp(reflect, 0.68f, 0.12f);
        }

        // fresnel rim + specular highlight toward the key light
        float rim = 1f - ndv;
        // The rim factor runs from 0.55 on a face seen head-on to 1.0 at a grazing angle.
        float fres = 0.55f + 0.45f * rim * rim * rim;
        float lx = -0.4f, ly = 0.85f, lz = 0.35f; // fixed key light
        float ll = Mth.sqrt(lx * lx + ly * ly + lz * lz);
        float spec = Math.max(0f, (rx * lx + ry * ly + rz * lz) / ll);
        float highlight = (float) (Math.pow(spec, 60.0) * 1.2 + Math.pow(spec, 8.0) * 0.15);

        r = Mth.clamp((r * fres + highlight) * light, 0f, 1f);
        g = Mth.clamp((g * fres + highlight) * light, 0f, 1f);
        b = Mth.clamp((b * fres + highlight) * light, 0f, 1f);
        // Each channel was clamped to 0..1 above, so each stays within 0..255 and cannot spill
        // into its neighbour.
        return ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | (int) (b * 255f);
    }

    /**
     * Unit icosphere: per-vertex normals and triangle indices, subdivided
     * {@code depth} times.
     */
    record Mesh(float[] normals, int[] triangles) {
        static Mesh icosphere(int depth) {
            // This is the golden ratio. These 12 points, once normalized, are the vertices of a
            // regular icosahedron.
            float t = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
            List<float[]> v = new ArrayList<>();
            for (float[] p : new float[][]{
                    { -1, t, 0 }, {1, t, 0}, { -1, -t, 0 }, {1, -t, 0},
                    { 0, -1, t }, {0, 1, t}, { 0, -1, -t }, {0, 1, -t},
                    { t, 0, -1 }, {t, 0, 1}, { -t, 0, -1 }, {-t, 0, 1}}) {
                v.add(normalize(p));
            }
            List<int[]> f = new ArrayList<>(List.of(
                    new int[]{0,11,5}, new int[]{0,5,1}, new int[]{0,1,7}, new int[]{0,7,10},
                    new int[]{0,10,11}, new int[]{1,5,9}, new int[]{5,11,4}, new int[]{11,10,2},
                    new int[]{10,7,6}, new int[]{7,1,8}, new int[]{3,9,4}, new int[]{3,4,2},
                    new int[]{3,2,6}, new int[]{3,6,8}, new int[]{3,8,9}, new int[]{4,9,5},
                    new int[]{2,4,11}, new int[]{6,2,10}, new int[]{8,6,7}, new int[]{9,8,1}));
            for (int i = 0; i < depth; ++i) {
                Map<Long, Integer> mids = new HashMap<>();
                List<int[]> next = new ArrayList<>();
                for (int[] tri : f) {
                    int a = midpoint(v, mids, tri[0], tri[1]), b = midpoint(v, mids, tri[1], tri[2]),
                            c = midpoint(v, mids, tri[2], tri[0]);
                    // Each pass splits every triangle into four, giving 20 × 4^depth triangles.
                    // All new vertices are pushed back onto the unit sphere.
                    next.add(new int[]{ tri[0], a, c });
                    next.add(new int[]{ tri[1], b, a });
                    next.add(new int[]{ tri[2], c, b });
                    next.add(new int[]{ a, b, c });
                }
                f = next;
            }
            float[] normals = new float[v.size() * 3];
            for (int i = 0; i < v.size(); ++i) {
                System.arraycopy(v.get(i), 0, normals, i * 3, 3);
            }
            int[] triangles = new int[f.size() * 3];
            for (int i = 0; i < f.size(); ++i) {
                triangles[i * 3] = f.get(i)[0];
                triangles[i * 3 + 1] = f.get(i)[1];
                triangles[i * 3 + 2] = f.get(i)[2];
            }
            return new Mesh(normals, triangles);
        }

        private static int midpoint(List<float[]> v, Map<Long, Integer> mids, int i, int j) {
            // The smaller index goes in the high half of the key, so the edge (i, j) and the edge
            // (j, i) share one midpoint. Neighbouring triangles therefore reuse the vertex.
            long key = ((long) Math.min(i, j) << 32) | Math.max(i, j);
            Integer hit = mids.get(key);
            if (hit != null) {
                return hit;
            }
            float[] a = v.get(i), b = v.get(j);
            v.add(normalize(new float[]{(a[0] + b[0]) / 2f, (a[1] + b[1]) / 2f, (a[2] + b[2]) / 2f}));
            mids.put(key, v.size() - 1);
            return v.size() - 1;
        }

        private static float[] normalize(float[] v) {
            float len = Mth.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            return new float[]{ v[0] / len, v[1] / len, v[2] / len };
        }
    }
}
