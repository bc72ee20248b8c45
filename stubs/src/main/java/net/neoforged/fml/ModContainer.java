// Stand-in for NeoForge's net.neoforged.fml.ModContainer: a loaded mod's id, info, its mod event bus and its configs; joins ModList when made.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Holds a mod's id, event bus and configs. Unlike FML, constructing one adds it to ModList, and
 * registerConfig only appends the config to a list here.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final IModInfo modInfo;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = ModInfo.read(modId);
        ModList.get().addMod(this);
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
