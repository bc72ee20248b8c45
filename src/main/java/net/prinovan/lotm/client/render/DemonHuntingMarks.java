/*
 * Keeps client-side marks at world positions and draws each one as a camera-facing quad that fades
 * out over 6000 game ticks. add looks up the entity, tries to find the UV rectangle of its head's
 * front face through findFace, ignores positions within 5 blocks of an existing mark and appends a
 * Mark. The deque is capped at 4000 entries by dropping the oldest. render removes expired marks
 * from the front, groups marks within 128 blocks by texture and emits their quads through draw and
 * vertex. MARKS is appended only in add, so it stays in birth order, and the front-only expiry in
 * render relies on that order.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntToDoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Billboards an entity's head face at a marked spot, fading out over time. Gecko mobs show their head face,
 * vanilla heads show their own texture, anything else gets a colored dot.
 */
@OnlyIn(Dist.CLIENT)
public final class DemonHuntingMarks {

    /**
     * The fallback texture for entities with no resolvable head face; it is always drawn with the
     * full 0..1 UV range.
     */
    private static final ResourceLocation DOT = ResourceLocation.fromNamespaceAndPath("lotm",
            "textures/particle/fx/glow.png");

    /** UV window on the mob's skin that is its head (v1 down, u1 right). */
    private record Face(ResourceLocation texture, float u0, float v0, float u1, float v1) {
    }

    /**
     * half is half the quad's side length in blocks. rgb is the vertex tint, with 0xFFFFFF leaving
     * a head texture unchanged. born is the level game time when the mark was created.
     */
    private record Mark(Vec3 at, float half, Face face, int rgb, long born) {
    }

    /**
     * Oldest mark at the head, newest at the tail.
     */
    private static final Deque<Mark> MARKS = new ArrayDeque<>();

    private DemonHuntingMarks() {
    }

    /**
     * The entity id may not resolve on this client; in that case the width defaults to 0.6 and the
     * dot fallback is used. sequence only affects the dot's colour and size.
     */
    public static void add(int entityId, double x, double y, double z, int sequence) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        Entity entity = level.getEntity(entityId);
        Face face = entity instanceof LivingEntity living ? findFace(living) : null;
        Vec3 at = new Vec3(x, y, z);
        for (Mark mark : MARKS) {
            // 25 is 5 squared, so this compares squared distances without taking a root.
            if (mark.at().distanceToSqr(at) < 25.0) {
                return; // a mark already exists within 5 blocks
            }
        }
        float width = entity != null ? entity.getBbWidth() : 0.6F;
        long now = level.getGameTime();
        if (face != null) {
            // A head mark's half-size is 0.45 times the entity width, clamped to 0.2..1.6; a width
            // of 0.6 gives 0.27.
            MARKS.addLast(new Mark(at, Mth.clamp(width * 0.45F, 0.2F, 1.6F), face, 0xFFFFFF, now));
        } else {
            // Sequence 9 or higher gives strength 0 (pale 0xFFDCDC), and sequence 0 or lower gives
            // 1 (deep red, green and blue 12). Sequence 5 gives 4/9, so g = 122.2 + 5.3 → 127 and
            // rgb 0xFF7F7F. With width 0.6 that mark's half-size is 0.24 * 0.978 ≈ 0.235.
            float strength = Mth.clamp((9 - sequence) / 9.0F, 0.0F, 1.0F);
            int g = (int) (220.0F * (1.0F - strength) + 12.0F * strength);
            int rgb = 0xFF0000 | (g << 8) | g;
            MARKS.addLast(new Mark(at, Mth.clamp(width * 0.4F, 0.2F, 1.2F) * (0.8F + 0.4F * strength),
                    new Face(DOT, 0, 0, 1, 1), rgb, now));
        }
        // Once the cap is exceeded, the oldest marks are dropped first.
        while (MARKS.size() > 4000) {
            MARKS.removeFirst();
        }
    }

    public static void clear() {
        MARKS.clear();
    }

    @Nullable
    private static Face findFace(LivingEntity entity) {
        // Any failure in the lookup, including a failed cast below, yields null, so the caller
        // falls back to the dot.
        try {
            EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            // The GeckoLib path resolves the baked model this renderer would use for the entity
            // and reads its head bone's north-facing quad.
            if (renderer instanceof GeoEntityRenderer geo) {
                GeoModel model = geo.getGeoModel();
                BakedGeoModel baked = model.getBakedModel(model.getModelResource((GeoAnimatable) entity, geo));
                float[] uv = geoFace(baked);
                return uv == null ? null : new Face(geo.getTextureLocation(entity), uv[0], uv[1], uv[2], uv[3]);
            }
            if (!(renderer instanceof LivingEntityRenderer living)) {
                return null;
            }
            EntityModel model = living.getModel();
            // A HeadedModel exposes its head directly; a HierarchicalModel is searched from its
            // root for a part named "head"; any other model has no head.
            ModelPart head = model instanceof HeadedModel headed ? headed.getHead()
                    : model instanceof HierarchicalModel hierarchical ? findHead(hierarchical.root()) : null;
            float[] uv = head == null ? null : partFace(head);
            return uv == null ? null : new Face(renderer.getTextureLocation(entity), uv[0], uv[1], uv[2], uv[3]);
        } catch (Throwable ignored) {
            return null; // exotic renderer/model variants just get the dot fallback
        }
    }

    /** Depth-first search for a child part named "head". */
    @Nullable
    private static ModelPart findHead(ModelPart part) {
        // A direct child named "head" is preferred before descending into any child.
        ModelPart head = part.children.get("head");
        if (head != null) {
            return head;
        }
        for (ModelPart child : part.children.values()) {
            ModelPart found = findHead(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * UV bounds of the largest head polygon facing -Z.
     */
    @Nullable
    private static float[] partFace(ModelPart head) {
        float[] best = null;
        float bestArea = 0;
        for (ModelPart.Cube cube : head.cubes) {
            for (ModelPart.Polygon polygon : cube.polygons) {
                // Only polygons whose normal points almost straight along -Z (z of -0.9 or lower)
                // count. The strict comparison below keeps the first polygon on ties, and since
                // bestArea starts at 0, zero-area polygons are never chosen.
                if (polygon.normal.z() > -0.9F) {
                    continue;
                }
                float[] uv = bounds(polygon.vertices.length, i -> polygon.vertices[i].u, i -> polygon.vertices[i].v);
                float area = (uv[2] - uv[0]) * (uv[3] - uv[1]);
                if (area > bestArea) {
                    bestArea = area;
                    best = uv;
                }
            }
        }
        return best;
    }

    @Nullable
    private static float[] geoFace(BakedGeoModel model) {
        // Bones named exactly "head" anywhere in the tree win over loose matches; the loose pass
        // accepts any bone whose name contains "head" and that has at least one cube.
        GeoBone head = null;
        for (GeoBone bone : model.topLevelBones()) {
            head = findHeadBone(bone, true);
            if (head != null) {
                break;
            }
        }
        if (head == null) {
            for (GeoBone bone : model.topLevelBones()) {
                head = findHeadBone(bone, false);
                if (head != null) {
                    break;
                }
            }
        }
        if (head == null) {
            return null;
        }
        float[] best = null;
        float bestArea = 0;
        for (GeoCube cube : head.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                // Null quads and quads not facing north are skipped; the largest-area quad wins,
                // as in partFace.
                if (quad == null || quad.direction() != Direction.NORTH) {
                    continue;
                }
                GeoVertex[] vertices = quad.vertices();
                float[] uv = bounds(vertices.length, i -> vertices[i].texU(), i -> vertices[i].texV());
                float area = (uv[2] - uv[0]) * (uv[3] - uv[1]);
                if (area > bestArea) {
                    bestArea = area;
                    best = uv;
                }
            }
        }
        return best;
    }

    @Nullable
    private static GeoBone findHeadBone(GeoBone bone, boolean exact) {
        String name = bone.getName().toLowerCase(Locale.ROOT);
        // The ternary binds first, so the cube check only applies to the loose match.
        if (exact ? name.equals("head") : name.contains("head") && !bone.getCubes().isEmpty()) {
            return bone;
        }
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = findHeadBone(child, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns {minU, minV, maxU, maxV}. With no vertices the bounds stay inverted, the computed
     * area is negative, and that face is never selected.
     */
    private static float[] bounds(int count, IntToDoubleFunction u, IntToDoubleFunction v) {
        float u0 = Float.MAX_VALUE, v0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            u0 = Math.min(u0, (float) u.applyAsDouble(i));
            u1 = Math.max(u1, (float) u.applyAsDouble(i));
            v0 = Math.min(v0, (float) v.applyAsDouble(i));
            v1 = Math.max(v1, (float) v.applyAsDouble(i));
        }
        return new float[]{u0, v0, u1, v1};
    }

    public static void render(RenderLevelStageEvent event) {
        // Marks draw after entities, and the method returns early when there are no marks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || MARKS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        // 6000 ticks is five minutes at the normal 20 ticks per second.
        int life = 6000;
        long now = level.getGameTime();
        // Expiry only checks the head, which works because marks are stored in birth order.
        while (!MARKS.isEmpty() && now - MARKS.peekFirst().born() > life) {
            MARKS.removeFirst();
        }
        // Group by texture: one render-type switch per mob type, not per head.
        Vec3 cam = event.getCamera().getPosition();
        // The LinkedHashMap keeps textures in first-seen order, so the draw order follows the
        // order of the marks.
        Map<ResourceLocation, List<Mark>> byTexture = new LinkedHashMap<>();
        Iterator<Mark> it = MARKS.iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            // Marks more than 128 blocks from the camera are skipped but kept in the deque.
            if (mark.at().distanceToSqr(cam) < 128.0 * 128.0) {
                byTexture.computeIfAbsent(mark.face().texture(), t -> new ArrayList<>()).add(mark);
            }
        }
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Right and up come from the camera, so each quad lies in the view plane and always faces
        // the viewer.
        Vector3f right = new Vector3f(event.getCamera().getLeftVector()).negate();
        Vector3f up = new Vector3f(event.getCamera().getUpVector());
        for (Map.Entry<ResourceLocation, List<Mark>> entry : byTexture.entrySet()) {
            // Each texture gets its own translucent entity render type, which is flushed as soon
            // as its marks are queued.
            RenderType type = RenderType.entityTranslucent(entry.getKey());
            VertexConsumer buffer = buffers.getBuffer(type);
            for (Mark mark : entry.getValue()) {
                // Alpha falls linearly with age; 1500 ticks old gives 0.75.
                float alpha = 1.0F - (float) (now - mark.born()) / life;
                draw(buffer, matrix, pose, mark, right, up, Mth.clamp(alpha, 0.0F, 1.0F));
            }
            buffers.endBatch(type);
        }
        poseStack.popPose();
    }

    private static void draw(VertexConsumer buffer, Matrix4f matrix, PoseStack.Pose pose, Mark mark,
                             Vector3f right, Vector3f up, float alpha) {
        // Corners go top-left, top-right, bottom-right, bottom-left and map to u0/v0 through
        // u1/v1, matching the Face layout. A half-size of 0.27 makes a quad 0.54 blocks across.
        float h = mark.half();
        float x = (float) mark.at().x, y = (float) mark.at().y, z = (float) mark.at().z;
        float rx = right.x() * h, ry = right.y() * h, rz = right.z() * h;
        float ux = up.x() * h, uy = up.y() * h, uz = up.z() * h;
        Face face = mark.face();
        int r = (mark.rgb() >> 16) & 0xFF, g = (mark.rgb() >> 8) & 0xFF, b = mark.rgb() & 0xFF;
        // An alpha of 0.75 becomes 191.
        int a = (int) (alpha * 255.0F);
        vertex(buffer, matrix, pose, x - rx + ux, y - ry + uy, z - rz + uz, face.u0(), face.v0(), r, g, b, a);
        vertex(buffer, matrix, pose, x + rx + ux, y + ry + uy, z + rz + uz, face.u1(), face.v0(), r, g, b, a);
        vertex(buffer, matrix, pose, x + rx - ux, y + ry - uy, z + rz - uz, face.u1(), face.v1(), r, g, b, a);
        vertex(buffer, matrix, pose, x - rx - ux, y - ry - uy, z - rz - uz, face.u0(), face.v1(), r, g, b, a);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a) {
        // 0xF000F0 is full block and sky light, so marks ignore world lighting; the normal is a
        // fixed up vector.
        buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0, 1, 0);
    }
}
