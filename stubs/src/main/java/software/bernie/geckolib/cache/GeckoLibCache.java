// Stand-in for GeckoLib's software.bernie.geckolib.cache.GeckoLibCache: baked models and animation lengths by
// resource location, read from the classpath ("assets/<namespace>/<path>") the first time they are asked for.
// Models are Bedrock geometry files (bones with pivot, rotation and box cubes); animation files give each
// animation's length. A model, or an animation file asked for a length, that is not on the classpath throws.
package software.bernie.geckolib.cache;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * Models and animation lengths are read from the classpath the first time they are asked for and
 * then kept in static maps for the rest of the run. GeckoLib instead fills its cache from the
 * game's resource manager on each resource reload. So here, once a file has been read
 * successfully, later changes to it are never picked up.
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATION_LENGTHS = new ConcurrentHashMap<>();

    private GeckoLibCache() {
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeckoLibCache.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Unreadable GeckoLib file " + path, e);
        }
    }

    public static BakedGeoModel getBakedModel(ResourceLocation location) {
        return MODELS.computeIfAbsent(location, GeckoLibCache::bake);
    }

    /** An animation's length in ticks, or +infinity when the animation is not in the file. */
    public static double animationLength(ResourceLocation animations, String name) {
        Map<String, Double> lengths = animations == null ? null : ANIMATION_LENGTHS.computeIfAbsent(animations, GeckoLibCache::readLengths);
        if (lengths == null) throw new IllegalStateException("Unable to find animation file " + animations);
        return lengths.getOrDefault(name, Double.POSITIVE_INFINITY);
    }

    private static Map<String, Double> readLengths(ResourceLocation location) {
        Map<String, Double> out = new HashMap<>();
        JsonObject json = read(location);
        if (json == null) return null;
        if (!json.has("animations")) return out;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("animations").entrySet()) {
            JsonObject anim = e.getValue().getAsJsonObject();
            // Seconds in the file, ticks here.
            out.put(e.getKey(), anim.has("animation_length") ? anim.get("animation_length").getAsDouble() * 20.0 : 0.0);
        }
        return out;
    }

    private static float[] vec(JsonObject o, String key, float def) {
        if (!o.has(key)) return new float[]{def, def, def};
        JsonArray a = o.getAsJsonArray(key);
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject json = read(location);
        if (json == null) throw new IllegalStateException("Unable to find model " + location);
        if (!json.has("minecraft:geometry")) return new BakedGeoModel(List.of(), 16, 16);
        JsonObject geometry = json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        int texW = description.has("texture_width") ? description.get("texture_width").getAsInt() : 16;
        int texH = description.has("texture_height") ? description.get("texture_height").getAsInt() : 16;
        Map<String, JsonObject> defs = new java.util.LinkedHashMap<>();
        if (geometry.has("bones")) {
            for (JsonElement e : geometry.getAsJsonArray("bones")) {
                JsonObject bone = e.getAsJsonObject();
                defs.put(bone.get("name").getAsString(), bone);
            }
        }
        Map<String, GeoBone> baked = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        for (String name : defs.keySet()) bakeBone(name, defs, baked, top, texW, texH);
        return new BakedGeoModel(top, texW, texH);
    }

    private static GeoBone bakeBone(String name, Map<String, JsonObject> defs, Map<String, GeoBone> baked, List<GeoBone> top, int texW, int texH) {
        GeoBone done = baked.get(name);
        if (done != null) return done;
        JsonObject def = defs.get(name);
        String parentName = def.has("parent") ? def.get("parent").getAsString() : null;
        GeoBone parent = parentName != null && defs.containsKey(parentName) ? bakeBone(parentName, defs, baked, top, texW, texH) : null;
        boolean mirror = def.has("mirror") && def.get("mirror").getAsBoolean();
        double inflate = def.has("inflate") ? def.get("inflate").getAsDouble() : 0.0;
        GeoBone bone = new GeoBone(parent, name, mirror, inflate, false, false);
        float[] pivot = vec(def, "pivot", 0);
        float[] rotation = vec(def, "rotation", 0);
        // Bedrock files are in pixels with X pointing the other way; rotations are in degrees.
        bone.updatePivot(-pivot[0], pivot[1], pivot[2]);
        bone.updateRotation((float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        bone.saveInitialSnapshot();
        if (def.has("cubes")) {
            for (JsonElement c : def.getAsJsonArray("cubes")) bone.getCubes().add(bakeCube(c.getAsJsonObject(), mirror, inflate, texW, texH));
        }
        baked.put(name, bone);
        if (parent != null) parent.getChildBones().add(bone);
        else top.add(bone);
        return bone;
    }

    private static GeoCube bakeCube(JsonObject cube, boolean boneMirror, double boneInflate, int texW, int texH) {
        float[] origin = vec(cube, "origin", 0);
        float[] size = vec(cube, "size", 0);
        float[] pivot = vec(cube, "pivot", 0);
        float[] rotation = vec(cube, "rotation", 0);
        double inflate = cube.has("inflate") ? cube.get("inflate").getAsDouble() : boneInflate;
        boolean mirror = cube.has("mirror") ? cube.get("mirror").getAsBoolean() : boneMirror;
        float g = (float) inflate;
        // Corners in blocks, X flipped as for the bones.
        float x0 = -(origin[0] + size[0] + g) / 16f, x1 = -(origin[0] - g) / 16f;
        float y0 = (origin[1] - g) / 16f, y1 = (origin[1] + size[1] + g) / 16f;
        float z0 = (origin[2] - g) / 16f, z1 = (origin[2] + size[2] + g) / 16f;
        GeoVertex p000 = new GeoVertex(x0, y0, z0), p100 = new GeoVertex(x1, y0, z0), p110 = new GeoVertex(x1, y1, z0), p010 = new GeoVertex(x0, y1, z0);
        GeoVertex p001 = new GeoVertex(x0, y0, z1), p101 = new GeoVertex(x1, y0, z1), p111 = new GeoVertex(x1, y1, z1), p011 = new GeoVertex(x0, y1, z1);
        Map<Direction, GeoVertex[]> corners = Map.of(
                Direction.NORTH, new GeoVertex[]{p110, p010, p000, p100},
                Direction.SOUTH, new GeoVertex[]{p011, p111, p101, p001},
                Direction.WEST, new GeoVertex[]{p111, p110, p100, p101},
                Direction.EAST, new GeoVertex[]{p010, p011, p001, p000},
                Direction.UP, new GeoVertex[]{p011, p010, p110, p111},
                Direction.DOWN, new GeoVertex[]{p000, p001, p101, p100});
        Map<Direction, float[]> uvs = new HashMap<>();
        JsonElement uv = cube.get("uv");
        if (uv != null && uv.isJsonArray()) {
            // Box UV: the faces laid out around the cube's (u, v) corner.
            float u = uv.getAsJsonArray().get(0).getAsFloat(), v = uv.getAsJsonArray().get(1).getAsFloat();
            float w = (float) Math.floor(size[0]), h = (float) Math.floor(size[1]), d = (float) Math.floor(size[2]);
            uvs.put(Direction.NORTH, new float[]{u + d, v + d, w, h});
            uvs.put(Direction.EAST, new float[]{u, v + d, d, h});
            uvs.put(Direction.SOUTH, new float[]{u + d + w + d, v + d, w, h});
            uvs.put(Direction.WEST, new float[]{u + d + w, v + d, d, h});
            uvs.put(Direction.UP, new float[]{u + d, v, w, d});
            uvs.put(Direction.DOWN, new float[]{u + d + w, v, w, d});
        } else if (uv != null && uv.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : uv.getAsJsonObject().entrySet()) {
                Direction dir = Direction.byName(e.getKey());
                JsonObject face = e.getValue().getAsJsonObject();
                if (dir == null || !face.has("uv")) continue;
                JsonArray fuv = face.getAsJsonArray("uv");
                JsonArray fsize = face.has("uv_size") ? face.getAsJsonArray("uv_size") : null;
                uvs.put(dir, new float[]{fuv.get(0).getAsFloat(), fuv.get(1).getAsFloat(),
                        fsize == null ? 0 : fsize.get(0).getAsFloat(), fsize == null ? 0 : fsize.get(1).getAsFloat()});
            }
        }
        GeoQuad[] quads = new GeoQuad[6];
        int i = 0;
        for (Direction dir : new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.DOWN}) {
            float[] f = uvs.get(dir);
            quads[i++] = f == null ? null : GeoQuad.build(corners.get(dir), f[0], f[1], f[2], f[3], texW, texH, mirror, dir);
        }
        return new GeoCube(quads, new Vec3(-pivot[0], pivot[1], pivot[2]),
                new Vec3(Math.toRadians(-rotation[0]), Math.toRadians(-rotation[1]), Math.toRadians(rotation[2])),
                new Vec3(size[0], size[1], size[2]), inflate, mirror);
    }
}
