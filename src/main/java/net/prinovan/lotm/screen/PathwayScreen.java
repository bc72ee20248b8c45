/*
 * Builds the client-side pathway menu on top of PathwayBaseScreen. init adds a Pathway Info button
 * and the money deposit/extract controls. When the player has a pathway and HonorificUtils.canEdit
 * accepts the sequence, it also adds five honorific edit boxes with a Save button, plus add/remove
 * line buttons for sequence 0. layoutHonorific stacks the visible boxes upward from the panel
 * bottom and refreshes the Save state, which each box's responder also refreshes on every edit.
 * Money and honorific changes go to the server as packets, and drawAdditionalContent repaints
 * balance, death chance, faith and the honorific header every frame from client-side holders.
 */
package net.prinovan.lotm.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.capabilities.honorific_name.HonorificFilter;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.MoneyTransactionC2S;
import net.prinovan.lotm.networking.packet.OpenAbilitiesMenuC2S;
import net.prinovan.lotm.networking.packet.OpenAbilityLoadoutC2S;
import net.prinovan.lotm.networking.packet.OpenFactionMenuC2S;
import net.prinovan.lotm.networking.packet.OpenRecipesMenuC2S;
import net.prinovan.lotm.networking.packet.OpenSlotLoadoutC2S;
import net.prinovan.lotm.networking.packet.SetHonorificNameC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

import org.jetbrains.annotations.Nullable;

/** Pathway menu screen. Shows pathway info, money controls and honorific name editing,
 *  and routes to the other menus. */
public class PathwayScreen extends PathwayBaseScreen {

    // Layout
    private static final int HONORIFIC_LINE_HEIGHT = 12;
    private static final int HONORIFIC_LINE_SPACING = 4;
    private static final int HONORIFIC_LINE_WIDTH = 160;
    private static final int HONORIFIC_MAX_LINE_LENGTH = 64;
    private static final int HONORIFIC_HEADER_HEIGHT = 10;
    private static final int HONORIFIC_HEADER_GAP = 2;
    private static final int HONORIFIC_BUTTON_WIDTH = 46;
    private static final int HONORIFIC_BUTTON_HEIGHT = 14;
    private static final int HONORIFIC_BUTTON_SPACING = 4;
    private static final int HONORIFIC_BUTTON_GAP_X = 8;
    private static final float HEADER_TEXT_SCALE = 0.85f;

    /**
     * Never null after construction; used only in init to seed the edit boxes and to choose the
     * starting line count for sequence 0.
     */
    private final List<String> initialHonorificLines;
    /**
     * Handed unchanged to SequenceInfoScreen; a null argument becomes an empty LinkedHashMap.
     */
    private final Map<Integer, String> sequenceInfo;
    /**
     * A negative value hides the death chance line, and the faith line then moves up into its
     * place.
     */
    private final float permanentDeathChance;

    // Money controls
    private static final int MONEY_CONTROLS_WIDTH = 84;
    private static final int MONEY_BOX_HEIGHT = 18;
    private static final int MONEY_CONTROLS_GAP = 10;
    /**
     * Eighteen digits always fit in a long, whose maximum has nineteen digits, so any digits-only
     * text this box accepts parses without overflow.
     */
    private static final int MONEY_MAX_DIGITS = 18;

    // Coin icon
    private static final ResourceLocation COIN_ICON = ResourceLocation.fromNamespaceAndPath("lotm",
            "textures/gui/coin.png");
    private static final int COIN_ICON_TEXTURE_SIZE = 32;
    private static final int COIN_ICON_SIZE = 10;
    private static final int COIN_ICON_GAP = 3;

    // Widgets and layout state
    private final EditBox[] honorificEditBoxes = new EditBox[5];
    @Nullable private Button honorificSaveButton;
    @Nullable private Button honorificAddLineButton;
    @Nullable private Button honorificRemoveLineButton;
    @Nullable private EditBox moneyAmountBox;
    private int moneyLabelLeftX;
    private int moneyLabelY;
    private int honorificSectionX;
    private int honorificHeaderY;
    /**
     * Set to 3 to 5 when the honorific section is built and left at 0 otherwise; it bounds every
     * loop over the edit boxes.
     */
    private int visibleLineCount;

    public PathwayScreen(int sequence, String pathwayName, String sequence_name, String pathwayDescription,
                @Nullable ResourceLocation pathwayImageLocation, ChatFormatting colorFormatting,
                List<String> honorificLines, Map<Integer, String> sequenceInfo, float permanentDeathChance,
                boolean hasPathway, boolean canBeginApotheosis) {
        super(Component.literal(pathwayName + " Pathway"), sequence, pathwayName, sequence_name, pathwayDescription,
                pathwayImageLocation, colorFormatting, hasPathway, canBeginApotheosis);
        this.initialHonorificLines = honorificLines == null ? Collections.emptyList() : honorificLines;
        this.sequenceInfo = sequenceInfo == null ? new LinkedHashMap<>() : sequenceInfo;
        this.permanentDeathChance = permanentDeathChance;
    }

    @Override
    protected void init() {
        super.init();

        // Pathway info button, disabled when the player has no pathway
        int configButtonWidth = 80;
        int configButtonHeight = 20;
        // Same x formula as in initMoneyControls, which places the money controls
        // MONEY_CONTROLS_GAP pixels to the left of this button.
        int configButtonX = right - configButtonWidth - 14;
        int configButtonY = top + 14 + 72;
        Button sequenceButton = addRenderableWidget(new StyledButton(configButtonX, configButtonY, configButtonWidth, configButtonHeight,
                Component.literal("Pathway Info"), ButtonStyle.ABILITIES, button ->
                Minecraft.getInstance().setScreen(new SequenceInfoScreen(this, this.borderColor, this.sequenceInfo))));
        // The button is still added, just inactive, so the layout is the same with or without a
        // pathway.
        if (!hasPathway) {
            sequenceButton.active = false;
        }

        initMoneyControls();

        if (hasPathway && HonorificUtils.canEdit(sequence)) {
            if (sequence == 0) {
                int initialCount = initialHonorificLines.size();
                // Sequence 0 starts with the saved line count clamped to 3..5: no saved lines
                // gives 3, two lines gives 3, four gives 4, seven gives 5.
                int clamped = Math.max(3, Math.min(initialCount, 5));
                visibleLineCount = initialCount == 0 ? 3 : clamped;
            } else {
                // Other editable sequences always show all five lines and get no add/remove
                // buttons.
                visibleLineCount = 5;
            }
            this.honorificSectionX = this.left + 14;
            // All five boxes are created up front so adding a line only has to reveal one; their y
            // of 0 is replaced by layoutHonorific.
            for (int i = 0; i < 5; i++) {
                EditBox box = new EditBox(this.font, this.honorificSectionX, 0,
                        HONORIFIC_LINE_WIDTH, HONORIFIC_LINE_HEIGHT, Component.literal("Honorific line " + (i + 1)));
                box.setMaxLength(HONORIFIC_MAX_LINE_LENGTH);
                // The EditBox filter rejects any edit whose resulting text fails
                // HonorificFilter.isAllowedTyped.
                box.setFilter(HonorificFilter::isAllowedTyped);
                box.setResponder(value -> updateSaveButtonState());
                // Saved lines beyond the fifth are ignored, and a null line is shown as empty.
                if (i < initialHonorificLines.size()) {
                    String lineValue = initialHonorificLines.get(i);
                    box.setValue(lineValue == null ? "" : lineValue);
                }
                honorificEditBoxes[i] = addRenderableWidget(box);
            }
            this.honorificSaveButton = addRenderableWidget(new StyledButton(0, 0,
                    HONORIFIC_BUTTON_WIDTH, HONORIFIC_BUTTON_HEIGHT, Component.literal("Save"), ButtonStyle.ABILITIES,
                    button -> onSaveHonorific()));
            if (sequence == 0) {
                this.honorificAddLineButton = addRenderableWidget(new StyledButton(0, 0,
                        HONORIFIC_BUTTON_WIDTH, HONORIFIC_BUTTON_HEIGHT, Component.literal("+ Line"), ButtonStyle.ABILITIES,
                        button -> {
                            // The guard keeps the count at most 5, matching the array size, even
                            // if the click arrives while the button is still shown.
                            if (visibleLineCount < 5) {
                                visibleLineCount++;
                                layoutHonorific();
                            }
                        }));
                this.honorificRemoveLineButton = addRenderableWidget(new StyledButton(0, 0,
                        HONORIFIC_BUTTON_WIDTH, HONORIFIC_BUTTON_HEIGHT, Component.literal("- Line"), ButtonStyle.CLOSE,
                        button -> {
                            if (visibleLineCount > 3) {
                                visibleLineCount--;
                                // After the decrement the count indexes the line being hidden,
                                // e.g. 4 becomes 3 and box index 3 is cleared, so re-adding that
                                // line starts empty.
                                honorificEditBoxes[visibleLineCount].setValue("");
                                layoutHonorific();
                            }
                        }));
            }
            // Runs once all honorific widgets exist, so positions, button visibility and Save
            // state are set before the first render.
            layoutHonorific();
        }
    }

    private void initMoneyControls() {
        int configButtonWidth = 80;
        int configButtonX = right - configButtonWidth - 14;
        int controlsRight = configButtonX - MONEY_CONTROLS_GAP;
        int controlsLeft = controlsRight - MONEY_CONTROLS_WIDTH;
        // The label row is 20 pixels tall at top+14; the amount box sits 4 pixels under it and the
        // buttons 4 pixels under the box.
        int labelY = top + 14;
        int boxY = labelY + 20 + 4;
        int buttonY = boxY + MONEY_BOX_HEIGHT + 4;
        this.moneyLabelLeftX = controlsLeft;
        // Centers text in the 20-pixel row: with a 9-pixel font line, (20 - 9) / 2 = 5 pixels
        // down.
        this.moneyLabelY = labelY + (20 - this.font.lineHeight) / 2;

        EditBox box = new EditBox(this.font, controlsLeft, boxY,
                MONEY_CONTROLS_WIDTH, MONEY_BOX_HEIGHT, Component.literal("Amount"));
        box.setMaxLength(MONEY_MAX_DIGITS);
        box.setHint(Component.literal("Amount"));
        // Only digits are allowed, so signs, spaces and separators cannot be typed; an empty
        // string passes allMatch, so the box can still be cleared.
        box.setFilter(s -> s.chars().allMatch(Character::isDigit));
        this.moneyAmountBox = addRenderableWidget(box);

        // (84 - 4) / 2 = 40, so two 40-wide buttons with a 4-pixel gap fill the 84-pixel column.
        int halfWidth = (MONEY_CONTROLS_WIDTH - 4) / 2;
        addRenderableWidget(new StyledButton(controlsLeft, buttonY,
                halfWidth, 20, Component.literal("Deposit"), ButtonStyle.ALLIES,
                button -> onMoneyTransaction(true)));
        addRenderableWidget(new StyledButton(controlsLeft + halfWidth + 4, buttonY,
                halfWidth, 20, Component.literal("Extract"), ButtonStyle.CLOSE,
                button -> onMoneyTransaction(false)));
    }

    private void onMoneyTransaction(boolean deposit) {
        if (this.moneyAmountBox == null) return;
        String text = this.moneyAmountBox.getValue().trim();
        // Empty, unparsable or zero amounts send nothing and give no feedback.
        if (text.isEmpty()) return;
        long amount;
        try {
            amount = Long.parseLong(text);
        } catch (NumberFormatException e) {
            return;
        }
        if (amount <= 0) return;
        // The balance shown is not changed here; drawMoneyLabel picks up the new value once the
        // client holder reflects it.
        LOTMNetworkHandler.sendToServer(new MoneyTransactionC2S(deposit, amount));
    }

    private void layoutHonorific() {
        int boxStride = HONORIFIC_LINE_HEIGHT + HONORIFIC_LINE_SPACING;
        int lastBoxTop = bottom - 14 - HONORIFIC_LINE_HEIGHT;
        // Boxes grow upward from a fixed last line: the stride is 16, so with three lines the
        // first box top is bottom - 26 - 32 = bottom - 58, and the header below lands at bottom -
        // 70.
        int firstBoxTop = lastBoxTop - (visibleLineCount - 1) * boxStride;
        this.honorificHeaderY = firstBoxTop - HONORIFIC_HEADER_HEIGHT - HONORIFIC_HEADER_GAP;
        // Re-run on every line count change so the base screen's apotheosis button is rechecked
        // against the moved header.
        keepApotheosisButtonAbove(this.honorificHeaderY);

        for (int i = 0; i < 5; i++) {
            EditBox box = honorificEditBoxes[i];
            if (box != null) {
                boolean shown = i < visibleLineCount;
                box.visible = shown;
                // Hidden boxes are also made non-editable so they cannot take typed input while
                // invisible.
                box.setEditable(shown);
                box.setX(honorificSectionX);
                box.setY(firstBoxTop + i * boxStride);
            }
        }

        // The button column sits 8 pixels right of the boxes: Save on the first line's row, then
        // add and remove one row and two rows below.
        int buttonsX = honorificSectionX + HONORIFIC_LINE_WIDTH + HONORIFIC_BUTTON_GAP_X;
        int buttonRowStride = HONORIFIC_BUTTON_HEIGHT + HONORIFIC_BUTTON_SPACING;
        if (honorificSaveButton != null) {
            honorificSaveButton.setX(buttonsX);
            honorificSaveButton.setY(firstBoxTop);
        }
        if (honorificAddLineButton != null) {
            honorificAddLineButton.setX(buttonsX);
            honorificAddLineButton.setY(firstBoxTop + buttonRowStride);
            // Add hides at five lines and remove hides at three, matching the guards in their
            // click handlers.
            honorificAddLineButton.visible = visibleLineCount < 5;
            honorificAddLineButton.active = honorificAddLineButton.visible;
        }
        if (honorificRemoveLineButton != null) {
            honorificRemoveLineButton.setX(buttonsX);
            honorificRemoveLineButton.setY(firstBoxTop + buttonRowStride * 2);
            honorificRemoveLineButton.visible = visibleLineCount > 3;
            honorificRemoveLineButton.active = honorificRemoveLineButton.visible;
        }
        // The number of visible lines affects Save, e.g. revealing an empty line disables it.
        updateSaveButtonState();
    }

    private void updateSaveButtonState() {
        if (honorificSaveButton == null) return;
        boolean allFilled = true;
        // Only visible lines are checked; the first empty one disables Save.
        for (int i = 0; i < visibleLineCount; i++) {
            EditBox box = honorificEditBoxes[i];
            if (box == null || box.getValue().isEmpty()) {
                allFilled = false;
                break;
            }
        }
        honorificSaveButton.active = allFilled;
    }

    private void onSaveHonorific() {
        // Collects exactly the visible lines, using an empty string for a missing box.
        List<String> lines = new ArrayList<>(visibleLineCount);
        for (int i = 0; i < visibleLineCount; i++) {
            EditBox box = honorificEditBoxes[i];
            lines.add(box == null ? "" : box.getValue());
        }
        // The plain lines are sent first; the boxes are then overwritten with the
        // HonorificUtils.applyTerminators result, bounded by both that list's size and the five
        // slots.
        LOTMNetworkHandler.sendToServer(new SetHonorificNameC2S(lines));
        List<String> withTerminators = HonorificUtils.applyTerminators(lines);
        for (int i = 0; i < withTerminators.size() && i < honorificEditBoxes.length; i++) {
            EditBox box = honorificEditBoxes[i];
            if (box != null) box.setValue(withTerminators.get(i));
        }
    }

    @Override
    protected void drawAdditionalContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawMoneyLabel(guiGraphics);
        drawPermanentDeathChance(guiGraphics);
        drawFaithCount(guiGraphics);
        // The header uses the position computed by layoutHonorific.
        if (!HonorificUtils.canEdit(sequence)) return;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(honorificSectionX, honorificHeaderY, 0);
        // Translating before scaling keeps the header's top-left corner at the section position
        // while the text shrinks to 85%.
        guiGraphics.pose().scale(HEADER_TEXT_SCALE, HEADER_TEXT_SCALE, 1.0f);
        guiGraphics.drawString(font, Component.literal("Honorific Name").withStyle(ChatFormatting.BOLD),
                0, 0, 0xFFFFD6E5, false);
        guiGraphics.pose().popPose();
    }

    private void drawPermanentDeathChance(GuiGraphics guiGraphics) {
        // A negative chance means the line is not shown.
        if (permanentDeathChance < 0) return;
        int x = left + 14;
        int y = top + 90;
        guiGraphics.drawString(font,
                Component.literal(String.format("True Death Chance: %.1f%%", permanentDeathChance))
                        .withStyle(ChatFormatting.BOLD),
                x, y, 0xFFFF5555, false);
    }

    private void drawFaithCount(GuiGraphics guiGraphics) {
        if (!ClientConfigs.SHOW_FAITH_IN_MENU.get()) return;
        // Faith appears only when the client config allows it and the player has a pathway at
        // sequence 0, 1 or 2.
        if (!hasPathway || sequence < 0 || sequence > 2) return;
        var holder = BeyonderHolderAttacher.getHolderUnwrap(Minecraft.getInstance().player);
        double faith = holder.getFaith();
        // Grouped with one decimal place, e.g. 12345.67 shows as "Faith: 12,345.7" in a locale
        // using commas.
        Component text = Component.literal(String.format("Faith: %,.1f", faith))
                .withStyle(ChatFormatting.BOLD);
        int x = left + 14;
        // Sits 12 pixels below the death chance line when that line is drawn, otherwise takes its
        // position.
        int y = top + 90 + (permanentDeathChance >= 0 ? 12 : 0);
        guiGraphics.drawString(font, text, x, y, 0xFFFFD700, false);
    }

    private void drawMoneyLabel(GuiGraphics guiGraphics) {
        // Read every frame, so the balance updates after a transaction without reopening the
        // screen.
        var holder = MoneyHolderAttacher.getHolderUnwrap(Minecraft.getInstance().player);
        long money = holder.getMoney();
        Component number = Component.literal(String.format("%,d", money));
        int startX = moneyLabelLeftX;
        // Blending is turned on only around the coin blit so the icon's transparency is respected,
        // then turned off again.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the whole 32x32 texture scaled into a 10x10 square, one pixel above the text
        // baseline row.
        guiGraphics.blit(COIN_ICON, startX, moneyLabelY - 1, COIN_ICON_SIZE, COIN_ICON_SIZE,
                0.0f, 0.0f, COIN_ICON_TEXTURE_SIZE, COIN_ICON_TEXTURE_SIZE,
                COIN_ICON_TEXTURE_SIZE, COIN_ICON_TEXTURE_SIZE);
        RenderSystem.disableBlend();
        // The number starts after the icon width plus a 3-pixel gap, drawn with a shadow.
        guiGraphics.drawString(font, number, startX + COIN_ICON_SIZE + COIN_ICON_GAP, moneyLabelY, 0xFFFFD700, true);
    }

    @Override
    protected void onAbilitiesMenuClicked() {
        // These menus are opened through a server packet; only the allies menu is opened directly
        // on the client.
        LOTMNetworkHandler.sendToServer(new OpenAbilitiesMenuC2S());
    }

    @Override
    protected void onAlliesMenuClicked() {
        // Opens locally, passing this screen's border color on.
        Minecraft.getInstance().setScreen(new AlliesScreen(this.borderColor));
    }

    @Override
    protected void onRecipesMenuClicked() {
        LOTMNetworkHandler.sendToServer(new OpenRecipesMenuC2S());
    }

    @Override
    protected void onLoadoutMenuClicked() {
        LOTMNetworkHandler.sendToServer(new OpenAbilityLoadoutC2S());
    }

    @Override
    protected void onQuickMenuClicked() {
        LOTMNetworkHandler.sendToServer(new OpenSlotLoadoutC2S());
    }

    @Override
    protected void onFactionMenuClicked() {
        LOTMNetworkHandler.sendToServer(new OpenFactionMenuC2S());
    }
}
