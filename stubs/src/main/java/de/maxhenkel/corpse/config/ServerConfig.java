// Stand-in for the Corpse mod's server config: how long recorded deaths are kept.
package de.maxhenkel.corpse.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    /** Days a recorded death is kept; 0 records none, a negative value keeps them forever. */
    public final ModConfigSpec.IntValue maxDeathAge;
    public final ModConfigSpec spec;

    public ServerConfig() {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        maxDeathAge = builder.comment("The number of days deaths are stored (0: none, negative: forever)")
                .defineInRange("max_death_age", 14, -1, Integer.MAX_VALUE);
        spec = builder.build();
    }
}
