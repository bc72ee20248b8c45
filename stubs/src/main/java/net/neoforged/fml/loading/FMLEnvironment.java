// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment: the side the host runs as and whether it is a production run.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host before it starts the mod (system property "neoforge.dist" or assignment); a dedicated server by default. */
    public static Dist dist = Dist.valueOf(System.getProperty("neoforge.dist", Dist.DEDICATED_SERVER.name()));
    /** False only when the host says it is a development run (system property "neoforge.production=false"). */
    public static boolean production = Boolean.parseBoolean(System.getProperty("neoforge.production", "true"));

    private FMLEnvironment() {
    }
}
