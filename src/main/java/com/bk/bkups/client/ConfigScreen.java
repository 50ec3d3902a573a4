/*
 * Edits the mod's backup settings in a fixed 260x200 panel centred on the screen, and writes them
 * to the shared BkupsMod.config only on save. The constructor copies the trash flag and storage
 * type into fields, and init copies the folder and limit into text boxes, so the toggle buttons
 * and typing change only this screen's copies. Save checks the two boxes, stores all four values,
 * saves the config and returns to the parent screen. On a bad value it stays open, with an error
 * message that the render pass draws under the panel.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Bkups – Config Screen
 * <p>
 * Opened by the open-config key and the ⚙ button of the backup list.
 * Shows and changes the backup folder, the trash, the storage type and its limit.
 */
public class ConfigScreen extends Screen {

    private final Screen parent;
    /**
     * Only picks the panel fill: true draws it partly transparent, false draws it opaque.
     */
    private final boolean fromInGame;
    private EditBox pathBox;
    private EditBox limitBox;
    private boolean trashEnabled;
    private String storageType;
    /**
     * Set by a failed save and never cleared while this screen is open, so it is drawn on every
     * later frame.
     */
    private String errorMessage = null;

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 200;

    public ConfigScreen(final Screen parent) {
        this(parent, false);
    }

    public ConfigScreen(final Screen parent, final boolean fromInGame) {
        super(Component.translatable("text.bkups.config.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
        this.trashEnabled = BkupsMod.config.trashEnabled;
        this.storageType = BkupsMod.config.storageType;
    }

    @Override
    protected void init() {
        // Same formula as in extractRenderState, so the widgets and the drawn panel line up; a
        // 640x360 screen gives left 190 and top 80.
        final int panelLeft = this.width / 2 - PANEL_W / 2;
        final int panelTop = (this.height - PANEL_H) / 2;
        final int contentX = panelLeft + 10;
        final int contentW = PANEL_W - 20;
        // Starting 34 px down leaves room for the title at +10 and for the folder label, which is
        // drawn 10 px above its box.
        int y = panelTop + 34;

        // Backup folder, relative to the game folder or absolute
        this.pathBox = new EditBox(this.font, contentX, y, contentW, 20, Component.translatable("text.bkups.config.backup_path"));
        this.pathBox.setMaxLength(256);
        this.pathBox.setValue(BkupsMod.config.backupPath);
        this.addRenderableWidget(this.pathBox);
        y += 36;

        // Storage limit, in GB or in backups
        this.limitBox = new EditBox(this.font, contentX, y, contentW / 2 - 2, 20, Component.translatable("text.bkups.config.storage_limit"));
        // Nine characters cap an all-digit value at 999999999, below Integer.MAX_VALUE, so
        // parseInt in save cannot overflow.
        this.limitBox.setMaxLength(9);
        this.limitBox.setValue(String.valueOf(BkupsMod.config.storageLimit));
        this.addRenderableWidget(this.limitBox);

        this.addRenderableWidget(Button.builder(this.getTypeText(), b -> {
            // Any value but gb, ignoring case, counts as BK, so a press turns gb into bk and
            // anything else into gb.
            this.storageType = this.storageType.equalsIgnoreCase("gb") ? "bk" : "gb";
            b.setMessage(this.getTypeText());
        }).bounds(contentX + contentW / 2 + 2, y, contentW / 2 - 2, 20).build());
        y += 26;

        // Trash on/off
        this.addRenderableWidget(Button.builder(this.getTrashText(), b -> {
            this.trashEnabled = !this.trashEnabled;
            b.setMessage(this.getTrashText());
        }).bounds(contentX, y, contentW, 20).build());
        y += 30;

        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.config.save"), b -> this.save())
            .bounds(contentX, y, contentW / 2 - 2, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.back"), b -> this.onClose())
            .bounds(contentX + contentW / 2 + 2, y, contentW / 2 - 2, 20).build());
    }

    private Component getTypeText() {
        return Component.translatable("text.bkups.config.storage_type", this.storageType.equalsIgnoreCase("gb") ? "GB" : "BK");
    }

    private Component getTrashText() {
        return Component.translatable("text.bkups.config.trash",
            Component.translatable(this.trashEnabled ? "text.bkups.config.on" : "text.bkups.config.off"));
    }

    // An empty folder or a limit that is not a whole number is not saved.
    private void save() {
        final String path = this.pathBox.getValue().trim();
        final String limit = this.limitBox.getValue().trim();
        if (path.isEmpty()) {
            this.errorMessage = Component.translatable("text.bkups.config.error_path").getString();
            return;
        }
        // Only ASCII digits pass, so an empty box, signs and decimals are refused; leading zeros
        // pass, so 007 stores 7.
        if (!limit.matches("\\d+")) {
            this.errorMessage = Component.translatable("text.bkups.config.error_limit").getString();
            return;
        }
        BkupsMod.config.backupPath = path;
        BkupsMod.config.storageLimit = Integer.parseInt(limit);
        BkupsMod.config.storageType = this.storageType;
        BkupsMod.config.trashEnabled = this.trashEnabled;
        BkupsMod.config.save();
        this.onClose();
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        this.extractBackground(g, mouseX, mouseY, partialTick);

        final int panelLeft = this.width / 2 - PANEL_W / 2;
        final int panelTop = (this.height - PANEL_H) / 2;

        // Over a running world the panel lets it show through
        g.fill(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + PANEL_H, this.fromInGame ? 0xD0_10_10_10 : 0xFF_10_10_10);
        g.outline(panelLeft, panelTop, PANEL_W, PANEL_H, 0xFF_66_66_66);

        g.centeredText(this.font, this.title, this.width / 2, panelTop + 10, 0xFFFFFFFF);
        g.text(this.font, this.pathBox.getMessage(), panelLeft + 10, this.pathBox.getY() - 10, 0xFFAAAAAA);
        g.text(this.font, this.limitBox.getMessage(), panelLeft + 10, this.limitBox.getY() - 10, 0xFFAAAAAA);

        if (this.errorMessage != null) {
            g.centeredText(this.font, this.errorMessage, this.width / 2, panelTop + PANEL_H + 6, 0xFFFF5555);
        }

        // Called last so the widgets are drawn over the panel fill rather than under it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Writes nothing, so Back and Escape leave the config unchanged and drop any edits made
        // here.
        this.minecraft.gui.setScreen(this.parent);
    }
}
