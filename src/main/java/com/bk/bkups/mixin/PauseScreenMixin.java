package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.WorldSwitcherScreen;

import java.util.Objects;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.storage.LevelResource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin extends Screen {
    @Shadow
    @Final
    private Button disconnectButton;

    private Button bkupsSaveAndQuitButton = null;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        // Locate the "Return to Game" button so our buttons can be positioned relative to it.
        Button returnButton = null;
        // No break here, so if several buttons carry this key, the last one wins.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button b && b.getMessage().getContents() instanceof TranslatableContents tc && tc.getKey().equals("menu.returnToGame")) {
                returnButton = b;
            }
        }

        // Keep a reference to the vanilla disconnect button for the world switcher callback.
        this.bkupsSaveAndQuitButton = this.disconnectButton;

        // Admins on a server get the same controls as a singleplayer host; everyone else sees the
        // buttons disabled.
        boolean hasPerms = this.minecraft.hasSingleplayerServer() || BkupsModClient.isAdmin;
        boolean isSingleplayer = this.minecraft.hasSingleplayerServer();

        // Layout-cycle button: 🔃 at the very bottom-left for users with permissions
        if (hasPerms) {
            this.addRenderableWidget(Button.builder(Component.literal("🔃"), b -> {
                if (BkupsMod.config != null) {
                    int maxLayouts = 3;
                    // Cycles 0 → 1 → 2 → 0; rebuildWidgets reruns init so the new layout applies
                    // at once.
                    BkupsMod.config.pauseButtonLayout = (BkupsMod.config.pauseButtonLayout + 1) % maxLayouts;
                    BkupsMod.config.save();
                    this.rebuildWidgets();
                }
            }).bounds(5, this.height - 25, 20, 20).build());
        }

        // Anchor to the Return to Game button, falling back to vanilla's default position.
        int y = returnButton != null ? returnButton.getY() : this.height / 4 + 24 - 16;
        // Without the anchor, these defaults match the vanilla centered 200-wide button, e.g.
        // width 400 gives retX 100.
        int retX = returnButton != null ? returnButton.getX() : this.width / 2 - 100;
        int retW = returnButton != null ? returnButton.getWidth() : 200;
        // Side buttons are 20 wide with a 4px gap, so with retX 100 and retW 200: xRight 304,
        // xLeft 76, xLeft2 52.
        int xRight = retX + retW + 4;
        int xLeft = retX - 24;
        int xLeft2 = retX - 48;
        int xRight2 = xRight + 24;

        int quickX = xRight, quickY = y + 24, menuX = xLeft, menuY = y, worldX = xLeft2, worldY = y;

        // Compute quickX, quickY, menuX, menuY, worldX, worldY based on layout and game type
        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;
        // Any layout value other than 1 or 2, including one saved out of range, falls to the
        // default case.
        if (isSingleplayer) {
            switch (layout) {
                case 1 -> { // Menu and Quick stacked right, World left
                    menuX = xRight;     menuY = y;
                    quickX = xRight;    quickY = y + 24;
                    worldX = xLeft;     worldY = y;
                }
                case 2 -> { // Menu and Quick stacked left, World right
                    menuX = xLeft;      menuY = y;
                    quickX = xLeft;     quickY = y + 24;
                    worldX = xRight;    worldY = y;
                }
                default -> { // All on the left
                    menuX = xLeft;      menuY = y;
                    quickX = xLeft;     quickY = y + 24;
                    worldX = xLeft2;    worldY = y;
                }
            }
        } else {
            // Multiplayer layouts: worldX/worldY are unused, only Menu and Quick are placed.
            switch (layout) {
                case 1 -> { // Menu right, Quick left
                    menuX = xRight;     menuY = y;
                    quickX = xLeft;     quickY = y;
                }
                case 2 -> { // Stacked left
                    menuX = xLeft;      menuY = y;
                    quickX = xLeft;     quickY = y + 24;
                }
                default -> { // Stacked right
                    menuX = xRight;     menuY = y;
                    quickX = xRight;    quickY = y + 24;
                }
            }
            // Multiplayer adds no world switcher button, so these positions are never used.
            worldX = 0;
            worldY = 0;
        }

        final Tooltip noPermsTooltip = Tooltip.create(Component.translatable("text.bkups.tooltip.no_admin"));

        // Main Bkups Menu button
        Button menuBtn = Button.builder(Component.translatable("text.bkups.gui.menu_button"), b -> {
            this.minecraft.gui.setScreen(new BackupSelectionScreen(this, true));
        }).bounds(menuX, menuY, 20, 20).build();
        // Buttons stay visible but inactive without permission, with a tooltip explaining why.
        menuBtn.active = hasPerms;
        if (!hasPerms) menuBtn.setTooltip(noPermsTooltip);
        this.addRenderableWidget(menuBtn);

        // Quick Backup 💾 button
        Button quickBtn = Button.builder(Component.translatable("text.bkups.gui.quick_bk_button"), b -> {
            // The player can be null while no world is loaded, so the command is only sent when
            // one exists.
            if (this.minecraft.player != null) {
                this.minecraft.player.connection.sendCommand("bk");
            }
        }).bounds(quickX, quickY, 20, 20).build();
        quickBtn.active = hasPerms;
        if (!hasPerms) {
            quickBtn.setTooltip(noPermsTooltip);
        } else {
            quickBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.tooltip.quick_backup")));
        }
        this.addRenderableWidget(quickBtn);

        if (isSingleplayer) {
            // World Switcher button; its screen calls triggerSaveAndQuit to leave the current world.
            Button worldSwitchBtn = this.addRenderableWidget(Button.builder(Component.literal("🍔"), b -> {
                // The switcher receives a callback so it can leave the current world before
                // opening another one.
                this.minecraft.gui.setScreen(new WorldSwitcherScreen(this, null, Component.translatable("text.bkups.world_switcher.title"), () -> triggerSaveAndQuit(this.bkupsSaveAndQuitButton)));
            }).bounds(worldX, worldY, 20, 20).build());

            worldSwitchBtn.setTooltip(Tooltip.create(Component.translatable("text.bkups.world_switcher.tooltip_all")));
        }

    }

    // Disconnects from the current world with the default quit message.
    private void triggerSaveAndQuit(Button sqBtn) {
        BkupsMod.LOGGER.info("[Bkups] triggerSaveAndQuit disconnectFromWorld");
        this.minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
    }

    // Returns the folder name (leaf) of the currently loaded world, e.g. "My World2 (2)".
    private String getCurrentWorldFolderName() {
        // Returns "" when there is no singleplayer server or the world path has no file name,
        // instead of throwing.
        try {
            return Objects.requireNonNull(this.minecraft.getSingleplayerServer())
                    .getWorldPath(LevelResource.ROOT)
                    .getFileName().toString();
        } catch (Exception e) {
            return "";
        }
    }
}
