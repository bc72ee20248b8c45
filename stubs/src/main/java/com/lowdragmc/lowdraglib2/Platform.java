// Stand-in for LDLib2's com.lowdragmc.lowdraglib2.Platform: the registries in use (the client level's, frozen;
// empty when no level is loaded).
package com.lowdragmc.lowdraglib2;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

public final class Platform {
    private Platform() {
    }

    public static RegistryAccess.Frozen getFrozenRegistry() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? RegistryAccess.EMPTY : minecraft.level.registryAccess().freeze();
    }
}
