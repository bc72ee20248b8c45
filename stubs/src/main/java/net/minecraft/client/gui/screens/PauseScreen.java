// Stand-in for the host's net.minecraft.client.gui.screens.PauseScreen: the game menu opened with Escape.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        // Only the return-to-game button is added here, while the game's pause menu also adds
        // options, statistics and quit buttons.
        if (showPauseMenu) {
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.setScreen(null))
                    .bounds(width / 2 - 102, height / 4 + 24 - 16, 204, 20).build());
        }
    }
}
