package net.prinovan.lotm.util;

import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The mod's own small replacement for the older loader's DistExecutor: runs code only on the
 * named side. The outer supplier is only called on that side, so classes that exist only on the
 * client are never loaded on a dedicated server.
 */
public final class DistExecutor {

    private DistExecutor() {
    }

    /**
     * Runs the runnable the supplier hands back when the game runs as {@code dist}; on the other
     * side nothing is called.
     */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) {
            // Only here is the supplier called, so the classes named inside its lambda are never
            // loaded on the other side.
            toRun.get().run();
        }
    }
}
