/*
 * Shows the stolen abilities passed in as two parallel lists, an item registry name and its
 * remaining ticks at the same index, as a scrolling list of item icon, name and a coloured
 * remaining time. Clicking a row sends ReleaseStolenAbilityC2S with that name and false, then
 * closes the screen. The release-all button sends it with an empty name and true, only when the
 * list is non-empty, and then closes. Nothing refreshes while the screen is open; the times are
 * the ticks handed to the constructor.
 */
package net.prinovan.lotm.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ReleaseStolenAbilityC2S;

/**
 * Lists the player's stolen abilities with their remaining time. Clicking an entry
 * releases that ability; "Release all" releases every one.
 */
public class StolenAbilitiesScreen extends Screen {

    private static final int ITEM_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 22;
    /**
     * Plain RGB text colours for a row's name.
     */
    private static final int COLOR_NAME_DEFAULT = 0xFFFFFF;
    private static final int COLOR_NAME_HOVER = 0xFFFFAA;

    private final List<String> abilityRegistryNames;
    private final List<Integer> remainingTicks;
    private AbilityListWidget abilityList;

    public StolenAbilitiesScreen(List<String> abilityRegistryNames, List<Integer> remainingTicks) {
        super(Component.translatable("screen.lotm.marauder.stolen_abilities"));
        this.abilityRegistryNames = abilityRegistryNames;
        this.remainingTicks = remainingTicks;
    }

    @Override
    protected void init() {
        // The widget takes top 50 and bottom height - 60 and turns them into a list of 24 px rows
        // spanning that band, leaving the button row at height - 54 below it.
        this.abilityList = new AbilityListWidget(this, this.minecraft, this.width, 50, this.height - 60, 24);
        for (int i = 0; i < abilityRegistryNames.size(); i++) {
            String name = abilityRegistryNames.get(i);
            // The name is parsed as a resource location and looked up as an item, whose stack
            // supplies the row's icon and display name. A null lookup skips the row, but the tick
            // index still follows i, so later pairs stay matched.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(name));
            if (item == null) continue;
            // A name without a matching tick entry shows 0.
            int ticks = i < remainingTicks.size() ? remainingTicks.get(i) : 0;
            this.abilityList.addEntry(name, new ItemStack(item), ticks);
        }
        this.addRenderableWidget(this.abilityList);

        // Sends the release-all form of the packet only if something was listed, then closes
        // either way; the two 118 px buttons sit either side of the centre with a 4 px gap.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.lotm.marauder.release_all"), button -> {
            if (!this.abilityRegistryNames.isEmpty()) {
                LOTMNetworkHandler.sendToServer(new ReleaseStolenAbilityC2S("", true));
            }
            this.onClose();
        }).bounds(this.width / 2 - 120, this.height - 54, 118, BUTTON_HEIGHT).build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
                .bounds(this.width / 2 + 2, this.height - 54, 118, BUTTON_HEIGHT).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the title and hint text paint over them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        if (this.abilityRegistryNames.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, Component.translatable("screen.lotm.marauder.no_stolen_abilities").withStyle(ChatFormatting.GRAY), this.width / 2, this.height / 2 - 20, 0xAAAAAA);
        } else {
            guiGraphics.drawCenteredString(this.font, Component.translatable("screen.lotm.marauder.click_to_release").withStyle(ChatFormatting.GRAY), this.width / 2, 32, 0xAAAAAA);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String formatTime(int ticks) {
        // 20 ticks per second: 7250 ticks is 362 s, shown as "6:02"; negative input becomes
        // "0:00".
        int totalSeconds = Math.max(0, ticks / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    private static class AbilityListWidget extends AbstractSelectionList<AbilityListWidget.AbilityEntry> {

        private final StolenAbilitiesScreen screen;

        public AbilityListWidget(StolenAbilitiesScreen screen, Minecraft minecraft, int width, int y0, int y1, int itemHeight) {
            super(minecraft, width, y1 - y0, y0, itemHeight);
            this.screen = screen;
        }

        @Override
        protected boolean isSelectedItem(int index) {
            // No row is ever drawn as selected.
            return false;
        }

        @Override
        public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }

        public void addEntry(String registryName, ItemStack stack, int remainingTicks) {
            this.addEntry(new AbilityEntry(registryName, stack, remainingTicks));
        }

        @Override
        public int getRowWidth() {
            // Rows have a fixed 240 px width, centred by the list.
            return StolenAbilitiesScreen.ITEM_WIDTH;
        }

        @Override
        protected int getScrollbarPosition() {
            // The scrollbar sits 6 px inside the list's right edge.
            return this.getRight() - 6;
        }

        /**
         * Empty overrides: neither a list background nor separators are drawn, so rows sit
         * directly on the screen background.
         */
        @Override
        protected void renderListBackground(GuiGraphics guiGraphics) {
        }

        @Override
        protected void renderListSeparators(GuiGraphics guiGraphics) {
        }

        /**
         * A non-static inner class, so rows reach the owning screen's font through
         * AbilityListWidget.this.screen.
         */
        public class AbilityEntry extends AbstractSelectionList.Entry<AbilityEntry> {
            private final String registryName;
            private final ItemStack stack;
            private final int remainingTicks;

            public AbilityEntry(String registryName, ItemStack stack, int remainingTicks) {
                this.registryName = registryName;
                this.stack = stack;
                this.remainingTicks = remainingTicks;
            }

            @Override
            public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                // The 16 px item icon is centred vertically in the row.
                guiGraphics.renderItem(this.stack, left + 2, top + height / 2 - 8);

                int nameColor = hovering ? COLOR_NAME_HOVER : COLOR_NAME_DEFAULT;
                guiGraphics.drawString(AbilityListWidget.this.screen.font, this.stack.getHoverName(), left + 24, top + height / 2 - AbilityListWidget.this.screen.font.lineHeight / 2, nameColor);

                Component timeText = Component.literal(formatTime(this.remainingTicks));
                // Colour by remaining time: at least 6000 ticks (5 minutes) is green, at least
                // 1200 (1 minute) is yellow, anything less is red.
                int timeColor = this.remainingTicks >= 6000 ? 0x55FF55
                        : this.remainingTicks >= 1200 ? 0xFFFF55
                        : 0xFF5555;
                // Right-aligned 4 px in from the row's end by subtracting the text's width.
                guiGraphics.drawString(AbilityListWidget.this.screen.font, timeText, left + width - 4 - AbilityListWidget.this.screen.font.width(timeText.getVisualOrderText()), top + height / 2 - AbilityListWidget.this.screen.font.lineHeight / 2, timeColor);
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                // Only the left button releases; other buttons return false, leaving the click
                // unhandled.
                if (button == 0) {
                    LOTMNetworkHandler.sendToServer(new ReleaseStolenAbilityC2S(this.registryName, false));
                    AbilityListWidget.this.screen.onClose();
                    return true;
                }
                return false;
            }
        }
    }
}
