// Stand-in for Minecraft's PauseScreen: only its Back to Game and Save and Quit buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private Button disconnectButton;

    /**
     * showPauseMenu is ignored here, while Minecraft's PauseScreen builds no menu buttons when it
     * is false.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.gui.setScreen(null))
            .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
        disconnectButton = addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"),
            b -> minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE)).bounds(width / 2 - 102, height / 4 + 104, 204, 20).build());
    }
}
