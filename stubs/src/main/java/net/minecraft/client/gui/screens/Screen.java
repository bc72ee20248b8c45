// Stand-in for the host's net.minecraft.client.gui.screens.Screen: a screen with its size, title, widgets
// (renderables and input children) and focus; Minecraft.setScreen calls init(minecraft, w, h) and removed().
// Clicks go to the child under the mouse, keys and typed characters to the focused child; Escape closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;
    private List<FormattedCharSequence> deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the client when the screen is shown or the window resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            init();
            setInitialFocus();
        } else {
            repositionElements();
        }
        initialized = true;
    }

    protected void init() {
    }

    protected void setInitialFocus() {
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        init();
        setInitialFocus();
    }

    public void clearFocus() {
        setFocused((GuiEventListener) null);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
        children.add(listener);
        narratables.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        if (listener instanceof NarratableEntry n) narratables.remove(n);
        children.remove(listener);
        if (getFocused() == listener) clearFocus();
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** Renders the screen and then any tooltip set for this frame (what the client calls each frame). */
    public void renderWithTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
        if (deferredTooltip != null) {
            guiGraphics.renderTooltip(font, deferredTooltip, mouseX, mouseY);
            deferredTooltip = null;
        }
    }

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level == null) renderPanorama(guiGraphics, partialTick);
        renderBlurredBackground(partialTick);
        renderMenuBackground(guiGraphics);
    }

    /**
     * The body is empty in this stub, so nothing is blurred, unlike the game, which blurs the
     * scene behind the screen.
     */
    protected void renderBlurredBackground(float partialTick) {
    }

    /**
     * The body is empty in this stub, so no panorama is drawn when there is no level, unlike the
     * game's title panorama.
     */
    protected void renderPanorama(GuiGraphics guiGraphics, float partialTick) {
    }

    protected void renderMenuBackground(GuiGraphics guiGraphics) {
        renderMenuBackground(guiGraphics, 0, 0, width, height);
    }

    /**
     * The stub fills the area with a solid colour, half-transparent black in a level and opaque
     * black outside one, where the game draws a menu background texture.
     */
    protected void renderMenuBackground(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, minecraft != null && minecraft.level != null ? 0x80000000 : 0xFF000000);
    }

    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        guiGraphics.fillGradient(0, 0, width, height, -1072689136, -804253680);
    }


    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        return super.getChildAt(mouseX, mouseY);
    }

    /**
     * The stub returns only the stack's hover name, while the game asks the stack for all of its
     * tooltip lines.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        return lines;
    }

    /**
     * The stub passes window handle 0L, where the game checks the keys against its own window
     * handle.
     */
    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RSHIFT);
    }
}
