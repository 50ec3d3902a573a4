// Stand-in for Minecraft's Gui: the screen shown, and the chat lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    public final List<String> chat = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Shows the screen and initialises it; no screen outside a world is the title screen. */
    public void setScreen(Screen screen) {
        if (screen == null && minecraft.level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, Minecraft.WIDTH, Minecraft.HEIGHT);
    }

    public void addChat(Component message) {
        chat.add(message.getString());
        System.out.println("[Chat] " + message.getString());
    }
}
