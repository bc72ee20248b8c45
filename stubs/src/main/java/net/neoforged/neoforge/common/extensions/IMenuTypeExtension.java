// Stand-in for NeoForge's net.neoforged.neoforge.common.extensions.IMenuTypeExtension: a menu type that builds the
// client's copy of its menu from the extra data the server sent with it.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }

    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);
}
