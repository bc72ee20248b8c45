// Stand-in for the older GeckoLib name software.bernie.geckolib.core.animatable.GeoAnimatable (the animatable
// interface before it moved to software.bernie.geckolib.animatable); some of the mod's decompiled renderers name it.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable extends software.bernie.geckolib.animatable.GeoAnimatable {
}
