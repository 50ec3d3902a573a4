// Stand-in for Minecraft's EditWorldScreen: only its Backups Folder button, which opens <gameDir>/backups.
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.blaze3d.Blaze3D;

import java.io.File;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditWorldScreen extends Screen {
    private final Screen parent;

    public EditWorldScreen(Screen parent, String levelId) {
        super(Component.translatable("selectWorld.edit.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // This opens the backups folder without creating it first; Minecraft creates the folder
        // before opening it.
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.edit.backupFolder"),
            b -> Blaze3D.openUri(new File(minecraft.gameDirectory, "backups").toURI())).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
