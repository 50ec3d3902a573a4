/*
 * Shows a centred panel for one world folder with three actions: rename it, open the folder, or
 * zip a manual backup. Renaming rewrites the LevelName inside the folder's level.dat. A backup
 * runs on a daemon thread and writes into a Manual subfolder of the configured backup path. Each
 * action reports its outcome through setStatus, and tick clears that message after a countdown.
 * init and extractRenderState work out the same panel rectangle from PANEL_W and PANEL_H, so the
 * drawn panel lines up with the widgets.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.Blaze3D;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

/**
 * Bkups – Edit World Screen
 * <p>
 * Opened from the WorldSwitcherScreen when clicking "Edit" on a selected world.
 * Allows renaming the world and creating a manual backup of it.
 */
public class EditWorldScreen extends Screen {

    /**
     * Screen that onClose returns to; a backup still running keeps going after the screen closes.
     */
    private final Screen parent;
    private final File worldFolder;
    /**
     * Fills the rename box and names backup zips; changed only after a rename is written, so later
     * backups use the new name.
     */
    private String currentName;
    private EditBox renameBox;
    private Button saveBtn;
    /**
     * Set before the backup thread starts and cleared in its finally block, so a failed backup
     * still allows another one.
     */
    private boolean backupInProgress = false;
    private String statusMessage = null;
    /**
     * Ticks left before the status message is cleared.
     */
    private int statusTimer = 0;

    /**
     * Shared by init and extractRenderState so widgets and the drawn panel agree.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 180;

    public EditWorldScreen(final Screen parent, final File worldFolder, final String worldName) {
        super(Component.translatable("text.bkups.world_switcher.edit_title"));
        this.parent = parent;
        this.worldFolder = worldFolder;
        this.currentName = worldName;
    }

    @Override
    protected void init() {
        final int cx = this.width / 2;
        final int panelLeft = cx - PANEL_W / 2;
        // Vertical centring, e.g. height 240 gives panelTop (240 - 180) / 2 = 30, so the first row
        // sits at y = 60.
        final int panelTop = (this.height - PANEL_H) / 2;
        final int contentX = panelLeft + 10;
        final int contentW = PANEL_W - 20;
        int y = panelTop + 30;

        // Rename label + edit box
        this.renameBox = new EditBox(this.font, contentX, y, contentW, 20, Component.empty());
        this.renameBox.setMaxLength(64);
        this.renameBox.setValue(this.currentName);
        this.addRenderableWidget(this.renameBox);
        // Row step: a 20 px widget plus an 8 px gap.
        y += 28;

        // Save name
        this.saveBtn = this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.world_switcher.save_name"), b -> {
                this.saveName();
            }).bounds(contentX, y, contentW, 20).build()
        );
        // The next row holds two half-width buttons: with contentW 240 each is 118 px wide,
        // separated by a 4 px gap.
        y += 26;

        // Open the world folder
        this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.world_switcher.open_folder"), b ->
                Blaze3D.openUri(this.worldFolder.toURI())
            ).bounds(contentX, y, contentW / 2 - 2, 20).build()
        );

        // Manual backup button
        this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.world_switcher.make_backup"), b -> {
                // Ignores clicks while a backup is running, so only one backup thread runs at a
                // time from this screen.
                if (!this.backupInProgress) this.makeBackup();
            }).bounds(contentX + contentW / 2 + 2, y, contentW / 2 - 2, 20).build()
        );
        y += 26;

        // Back button
        this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.gui.back"), b -> this.onClose())
                .bounds(contentX, y, contentW, 20).build()
        );
    }

    // ── Rename ──────────────────────────────────────────────────────────────

    private void saveName() {
        final String newName = this.renameBox.getValue().trim();
        // A blank or whitespace-only name does nothing and shows no status.
        if (newName.isEmpty()) return;

        final File levelDat = new File(this.worldFolder, "level.dat");
        if (!levelDat.exists()) return;

        try (FileInputStream fis = new FileInputStream(levelDat)) {
            // Reads the whole compressed root tag and changes only Data.LevelName before writing
            // root back, so every other field is kept.
            final CompoundTag root = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());
            final CompoundTag data = root.getCompoundOrEmpty("Data");
            data.putString("LevelName", newName);
            NbtIo.writeCompressed(root, levelDat.toPath());
            this.currentName = newName;
            this.setStatus(Component.translatable("text.bkups.world_switcher.saved").getString());
        } catch (final Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not rename world: " + e.getMessage());
            // The raw exception text is shown to the user.
            this.setStatus("Error: " + e.getMessage());
        }
    }

    // ── Manual backup ────────────────────────────────────────────────────────

    private void makeBackup() {
        this.backupInProgress = true;
        this.setStatus(Component.translatable("text.bkups.world_switcher.backup_progress").getString());

        final Thread t = new Thread(() -> {
            try {
                final File root = this.minecraft.gameDirectory;
                // Falls back to "bkups" when the mod config is not loaded.
                final String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
                final File bkupsDir = BkupsMod.resolvePath(root, configPath);
                final File manualDir = new File(bkupsDir, "Manual");
                if (!manualDir.exists()) manualDir.mkdirs();

                // Replaces characters not allowed in Windows file names with underscores, e.g.
                // "My:World?" becomes "My_World_".
                final String safeName = this.currentName.replaceAll("[\\\\/:*?\"<>|]", "_");
                final String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                final File dest = new File(manualDir, safeName + "_Manual_" + time + ".zip");

                // Runs synchronously on this worker thread, so the UI stays responsive during the
                // zip.
                ZipUtils.zipFolder(this.worldFolder.toPath(), dest.toPath(), 1, null);

                // Status updates are posted to the client thread through execute rather than set
                // directly from the worker.
                this.minecraft.execute(() ->
                    this.setStatus(Component.translatable("text.bkups.world_switcher.backup_done").getString())
                );
            } catch (final Exception e) {
                BkupsMod.LOGGER.error("[Bkups] Backup from edit screen failed", e);
                this.minecraft.execute(() ->
                    this.setStatus("Backup error: " + e.getMessage())
                );
            } finally {
                this.backupInProgress = false;
            }
        }, "bkups-edit-backup");
        // Daemon, so an unfinished backup does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    // ── Status messages ──────────────────────────────────────────────────────

    private void setStatus(final String msg) {
        this.statusMessage = msg;
        // A new message replaces any current one and restarts the countdown.
        this.statusTimer = 80; // ~4 seconds
    }

    @Override
    public void tick() {
        // After setStatus the timer counts 80 down to 0, and the next tick clears the message.
        if (this.statusTimer > 0) {
            this.statusTimer--;
        } else {
            this.statusMessage = null;
        }
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        // Draws the background first, then the panel, text and status; super draws the widgets
        // last so they sit on top.
        this.extractBackground(g, mouseX, mouseY, partialTick);

        final int panelLeft = this.width / 2 - PANEL_W / 2;
        final int panelTop = (this.height - PANEL_H) / 2;

        // Dark fill with alpha 0xD0, so the background shows through slightly.
        g.fill(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + PANEL_H, 0xD0_10_10_10);
        g.outline(panelLeft, panelTop, PANEL_W, PANEL_H, 0xFF_66_66_66);

        g.centeredText(this.font, this.title, this.width / 2, panelTop + 10, 0xFFFFFFFF);

        // Label at panelTop + 22, just above the rename box, which starts at panelTop + 30.
        g.text(this.font, Component.translatable("text.bkups.world_switcher.rename_label")
                .withStyle(s -> s.withColor(0xAAAAAA)),
            panelLeft + 10, panelTop + 22, 0xFFFFFFFF);

        if (this.statusMessage != null) {
            // Status line drawn 6 px below the panel's bottom edge.
            g.centeredText(this.font, this.statusMessage, this.width / 2, panelTop + PANEL_H + 6, 0xFFFFFF55);
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
