// Stand-in for NeoForge's net.neoforged.neoforge.common.data.ExistingFileHelper: tells data generators which resource files exist (on the classpath, or tracked as generated).
package net.neoforged.neoforge.common.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ExistingFileHelper {
    private final boolean enabled;
    private final Set<String> generated = new HashSet<>();

    public ExistingFileHelper(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether {@code <packType>/<namespace>/<prefix>/<path><suffix>} exists; packType is "assets"
     * or "data". Always true when checking is off.
     */
    public boolean exists(ResourceLocation loc, String packType, String suffix, String prefix) {
        if (!enabled) return true;
        String path = packType + "/" + loc.getNamespace() + "/" + prefix + "/" + loc.getPath() + suffix;
        return generated.contains(path) || ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }

    /** Records a file as generated, so later checks find it. */
    public void trackGenerated(ResourceLocation loc, String packType, String suffix, String prefix) {
        generated.add(packType + "/" + loc.getNamespace() + "/" + prefix + "/" + loc.getPath() + suffix);
    }
}
