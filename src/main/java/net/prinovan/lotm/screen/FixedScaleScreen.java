package net.prinovan.lotm.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base class for screens that render at a fixed GUI scale
 * ({@link #TARGET_GUI_SCALE}) regardless of the player's Video Settings GUI
 * scale, without touching the global {@code options.guiScale}.
 *
 * <p>Content is drawn in "virtual" coordinates and the {@code PoseStack}
 * handles the conversion. The scale is chosen on init: the lesser of
 * {@link #TARGET_GUI_SCALE}, horizontal fit ({@code physWidth / minLogicalWidth})
 * and vertical fit ({@code physHeight / minLogicalHeight}), but never below 1.
 * Mouse events are converted back into virtual coordinates, and
 * {@link #enableScaledScissor} converts scissor rectangles the same way.
 *
 * <p>{@link #scaleWithWindow} drops the {@link #TARGET_GUI_SCALE} ceiling and
 * scales proportionally to the window's size instead, recomputed whenever the
 * screen re-inits.
 */
public abstract class FixedScaleScreen extends Screen {

    public static final double TARGET_GUI_SCALE = 4.0;

    /** Default logical dimensions the scale is fitted against. Override
     *  {@link #minLogicalWidth()}/{@link #minLogicalHeight()} per screen when
     *  its layout needs more room. */
    protected static final int MIN_LOGICAL_WIDTH = 400;
    protected static final int MIN_LOGICAL_HEIGHT = 240;

    private double effectiveScale = 1.0;

    protected FixedScaleScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        applyFixedScale();
        super.init();
    }

    private void applyFixedScale() {
        Minecraft mc = Minecraft.getInstance();
        double actualScale = mc.getWindow().getGuiScale();
        // Guards against a zero or negative window scale that would make effectiveScale divide by
        // zero or flip sign.
        if (actualScale <= 0) {
            actualScale = 1.0;
        }
        double physWidth = mc.getWindow().getWidth();
        double physHeight = mc.getWindow().getHeight();

        // Window-proportional fit, the uncapped target scale, or the target
        // capped so the minimum logical size fits in the window.
        double scale;
        if (scaleWithWindow()) {
            // With window scaling the result may exceed TARGET_GUI_SCALE; e.g. a 3840x2160 window
            // gives min(9.6, 9.0) = 9.
            scale = Math.min(physWidth / minLogicalWidth(), physHeight / minLogicalHeight());
        } else if (forceTargetScale()) {
            scale = TARGET_GUI_SCALE;
        } else {
            // Capped by both fits; e.g. 1920x1080 gives min(4, 4.8, 4.5) = 4, while 1280x720 gives
            // 3.
            scale = Math.min(TARGET_GUI_SCALE, physWidth / minLogicalWidth());
            scale = Math.min(scale, physHeight / minLogicalHeight());
        }
        // Floor of 1 means tiny windows get a logical size smaller than the minimum rather than
        // shrinking content.
        if (scale < 1.0) {
            scale = 1.0;
        }

        // The pose stack already carries the window's gui scale, so only the ratio is applied;
        // e.g. target 4 over window scale 2 scales by 2.
        this.effectiveScale = scale / actualScale;
        // width and height become virtual dimensions before super.init(), so subclasses lay out in
        // virtual space; clamped to at least 1.
        this.width = Math.max(1, (int) (physWidth / scale));
        this.height = Math.max(1, (int) (physHeight / scale));
    }

    /** Use {@link #TARGET_GUI_SCALE} without capping it to the window size.
     *  Only applies while {@link #scaleWithWindow()} is off. */
    protected boolean forceTargetScale() {
        return false;
    }

    /** Whether to scale proportionally to the window's current size instead of
     *  {@link #TARGET_GUI_SCALE}. */
    protected boolean scaleWithWindow() {
        return false;
    }

    /** Logical width the scale is fitted against (unused when
     *  {@link #forceTargetScale()} applies). */
    protected int minLogicalWidth() {
        return MIN_LOGICAL_WIDTH;
    }

    /** See {@link #minLogicalWidth()}. */
    protected int minLogicalHeight() {
        return MIN_LOGICAL_HEIGHT;
    }

    protected double getEffectiveScale() {
        return effectiveScale;
    }

    /** Enables a scissor given in virtual coordinates, converting them with
     *  the effective scale and rounding to the nearest whole coordinate. */
    protected void enableScaledScissor(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        double s = effectiveScale;
        graphics.enableScissor((int) Math.round(x0 * s), (int) Math.round(y0 * s),
                (int) Math.round(x1 * s), (int) Math.round(y1 * s));
    }

    /**
     * Replaces vanilla's background: a dark gradient while in a world,
     * otherwise the menu background.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Uses the window's gui-scaled size because this runs before the pose scale is pushed.
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        if (mc.level != null) {
            // Signed ints for ARGB colors with alpha in the high byte.
            graphics.fillGradient(0, 0, sw, sh, -1072689136, -804253680);
        } else {
            renderMenuBackground(graphics);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        poseStack.scale((float) effectiveScale, (float) effectiveScale, 1.0f);
        // Virtual mouse coordinates are truncated to ints for hover checks in content and widgets.
        int vMouseX = (int) (mouseX / effectiveScale);
        int vMouseY = (int) (mouseY / effectiveScale);
        renderContent(graphics, vMouseX, vMouseY, partialTick);
        // Widgets are drawn here inside the pushed pose so they share the virtual transform.
        for (Renderable r : this.renderables) {
            r.render(graphics, vMouseX, vMouseY, partialTick);
        }
        // Pop must match the push or later rendering inherits the scale.
        poseStack.popPose();
    }

    /** Backgrounds/panels/labels drawn outside addRenderableWidget belong here,
     *  not in render() itself — the scale transform is already on the PoseStack
     *  and the mouse coordinates are virtual. The added widgets are rendered
     *  right after this returns, under the same transform. */
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Dividing before super makes the widget hit tests use virtual coordinates;
        // FactionMapScreen's override gets raw coordinates before reaching this.
        return super.mouseClicked(mouseX / effectiveScale, mouseY / effectiveScale, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX / effectiveScale, mouseY / effectiveScale, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only drag guards against zero scale; applyFixedScale keeps scale positive, so the guard
        // does not trigger from there.
        double s = effectiveScale == 0 ? 1.0 : effectiveScale;
        return super.mouseDragged(mouseX / s, mouseY / s, button, dragX / s, dragY / s);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Scroll amounts are passed through unscaled because they are wheel steps, not positions.
        return super.mouseScrolled(mouseX / effectiveScale, mouseY / effectiveScale, scrollX, delta);
    }
}
