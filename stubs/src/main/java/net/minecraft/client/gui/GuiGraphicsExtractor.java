// Stand-in for Minecraft's GuiGraphicsExtractor: draws no pixels, records the texts, images and tooltip of a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public record Text(int x, int y, String text) {
    }

    public final List<Text> texts = new ArrayList<>();
    public String tooltip;

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Text(x, y, text.replaceAll("\u00a7.", "")));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        texts.add(new Text(x, y, "[" + texture + "]"));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text.getString();
    }

    /**
     * Fills, gradients, outlines and scissor calls are empty here, where Minecraft draws them;
     * only text, blits and the tooltip are recorded.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int w, int h, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
