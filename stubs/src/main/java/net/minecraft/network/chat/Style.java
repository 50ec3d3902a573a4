// Stand-in for Minecraft's Style: colour and bold of a text.
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int rgb) {
        return new Style(rgb, bold);
    }

    public Style withBold(Boolean b) {
        return new Style(color, b);
    }
}
