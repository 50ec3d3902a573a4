/*
 * Lists world folders in saves/ as a scrolling list, newest LastPlayed first. Each WorldEntry
 * reads its name and time from level.dat and its icon from icon.png. Typing in the search box, or
 * deleting a world, rebuilds the list through WorldList.reload. Selecting an entry enables Play,
 * Delete and Edit, and Play or a double-click calls enterWorld. While the screen is open, the menu
 * blur option is forced to 0; onClose and enterWorld restore the captured value. Icon textures are
 * cached by absolute path in iconCache so reloads reuse them, and they are closed when the screen
 * is left.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Bkups – World Switcher Screen
 * <p>
 * Lists all worlds under saves/ except the one currently open, optionally
 * narrowed by a folder filter and a search box.
 * <p>
 * When a save-and-quit action is given, entering a world sets
 * pendingWorldToLoad to the folder name (levelId) of the destination save
 * and runs that action; otherwise the world is opened directly.
 */
public class WorldSwitcherScreen extends Screen {

    /**
     * Set to the folder name of the destination world when a switch is requested; null otherwise.
     */
    public static volatile String pendingWorldToLoad = null;

    // ── Fields ────────────────────────────────────────────────────────────────

    private final Screen parent;
    /**
     * Null means every world folder is eligible.
     */
    private final Predicate<File> worldFilter;
    /**
     * Null means enterWorld opens the world directly instead of recording it and quitting.
     */
    private final Runnable saveQuitAction;

    private WorldList worldList;
    private Button playBtn;
    private Button deleteBtn;
    private Button editBtn;
    private EditBox searchBox;
    /**
     * Blur setting captured on the first init and restored when the screen is left.
     */
    private int originalBlur;
    private boolean blurCaptured = false;
    /**
     * Keyed by absolute folder path; reused across reloads so each folder's icon is decoded once
     * per screen session, and emptied by cleanupTextures.
     */
    private final Map<String, FaviconTexture> iconCache = new HashMap<>();

    private static final Identifier DEFAULT_ICON =
        Identifier.withDefaultNamespace("textures/misc/unknown_server.png");

    // ── Constructor ───────────────────────────────────────────────────────────

    public WorldSwitcherScreen(
        final Screen parent,
        final Predicate<File> filter,
        final Component title,
        final Runnable saveQuitAction
    ) {
        super(title);
        this.parent = parent;
        this.worldFilter = filter;
        this.saveQuitAction = saveQuitAction;
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    // ── init ─────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // init runs again after resizing or returning from a sub-screen; keep the first value
        if (!this.blurCaptured) {
            this.originalBlur = this.minecraft.options.menuBackgroundBlurriness().get();
            this.blurCaptured = true;
        }
        // Forced to 0 on every init, including re-inits after resizing.
        this.minecraft.options.menuBackgroundBlurriness().set(0);

        final int cx = this.width / 2;

        this.searchBox = new EditBox(
            this.font, cx - 95, 30, 190, 20,
            Component.translatable("text.bkups.gui.search")
        );
        // Rebuilds the list on each text change; guarded because the box is created before the
        // list.
        this.searchBox.setResponder(text -> {
            if (this.worldList != null) this.worldList.reload(text);
        });
        this.addRenderableWidget(this.searchBox);

        this.worldList = new WorldList(this.minecraft);
        // Registered for input only, not as renderable, because extractRenderState draws it inside
        // a scissor.
        this.addWidget(this.worldList);

        this.playBtn = this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.world_switcher.play"), b -> {
                if (this.worldList.getSelected() != null)
                    this.enterWorld(this.worldList.getSelected());
            }).bounds(cx - 155, this.height - 32, 80, 20).build()
        );
        // Starts disabled until updateButtons sees a selection.
        this.playBtn.active = false;

        this.deleteBtn = this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.gui.delete"), b -> {
                if (this.worldList.getSelected() != null)
                    this.confirmDelete(this.worldList.getSelected());
            }).bounds(cx - 70, this.height - 32, 60, 20).build()
        );
        this.deleteBtn.active = false;

        // Edit button
        this.editBtn = this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.world_switcher.edit"), b -> {
                if (this.worldList.getSelected() != null) {
                    final WorldEntry sel = this.worldList.getSelected();
                    // Passes this screen as parent, so leaving the edit screen re-runs init and
                    // reloads the list with any new name.
                    this.minecraft.gui.setScreen(new EditWorldScreen(this, sel.folder, sel.displayName));
                }
            }).bounds(cx - 5, this.height - 32, 60, 20).build()
        );
        this.editBtn.active = false;

        this.addRenderableWidget(
            Button.builder(Component.translatable("text.bkups.gui.back"), b -> this.onClose())
                .bounds(cx + 60, this.height - 32, 100, 20).build()
        );

        this.worldList.reload(this.searchBox.getValue());
    }

    void updateButtons() {
        // Null checks allow calls before init has created the widgets.
        final boolean has = this.worldList != null && this.worldList.getSelected() != null;
        if (this.playBtn != null) this.playBtn.active = has;
        if (this.deleteBtn != null) this.deleteBtn.active = has;
        if (this.editBtn != null) this.editBtn.active = has;
    }

    // ── Enter a world ────────────────────────────────────────────────────────

    void enterWorld(final WorldEntry entry) {
        // The folder name, not the display name, identifies the save for loading.
        final String levelId = entry.folder.getName();

        BkupsMod.LOGGER.info(
            "[Bkups] enterWorld " + levelId + " hasSaveQuit=" + (this.saveQuitAction != null)
                + " isSingleplayer=" + this.minecraft.hasSingleplayerServer());

        // Textures and blur are restored here because this path leaves the screen without going
        // through onClose.
        this.cleanupTextures();
        this.minecraft.options.menuBackgroundBlurriness().set(this.originalBlur);

        if (this.saveQuitAction != null) {
            // Remember the destination before the save-and-quit action runs
            pendingWorldToLoad = levelId;
            // The field is static and volatile, so the value is visible after the action runs or
            // from another thread.
            BkupsMod.LOGGER.info(
                "[Bkups] pendingWorldToLoad set to " + levelId + " running saveQuitAction");
            try {
                this.saveQuitAction.run();
            } catch (final Exception e) {
                BkupsMod.LOGGER.error("[Bkups] saveQuitAction failed", e);
                // On failure the game disconnects through the saving screen, and
                // pendingWorldToLoad stays set.
                this.minecraft.disconnectWithSavingScreen();
            }
            BkupsMod.LOGGER.info(
                "[Bkups] after saveQuitAction hasSingleplayer=" + this.minecraft.hasSingleplayerServer()
                    + " isLocalServer=" + this.minecraft.isLocalServer());
        } else {
            // No save-and-quit action: open the selected world directly
            this.minecraft.createWorldOpenFlows().openWorld(
                levelId,
                () -> this.minecraft.gui.setScreen(new TitleScreen())
            );
        }
    }

    // ── Delete ────────────────────────────────────────────────────────────────

    private void confirmDelete(final WorldEntry entry) {
        // Either answer returns to this screen, which re-runs init.
        this.minecraft.gui.setScreen(new ConfirmScreen(
            confirmed -> {
                if (confirmed) {
                    this.deleteDirectory(entry.folder);
                    // Reloads with the current search text so the filter stays applied after
                    // deletion.
                    this.worldList.reload(this.searchBox != null ? this.searchBox.getValue() : "");
                    this.updateButtons();
                }
                this.minecraft.gui.setScreen(this);
            },
            Component.translatable("text.bkups.world_switcher.confirm_delete"),
            Component.translatable("text.bkups.world_switcher.confirm_delete_desc", entry.displayName),
            CommonComponents.GUI_YES,
            CommonComponents.GUI_NO
        ));
    }

    /**
     * Depth-first: each child is deleted before its parent, because a non-empty directory cannot
     * be removed; if listFiles returns null, only dir.delete is tried.
     */
    private void deleteDirectory(final File dir) {
        final File[] files = dir.listFiles();
        if (files != null)
            for (final File f : files) if (f.isDirectory()) this.deleteDirectory(f); else f.delete();
        dir.delete();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onClose() {
        this.cleanupTextures();
        this.minecraft.options.menuBackgroundBlurriness().set(this.originalBlur);
        this.minecraft.gui.setScreen(this.parent);
    }

    private void cleanupTextures() {
        // Closes every cached texture, including ones shared by several entries through the cache.
        for (final FaviconTexture tex : this.iconCache.values()) tex.close();
        this.iconCache.clear();
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        // Background is filled in extractRenderState
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        // Opaque fill replaces the background that extractBackground leaves undrawn.
        g.fill(0, 0, this.width, this.height, 0xFF1A1A1A);

        // Scissor the list to clip entries during scroll
        g.enableScissor(0, 55, this.width, this.height - 40);
        // Rows scrolled outside y 55 to height - 40 are clipped.
        this.worldList.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
        g.disableScissor();

        // Border lines at top and bottom of the list
        g.fill(0, 54, this.width, 55, 0xFF2D2D2D);
        // One-pixel lines framing the list area, at y 54 and height - 40.
        g.fill(0, this.height - 40, this.width, this.height - 39, 0xFF2D2D2D);

        g.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        // Draws the search box and buttons; the list is not renderable, so it is drawn only once.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // WorldList
    // ══════════════════════════════════════════════════════════════════════════

    class WorldList extends ObjectSelectionList<WorldEntry> {

        // List starts at y=55 with 36px rows
        WorldList(final Minecraft mc) {
            // Width is the full screen, height is height - 105 starting at y 55 with 36 px rows;
            // e.g. screen height 240 gives a list from 55 to 190.
            super(mc, WorldSwitcherScreen.this.width,
                WorldSwitcherScreen.this.height - 105, 55, 36);
        }

        void reload(final String filter) {
            // Old entries are dropped, but their textures stay in iconCache for reuse.
            this.clearEntries();

            final File savesDir = new File(WorldSwitcherScreen.this.minecraft.gameDirectory, "saves");
            final File[] folders = savesDir.listFiles(File::isDirectory);
            // A missing or unreadable saves folder leaves the list empty.
            if (folders == null) return;

            // Resolve the current open world so we can exclude it
            Path currentWorldPath = null;
            if (WorldSwitcherScreen.this.minecraft.hasSingleplayerServer()) {
                try {
                    // Any failure resolving the running world's path leaves currentWorldPath null,
                    // so no world is excluded.
                    currentWorldPath = Objects.requireNonNull(WorldSwitcherScreen.this.minecraft
                        .getSingleplayerServer()).getWorldPath(LevelResource.ROOT)
                        .toAbsolutePath().normalize();
                } catch (final Exception ignored) {
                }
            }

            final List<WorldEntry> worlds = new ArrayList<>();

            for (final File folder : folders) {
                // Folders without level.dat are not treated as worlds.
                if (!new File(folder, "level.dat").exists()) continue;

                // Always skip the world we're currently in
                if (currentWorldPath != null &&
                    folder.toPath().toAbsolutePath().normalize().equals(currentWorldPath))
                    continue;

                // Apply optional folder filter
                if (WorldSwitcherScreen.this.worldFilter != null &&
                    !WorldSwitcherScreen.this.worldFilter.test(folder))
                    continue;

                // Built before the search test because matching needs the name from level.dat, so
                // every folder passing the filters is read on each keystroke.
                final WorldEntry entry = new WorldEntry(folder);

                // Case-insensitive substring match on display or folder name, e.g. "sur" matches
                // "Survival" or folder "my_survival".
                final String lf = filter.toLowerCase();
                if (!lf.isEmpty() &&
                    !entry.displayName.toLowerCase().contains(lf) &&
                    !entry.folder.getName().toLowerCase().contains(lf))
                    continue;

                worlds.add(entry);
            }

            // Descending by LastPlayed; entries without one (0) sort last.
            worlds.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
            for (final WorldEntry e : worlds) this.addEntry(e);

            // Resets scrolling so a shorter result list is not left scrolled past its end.
            this.setScrollAmount(0);
        }

        protected int getScrollbarPosition() {
            // Just right of the 300 px row, which spans 150 px either side of centre.
            return this.width / 2 + 160;
        }

        @Override
        public int getRowWidth() {
            return 300;
        }
    }

    // ── Entry ──────────────────────────────────────────────────────────────

    class WorldEntry extends ObjectSelectionList.Entry<WorldEntry> {

        final File folder;
        String displayName;
        /**
         * Epoch milliseconds from Data.LastPlayed, or 0 when missing or unreadable.
         */
        long lastPlayed;
        private FaviconTexture favicon;
        /**
         * Per entry, so clicks on different rows never combine into a double-click.
         */
        private long lastClickTime;

        WorldEntry(final File folder) {
            this.folder = folder;
            this.displayName = folder.getName();
            // A fresh texture per entry; loadIcon closes it and swaps in the cached one when the
            // folder is already cached.
            this.favicon = FaviconTexture.forWorld(
                Minecraft.getInstance().getTextureManager(), folder.getName());
            this.loadLevelData();
            this.loadIcon();
        }

        private void loadLevelData() {
            final File levelDat = new File(this.folder, "level.dat");
            if (!levelDat.exists()) return;
            try (final FileInputStream fis = new FileInputStream(levelDat)) {
                final CompoundTag root = NbtIo.readCompressed(
                    fis, NbtAccounter.unlimitedHeap());
                final CompoundTag data = root.getCompoundOrEmpty("Data");
                final String name = data.getStringOr("LevelName", "");
                // An empty or absent LevelName keeps the folder name as the display name.
                if (!name.isEmpty()) this.displayName = name;
                this.lastPlayed = data.getLongOr("LastPlayed", 0L);
            } catch (final Exception ignored) {
            }
        }

        private void loadIcon() {
            final String key = this.folder.getAbsolutePath();
            // Reuses the cached texture and closes the one just created, so only one texture
            // exists per folder.
            if (WorldSwitcherScreen.this.iconCache.containsKey(key)) {
                this.favicon.close();
                this.favicon = WorldSwitcherScreen.this.iconCache.get(key);
                return;
            }
            final File iconFile = new File(this.folder, "icon.png");
            if (iconFile.exists()) {
                try (final InputStream is = new FileInputStream(iconFile)) {
                    NativeImage image = NativeImage.read(is);
                    // Icons of any other size are scaled into a new 64x64 RGBA image, e.g. 128x128
                    // is shrunk to half.
                    if (image.getWidth() != 64 || image.getHeight() != 64) {
                        final NativeImage resized = new NativeImage(
                            NativeImage.Format.RGBA, 64, 64, false);
                        image.resizeSubRectTo(0, 0, image.getWidth(), image.getHeight(), resized);
                        image.close();
                        image = resized;
                    }
                    // Uploads the 64x64 image, which is then closed below.
                    this.favicon.upload(image);
                    image.close();
                } catch (final Exception ignored) {
                    // An unreadable or invalid icon leaves the texture cleared.
                    this.favicon.clear();
                }
            } else {
                this.favicon.clear();
            }
            // Cached even when cleared, so a missing icon is not looked up again on later reloads.
            WorldSwitcherScreen.this.iconCache.put(key, this.favicon);
        }

        @Override
        public void extractContent(
            final GuiGraphicsExtractor g,
            final int mouseX, final int mouseY,
            final boolean hovering, final float partialTick
        ) {
            final int top = this.getContentY();
            final int left = this.getContentX();

            // Uses DEFAULT_ICON only when favicon is null.
            final Identifier tex = this.favicon != null
                ? this.favicon.textureLocation()
                : DEFAULT_ICON;

            // Draws the whole texture scaled to 32x32, offset 2 px down inside the 36 px row.
            g.blit(RenderPipelines.GUI_TEXTURED, tex, left, top + 2,
                0.0F, 0.0F, 32, 32, 32, 32);

            // Three text lines at top + 4, 14 and 24: display name, grey folder name, then
            // last-played time.
            g.text(Minecraft.getInstance().font, this.displayName,
                left + 36, top + 4, 0xFFFFFFFF);

            g.text(Minecraft.getInstance().font,
                Component.literal(this.folder.getName())
                    .withStyle(s -> s.withColor(0x888888)),
                left + 36, top + 14, 0xFFFFFFFF);

            // Worlds with no LastPlayed get no date line.
            if (this.lastPlayed > 0) {
                final String date = new SimpleDateFormat("dd/MM/yy HH:mm")
                    .format(new Date(this.lastPlayed));
                g.text(Minecraft.getInstance().font, date,
                    left + 36, top + 24, 0xFF666666);
            }
        }

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean consumed) {
            // Any click selects this row and refreshes button states before the double-click
            // check.
            WorldSwitcherScreen.this.worldList.setSelected(this);
            WorldSwitcherScreen.this.updateButtons();
            // Double click within 250 ms enters the world
            if (System.currentTimeMillis() - this.lastClickTime < 250)
                WorldSwitcherScreen.this.enterWorld(this);
            this.lastClickTime = System.currentTimeMillis();
            // Always consumes the click.
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.literal(this.displayName);
        }
    }
}
