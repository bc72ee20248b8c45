// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoQuad: one face of a cube, its four corners, normal and direction.
package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {
    /** A face from its corners and UV rectangle (pixel units over the texture size). */
    public static GeoQuad build(GeoVertex[] corners, float u, float v, float uSize, float vSize, float texWidth, float texHeight,
                                boolean mirror, Direction direction) {
        float u0 = u / texWidth, u1 = (u + uSize) / texWidth;
        float v0 = v / texHeight, v1 = (v + vSize) / texHeight;
        if (mirror) {
            float t = u0;
            u0 = u1;
            u1 = t;
        }
        GeoVertex[] vertices = {corners[0].withUVs(u0, v0), corners[1].withUVs(u1, v0), corners[2].withUVs(u1, v1), corners[3].withUVs(u0, v1)};
        Vector3f normal = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        if (mirror && direction.getAxis() == Direction.Axis.X) normal.mul(-1, 1, 1);
        return new GeoQuad(vertices, normal, direction);
    }
}
