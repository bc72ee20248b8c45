/*
 * Shows a HUD box naming the key for spirit world traversal and the X/Z where that key would send
 * the player. Outside the spirit world, the player's block position is mapped into the spirit
 * world through SpiritWorldChunkMapper. Inside it, the position is mapped back to a dimension and
 * block, and the dimension picks the icon. Either target is clamped to the current level's world
 * border. The box shows only while the static enabled flag is set and canUse() passes, which
 * compares the client's current sequence with the per-pathway threshold from
 * getRequiredSequence(). Everything is drawn under a 0.4 pose scale, so screen positions are
 * divided by SCALE into scaled units.
 */
package net.prinovan.lotm.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.util.ClientData.ClientEvilSpiritReclaimData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.KeyBinding;
import net.prinovan.lotm.world.worlddata.SpiritWorldChunkMapper;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class SpiritWorldOverlay implements LayeredDraw.Layer {
    /**
     * This is a single shared instance, so the layer can be registered once.
     */
    public static final SpiritWorldOverlay INSTANCE = new SpiritWorldOverlay();

    /**
     * The flag is static, so it is shared across the session and changed only through setEnabled
     * and toggle. It starts as true.
     */
    private static boolean enabled = true;

    private static final float SCALE = 0.4f;
    private static int PADDING = 10;
    /**
     * This is 250 * 0.4 = 100 in scaled units, which lands about 40 screen pixels from the top.
     */
    private static final int SCALED_Y = (int)(250 * SCALE);
    private static int Y_OFFSET = -6;
    private static final int LINE_HEIGHT = 10;
    private static final int VALUE_COLOR = 0xFFFFFF;
    private static final int TEXT_COLOR = 0xAAAAAA;
    private static final int BACKGROUND_COLOR = 0x80000000;

    public static final ResourceLocation OVERWORLD_BLOCK = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/overworld_block.png");
    public static final ResourceLocation NETHER_BLOCK = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/nether_block.png");
    public static final ResourceLocation END_BLOCK = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/end_block.png");
    public static final ResourceLocation SPIRITWORLD_BLOCK = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/spiritworld_block.png");

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Gui gui = minecraft.gui;

        deltaTracker.getGameTimeDeltaPartialTick(false);

        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // The method returns before any mapping or drawing when there is no client player or the
        // player is a spectator.
        if (player == null || player.isSpectator()) return;
        if (!shouldShow()) return;

        ResourceKey<Level> currentDim = player.level().dimension();
        BlockPos pos = player.blockPosition();
        WorldBorder border = player.level().getWorldBorder();
        ResourceLocation icon;
        String actionText;
        String value;
        // The label comes from the key mapping's translated message, so it follows the player's
        // current binding.
        String keyName = KeyBinding.SPIRIT_WORLD_TRAVERSAL.getTranslatedKeyMessage().getString();

        if (!currentDim.equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) {
            // The method maps the current X/Z and Y with the border-derived limit, then clamps the
            // result so the displayed target stays inside the border.
            BlockPos swPos = SpiritWorldChunkMapper.overworldBlockToSpiritWorld(pos, pos.getY(), SpiritWorldChunkMapper.effectiveBorderLimit(mc.level.getWorldBorder()));
            swPos = SpiritWorldChunkMapper.clampToWorldBorder(border, swPos);
            icon = SPIRITWORLD_BLOCK;
            actionText = "Click (" + keyName + ") to teleport to Spirit World:";
            value = swPos.getX() + ", " + swPos.getZ();
        }
        else {
            int limit = SpiritWorldChunkMapper.effectiveBorderLimit(border);
            SpiritWorldChunkMapper.DimensionMapping mapping =
                    SpiritWorldChunkMapper.spiritWorldBlockToDimension(pos, limit);
            // The dimension chosen by the mapping only selects the icon, while the displayed
            // coordinates come from the clamped block position.
            BlockPos t = SpiritWorldChunkMapper.clampToWorldBorder(border, mapping.blockPos);

            if (mapping.dimension.equals(Level.OVERWORLD)) {
                icon = OVERWORLD_BLOCK;
            } else if (mapping.dimension.equals(Level.NETHER)) {
                icon = NETHER_BLOCK;
            } else if (mapping.dimension.equals(Level.END)) {
                icon = END_BLOCK;
            } else {
                // Any dimension other than the three vanilla ones falls back to the spirit world
                // icon.
                icon = SPIRITWORLD_BLOCK;
            }
            actionText = "Click (" + keyName + ") to teleport to:";
            value = t.getX() + ", " + t.getZ();
        }

        int iconSize = 16;
        int spacing = 4;
        int valueW = gui.getFont().width(value);
        int actionW = gui.getFont().width(actionText);
        // The width covers the wider of the two text lines plus the icon and its gap, so the value
        // row (icon + 4 + value) always fits.
        int totalW = Math.max(valueW, actionW) + iconSize + spacing;
        int scaledX;
        int yBase;

        // For the monster pathway the box sits just right of the hotbar, whose right edge is the
        // centre plus 91. For a width of 480 and a height of 270, visualX is 335 and scaledX is
        // 837. visualY is 231, so yBase is 577 - (-6) = 583, and the later + Y_OFFSET brings the
        // text back to 577, which is 231 on screen.
        if (isMonsterPathway()) {
            int visualX = (screenWidth / 2) + 91 + 4;
            int visualY = screenHeight - 39;
            scaledX = (int)(visualX / SCALE);
            yBase = (int)(visualY / SCALE) - Y_OFFSET;

        } else {
            // Otherwise the box is right-aligned. The on-screen width is (totalW + PADDING) * 0.4,
            // clamped at 0 so it never starts off the left edge, then converted back to scaled
            // units. For totalW 150 on a width of 480, the box is 64 screen pixels wide, clampedX
            // is 416 and scaledX is 1040.
            int scaledTotalWidth = (int)((totalW + PADDING) * SCALE);
            int clampedX = Math.max(0, screenWidth - scaledTotalWidth);
            scaledX = (int)(clampedX / SCALE);
            yBase = SCALED_Y;
        }

        // (10 * 2 + 10 + 5) / 1.1 truncates to 31, which covers both rows plus a margin.
        int bgHeight = (int)((LINE_HEIGHT * 2 + PADDING + 5) / 1.1f);

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(SCALE, SCALE, 1.0f);

        // The background extends PADDING / 2 (5) left of and above the text, and a full PADDING to
        // the right.
        guiGraphics.fill(
                scaledX - PADDING / 2,
                yBase + Y_OFFSET - PADDING / 2,
                scaledX + totalW + PADDING,
                yBase + Y_OFFSET + bgHeight,
                BACKGROUND_COLOR
        );

        guiGraphics.drawString(gui.getFont(), actionText, scaledX, yBase + Y_OFFSET, TEXT_COLOR, false);

        // The icon top works out to yBase + 5 (10 - 6 - 4 + 5). The whole 16x16 texture is drawn
        // at 16x16.
        guiGraphics.blit(icon, scaledX, yBase + LINE_HEIGHT + Y_OFFSET - 4 + 5, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        // The value text starts after the icon and spacing at yBase + 9, so it sits beside the
        // icon.
        guiGraphics.drawString(gui.getFont(), value, scaledX + iconSize + spacing, yBase + LINE_HEIGHT + Y_OFFSET + 5, VALUE_COLOR, false);

        guiGraphics.pose().popPose();
    }

    /**
     * This tests only the id the pathway lists for sequence 9, ignoring case.
     */
    private boolean isMonsterPathway() {
        BeyonderClass pathway = ClientSequenceData.getPathway();
        if (pathway == null) return false;
        String seq9 = pathway.sequenceIds().get(9);
        return seq9 != null && seq9.equalsIgnoreCase("monster");
    }

    private boolean shouldShow() {
        return enabled && canUse();
    }

    /**
     * The check is true when a pathway exists and either the current sequence is at or below the
     * threshold, or a reclaim is in progress. For a "seer" pathway the threshold is 3, so
     * sequences 3 down to 0 pass and sequence 4 passes only while reclaiming.
     */
    public static boolean canUse() {
        if (ClientSequenceData.getPathway() == null) return false;

        return ClientSequenceData.getCurrentSequence() <= getRequiredSequence() || ClientEvilSpiritReclaimData.isReclaiming();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void toggle() {
        enabled = !enabled;
    }

    /**
     * The threshold is picked by matching the sequence 9 id case-insensitively. A missing pathway
     * or an unlisted id gives -1, so a current sequence of 0 or higher never meets it.
     */
    public static int getRequiredSequence() {
        BeyonderClass pathway = ClientSequenceData.getPathway();
        if (pathway == null) return -1;
        String seq9 = pathway.sequenceIds().get(9);
        if (seq9.equalsIgnoreCase("monster")) return 2;
        if (seq9.equalsIgnoreCase("spectator")) return 2;
        if (seq9.equalsIgnoreCase("sailor")) return 2;
        if (seq9.equalsIgnoreCase("seer")) return 3;
        if (seq9.equalsIgnoreCase("apprentice")) return 5;

        if (seq9.equalsIgnoreCase("marauder")) return 3;
        if (seq9.equalsIgnoreCase("secrets_supplicant")) return 2;
        if (seq9.equalsIgnoreCase("bard")) return 2;
        if (seq9.equalsIgnoreCase("reader")) return 2;
        if (seq9.equalsIgnoreCase("sleepless")) return 2;
        if (seq9.equalsIgnoreCase("warrior")) return 2;
        if (seq9.equalsIgnoreCase("hunter")) return 2;
        if (seq9.equalsIgnoreCase("assassin")) return 2;
        if (seq9.equalsIgnoreCase("savant")) return 2;
        if (seq9.equalsIgnoreCase("mystery_pryer")) return 2;
        if (seq9.equalsIgnoreCase("corpse_collector")) return 5;
        if (seq9.equalsIgnoreCase("lawyer")) return 2;
        if (seq9.equalsIgnoreCase("apothecary")) return 2;
        if (seq9.equalsIgnoreCase("planter")) return 2;
        if (seq9.equalsIgnoreCase("arbiter")) return 2;
        if (seq9.equalsIgnoreCase("prisoner")) return 5;
        if (seq9.equalsIgnoreCase("criminal")) return 2;

        return -1;
    }
}
