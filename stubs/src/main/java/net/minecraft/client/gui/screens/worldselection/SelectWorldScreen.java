// Stand-in for Minecraft's SelectWorldScreen: no widgets of its own (the mod adds one in init); worlds are played from the host's input.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen parent;

    public SelectWorldScreen(Screen parent) {
        super(Component.translatable("selectWorld.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
