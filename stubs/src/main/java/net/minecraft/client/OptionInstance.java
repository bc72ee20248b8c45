// Stand-in for the host's net.minecraft.client.OptionInstance: one client option's current value.
package net.minecraft.client;

import java.util.function.Consumer;

/**
 * Unlike the game's class, there is no set method, so onValueUpdate never runs.
 */
public class OptionInstance<T> {
    private final String caption;
    private T value;
    private final Consumer<T> onValueUpdate;

    public OptionInstance(String caption, T initialValue) {
        this(caption, initialValue, v -> { });
    }

    public OptionInstance(String caption, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    @Override
    public String toString() {
        return caption + "=" + value;
    }
}
