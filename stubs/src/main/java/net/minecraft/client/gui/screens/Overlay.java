// Stand-in for the host's net.minecraft.client.gui.screens.Overlay: something drawn over everything (e.g. the loading overlay).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
