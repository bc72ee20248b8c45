// Stand-in for NeoForge's net.neoforged.fml.ModList: the mods the host has loaded (it adds each ModContainer it makes).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Host side: records a loaded mod. */
    public void addMod(ModContainer container) {
        // Repeated ids replace earlier ones; NeoForge rejects duplicate mod ids.
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<IModInfo> getMods() {
        List<IModInfo> out = new ArrayList<>();
        for (ModContainer c : mods.values()) out.add(c.getModInfo());
        return Collections.unmodifiableList(out);
    }
}
