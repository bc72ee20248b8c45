/*
 * Carries a faction map snapshot to the client and opens the faction map screen with it. terrain
 * holds one packed colour byte per pixel around centerX and centerZ at the given scale.
 * factionGrid holds one cell per chunk, starting at chunkMinX and chunkMinZ, and its values point
 * into factionColors. encode and decode write and read the fields in one fixed order, and handle
 * queues the screen opening on the client dist.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenFactionMapScreenS2C {

    private final int centerX;
    private final int centerZ;
    /**
     * The blocks-per-pixel exponent, so 1 means 2 blocks per pixel.
     */
    private final int scale;
    private final byte[] terrain;
    private final int chunkMinX;
    private final int chunkMinZ;
    private final int chunkCountX;
    private final int chunkCountZ;
    /**
     * Holds one colour per distinct owner. A grid value v refers to entry v - 1.
     */
    private final List<Integer> factionColors;
    /**
     * Laid out row by row, with chunkCountX cells per row; 0 means no owner.
     */
    private final int[] factionGrid;

    public OpenFactionMapScreenS2C(int centerX, int centerZ, int scale, byte[] terrain,
                                   int chunkMinX, int chunkMinZ,
                                   int chunkCountX, int chunkCountZ,
                                   List<Integer> factionColors, int[] factionGrid) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.terrain = terrain;
        this.chunkMinX = chunkMinX;
        this.chunkMinZ = chunkMinZ;
        this.chunkCountX = chunkCountX;
        this.chunkCountZ = chunkCountZ;
        this.factionColors = factionColors;
        this.factionGrid = factionGrid;
    }

    /**
     * The field order here must match decode exactly. Coordinates are written as fixed-width ints,
     * while counts and grid cells are written as var-ints.
     */
    public static void encode(OpenFactionMapScreenS2C msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.centerX);
        buf.writeInt(msg.centerZ);
        buf.writeVarInt(msg.scale);
        // writeByteArray writes a length prefix, so readByteArray can recover the array size
        // without a separate field.
        buf.writeByteArray(msg.terrain);
        buf.writeInt(msg.chunkMinX);
        buf.writeInt(msg.chunkMinZ);
        buf.writeVarInt(msg.chunkCountX);
        buf.writeVarInt(msg.chunkCountZ);
        buf.writeVarInt(msg.factionColors.size());
        for (int color : msg.factionColors) buf.writeInt(color);
        // The grid length is sent on its own; decode does not compute it from chunkCountX times
        // chunkCountZ.
        buf.writeVarInt(msg.factionGrid.length);
        for (int cell : msg.factionGrid) buf.writeVarInt(cell);
    }

    public static OpenFactionMapScreenS2C decode(FriendlyByteBuf buf) {
        int centerX = buf.readInt();
        int centerZ = buf.readInt();
        int scale = buf.readVarInt();
        byte[] terrain = buf.readByteArray();
        int chunkMinX = buf.readInt();
        int chunkMinZ = buf.readInt();
        int chunkCountX = buf.readVarInt();
        int chunkCountZ = buf.readVarInt();
        // Reads the colour count first, then that many fixed-width ints.
        int factionCount = buf.readVarInt();
        List<Integer> colors = new ArrayList<>(factionCount);
        for (int i = 0; i < factionCount; i++) colors.add(buf.readInt());
        int gridLength = buf.readVarInt();
        int[] factionGrid = new int[gridLength];
        for (int i = 0; i < gridLength; i++) factionGrid[i] = buf.readVarInt();
        return new OpenFactionMapScreenS2C(centerX, centerZ, scale, terrain,
                chunkMinX, chunkMinZ, chunkCountX, chunkCountZ, colors, factionGrid);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The screen opening is queued and runs only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientScreenHandlers.openFactionMapScreen(centerX, centerZ, scale, terrain,
                        chunkMinX, chunkMinZ, chunkCountX, chunkCountZ, factionColors, factionGrid)));
        return true;
    }
}
