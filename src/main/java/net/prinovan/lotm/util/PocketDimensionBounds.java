package net.prinovan.lotm.util;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

/**
 * Shared helpers for the finite-size pocket dimensions (every custom dimension in the mod
 * except the spirit world). Owns the vanilla world border and keeps the
 * confinement helpers (clamp, random) in one place so they match the border.
 */
public final class PocketDimensionBounds {

    private PocketDimensionBounds() {}

    /**
     * Every dimension in the "lotm" namespace except the spirit world is treated as bounded.
     */
    public static boolean isBounded(ResourceKey<Level> dimension) {
        return dimension.location().getNamespace().equals("lotm")
                && !dimension.equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
    }

    public static int radius() {
        return Configs.COMMON.pocketDimensionBorderRadius.get();
    }

    /** Random coordinate inside the border, keeping `inset` plus 16 blocks from it. */
    public static int randomCoordinate(int inset) {
        // The extra 16 blocks keep results clear of the border; with radius 500 and inset 10 the
        // range is -474 to 474, and it never goes below 0.
        int range = Math.max(0, radius() - Math.max(0, inset) - 16);
        // The upper bound is exclusive, hence range + 1 so both ends can be picked.
        return ThreadLocalRandom.current().nextInt(-range, range + 1);
    }

    /** Clamps a coordinate so it and `inset` blocks of margin stay inside the border. */
    public static double clampCoordinate(double coordinate, int inset) {
        // Unlike randomCoordinate, no extra 16-block margin is applied, so clamped positions may
        // sit closer to the border.
        double range = Math.max(0, radius() - Math.max(0, inset));
        return Mth.clamp(coordinate, -range, range);
    }

    /**
     * Keeps every bounded dimension's vanilla world border pinned to 0/0 at the configured diameter
     * with no damage. Cheap no-op when already correct; broadcasts to players when it has to fix one.
     */
    public static void enforce(MinecraftServer server) {
        // The world border size is a diameter, so the configured radius is doubled.
        double size = radius() * 2.0;
        for (ServerLevel level : server.getAllLevels()) {
            if (!isBounded(level.dimension())) continue;

            WorldBorder border = level.getWorldBorder();
            // Exact double comparison works because this method is the only thing setting these
            // values, so they match exactly once corrected.
            if (border.getSize() == size
                    && border.getCenterX() == 0.0
                    && border.getCenterZ() == 0.0
                    && border.getDamagePerBlock() == 0.0) {
                continue;
            }

            border.setCenter(0.0, 0.0);
            border.setSize(size);
            border.setDamagePerBlock(0.0);
            for (ServerPlayer player : level.players()) {
                // Border changes are pushed as a full initialize packet so clients replace their
                // copy entirely.
                player.connection.send(new ClientboundInitializeBorderPacket(border));
            }
        }
    }

    /** Re-syncs the current border to one player. */
    public static void syncTo(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Unbounded dimensions are skipped and keep the vanilla border sync.
        if (isBounded(level.dimension())) {
            player.connection.send(new ClientboundInitializeBorderPacket(level.getWorldBorder()));
        }
    }
}
