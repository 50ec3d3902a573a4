/*
 * Lists backup zip archives from the configured backup folder's Manual, Auto and Exit subfolders,
 * its trash folder and a "backups" folder in the game directory, with search, a type filter, a
 * trash view and a view grouped under header rows. Buttons and double clicks act on the entry
 * selected in the nested list. They can toggle a "[Fav]" filename prefix, move an archive to trash
 * or delete it after a confirmation, move a trashed archive back into a type folder, or extract an
 * archive into a new folder under "saves" on a background thread. Each successful change calls
 * reloadBackups with the current search text, filter mode, trash flag and tree flag, then
 * recomputes the header storage texts. Entries cache icon textures read from each archive's
 * icon.png, and onClose releases them and restores the blur option.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BackupSelectionScreen extends Screen {
    private final Screen parent;
    private final boolean fromInGame;
    private BackupList list;
    private Button restoreButton;
    private Button deleteButton;
    private Button favoriteButton;

    private EditBox searchBox;
    private Button filterButton;
    private Button trashButton;

    private Button treeButton;

    /**
     * Blur value in effect before this screen opened; written back in onClose, while init forces
     * blur to 0.
     */
    private int originalBlur;
    private boolean blurCaptured = false;
    /**
     * Cycled with modulo 5 by the filter button; shouldCheck maps each index to a folder type and
     * getFilterText to a label.
     */
    private int filterMode = 0; // 0=All, 1=Manual, 2=Auto, 3=Exit, 4=Legacy
    /**
     * Set on the client thread before the restore thread starts and cleared through
     * minecraft.execute; every action button and double click checks it.
     */
    private boolean isRestoring = false;
    private boolean showingTrash = false;
    private boolean isTreeView = true;
    /**
     * Only set for a restore started outside a game session; makes onClose open a world selection
     * screen instead of the parent.
     */
    private boolean restorePerformed = false;

    /**
     * Header texts rebuilt by updateStorageText after each file change, so rendering only draws
     * cached strings.
     */
    private String storageText = "";
    private String favoritesText = "";
    private String trashCountText = "";
    private int trashCount = 0;

    private static final DecimalFormat DF = new DecimalFormat("0.00");
    /**
     * Keyed by absolute file path and holding the default icon too, so an archive without a
     * readable icon.png is opened only once.
     */
    private final Map<String, Identifier> iconCache = new HashMap<>();
    /**
     * Holds only textures actually created from archives, which onClose closes; the shared default
     * icon never lands here.
     */
    private final Map<String, DynamicTexture> textureCache = new HashMap<>();
    private static final Identifier DEFAULT_ICON = Identifier.withDefaultNamespace("textures/misc/unknown_server.png");

    /**
     * Static, so it outlives a single screen; keys are filenames without ".zip", and onClose plus
     * toggleFavorite remove entries.
     */
    private static final Map<String, String> cleanNameCache = new HashMap<>();

    public BackupSelectionScreen(Screen parent) {
        this(parent, false);
    }

    public BackupSelectionScreen(Screen parent, boolean fromInGame) {
        super(Component.translatable("text.bkups.gui.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
    }

    @Override
    protected void init() {
        // Outside of a game session the client level reference is cleared.
        if (!fromInGame) {
            this.minecraft.level = null;
        }
        // init runs again when returning from a sub-screen; keep the first value
        if (!this.blurCaptured) {
            this.originalBlur = this.minecraft.options.menuBackgroundBlurriness().get();
            this.blurCaptured = true;
        }
        // Blur stays at 0 while this screen or a sub-screen reinitialising it is open; onClose
        // puts originalBlur back.
        this.minecraft.options.menuBackgroundBlurriness().set(0);

        int fieldWidth = 140;
        int btnSize = 20;
        int topY = 30;
        // Left edge of the search box, e.g. a 480 wide screen gives 240 - 95 = 145.
        int startX = this.width / 2 - 95;

        this.searchBox = new EditBox(this.font, startX, topY, fieldWidth, 20, Component.translatable("text.bkups.gui.search"));
        // The responder reads this.list when the text changes, not now, so the list being created
        // further down is enough.
        this.searchBox.setResponder((text) -> this.list.reloadBackups(text, this.filterMode, this.showingTrash, this.isTreeView));
        this.addRenderableWidget(this.searchBox);

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.config_button"), (button) -> {
            this.minecraft.gui.setScreen(new ConfigScreen(this, this.fromInGame));
        }).bounds(this.width / 2 - 120, topY, btnSize, 20).build());

        this.filterButton = this.addRenderableWidget(Button.builder(this.getFilterText(), (button) -> {
            // Steps 0 → 1 → 2 → 3 → 4 → 0, matching the modes listed on the filterMode field.
            this.filterMode = (this.filterMode + 1) % 5;
            button.setMessage(this.getFilterText());
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
        }).bounds(this.width / 2 + 55, topY, 100, 20).build());

        // In trash view the filter is disabled and shows "---" because reloadBackups ignores the
        // type filter when showing trash.
        this.trashButton = this.addRenderableWidget(Button.builder(Component.literal("\ud83d\uddd1"), (button) -> {
            this.showingTrash = !this.showingTrash;
            if (this.showingTrash) {
                this.filterButton.active = false;
                this.filterButton.setMessage(Component.literal("---"));
            } else {
                this.filterButton.active = true;
                this.filterButton.setMessage(this.getFilterText());
            }
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
            this.updateButtonStatus();
        }).bounds(this.width / 2 + 160, topY, btnSize, 20).build());

        Button btnFolder = Button.builder(Component.translatable("text.bkups.gui.open_folder"), (button) -> {
            File rootGameDir = this.minecraft.gameDirectory;
            // Falls back to a "bkups" path when no config is loaded; other helpers here do the
            // same.
            String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
            if (!bkupsDir.exists()) bkupsDir.mkdirs();
            Blaze3D.openUri(bkupsDir.toURI());
        }).bounds(this.width / 2 + 185, topY, btnSize, 20).build();
        btnFolder.active = true;
        this.addRenderableWidget(btnFolder);

        this.list = new BackupList(this.minecraft);
        // Registered with addWidget rather than as a renderable, because extractRenderState draws
        // the list itself inside a scissor region.
        this.addWidget(this.list);

        this.favoriteButton = this.addRenderableWidget(Button.builder(Component.literal("\u2b50"), (button) -> {
            BackupEntry selected = this.list.getSelected();
            if (selected != null && !this.isRestoring) this.toggleFavorite(selected);
        }).bounds(this.width / 2 - 180, this.height - 32, btnSize, 20).build());
        this.favoriteButton.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.favorite")));
        this.favoriteButton.active = false;

        this.restoreButton = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.restore"), (button) -> {
            BackupEntry selected = this.list.getSelected();
            // Header rows never act; in trash view the same button moves the file back instead of
            // extracting it.
            if (selected != null && !(selected instanceof HeaderEntry) && !this.isRestoring) {
                if (this.showingTrash) {
                    this.recoverFile(selected.file);
                } else {
                    this.startRestoreProcess(selected.file, button);
                }
            }
        }).bounds(this.width / 2 - 155, this.height - 32, 100, 20).build());
        this.restoreButton.active = false;

        this.deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.delete"), (button) -> {
            BackupEntry selected = this.list.getSelected();
            if (selected != null && !this.isRestoring) {
                this.confirmDelete(selected);
            }
        }).bounds(this.width / 2 - 50, this.height - 32, 100, 20).build());
        this.deleteButton.active = false;

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.back"), (button) -> {
            if (!this.isRestoring) this.onClose();
        }).bounds(this.width / 2 + 55, this.height - 32, 100, 20).build());

        this.treeButton = this.addRenderableWidget(Button.builder(Component.literal("\ud83c\udf33"), (button) -> {
            this.isTreeView = !this.isTreeView;
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
        }).bounds(this.width / 2 + 160, this.height - 32, btnSize, 20).build());

        this.treeButton.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.tree_view")));

        // init runs again after every sub-screen returns and rebuilds all widgets, so the
        // trash-view button state must be reapplied here.
        if (this.showingTrash) {
            this.filterButton.active = false;
            this.filterButton.setMessage(Component.literal("---"));
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.recover"));
            this.favoriteButton.active = false;
        }

        // The search box was just recreated and is empty, so the list starts unfiltered by text
        // while keeping filter, trash and tree flags.
        this.list.reloadBackups("", this.filterMode, this.showingTrash, this.isTreeView);
        this.updateStorageText();
    }

    /**
     * Counts only zip files in Manual, Auto and Exit: the legacy folder is left out and trash is
     * counted separately. Favorites are those whose name starts with "[Fav]". With no config it
     * returns early and keeps the previous texts.
     */
    private void updateStorageText() {
        if (BkupsMod.config == null) return;
        File rootGameDir = this.minecraft.gameDirectory;
        String configPath = BkupsMod.config.backupPath;
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);

        long totalBytes = 0;
        int totalFiles = 0;
        int favCount = 0;
        this.trashCount = 0;

        if (bkupsRoot.exists()) {
            String[] folders = {"Manual", "Auto", "Exit"};
            for (String f : folders) {
                File dir = new File(bkupsRoot, f);
                if (dir.exists()) {
                    File[] files = dir.listFiles((d, n) -> n.endsWith(".zip"));
                    if (files != null) {
                        for (File file : files) {
                            totalBytes += file.length();
                            totalFiles++;
                            if (file.getName().startsWith("[Fav]")) favCount++;
                        }
                    }
                }
            }
            File trashDir = new File(bkupsRoot, "trash");
            if (trashDir.exists()) {
                File[] tFiles = trashDir.listFiles((d, n) -> n.endsWith(".zip"));
                if (tFiles != null) this.trashCount = tFiles.length;
            }
        }

        // "gb" mode shows size, e.g. 1610612736 bytes / 1024³ = 1.5 → "1.50 GB / 10 GB" for a
        // limit of 10; any other mode shows file count, e.g. "3 BK / 20 BK".
        if (BkupsMod.config.storageType.equalsIgnoreCase("gb")) {
            double currentGB = totalBytes / (1024.0 * 1024.0 * 1024.0);
            this.storageText = String.format("%s GB / %d GB", DF.format(currentGB), BkupsMod.config.storageLimit);
        } else {
            this.storageText = String.format("%d BK / %d BK", totalFiles, BkupsMod.config.storageLimit);
        }
        this.favoritesText = favCount + " \u2b50";
        this.trashCountText = trashCount + " BK";
    }

    /**
     * Builds the filter button label from a translated prefix plus the mode name; mode 0 or any
     * unexpected value falls to the uncolored "all" text.
     */
    private Component getFilterText() {
        Component prefix = Component.translatable("text.bkups.filter.prefix");
        Component typeText;
        switch (this.filterMode) {
            case 1: typeText = Component.translatable("text.bkups.filter.manual").withStyle(s -> s.withColor(0x55FF55)); break;
            case 2: typeText = Component.translatable("text.bkups.filter.auto").withStyle(s -> s.withColor(0x55FFFF)); break;
            case 3: typeText = Component.translatable("text.bkups.filter.exit").withStyle(s -> s.withColor(0xFF5555)); break;
            case 4: typeText = Component.translatable("text.bkups.filter.legacy").withStyle(s -> s.withColor(0xAAAAAA)); break;
            default: typeText = Component.translatable("text.bkups.filter.all"); break;
        }
        return prefix.copy().append(typeText);
    }

    @Override
    public void onClose() {
        // Textures registered by loadIcon are closed and both icon caches emptied; the static name
        // cache is cleared so a later screen recomputes group names.
        for (DynamicTexture tex : textureCache.values()) tex.close();
        textureCache.clear();
        iconCache.clear();
        cleanNameCache.clear();
        this.minecraft.options.menuBackgroundBlurriness().set(this.originalBlur);
        // After a restore from the main menu a fresh world selection screen is shown, with a new
        // title screen as its parent, instead of the stored parent.
        if (this.restorePerformed) {
            this.minecraft.gui.setScreen(new SelectWorldScreen(new TitleScreen()));
        } else {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    /**
     * Left empty; the dark gradient drawn in extractRenderState serves as the background.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fillGradient(0, 0, this.width, this.height, 0xC0101010, 0xD0101010);
        // Clips list rows to the band between the top and bottom bars (y 55 to height - 55), so
        // scrolled rows do not paint over the buttons.
        guiGraphics.enableScissor(0, 55, this.width, this.height - 55);
        this.list.extractWidgetRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.disableScissor();

        // One-pixel separators under the top controls and above the bottom buttons.
        guiGraphics.fill(0, 54, this.width, 55, 0xFF2D2D2D);
        guiGraphics.fill(0, this.height - 40, this.width, this.height - 39, 0xFF2D2D2D);
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        int leftAlignX = this.width / 2 - 230;
        int topY = 30;

        if (this.showingTrash) {
            int colorTrash = 0xFFFF5555;
            guiGraphics.text(this.font, trashCountText, leftAlignX, topY + 6, colorTrash);
            int trashW = this.font.width(trashCountText);
            // Hover box for the trash count spans topY to topY + 12 although the text is drawn at
            // topY + 6.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + trashW && mouseY >= topY && mouseY <= topY + 12) {
                guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.gui.trash_tooltip"), mouseX, mouseY);
            }
        } else {
            int colorStorage = 0xFFAAAAAA;
            int colorFav = 0xFFFFAA00;
            guiGraphics.text(this.font, storageText, leftAlignX, topY, colorStorage);
            guiGraphics.text(this.font, favoritesText, leftAlignX, topY + 12, colorFav);

            int storageW = this.font.width(storageText);
            // Storage and favorites lines each get their own 10-pixel hover band, 12 pixels apart,
            // matching where they are drawn.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + storageW && mouseY >= topY && mouseY <= topY + 10) {
                guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.tooltip.storage_hint"), mouseX, mouseY);
            }
            int favW = this.font.width(favoritesText);
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + favW && mouseY >= topY + 12 && mouseY <= topY + 22) {
                guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("text.bkups.tooltip.favorites_hint"), mouseX, mouseY);
            }
        }

        if (this.isRestoring) {
            guiGraphics.centeredText(this.font, Component.translatable("text.bkups.gui.restoring_overlay"), this.width / 2, this.height / 2, 0xFFFFFF55);
        }
        // Widgets are drawn after the list so buttons and the search box sit on top of it.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Header rows count as no selection. The favorite button stays disabled in trash view, and the
     * main button's label follows the view: recover or restore.
     */
    public void updateButtonStatus() {
        BackupEntry selected = this.list.getSelected();
        boolean hasSelection = selected != null && !(selected instanceof HeaderEntry);
        this.restoreButton.active = hasSelection && !this.isRestoring;
        this.deleteButton.active = hasSelection && !this.isRestoring;
        this.favoriteButton.active = hasSelection && !this.isRestoring;

        if (this.showingTrash) {
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.recover"));
            this.favoriteButton.active = false;
        } else {
            this.restoreButton.setMessage(Component.translatable("text.bkups.gui.restore"));
        }
    }

    /**
     * Adds or strips the 5-character "[Fav]" prefix, e.g. "world.zip" ↔ "[Fav]world.zip", by
     * renaming inside the same folder. A failed rename leaves the list as it was.
     */
    private void toggleFavorite(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        File file = entry.file;
        String name = file.getName();
        String newName;
        if (name.startsWith("[Fav]")) newName = name.substring(5);
        else newName = "[Fav]" + name;

        // Both the old and new names are removed from the name cache, since either may be looked
        // up again after the reload.
        cleanNameCache.remove(name.replace(".zip", ""));
        cleanNameCache.remove(newName.replace(".zip", ""));

        File dest = new File(file.getParentFile(), newName);
        if (file.renameTo(dest)) {
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
            this.updateStorageText();
        }
    }

    private void confirmDelete(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        // Whether the file is already trashed is judged only by its parent folder being named
        // "trash".
        boolean isInTrash = entry.file.getParentFile().getName().equals("trash");
        Component title = Component.translatable("text.bkups.gui.confirm_delete_title");
        Component message;
        // With trash enabled, files outside trash (legacy ones too) are moved there; files already
        // in trash, or any file when trash is off, are deleted for good.
        if (trashEnabled && !isInTrash) {
            message = Component.translatable("text.bkups.gui.confirm_delete_trash_desc", entry.file.getName());
        } else {
            message = Component.translatable("text.bkups.gui.confirm_delete_desc", entry.file.getName());
        }
        // The mode flags are captured before the dialog, and the callback always returns to this
        // screen, whose init then rebuilds widgets and reloads the list.
        ConfirmScreen confirmScreen = new ConfirmScreen((result) -> {
            if (result) {
                if (trashEnabled && !isInTrash) {
                    File trashDir = new File(BkupsMod.resolvePath(this.minecraft.gameDirectory, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    File dest = new File(trashDir, entry.file.getName());
                    // A trashed file with the same name is removed first, so the newer one
                    // replaces it in trash.
                    if (dest.exists()) dest.delete();
                    if (entry.file.renameTo(dest)) {
                        this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
                        this.updateStorageText();
                    }
                } else {
                    if (entry.file.delete()) {
                        this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
                        this.updateStorageText();
                    }
                }
            }
            this.minecraft.gui.setScreen(this);
        }, title, message, CommonComponents.GUI_YES, CommonComponents.GUI_NO);
        this.minecraft.gui.setScreen(confirmScreen);
    }

    /**
     * The destination folder is picked from the name: "_Auto_" → Auto, "_Exit_" → Exit, anything
     * else including "_Manual_" → Manual. If a file of that name already exists there, an error
     * dialog is shown and nothing is moved.
     */
    private void recoverFile(File file) {
        String name = file.getName();
        String destFolder = "Manual";
        if (name.contains("_Auto_")) destFolder = "Auto";
        else if (name.contains("_Exit_")) destFolder = "Exit";
        else if (name.contains("_Manual_")) destFolder = "Manual";

        File rootGameDir = this.minecraft.gameDirectory;
        String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        File destDir = new File(bkupsRoot, destFolder);
        if (!destDir.exists()) destDir.mkdirs();

        File destFile = new File(destDir, name);
        if (destFile.exists()) {
            // Both dialog buttons read OK and either choice returns to this screen.
            minecraft.gui.setScreen(new ConfirmScreen(b -> minecraft.gui.setScreen(this),
                    Component.translatable("text.bkups.gui.error_title"),
                    Component.translatable("text.bkups.error.recover_already_exists", name, destFolder),
                    CommonComponents.GUI_OK, CommonComponents.GUI_OK));
            return;
        }

        if (file.renameTo(destFile)) {
            this.list.reloadBackups(this.searchBox.getValue(), this.filterMode, this.showingTrash, this.isTreeView);
            this.updateStorageText();
        }
    }

    /**
     * Disables the action buttons, then extracts on a daemon thread; completion and failure are
     * both posted back through minecraft.execute, because widget state and screen changes belong
     * on the client thread.
     */
    private void startRestoreProcess(File backupFile, Button button) {
        this.isRestoring = true;
        button.setMessage(Component.translatable("text.bkups.gui.restoring_btn"));
        button.active = false;
        this.deleteButton.active = false;
        this.favoriteButton.active = false;
        Thread restoreThread = new Thread(() -> {
            try {
                performRestore(backupFile);
                this.minecraft.execute(() -> {
                    this.isRestoring = false;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                    updateButtonStatus();
                    if (!fromInGame) {
                        this.restorePerformed = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions carry no message, so the class name is shown instead.
                String errorMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                this.minecraft.execute(() -> {
                    this.isRestoring = false;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                    updateButtonStatus();
                    minecraft.gui.setScreen(new ConfirmScreen(b -> minecraft.gui.setScreen(this),
                            Component.translatable("text.bkups.gui.error_title"),
                            Component.translatable("text.bkups.gui.error_restore", errorMsg),
                            CommonComponents.GUI_OK, CommonComponents.GUI_OK));
                });
            }
        }, "bkups-restore-thread");
        restoreThread.setDaemon(true);
        restoreThread.start();
    }

    /**
     * Derives a free folder name under "saves" from the archive name. Example:
     * "[Fav][R2]_bk_MyWorld_Manual_" plus timestamp: "[Fav]" removed, R level 2, timestamp
     * removed, suffix "_Manual", type word, "[R2]_" and "bk_" stripped → base "MyWorld", folder
     * "[R2]_MyWorld_Manual".
     */
    private void performRestore(File backupFile) throws Exception {
        String filename = backupFile.getName().replace(".zip", "");
        filename = filename.replace("[Fav]", "");

        int rLevelInZip = 0;
        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) rLevelInZip = Integer.parseInt(m.group(1));
        // Archives without an "[Rn]_" tag start at R1.
        final int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        // Removes a trailing timestamp of the form _dddd-dd-dd_dd-dd-dd before the suffix checks.
        String baseName = filename.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");

        String suffix = "_Restored";
        // Suffix comes first from the end of the trimmed name, then from anywhere in the name;
        // names with no type word get "_Restored".
        if (baseName.endsWith("_Manual")) suffix = "_Manual";
        else if (baseName.endsWith("_Auto")) suffix = "_Auto";
        else if (baseName.endsWith("_Exit")) suffix = "_Exit";
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto")) suffix = "_Auto";
        else if (filename.contains("_Exit")) suffix = "_Exit";

        // Strips a trailing type word, optionally followed by "_" and digits, so it is not
        // repeated next to the new suffix.
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(this.minecraft.gameDirectory, "saves");

        // Raises the R number until no folder of that name exists, e.g. "[R2]_MyWorld_Manual"
        // taken → "[R3]_MyWorld_Manual"; existing worlds are never written into.
        int currentRCheck = targetR;
        File targetDir;
        do {
            String folderName = String.format("[R%d]_%s%s", currentRCheck, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) currentRCheck++; else break;
        } while (true);

        // Extraction runs first, then ZipUtils.fixWorldFolderStructure is applied to the new
        // folder.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());

        // Any session.lock in the extracted copy is removed; delete simply returns false when
        // there is none.
        File sessionLock = new File(targetDir, "session.lock");
        sessionLock.delete();
    }

    class BackupList extends ObjectSelectionList<BackupEntry> {
        public BackupList(Minecraft minecraft) {
            // Screen-wide list, 105 pixels shorter than the screen, starting at y 60, with
            // 36-pixel rows.
            super(minecraft, BackupSelectionScreen.this.width, BackupSelectionScreen.this.height - 105, 60, 36);
        }

        /**
         * Rebuilds all rows: collects matching zips from the chosen folders, then either groups
         * them under headers or lists them flat, newest first. Search is case-insensitive and an
         * empty string matches every zip. The "backups" folder is scanned even when the backup
         * root is missing, but never in trash view.
         */
        public void reloadBackups(String filterText, int typeFilter, boolean showTrash, boolean treeView) {
            this.clearEntries();
            File rootGameDir = this.minecraft.gameDirectory;
            String configPath = (BkupsMod.config != null) ? BkupsMod.config.backupPath : "bkups";
            File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
            File legacyRoot = new File(rootGameDir, "backups");
            List<File> found = new ArrayList<>();

            String lowerFilter = filterText.toLowerCase();
            String[] bkupsFolders = {"Manual", "Exit", "Auto"};

            if (bkupsRoot.exists()) {
                if (showTrash) {
                    addFilesFromDir(new File(bkupsRoot, "trash"), found, lowerFilter);
                } else {
                    for (String f : bkupsFolders) {
                        if (shouldCheck(f, typeFilter)) addFilesFromDir(new File(bkupsRoot, f), found, lowerFilter);
                    }
                }
            }

            if (!showTrash && shouldCheck("Legacy", typeFilter)) {
                addFilesFromDir(legacyRoot, found, lowerFilter);
            }

            if (treeView) {
                Map<String, List<File>> groups = new HashMap<>();
                for (File f : found) {
                    String rawName = f.getName().replace(".zip", "");
                    // Group keys come from BkupsMod.getCleanName, cached per raw name in the
                    // static map.
                    String cleanName = cleanNameCache.computeIfAbsent(rawName, BkupsMod::getCleanName);
                    groups.computeIfAbsent(cleanName, k -> new ArrayList<>()).add(f);
                }

                List<Map.Entry<String, List<File>>> sortedGroups = new ArrayList<>(groups.entrySet());
                // Groups are ordered by their newest file's modification time, newest group first.
                sortedGroups.sort((e1, e2) -> {
                    long max1 = e1.getValue().stream().mapToLong(File::lastModified).max().orElse(0);
                    long max2 = e2.getValue().stream().mapToLong(File::lastModified).max().orElse(0);
                    return Long.compare(max2, max1);
                });

                for (Map.Entry<String, List<File>> entry : sortedGroups) {
                    // A header row precedes each group, and its files follow newest first, drawn
                    // indented.
                    this.addEntry(new HeaderEntry(entry.getKey()));
                    entry.getValue().sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    for (File f : entry.getValue()) this.addEntry(new BackupEntry(f, true));
                }
            } else {
                found.sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                for (File f : found) this.addEntry(new BackupEntry(f, false));
            }
            // Scroll returns to the top after every rebuild, since the old offset may not fit the
            // new rows.
            this.setScrollAmount(0);
        }

        /**
         * Mode 0 accepts every folder type; modes 1–4 accept only Manual, Auto, Exit or Legacy in
         * that order.
         */
        private boolean shouldCheck(String type, int filter) {
            if (filter == 0) return true;
            if (filter == 1 && type.equals("Manual")) return true;
            if (filter == 2 && type.equals("Auto")) return true;
            if (filter == 3 && type.equals("Exit")) return true;
            if (filter == 4 && type.equals("Legacy")) return true;
            return false;
        }

        private void addFilesFromDir(File dir, List<File> list, String filter) {
            if (dir.exists()) {
                // Matching uses the whole filename including prefix and extension, so searching
                // "fav" also finds every "[Fav]" archive.
                File[] files = dir.listFiles((d, name) -> name.endsWith(".zip") && name.toLowerCase().contains(filter));
                if (files != null) Collections.addAll(list, files);
            }
        }

        @Override
        public int getRowWidth() { return 300; }

        /**
         * Scrollbar sits 160 pixels right of center, just past the 300-wide rows.
         */
        protected int getScrollbarPosition() { return this.width / 2 + 160; }
    }

    /**
     * A header row with a null file and blank text lines; clicks return false, so clicking a
     * header does not select it.
     */
    class HeaderEntry extends BackupEntry {
        private final String headerName;
        public HeaderEntry(String name) {
            super(null, false);
            this.headerName = name;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
            int top = this.getContentY();
            int left = this.getContentX();
            int width = this.getContentWidth();
            int height = this.getContentHeight();
            graphics.fill(left, top + 2, left + width, top + height - 2, 0x44000000);
            // Text is vertically centered for an 8-pixel font: (height - 8) / 2 below the content
            // top.
            graphics.centeredText(Minecraft.getInstance().font, Component.literal(headerName).withStyle(s -> s.withBold(true)), left + width / 2, top + (height - 8) / 2, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean consumed) { return false; }
    }

    /**
     * All displayed text is built once in the constructor, so changes on disk show only after
     * reloadBackups creates new entries.
     */
    class BackupEntry extends ObjectSelectionList.Entry<BackupEntry> {
        final File file;
        private final String line1;
        private String line2;
        private final int color;
        private long lastClickTime;
        private Identifier icon;
        private final boolean indented;

        public BackupEntry(File file, boolean indented) {
            this.file = file;
            this.indented = indented;

            // Only header rows pass a null file; they skip icon loading and name parsing.
            if (this.file == null) {
                this.line1 = ""; this.line2 = ""; this.color = 0; return;
            }

            // Cache hits avoid opening the archive again; a miss calls loadIcon, which fills the
            // cache.
            if (iconCache.containsKey(this.file.getAbsolutePath())) this.icon = iconCache.get(this.file.getAbsolutePath());
            else loadIcon();

            String typeLabel = Component.translatable("text.bkups.type.unknown").getString();
            String parentName = file.getParentFile().getName();
            // Type label and color come from the parent folder; any other folder, such as the
            // legacy "backups" one, shows as LEGACY.
            if (parentName.equals("trash")) { typeLabel = "TRASH"; this.color = 0xFFAA0000; }
            else if (parentName.equals("Manual")) { typeLabel = "MANUAL"; this.color = 0xFF55FF55; }
            else if (parentName.equals("Exit")) { typeLabel = "EXIT"; this.color = 0xFFFF5555; }
            else if (parentName.equals("Auto")) { typeLabel = "AUTO"; this.color = 0xFF55FFFF; }
            else { typeLabel = "LEGACY"; this.color = 0xFFAAAAAA; }

            // The shown date is the file's modification time, not the timestamp in its name.
            String dateStr = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(file.lastModified()));
            String rawName = file.getName().replace(".zip", "");
            boolean isFav = rawName.startsWith("[Fav]");
            String nameForParsing = rawName.replace("[Fav]", "");

            long sizeBytes = file.length();
            String sizeStr = formatSize(sizeBytes);

            // Strips timestamp, trailing type word and "[Rn]_" tag for display; unlike
            // performRestore, a leading "bk_" is kept.
            String cleanName = nameForParsing.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
            cleanName = cleanName.replaceAll("_(Manual|Auto|Exit)$", "");
            cleanName = cleanName.replaceAll("^\\[R\\d+\\]_", "");

            // Favorites get a star in gold (§6), with §r resetting the style before the name.
            this.line1 = (isFav ? "\u00a76\u2b50\u00a7r " : "") + cleanName;
            this.line2 = String.format("[%s] %s - %s", typeLabel, dateStr, sizeStr);

            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(nameForParsing);
            // An R level in the name is appended to the second line, e.g. " | R2".
            if (m.find()) this.line2 += " | R" + m.group(1);
        }

        /**
         * Thresholds at 1 GiB and 1 MiB: 1572864 bytes → "1.5 MB"; under 1024 bytes prints "0 KB"
         * because KB uses integer division.
         */
        private String formatSize(long bytes) {
            if (bytes >= 1024*1024*1024) {
                double sizeGB = bytes / (1024.0*1024.0*1024.0);
                return String.format("%.2f GB", sizeGB);
            } else if (bytes >= 1024*1024) {
                double sizeMB = bytes / (1024.0*1024.0);
                return String.format("%.1f MB", sizeMB);
            } else {
                long sizeKB = bytes / 1024;
                return String.format("%d KB", sizeKB);
            }
        }

        /**
         * Reads icon.png from the archive into a texture registered under an id built from the
         * filename's hash, and records it in both caches. If the entry is absent or any step
         * throws, the default icon is cached for this path.
         */
        private void loadIcon() {
            try {
                try (ZipFile zip = new ZipFile(this.file)) {
                    ZipEntry entry = zip.getEntry("icon.png");
                    if (entry != null) {
                        try (InputStream is = zip.getInputStream(entry)) {
                            NativeImage image = NativeImage.read(is);
                            DynamicTexture texture = new DynamicTexture(() -> "bkups_list_icon", image);
                            Identifier location = Identifier.withDefaultNamespace("backupicon/" + this.file.getName().hashCode());
                            Minecraft.getInstance().getTextureManager().register(location, texture);
                            this.icon = location;
                            iconCache.put(this.file.getAbsolutePath(), location);
                            textureCache.put(this.file.getAbsolutePath(), texture);
                        }
                        // Only reached after a successful load; a read failure jumps to the catch
                        // and falls through to the default icon.
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
            // No icon in the archive or it could not be read
            this.icon = DEFAULT_ICON;
            iconCache.put(this.file.getAbsolutePath(), DEFAULT_ICON);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
            if (this.file == null) return;
            int top = this.getContentY();
            int left = this.getContentX();
            // Tree-view rows shift 20 pixels right; text starts 35 pixels after the 32-pixel icon.
            int xOffset = this.indented ? 20 : 0;
            Identifier iconToDraw = (this.icon != null) ? this.icon : DEFAULT_ICON;
            graphics.blit(RenderPipelines.GUI_TEXTURED, iconToDraw, left + xOffset, top, 0.0F, 0.0F, 32, 32, 32, 32);
            graphics.text(Minecraft.getInstance().font, this.line1, left + xOffset + 35, top + 2, 0xFFFFFFFF);
            graphics.text(Minecraft.getInstance().font, this.line2, left + xOffset + 35, top + 14, this.color);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
            // Each click selects the row and refreshes buttons. A second click within 250 ms opens
            // BackupDetailScreen, or recovers the file in trash view; nothing opens while a
            // restore is running.
            if (this.file == null) return false;
            BackupSelectionScreen.this.list.setSelected(this);
            BackupSelectionScreen.this.updateButtonStatus();
            // lastClickTime starts at 0, so a row's first click is never taken as a double click.
            if (System.currentTimeMillis() - this.lastClickTime < 250L) {
                if (!BackupSelectionScreen.this.isRestoring) {
                    if (BackupSelectionScreen.this.showingTrash) BackupSelectionScreen.this.recoverFile(this.file);
                    else BackupSelectionScreen.this.minecraft.gui.setScreen(new BackupDetailScreen(BackupSelectionScreen.this, this.file));
                }
                return true;
            }
            // Only single clicks update the timestamp; the double-click branch returns before this
            // line.
            this.lastClickTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public Component getNarration() { return Component.literal(this.line1); }
    }
}
