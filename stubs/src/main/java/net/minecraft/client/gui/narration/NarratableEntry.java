// Stand-in for the host's net.minecraft.client.gui.narration.NarratableEntry: a widget that can describe itself for narration.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    enum NarrationPriority {
        NONE,
        HOVERED,
        FOCUSED;

        public boolean isTerminal() {
            return this == FOCUSED;
        }
    }

    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }
}
