// Stand-in for GeckoLib's software.bernie.geckolib.model.DefaultedEntityGeoModel: the defaulted layout for
// entities; with turnsHead, the "head" bone follows the entity's look angles.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this(assetSubpath, false);
    }

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        super(assetSubpath);
        this.turnsHead = turnsHead;
    }

    @Override
    protected String subtype() {
        return "entity";
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        if (!turnsHead || !(animatable instanceof LivingEntity living)) return;
        GeoBone head = getAnimationProcessor().getBone("head");
        if (head == null) return;
        float partialTick = animationState.getPartialTick();
        float bodyYaw = net.minecraft.util.Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        float headYaw = net.minecraft.util.Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot);
        float pitch = ((Entity) living).getViewXRot(partialTick);
        head.setRotX(-pitch * net.minecraft.util.Mth.DEG_TO_RAD);
        head.setRotY(-(headYaw - bodyYaw) * net.minecraft.util.Mth.DEG_TO_RAD);
    }
}
