// Stand-in for the host's net.minecraft.client.gui.narration.NarratableEntry: a widget that can describe itself for narration.
package net.minecraft.client.gui.narration;

/**
 * Empty here; Minecraft's version declares narrationPriority().
 */
public interface NarratableEntry {
}
