// Stand-in for the host's net.minecraft.client.model.geom.ModelPart: a part of an entity model with its pose
// (pivot, rotation, scale), its box cubes (real corner and UV geometry) and named children. render walks the
// tree and emits each visible face's vertices into the consumer, transformed by the pose stack.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;
    /**
     * setInitialPose stores this, but nothing in this stub reads it; the game's ModelPart restores
     * it with resetPose and returns it from getInitialPose.
     */
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** Moves the pose to this part's pivot (model pixels are 1/16 of a block) and applies its rotation and scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(poseStack, consumer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) compile(poseStack.last(), consumer, packedLight, packedOverlay, color);
        for (ModelPart child : children.values()) child.render(poseStack, consumer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        for (Cube cube : cubes) cube.compile(pose, consumer, packedLight, packedOverlay, color);
    }

    /** Looks a descendant up by name, depth first. */
    public java.util.Optional<ModelPart> getAnyDescendantWithName(String name) {
        if (children.containsKey(name)) return java.util.Optional.of(children.get(name));
        for (ModelPart child : children.values()) {
            java.util.Optional<ModelPart> found = child.getAnyDescendantWithName(name);
            if (found.isPresent()) return found;
        }
        return java.util.Optional.empty();
    }

    public static class Cube {
        public final Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        /** A box of the given size at (originX, originY, originZ), grown on each side, with its texture unwrapped from (texU, texV). */
        public Cube(int texU, int texV, float originX, float originY, float originZ, float dimX, float dimY, float dimZ,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight, Set<Direction> visibleFaces) {
            minX = originX;
            minY = originY;
            minZ = originZ;
            maxX = originX + dimX;
            maxY = originY + dimY;
            maxZ = originZ + dimZ;
            float x0 = minX - growX, y0 = minY - growY, z0 = minZ - growZ;
            float x1 = maxX + growX, y1 = maxY + growY, z1 = maxZ + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            Vertex a = new Vertex(x0, y0, z0, 0, 0), b = new Vertex(x1, y0, z0, 0, 8), c = new Vertex(x1, y1, z0, 8, 8), d = new Vertex(x0, y1, z0, 8, 0);
            Vertex e = new Vertex(x0, y0, z1, 0, 0), f = new Vertex(x1, y0, z1, 0, 8), g = new Vertex(x1, y1, z1, 8, 8), h = new Vertex(x0, y1, z1, 8, 0);
            // UV strip: top and bottom above, then the four sides in a row.
            float u0 = texU, u1 = texU + dimZ, u2 = texU + dimZ + dimX, u3 = texU + dimZ + dimX + dimX, u4 = texU + dimZ + dimX + dimZ, u5 = texU + dimZ + dimX + dimZ + dimX;
            float v0 = texV, v1 = texV + dimZ, v2 = texV + dimZ + dimY;
            List<Polygon> faces = new ArrayList<>();
            if (visibleFaces.contains(Direction.DOWN)) faces.add(new Polygon(new Vertex[]{f, e, a, b}, u1, v0, u2, v1, texWidth, texHeight, mirror, Direction.DOWN));
            if (visibleFaces.contains(Direction.UP)) faces.add(new Polygon(new Vertex[]{c, d, h, g}, u2, v1, u3, v0, texWidth, texHeight, mirror, Direction.UP));
            if (visibleFaces.contains(Direction.WEST)) faces.add(new Polygon(new Vertex[]{a, e, h, d}, u0, v1, u1, v2, texWidth, texHeight, mirror, Direction.WEST));
            if (visibleFaces.contains(Direction.NORTH)) faces.add(new Polygon(new Vertex[]{b, a, d, c}, u1, v1, u2, v2, texWidth, texHeight, mirror, Direction.NORTH));
            if (visibleFaces.contains(Direction.EAST)) faces.add(new Polygon(new Vertex[]{f, b, c, g}, u2, v1, u4, v2, texWidth, texHeight, mirror, Direction.EAST));
            if (visibleFaces.contains(Direction.SOUTH)) faces.add(new Polygon(new Vertex[]{e, f, g, h}, u4, v1, u5, v2, texWidth, texHeight, mirror, Direction.SOUTH));
            polygons = faces.toArray(new Polygon[0]);
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
            for (Polygon polygon : polygons) {
                Vector3f n = pose.transformNormal(polygon.normal, new Vector3f());
                for (Vertex v : polygon.vertices) {
                    Vector3f p = pose.pose().transformPosition(v.pos.x() / 16.0F, v.pos.y() / 16.0F, v.pos.z() / 16.0F, new Vector3f());
                    consumer.addVertex(p.x(), p.y(), p.z(), color, v.u, v.v, packedOverlay, packedLight, n.x(), n.y(), n.z());
                }
            }
        }
    }

    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] vertices, float u1, float v1, float u2, float v2, float texWidth, float texHeight, boolean mirror, Direction direction) {
            this.vertices = vertices;
            vertices[0] = vertices[0].remap(u2 / texWidth, v1 / texHeight);
            vertices[1] = vertices[1].remap(u1 / texWidth, v1 / texHeight);
            vertices[2] = vertices[2].remap(u1 / texWidth, v2 / texHeight);
            vertices[3] = vertices[3].remap(u2 / texWidth, v2 / texHeight);
            if (mirror) {
                for (int i = 0; i < vertices.length / 2; i++) {
                    Vertex t = vertices[i];
                    vertices[i] = vertices[vertices.length - 1 - i];
                    vertices[vertices.length - 1 - i] = t;
                }
            }
            this.normal = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
            if (mirror) normal.mul(-1.0F, 1.0F, 1.0F);
        }
    }

    public static class Vertex {
        public final Vector3f pos;
        public final float u;
        public final float v;

        public Vertex(float x, float y, float z, float u, float v) {
            this(new Vector3f(x, y, z), u, v);
        }

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }

        public Vertex remap(float u, float v) {
            return new Vertex(pos, u, v);
        }
    }
}
