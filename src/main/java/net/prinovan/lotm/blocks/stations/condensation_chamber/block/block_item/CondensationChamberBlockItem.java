/*
 * Defines the item form of the condensation chamber block, which places the block from
 * BlockInit.CONDENSATION_CHAMBER and is drawn by GeckoLib. The client asks initializeClient for a
 * custom renderer, and GeckoLib reads the item's animation state through the one cache held by
 * this item.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block.block_item;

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

public class CondensationChamberBlockItem extends BlockItem implements GeoItem {
    /**
     * A singleton cache keeps one animation state for the item itself, so every stack of this item
     * shares it.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public CondensationChamberBlockItem(Item.Properties pProperties) {
        super((Block) BlockInit.CONDENSATION_CHAMBER.get(), pProperties);
        // Registers the item with GeckoLib as a synced singleton animatable, which GeckoLib needs
        // before it can send animation state for this item from server to client.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(
                new IClientItemExtensions() {
                    private CondensationChamberBlockItemRenderer renderer;

                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        // The renderer is built on the first request and then reused by later
                        // calls on this same extensions object.
                        if (renderer == null) {
                            renderer = new CondensationChamberBlockItemRenderer();
                        }
                        return renderer;
                    }
                }
        );
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers are registered
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
