/*
 * Client screen that shows the notary contract held in one hand and, while its terms are editable,
 * lets the player change the agreement type, fill its fields, pick a recipient and, for some
 * viewers, cycle a drawback. init copies the stack's type, beneficiary and drawback into local
 * state once, loads field strings as needed and lays out widgets. Each widget callback rewrites
 * that local state and sends a NotaryUpdateC2S or NotaryDrawbackC2S packet; changes that alter
 * labels or layout then call rebuild, which clears the widgets and reruns init. renderContent
 * rereads the held stack every frame for the body sentence, lock notes and signers, while field
 * labels and icons come from local state. Closing sends one final update if the terms are still
 * editable.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.NotaryDrawbackC2S;
import net.prinovan.lotm.networking.packet.NotaryUpdateC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Contract.NotaryContract;

/**
 * View of a Notary Contract. Shows the contract sentence and, while the terms are still
 * editable, widgets for its blanks: the agreement type cycles with the arrows at the top,
 * fields are item pickers / duration inputs / text boxes, plus an optional recipient toggle.
 * The screen syncs every edit back to the server.
 */
public class NotaryContractScreen extends FixedScaleScreen {

    /**
     * Distance from each screen edge to the parchment panel; init derives left, top, right and
     * bottom from it.
     */
    private static final int OUTER_MARGIN = 22;
    private static final int INNER_PADDING = 16;
    private static final int BUTTON_HEIGHT = 18;
    private static final int FIELD_GAP = 4;
    /** Gap between the last field row and the button row below it. */
    private static final int FIELDS_GAP_ABOVE_ROW = 8;
    private static final int LABEL_WIDTH = 90;
    private static final int ITEM_ICON_SIZE = 16;
    private static final int TYPE_ARROW_WIDTH = 22;
    private static final int TYPE_LABEL_WIDTH = 180;

    // Opaque parchment palette — full alpha so the game world underneath cannot show through.
    private static final int PARCHMENT = 0xFFEFE2C0;
    private static final int PARCHMENT_EDGE = 0xFF8A7B53;
    private static final int INK = 0xFF2B2417;
    private static final int INK_FADED = 0xFF6B5E45;
    private static final int SEAL_RED = 0xFF8C2A2A;

    /**
     * Which hand holds the paper; getStack rereads that hand on every call, so the screen always
     * follows the current stack.
     */
    private final InteractionHand hand;

    /**
     * Index into ContractType; cycleType wraps it in both directions.
     */
    private int typeOrdinal;
    /**
     * 0 selects the first party and 1 the second, as recipientButtonLabel reads it;
     * toggleRecipient flips between the two.
     */
    private int beneficiary;
    /** Local mirror of the field values; committed to the server on every edit. */
    private String[] localFields;
    /**
     * Index into Drawback, sent on its own by cycleDrawback rather than with sendUpdate.
     */
    private int drawbackOrdinal;

    private int left, top, right, bottom;

    public NotaryContractScreen(InteractionHand hand) {
        super(Component.literal("Notary Contract"));
        this.hand = hand;
    }

    /**
     * With no player this yields EMPTY, which fails the NotaryPaper checks in init and
     * renderContent and so closes the screen.
     */
    private ItemStack getStack() {
        Player player = Minecraft.getInstance().player;
        return player == null ? ItemStack.EMPTY : player.getItemInHand(hand);
    }

    @Override
    protected void init() {
        super.init();
        ItemStack stack = getStack();
        // Runs again on every rebuild, so if the paper has left the hand the screen closes instead
        // of laying out widgets.
        if (!(stack.getItem() instanceof NotaryPaper)) {
            onClose();
            return;
        }

        // Guarded so that rebuilds, which call init again, keep the locally edited type,
        // beneficiary and drawback instead of overwriting them with whatever the stack holds at
        // that moment.
        if (!initialised) {
            typeOrdinal = NotaryContract.getType(stack).ordinal();
            beneficiary = NotaryContract.getBeneficiary(stack);
            drawbackOrdinal = NotaryContract.getDrawback(stack).ordinal();
            initialised = true;
        }

        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        boolean editable = NotaryContract.areTermsEditable(stack);
        NotaryContract.ContractType type = NotaryContract.ContractType.byId(typeOrdinal);

        // Must be set before fieldsTopFor is called below, because that method shifts the field
        // block up when the drawback row is present.
        drawbackRowShown = isNotaryDrawbackViewer(stack);

        int contentLeft = left + INNER_PADDING;
        int contentRight = right - INNER_PADDING;
        int typeRowY = top + INNER_PADDING + 12;
        if (editable) {
            // Left arrow, gap, label area of TYPE_LABEL_WIDTH, gap: with contentLeft 38 the right
            // arrow starts at 38 + 22 + 4 + 180 + 4 = 248.
            int rightArrowX = contentLeft + TYPE_ARROW_WIDTH + FIELD_GAP + TYPE_LABEL_WIDTH + FIELD_GAP;
            addRenderableWidget(new StyledButton(contentLeft, typeRowY, TYPE_ARROW_WIDTH, BUTTON_HEIGHT,
                    Component.literal("<"), ButtonStyle.ABILITIES, b -> cycleType(-1)));
            addRenderableWidget(new StyledButton(rightArrowX, typeRowY, TYPE_ARROW_WIDTH, BUTTON_HEIGHT,
                    Component.literal(">"), ButtonStyle.ABILITIES, b -> cycleType(1)));
        }

        if (editable) {
            // Reloaded from the stack only when missing or the wrong length. After cycleType the
            // fresh array already has the new type's length, so it survives this check and the new
            // type's fields start as nulls rather than the stack's old values.
            if (localFields == null || localFields.length != type.fieldCount()) {
                localFields = new String[type.fieldCount()];
                for (int i = 0; i < localFields.length; i++) localFields[i] = NotaryContract.getField(stack, i);
            }
            int fieldStart = contentLeft + LABEL_WIDTH;
            // Anchor the field block from the bottom so its last row always lands exactly
            // FIELDS_GAP_ABOVE_ROW above the bottom button rows, no matter how the body text wraps.
            int fieldY = fieldsTopFor(type);
            for (int i = 0; i < type.fieldCount(); i++) {
                final int index = i;
                if (type.fieldKind(i) == NotaryContract.FieldKind.ITEM) {
                    int pickX = fieldStart + ITEM_ICON_SIZE + FIELD_GAP;
                    int qtyWidth = 38;
                    // Picker width is clamped to 70..170. Example: contentRight 600, fieldStart
                    // 128, pickX 148, so 600 - 148 - 38 - 4 = 410 clamps to 170 and the quantity
                    // box starts at 148 + 170 + 4 = 322.
                    int pickWidth = Math.max(70, Math.min(170, contentRight - pickX - qtyWidth - FIELD_GAP));
                    int qtyX = pickX + pickWidth + FIELD_GAP;
                    ResourceLocation chosen = NotaryContract.parseItemId(localFields[index]);
                    // The button shows the chosen item's hover name, so it is only refreshed when
                    // init runs again.
                    String pickLabel = chosen == null ? "Choose item…" : NotaryContract.itemFieldIcon(localFields[index]).getHoverName().getString();
                    addRenderableWidget(new StyledButton(pickX, fieldY, pickWidth, BUTTON_HEIGHT,
                            Component.literal(pickLabel), ButtonStyle.ABILITIES, b -> openItemPicker(index)));
                    EditBox qty = new EditBox(font, qtyX, fieldY, qtyWidth, BUTTON_HEIGHT, Component.literal("Qty"));
                    qty.setMaxLength(5);
                    // Only empty text or up to five digits gets through, so updateItemCount never
                    // parses letters and the value stays far inside int range.
                    qty.setFilter(s -> s.isEmpty() || s.matches("\\d{1,5}"));
                    qty.setHint(Component.literal("Qty"));
                    // setValue runs before setResponder, so filling in the stored count does not
                    // itself trigger an update packet.
                    qty.setValue(chosen == null ? "" : String.valueOf(NotaryContract.parseItemCount(localFields[index])));
                    qty.setResponder(s -> updateItemCount(index, s));
                    addRenderableWidget(qty);
                } else if (type.fieldKind(i) == NotaryContract.FieldKind.DURATION) {
                    // Editable amount box plus a button that cycles the time unit.
                    int numWidth = 50;
                    int unitX = fieldStart + numWidth + FIELD_GAP;
                    // The unit button takes what is left of the row, clamped to 70..120 pixels.
                    int unitWidth = Math.max(70, Math.min(120, contentRight - unitX));
                    int amount = NotaryContract.parseDurationAmount(localFields[index]);
                    EditBox num = new EditBox(font, fieldStart, fieldY, numWidth, BUTTON_HEIGHT, Component.literal("Amount"));
                    num.setMaxLength(6);
                    num.setFilter(s -> s.isEmpty() || s.matches("\\d{1,6}"));
                    num.setHint(Component.literal("0"));
                    // A zero or negative stored amount shows as an empty box with the hint "0";
                    // updateDurationAmount treats empty as 0.
                    num.setValue(amount <= 0 ? "" : String.valueOf(amount));
                    num.setResponder(s -> updateDurationAmount(index, s));
                    addRenderableWidget(num);
                    NotaryContract.TimeUnit unit = NotaryContract.parseDurationUnit(localFields[index]);
                    addRenderableWidget(new StyledButton(unitX, fieldY, unitWidth, BUTTON_HEIGHT,
                            Component.literal(unit.label), ButtonStyle.ABILITIES, b -> cycleDurationUnit(index)));
                } else {
                    String textValue = localFields[index] == null ? "" : localFields[index];
                    // A text field whose stored string parses as an item id is blanked both in the
                    // box and in localFields; the blank reaches the server only with the next
                    // sendUpdate.
                    if (NotaryContract.parseItemId(textValue) != null) {
                        textValue = "";
                        localFields[index] = "";
                    }
                    int boxWidth = Math.min(200, contentRight - fieldStart);
                    EditBox box = new EditBox(font, fieldStart, fieldY, boxWidth, BUTTON_HEIGHT, Component.literal(type.fieldLabel(i)));
                    box.setMaxLength(64);
                    box.setValue(textValue);
                    box.setHint(Component.literal(type.fieldLabel(i)));
                    // Every keystroke stores the raw text and sends the full contract state.
                    box.setResponder(s -> { localFields[index] = s; sendUpdate(); });
                    addRenderableWidget(box);
                }
                // Each row advances 22 pixels, the same step fieldsTopFor and renderContent use.
                fieldY += BUTTON_HEIGHT + FIELD_GAP;
            }

            if (type.hasRecipient) {
                // Shares the Done button's row, aligned to the left edge of the content.
                addRenderableWidget(new StyledButton(contentLeft, bottom - INNER_PADDING - BUTTON_HEIGHT, 180, BUTTON_HEIGHT,
                        recipientButtonLabel(stack), ButtonStyle.RECIPES, b -> toggleRecipient()));
            }
        } else {
            localFields = null;
        }

        if (drawbackRowShown) {
            NotaryContract.Drawback drawback = NotaryContract.Drawback.byId(drawbackOrdinal);
            // One row plus a gap above the Done row, matching the offset fieldsTopFor subtracts
            // when drawbackRowShown is true.
            int drawbackRowY = bottom - INNER_PADDING - BUTTON_HEIGHT - BUTTON_HEIGHT - FIELD_GAP;
            addRenderableWidget(new StyledButton(contentLeft, drawbackRowY, 200, BUTTON_HEIGHT,
                    Component.literal("Drawback: " + drawback.displayName),
                    ButtonStyle.RECIPES, b -> cycleDrawback()));
        }

        // onClose ends in removed, which sends the last edits.
        addRenderableWidget(new StyledButton(contentRight - 60, bottom - INNER_PADDING - BUTTON_HEIGHT,
                60, BUTTON_HEIGHT, Component.literal("Done"), ButtonStyle.CLOSE, b -> onClose()));
    }

    /**
     * Field initializers run before the constructor body, so the first init always sees false even
     * though this is declared below init.
     */
    private boolean initialised = false;

    /** True when the drawback row is showing and should be laid out. */
    private boolean drawbackRowShown = false;

    /**
     * Y of the FIRST field row for a given contract type. Computing it from the bottom up
     * means the last row of every field block sits one consistent gap above the bottom
     * button rows, regardless of how the body sentence wrapped.
     */
    private int fieldsTopFor(NotaryContract.ContractType type) {
        // Example: screen height 300 gives bottom 278 and a Done row at 278 - 16 - 18 = 244; with
        // the drawback row it moves to 222, and three fields (block 3 * 22 - 4 = 62) start at 222
        // - 8 - 62 = 152.
        int bottomRowY = bottom - INNER_PADDING - BUTTON_HEIGHT;                 // Done
        if (drawbackRowShown) {
            bottomRowY -= BUTTON_HEIGHT + FIELD_GAP;                             // Drawback row
        }
        int fieldsBlockHeight = type.fieldCount() * (BUTTON_HEIGHT + FIELD_GAP) - FIELD_GAP;
        return bottomRowY - FIELDS_GAP_ABOVE_ROW - fieldsBlockHeight;
    }

    private Component recipientButtonLabel(ItemStack stack) {
        String s1 = NotaryContract.getSigner1(stack);
        String s2 = NotaryContract.getSigner2(stack);
        String name;
        // An empty signer name falls back to the party's role label.
        if (beneficiary == 0) name = s1.isEmpty() ? "First party" : s1;
        else name = s2.isEmpty() ? "Second party" : s2;
        return Component.literal("Recipient: " + name);
    }

    // === Editing ===

    private void cycleType(int direction) {
        int count = NotaryContract.ContractType.values().length;
        // Adding count before the modulo keeps a step back from index 0 non-negative: with five
        // types, (0 - 1 + 5) % 5 = 4.
        typeOrdinal = (typeOrdinal + direction + count) % count;
        // All field values are dropped; sendUpdate then sends an empty string for each of the new
        // type's fields.
        localFields = new String[NotaryContract.ContractType.byId(typeOrdinal).fieldCount()];
        sendUpdate();
        rebuild();
    }

    private void openItemPicker(int index) {
        // Persist current edits before switching to the picker.
        sendUpdate();
        // Edits are flushed first; the picker receives this screen, the field index and the hand,
        // and setItemSelection is the public method that records a chosen item here.
        Minecraft.getInstance().setScreen(new NotaryItemPickerScreen(this, index, hand));
    }

    /** Live update of the item-field's associated count. */
    private void updateItemCount(int index, String text) {
        if (localFields == null || index < 0 || index >= localFields.length) return;
        net.minecraft.resources.ResourceLocation id = NotaryContract.parseItemId(localFields[index]);
        // Quantity edits are ignored until an item has been chosen for this field.
        if (id == null) return;
        int count = 1;
        if (!text.isEmpty()) {
            // Empty text or "0" both give a count of 1, since the count is clamped to at least 1.
            try { count = Math.max(1, Integer.parseInt(text)); } catch (NumberFormatException ignored) {}
        }
        localFields[index] = NotaryContract.encodeItemField(id, count);
        sendUpdate();
    }

    /** Live update of a duration field's numeric amount, keeping its current unit. */
    private void updateDurationAmount(int index, String text) {
        if (localFields == null || index < 0 || index >= localFields.length) return;
        int amount = 0;
        if (!text.isEmpty()) {
            // Unlike item counts, a duration amount may be 0; six digits stay well inside int
            // range.
            try { amount = Math.max(0, Integer.parseInt(text)); } catch (NumberFormatException ignored) {}
        }
        NotaryContract.TimeUnit unit = NotaryContract.parseDurationUnit(localFields[index]);
        localFields[index] = NotaryContract.encodeDuration(amount, unit);
        sendUpdate();
    }

    /** Cycle a duration field's unit to the next one and refresh the button label. */
    private void cycleDurationUnit(int index) {
        if (localFields == null || index < 0 || index >= localFields.length) return;
        int amount = NotaryContract.parseDurationAmount(localFields[index]);
        NotaryContract.TimeUnit unit = NotaryContract.parseDurationUnit(localFields[index]);
        // Advances to the next unit, wrapping from the last back to the first.
        NotaryContract.TimeUnit next = NotaryContract.TimeUnit.byId(
                (unit.ordinal() + 1) % NotaryContract.TimeUnit.values().length);
        localFields[index] = NotaryContract.encodeDuration(amount, next);
        sendUpdate();
        // Rebuild is needed so the unit button shows the new label.
        rebuild();
    }

    /** Sets the chosen item for an item field, keeping its current count. */
    public void setItemSelection(int index, net.minecraft.resources.ResourceLocation id) {
        // No rebuild here; the picker button's label is refreshed when init next runs for this
        // screen.
        if (localFields == null || index < 0 || index >= localFields.length || id == null) return;
        // Keeps the existing count when an item was already set, otherwise starts at 1.
        int count = NotaryContract.parseItemId(localFields[index]) == null
                ? 1
                : NotaryContract.parseItemCount(localFields[index]);
        localFields[index] = NotaryContract.encodeItemField(id, count);
        sendUpdate();
    }

    private void toggleRecipient() {
        beneficiary = beneficiary == 0 ? 1 : 0;
        sendUpdate();
        rebuild();
    }

    /** True when the terms are still editable and the client is on the "bard" pathway at sequence 4 or lower. */
    private boolean isNotaryDrawbackViewer(ItemStack stack) {
        // Returns false outright once the terms are locked, so the drawback row appears only while
        // the contract can still be edited.
        if (!NotaryContract.areTermsEditable(stack)) return false;
        BeyonderClass pathway = ClientSequenceData.getPathway();
        if (pathway == null) return false;
        // The pathway qualifies only when entry 9 of its sequence id list equals "bard", ignoring
        // case.
        if (!pathway.sequenceIds().get(9).equalsIgnoreCase("bard")) return false;
        // Lower sequence numbers pass; any value above 4 hides the drawback row.
        if (ClientSequenceData.getCurrentSequence() > 4) return false;
        return true;
    }

    /** Cycle the chosen drawback and tell the server. */
    private void cycleDrawback() {
        int count = NotaryContract.Drawback.values().length;
        // Wraps from the last drawback back to the first.
        drawbackOrdinal = (drawbackOrdinal + 1) % count;
        LOTMNetworkHandler.sendToServer(new NotaryDrawbackC2S(hand, drawbackOrdinal));
        rebuild();
    }

    private void rebuild() {
        // init adds widgets without removing old ones, so clearing first avoids duplicated buttons
        // and boxes.
        clearWidgets();
        init();
    }

    private void sendUpdate() {
        List<String> fields = new ArrayList<>();
        // Null entries, such as blanks left by cycleType, are sent as empty strings; with no local
        // fields an empty list is sent.
        if (localFields != null) for (String value : localFields) fields.add(value == null ? "" : value);
        // Type, beneficiary and every field go in one packet, so each update carries the complete
        // editable state.
        LOTMNetworkHandler.sendToServer(new NotaryUpdateC2S(hand, typeOrdinal, beneficiary, fields));
    }

    // === Rendering ===

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ItemStack stack = getStack();
        // Checked every frame, so the screen closes as soon as the paper leaves the hand.
        if (!(stack.getItem() instanceof NotaryPaper)) {
            onClose();
            return;
        }
        drawParchment(graphics);

        int contentLeft = left + INNER_PADDING;
        int contentRight = right - INNER_PADDING;
        boolean editable = NotaryContract.areTermsEditable(stack);
        NotaryContract.ContractType type = NotaryContract.ContractType.byId(typeOrdinal);

        // Title.
        String title = "Notary Contract";
        graphics.drawString(font, Component.literal(title).withStyle(ChatFormatting.BOLD),
                left + (right - left - font.width(title)) / 2, top + INNER_PADDING - 2, INK, false);

        // Agreement type row.
        int typeRowY = top + INNER_PADDING + 12;
        String typeName = type.displayName;
        // While editable the name is centred at contentLeft + 22 + 4 + 90 between the arrows; once
        // locked it is centred on the panel.
        int typeCenterX = editable ? contentLeft + TYPE_ARROW_WIDTH + FIELD_GAP + LABEL_WIDTH : (left + right) / 2;
        graphics.drawString(font, Component.literal(typeName).withStyle(ChatFormatting.BOLD),
                typeCenterX - font.width(typeName) / 2, typeRowY + 5, INK, false);

        // Divider below type row.
        int dividerY = typeRowY + BUTTON_HEIGHT + 8;
        graphics.fill(contentLeft, dividerY, contentRight, dividerY + 1, PARCHMENT_EDGE);

        // Body sentence.
        int bodyTop = dividerY + 10;
        // Built from the held stack, so the sentence shows what the stack holds rather than unsent
        // local edits.
        String sentence = NotaryContract.buildSentence(stack);
        // Wrapped to the content width; each line advances lineHeight + 2, and y ends below the
        // last line for the lock note.
        List<FormattedCharSequence> lines = font.split(Component.literal(sentence).withStyle(ChatFormatting.ITALIC), contentRight - contentLeft);
        int y = bodyTop;
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, contentLeft, y, INK, false);
            y += font.lineHeight + 2;
        }
        if (!editable) {
            // Sealed contracts get a red note; locked but unsealed ones get a faded note.
            String note = NotaryContract.isSealed(stack)
                    ? "This contract is sealed and binding."
                    : "Terms locked. Awaiting the second party's signature.";
            graphics.drawString(font, Component.literal(note), contentLeft, y + 4,
                    NotaryContract.isSealed(stack) ? SEAL_RED : INK_FADED, false);
        }

        // Field labels, plus the chosen item's icon beside each item picker.
        if (editable) {
            int fieldStart = contentLeft + LABEL_WIDTH;
            // Uses the same start and row step as init so every label sits beside its widget;
            // drawbackRowShown is the value from the last init.
            int fieldY = fieldsTopFor(type);
            for (int i = 0; i < type.fieldCount(); i++) {
                graphics.drawString(font, type.fieldLabel(i) + ":", contentLeft, fieldY + 5, INK, false);
                if (type.fieldKind(i) == NotaryContract.FieldKind.ITEM && localFields != null) {
                    // The icon fills the 16-pixel slot init leaves at fieldStart before the picker
                    // button.
                    ItemStack icon = NotaryContract.itemFieldIcon(localFields[i]);
                    if (!icon.isEmpty()) {
                        graphics.renderItem(icon, fieldStart, fieldY + 1);
                    }
                }
                fieldY += BUTTON_HEIGHT + FIELD_GAP;
            }
        }

        drawSignatures(graphics, stack, contentLeft, contentRight, editable, type);
    }

    /** Renders signer slots unless the contract is editable and has blanks to fill. */
    private void drawSignatures(GuiGraphics graphics, ItemStack stack, int contentLeft, int contentRight,
                                boolean editable, NotaryContract.ContractType type) {
        if (editable && type.fieldCount() > 0) return; // Skipped so the slots don't clutter the blanks area.
        // The signature block sits 24 pixels above the top of the Done row.
        int sigY = bottom - INNER_PADDING - BUTTON_HEIGHT - 24;
        String s1 = NotaryContract.getSigner1(stack);
        String s2 = NotaryContract.getSigner2(stack);
        // Two equal columns, each inset 10 pixels from the middle so the underlines do not touch.
        int colWidth = (contentRight - contentLeft) / 2;
        drawSignatureSlot(graphics, contentLeft, sigY, colWidth - 10, "First party", s1);
        drawSignatureSlot(graphics, contentLeft + colWidth + 10, sigY, colWidth - 10, "Second party", s2);
    }

    private void drawSignatureSlot(GuiGraphics graphics, int x, int y, int width, String role, String name) {
        // A one-pixel underline just below the name, with the role label 3 pixels beneath it.
        graphics.fill(x, y + 10, x + width, y + 11, INK_FADED);
        String value = name.isEmpty() ? "(unsigned)" : name;
        int color = name.isEmpty() ? INK_FADED : INK;
        graphics.drawString(font, Component.literal(value).withStyle(ChatFormatting.ITALIC), x + 2, y, color, false);
        graphics.drawString(font, role, x, y + 13, INK_FADED, false);
    }

    /** Solid parchment rectangle with a drop shadow, an outer border and a thin inner frame. */
    private void drawParchment(GuiGraphics graphics) {
        // Translucent black copy of the panel offset 3 pixels right and down, drawn first so the
        // panel covers all but its edge.
        graphics.fill(left + 3, top + 3, right + 3, bottom + 3, 0x66000000);
        graphics.fill(left, top, right, bottom, PARCHMENT);
        graphics.fill(left, top, right, top + 2, PARCHMENT_EDGE);
        graphics.fill(left, bottom - 2, right, bottom, PARCHMENT_EDGE);
        graphics.fill(left, top, left + 2, bottom, PARCHMENT_EDGE);
        graphics.fill(right - 2, top, right, bottom, PARCHMENT_EDGE);
        // Single inner rule line, well inside the border, so we never overlap the edge.
        int inset = 5;
        // The inner frame is inset 5 pixels, leaving a 3-pixel strip between it and the 2-pixel
        // border.
        int fx0 = left + inset, fy0 = top + inset, fx1 = right - inset, fy1 = bottom - inset;
        graphics.fill(fx0, fy0, fx1, fy0 + 1, PARCHMENT_EDGE);
        graphics.fill(fx0, fy1 - 1, fx1, fy1, PARCHMENT_EDGE);
        graphics.fill(fx0, fy0, fx0 + 1, fy1, PARCHMENT_EDGE);
        graphics.fill(fx1 - 1, fy0, fx1, fy1, PARCHMENT_EDGE);
    }

    @Override
    public void removed() {
        // Send the latest edits once more before closing.
        ItemStack stack = getStack();
        // Nothing is sent once the paper is gone or the terms are locked.
        if (stack.getItem() instanceof NotaryPaper && NotaryContract.areTermsEditable(stack)) {
            sendUpdate();
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in single player.
        return false;
    }
}
