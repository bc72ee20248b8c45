// Stand-in for the host's net.minecraft.client.gui.narration.NarrationElementOutput: receives narrated text by kind.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
