/*
 * Shows the latest appraisal scan as a text list in the top-left corner. From the top down it
 * draws a title, a line with the scan range and container count, up to ten item lines, an overflow
 * count, and a closing total. All data comes from static fields of the client appraisal data. The
 * list disappears ten seconds after that data's last update time. Each item line is colored and
 * tagged by its value tier, 2 through 6.
 */
package net.prinovan.lotm.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.MarauderClientData.ClientAppraisalData;

public class AppraisalOverlay implements LayeredDraw.Layer {

    public static final AppraisalOverlay INSTANCE = new AppraisalOverlay();
    private static final int LEFT_MARGIN = 4;
    private static final int TOP_START = 20;
    private static final int LINE_HEIGHT = 10;

    private static final int VALUE_COLOR_GOLD = 0xFFD700;
    private static final int VALUE_COLOR_PURPLE = 0xCC88FF;
    private static final int VALUE_COLOR_YELLOW = 0xFFFF88;
    private static final int VALUE_COLOR_GRAY = 0xAAAAAA;
    private static final int HEADER_COLOR = 0x55FFFF;
    private static final int TOTAL_COLOR = 0xFFFFFF;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();


        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        List<ClientAppraisalData.Entry> entries = ClientAppraisalData.entries;
        if (entries.isEmpty()) return;

        // Uses wall-clock milliseconds. The entries are kept, but the overlay stops drawing them
        // after 10 s.
        long elapsed = System.currentTimeMillis() - ClientAppraisalData.lastUpdateTime;
        if (elapsed > 10000L) return;

        int x = LEFT_MARGIN;
        int y = TOP_START;

        guiGraphics.drawString(gui.getFont(), Component.translatable("screen.lotm.marauder.appraisal").withStyle(ChatFormatting.AQUA), x, y, HEADER_COLOR);
        y += LINE_HEIGHT;

        guiGraphics.drawString(gui.getFont(), Component.translatable("screen.lotm.marauder.appraisal.header", ClientAppraisalData.range, ClientAppraisalData.scannedContainers).withStyle(ChatFormatting.AQUA), x, y, HEADER_COLOR);
        y += LINE_HEIGHT;

        // Items are summed over every entry, including entries past the tenth and entries with no
        // item, so this total can exceed what is listed.
        int totalItems = 0;
        for (ClientAppraisalData.Entry entry : entries) {
            totalItems += entry.total;
        }

        int displayCount = Math.min(entries.size(), 10);
        for (int i = 0; i < displayCount; i++) {
            ClientAppraisalData.Entry entry = entries.get(i);
            Item item = entry.getItem();
            // A skipped entry does not advance y, so it leaves no blank line, although it still
            // counts toward the ten shown.
            if (item == null) continue;

            Component name = item.getName(new ItemStack(item));
            int color = valueColor(entry.value);
            String suffix = valueLabel(entry.value);
            // An entry with value 4 and total 3 reads "Name x3 — 12 ✦", where the middle figure is
            // value times count.
            String line = name.getString() + " x" + entry.total + " — " + (entry.value * entry.total) + (suffix.isEmpty() ? "" : " " + suffix);
            guiGraphics.drawString(gui.getFont(), line, x, y, color);
            y += LINE_HEIGHT;
        }

        if (entries.size() > 10) {
            // With 14 entries this reads "...+4 more".
            guiGraphics.drawString(gui.getFont(), "...+" + (entries.size() - 10) + " more", x, y, ChatFormatting.GRAY.getColor());
            y += LINE_HEIGHT;
        }

        // The total value is taken as sent in the data, not summed from the lines above.
        guiGraphics.drawString(gui.getFont(), Component.translatable("screen.lotm.marauder.appraisal.total", ClientAppraisalData.totalValue, totalItems), x, y, TOTAL_COLOR);
    }

    /**
     * Values 5–6 are gold, 3–4 purple and 2 yellow. Every other value, including 0, 1, negatives
     * and anything above 6, is gray.
     */
    private static int valueColor(int value) {
        return switch (value) {
            case 6, 5 -> VALUE_COLOR_GOLD;
            case 4, 3 -> VALUE_COLOR_PURPLE;
            case 2 -> VALUE_COLOR_YELLOW;
            default -> VALUE_COLOR_GRAY;
        };
    }

    /**
     * Values outside 2–6 get an empty suffix, and the line builder then adds no trailing space.
     */
    private static String valueLabel(int value) {
        return switch (value) {
            case 6 -> "✦✦✦";
            case 5 -> "✦✦";
            case 4 -> "✦";
            case 3 -> "♦"; // diamond symbol for value 3
            case 2 -> "•";
            default -> "";
        };
    }
}
