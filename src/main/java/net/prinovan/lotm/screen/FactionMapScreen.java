/*
 * Shows a square map built on the client from 128×128 terrain color bytes, with chunks from a
 * faction index grid tinted in their faction's color. init lays out the panel and fits the map
 * size, then builds and registers the texture once. The render path draws the panel, header and
 * map in virtual coordinates, and removed releases the texture. A left or right click inside the
 * map is turned back into world coordinates, and the chunk under the cursor is sent to the server
 * as a claim packet. The Back button sends a packet asking for the faction menu.
 */
package net.prinovan.lotm.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.FactionClaimChunkC2S;
import net.prinovan.lotm.networking.packet.OpenFactionMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

/**
 * World-map-style screen for the claiming system. The map texture is built
 * client-side from terrain color bytes (a {@link DynamicTexture}); claimed
 * chunks are overlaid with a tint of their faction's color.
 *
 * Left- and right-click send the chunk at the cursor to the server as a claim
 * request (right-click sets the packet's flag). The map is drawn at an integer
 * multiple of its native resolution so terrain stays crisp.
 */
public class FactionMapScreen extends FixedScaleScreen {

    /**
     * Native texture width and height in pixels; terrain is read as MAP_SIZE*MAP_SIZE bytes, row
     * by row.
     */
    private static final int MAP_SIZE = 128;
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;

    /** Color used for unexplored pixels (terrain byte 0). */
    private static final int UNEXPLORED_ABGR = 0xFF242424;
    /** How strongly a claimed-chunk tint overpaints the underlying terrain. */
    private static final float TINT_STRENGTH = 0.45f;

    private final int borderColor;
    private final int centerX;
    private final int centerZ;
    private final int scale;
    private final byte[] terrain;
    private final int chunkMinX;
    private final int chunkMinZ;
    private final int chunkCountX;
    private final int chunkCountZ;
    /** Faction tint colors; factionGrid holds per-chunk indices: 0 = unclaimed, k+1 = factionColors.get(k). */
    private final List<Integer> factionColors;
    /**
     * Row-major, index gx + gz * chunkCountX, so it needs at least chunkCountX * chunkCountZ
     * entries.
     */
    private final int[] factionGrid;

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int mapX;
    private int mapY;
    /**
     * On-screen side length of the map in virtual units; always a multiple of MAP_SIZE and at
     * least MAP_SIZE.
     */
    private int mapPixels;

    private DynamicTexture mapTexture;
    private ResourceLocation mapTextureLocation;

    public FactionMapScreen(int borderColor, int centerX, int centerZ, int scale,
                            byte[] terrain,
                            int chunkMinX, int chunkMinZ, int chunkCountX, int chunkCountZ,
                            List<Integer> factionColors, int[] factionGrid) {
        super(Component.literal("Faction Map"));
        this.borderColor = borderColor;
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

    @Override
    protected void init() {
        super.init();
        this.left = OUTER_MARGIN;
        this.top = OUTER_MARGIN;
        this.right = this.width - OUTER_MARGIN;
        this.bottom = this.height - OUTER_MARGIN;

        // Example at a 400x240 virtual screen: contentTop = 18+14+14+4 = 50, contentBottom =
        // 222-14-20-8 = 180, so availableHeight is 130 and availableWidth is 336.
        int contentTop = this.top + HEADER_HEIGHT + INNER_PADDING + 4;
        int contentBottom = this.bottom - INNER_PADDING - BUTTON_HEIGHT - 8;
        int availableHeight = contentBottom - contentTop;
        int availableWidth = (this.right - INNER_PADDING) - (this.left + INNER_PADDING);

        // Largest whole-multiple of the native resolution that fits.
        int maxArea = Math.min(availableHeight, availableWidth);
        // With those numbers, maxArea 130 rounds down to 128, and mapX = 32 + (336-128)/2 = 136.
        // If the space is under 128, the map is still drawn at 128 and may run past the panel.
        this.mapPixels = Math.max(MAP_SIZE, (maxArea / MAP_SIZE) * MAP_SIZE);
        this.mapX = this.left + INNER_PADDING + (availableWidth - this.mapPixels) / 2;
        this.mapY = contentTop;

        // Must run after the layout fields are set but before rendering, since drawMap needs
        // mapTextureLocation.
        buildTexture();

        this.addRenderableWidget(new StyledButton(
                this.right - BUTTON_WIDTH - INNER_PADDING,
                this.bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new OpenFactionMenuC2S())
        ));
    }

    private void buildTexture() {
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, MAP_SIZE, MAP_SIZE, false);
        // Each texture pixel covers 2^scale blocks per side, e.g. scale 2 gives 4 blocks, so the
        // map spans 512 blocks.
        final int blocksPerPixel = 1 << scale;

        for (int pz = 0; pz < MAP_SIZE; pz++) {
            for (int px = 0; px < MAP_SIZE; px++) {
                int i = px + pz * MAP_SIZE;
                byte packed = terrain[i];
                // Masking turns the signed byte into an unsigned id from 0 to 255 before the color
                // lookup.
                int abgr = packed == 0 ? UNEXPLORED_ABGR : MapColor.getColorFromPackedId(packed & 0xFF);

                // Pixel 64 lands on centerX. With scale 2, pixel 0 lands on centerX - 256.
                int worldX = centerX + (px - MAP_SIZE / 2) * blocksPerPixel;
                int worldZ = centerZ + (pz - MAP_SIZE / 2) * blocksPerPixel;
                // The shift is a floor division by 16, so block -1 falls in chunk -1, not chunk 0.
                // The result is then made relative to the grid origin.
                int gx = (worldX >> 4) - chunkMinX;
                int gz = (worldZ >> 4) - chunkMinZ;
                // Pixels outside the sent chunk grid keep their plain terrain color.
                if (gx >= 0 && gx < chunkCountX && gz >= 0 && gz < chunkCountZ) {
                    int f = factionGrid[gx + gz * chunkCountX];
                    if (f > 0) {
                        // A grid value of k+1 selects factionColors entry k.
                        abgr = blendTint(abgr, factionColors.get(f - 1));
                    }
                }
                // NativeImage reads/writes ABGR.
                image.setPixelRGBA(px, pz, abgr);
            }
        }

        // The texture is registered under a fixed name, so only one map texture is ever looked up
        // at a time.
        this.mapTexture = new DynamicTexture(image);
        this.mapTextureLocation = Minecraft.getInstance().getTextureManager()
                .register("lotm_faction_map", this.mapTexture);
    }

    /** Alpha-blend a faction ARGB color over a terrain ABGR pixel. */
    private static int blendTint(int baseAbgr, int tintArgb) {
        // The base pixel is ABGR, so red sits in the low byte and blue in bits 16–23, the reverse
        // of the ARGB tint read below.
        int br = baseAbgr & 0xFF;
        int bg = (baseAbgr >> 8) & 0xFF;
        int bb = (baseAbgr >> 16) & 0xFF;

        int tr = (tintArgb >> 16) & 0xFF;
        int tg = (tintArgb >> 8) & 0xFF;
        int tb = tintArgb & 0xFF;

        // Example: base red 200 with tint red 0 gives 200*0.55 = 110. The cast truncates, so
        // 0.55*r + 0.45*t never goes above 255.
        int r = (int) (br * (1f - TINT_STRENGTH) + tr * TINT_STRENGTH);
        int g = (int) (bg * (1f - TINT_STRENGTH) + tg * TINT_STRENGTH);
        int b = (int) (bb * (1f - TINT_STRENGTH) + tb * TINT_STRENGTH);

        // Alpha is forced opaque, so the tint's own alpha has no effect. The channels are repacked
        // in ABGR order for NativeImage.
        return 0xFF000000 | (b << 16) | (g << 8) | r;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the panel is painted first so that the header and map draw on top of it.
        // The base class draws the widgets after this returns.
        drawPanel(graphics);
        drawHeader(graphics);
        drawMap(graphics);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        // The four 2px border strips are drawn over the translucent background fill.
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.drawString(font,
                Component.literal("Faction Map  (" + centerX + ", " + centerZ + ")")
                        .withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING,
                top + INNER_PADDING,
                0xFFCBA6FF,
                false);
    }

    private void drawMap(GuiGraphics graphics) {
        // 1px black frame around the texture.
        graphics.fill(mapX - 1, mapY - 1, mapX + mapPixels + 1, mapY + mapPixels + 1, 0xFF000000);
        if (mapTextureLocation != null) {
            // Stretches the whole 128x128 texture to mapPixels square. Because mapPixels is a
            // whole multiple, each texel maps to an integer block of screen pixels.
            graphics.blit(mapTextureLocation, mapX, mapY, mapPixels, mapPixels,
                    0.0f, 0.0f, MAP_SIZE, MAP_SIZE, MAP_SIZE, MAP_SIZE);
        }
        // Marker at the map center.
        int markerX = mapX + mapPixels / 2;
        // The center lines up with texture pixel 64, which is the world point centerX, centerZ.
        int markerY = mapY + mapPixels / 2;
        int m = 3;
        graphics.fill(markerX - m, markerY - m, markerX + m, markerY + m, 0xFFFFFFFF);
        // A 4x4 colored square inside the 6x6 white one leaves a 1px white outline.
        graphics.fill(markerX - m + 1, markerY - m + 1, markerX + m - 1, markerY + m - 1, 0xFFE23C4B);
    }

    @Override
    public void removed() {
        super.removed();
        // Releasing the location and closing the texture frees its GPU image. Setting the field to
        // null stops a second removed() from closing it again.
        if (this.mapTexture != null) {
            if (this.mapTextureLocation != null) {
                Minecraft.getInstance().getTextureManager().release(this.mapTextureLocation);
            }
            this.mapTexture.close();
            this.mapTexture = null;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 || button == 1) {
            // Convert to virtual coordinates, then map the position onto the map texture.
            double s = getEffectiveScale();
            // This divides by the scale itself, because the base class's conversion only applies
            // to the super call below.
            double vx = mouseX / s;
            double vy = mouseY / s;

            if (vx >= mapX && vx < mapX + mapPixels && vy >= mapY && vy < mapY + mapPixels) {
                // Example: scale 2, mouseX 300 gives vx 150. With mapX 136 and mapPixels 128, px =
                // 14/128*128 = 14.
                int px = (int) (((vx - mapX) / mapPixels) * MAP_SIZE);
                int pz = (int) (((vy - mapY) / mapPixels) * MAP_SIZE);
                // Clamping keeps floating-point rounding at the far edge from producing pixel 128.
                px = Math.max(0, Math.min(MAP_SIZE - 1, px));
                pz = Math.max(0, Math.min(MAP_SIZE - 1, pz));

                int blocksPerPixel = 1 << scale;
                // Uses the same pixel-to-block formula as buildTexture, so a click picks the chunk
                // whose tint is shown under the cursor.
                int worldX = centerX + (px - MAP_SIZE / 2) * blocksPerPixel;
                int worldZ = centerZ + (pz - MAP_SIZE / 2) * blocksPerPixel;

                LOTMNetworkHandler.sendToServer(
                        new FactionClaimChunkC2S(
                                worldX >> 4, worldZ >> 4, button == 1));
                return true;
            }
        }
        // Clicks outside the map, and other buttons, pass the raw coordinates on, so the base
        // class scales them once for the widgets such as Back.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the map is open.
        return false;
    }
}
