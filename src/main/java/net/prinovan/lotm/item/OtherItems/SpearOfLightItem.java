/*
 * This item exists only to be drawn by GeckoLib: it has no behaviour of its own and registers no
 * animation controllers. On the client its rendering is handed to a SpearOfLightRenderer, created
 * once and reused.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.prinovan.lotm.item.Renderer.SpearOfLightRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The look of a thrown Spear of Light: an item that only carries the spear's model.
 */
public class SpearOfLightItem extends net.minecraft.world.item.Item implements GeoItem {

    /**
     * GeckoLib keeps this item's animation state here. The cache is built once per item instance
     * and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SpearOfLightItem(Properties properties) {
        super(properties);
    }

    /**
     * No controllers are added, so the item never animates. This matches SpearOfLightModel, which
     * returns no animation file.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built the first time it is asked for and reused for every later draw.
        consumer.accept(new IClientItemExtensions() {
            private SpearOfLightRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new SpearOfLightRenderer();
                }
                return this.renderer;
            }
        });
    }
}
