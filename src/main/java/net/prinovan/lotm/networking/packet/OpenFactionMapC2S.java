/*
 * Builds a top-down map around the requesting player and overlays which faction owns each chunk.
 * sendFactionMap samples a 128 by 128 pixel grid at two blocks per pixel and stores each pixel's
 * surface height and map colour. It then shades each colour against the pixel to its north to get
 * a packed colour byte. Next it walks every chunk the map covers and gives each distinct owner a
 * palette colour and a one-based index. Finally it sends the terrain and the ownership grid to the
 * player in an OpenFactionMapScreenS2C. Nothing is sent when factions are disabled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class OpenFactionMapC2S {

    /**
     * Pixels per side of the square map.
     */
    private static final int MAP_SIZE = 128;

    /**
     * An owner's colour is chosen by hashing its name into this array, so two owners can end up
     * with the same entry.
     */
    private static final int[] PALETTE = {
            -1754827, -14776091, -12345273, -141259, -7461718, -291840,
            -16732991, -2614432, -13022805, -8604862, -9614271, -16742021
    };

    public OpenFactionMapC2S() {
    }

    public OpenFactionMapC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
        // no payload
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            sendFactionMap(player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }

    public static void sendFactionMap(ServerPlayer player) {
        if (!Configs.COMMON.factionsEnabled.get()) return;

        ServerLevel level = player.serverLevel();
        FactionData factionData = FactionData.getInstance(level);
        ResourceKey<Level> dimension = level.dimension();

        // scale is an exponent: 1 << 1 gives 2 blocks per pixel, so the map spans 256 by 256
        // blocks.
        final int scale = 1;
        final int blocksPerPixel = 1 << scale;

        int centerX = player.getBlockX();
        int centerZ = player.getBlockZ();

        int[] heights = new int[MAP_SIZE * MAP_SIZE];
        MapColor[] colors = new MapColor[MAP_SIZE * MAP_SIZE];

        for (int pz = 0; pz < MAP_SIZE; pz++) {
            for (int px = 0; px < MAP_SIZE; px++) {
                int i = px + pz * MAP_SIZE;
                // Pixel 64 falls on the player. Pixel 0 is (0 - 64) * 2 = 128 blocks toward
                // negative x.
                int wx = centerX + (px - MAP_SIZE / 2) * blocksPerPixel;
                int wz = centerZ + (pz - MAP_SIZE / 2) * blocksPerPixel;
                // The shift by 4 turns block coordinates into chunk coordinates. Pixels in chunks
                // the level does not have keep height 0 and a null colour.
                if (!level.hasChunk(wx >> 4, wz >> 4)) continue;

                int h = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                // The WORLD_SURFACE height is the first position above the top block, so the
                // colour is sampled one block below it.
                BlockPos pos = new BlockPos(wx, h - 1, wz);
                heights[i] = h;
                colors[i] = level.getBlockState(pos).getMapColor(level, pos);
            }
        }

        byte[] terrain = new byte[MAP_SIZE * MAP_SIZE];
        for (int pz = 0; pz < MAP_SIZE; pz++) {
            for (int px = 0; px < MAP_SIZE; px++) {
                int i = px + pz * MAP_SIZE;
                MapColor mc = colors[i];
                // Pixels with a null colour or MapColor.NONE stay 0 in terrain.
                if (mc == null || mc == MapColor.NONE) continue;

                MapColor.Brightness brightness = MapColor.Brightness.NORMAL;
                // Each pixel is compared with the one a row up, at lower z. For example, height 70
                // over a northern 68 gives dh 2, which makes it HIGH. The first row, or a
                // neighbour with no colour, stays NORMAL.
                if (pz > 0 && colors[i - MAP_SIZE] != null) {
                    int dh = heights[i] - heights[i - MAP_SIZE];
                    if (dh > 0) brightness = MapColor.Brightness.HIGH;
                    else if (dh < 0) brightness = MapColor.Brightness.LOW;
                }
                terrain[i] = mc.getPackedId(brightness);
            }
        }

        // The chunk range runs from the first pixel's block to the last pixel's block. >> 4 rounds
        // toward negative infinity, so block -1 falls in chunk -1.
        int chunkMinX = (centerX - (MAP_SIZE / 2) * blocksPerPixel) >> 4;
        int chunkMaxX = (centerX + (MAP_SIZE / 2 - 1) * blocksPerPixel) >> 4;
        int chunkMinZ = (centerZ - (MAP_SIZE / 2) * blocksPerPixel) >> 4;
        int chunkMaxZ = (centerZ + (MAP_SIZE / 2 - 1) * blocksPerPixel) >> 4;
        // Both ends of the range are included, hence the +1.
        int chunkCountX = chunkMaxX - chunkMinX + 1;
        int chunkCountZ = chunkMaxZ - chunkMinZ + 1;

        List<Integer> factionColors = new ArrayList<>();
        Map<String, Integer> indexByName = new HashMap<>();
        int[] factionGrid = new int[chunkCountX * chunkCountZ];
        for (int cz = 0; cz < chunkCountZ; cz++) {
            for (int cx = 0; cx < chunkCountX; cx++) {
                ChunkPos cp = new ChunkPos(chunkMinX + cx, chunkMinZ + cz);
                String owner = factionData.getChunkOwner(cp, dimension);
                if (owner == null) continue;
                // The first time an owner appears it gets the next colour index. factionColors
                // therefore holds one entry per distinct owner, in scan order.
                Integer pi = indexByName.get(owner);
                if (pi == null) {
                    pi = factionColors.size();
                    indexByName.put(owner, pi);
                    factionColors.add(PALETTE[Math.floorMod(owner.hashCode(), PALETTE.length)]);
                }
                // The index is stored plus one so that 0 means unclaimed. Cell (cx, cz) is at
                // position cx + cz * chunkCountX.
                factionGrid[cx + cz * chunkCountX] = pi + 1;
            }
        }

        LOTMNetworkHandler.sendToPlayer(new OpenFactionMapScreenS2C(centerX, centerZ, scale, terrain,
                chunkMinX, chunkMinZ, chunkCountX, chunkCountZ, factionColors, factionGrid), player);
    }
}
