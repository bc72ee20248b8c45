// Stand-in for the host's net.minecraft.client.gui.components.AbstractSelectionList: a scrolling list of
// equal-height entries with a selection; clicks go to the entry under the mouse, the wheel scrolls.
package net.minecraft.client.gui.components;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new TrackedList();
    private double scrollAmount;
    private boolean renderHeader;
    protected int headerHeight;
    private E selected;
    private E hovered;
    private GuiEventListener focusedChild;
    private boolean dragging;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    @Override
    public List<E> children() {
        return children;
    }

    protected E getEntry(int index) {
        return children.get(index);
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected int getItemCount() {
        return children.size();
    }

    protected boolean isSelectedItem(int index) {
        return selected != null && selected.equals(getEntry(index));
    }

    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = getX() + width / 2;
        int left = center - half;
        int right = center + half;
        int yInList = (int) Math.floor(mouseY - getY()) - headerHeight + (int) getScrollAmount() - 4;
        int index = yInList / itemHeight;
        return mouseX >= left && mouseX <= right && index >= 0 && yInList >= 0 && index < getItemCount() ? children.get(index) : null;
    }

    protected int getMaxPosition() {
        return getItemCount() * itemHeight + headerHeight;
    }

    public int getMaxScroll() {
        return Math.max(0, getMaxPosition() - (height - 4));
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0.0, Math.min(getMaxScroll(), amount));
    }

    protected int getScrollbarPosition() {
        return getRealRowRight() + 6;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    private int getRealRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    private int getRealRowRight() {
        return getRealRowLeft() + getRowWidth();
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) getScrollAmount() + index * itemHeight + headerHeight;
    }

    protected int getRowBottom(int index) {
        return getRowTop(index) + itemHeight;
    }

    /**
     * Draws nothing in this stub, unlike the library, which paints the list's background here.
     */
    protected void renderListBackground(GuiGraphics guiGraphics) {
    }

    /**
     * Draws nothing in this stub, unlike the library, which draws separator lines above and below
     * the list.
     */
    protected void renderListSeparators(GuiGraphics guiGraphics) {
    }

    protected void renderHeader(GuiGraphics guiGraphics, int x, int y) {
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // No scrollbar is drawn in this stub, even when getMaxScroll is above zero, while the
        // library draws one beside the rows.
        hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListBackground(guiGraphics);
        guiGraphics.enableScissor(getX(), getY(), getRight(), getBottom());
        if (renderHeader) renderHeader(guiGraphics, getRowLeft(), getY() + 4 - (int) getScrollAmount());
        renderListItems(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.disableScissor();
        renderListSeparators(guiGraphics);
    }

    protected void renderListItems(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        int entryHeight = itemHeight - 4;
        for (int i = 0; i < getItemCount(); i++) {
            int top = getRowTop(i);
            int bottom = getRowBottom(i);
            if (bottom >= getY() && top <= getBottom()) {
                E entry = getEntry(i);
                entry.renderBack(guiGraphics, i, top, left, rowWidth, entryHeight, mouseX, mouseY, hovered == entry, partialTick);
                entry.render(guiGraphics, i, top, left, rowWidth, entryHeight, mouseX, mouseY, hovered == entry, partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only clicks on entries are handled in this stub, while the library also lets a press on
        // the scrollbar start drag-scrolling; neither this method nor mouseDragged ever scrolls by
        // dragging here.
        if (!isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            E focused = getFocused();
            if (focused != entry && focused != null) focused.setFocused(false);
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (getFocused() != null) getFocused().mouseReleased(mouseX, mouseY, button);
        setDragging(false);
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(getScrollAmount() - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return ContainerEventHandler.super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= getY() && mouseY <= getBottom() && mouseX >= getX() && mouseX <= getRight();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E getFocused() {
        return (E) focusedChild;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        // Only stores the listener in this stub, while the library also makes a focused entry the
        // selected one; here selected is never assigned, so isSelectedItem always gives false.
        focusedChild = listener;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    /** Keeps each entry's back-reference to this list. */
    private final class TrackedList extends AbstractList<E> {
        private final List<E> delegate = new ArrayList<>();

        @Override
        public E get(int index) {
            return delegate.get(index);
        }

        @Override
        public int size() {
            return delegate.size();
        }

        @Override
        public E set(int index, E entry) {
            E old = delegate.set(index, entry);
            entry.list = AbstractSelectionList.this;
            return old;
        }

        @Override
        public void add(int index, E entry) {
            delegate.add(index, entry);
            entry.list = AbstractSelectionList.this;
        }

        @Override
        public E remove(int index) {
            return delegate.remove(index);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return list != null && list.getFocused() == this;
        }

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public void renderBack(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }
    }
}
