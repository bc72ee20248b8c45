// Stand-in for LDLib2's com.lowdragmc.lowdraglib2.LDLib2: where LDLib keeps its live asset files (under the game directory).
package com.lowdragmc.lowdraglib2;

import java.io.File;

import net.minecraft.client.Minecraft;

public final class LDLib2 {
    private LDLib2() {
    }

    public static File getLDLibDir() {
        return new File(Minecraft.getInstance().gameDirectory, "ldlib2");
    }

    public static File getAssetsDir() {
        return new File(getLDLibDir(), "assets");
    }
}
