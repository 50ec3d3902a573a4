// Stand-in for Minecraft's ObjectSelectionList: rows of itemHeight from its top, one selected; a click goes to the row under it, the arrow keys move the selection.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Rows never scroll: each row sits at a fixed offset from the list's top, unlike Minecraft, whose
 * rows move with the scroll amount.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return entries;
    }

    protected void clearEntries() {
        entries.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    /**
     * Empty body, so scrolling has no effect here; Minecraft's list moves its rows by this amount.
     */
    public void setScrollAmount(double amount) {
    }

    public int getRowWidth() {
        return 220;
    }

    /** Places row i and returns it. */
    public E row(int i) {
        E e = entries.get(i);
        e.x = x + width / 2 - getRowWidth() / 2 + 2;
        e.y = y + 4 + i * itemHeight;
        e.width = getRowWidth() - 4;
        e.height = itemHeight - 4;
        return e;
    }

    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size() && y + 4 + i * itemHeight < y + height; i++) {
            E e = row(i);
            e.extractContent(g, mouseX, mouseY, e.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (int i = 0; i < entries.size(); i++) {
            E e = row(i);
            if (e.isMouseOver(event.x(), event.y())) return e.mouseClicked(event, doubleClick);
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int step = event.key() == Screen.KEY_DOWN ? 1 : event.key() == Screen.KEY_UP ? -1 : 0;
        if (step == 0 || entries.isEmpty()) return false;
        setSelected(entries.get(Math.max(0, Math.min(entries.size() - 1, entries.indexOf(selected) + step))));
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        int x, y, width, height;

        public int getContentX() { return x; }

        public int getContentY() { return y; }

        public int getContentWidth() { return width; }

        public int getContentHeight() { return height; }

        @Override
        public boolean isMouseOver(double mx, double my) {
            return mx >= x && my >= y && mx < x + width && my < y + height;
        }

        public abstract void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component getNarration();
    }
}
