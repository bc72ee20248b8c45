/*
 * Client screen for arranging abilities into eight pages of six wheel slots by dragging them from
 * a scrollable list. The constructor turns ability id strings and an encoded loadout into Entry
 * values. init() lays everything out in the virtual space of FixedScaleScreen, and each mouse
 * handler divides raw coordinates by getEffectiveScale() so hit tests use that same space. Every
 * drop or page clear rebuilds the whole loadout and sends it with SetSlotLoadoutC2S. Import and
 * Export send BuildCodeC2S and show a pending status, which onBuildCode replaces when called;
 * after an import it also reloads the slots from ClientSlotLoadoutData.
 */
package net.prinovan.lotm.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.client.RadialGui;
import net.prinovan.lotm.client.WheelRing;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.BuildCodeC2S;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.networking.packet.SetSlotLoadoutC2S;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.MysteryButton;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.KeyBinding;
import net.prinovan.lotm.util.SlotLoadout;

import org.jetbrains.annotations.Nullable;

/**
 * All position fields below are in virtual pixels and are recomputed by init() from width and
 * height, so they are only valid after init has run.
 */
public class SlotLoadoutScreen extends FixedScaleScreen {

        /**
         * Fixed layout sizes in virtual pixels; init combines them into the panel, list, tab strip
         * and ring geometry.
         */
        private static final int OUTER_MARGIN = 18;
        private static final int INNER_PADDING = 14;
        private static final int HEADER_HEIGHT = 14;
        private static final int SUBTITLE_HEIGHT = 11;
        private static final int BUTTON_WIDTH = 60;
        private static final int MODE_BUTTON_WIDTH = 76;
        private static final int CODE_BUTTON_WIDTH = 54;
        private static final int CODE_BUTTON_HEIGHT = 16;
        private static final int BUTTON_HEIGHT = 20;
        private static final int LIST_WIDTH = 160;
        private static final int ROW_HEIGHT = 20;
        private static final int LIST_PADDING = 6;
        private static final int ICON_SIZE = 16;
        private static final int TAB_WIDTH = 18;
        private static final int TAB_HEIGHT = 16;
        private static final int TAB_GAP = 3;
        /**
         * Hovered list names too long for their row scroll at 26 pixels per second and pause 900
         * ms at each end (see marqueeOffset).
         */
        private static final double MARQUEE_PIXELS_PER_SECOND = 26.0;
        private static final double MARQUEE_PAUSE_MILLIS = 900.0;

        /**
         * Mode 0 marks a plain ability or a fallback from toEntry, while moded abilities use
         * 1..modeCount(). matches ignores the display name and accepts a null argument as a
         * non-match, so clearDuplicate can pass empty slots.
         */
        private record Entry(Item item, int mode, Component name) {
            boolean matches(Entry other) {
                return other != null && other.item == item && other.mode == mode;
            }
        }

        private final int borderColor;
        /**
         * The two source pools are filled once in the constructor; available holds a copy of
         * whichever one is shown, and list row indexes always refer to available.
         */
        private final List<Entry> ownAbilities = new ArrayList<>();
        private final List<Entry> scribedAbilities = new ArrayList<>();
        private final List<Entry> available = new ArrayList<>();
        private boolean showScribed;
        /**
         * Indexed as slots[page][slot] with pages 0..7 and slots 0..5; null means an empty slot.
         */
        private final Entry[][] slots = new Entry[8][6];
        /**
         * Per-slot hover easing; drawRing updates it every frame with the slot under the cursor,
         * and the eased value widens sectors and pushes icons outward.
         */
        private final WheelRing.Hover hover = new WheelRing.Hover(6);
        private int left;
        private int top;
        private int right;
        private int bottom;
        private int listX;
        private int listY;
        private int listHeight;
        private int ringCenterX;
        private int ringCenterY;
        private float ringOuter;
        private float ringInner;
        private float ringHub;
        private int socketSize;
        private float iconScale;
        private int tabsX;
        private int tabsY;
        /**
         * Page whose six slots are drawn and edited, 0..7; only a tab click changes it.
         */
        private int activePage;
        /**
         * List scroll in pixels. mouseScrolled can push it out of range, and clampScroll pulls it
         * back at the start of the next drawList.
         */
        private double scrollOffset;

        @Nullable private MysteryButton modeButton;
        @Nullable private MysteryButton sourceButton;

        /**
         * Entry being dragged, or null when no drag is in progress.
         */
        @Nullable private Entry dragging;
        /**
         * -1 means the drag came from the list; otherwise it is the slot on activePage the entry
         * was lifted from.
         */
        private int dragOriginSlot = -1;
        /**
         * Cursor position in virtual pixels, used to draw the dragged icon.
         */
        private double dragX;
        private double dragY;

        /**
         * Drawn only when its text is non-empty, so Component.empty() hides the status line.
         */
        private Component statusMessage = Component.empty();
        private int statusColor = -3554600;

        /**
         * loadout maps page to slot to an encoded ability string. Keys outside 0..7 or 0..5 are
         * skipped, and strings that don't resolve leave their slot null.
         */
        public SlotLoadoutScreen(int borderColor, List<String> abilityIds, List<String> scribedIds,
                Map<Integer, Map<Integer, String>> loadout) {
            super(Component.literal("Ability Slots"));
            this.borderColor = borderColor;
            fillPool(abilityIds, ownAbilities);
            fillPool(scribedIds, scribedAbilities);
            // The list starts on pathway abilities, matching showScribed being false.
            available.addAll(ownAbilities);
            for (Map.Entry<Integer, Map<Integer, String>> pageEntry : loadout.entrySet()) {
                int page = pageEntry.getKey();
                if (page < 0 || page >= 8) {
                    continue;
                }
                for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                    int slot = slotEntry.getKey();
                    if (slot < 0 || slot >= 6) {
                        continue;
                    }
                    slots[page][slot] = toEntry(slotEntry.getValue());
                }
            }
        }

        /**
         * Each id becomes one Entry, or several for a ModedAbility: one per mode the local player
         * has unlocked, or every mode when there is no player. For example, an ability with three
         * modes whose mode 2 is locked yields entries for modes 1 and 3. Ids that fail to resolve
         * are skipped, and repeated ids give repeated entries.
         */
        private static void fillPool(List<String> abilityIds, List<Entry> pool) {
            Player player = Minecraft.getInstance().player;
            for (String id : abilityIds) {
                Item item = resolve(id);
                if (item == null) {
                    continue;
                }
                if (item instanceof ModedAbility moded) {
                    for (int mode = 1; mode <= moded.modeCount(); mode++) {
                        if (player == null || moded.modeUnlocked(player, mode)) {
                            pool.add(new Entry(item, mode, moded.modeName(mode)));
                        }
                    }
                } else {
                    pool.add(new Entry(item, 0, Component.translatable(item.getDescriptionId())));
                }
            }
        }

        @Nullable
        private Entry toEntry(String encoded) {
            Item item = resolve(SlotLoadout.abilityIdOf(encoded));
            if (item == null) {
                return null;
            }
            int mode = SlotLoadout.modeOf(encoded);
            // The modeCount() call is reached only when the instanceof test succeeds, so moded is
            // always bound when it is used.
            if (mode < 1 || !(item instanceof ModedAbility moded) || mode > moded.modeCount()) {
                return new Entry(item, 0, Component.translatable(item.getDescriptionId()));
            }
            return new Entry(item, mode, moded.modeName(mode));
        }

        @Nullable
        private static Item resolve(String id) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            return location == null ? null : BuiltInRegistries.ITEM.get(location);
        }

        @Override
        protected void init() {
            super.init();
            left = OUTER_MARGIN;
            top = OUTER_MARGIN;
            right = width - OUTER_MARGIN;
            bottom = height - OUTER_MARGIN;
            listX = left + INNER_PADDING;
            listY = top + INNER_PADDING + HEADER_HEIGHT + SUBTITLE_HEIGHT + 4;
            // Leaves room for the bottom button row plus an 8 pixel gap; in the 480x270 example
            // the list is 149 pixels tall.
            listHeight = bottom - INNER_PADDING - BUTTON_HEIGHT - 8 - listY;

            int ringAreaLeft = listX + LIST_WIDTH + INNER_PADDING;
            int ringAreaRight = right - INNER_PADDING;

            tabsY = listY;
            int tabsWidth = 8 * TAB_WIDTH + 7 * TAB_GAP;
            // Centers the eight tabs (8*18 + 7*3 = 165 pixels) over the ring area; the example
            // area 206..448 gives tabsX = 206 + (242 - 165) / 2 = 244.
            tabsX = ringAreaLeft + ((ringAreaRight - ringAreaLeft) - tabsWidth) / 2;

            int ringAreaTop = tabsY + TAB_HEIGHT + 12;
            int ringAreaBottom = bottom - INNER_PADDING - BUTTON_HEIGHT - 8;
            int areaWidth = ringAreaRight - ringAreaLeft;
            int areaHeight = ringAreaBottom - ringAreaTop;
            ringCenterX = ringAreaLeft + areaWidth / 2;
            ringCenterY = ringAreaTop + areaHeight / 2;
            // The ring fills the smaller side of its area but never shrinks below a 24 pixel outer
            // radius. Example: a 242x121 area gives ringOuter 56.5, ringInner about 24.9 and
            // ringHub about 21.8.
            ringOuter = Math.max(24f, Math.min(areaWidth, areaHeight) / 2f - 4f);
            ringInner = ringOuter * 0.44f;
            ringHub = ringOuter * 0.385f;
            // Sockets take 80% of the ring band, clamped to 12..30. The example band of 31.6 gives
            // 25, and iconScale (25 - 6) / 16 = 1.1875 renders items 19 pixels wide, leaving 3
            // pixels of socket on each side.
            socketSize = Mth.clamp(Math.round((ringOuter - ringInner) * 0.8f), 12, 30);
            iconScale = (socketSize - 6) / 16f;

            // Kept in a field so toggleMode can relabel it.
            modeButton = addRenderableWidget(new MysteryButton(left + INNER_PADDING,
                    bottom - BUTTON_HEIGHT - INNER_PADDING, MODE_BUTTON_WIDTH, BUTTON_HEIGHT,
                    modeLabel(), -3628470, button -> toggleMode()));
            // Back only asks the server for the pathway menu; this screen does nothing else on
            // click.
            addRenderableWidget(new MysteryButton(right - BUTTON_WIDTH - INNER_PADDING,
                    bottom - BUTTON_HEIGHT - INNER_PADDING, BUTTON_WIDTH, BUTTON_HEIGHT,
                    Component.literal("Back"), borderColor,
                    button -> LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S())));
            // Empties only the active page, then sends the whole loadout so the server copy
            // matches.
            addRenderableWidget(new MysteryButton(left + INNER_PADDING + MODE_BUTTON_WIDTH + 8,
                    bottom - BUTTON_HEIGHT - INNER_PADDING, BUTTON_WIDTH, BUTTON_HEIGHT,
                    Component.literal("Clear Page"), -2076612, button -> {
                        Arrays.fill(slots[activePage], null);
                        save();
                        setStatus(Component.literal("Page " + (activePage + 1) + " cleared"),
                                -7699808);
                    }));
            addRenderableWidget(new MysteryButton(right - INNER_PADDING - CODE_BUTTON_WIDTH,
                    top + INNER_PADDING - 2, CODE_BUTTON_WIDTH, CODE_BUTTON_HEIGHT,
                    Component.literal("Import"), -3628470, button -> importBuild()));
            // Sets a pending status that stays until onBuildCode or another action replaces it.
            addRenderableWidget(new MysteryButton(
                    right - INNER_PADDING - CODE_BUTTON_WIDTH * 2 - 6,
                    top + INNER_PADDING - 2, CODE_BUTTON_WIDTH, CODE_BUTTON_HEIGHT,
                    Component.literal("Export"), -3628470, button -> {
                        setStatus(Component.literal("Writing your build code..."),
                                -7699808);
                        LOTMNetworkHandler.sendToServer(new BuildCodeC2S(""));
                    }));
            // The source toggle exists only when there are scribed abilities; otherwise
            // sourceButton stays null and the list can only show pathway abilities.
            if (!scribedAbilities.isEmpty()) {
                sourceButton = addRenderableWidget(new MysteryButton(
                        left + INNER_PADDING + MODE_BUTTON_WIDTH + BUTTON_WIDTH + 16,
                        bottom - BUTTON_HEIGHT - INNER_PADDING, BUTTON_WIDTH, BUTTON_HEIGHT,
                        sourceLabel(), -3628470, button -> toggleSource()));
            }
        }

    /**
     * An empty or blank clipboard sends nothing and shows a hint; otherwise the clipboard text
     * goes to the server as the code to read.
     */
    private void importBuild() {
        String code = ClientUtil.clipboard();
        if (code == null || code.isBlank()) {
            setStatus(Component.literal("Copy a build code first, then press Import"),
                    -2076612);
            return;
        }
        setStatus(Component.literal("Reading that build code..."), -7699808);
        LOTMNetworkHandler.sendToServer(new BuildCodeC2S(code));
    }

    /**
     * Only an import changes slots, so only then are they reloaded from the client cache. The
     * message uses the success color when either flag is set and the error color when neither is.
     */
    public void onBuildCode(boolean exported, boolean imported, String message) {
        if (imported) {
            reloadSlots();
        }
        setStatus(Component.literal(message),
                exported || imported ? -3628470 : -2076612);
    }

    /**
     * Each cached item and mode is encoded and decoded again through toEntry, so imported slots
     * get the same fallback and naming rules as the constructor. The drag is cancelled so a
     * release cannot drop an entry lifted before the import into the reloaded page.
     */
    private void reloadSlots() {
        for (int page = 0; page < 8; page++) {
            for (int slot = 0; slot < 6; slot++) {
                Item item = ClientSlotLoadoutData.getAbility(page, slot);
                if (item == null) {
                    slots[page][slot] = null;
                } else {
                    int mode = ClientSlotLoadoutData.getMode(page, slot);
                    slots[page][slot] = toEntry(SlotLoadout.encode(item, mode));
                }
            }
        }
        dragging = null;
        dragOriginSlot = -1;
    }

    private Component sourceLabel() {
        return Component.literal(showScribed ? "List: Scribed" : "List: Pathway");
    }

    /**
     * Swapping the list contents changes what each row index means, so scroll resets to the top
     * and any drag is cancelled. A drag lifted from a slot leaves that slot unchanged, because
     * slots are written only on release.
     */
    private void toggleSource() {
        showScribed = !showScribed;
        available.clear();
        available.addAll(showScribed ? scribedAbilities : ownAbilities);
        scrollOffset = 0;
        dragging = null;
        dragOriginSlot = -1;
        if (sourceButton != null) {
            sourceButton.setMessage(sourceLabel());
        }
        setStatus(Component.literal(showScribed
                ? "Showing abilities you have scribed" : "Showing your pathway's abilities"),
                -7699808);
    }

        private void setStatus(Component message, int color) {
            statusMessage = message;
            statusColor = color;
        }

        private static Component modeLabel() {
            return Component.literal("Mode: " + (ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.WHEEL
                    ? "Wheel" : "Hotbar"));
        }

        /**
         * The new mode is written to the client config and saved right away. It also changes
         * drawSlotLabel, which shows key names only in hotbar mode.
         */
        private void toggleMode() {
            boolean wheel = ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.WHEEL;
            ClientConfigs.AbilityUiMode next = wheel
                    ? ClientConfigs.AbilityUiMode.HOTBAR
                    : ClientConfigs.AbilityUiMode.WHEEL;
            ClientConfigs.ABILITY_UI_MODE.set(next);
            ClientConfigs.ABILITY_UI_MODE.save();
            if (modeButton != null) {
                modeButton.setMessage(modeLabel());
            }
            setStatus(next == ClientConfigs.AbilityUiMode.WHEEL
                            ? Component.literal("Hold the wheel key to aim")
                            : Component.literal("Hold the wheel key and press 1-6"),
                    -7699808);
        }

        /**
         * Sends a complete snapshot on every change instead of a diff. Empty slots, empty pages
         * and entries whose encoding is empty are left out; for example, only page 0 slot 2 and
         * page 3 slot 5 filled gives {0:{2:…}, 3:{5:…}}. LinkedHashMap keeps pages and slots in
         * ascending order.
         */
        private void save() {
            Map<Integer, Map<Integer, String>> loadout = new LinkedHashMap<>();
            for (int page = 0; page < 8; page++) {
                Map<Integer, String> pageSlots = new LinkedHashMap<>();
                for (int slot = 0; slot < 6; slot++) {
                    Entry entry = slots[page][slot];
                    if (entry == null) {
                        continue;
                    }
                    String encoded = SlotLoadout.encode(entry.item(), entry.mode());
                    if (!encoded.isEmpty()) {
                        pageSlots.put(slot, encoded);
                    }
                }
                if (!pageSlots.isEmpty()) {
                    loadout.put(page, pageSlots);
                }
            }
            LOTMNetworkHandler.sendToServer(new SetSlotLoadoutC2S(loadout));
        }

        @Override
        protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            drawPanel(graphics);
            drawHeader(graphics);
            drawTabs(graphics, mouseX, mouseY);
            drawRing(graphics, mouseX, mouseY);
            drawList(graphics, mouseX, mouseY);
            drawDragged(graphics);
        }

        private void drawPanel(GuiGraphics graphics) {
            LOTMGuiStyle.panel(graphics, left, top, right, bottom, borderColor);
            LOTMGuiStyle.cornerBrackets(graphics, left, top, right, bottom,
                    LOTMGuiStyle.withAlpha(-3628470, 0.55f));
        }

        /**
         * The subtitle follows showScribed. The status line is right-aligned so it ends 8 pixels
         * left of the Back button, on the same row as the bottom buttons.
         */
        private void drawHeader(GuiGraphics graphics) {
            graphics.drawString(font,
                    Component.literal("Ability Slots").withStyle(ChatFormatting.BOLD),
                    left + INNER_PADDING, top + INNER_PADDING, -3628470, false);
            graphics.drawString(font,
                    Component.literal(showScribed
                            ? "Drag onto a slot to bind. Casting spends a scribed use."
                            : "Drag onto a slot to bind. Drag a slot away to clear."),
                    left + INNER_PADDING, top + INNER_PADDING + HEADER_HEIGHT, -7699808, false);
            LOTMGuiStyle.fadingRule(graphics, left + INNER_PADDING, right - INNER_PADDING, listY - 4,
                    LOTMGuiStyle.withAlpha(-3628470, 0.8f), true);
            if (!statusMessage.getString().isEmpty()) {
                int msgWidth = font.width(statusMessage);
                graphics.drawString(font, statusMessage,
                        right - INNER_PADDING - BUTTON_WIDTH - 8 - msgWidth,
                        bottom - INNER_PADDING - BUTTON_HEIGHT + 6, statusColor, false);
            }
        }

        /**
         * Tab x uses the same formula as the hit test in mouseClicked; the two must change
         * together. Only the active tab gets the border color edge and the bottom underline.
         */
        private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
            for (int page = 0; page < 8; page++) {
                int x = tabsX + page * (TAB_WIDTH + TAB_GAP);
                boolean active = page == activePage;
                boolean hovered = inBox(mouseX, mouseY, x, tabsY, TAB_WIDTH, TAB_HEIGHT);
                int body = active || hovered ? -1338756026 : -2145378272;
                int edge = active ? borderColor
                        : LOTMGuiStyle.withAlpha(-3628470, hovered ? 0.7f : 0.35f);
                LOTMGuiStyle.plate(graphics, x, tabsY, TAB_WIDTH, TAB_HEIGHT, body, edge);
                graphics.drawCenteredString(font, String.valueOf(page + 1),
                        x + TAB_WIDTH / 2, tabsY + 4,
                        active ? -3554600 : -7699808);
                if (active) {
                    graphics.fill(x, tabsY + TAB_HEIGHT - 2, x + TAB_WIDTH, tabsY + TAB_HEIGHT, -3628470);
                }
            }
        }

        /**
         * Slot count is fixed at 6, matching the second dimension of slots. The starfield time
         * advances 20 units per second. Empty slots draw a dim socket with a diamond, and filled
         * slots draw a sector whose icon moves up to 2 pixels outward as hover easing reaches 1.
         */
        private void drawRing(GuiGraphics graphics, int mouseX, int mouseY) {
            int hovered = slotAtMouse(mouseX, mouseY);
            hover.update(hovered);
            int count = 6;
            WheelRing.starfield(graphics, ringCenterX, ringCenterY, ringInner, ringOuter,
                    Util.getMillis() / 50f, 1f);
            float iconRadius = (ringInner + ringOuter) / 2f;
            for (int slot = 0; slot < count; slot++) {
                Entry entry = slots[activePage][slot];
                float ease = hover.get(slot);
                if (entry == null) {
                    WheelRing.emptySector(graphics, ringCenterX, ringCenterY, ringInner, ringOuter,
                            slot, count, borderColor, 1f, false);
                    int cx = Math.round(WheelRing.iconX(ringCenterX, slot, count, iconRadius));
                    int cy = Math.round(WheelRing.iconY(ringCenterY, slot, count, iconRadius));
                    LOTMGuiStyle.socket(graphics, cx, cy, socketSize, 0,
                            LOTMGuiStyle.withAlpha(borderColor, 0.3f));
                    LOTMGuiStyle.diamond(graphics, cx, cy, 3,
                            LOTMGuiStyle.withAlpha(-3628470, 0.55f), false);
                } else {
                    WheelRing.sector(graphics, ringCenterX, ringCenterY, ringInner, ringOuter,
                            slot, count, borderColor, ease, 1f);
                    drawSlotIcon(graphics, entry.item(), slot, iconRadius + 2f * ease, ease);
                }
                // The hover pip is skipped until easing passes a small threshold, so faded-out
                // hovers draw nothing.
                if (ease > 0.01f) {
                    WheelRing.hoverPip(graphics, ringCenterX, ringCenterY, ringOuter, slot, count, ease);
                }
                drawSlotLabel(graphics, slot);
            }
            WheelRing.cornerTicks(graphics, ringCenterX, ringCenterY, ringOuter, 1f);
            drawHub(graphics, hovered);
        }

        /**
         * Items render at 16 pixels, so the -8 offset centers them on (x, y) before iconScale
         * resizes them to socketSize - 6 pixels. Pushing and popping the pose keeps the translate
         * and scale from affecting later drawing.
         */
        private void drawSlotIcon(GuiGraphics graphics, Item item, int slot, float radius, float ease) {
            int count = 6;
            float x = WheelRing.iconX(ringCenterX, slot, count, radius);
            float y = WheelRing.iconY(ringCenterY, slot, count, radius);
            LOTMGuiStyle.socket(graphics, Math.round(x), Math.round(y), socketSize,
                    -1341124592,
                    LOTMGuiStyle.withAlpha(borderColor, Mth.lerp(ease, 0.8f, 1f)));
            PoseStack pose = graphics.pose();
            pose.pushPose();
            pose.translate(x, y, 0);
            pose.scale(iconScale, iconScale, 1f);
            graphics.renderItem(new ItemStack(item), -8, -8);
            pose.popPose();
        }

        /**
         * In hotbar mode the label becomes the slot's short key name, but only if it fits within
         * 90% of ringInner; for example, ringInner 24.9 allows names up to about 22 pixels wide.
         * Otherwise the label is the 1-based slot number, placed 6 pixels outside the inner
         * radius.
         */
        private void drawSlotLabel(GuiGraphics graphics, int slot) {
            int count = 6;
            String label = String.valueOf(slot + 1);
            if (ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.HOTBAR) {
                String keyName = KeyBinding.slotKeyShort(slot);
                if (!keyName.isEmpty() && font.width(keyName) <= ringInner * 0.9f) {
                    label = keyName;
                }
            }
            int x = Math.round(WheelRing.iconX(ringCenterX, slot, count, ringInner + 6f));
            int y = Math.round(WheelRing.iconY(ringCenterY, slot, count, ringInner + 6f));
            graphics.drawCenteredString(font, label, x, y - 4, -3628470);
        }

        /**
         * The hub shows the hovered entry's name, "Empty" for a hovered empty slot, or the page
         * number with its bound count when no slot is hovered.
         */
        private void drawHub(GuiGraphics graphics, int hovered) {
            RadialGui.disc(graphics, ringCenterX, ringCenterY, ringHub, -804253680);
            RadialGui.ring(graphics, ringCenterX, ringCenterY, ringHub, 1f,
                    LOTMGuiStyle.withAlpha(-3628470, 0.7f));

            Entry hoveredEntry = hovered >= 0 ? slots[activePage][hovered] : null;
            Component headline;
            int headlineColor;
            Component detail;
            if (hoveredEntry != null) {
                headline = hoveredEntry.name();
                headlineColor = borderColor;
                detail = Component.literal("Slot " + (hovered + 1));
            } else if (hovered >= 0) {
                headline = Component.literal("Empty");
                headlineColor = -7699808;
                detail = Component.literal("Slot " + (hovered + 1));
            } else {
                headline = Component.literal("Page " + (activePage + 1));
                headlineColor = -3554600;
                detail = Component.literal(boundCount() + "/6");
            }

            float scale = 0.6f;
            PoseStack pose = graphics.pose();
            pose.pushPose();
            pose.translate(ringCenterX, ringCenterY, 0);
            pose.scale(scale, scale, 1f);
            // Text is drawn at 0.6 scale around the hub center, so the wrap width is divided by
            // the scale: ringHub 21.75 gives (43.5 - 6) / 0.6 = 62 text units. The headline keeps
            // at most two wrapped lines, and the block is centered vertically by starting at
            // -blockHeight / 2.
            int maxWidth = (int) ((ringHub * 2f - 6f) / scale);
            List<FormattedCharSequence> lines = font.split(headline, maxWidth);
            int lineCount = Math.min(2, lines.size());
            int blockHeight = lineCount * font.lineHeight + 5 + font.lineHeight;
            int y = -blockHeight / 2;
            for (int i = 0; i < lineCount; i++) {
                FormattedCharSequence line = lines.get(i);
                graphics.drawString(font, line, -font.width(line) / 2, y, headlineColor, false);
                y += font.lineHeight;
            }
            LOTMGuiStyle.fadingRule(graphics, -maxWidth / 2, maxWidth / 2, y + 1,
                    LOTMGuiStyle.withAlpha(-3628470, 0.8f), false);
            y += 5;
            graphics.drawString(font, detail, -font.width(detail) / 2, y, -7699808, false);
            pose.popPose();
        }

        /**
         * Counts filled slots on the active page only, for the "n/6" hub line.
         */
        private int boundCount() {
            int count = 0;
            for (Entry entry : slots[activePage]) {
                if (entry != null) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Hit-tests relative to the ring center; callers treat a negative result as no slot under
         * the cursor.
         */
        private int slotAtMouse(double vx, double vy) {
            return ClientSlotLoadoutData.slotAt(vx - ringCenterX, vy - ringCenterY, ringInner, ringOuter);
        }

        /**
         * total includes 6 pixels of padding above and below the rows; clampScroll runs here each
         * frame before rows are placed. Rows that are wholly outside the list are skipped, and a
         * row only counts as hovered while the cursor is also inside the list's vertical bounds.
         */
        private void drawList(GuiGraphics graphics, int mouseX, int mouseY) {
            graphics.fill(listX, listY, listX + LIST_WIDTH, listY + listHeight,
                    -2145378272);
            LOTMGuiStyle.border(graphics, listX, listY, LIST_WIDTH, listHeight, borderColor);
            if (available.isEmpty()) {
                graphics.drawCenteredString(font, Component.literal("No abilities"),
                        listX + LIST_WIDTH / 2, listY + listHeight / 2 - 4, -7699808);
                return;
            }
            int total = available.size() * ROW_HEIGHT + LIST_PADDING * 2;
            clampScroll(total);
            enableScaledScissor(graphics, listX + 1, listY + 1,
                    listX + LIST_WIDTH - 1, listY + listHeight - 1);
            for (int i = 0; i < available.size(); i++) {
                int rowTop = rowTop(i);
                if (rowTop + ROW_HEIGHT < listY || rowTop > listY + listHeight) {
                    continue;
                }
                Entry entry = available.get(i);
                boolean hovered = inBox(mouseX, mouseY, listX + 1, rowTop,
                        LIST_WIDTH - 2, ROW_HEIGHT) && mouseY >= listY
                        && mouseY <= listY + listHeight;
                if (hovered) {
                    graphics.fill(listX + 1, rowTop, listX + LIST_WIDTH - 1,
                            rowTop + ROW_HEIGHT, LOTMGuiStyle.withAlpha(borderColor, 0.22f));
                    graphics.fill(listX + 1, rowTop, listX + 2, rowTop + ROW_HEIGHT, borderColor);
                } else if (i > 0) {
                    graphics.fill(listX + LIST_PADDING, rowTop, listX + LIST_WIDTH - LIST_PADDING,
                            rowTop + 1, LOTMGuiStyle.withAlpha(-3628470, 0.1f));
                }
                int iconLeft = listX + LIST_PADDING;
                int iconTop = rowTop + 2;
                LOTMGuiStyle.socket(graphics, iconLeft + ICON_SIZE / 2, iconTop + ICON_SIZE / 2,
                        18, -1341124592,
                        hovered ? borderColor
                                : LOTMGuiStyle.withAlpha(-3628470, 0.25f));
                graphics.renderItem(new ItemStack(entry.item()), iconLeft, iconTop);

                String name = entry.name().getString();
                int textX = listX + LIST_PADDING + ICON_SIZE + 4;
                int textY = rowTop + 6;
                // With the fixed sizes, text starts 26 pixels into the list and may be 124 pixels
                // wide. Hovered names that overflow scroll inside their own scissor; others are
                // cut with an ellipsis.
                int textWidth = LIST_WIDTH - LIST_PADDING - (textX - listX) - 4;
                int overflow = font.width(name) - textWidth;
                if (hovered && overflow > 0) {
                    enableScaledScissor(graphics, textX, rowTop, textX + textWidth, rowTop + ROW_HEIGHT);
                    graphics.drawString(font, name, textX - marqueeOffset(overflow), textY,
                            -3554600, false);
                    graphics.disableScissor();
                } else {
                    graphics.drawString(font, trimToWidth(name, textWidth), textX, textY,
                            -3554600, false);
                }
            }
            graphics.disableScissor();
            // The scrollbar appears only when content is taller than the list. Example: 12 rows
            // give total 252 against a 149 pixel list, so maxScroll is 103, the thumb is 85 of a
            // 145 pixel track, and halfway through the scroll (51.5) it sits 30 pixels down.
            if (total > listHeight) {
                int trackX = listX + LIST_WIDTH - 4;
                int trackY = listY + 2;
                int trackHeight = listHeight - 4;
                int thumbHeight = Math.max(10, (int) ((float) listHeight / total * trackHeight));
                int maxScroll = total - listHeight;
                int thumbY = trackY + (maxScroll == 0 ? 0
                        : (int) (scrollOffset / maxScroll * (trackHeight - thumbHeight)));
                graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight,
                        1074794512);
                graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, borderColor);
            }
        }

        /**
         * Drawn centered on the cursor at normal item size.
         */
        private void drawDragged(GuiGraphics graphics) {
            if (dragging == null) {
                return;
            }
            graphics.renderItem(new ItemStack(dragging.item()), (int) dragX - ICON_SIZE / 2,
                    (int) dragY - ICON_SIZE / 2);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            double scale = getEffectiveScale();
            double vx = mouseX / scale;
            double vy = mouseY / scale;
            if (button == 0) {
                for (int page = 0; page < 8; page++) {
                    int x = tabsX + page * (TAB_WIDTH + TAB_GAP);
                    if (inBox(vx, vy, x, tabsY, TAB_WIDTH, TAB_HEIGHT)) {
                        activePage = page;
                        setStatus(Component.empty(), -3554600);
                        return true;
                    }
                }
                int slot = slotAtMouse(vx, vy);
                if (slot >= 0 && slots[activePage][slot] != null) {
                    dragging = slots[activePage][slot];
                    dragOriginSlot = slot;
                    dragX = vx;
                    dragY = vy;
                    return true;
                }
                if (inBox(vx, vy, listX, listY, LIST_WIDTH, listHeight)) {
                    // indexAt can return an index past the last row for clicks in the bottom
                    // padding, so the bounds check is needed.
                    int index = indexAt(vy);
                    if (index >= 0 && index < available.size()) {
                        dragging = available.get(index);
                        dragOriginSlot = -1;
                        dragX = vx;
                        dragY = vy;
                        return true;
                    }
                }
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button,
                double dragDeltaX, double dragDeltaY) {
            if (dragging != null) {
                double scale = getEffectiveScale();
                dragX = mouseX / scale;
                dragY = mouseY / scale;
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragDeltaX, dragDeltaY);
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            if (dragging != null && button == 0) {
                double scale = getEffectiveScale();
                double vx = mouseX / scale;
                double vy = mouseY / scale;
                Entry dropped = dragging;
                int origin = dragOriginSlot;
                dragging = null;
                dragOriginSlot = -1;
                int slot = slotAtMouse(vx, vy);
                if (slot >= 0) {
                    if (origin >= 0 && origin != slot) {
                        slots[activePage][origin] = slots[activePage][slot];
                    } else if (origin < 0) {
                        clearDuplicate(dropped, slot);
                    }
                    slots[activePage][slot] = dropped;
                    save();
                    setStatus(Component.literal("Saved"), -9449332);
                } else if (origin >= 0) {
                    slots[activePage][origin] = null;
                    save();
                    setStatus(Component.literal("Saved"), -9449332);
                }
                return true;
            }
            return super.mouseReleased(mouseX, mouseY, button);
        }

        /**
         * Only the active page is checked, so the same ability and mode may be bound on several
         * pages.
         */
        private void clearDuplicate(Entry entry, int keepSlot) {
            for (int slot = 0; slot < 6; slot++) {
                if (slot != keepSlot && entry.matches(slots[activePage][slot])) {
                    slots[activePage][slot] = null;
                }
            }
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
            double scale = getEffectiveScale();
            double vx = mouseX / scale;
            double vy = mouseY / scale;
            if (inBox(vx, vy, listX, listY, LIST_WIDTH, listHeight)) {
                scrollOffset -= delta * ROW_HEIGHT;
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
        }

        /**
         * The fractional part of scrollOffset is dropped, matching indexAt.
         */
        private int rowTop(int index) {
            return listY + LIST_PADDING + index * ROW_HEIGHT - (int) scrollOffset;
        }

        /**
         * Inverse of rowTop. Example: listY 61 and scroll 30 with vy 100 give relative 63, so
         * index 3; rowTop(3) is 97, which covers 97..116.
         */
        private int indexAt(double vy) {
            int relative = (int) (vy - (listY + LIST_PADDING) + scrollOffset);
            // Clicks in the top padding give a negative value. Without this check, integer
            // division would round -1..-19 toward zero and select row 0.
            return relative < 0 ? -1 : relative / ROW_HEIGHT;
        }

        /**
         * One cycle is: pause at the start, scroll to the end, pause, scroll back. Example: 52
         * pixels of overflow travel in 2000 ms, so the cycle is 5800 ms, and at t = 1900 the name
         * is 1000 ms into its travel, offset by 26 pixels. The wall clock keeps every hovered row
         * in the same phase.
         */
        private static int marqueeOffset(int overflow) {
            double travelMillis = overflow * (1000.0 / MARQUEE_PIXELS_PER_SECOND);
            double cycle = travelMillis * 2.0 + MARQUEE_PAUSE_MILLIS * 2.0;
            double t = System.currentTimeMillis() % (long) cycle;
            if (t < MARQUEE_PAUSE_MILLIS) {
                return 0;
            }
            t -= MARQUEE_PAUSE_MILLIS;
            if (t < travelMillis) {
                return (int) (overflow * (t / travelMillis));
            }
            t -= travelMillis;
            if (t < MARQUEE_PAUSE_MILLIS) {
                return overflow;
            }
            t -= MARQUEE_PAUSE_MILLIS;
            return (int) (overflow * (1.0 - t / travelMillis));
        }

        /**
         * When the content fits, max is 0, so the offset is forced back to the top.
         */
        private void clampScroll(int total) {
            int max = Math.max(0, total - listHeight);
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            if (scrollOffset > max) {
                scrollOffset = max;
            }
        }

        /**
         * The box includes its left and top edges but not its right and bottom edges.
         */
        private static boolean inBox(double x, double y, int boxX, int boxY, int boxWidth, int boxHeight) {
            return x >= boxX && x < boxX + boxWidth && y >= boxY && y < boxY + boxHeight;
        }

        /**
         * Characters are added while the prefix plus "..." still fits. If not even one character
         * fits, the result is just "...".
         */
        private Component trimToWidth(String text, int maxWidth) {
            if (font.width(text) <= maxWidth) {
                return Component.literal(text);
            }
            String ellipsis = "...";
            int ellipsisWidth = font.width(ellipsis);
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < text.length() && font.width(value.toString() + text.charAt(i)) + ellipsisWidth <= maxWidth; i++) {
                value.append(text.charAt(i));
            }
            return Component.literal(value + ellipsis);
        }

        /**
         * Returning false keeps a single-player game running while this screen is open.
         */
        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }
