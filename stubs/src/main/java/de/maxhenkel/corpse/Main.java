// Stand-in for the Corpse mod's entry class de.maxhenkel.corpse.Main: its server config and the corpse entity type it registers.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.config.ServerConfig;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(Main.MODID)
public class Main {
    public static final String MODID = "corpse";

    public static final ServerConfig SERVER_CONFIG = new ServerConfig();

    /** The host constructs this like any mod, with the mod's bus and container. */
    public Main(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SERVER_CONFIG.spec);
        de.maxhenkel.corpse.entities.CorpseEntity.register(modBus);
    }
}
