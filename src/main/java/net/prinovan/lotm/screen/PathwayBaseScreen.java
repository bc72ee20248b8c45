/*
 * Abstract base for the pathway menu screens. It lays out a bordered panel with a right-hand
 * column of navigation buttons, a small stack of toggles beside the Close button and an optional
 * Begin Apotheosis button, and renderContent draws the panel, the pathway header and subclass
 * content in that order. init first derives the panel bounds from the screen size, and every
 * widget position is computed from those bounds, so the bounds must be set before any button is
 * built. Subclasses supply the click handlers, may override drawAdditionalContent, may call
 * drawDescriptionPanel, and may call keepApotheosisButtonAbove to slide the apotheosis button
 * clear of their content. The toggles change client-side state and relabel themselves; the wings
 * toggle also sends a packet to the server.
 */
package net.prinovan.lotm.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.client.SpiritWorldOverlay;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.AngelWingsToggleC2S;
import net.prinovan.lotm.networking.packet.BeginApotheosisC2S;
import net.prinovan.lotm.screen.util.ApotheosisButton;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.AngelWingsUtil;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientAbilityCombinationData;
import net.prinovan.lotm.util.ClientData.ClientAngelWingsData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

import org.jetbrains.annotations.Nullable;

public abstract class PathwayBaseScreen extends FixedScaleScreen {
    protected static final int OUTER_MARGIN = 18;
    protected static final int IMAGE_SIZE = 50;
    protected static final ResourceLocation HEADER_FONT = ResourceLocation.fromNamespaceAndPath("minecraft", "default");
    protected static final int TOP_SECTION_HEIGHT = 90;
    protected static final int BUTTON_WIDTH = 80;
    protected static final int BUTTON_HEIGHT = 20;
    protected static final int INNER_PADDING = 14;
    protected static final float TEXT_SCALE = 0.9F;
    protected static final int TOP_SECTION_Y_OFFSET = -10;
    protected static final int IMAGE_Y_OFFSET = -12;
    protected static final int TEXT_Y_OFFSET = 2;
    protected static final int TEXT_X_SPACING = 12;

    protected final int sequence;
    protected final String pathwayName;
    protected final String sequence_name;
    protected final String pathwayDescription;
    protected final boolean hasPathway;
    protected final boolean canBeginApotheosis;
    @Nullable
    protected final ResourceLocation pathwayImageLocation;

    /**
     * Panel bounds, recomputed on every init. For example, a width of 400 gives left 18, right 382
     * and widthBox 364.
     */
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    protected int widthBox;
    protected int heightBox;
    protected final int borderColor;

    // Buttons shared across all screens
    protected Button abilitiesMenuButton;
    protected Button alliesMenuButton;
    protected Button recipesMenuButton;
    protected Button loadoutMenuButton;
    protected Button quickMenuButton;
    protected Button factionMenuButton;
    protected Button closeButton;
    protected Button spiritWorldGuiButton;
    protected Button angelWingsButton;
    protected Button abilityInputButton;
    @Nullable
    protected Button beginApotheosisButton;

    private static final int APOTHEOSIS_BUTTON_WIDTH = 96;
    private static final int APOTHEOSIS_BUTTON_HEIGHT = 18;
    private static final int APOTHEOSIS_BUTTON_GAP = 4;
    private static final int IMAGE_BOTTOM = 62;

    /**
     * Two vertical slots shared by the Loadout and Quick Menu buttons; updateAbilityBindingButtons
     * decides each frame which button sits in which slot.
     */
    private int bindingRowY;
    private int bindingRowYSecond;
    /**
     * Label scale chosen in init for the toggle buttons and reused by the input hint, so the hint
     * text matches the toggle labels in size.
     */
    private float toggleLabelScale = 1.0F;
    private static final String[] INPUT_HINT_WORDS = {"Right", "click", "for", "guide"};
    private static final int INPUT_HINT_COLOR = 0xFF90EE90;

    public PathwayBaseScreen(Component title, int sequence, String pathwayName, String sequenceName, String pathwayDescription, @Nullable ResourceLocation pathwayImageLocation, ChatFormatting colorFormatting, boolean hasPathway, boolean canBeginApotheosis) {
        super(title);
        this.sequence = sequence;
        this.pathwayName = pathwayName;
        this.sequence_name = sequenceName;
        this.pathwayDescription = pathwayDescription;
        this.pathwayImageLocation = pathwayImageLocation;
        this.hasPathway = hasPathway;
        this.canBeginApotheosis = canBeginApotheosis;
        // getColor returns null for non-colour formats such as BOLD, which then fall back to a
        // fixed blue. OR-ing in 0xFF000000 forces full alpha, so 0x55FF55 becomes 0xFF55FF55.
        Integer rgb = colorFormatting.getColor();
        this.borderColor = rgb != null ? 0xFF000000 | rgb : 0xFF3B5BFF;
    }

    @Override
    protected void init() {
        super.init();
        this.left = OUTER_MARGIN;
        this.top = OUTER_MARGIN;
        this.right = this.width - OUTER_MARGIN;
        this.bottom = this.height - OUTER_MARGIN;
        this.widthBox = this.right - this.left;
        this.heightBox = this.bottom - this.top;

        // Every menu button shares one right-aligned x of right - 80 - 14. Rows sit at offsets 0,
        // 24, 48 and 96 below top + 14, and the two binding slots sit at 120 and 144.
        this.abilitiesMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, top + INNER_PADDING, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Abilities"), ButtonStyle.ABILITIES, button -> onAbilitiesMenuClicked()));
        this.alliesMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, top + INNER_PADDING + 20 + 4, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Allies"), ButtonStyle.ALLIES, button -> onAlliesMenuClicked()));
        this.recipesMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, top + INNER_PADDING + 48, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Recipes"), ButtonStyle.RECIPES, button -> onRecipesMenuClicked()));
        this.bindingRowY = top + INNER_PADDING + 120;
        this.bindingRowYSecond = top + INNER_PADDING + 144;
        this.loadoutMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, this.bindingRowY, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Loadout"), ButtonStyle.LOADOUT, button -> onLoadoutMenuClicked()));
        this.factionMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, top + INNER_PADDING + 96, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Faction"), ButtonStyle.FACTION, button -> onFactionMenuClicked()));
        this.quickMenuButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, this.bindingRowYSecond, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Quick Menu"), ButtonStyle.LOADOUT, button -> onQuickMenuClicked()));
        // Quick Menu stays clickable only with a pathway. Its visibility and row are still changed
        // each frame by updateAbilityBindingButtons.
        this.quickMenuButton.active = this.hasPathway;
        this.closeButton = addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, bottom - BUTTON_HEIGHT - INNER_PADDING, BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Close"), ButtonStyle.CLOSE, button -> onClose()));

        // Toggles sit just left of the Close button column, separated by an 8 px gap. The first
        // toggle starts 16 px (a 12 px button plus 4) above the bottom padding, and each toggle
        // that is added moves toggleY up by 16, so the stack grows upward. The input-mode button,
        // always added, ends up on top.
        int toggleX = right - BUTTON_WIDTH - INNER_PADDING - SPIRIT_TOGGLE_GAP - SPIRIT_TOGGLE_WIDTH;
        int toggleY = bottom - INNER_PADDING - (SPIRIT_TOGGLE_HEIGHT + 4);
        // One scale is derived from three sample labels and passed to every toggle, so all toggle
        // text is drawn at the same size whatever its current state.
        float toggleScale = StyledButton.labelScaleFor(SPIRIT_TOGGLE_WIDTH, "Spirit GUI: OFF", "Wings: OFF", "Input: Combo");
        this.toggleLabelScale = toggleScale;
        if (SpiritWorldOverlay.canUse()) {
            this.spiritWorldGuiButton = addRenderableWidget(new StyledButton(toggleX, toggleY, SPIRIT_TOGGLE_WIDTH, SPIRIT_TOGGLE_HEIGHT, spiritToggleLabel(), ButtonStyle.LOADOUT, button -> {
                SpiritWorldOverlay.toggle();
                button.setMessage(spiritToggleLabel());
            }, toggleScale));
            toggleY -= 16;
        }

        // Wings toggle only for characters with a pathway at sequence 0, 1 or 2.
        if (this.hasPathway && this.sequence >= 0 && this.sequence <= 2) {
            this.angelWingsButton = addRenderableWidget(new StyledButton(toggleX, toggleY, SPIRIT_TOGGLE_WIDTH, SPIRIT_TOGGLE_HEIGHT, wingsToggleLabel(), ButtonStyle.LOADOUT, button -> {
                LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
                // After sending the toggle packet, the locally cached wing state is flipped by
                // reading its current value and inverting it. That way the label set below already
                // shows the new state. With no local player, only the packet is sent.
                LocalPlayer self = Minecraft.getInstance().player;
                if (self != null) {
                    UUID id = self.getUUID();
                    boolean nowActive = !ClientAngelWingsData.isActive(id);
                    ClientAngelWingsData.set(id, nowActive, AngelWingsUtil.wingColor(ClientSequenceData.getPathway()));
                }
                button.setMessage(wingsToggleLabel());
            }, toggleScale));
            toggleY -= 16;
        }

        this.abilityInputButton = addRenderableWidget(new StyledButton(toggleX, toggleY, SPIRIT_TOGGLE_WIDTH, SPIRIT_TOGGLE_HEIGHT, abilityInputLabel(), ButtonStyle.LOADOUT, button -> {
            // Cycles the input mode, then clears the recorded combination keys so keys entered
            // under the old mode are not kept.
            ClientConfigs.cycleAbilityInputMode();
            ClientAbilityCombinationData.resetKeysClicked();
            button.setMessage(abilityInputLabel());
        }, toggleScale));

        if (canBeginApotheosis) {
            // Starts at top + 90 until a subclass moves it. A click sends the request, hides the
            // button and closes the screen.
            this.beginApotheosisButton = addRenderableWidget(new ApotheosisButton(left + INNER_PADDING, top + TOP_SECTION_HEIGHT, APOTHEOSIS_BUTTON_WIDTH, APOTHEOSIS_BUTTON_HEIGHT, Component.literal("Begin Apotheosis"), button -> {
                LOTMNetworkHandler.sendToServer(new BeginApotheosisC2S());
                button.visible = false;
                onClose();
            }));
        }

        // Disabling leaves these buttons drawn but unclickable. Loadout's visibility is still
        // driven by the input mode each frame.
        if (!this.hasPathway) {
            this.abilitiesMenuButton.active = false;
            this.loadoutMenuButton.active = false;
        }
    }

    /**
     * Clamps the apotheosis button between just under the pathway icon and its default row, while
     * trying to keep it 4 px above contentTop. With top 18 and contentTop 150: lowest = 128,
     * min(108, 128) = 108, max(84, 108) = 108. With contentTop 100: lowest = 78, and the floor of
     * 84 wins, so the button may then overlap content. It does nothing when no button was created.
     */
    protected void keepApotheosisButtonAbove(int contentTop) {
        if (beginApotheosisButton == null) {
            return;
        }
        int lowest = contentTop - APOTHEOSIS_BUTTON_GAP - APOTHEOSIS_BUTTON_HEIGHT;
        int underIcon = top + IMAGE_BOTTOM + APOTHEOSIS_BUTTON_GAP;
        beginApotheosisButton.setY(Math.max(underIcon, Math.min(top + TOP_SECTION_HEIGHT, lowest)));
    }

    /**
     * Any mode other than BOTH or COMBINATION is labelled Quick.
     */
    private static Component abilityInputLabel() {
        ClientConfigs.AbilityInputMode current = ClientConfigs.ABILITY_INPUT_MODE.get();
        String mode;
        if (current == ClientConfigs.AbilityInputMode.BOTH) {
            mode = "Both";
        } else if (current == ClientConfigs.AbilityInputMode.COMBINATION) {
            mode = "Combo";
        } else {
            mode = "Quick";
        }
        return Component.literal("Input: " + mode);
    }

    private static Component spiritToggleLabel() {
        return Component.literal("Spirit GUI: " + (SpiritWorldOverlay.isEnabled() ? "ON" : "OFF"));
    }

    private static Component wingsToggleLabel() {
        LocalPlayer self = Minecraft.getInstance().player;
        // With no local player, the label reads OFF.
        boolean on = self != null && ClientAngelWingsData.isActive(self.getUUID());
        return Component.literal("Wings: " + (on ? "ON" : "OFF"));
    }

    /**
     * Hit test in the screen's layout coordinates, using half-open bounds: the right and bottom
     * edges do not count. It returns false before init has created the button.
     */
    private boolean overAbilityInputButton(double vx, double vy) {
        return abilityInputButton != null
                && vx >= abilityInputButton.getX() && vx < abilityInputButton.getX() + abilityInputButton.getWidth()
                && vy >= abilityInputButton.getY() && vy < abilityInputButton.getY() + abilityInputButton.getHeight();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right-click (button 1) on the input toggle opens the guide screen, passing this screen
        // and its border colour. Raw mouse coordinates are divided by the effective scale so they
        // match the layout coordinates the buttons were placed in. Returning true consumes the
        // click, so the button's own handler does not run; other clicks fall through to the
        // superclass.
        if (button == 1 && abilityInputButton != null) {
            double s = getEffectiveScale();
            double vx = mouseX / s;
            double vy = mouseY / s;
            if (overAbilityInputButton(vx, vy)) {
                Minecraft.getInstance().setScreen(new AbilityInputsGuideScreen(this, borderColor));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }


    @Override
    protected void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Nothing is drawn while no world is loaded.
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // Relabelled on every render, so the text follows the cached wing state even when it
        // changes without this button being pressed.
        if (angelWingsButton != null) {
            angelWingsButton.setMessage(wingsToggleLabel());
        }
        // Button layout is updated before drawing. The panel is drawn first so the header,
        // subclass content and hint all paint over it.
        updateAbilityBindingButtons();
        drawMainPanel(guiGraphics);
        drawTopSection(guiGraphics);
        drawAdditionalContent(guiGraphics, mouseX, mouseY);
        drawAbilityInputHint(guiGraphics, mouseX, mouseY);
    }

    /**
     * Loadout shows only when combination input is enabled, and Quick Menu only when quick input
     * is enabled. When Loadout is hidden, Quick Menu moves up into the first slot. With both
     * enabled, Loadout takes the first slot and Quick Menu the second.
     */
    private void updateAbilityBindingButtons() {
        boolean combination = ClientConfigs.combinationInputEnabled();
        boolean quick = ClientConfigs.quickInputEnabled();
        if (loadoutMenuButton != null) {
            loadoutMenuButton.visible = combination;
            loadoutMenuButton.setY(bindingRowY);
        }
        if (quickMenuButton != null) {
            quickMenuButton.visible = quick;
            quickMenuButton.setY(combination ? bindingRowYSecond : bindingRowY);
        }
    }

    /**
     * The mouse coordinates are compared directly against button bounds, so they are expected in
     * layout space here. The words are stacked vertically and centred on the button's middle. Each
     * word is drawn at x = -width, which right-aligns it 4 px left of the button. With a line
     * height of 9, the four words span 36 px starting at y = -18.
     */
    private void drawAbilityInputHint(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!overAbilityInputButton(mouseX, mouseY)) {
            return;
        }
        int blockHeight = INPUT_HINT_WORDS.length * font.lineHeight;
        float anchorX = abilityInputButton.getX() - 4;
        float centerY = abilityInputButton.getY() + abilityInputButton.getHeight() / 2.0F;
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.translate(anchorX, centerY, 0.0F);
        pose.scale(toggleLabelScale, toggleLabelScale, 1.0F);
        int y = -blockHeight / 2;
        for (String word : INPUT_HINT_WORDS) {
            guiGraphics.drawString(font, word, -font.width(word), y, INPUT_HINT_COLOR, false);
            y += font.lineHeight;
        }
        pose.popPose();
    }

    /**
     * Translucent dark fill, then four 2 px border strips in the pathway colour drawn inside the
     * bounds.
     */
    protected void drawMainPanel(GuiGraphics guiGraphics) {
        guiGraphics.fill(left, top, right, bottom, 0xD0101010);
        guiGraphics.fill(left, top, right, top + 2, borderColor);
        guiGraphics.fill(left, bottom - 2, right, bottom, borderColor);
        guiGraphics.fill(left, top, left + 2, bottom, borderColor);
        guiGraphics.fill(right - 2, top, right, bottom, borderColor);
    }

    /**
     * Skipped entirely without a pathway. The text colour comes from looking up the pathway by
     * name and stays white if the lookup fails.
     */
    protected void drawTopSection(GuiGraphics guiGraphics) {
        if (!this.hasPathway) {
            return;
        }
        BeyonderClass pathway = BeyonderUtil.getPathwayFromName(pathwayName);
        ChatFormatting chatFormatting = ChatFormatting.WHITE;
        if (pathway != null) {
            chatFormatting = pathway.getColorFormatting();
        }

        // Subtracting the negative offset moves the section down: sectionY = top + 14 + 10.
        int sectionY = top + INNER_PADDING - TOP_SECTION_Y_OFFSET;
        int leftColumnX = left + INNER_PADDING;

        // A failed draw is replaced with a grey 50 px square. Because the exception can skip the
        // matching popPose and disableBlend, these calls are kept inside the try.
        if (pathwayImageLocation != null) {
            try {
                guiGraphics.pose().pushPose();
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // The texture is treated as 128x128 and scaled to IMAGE_SIZE, 50 px.
                float scale = 50.0F / 128.0F;
                guiGraphics.pose().translate(leftColumnX, sectionY + IMAGE_Y_OFFSET, 0);
                guiGraphics.pose().scale(scale, scale, 1.0F);
                guiGraphics.blit(pathwayImageLocation, 0, 0, 0, 0, 128, 128, 128, 128);
                RenderSystem.disableBlend();
                guiGraphics.pose().popPose();
            } catch (Exception e) {
                guiGraphics.fill(leftColumnX, sectionY, leftColumnX + IMAGE_SIZE, sectionY + IMAGE_SIZE, 0xFF444444);
            }
        }

        // Text starts 12 px right of the 50 px image column and 2 px below the image section line.
        int textX = leftColumnX + IMAGE_SIZE + TEXT_X_SPACING;
        int textY = top + INNER_PADDING - TOP_SECTION_Y_OFFSET + TEXT_Y_OFFSET;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(textX, textY, 0.0F);
        guiGraphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0F);
        guiGraphics.drawString(font, Component.literal("Sequence " + sequence + " - " + sequence_name).withStyle(chatFormatting).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFE23C4B, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Fills the width between the side paddings. Its height is heightBox - 90 - 20 - 45, so a
     * heightBox of 300 gives 145 px. The top edge is 10 px below the top section.
     */
    protected void drawDescriptionPanel(GuiGraphics guiGraphics) {
        Font font = this.font;
        int panelX = left + INNER_PADDING;
        int panelY = top + TOP_SECTION_HEIGHT + 10;
        int panelWidth = widthBox - (INNER_PADDING * 2);
        int panelHeight = heightBox - TOP_SECTION_HEIGHT - BUTTON_HEIGHT - 45;

        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x80202020);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFFFFA8C5);
        guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFFFFA8C5);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFFFFA8C5);
        guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFFFA8C5);

        guiGraphics.drawString(font, Component.literal("Description"), panelX + 8, panelY + 8, 0xFFFFD6E5, false);
        int textY = panelY + 24;
        // Wrapped to the panel's inner width (8 px margin each side). Lines are 12 px apart
        // starting 24 px below the panel top. Drawing stops once the next line would start within
        // 14 px of the bottom, so overflowing text is cut off with no marker.
        List<FormattedCharSequence> lines = font.split(Component.literal(pathwayDescription), panelWidth - 16);
        for (FormattedCharSequence line : lines) {
            if (textY > panelY + panelHeight - 14) {
                break;
            }
            guiGraphics.drawString(font, line, panelX + 8, textY, 0xFFFFFFFF, false);
            textY += 12;
        }
    }

    /**
     * Hook drawn after the header and before the input hint. The default draws nothing.
     */
    protected void drawAdditionalContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Click handlers for the navigation buttons created in init. Each runs only when its button is
     * active and visible.
     */
    protected abstract void onAbilitiesMenuClicked();

    protected abstract void onAlliesMenuClicked();

    protected abstract void onRecipesMenuClicked();

    protected abstract void onLoadoutMenuClicked();

    protected abstract void onQuickMenuClicked();

    protected abstract void onFactionMenuClicked();

    /**
     * Returning false keeps a single-player game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Nullable
    public ResourceLocation getPathwayImageLocation() {
        return this.pathwayImageLocation;
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getPathwayName() {
        return this.pathwayName;
    }

    public String getPathwayDescription() {
        return this.pathwayDescription;
    }

    /**
     * Toggle size and gap are used by init to place the toggle stack and to choose its label
     * scale.
     */
    protected static final int SPIRIT_TOGGLE_WIDTH = 58;
    protected static final int SPIRIT_TOGGLE_HEIGHT = 12;
    protected static final int SPIRIT_TOGGLE_GAP = 8;
}
