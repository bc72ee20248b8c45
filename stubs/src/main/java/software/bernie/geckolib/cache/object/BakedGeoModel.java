// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel: a model's top-level bones (each
// with its children) and texture size.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones, int textureWidth, int textureHeight) {
}
