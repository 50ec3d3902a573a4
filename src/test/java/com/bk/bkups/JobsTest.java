/*
 * Runs end-to-end checks, each driving the booted game through `GameTest`'s text commands
 * ("click", "row", "type", "key", "wait") as a player would. After each job it checks the files on
 * disk, the saved config, the chat and the rendered screen text. Every test starts from the title
 * screen, with empty folders and a default config saved. Zips are made with `ZipUtils.zipFolder`
 * so their layout matches real backups.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.bkups.client.BackupDetailScreen;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.ConfigScreen;
import com.bk.bkups.client.EditWorldScreen;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

/** One test a job, as a player does it in the game. */
class JobsTest extends GameTest {
    /**
     * Relative to the game folder and given without ".zip"; the name follows the Manual pattern,
     * so it groups under "Alpha".
     */
    static final String ALPHA = "bkups/Manual/Alpha_Manual_2025-01-01_10-00-00";

    @Test
    void quickBackupKeyZipsTheWorldIntoManual() throws IOException {
        run("create w1 First World", "play w1", "key key.bkups.quick_backup");
        String[] zips = names("bkups/Manual");
        assertEquals(1, zips.length);
        // The expected pattern is level name, "_Manual_", then a timestamp to the second.
        assertTrue(zips[0].matches("First World_Manual_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"), zips[0]);
        try (ZipFile zip = new ZipFile(file("bkups/Manual/" + zips[0]))) {
            // The world is zipped relative to its folder, so level.dat sits at the root and region
            // files keep their subfolder, while session.lock is left out.
            assertNotNull(zip.getEntry("level.dat"));
            assertNotNull(zip.getEntry("region/r.0.0.mca"));
            assertNull(zip.getEntry("session.lock"));
        }
        assertTrue(mc.gui.chat.contains("Backup saved: " + zips[0]), mc.gui.chat.toString());
    }

    @Test
    void configKeyOpensSettingsThatAreSavedAndUsed() {
        run("create w1 First World", "play w1", "key key.bkups.open_config");
        assertInstanceOf(ConfigScreen.class, screen());
        // Field 0 is the backup folder and field 1 the limit. "Type: GB" switches to counting
        // backups, which is saved as "bk", and "Trash: ON" turns the trash off.
        run("type 0 elsewhere", "type 1 5", "click Type: GB", "click Trash: ON", "click Save");
        assertNull(screen());
        // Reads the file again, so the check covers what was written to disk rather than the
        // object in memory.
        BkupsMod.Config saved = BkupsMod.Config.load();
        assertEquals("elsewhere", saved.backupPath);
        assertEquals(5, saved.storageLimit);
        assertEquals("bk", saved.storageType);
        assertFalse(saved.trashEnabled);
        // "esc" opens the pause menu and 📦 the backup list; the new backup must land in the new
        // folder.
        run("key key.bkups.quick_backup", "esc", "click 📦");
        assertEquals(1, names("elsewhere/Manual").length);
        // In count mode the usage reads as backups against the limit: 1 of 5.
        assertTrue(shown().contains("1 BK / 5 BK"), shown());
    }

    @Test
    void serverTellsJoiningPlayersWhetherTheyAreAdmins() {
        // "join w1 op" connects as an operator, so `canBackup` passes on the permission level.
        run("create w1 First World", "join w1 op", "esc");
        assertTrue(BkupsModClient.isAdmin);
        assertFalse(shown().contains("inactive"), shown());
        run("click 💾");
        assertEquals(1, names("bkups/Manual").length);
        run("click Save and Quit to Title");
        // Leaving the world must clear the flag, or a later non-admin session would inherit it.
        assertFalse(BkupsModClient.isAdmin);
        run("join w1", "esc");
        assertFalse(BkupsModClient.isAdmin);
        // Non-admins still see both pause buttons, drawn inactive at the layout-0 multiplayer
        // positions.
        assertTrue(shown().contains("[📦] at 426,98 20x20 inactive") && shown().contains("[💾] at 426,122 20x20 inactive"), shown());
        run("play w1");
        // No op is given here; the singleplayer-owner branch of `canBackup` allows it.
        assertTrue(BkupsModClient.isAdmin, "the singleplayer host may back up");
    }

    @Test
    void backupListShowsEveryKindFromTheWorldSelectScreen() throws IOException {
        backup(ALPHA, "Alpha");
        backup("bkups/Auto/Alpha_Auto_2025-01-02_10-00-00", "Alpha");
        // The "[Fav]" prefix marks this backup as a favourite, so the header counts "1 ⭐". The
        // "backups" folder with a timestamp-first name gives the legacy kind.
        backup("bkups/Exit/[Fav]Beta_Exit_2025-01-03_10-00-00", "Beta");
        backup("backups/2025-01-04_10-00-00_Gamma", "Gamma");
        run("click Singleplayer", "click Backups");
        String s = shown();
        for (String kind : new String[] {"[MANUAL]", "[AUTO]", "[EXIT]", "[LEGACY]"}) assertTrue(s.contains(kind), kind);
        // These tiny zips round to 0.00 GB against the default limit of 10.
        assertTrue(s.contains("0.00 GB / 10 GB") && s.contains("1 ⭐"), s);
        // 7 = 3 group headers (Alpha, Beta, Gamma) + 4 backups; after 🌳 only the four backup rows
        // remain.
        assertEquals(7, rows(), "three worlds, four backups");
        run("click 🌳");
        assertEquals(4, rows());
    }

    @Test
    void starTogglesTheFavouritePrefix() throws IOException {
        backup(ALPHA, "Alpha");
        // Row 0 is the Alpha group header, so row 1 is its one backup.
        run("click Singleplayer", "click Backups", "row 1", "click ⭐");
        // The favourite state lives in the file name as a "[Fav]" prefix, and a second click
        // removes it.
        assertEquals("[Fav]Alpha_Manual_2025-01-01_10-00-00.zip", names("bkups/Manual")[0]);
        assertTrue(shown().contains("1 ⭐"));
        run("row 1", "click ⭐");
        assertEquals("Alpha_Manual_2025-01-01_10-00-00.zip", names("bkups/Manual")[0]);
    }

    @Test
    void deleteMovesToTrashWhichRecovers() throws IOException {
        backup(ALPHA, "Alpha");
        // The trash is on by default, so the zip moves to bkups/trash instead of being deleted.
        run("click Singleplayer", "click Backups", "row 1", "click Delete", "click Yes");
        assertEquals(0, names("bkups/Manual").length);
        assertEquals(1, names("bkups/trash").length);
        // 🗑 switches the list to the trash view.
        run("click 🗑");
        assertTrue(shown().contains("[TRASH]") && shown().contains("1 BK"), shown());
        run("row 1", "click Recover");
        assertEquals(0, names("bkups/trash").length);
        assertEquals("Alpha_Manual_2025-01-01_10-00-00.zip", names("bkups/Manual")[0]);
    }

    @Test
    void restoreMakesAWorldThatPlays() throws IOException {
        backup(ALPHA, "Alpha");
        // "up" moves the selection from the backup to its group header, and restoring a header
        // does nothing.
        run("click Singleplayer", "click Backups", "row 1", "up", "click Restore", "wait");
        assertInstanceOf(BackupSelectionScreen.class, screen(), "a group header is not restored");
        run("down", "click Restore", "wait", "esc");
        assertTrue(shown().contains("Select World"), shown());
        // The restored folder is named "[R1]_" plus the clean name with its kind suffix, while
        // level.dat keeps the level name "Alpha".
        run("play [R1]_Alpha_Manual");
        assertEquals("Alpha", mc.getSingleplayerServer().getWorldData().getLevelName());
    }

    @Test
    void detailsShowTheWorldAndCopyTheSeed() throws IOException {
        backup(ALPHA, "Alpha");
        run("click Singleplayer", "click Backups", "row 1 double", "wait");
        assertInstanceOf(BackupDetailScreen.class, screen());
        String s = shown();
        // The seed starts hidden behind "Click to show".
        for (String fact : new String[] {"[minecraft:bkupsdetail/", "Alpha", "1h 00m 00s", "Normal", "1.21.11", "minecraft:overworld", "Click to show"})
            assertTrue(s.contains(fact), fact);
        GuiGraphicsExtractor.Text hidden = Main.render().texts.stream().filter(t -> t.text().equals("Click to show")).findFirst().orElseThrow();
        // Aims two pixels inside the label's top-left corner.
        String at = "at " + (hidden.x() + 2) + " " + (hidden.y() + 2);
        run(at);
        // After one click the seed is drawn at the label's place as a signed integer, and a second
        // click copies it.
        String seed = Main.render().texts.stream().filter(t -> t.x() == hidden.x() && t.y() == hidden.y()).findFirst().orElseThrow().text();
        assertTrue(seed.matches("-?\\d+"), seed);
        run(at);
        assertEquals(seed, mc.keyboardHandler.getClipboard());
    }

    @Test
    void folderButtonsOpenTheBackupFolder() {
        // The Blaze3D stub prints "[Open] " and the address. bkups does not exist yet here, so
        // `toURI` gives no trailing slash, and the expected text adds one.
        String uri = "[Open] " + file("bkups").toURI() + "/";
        assertTrue(printed("click Singleplayer", "click Backups", "click 📁").contains(uri));
        run("create w1 First World");
        assertTrue(printed("edit w1", "click Open Backups Folder").contains(uri));
    }

    @Test
    void worldSwitcherDeletesAndPlaysOtherWorlds() {
        run("create w1 First", "create w2 Second", "create w3 Third", "play w1", "esc", "click 🍔");
        // 🍔 opens the world switcher, which does not list the world now being played.
        assertTrue(shown().contains("row    1") && !shown().contains("row    0: First"), shown());
        // The search "thi" leaves only Third, which is then deleted.
        run("type 0 thi", "row 0", "click Delete", "click Yes");
        assertFalse(file("saves/w3").exists());
        // With the search cleared and w3 gone, row 0 is Second.
        run("type 0 ", "row 0", "click Play");
        assertEquals(file("saves/w2").toPath().toAbsolutePath().normalize(), mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT));
        // The reset set the blur to 5, and leaving the switcher must bring it back.
        assertEquals(5, mc.options.menuBackgroundBlurriness().get(), "the menu blur comes back");
    }

    @Test
    void editWorldRenamesAndBacksUp() throws IOException {
        run("create w1 First", "create w2 Second", "play w1", "esc", "click 🍔", "row 0", "click Edit");
        assertInstanceOf(EditWorldScreen.class, screen());
        File levelDat = file("saves/w2/level.dat");
        // The seed is read first, to show that renaming leaves the world settings alone.
        long seed = NbtIo.readCompressed(levelDat.toPath(), NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data").getCompoundOrEmpty("WorldGenSettings").getLongOr("seed", 0);
        run("type 0 ", "click Save name");
        assertFalse(shown().contains("Name saved"), "an empty name is not saved");
        run("type 0 Renamed", "click Save name");
        CompoundTag data = NbtIo.readCompressed(levelDat.toPath(), NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data");
        assertEquals("Renamed", data.getStringOr("LevelName", ""));
        assertEquals(seed, data.getCompoundOrEmpty("WorldGenSettings").getLongOr("seed", 0));
        // The backup takes the new level name.
        run("click Make backup", "wait");
        assertTrue(names("bkups/Manual")[0].startsWith("Renamed_Manual_"));
        assertTrue(printed("click Open folder").contains("[Open] " + file("saves/w2").toURI()));
    }

    @Test
    void layoutButtonCyclesAndSavesThePauseLayout() {
        run("create w1 First", "play w1", "esc", "click 🔃");
        // One click moves the layout from 0 to 1; two more wrap it back to 0.
        assertEquals(1, BkupsMod.Config.load().pauseButtonLayout);
        assertTrue(shown().contains("[📦] at 426,98"), shown());
        run("click 🔃", "click 🔃");
        assertEquals(0, BkupsMod.Config.load().pauseButtonLayout);
        assertTrue(shown().contains("[📦] at 194,98"), shown());
    }
}
