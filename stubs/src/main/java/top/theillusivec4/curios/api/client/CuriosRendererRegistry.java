// Stand-in for Curios' top.theillusivec4.curios.api.client.CuriosRendererRegistry: the renderer registered for each curio item.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();
    private static final Map<Item, ICurioRenderer> MADE = new HashMap<>();

    private CuriosRendererRegistry() {
    }

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
        MADE.remove(item);
    }

    /** The renderer for the item, made on first request. */
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = RENDERERS.get(item);
        return supplier == null ? Optional.empty() : Optional.of(MADE.computeIfAbsent(item, i -> supplier.get()));
    }
}
