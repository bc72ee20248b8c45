/*
 * Returns the running server's registry access when a server exists; otherwise it falls back to
 * the client registry access on the client distribution, and returns null on a server distribution
 * with no running server.
 */
package net.prinovan.lotm.util;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

public final class RegistryLookup {

    private RegistryLookup() {}

    @Nullable
    public static RegistryAccess get() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.registryAccess();
        }
        return FMLEnvironment.dist.isClient() ? ClientUtil.clientRegistryAccess() : null;
    }
}
