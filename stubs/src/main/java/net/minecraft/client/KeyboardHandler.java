// Stand-in for Minecraft's KeyboardHandler: the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    /**
     * Held only in this field, not in the system clipboard as in Minecraft.
     */
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
        System.out.println("[Clipboard] " + text);
    }

    public String getClipboard() {
        return clipboard;
    }
}
