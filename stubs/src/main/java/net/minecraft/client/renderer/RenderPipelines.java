// Stand-in for Minecraft's RenderPipelines: names only, nothing is drawn.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";
}
