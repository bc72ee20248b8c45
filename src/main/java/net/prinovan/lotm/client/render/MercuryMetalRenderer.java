/*
 * Draws mercury shapes as blocky metal: a cage around a MercuryCageEntity, and a rapier for any
 * entity. Both start by making a Metal through metal(), which fixes the buffer, pose matrix,
 * entity and camera positions, sampled brightness and a per-entity clock for the whole draw. Every
 * shape is then laid down as cube() calls, either directly or through bar(), which lines a segment
 * with touching cubes. Parts appear in timed stages, each scaled by grown() from the age in ticks,
 * and all positions are relative to the entity's interpolated position.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.MercuryCageEntity;
import net.prinovan.lotm.init.CustomRenderType;

import org.joml.Matrix4f;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * mercury that acts like metal: rectangular bars made of chunky cubes instead of
 * rounded drops, metallic face shading, and cubes that swell as a wave passes along them
 */
public final class MercuryMetalRenderer {
    private MercuryMetalRenderer() {}

    public static void cage(MercuryCageEntity cage, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        // sizes follow the Pehkui base scale, so at scale 1 the cage is 1.1 wide and 0.9 tall;
        // bars never get thinner than 0.03, even when scaled down.
        float scale = ScaleTypes.BASE.getScaleData(cage).getScale(partialTick);
        float half = 0.55f * scale;
        float height = 0.9f * scale;
        float age = cage.tickCount + partialTick;
        Metal metal = metal(cage, partialTick, poseStack, buffers, new Vec3(0, height / 2f, 0));
        float bar = Math.max(0.03f, 0.03f * scale);

        // upright bars around the four sides spring up one after another
        for (int i = 0; i < 16; i++) {
            // i % 4 picks one of four posts per side at -half, -half/2, 0 or half/2, and i / 4
            // picks the side; each side starts at its own corner, so the 16 posts cover all four
            // corners exactly once.
            float z = -half + (i % 4) * half / 2f;
            float x = switch (i / 4) {
                case 0 -> z;
                case 1 -> half;
                case 2 -> -z;
                default -> -half;
            };
            // z is reassigned only after x has read the along-side offset.
            z = switch (i / 4) {
                case 0 -> -half;
                case 1 -> z;
                case 2 -> half;
                default -> -z;
            };
            // post i starts at age i*10/16, so posts begin 0.625 ticks apart, the last at 9.375,
            // and each rises over 6 ticks.
            float growth = grown(age, i * 10 / 16f, 6f);
            metal.bar(x, 0, z, 0, height * growth, 0, bar, i, true);
        }
        // three rings of bars at floor, middle and roof height
        float[] levels = {bar, height / 2f, height};
        for (int level = 0; level < levels.length; level++) {
            float y = levels[level];
            // rings start at ages 10, 11 and 12; each of a ring's four sides grows from its own
            // corner, going round the square.
            float grown = grown(age, 10 + level, 6f);
            metal.bar(-half, y, -half, half * 2 * grown, 0, 0, bar, 20 + level * 4, false);
            metal.bar(half, y, -half, 0, 0, half * 2 * grown, bar, 21 + level * 4, false);
            metal.bar(half, y, half, -half * 2 * grown, 0, 0, bar, 22 + level * 4, false);
            metal.bar(-half, y, half, 0, 0, -half * 2 * grown, bar, 23 + level * 4, false);
        }
        // roof and floor gratings
        for (int i = 1; i < 4; i++) {
            // i runs 1..3, so grating bars sit at -half/2, 0 and half/2, inside the rings; the
            // roof grating starts at 13, a tick after the roof ring.
            float z = -half + i * half / 2f;
            float roof = grown(age, 13, 6f);
            float floor = grown(age, 10, 6f);
            metal.bar(-half, height, z, half * 2 * roof, 0, 0, bar * 0.85f, 40 + i, false);
            metal.bar(z, height, -half, 0, 0, half * 2 * roof, bar * 0.85f, 44 + i, false);
            metal.bar(-half, bar, z, half * 2 * floor, 0, 0, bar * 0.85f, 48 + i, false);
            metal.bar(z, bar, -half, 0, 0, half * 2 * floor, bar * 0.85f, 52 + i, false);
        }
    }

    /** rapier: a slim chunky blade growing forward from the hand as it ages */
    public static void rapier(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                               Vec3 origin, Vec3 dir, float length, float age) {
        // a horizontal perpendicular for the crossguard, falling back to x when pointing straight up or down
        Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
        // metal() adds this light point to the entity position, so origin and every position below
        // are relative to the entity.
        Metal metal = metal(entity, partialTick, poseStack, buffers, origin.add(dir.scale(length / 2)));
        // at length 1.5 the unit is 1, so every part scales with the blade.
        float unit = length / 1.5f;
        // formation bead at the hand
        float bead = Mth.clamp(age / 8f, 0, 1) * (1 - Mth.clamp((age - 20f) / 10f, 0, 1));
        if (bead > 0.05f) {
            Vec3 speck = origin.add(dir.scale(unit * 0.5f));
            float core = 0.07f * unit * bead;
            // snapping to multiples of 0.02 grows the bead in steps; at unit 1 a full bead gives
            // 0.07 / 0.02 = 3.5, rounded to 4, so 0.08, while a faint bead rounds to 0 and is
            // skipped.
            core = Math.round(core / 0.02f) * 0.02f;
            if (core > 0) {
                metal.cube((float) speck.x, (float) speck.y, (float) speck.z, core, 7);
                for (int i = 0; i < 6; i++) {
                    int axis = i / 2;
                    float s = i % 2 == 0 ? 1 : -1;
                    metal.cube((float) speck.x + (axis == 0 ? s * core * 1.6f : 0),
                            (float) speck.y + (axis == 1 ? s * core * 1.6f : 0),
                            (float) speck.z + (axis == 2 ? s * core * 1.6f : 0), core * 0.6f, 8 + i);
                }
            }
        }
        // slim long blade, tapering steeply to the tip
        float spread = Mth.clamp((age - 8f) / 16f, 0, 1);
        if (spread > 0) {
            float step = 0.045f * unit;
            // the blade extends over ages 8..24; at full spread n = 1.5 / 0.045, about 33 cubes,
            // whatever the length.
            int n = Math.max(1, (int) (length * spread / step));
            for (int i = 0; i < n; i++) {
                // t is measured against the full blade, so a cube keeps its size as the blade
                // extends; at unit 1, core goes from 4 steps of 0.012 (0.048) at the hand to the
                // 0.012 floor at the tip.
                float t = i / (length / step);
                float core = Math.max(0.012f, Math.round(0.05f * unit * (1 - t * 0.65f) / 0.012f) * 0.012f);
                Vec3 c = origin.add(dir.scale((i + 0.5f) * step));
                metal.cube((float) c.x, (float) c.y, (float) c.z, metal.swollen(core, i, 0), 100 + i);
            }
        }
        // small wide crossguard perpendicular to the thrust
        float guard = grown(age, 22f, 4f);
        if (guard > 0) {
            // w is half the guard width; starting w to one side and spanning 2w keeps the guard
            // centred on the hand.
            float w = 0.35f * unit * guard;
            Vec3 a = origin.subtract(side.scale(w));
            Vec3 b = side.scale(2 * w);
            metal.bar((float) a.x, (float) a.y, (float) a.z, (float) b.x, (float) b.y, (float) b.z, 0.04f * unit, 200, false);
        }
        // grip and pommel behind the hand
        float handle = grown(age, 26f, 3f);
        if (handle > 0) {
            Vec3 grip = dir.scale(-0.42f * unit * handle);
            metal.bar((float) origin.x, (float) origin.y, (float) origin.z,
                    (float) grip.x, (float) grip.y, (float) grip.z, 0.032f * unit, 210, false);
        }
        // the pommel sits just past the full 0.42-unit grip and swells over ages 28..31.
        if (age >= 28f) {
            Vec3 pommel = origin.add(dir.scale(-0.47f * unit));
            metal.cube((float) pommel.x, (float) pommel.y, (float) pommel.z, 0.06f * unit * grown(age, 28f, 3f), 220);
        }
    }

    /** 0..1 growth between start and start+span, clamped */
    private static float grown(float age, float start, float span) {
        // e.g. age 13, start 10, span 6 gives 0.5.
        return Mth.clamp((age - start) / span, 0f, 1f);
    }

    private static Metal metal(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, Vec3 lightPoint) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = (ClientLevel) entity.level();
        Vec3 origin = entity.getPosition(partialTick);
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        // the id offset keeps separate entities swelling out of step.
        float time = (level.getGameTime() + partialTick) / 20f + entity.getId() * 0.37f;
        return new Metal(buffers.getBuffer(CustomRenderType.getMercury()), poseStack.last().pose(),
                origin, cam, MercuryFormRenderer.brightness(level, origin.add(lightPoint), partialTick), time);
    }

    private record Metal(VertexConsumer buffer, Matrix4f pose, Vec3 origin, Vec3 cam, float light, float time) {

        /** chunky bar from a point along a direction */
        void bar(float x, float y, float z, float dx, float dy, float dz, float core, int seed, boolean animate) {
            float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // bars with zero growth fall under this limit and draw nothing.
            if (length < 1e-3f) return;
            // each cube is 2 core wide, so neighbours roughly touch; length 1.1 with core 0.03
            // gives 18 cubes at the midpoints of 18 equal segments.
            int n = Math.max(1, Math.round(length / (core * 2)));
            for (int i = 0; i < n; i++) {
                float t = (i + 0.5f) / n;
                // non-animated bars shift the wave by seed * 3, so bars of one ring don't swell
                // together.
                cube(x + dx * t, y + dy * t, z + dz * t, swollen(core, animate ? i : i + seed * 3, seed), seed * 131 + i);
            }
        }

        /** a swelling wave that travels along the cubes as `time` advances */
        float swollen(float core, int i, int seed) {
            // neighbouring cubes are 0.8 rad apart and the phase gains 5 rad per second, so crests
            // move toward lower indices at about 6.25 cubes a second.
            float surge = Mth.sin(time * 5f + i * 0.8f + seed * 1.7f);
            return surge > 0.92f ? core * 1.5f : surge > 0.7f ? core * 1.25f : core;
        }

        /**
         * chunky cube: six faces, each one flat metallic tone and lighting,
         * so the cube never reads as a soft blob
         */
        void cube(float x, float y, float z, float half, int seed) {
            int perm = seed * 0x27d4eb2d;
            // bits 15 and 16 of the wrapped product pick a facet of 0.84, 0.92, 1.00 or 1.08 per
            // cube.
            float facet = 0.84f + 0.08f * ((perm >>> 15) & 3);
            // d points from the cube centre to the camera, in the same entity-relative space as
            // the cube.
            float dx = (float) (cam.x - origin.x) - x;
            float dy = (float) (cam.y - origin.y) - y;
            float dz = (float) (cam.z - origin.z) - z;
            float[][] p = new float[4][3];
            for (int f = 0; f < 6; f++) {
                int axis = f / 2;
                float side = f % 2 == 0 ? 1 : -1;
                int rgb = MercuryFormRenderer.shade(axis == 0 ? side : 0, axis == 1 ? side : 0, axis == 2 ? side : 0,
                        dx, dy, dz, light * facet);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                for (int i = 0; i < 4; i++) {
                    float[] v = p[i];
                    // the face sits at side*half on its axis while the other two axes walk the
                    // corners (-,-), (+,-), (+,+), (-,+).
                    v[axis] = side * half;
                    v[(axis + 1) % 3] = i == 1 || i == 2 ? half : -half;
                    v[(axis + 2) % 3] = i >= 2 ? half : -half;
                }
                // two triangles per face, 36 vertices per cube.
                for (int vi : new int[]{0, 1, 2, 0, 2, 3}) {
                    buffer.addVertex(pose, x + p[vi][0], y + p[vi][1], z + p[vi][2]).setColor(r, g, b, 255);
                }
            }
        }
    }
}
