// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleType: one kind of entity scale (base, width, height); other types it multiplies into are its dependents.
package virtuoel.pehkui.api;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;

public class ScaleType {
    private final float defaultBaseScale;
    private final int defaultTickDelay;
    final Set<ScaleType> modifiers = new LinkedHashSet<>();

    ScaleType(float defaultBaseScale, int defaultTickDelay) {
        this.defaultBaseScale = defaultBaseScale;
        this.defaultTickDelay = defaultTickDelay;
    }

    /** The entity's data for this type (made, at the default scale, on first use). */
    public ScaleData getScaleData(Entity entity) {
        return entity.getData(virtuoel.pehkui.Pehkui.SCALE_DATA_TYPE).get(this, entity);
    }

    public float getDefaultBaseScale() {
        return defaultBaseScale;
    }

    public int getDefaultTickDelay() {
        return defaultTickDelay;
    }

    /** The types whose scale multiplies this one's (BASE for width and height). */
    public Set<ScaleType> getDefaultBaseValueModifiers() {
        // This stub holds scale types here, while Pehkui returns ScaleModifier objects.
        return modifiers;
    }
}
