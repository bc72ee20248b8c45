// Stand-in for the host's net.minecraft.world.level.gameevent.DynamicGameEventListener: a game-event listener that moves with its entity.
package net.minecraft.world.level.gameevent;

public class DynamicGameEventListener<T> {
    private final T listener;

    public DynamicGameEventListener(T listener) {
        this.listener = listener;
    }
}
