// Stand-in for Minecraft's TitleScreen: only its Singleplayer button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/**
 * Only the Singleplayer button; Minecraft's title screen has many more.
 */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("menu.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
            b -> minecraft.gui.setScreen(new SelectWorldScreen(this))).bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
    }

    @Override
    public void onClose() {
    }
}
