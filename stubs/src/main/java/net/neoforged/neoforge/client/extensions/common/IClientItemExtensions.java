// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: an item's client-side look (custom renderer, armor model); defaults mean "as vanilla".
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The renderer for items drawn by a custom renderer; null means none. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // NeoForge's default returns the game's shared renderer instead.
        return null;
    }
}
