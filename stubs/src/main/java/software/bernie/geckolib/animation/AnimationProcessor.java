// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimationProcessor: the bones of the model being
// animated, by name, so animations and custom code can pose them; each frame they are reset to their baked pose.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /** Registers the bones of the model now in use (and their children). */
    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        for (GeoBone bone : model.topLevelBones()) registerGeoBone(bone);
    }

    public void registerGeoBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) registerGeoBone(child);
    }

    /** The named bone, or null when the model has none by that name. */
    public GeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public void resetBones() {
        for (GeoBone bone : bones.values()) bone.resetPose();
    }
}
