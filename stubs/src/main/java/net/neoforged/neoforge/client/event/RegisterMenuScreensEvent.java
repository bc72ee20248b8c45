// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent: mod-bus event in which mods say which screen opens for each of their menu types.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Makes the screen for an opened menu (the shape of a screen's constructor). */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens;

    /** The client passes the map it keeps the screen constructors in. */
    public RegisterMenuScreensEvent(Map<MenuType<?>, ScreenConstructor<?, ?>> screens) {
        this.screens = screens;
    }

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> menuType, ScreenConstructor<M, U> screenConstructor) {
        screens.put(menuType, screenConstructor);
    }
}
