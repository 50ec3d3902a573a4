package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.bkups.client.WorldSwitcherScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.BeforeEach;

/** The game boots once per JVM, as a real one does; each test starts at the title screen with empty folders. */
abstract class GameTest {
    static Minecraft mc;

    @BeforeEach
    void reset() {
        mc = Main.boot(new File("target/testgame"));
        // A world left open by the previous test is closed first.
        if (mc.level != null) mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        WorldSwitcherScreen.pendingWorldToLoad = null;
        // "elsewhere" is the backup folder that a config test switches to.
        for (String dir : new String[] {"saves", "bkups", "backups", "elsewhere"}) delete(file(dir));
        // A fresh config in memory and on disk, since tests read it back with Config.load().
        BkupsMod.config = new BkupsMod.Config();
        BkupsMod.config.save();
        mc.gui.setScreen(new TitleScreen());
        mc.gui.chat.clear();
        // Set to 5 so that tests can check that screens give back the blur they change.
        mc.options.menuBackgroundBlurriness().set(5);
    }

    static void run(String... lines) {
        // Every line must be accepted, and the failing line is the assertion message.
        for (String line : lines) assertTrue(Main.handle(line), line);
    }

    static String shown() {
        return Main.screenText();
    }

    static int rows() {
        return (int) shown().lines().filter(l -> l.startsWith("  row ")).count();
    }

    static Screen screen() {
        return mc.gui.screen();
    }

    static File file(String path) {
        return new File(mc.gameDirectory, path);
    }

    /** The sorted names in a folder, relative to the game folder unless absolute. */
    static String[] names(String dir) {
        String[] names = BkupsMod.resolvePath(mc.gameDirectory, dir).list();
        // A missing folder lists as empty.
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    /** A backup zip of a new world, made by the mod's own zipper; path is relative to the game folder, without ".zip". */
    static File backup(String path, String levelName) throws IOException {
        run("create zipsrc " + levelName);
        File zip = file(path + ".zip");
        zip.getParentFile().mkdirs();
        ZipUtils.zipFolder(file("saves/zipsrc").toPath(), zip.toPath(), 1, null);
        // The source world is removed so that it does not show among the saves.
        delete(file("saves/zipsrc"));
        return zip;
    }

    /** What the game prints while the lines run. */
    static String printed(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            run(lines);
        } finally {
            // Restored even when a line fails, so later output still reaches the console.
            System.setOut(out);
        }
        return buf.toString();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
