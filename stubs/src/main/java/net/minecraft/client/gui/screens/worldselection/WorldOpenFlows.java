// Stand-in for Minecraft's WorldOpenFlows: opens a saved world for singleplayer.
package net.minecraft.client.gui.screens.worldselection;

import java.io.File;

import net.minecraft.client.Minecraft;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onCancel) {
        // Any folder with a level.dat opens directly, without the prompts Minecraft can show
        // first.
        if (new File(minecraft.gameDirectory, "saves/" + levelId + "/level.dat").isFile()) minecraft.joinWorld(levelId, true, 0);
        else onCancel.run();
    }
}
