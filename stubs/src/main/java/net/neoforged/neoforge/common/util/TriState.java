// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState: true, false or default (let the usual rule decide).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;

    public boolean isTrue() {
        return this == TRUE;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public boolean isFalse() {
        return this == FALSE;
    }
}
