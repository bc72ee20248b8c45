// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleTypes: the scale types, by id; BASE multiplies into WIDTH and HEIGHT.
package virtuoel.pehkui.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ScaleTypes {
    private static final Map<ResourceLocation, ScaleType> REGISTRY = new LinkedHashMap<>();

    /**
     * Only three types exist in this stub, unlike Pehkui, which also defines types such as motion,
     * reach and attack.
     */
    public static final ScaleType BASE = register("base", new ScaleType(1.0F, 20));
    public static final ScaleType WIDTH = register("width", new ScaleType(1.0F, 20), BASE);
    public static final ScaleType HEIGHT = register("height", new ScaleType(1.0F, 20), BASE);

    private ScaleTypes() {
    }

    private static ScaleType register(String path, ScaleType type, ScaleType... modifiedBy) {
        for (ScaleType m : modifiedBy) type.modifiers.add(m);
        REGISTRY.put(ResourceLocation.fromNamespaceAndPath("pehkui", path), type);
        return type;
    }

    public static Map<ResourceLocation, ScaleType> getTypes() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    public static ResourceLocation getId(ScaleType type) {
        for (Map.Entry<ResourceLocation, ScaleType> e : REGISTRY.entrySet()) {
            if (e.getValue() == type) return e.getKey();
        }
        return null;
    }
}
