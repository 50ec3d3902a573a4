/*
 * Checks the rules under the jobs: restore naming, name grouping, list filters, trash edge cases,
 * nested-world zips, permissions, pause-button layouts and config validation. It uses the same
 * game-driving helpers and fresh state as `JobsTest`, and sometimes calls `BkupsMod`, `ZipUtils`
 * or the live config directly.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.ConfigScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.ConfirmScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and error paths the jobs rest on. */
class RulesTest extends GameTest {
    /**
     * A timestamp suffix of the form `getCleanName` strips.
     */
    static final String TS = "_2025-01-01_10-00-00";

    @Test
    void restoreTakesTheNextFreeRNumberAndNamesBySuffix() throws IOException {
        // The backup already carries "[R1]_" and a save named "[R1]_Alpha_Manual" exists, so the
        // restore must move on to R2. The old R prefix and the timestamp are dropped.
        backup("bkups/Manual/[R1]_Alpha_Manual" + TS, "Alpha");
        // Without a kind suffix the restored name ends "_Restored"; the assertions expect
        // "[R2]_Old_Restored".
        backup("bkups/Auto/[Fav]bk_Old_Restored", "Old");
        run("create [R1]_Alpha_Manual Taken", "create [R1]_Old_Restored Taken");
        // The search is typed in lower case yet finds "Alpha".
        run("click Singleplayer", "click Backups", "type 0 alpha", "row 1", "click Restore", "wait");
        assertTrue(file("saves/[R2]_Alpha_Manual/level.dat").isFile());
        run("type 0 old", "row 1 double", "click Restore", "wait");
        assertTrue(file("saves/[R2]_Old_Restored/level.dat").isFile());
    }

    @Test
    void cleanNamesGroupEveryBackupOfAWorld() throws IOException {
        assertEquals("My World", BkupsMod.getCleanName("[Fav][R2]_My World_Auto" + TS));
        assertEquals("My World", BkupsMod.getCleanName("My World_Exit"));
        // The timestamp leads the legacy name, so neither end pattern matches and the name stays
        // whole.
        assertEquals("2025-01-04_10-00-00_Gamma", BkupsMod.getCleanName("2025-01-04_10-00-00_Gamma"));
        backup("bkups/Manual/My World_Manual" + TS, "My World");
        backup("bkups/Auto/[Fav][R2]_My World_Auto" + TS, "My World");
        backup("bkups/Exit/Other_Exit" + TS, "Other");
        run("click Singleplayer", "click Backups");
        // 5 = 2 group headers + 3 backups; both "My World" zips share one group despite their
        // "[Fav][R2]_" prefixes.
        assertEquals(5, rows(), shown());
    }

    @Test
    void typeFilterAndSearchNarrowTheList() throws IOException {
        backup("bkups/Manual/Alpha_Manual" + TS, "Alpha");
        backup("bkups/Auto/Alpha_Auto" + TS, "Alpha");
        backup("bkups/Exit/Beta_Exit" + TS, "Beta");
        backup("backups/2025-01-04_10-00-00_Gamma", "Gamma");
        run("click Singleplayer", "click Backups", "click 🌳");
        assertEquals(4, rows());
        String[] kinds = {"Manual", "Auto", "Exit", "Legacy"};
        String label = "Type: All";
        for (String kind : kinds) {
            // Each click moves to the next type: All, Manual, Auto, Exit, Legacy. Each type leaves
            // one row.
            run("click " + label);
            label = "Type: " + kind;
            assertEquals(1, rows(), label);
            assertTrue(shown().contains("[" + kind.toUpperCase() + "]"), shown());
        }
        run("click ⚙", "click Back");
        assertEquals(1, rows(), "the filter holds when the list is shown again");
        // Clicking past Legacy lets the Exit backup through again, so the search alone narrows the
        // list to Beta.
        run("click Type: Legacy", "type 0 beta");
        assertEquals(1, rows());
        assertTrue(shown().contains("[EXIT]"));
        run("esc");
        assertEquals(5, mc.options.menuBackgroundBlurriness().get(), "the menu blur comes back");
    }

    @Test
    void deleteWithoutTrashIsForGoodAndRecoverKeepsANameClash() throws IOException {
        backup("bkups/Manual/Alpha_Manual" + TS, "Alpha");
        run("click Singleplayer", "click Backups", "row 1 double", "click Delete", "click Yes");
        // The trash keeps the file name unchanged.
        assertArrayEquals(new String[] {"Alpha_Manual" + TS + ".zip"}, names("bkups/trash"));
        backup("bkups/Manual/Alpha_Manual" + TS, "Alpha");
        run("click 🗑", "row 1", "click Recover");
        // Recovering over an existing file asks for confirmation, and after OK the zip stays in
        // the trash.
        assertInstanceOf(ConfirmScreen.class, screen());
        assertTrue(shown().contains("already exists in Manual"), shown());
        run("click OK");
        assertEquals(1, names("bkups/trash").length);
        // Set directly on the live config without saving; the deletion below reads it.
        BkupsMod.config.trashEnabled = false;
        // 🗑 toggles the trash view off again, so row 1 is the Manual backup, deleted for good.
        run("click 🗑", "row 1", "click Delete", "click Yes");
        assertEquals(0, names("bkups/Manual").length);
        assertEquals(1, names("bkups/trash").length);
        BkupsMod.config.trashEnabled = true;
        backup("backups/2025-01-04_10-00-00_Gamma", "Gamma");
        backup("backups/2025-01-05_10-00-00_Delta", "Delta");
        run("click Back", "click Backups", "row 1", "click Delete", "click Yes", "row 1 double", "click Delete", "click Yes", "click 🗑");
        // Both legacy deletions go to the trash too: 1 + 2 = 3.
        assertTrue(shown().contains("3 BK") && shown().contains("_Gamma") && shown().contains("_Delta"), "legacy backups are in the trash view: " + shown());
    }

    @Test
    void worldInsideOneTopFolderIsMovedUp(@TempDir Path tmp) throws IOException {
        run("create Gamma Gamma");
        file("backups").mkdirs();
        // Zipping the whole saves folder puts the world under a "Gamma/" top folder, which
        // `fixWorldFolderStructure` must lift out.
        ZipUtils.zipFolder(file("saves").toPath(), file("backups/2025-01-04_10-00-00_Gamma.zip").toPath(), 1, null);
        delete(file("saves/Gamma"));
        run("click Singleplayer", "click Backups", "row 1", "click Restore", "wait");
        // The names are sorted, and session.lock is absent because `zipFolder` skips it.
        assertArrayEquals(new String[] {"icon.png", "level.dat", "region"}, names("saves/[R1]_2025-01-04_10-00-00_Gamma_Restored"));

        // Two top folders each holding level.dat are ambiguous, so neither is moved up.
        for (String top : new String[] {"a", "b"}) Files.createDirectories(tmp.resolve(top)).resolve("level.dat").toFile().createNewFile();
        ZipUtils.fixWorldFolderStructure(tmp);
        assertArrayEquals(new String[] {"a", "b"}, names(tmp.toString()), "two top folders stay as they are");
    }

    @Test
    void onlyOpsAndTheSingleplayerHostMayBackUp() {
        run("create w1 First World", "join w1", "key key.bkups.quick_backup");
        // The client sends nothing without admin status, and even a typed `bk` is rejected because
        // the requirement hides the command.
        assertTrue(mc.gui.chat.isEmpty(), "a non-admin client does not send the command");
        mc.player.connection.sendCommand("bk");
        assertEquals("Unknown or incomplete command: bk", mc.gui.chat.get(0));
        assertEquals(0, names("bkups/Manual").length);
        run("play w1", "esc", "click 💾");
        assertEquals(1, names("bkups/Manual").length);
    }

    @Test
    void pauseLayoutsPlaceTheButtonsPerGameType() {
        String[][] single = {
            {"[📦] at 194,98", "[💾] at 194,122", "[🍔] at 170,98"},
            {"[📦] at 426,98", "[💾] at 426,122", "[🍔] at 194,98"},
            {"[📦] at 194,98", "[💾] at 194,122", "[🍔] at 426,98"}};
        String[][] multi = {
            {"[📦] at 426,98", "[💾] at 426,122"},
            {"[📦] at 426,98", "[💾] at 194,98"},
            {"[📦] at 194,98", "[💾] at 194,122"}};
        run("create w1 First World");
        for (int layout = 0; layout < 3; layout++) {
            // Set before "play" so the pause menu is built with this layout.
            BkupsMod.config.pauseButtonLayout = layout;
            run("play w1", "esc");
            for (String place : single[layout]) assertTrue(shown().contains(place), shown());
            run("join w1 op", "esc");
            for (String place : multi[layout]) assertTrue(shown().contains(place), shown());
            // Multiplayer never shows the 🍔 world switcher.
            assertFalse(shown().contains("🍔"));
        }
    }

    @Test
    void configRefusesABadLimitOrAnEmptyFolder() {
        run("click Singleplayer", "click Backups", "click ⚙");
        // Each case gives a path, a limit and the expected error: "abc" and "" are not whole
        // numbers, and a blank path is refused.
        for (String[] bad : new String[][] {{"bkups", "abc", "whole number"}, {"bkups", "", "whole number"}, {" ", "7", "cannot be empty"}}) {
            run("type 0 " + bad[0], "type 1 " + bad[1], "click Save");
            assertInstanceOf(ConfigScreen.class, screen());
            assertTrue(shown().contains(bad[2]), shown());
        }
        // Nothing was saved, so the limit keeps its default of 10.
        assertEquals(10, BkupsMod.Config.load().storageLimit);
        run("click Back");
        assertInstanceOf(BackupSelectionScreen.class, screen());
    }
}
