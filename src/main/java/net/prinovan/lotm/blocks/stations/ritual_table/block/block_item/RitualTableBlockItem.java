/*
 * Makes the ritual table's inventory item a GeckoLib item that places the ritual table block. The
 * constructor binds the item to the registered block and registers it for synced animation. The
 * client then draws it through a renderer that is created lazily. GeckoLib reads its animation
 * state from the one shared instance cache.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block.block_item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.prinovan.lotm.init.BlockInit;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public class RitualTableBlockItem extends BlockItem implements GeoItem {

    /**
     * Singleton cache: a single animation state is kept for the item type, not one per stack.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public RitualTableBlockItem(Item.Properties pProperties) {
        // The block is looked up in the registry, so this constructor must run only after the
        // ritual table block has been registered.
        super((Block) BlockInit.RITUAL_TABLE.get(), pProperties);
        // Registers this singleton so its animation state can be synced between server and client.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private RitualTableBlockItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Creates the renderer on first request and reuses it afterwards, so nothing
                // renderer-related is built until the client actually draws the item.
                if (renderer == null) {
                    renderer = new RitualTableBlockItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
