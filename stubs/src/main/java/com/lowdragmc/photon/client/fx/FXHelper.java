// Stand-in for Photon's com.lowdragmc.photon.client.fx.FXHelper: effects by id, read once from their .fx file
// (compressed NBT at assets/<ns>/fx/<path>.fx on the classpath, or under LDLib's live assets directory) and kept.
package com.lowdragmc.photon.client.fx;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public final class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new ConcurrentHashMap<>();

    private FXHelper() {
    }

    /** The effect, or null when no file holds it. */
    public static FX getFX(ResourceLocation id) {
        FX cached = CACHE.get(id);
        if (cached != null) return cached;
        CompoundTag tag = read(id);
        if (tag == null) return null;
        FX fx = new FX();
        fx.deserializeNBT(Platform.getFrozenRegistry(), tag);
        CACHE.put(id, fx);
        return fx;
    }

    private static CompoundTag read(ResourceLocation id) {
        try {
            Path live = LDLib2.getAssetsDir().toPath().resolve(id.getNamespace()).resolve("fx").resolve(id.getPath() + ".fx");
            if (Files.isRegularFile(live)) return NbtIo.readCompressed(live, NbtAccounter.unlimitedHeap());
            String path = "assets/" + id.getNamespace() + "/fx/" + id.getPath() + ".fx";
            try (InputStream in = FXHelper.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? null : NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable effect file for " + id, e);
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
