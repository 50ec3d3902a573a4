// Stand-in for Minecraft's CommonComponents: shared button texts.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_OK = Component.translatable("gui.ok");
}
