/*
 * Shows a client-side list of divination targets that can be filtered by type tab and by search
 * text. Clicking a row either sends a divinate command or opens a position action screen. Filter
 * or tab changes send a throttled request to the server through SuggestionRequestC2S, and every
 * change also rebuilds the list at once from what SuggestionClient currently holds. When that list
 * is empty, the rows come from local registries and the online player list instead. The entries
 * list is rebuilt in full on each change or scroll, and widgets are created only for the visible
 * window. The radius controls and status bar read SuggestionClient's status and radius fraction;
 * they are rebuilt at init, when a preset is chosen and through rebuildFromServer.
 */
package net.prinovan.lotm.client.suggest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SuggestionRequestC2S;
import net.prinovan.lotm.networking.packet.SuggestionResponseS2C;
import net.prinovan.lotm.screen.FixedScaleScreen;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;
import net.prinovan.lotm.screen.util.OutlinedButton;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import org.lwjgl.glfw.GLFW;

/**
 * Divination suggestion screen drawn with {@link LOTMGuiStyle}: a framed panel with type tabs,
 * a search field and a list of suggestion rows, plus a status bar with the radius control.
 * Filtering is layered on top of the server's suggestion list, with a local registry fallback
 * when that list is empty.
 */
public class SuggestionScreen extends FixedScaleScreen {
    private static final Component TITLE = Component.literal("Divination Suggestions");
    /**
     * Order sets the left-to-right order of the tabs; mouseClicked and renderTabs both walk this
     * array with the same step of TAB_WIDTH + 1, so it also maps a click position to a tab.
     */
    private static final String[] TYPE_SEQUENCE = {"all", "block", "entity", "biome", "structure", "poi", "player"};
    /**
     * Minimum gap between two suggestion requests sent to the server; tick retries anything that
     * this window held back.
     */
    private static final long SERVER_REQUEST_COOLDOWN_MS = 200L;
    /**
     * Row pitch in pixels; each row widget is two pixels shorter, which leaves a gap between rows.
     */
    private static final int ENTRY_HEIGHT = 24;
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 234;
    private static final int TAB_HEIGHT = 13;
    private static final int TAB_WIDTH = 40;
    private static final int RADIUS_BAR_WIDTH = 224;

    // Vertical offsets inside the panel.
    private static final int LIST_BOTTOM_MARGIN = 42;
    private static final int TITLE_Y = 8;
    private static final int TAB_Y = 24;
    private static final int SEARCH_Y = 44;
    private static final int RULE_Y = 63;
    private static final int LIST_TOP_Y = 68;

    private final Minecraft mc;
    /**
     * Every entry that passes the current filter, sorted by display name; entryWidgets holds only
     * the rows currently shown.
     */
    private final List<SuggestionEntry> entries = new ArrayList<>();
    private final List<EntryWidget> entryWidgets = new ArrayList<>();
    /**
     * Widgets added by rebuildRadiusControls, kept so the next rebuild can remove them from the
     * screen before adding new ones.
     */
    private final List<AbstractWidget> radiusWidgets = new ArrayList<>();
    private EditBox filterBox;
    private OutlinedButton closeButton;
    private int scrollOffset;
    /**
     * One of the TYPE_SEQUENCE values; "all" turns off type filtering in matchesTypeFilter.
     */
    private String typeFilter = "all";
    /**
     * Prefix, type and time of the last request actually sent, used by requestServerSuggestions to
     * drop repeats and throttle. A time of zero means nothing has been sent yet.
     */
    private String lastServerPrefix = "";
    private String lastServerType = "all";
    private long lastServerRequestMs;

    // Layout rectangle cached at init so event handlers hit-test against the painted panel.
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Opaque ARGB colour from resolveAccent, used for the frame, the active tab, the scrollbar and
     * the slider fill.
     */
    private int accent;
    private int listTop;

    public SuggestionScreen() {
        super(TITLE);
        this.mc = Minecraft.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        // Clears the old entries and row widgets, because init runs again on resize and the old
        // widgets belong to the previous layout.
        this.entries.clear();
        this.entryWidgets.clear();
        this.scrollOffset = 0;
        // Centres the fixed 300x234 panel; for example, a width of 400 gives left 50 and right
        // 350.
        this.left = (this.width - PANEL_WIDTH) / 2;
        this.top = (this.height - PANEL_HEIGHT) / 2;
        this.right = this.left + PANEL_WIDTH;
        this.bottom = this.top + PANEL_HEIGHT;
        this.accent = resolveAccent();

        this.listTop = this.top + LIST_TOP_Y;

        this.filterBox = new EditBox(this.font, this.left + 8, this.top + SEARCH_Y, PANEL_WIDTH - 16, 14, Component.literal("Filter"));
        this.filterBox.setMaxLength(128);
        // The responder runs on every edit, so typing both asks the server and refilters locally
        // through onFilterChanged.
        this.filterBox.setResponder(this::onFilterChanged);
        this.filterBox.setBordered(true);
        this.filterBox.setValue("");
        this.addRenderableWidget(this.filterBox);
        this.setInitialFocus(this.filterBox);

        int closeW = 54;
        int closeH = 18;
        int closeY = this.bottom - closeH - 8;
        this.closeButton = this.addRenderableWidget(new OutlinedButton(
                this.right - closeW - 8,
                closeY,
                closeW,
                closeH,
                Component.literal("Close"),
                0xFFC9C2D8,
                button -> this.onClose()));

        // The first open sends at once, because lastServerRequestMs is still zero. A later init
        // with the same prefix and type counts as a repeat and is skipped.
        requestServerSuggestions(this.filterBox.getValue());
        rebuildList();
        rebuildRadiusControls();
    }

    /**
     * Radius control shown while divination is available: a slider when the client config enables
     * it, otherwise one button per preset fraction.
     */
    private void rebuildRadiusControls() {
        // Removes the previous controls first, so that clicking a preset, which calls this method
        // again, does not stack duplicate widgets.
        for (AbstractWidget widget : this.radiusWidgets) {
            this.removeWidget(widget);
        }
        this.radiusWidgets.clear();

        SuggestionResponseS2C.Status status = SuggestionClient.getStatus();
        // Without a status, or while divination is locked, no control is added; renderStatusBar
        // then draws "..." or the locked reason in the same spot.
        if (status == null || !status.canDivinate()) {
            return;
        }

        int x = this.left + 8;
        // Same row as the Close button (bottom - 18 - 8), to its left.
        int y = this.bottom - 18 - 8;
        int width = RADIUS_BAR_WIDTH;

        if (ClientConfigs.DIVINATION_RADIUS_SLIDER.get()) {
            this.radiusWidgets.add(this.addRenderableWidget(new RadiusSlider(x, y, width, 18)));
            return;
        }

        double[] presets = DivinationConfig.RADIUS_PRESET_FRACTIONS;
        int gap = 4;
        // Splits the bar evenly after removing the gaps; with four presets, (224 - 3*4) / 4 = 53
        // pixels per button.
        int buttonWidth = (width - gap * (presets.length - 1)) / presets.length;
        for (int index = 0; index < presets.length; index++) {
            final double fraction = presets[index];
            // Compares with a tolerance instead of ==, so a stored fraction that differs only by
            // rounding still highlights its preset.
            boolean active = Math.abs(SuggestionClient.getRadiusFraction() - fraction) < 1.0e-6;
            // For example, 0.25 is labelled "25%".
            String label = Math.round(fraction * 100) + "%";
            this.radiusWidgets.add(this.addRenderableWidget(new OutlinedButton(x + index * (buttonWidth + gap), y, buttonWidth, 18,
                    Component.literal(label), active ? this.accent : 0xFF8A82A0, button -> {
                        SuggestionClient.setRadiusFraction(fraction);
                        // Rebuilds the buttons so the highlight moves to the preset just chosen.
                        rebuildRadiusControls();
                    })));
        }
    }

    /** Radius for a suggestion {@code category} at the current radius fraction, clamped to the server's range. */
    private int radiusFor(String category, SuggestionResponseS2C.Status status) {
        // Block and entity searches use the server's small ceiling; every other category uses the
        // large one.
        int pathwayMax = ("block".equals(category) || "entity".equals(category))
                ? status.maxRangeSmall() : status.maxRangeLarge();
        // For example, a fraction of 0.5 with a ceiling of 64 gives 32. Math.max below keeps a
        // fraction of 0 from asking for radius 0.
        int desired = (int) Math.round(SuggestionClient.getRadiusFraction() * pathwayMax);
        return DivinationConfig.chooseSearchRadius(Math.max(1, desired), pathwayMax);
    }

    /**
     * Range line for the readout: small casts (block/entity) and large casts (biome/structure/poi)
     * have different ceilings, so we show whichever the active tab constrains — or both when it
     * isn't type-specific.
     */
    private String rangeReadout(SuggestionResponseS2C.Status status) {
        // Any type other than block or entity selects the large ceiling, so "structure" stands in
        // for all large categories here.
        int smallRadius = radiusFor("block", status);
        int largeRadius = radiusFor("structure", status);
        return switch (this.typeFilter) {
            case "block", "entity" -> String.format(Locale.ROOT, "Range: %,d blocks", smallRadius);
            case "biome", "structure", "poi" -> String.format(Locale.ROOT, "Range: %,d blocks", largeRadius);
            default -> String.format(Locale.ROOT, "Range: %,d blocks \u00b7 %,d for biomes/structures", smallRadius, largeRadius);
        };
    }

    private int resolveAccent() {
        // Uses the player's pathway colour, or a gold fallback when there is no pathway or the
        // formatting has no RGB value.
        BeyonderClass pathway = ClientSequenceData.getPathway();
        ChatFormatting color = pathway == null ? null : pathway.getColorFormatting();
        Integer rgb = color == null ? null : color.getColor();
        // ChatFormatting colours carry no alpha, so 0xFF000000 is ORed in to make them opaque.
        return rgb == null ? 0xFFC8A24A : (0xFF000000 | rgb);
    }

    private void setTypeFilter(String type) {
        // Clicking the tab that is already active does nothing, which keeps the scroll position
        // and avoids a pointless request.
        if (type.equals(this.typeFilter)) {
            return;
        }
        this.typeFilter = type;
        this.scrollOffset = 0;
        // Guards against a tab change arriving before init has created the filter box.
        String prefix = this.filterBox != null ? this.filterBox.getValue() : "";
        requestServerSuggestions(prefix);
        this.rebuildList();
    }

    private void rebuildList() {
        this.entries.clear();
        for (EntryWidget widget : this.entryWidgets) {
            this.removeWidget(widget);
        }
        this.entryWidgets.clear();

        // Lowercased once here, to match the lowercased search keys built in buildEntry.
        String prefix = this.filterBox != null ? this.filterBox.getValue().toLowerCase(Locale.ROOT) : "";
        try {
            List<SuggestionResponseS2C.Entry> serverList = SuggestionClient.getSuggestions();
            // The server list wins whenever it has anything; its entries still pass through the
            // local type and prefix filters in addEntryFromId.
            if (!serverList.isEmpty()) {
                for (SuggestionResponseS2C.Entry entry : serverList) {
                    addEntryFromId(entry.id(), entry.type(), prefix);
                }
            } else {
                populateFallback(prefix);
            }
        } catch (Exception ignored) {
            // stay resilient to malformed ids
        }

        // Sorting happens after collection, so the fallback caps apply in registry order and not
        // in alphabetical order.
        this.entries.sort(Comparator.comparing(entry -> entry.displayName().getString(), String.CASE_INSENSITIVE_ORDER));

        int visibleRows = getVisibleRows();
        // Clamps the offset again because the list may have shrunk. For example, 20 entries with 5
        // visible rows allow offsets 0 to 15.
        int maxScroll = Math.max(0, this.entries.size() - visibleRows);
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxScroll));

        int startY = this.listTop;
        // Creates widgets only for the visible window; scrolling rebuilds them with a new offset.
        for (int i = 0; i < visibleRows; i++) {
            int entryIndex = i + this.scrollOffset;
            if (entryIndex >= this.entries.size()) {
                break;
            }
            SuggestionEntry entry = this.entries.get(entryIndex);
            EntryWidget widget = new EntryWidget(
                    this.left + 8,
                    startY + i * ENTRY_HEIGHT,
                    PANEL_WIDTH - 22,
                    ENTRY_HEIGHT - 2,
                    entry);
            this.entryWidgets.add(this.addRenderableWidget(widget));
        }
    }

    private void populateFallback(String prefix) {
        // Each category is checked against the tab, so "all" collects every category and a single
        // tab collects only its own.
        if (matchesTypeFilter("block")) {
            int count = 0;
            for (ResourceLocation rl : BuiltInRegistries.BLOCK.keySet()) {
                // The count only goes up when addEntryFromId accepts an entry, so the cap limits
                // entries shown, not registry keys scanned.
                if (count >= 300) break;
                if (addEntryFromId(rl.toString(), "block", prefix)) count++;
            }
        }
        if (matchesTypeFilter("entity")) {
            int count = 0;
            for (ResourceLocation rl : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                if (count >= 300) break;
                if (addEntryFromId(rl.toString(), "entity", prefix)) count++;
            }
        }
        // Biomes, structures and POI types come from the level's dynamic registries, so they are
        // skipped entirely when no level is loaded.
        if (this.mc.level != null) {
            if (matchesTypeFilter("biome")) {
                int count = 0;
                Registry<Biome> biomeReg = this.mc.level.registryAccess().registryOrThrow(Registries.BIOME);
                for (var entry : biomeReg.entrySet()) {
                    if (count >= 150) break;
                    ResourceLocation rl = entry.getKey().location();
                    if (addEntryFromId(rl.toString(), "biome", prefix)) count++;
                }
            }
            if (matchesTypeFilter("structure")) {
                int count = 0;
                Registry<Structure> structureRegistry = this.mc.level.registryAccess().registryOrThrow(Registries.STRUCTURE);
                for (var entry : structureRegistry.entrySet()) {
                    if (count >= 150) break;
                    ResourceLocation rl = entry.getKey().location();
                    if (addEntryFromId(rl.toString(), "structure", prefix)) count++;
                }
            }
            if (matchesTypeFilter("poi")) {
                int count = 0;
                Registry<PoiType> poiReg = this.mc.level.registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE);
                for (var entry : poiReg.entrySet()) {
                    if (count >= 150) break;
                    ResourceLocation rl = entry.getKey().location();
                    if (addEntryFromId(rl.toString(), "poi", prefix)) count++;
                }
            }
        }
        if (matchesTypeFilter("player") && this.mc.getConnection() != null) {
            int count = 0;
            // An empty name when there is no player object, so the self-skip below can then only
            // match an empty profile name.
            String selfName = this.mc.player != null ? this.mc.player.getGameProfile().getName() : "";
            for (PlayerInfo info : this.mc.getConnection().getOnlinePlayers()) {
                if (count >= 150) break;
                String name = info.getProfile().getName();
                if (name.equalsIgnoreCase(selfName)) continue;
                if (addEntryFromId(name, "player", prefix)) count++;
            }
        }
    }

    private boolean addEntryFromId(String id, String type, String prefix) {
        if (!matchesTypeFilter(type)) {
            return false;
        }
        // Rejects a second entry with the same id whatever its type, so the first one added wins.
        if (this.entries.stream().anyMatch(e -> e.id().equals(id))) {
            return false;
        }
        SuggestionEntry entry = buildEntry(id, type);
        if (entry == null) {
            return false;
        }
        // The prefix test runs after building, because it matches the full search key and not only
        // the id.
        if (!matchesEntryPrefix(entry, prefix)) {
            return false;
        }
        this.entries.add(entry);
        return true;
    }

    private SuggestionEntry buildEntry(String id, String type) {
        // Players need no registry lookup; their key is just the lowercased name, and their source
        // line reads "Player".
        if ("player".equals(type)) {
            Component display = Component.literal(id);
            Component source = Component.literal("Player");
            return new SuggestionEntry(id, type, display, source, ItemStack.EMPTY, id.toLowerCase(Locale.ROOT));
        }
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Ids that do not parse as a resource location are dropped instead of shown.
        if (rl == null) {
            return null;
        }
        if ("entity".equals(type)) {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(rl);
            // Entity types whose description key has no translation in the current language are
            // left out of the list.
            if (entityType == null || !Language.getInstance().has(entityType.getDescriptionId())) {
                return null;
            }
        }
        Component display = resolveDisplayName(type, rl);
        if (display == null) {
            // Falls back to a name built from the id path, for example "ancient_city" becomes
            // "Ancient City".
            display = Component.literal(toTitleCase(rl.getPath()));
        }
        Component source = this.getModDisplayName(rl.getNamespace());
        ItemStack icon = this.resolveIcon(type, rl);
        // Search key combines the shown name, the raw id and the mod name.
        String searchable = (display.getString() + " " + id + " " + source.getString()).toLowerCase(Locale.ROOT);
        return new SuggestionEntry(id, type, display, source, icon, searchable);
    }

    private Component resolveDisplayName(String type, ResourceLocation rl) {
        return switch (type) {
            case "block" -> {
                Block block = BuiltInRegistries.BLOCK.get(rl);
                yield block != null ? block.getName() : null;
            }
            case "entity" -> {
                EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(rl);
                yield entityType != null ? entityType.getDescription() : null;
            }
            // Biomes are built as a translation key from the id, so they resolve through the
            // language files.
            case "biome" -> Component.translatable("biome." + rl.getNamespace() + "." + rl.getPath());
            case "structure" -> Component.literal(toTitleCase(rl.getPath()));
            case "poi" -> Component.literal(toTitleCase(rl.getPath()));
            default -> null;
        };
    }

    private ItemStack resolveIcon(String type, ResourceLocation rl) {
        // Blocks with no item form (asItem gives air) get no icon, and the row text then starts
        // further left.
        if ("block".equals(type)) {
            Block block = BuiltInRegistries.BLOCK.get(rl);
            if (block != null) {
                Item item = block.asItem();
                return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
            }
        } else if ("entity".equals(type)) {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(rl);
            // Entities use their spawn egg as the icon when one exists; otherwise the row has no
            // icon.
            SpawnEggItem egg = entityType == null ? null : SpawnEggItem.byId(entityType);
            if (egg != null) {
                return new ItemStack(egg);
            }
        }
        return ItemStack.EMPTY;
    }

    private Component getModDisplayName(String namespace) {
        // Uses the loaded mod's display name for the namespace, and a title-cased namespace when
        // no mod has that id.
        return ModList.get().getModContainerById(namespace)
                .map(ModContainer::getModInfo)
                .map(info -> Component.literal(info.getDisplayName()))
                .orElseGet(() -> Component.literal(toTitleCase(namespace)));
    }

    private boolean matchesTypeFilter(String candidateType) {
        return "all".equals(this.typeFilter) || Objects.equals(this.typeFilter, candidateType);
    }

    private boolean matchesEntryPrefix(SuggestionEntry entry, String prefix) {
        // An empty filter matches everything.
        if (prefix == null || prefix.isEmpty()) {
            return true;
        }
        return entry.searchKey().contains(prefix);
    }

    private int getVisibleRows() {
        int listBottom = this.bottom - LIST_BOTTOM_MARGIN;
        // With the fixed panel, (234 - 42 - 68) / 24 = 5 rows. The result is never below 1.
        return Math.max(1, (listBottom - this.listTop) / ENTRY_HEIGHT);
    }

    private void onFilterChanged(String newValue) {
        String safe = newValue == null ? "" : newValue;
        // Resets to the top because the old offset refers to a list that is about to change.
        this.scrollOffset = 0;
        requestServerSuggestions(safe);
        this.rebuildList();
    }

    private void requestServerSuggestions(String prefixRaw) {
        String safePrefix = prefixRaw == null ? "" : prefixRaw;
        long now = System.currentTimeMillis();
        // Skip a repeat of the last sent request, and anything inside the cooldown window.
        if (safePrefix.equals(this.lastServerPrefix)
                && this.typeFilter.equals(this.lastServerType)
                && this.lastServerRequestMs != 0L) {
            return;
        }
        // Inside the window nothing is sent and the last sent values stay the same, so tick keeps
        // retrying until 200 ms have passed. For example, typing "a" at 0 ms sends it, "ab" at 100
        // ms is held back, and a tick at 200 ms or later sends "ab".
        if (now - this.lastServerRequestMs < SERVER_REQUEST_COOLDOWN_MS) {
            return;
        }
        LOTMNetworkHandler.sendToServer(new SuggestionRequestC2S(safePrefix, this.typeFilter));
        this.lastServerPrefix = safePrefix;
        this.lastServerType = this.typeFilter;
        this.lastServerRequestMs = now;
    }

    /**
     * Resets the scroll and rebuilds both the list and the radius controls from whatever
     * SuggestionClient now holds.
     */
    public void rebuildFromServer() {
        this.scrollOffset = 0;
        this.rebuildList();
        this.rebuildRadiusControls();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        int visibleRows = getVisibleRows();
        int maxScroll = Math.max(0, this.entries.size() - visibleRows);
        // Moves one row per scroll event in either direction, clamped to 0..maxScroll, and always
        // consumes the event.
        if (delta > 0) {
            this.scrollOffset = Math.max(0, this.scrollOffset - 1);
        } else if (delta < 0) {
            this.scrollOffset = Math.min(maxScroll, this.scrollOffset + 1);
        }
        this.rebuildList();
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Converts window coordinates into the fixed-scale coordinates the panel is laid out in; a
        // scale of 0 is treated as 1.
        double scale = this.getEffectiveScale() == 0 ? 1.0 : this.getEffectiveScale();
        double x = mouseX / scale;
        double y = mouseY / scale;
        int tabY = this.top + TAB_Y;
        if (x >= this.left + 8 && y >= tabY && y < tabY + TAB_HEIGHT) {
            int tabX = this.left + 8;
            for (String type : TYPE_SEQUENCE) {
                // Tabs are 40 wide with a 1-pixel gap; for example, x = left + 8 + 45 falls in the
                // second tab, "block". Clicks on a gap fall through to super.
                if (x >= tabX && x < tabX + TAB_WIDTH) {
                    this.setTypeFilter(type);
                    return true;
                }
                tabX += TAB_WIDTH + 1;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the frame and the static parts; the row widgets, radius controls and Close button
        // are drawn as renderables.
        LOTMGuiStyle.panel(graphics, this.left, this.top, this.right, this.bottom, this.accent);
        LOTMGuiStyle.cornerBrackets(graphics, this.left, this.top, this.right, this.bottom,
                LOTMGuiStyle.withAlpha(this.accent, 0.6f));

        Component title = Component.literal("Divination").withStyle(ChatFormatting.BOLD);
        graphics.drawString(this.font, title, this.left + (PANEL_WIDTH - this.font.width(title)) / 2, this.top + TITLE_Y, this.accent, false);

        renderTabs(graphics, mouseX, mouseY);

        if (this.filterBox != null) {
            this.filterBox.render(graphics, mouseX, mouseY, partialTick);
        }

        int ruleY = this.top + RULE_Y;
        LOTMGuiStyle.fadingRule(graphics, this.left + 8, this.right - 8, ruleY,
                LOTMGuiStyle.withAlpha(this.accent, 0.7f), false);

        renderList(graphics);
        renderStatusBar(graphics);
    }

    /**
     * Bottom bar next to Close: the range readout above the radius control (rebuilt by
     * {@link #rebuildRadiusControls}) while divination is available, otherwise up to two lines
     * of the server's locked reason. Computed at render time so the numbers follow tab changes.
     */
    private void renderStatusBar(GuiGraphics graphics) {
        SuggestionResponseS2C.Status status = SuggestionClient.getStatus();
        int x = this.left + 8;
        int y = this.bottom - 18 - 8;

        // Shows "..." until a status is known.
        if (status == null) {
            graphics.drawString(this.font, "...", x, y + 5, 0xFF8A82A0, false);
            return;
        }

        if (status.canDivinate()) {
            // Drawn one line above the radius row, so the readout sits over the slider or preset
            // buttons instead of overlapping them.
            graphics.drawString(this.font, rangeReadout(status), x, y - this.font.lineHeight - 3, 0xFF8A82A0, false);
            return;
        }

        // The locked reason is wrapped to the bar width; only the first two lines are shown, in
        // red.
        List<FormattedCharSequence> lines = this.font.split(Component.literal(status.lockedReason()), RADIUS_BAR_WIDTH);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            graphics.drawString(this.font, lines.get(i), x, y + i * (this.font.lineHeight + 1), 0xFFE0503C, false);
        }
    }

    private void renderTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.left + 8;
        int y = this.top + TAB_Y;
        for (String type : TYPE_SEQUENCE) {
            boolean active = this.typeFilter.equals(type);
            boolean hovered = mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
            // The active or hovered tab gets a lighter body; only the active tab gets a
            // full-strength accent border.
            int body = (active || hovered) ? 0xB0343446 : 0x80202020;
            int border = active ? this.accent : LOTMGuiStyle.withAlpha(this.accent, 0.4f);
            LOTMGuiStyle.plate(graphics, x, y, TAB_WIDTH, TAB_HEIGHT, body, border);

            String label = "poi".equals(type) ? "POI" : toTitleCase(type);
            int labelColor = active ? this.accent : 0xFF8A82A0;
            // Shrinks labels that are wider than the tab minus 4 pixels; for example, a 48-pixel
            // label in a 36-pixel space is drawn at 0.75. Shorter labels stay at 1.0.
            float tabScale = Math.min(1.0f, (float) (TAB_WIDTH - 4) / Math.max(1, this.font.width(label)));
            graphics.pose().pushPose();
            // Translates to the tab's centre before scaling, so the label shrinks around the
            // centre and not the tab corner.
            graphics.pose().translate(x + TAB_WIDTH / 2f, y + TAB_HEIGHT / 2f, 0.0F);
            graphics.pose().scale(tabScale, tabScale, 1.0F);
            graphics.drawString(this.font, label, -this.font.width(label) / 2, -(this.font.lineHeight - 1) / 2, labelColor, false);
            graphics.pose().popPose();
            x += TAB_WIDTH + 1;
        }
    }

    /** Per-type accent for the row diamond: known shared colors first, distinct fallbacks for the rest. */
    private int typeColor(String type) {
        return switch (type) {
            case "block" -> ButtonStyle.RECIPES.borderColor;
            case "entity" -> ButtonStyle.ALLIES.borderColor;
            case "biome" -> ButtonStyle.ABILITIES.borderColor;
            case "structure" -> ButtonStyle.FACTION.borderColor;
            case "poi" -> 0xFFD8D2E8;
            case "player" -> 0xFF6FD08C;
            default -> 0xFF8A82A0;
        };
    }

    private void renderList(GuiGraphics graphics) {
        int listBottom = this.bottom - LIST_BOTTOM_MARGIN;
        // Same bottom as getVisibleRows; for the fixed panel this is 124 pixels.
        int listHeight = Math.max(0, listBottom - this.listTop);

        LOTMGuiStyle.plate(graphics, this.left + 6, this.listTop - 2, PANEL_WIDTH - 12, listHeight + 4, 0x80202020,
                LOTMGuiStyle.withAlpha(this.accent, 0.3f));

        if (this.entries.isEmpty()) {
            graphics.drawString(this.font, "Nothing found.", this.left + 12, this.listTop + 4, 0xFF8A82A0, false);
            return;
        }

        int visibleRows = getVisibleRows();
        int maxScroll = Math.max(0, this.entries.size() - visibleRows);
        if (maxScroll > 0) {
            int trackX = this.right - 10;
            // The thumb is proportional to the share of rows visible, with at least 8 pixels. For
            // example, 124 * 5 / 20 gives 31.
            int thumbHeight = Math.max(8, listHeight * visibleRows / this.entries.size());
            // Moves the thumb linearly over the free track; at offset 15 of 15 with a 31-pixel
            // thumb it sits at listTop + 93.
            int thumbY = this.listTop + (listHeight - thumbHeight) * this.scrollOffset / maxScroll;
            graphics.fill(trackX, this.listTop, trackX + 2, this.listTop + listHeight,
                    LOTMGuiStyle.withAlpha(this.accent, 0.2f));
            graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, this.accent);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The filter box gets first chance at keys, so editing keys are not taken by the screen's
        // own shortcuts.
        if (this.filterBox != null && this.filterBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter only refilters locally; it sends no server request.
            this.rebuildList();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.filterBox != null && this.filterBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void tick() {
        // Running on every tick is what sends requests held back by the cooldown; repeats of the
        // last sent request are dropped inside requestServerSuggestions.
        super.tick();
        // Resend the current prefix and type once a request held back by the cooldown may go.
        if (this.filterBox != null) {
            requestServerSuggestions(this.filterBox.getValue());
        }
    }

    @Override
    public void onClose() {
        // Closes to no screen instead of going back to a previous one.
        this.mc.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private String toTitleCase(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // Slashes and hyphens become spaces before splitting on underscores, so only
        // underscore-separated parts get their first letter capitalised.
        String[] parts = raw.replace('/', ' ').replace('-', ' ').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // When every part is empty, as with "___", the raw text is returned unchanged.
        return builder.length() == 0 ? raw : builder.toString();
    }

    /**
     * One list row; searchKey is the lowercased text that the filter prefix is matched against.
     */
    private record SuggestionEntry(String id, String type, Component displayName, Component sourceName, ItemStack icon, String searchKey) {}

    private class RadiusSlider extends AbstractSliderButton {
        RadiusSlider(int x, int y, int width, int height) {
            // Starts at the stored fraction, which AbstractSliderButton holds as value in 0..1.
            super(x, y, width, height, Component.empty(), SuggestionClient.getRadiusFraction());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal("Radius: " + Math.round(this.value * 100) + "%"));
        }

        @Override
        protected void applyValue() {
            // Each slider move stores the fraction at once, so radiusFor and the status bar
            // readout follow it on the next use or frame.
            SuggestionClient.setRadiusFraction(this.value);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            LOTMGuiStyle.plate(graphics, x, y, this.width, this.height, this.isHoveredOrFocused() ? 0xB0343446 : 0x80202020,
                    LOTMGuiStyle.withAlpha(SuggestionScreen.this.accent, 0.6f));
            // Filled travel portion + knob to make the slider's position read at a glance.
            int filled = (int) Math.round((this.width - 2) * this.value);
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + this.height - 1, LOTMGuiStyle.withAlpha(SuggestionScreen.this.accent, 0.35f));
            graphics.fill(x + filled, y + 1, x + filled + 2, y + this.height - 1, SuggestionScreen.this.accent);

            Component label = this.getMessage();
            graphics.drawString(SuggestionScreen.this.font, label,
                    x + (this.width - SuggestionScreen.this.font.width(label)) / 2,
                    y + (this.height - 8) / 2,
                    0xFFC9C2D8,
                    false);
        }
    }

    private class EntryWidget extends AbstractWidget {
        private final SuggestionEntry entry;

        EntryWidget(int x, int y, int width, int height, SuggestionEntry entry) {
            super(x, y, width, height, entry.displayName());
            this.entry = entry;
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Rows blend into the panel; a hover wash keeps them clickable without boxing each.
            if (this.isHoveredOrFocused()) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xB0343446);
            }
            // Type diamond marks the row's category.
            LOTMGuiStyle.diamond(guiGraphics, this.getX() + 5, this.getY() + this.height / 2, 3,
                    SuggestionScreen.this.typeColor(this.entry.type()), true);

            int textX = this.getX() + 12;
            // Rows without an icon start their text right after the diamond; rows with one leave
            // 22 pixels for the item.
            if (!this.entry.icon().isEmpty()) {
                guiGraphics.renderItem(this.entry.icon(), this.getX() + 12, this.getY() + 4, 0);
                textX = this.getX() + 34;
            }
            guiGraphics.drawString(SuggestionScreen.this.font, this.entry.displayName(), textX, this.getY() + 5, 0xFFC9C2D8, false);
            // The mod/source line is drawn only when it has text, on the line below the name.
            if (!this.entry.sourceName().getString().isEmpty()) {
                guiGraphics.drawString(SuggestionScreen.this.font, this.entry.sourceName(), textX, this.getY() + 5 + SuggestionScreen.this.font.lineHeight, 0xFF8A82A0, false);
            }
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // A player row opens PositionActionScreen for that player only when
            // qualifiesForAuthorityOfPosition passes; otherwise it falls through to the normal
            // divinate command.
            if ("player".equals(this.entry.type()) && this.qualifiesForAuthorityOfPosition()) {
                SuggestionScreen.this.minecraft.setScreen(new PositionActionScreen(this.entry.id()));
                return;
            }
            // Ignore the click when the last known status says divination is unavailable.
            SuggestionResponseS2C.Status status = SuggestionClient.getStatus();
            if (status != null && !status.canDivinate()) {
                return;
            }
            // The radius is appended only when the server status is known.
            String command = "divinate " + this.entry.id();
            // For example, a block row for minecraft:stone with a small radius of 32 sends
            // "divinate minecraft:stone 32".
            if (status != null) {
                command += " " + SuggestionScreen.this.radiusFor(this.entry.type(), status);
            }
            // The screen is closed before the command is sent.
            SuggestionScreen.this.minecraft.setScreen(null);
            SuggestionScreen.this.minecraft.player.connection.sendCommand(command);
        }

        private boolean qualifiesForAuthorityOfPosition() {
            BeyonderClass pathway = ClientSequenceData.getPathway();
            // Compares the pathway's runtime class with the class of the registered APPRENTICE
            // instance, and also requires a current sequence of 1 or lower.
            return pathway != null
                    && pathway.getClass() == BeyonderClassInit.APPRENTICE.get().getClass()
                    && ClientSequenceData.getCurrentSequence() <= 1;
        }

        @Override
        public void playDownSound(SoundManager soundManager) {
            soundManager.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            // Narration mirrors the drawn text: the name as the title and the source line as a
            // hint when it is not empty.
            narrationElementOutput.add(NarratedElementType.TITLE, this.entry.displayName());
            if (!this.entry.sourceName().getString().isEmpty()) {
                narrationElementOutput.add(NarratedElementType.HINT, this.entry.sourceName());
            }
        }
    }
}
