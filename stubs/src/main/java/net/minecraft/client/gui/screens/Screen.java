// Stand-in for Minecraft's Screen: its widgets, clicks to the child under the pointer, Escape to onClose, other keys to the children.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Shows the screen at this size: its widgets are cleared and made anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        init();
    }

    public List<GuiEventListener> children() {
        return children;
    }

    public List<AbstractWidget> renderables() {
        return renderables;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : renderables)
            if (w.getTooltip() != null && w.isMouseOver(mouseX, mouseY)) g.setTooltipForNextFrame(font, w.getTooltip().message(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No child gains focus or drag state from a click here, unlike Minecraft, whose screens
        // focus the child that took the click.
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) return true;
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys other than Escape go to each child in turn until one takes them, whereas Minecraft
        // sends them only to the focused child and closes on Escape only when shouldCloseOnEsc
        // allows.
        if (event.key() != KEY_ESCAPE) return children.stream().anyMatch(c -> c.keyPressed(event));
        onClose();
        return true;
    }
}
