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

    /** Records a file as generated, so later checks find it. */
    public void trackGenerated(ResourceLocation loc, String packType, String suffix, String prefix) {
        generated.add(packType + "/" + loc.getNamespace() + "/" + prefix + "/" + loc.getPath() + suffix);
    }
}
