/*
 * Shows the details of one backup ZIP and offers restore, delete and back actions for it. init
 * adds the three buttons and, only while dataLoaded is false, starts a background loader that
 * reads icon.png, level.dat and the entry list from the ZIP into the display fields. Once that
 * finishes, dataLoaded is set on the client thread and rendering switches from the loading text to
 * the two columns. The position of the seed value is stored during rendering and reused by
 * mouseClicked for hit testing. Restore extracts the ZIP on a worker thread into a new numbered
 * folder under saves, while isRestoring blocks a second restore and the Back button.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Tela de Detalhes de Backup.
 *
 * Layout (centralizado no topo):
 * [Ícone 32x32]
 * "Detalhes do Backup" ← título
 *   Coluna esquerda: nome do mundo, data de backup, último acesso,
 *   tempo de jogo, dificuldade, versão e tamanho
 *   Coluna direita: seed (clicável) e dimensões
 *
 * Botões no rodapé:
 * [ Restaurar ] [ Excluir ] [ Voltar ]
 */
public class BackupDetailScreen extends Screen {

    /**
     * Screen shown again by Back and after a confirmed delete.
     */
    private final Screen parent;
    /**
     * ZIP that is read for the details, extracted on restore, and deleted or moved to trash on
     * delete.
     */
    private final File backupFile;

    // ===== DADOS DO MUNDO LIDOS DO ZIP =====
    private String worldName    = "...";
    /**
     * Every text field starts as "..." and keeps it when the matching level.dat value is missing
     * or parsing fails; creationDate is filled from the backup file's modification time, not from
     * the world.
     */
    private String creationDate = "...";
    private String lastPlayedDate = "...";
    /**
     * Null means no seed was found, so the value is drawn as "..." and clicks on it are ignored.
     */
    private String seed         = null;
    private String mcVersion    = "...";
    private String totalSize    = "...";
    private String playTime     = "...";
    private String difficulty   = "...";
    /**
     * Preformatted lines with § colour codes, one per dimension, built by loadDimensions.
     */
    private final List<String> dimensionLines = new ArrayList<>();

    // Ícone do mundo (icon.png do ZIP, se existir)
    private Identifier iconTexture   = null;
    /**
     * Kept so onClose can close the texture; iconTexture becomes non-null only after registration
     * on the client thread.
     */
    private DynamicTexture iconDynTex = null;
    /**
     * Drawn whenever the ZIP has no readable icon.png.
     */
    private static final Identifier DEFAULT_ICON = Identifier.withDefaultNamespace("textures/misc/unknown_server.png");

    /**
     * Set only through minecraft.execute after the loader ends; init checks it so coming back from
     * a confirm screen via setScreen(this) does not read the ZIP again.
     */
    private boolean dataLoaded  = false;
    /**
     * True from the restore click until the worker reports back; it disables both Restore and
     * Back.
     */
    private boolean isRestoring = false;
    /**
     * The first click on the seed reveals it, and later clicks copy it.
     */
    private boolean seedVisible = false;
    /**
     * Hit box of the seed value, written by each loaded frame and read by mouseClicked and the
     * hover check.
     */
    private int seedValueX, seedValueY;
    private int seedClickableWidth, seedClickableHeight;

    public BackupDetailScreen(Screen parent, File backupFile) {
        super(Component.translatable("text.bkups.detail.title"));
        this.parent     = parent;
        this.backupFile = backupFile;
    }

    @Override
    protected void init() {
        // Three 100 px buttons with 5 px gaps span cx-155 to cx+155, 32 px above the bottom edge.
        int btnY  = this.height - 32;
        int cx    = this.width / 2;

        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.gui.restore"),
                button -> { if (!isRestoring) { startRestore(button); } }
        ).bounds(cx - 155, btnY, 100, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.gui.delete"),
                button -> confirmDelete()
        ).bounds(cx - 50, btnY, 100, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("text.bkups.gui.back"),
                button -> { if (!isRestoring) { onClose(); } }
        ).bounds(cx + 55, btnY, 100, 20).build());

        // Runs at most once per load, because init is called again each time this screen is
        // reopened.
        if (!dataLoaded) loadDataAsync();
    }

    // ===== LEITURA ASSÍNCRONA DO ZIP =====

    private void loadDataAsync() {
        // Reading and parsing the ZIP happen off the render thread; as a daemon thread it does not
        // hold the game open on exit.
        Thread t = new Thread(() -> {
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(backupFile)) {
                // Icon and level.dat each catch their own errors; a failure to open the ZIP or
                // inside loadDimensions skips the rest, but the size below is still computed.
                loadIcon(zip);
                loadLevelDat(zip);
                loadDimensions(zip);
            } catch (Exception e) {
                BkupsMod.LOGGER.warn("[Bkups] Could not read backup details: " + e.getMessage());
            }

            // Binary thresholds, e.g. 5,000,000 bytes is below 1 GiB but at least 1 MiB, so it
            // shows "4.8 MB"; 500 bytes shows "0 KB".
            long sizeBytes = backupFile.length();
            if (sizeBytes >= 1_073_741_824L)
                totalSize = String.format("%.2f GB", sizeBytes / 1_073_741_824.0);
            else if (sizeBytes >= 1_048_576L)
                totalSize = String.format("%.1f MB", sizeBytes / 1_048_576.0);
            else
                totalSize = String.format("%d KB", sizeBytes / 1024L);

            // Flipped on the client thread so the render pass sees the flag together with the
            // fields written above.
            minecraft.execute(() -> dataLoaded = true);
        }, "bkups-detail-loader");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The PNG is decoded on the loader thread, but creating and registering the texture is
     * deferred to the client thread.
     */
    private void loadIcon(java.util.zip.ZipFile zip) {
        // Sem icon.png no ZIP, o ícone padrão é usado.
        java.util.zip.ZipEntry entry = zip.getEntry("icon.png");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            NativeImage image = NativeImage.read(is);
            minecraft.execute(() -> {
                DynamicTexture tex = new DynamicTexture(() -> "bkups_icon", image);
                iconDynTex = tex;
                // The id depends only on the file name's hash, so the same backup reuses the same
                // identifier.
                iconTexture = Identifier.parse("bkupsdetail/" + backupFile.getName().hashCode());
                minecraft.getTextureManager().register(iconTexture, tex);
            });
        } catch (Exception ignored) {}
    }

    /**
     * level.dat is gzip-compressed NBT with the values under the "Data" compound.
     */
    private void loadLevelDat(java.util.zip.ZipFile zip) {
        java.util.zip.ZipEntry entry = zip.getEntry("level.dat");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            CompoundTag root = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompoundOrEmpty("Data");

            String levelName = data.getStringOr("LevelName", "");
            // An empty or missing name keeps the placeholder.
            if (!levelName.isEmpty()) worldName = levelName;

            long lastPlayed = data.getLongOr("LastPlayed", 0L);
            // LastPlayed is epoch milliseconds; 0 or missing leaves "...".
            if (lastPlayed > 0) lastPlayedDate = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(lastPlayed));
            creationDate = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(backupFile.lastModified()));

            if (data.contains("WorldGenSettings")) {
                CompoundTag wgs = data.getCompoundOrEmpty("WorldGenSettings");
                // The seed is read only from WorldGenSettings.seed; without it seed stays null and
                // the seed row is not clickable.
                if (wgs.contains("seed")) seed = String.valueOf(wgs.getLongOr("seed", 0L));
            }
            if (data.contains("Version")) {
                mcVersion = data.getCompoundOrEmpty("Version").getStringOr("Name", "...");
            }

            // Time is in ticks at 20 per second, e.g. 90,000 ticks gives 4,500 s, shown as "1h 15m
            // 00s".
            long totalSec = data.getLongOr("Time", 0L) / 20L;
            playTime = String.format("%dh %02dm %02ds", totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60);

            // Hardcore replaces the difficulty text whatever the Difficulty byte holds.
            boolean hardcore = data.getBooleanOr("hardcore", false);
            if (hardcore) {
                difficulty = Component.translatable("text.bkups.detail.difficulty.hardcore").getString();
            } else {
                // Missing Difficulty counts as 0 (peaceful); values outside 0 to 3 are shown as
                // the raw number.
                byte diff = data.getByte("Difficulty").orElse((byte) 0);
                switch (diff) {
                    case 0 -> difficulty = Component.translatable("text.bkups.detail.difficulty.peaceful").getString();
                    case 1 -> difficulty = Component.translatable("text.bkups.detail.difficulty.easy").getString();
                    case 2 -> difficulty = Component.translatable("text.bkups.detail.difficulty.normal").getString();
                    case 3 -> difficulty = Component.translatable("text.bkups.detail.difficulty.hard").getString();
                    default -> difficulty = String.valueOf(diff);
                }
            }

        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not parse level.dat: " + e.getMessage());
        }
    }

    private void loadDimensions(java.util.zip.ZipFile zip) {
        // Overworld is inserted first so it is always listed first and always shown; other
        // dimensions keep the order in which their first entry appears.
        Map<String, Long> dimSizes = new LinkedHashMap<>();
        dimSizes.put("minecraft:overworld", 0L);
        java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            java.util.zip.ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // getCompressedSize returns -1 when unknown, so it is clamped to 0 to keep the sums
            // from going down.
            long size = Math.max(0, entry.getCompressedSize());
            if (name.startsWith("region/") || name.startsWith("entities/") || name.startsWith("poi/")) {
                dimSizes.merge("minecraft:overworld", size, Long::sum);
            } else if (name.startsWith("DIM-1/")) {
                dimSizes.merge("minecraft:the_nether", size, Long::sum);
            } else if (name.startsWith("DIM1/")) {
                dimSizes.merge("minecraft:the_end", size, Long::sum);
            } else if (name.startsWith("dimensions/")) {
                // parts[1] = namespace, parts[2] = nome da dimensão
                String[] parts = name.split("/");
                if (parts.length >= 3) {
                    dimSizes.merge(parts[1] + ":" + parts[2], size, Long::sum);
                }
            }
        }
        dimensionLines.clear();
        for (Map.Entry<String, Long> e : dimSizes.entrySet()) {
            // Dimensions whose entries add up to 0 bytes are omitted, except the overworld.
            if (e.getKey().equals("minecraft:overworld") || e.getValue() > 0) {
                dimensionLines.add(e.getKey() + "  §7(" + formatSize(e.getValue()) + ")§r");
            }
        }
    }

    /**
     * Uses the same thresholds as the total size; anything under 1024 bytes prints as "0 KB".
     */
    private String formatSize(long bytes) {
        if (bytes >= 1_073_741_824L) return String.format("%.2f GB", bytes / 1_073_741_824.0);
        if (bytes >= 1_048_576L)     return String.format("%.1f MB", bytes / 1_048_576.0);
        return String.format("%d KB", bytes / 1024L);
    }

    // ===== RENDERIZAÇÃO =====

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Fundo vazio; o fundo é desenhado em extractRenderState
    }

    /**
     * The opaque fill goes first, then the super call, then all text on top of it.
     */
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Fill with an opaque background (0xFF1A1A1A)
        graphics.fill(0, 0, this.width, this.height, 0xFF1A1A1A);
        
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        int cx      = this.width / 2;
        int iconSize = 32;
        int iconX   = cx - iconSize / 2;
        int iconY   = 8;

        int leftCol  = cx - 155;
        int rightCol = cx + 10;

        // Falls back to the default icon until the loaded texture is registered.
        Identifier texToDraw = iconTexture != null ? iconTexture : DEFAULT_ICON;
        graphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, texToDraw, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        int titleY = iconY + iconSize + 3;
        graphics.centeredText(font, this.title, cx, titleY, 0xFFFFFFFF);

        // Until loading ends, only the icon, title and loading text are drawn; the early return
        // also skips the restoring overlay.
        if (!dataLoaded) {
            graphics.centeredText(font, Component.translatable("text.bkups.detail.loading"), cx, titleY + 13, 0xFFAAAAAA);
            return;
        } else {
            // Each left-column field takes a 9 px label, a 9 px value and a 2 px gap, i.e. 20 px
            // per field.
            int y    = titleY + 11;
            int lineH = 9;
            int gap   = 2;

            graphics.text(font, Component.translatable("text.bkups.detail.world_name").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, worldName, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.backup_date").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, creationDate, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.last_played").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, lastPlayedDate, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.play_time").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, playTime, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.difficulty").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, difficulty, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.mc_version").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, mcVersion, leftCol, y, 0xFFFFFFFF);
            y += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.size").withStyle(s -> s.withColor(0xFFFFAA)), leftCol, y, 0xFFFFFFFF);
            y += lineH;
            graphics.text(font, totalSize, leftCol, y, 0xFFFFFFFF);


            // The right column starts at the same height as the left.
            int seedY = titleY + 11;

            graphics.text(font, Component.translatable("text.bkups.detail.seed").withStyle(s -> s.withColor(0xFFFFAA)), rightCol, seedY, 0xFFFFFFFF);
            seedY += lineH;
            // Stored every frame so the click hit box always matches where the seed text was last
            // drawn.
            seedValueX = rightCol;
            seedValueY = seedY;
            String seedDisplay;
            int seedColor;
            // Three states: no seed (grey "..."), hidden (cyan prompt) and revealed (green
            // number); the hit width follows the text actually drawn.
            if (seed == null) {
                seedDisplay = "...";
                seedColor   = 0xFFAAAAAA;
                seedClickableWidth = font.width(seedDisplay);
            } else if (!seedVisible) {
                seedDisplay = Component.translatable("text.bkups.detail.seed_click").getString();
                seedColor   = 0xFF55FFFF;
                seedClickableWidth = font.width(seedDisplay);
            } else {
                seedDisplay = seed;
                seedColor   = 0xFF55FF55;
                seedClickableWidth = font.width(seedDisplay);
            }
            seedClickableHeight = lineH;
            // Uses the same bounds as mouseClicked, so the highlight marks exactly the area that
            // reacts to clicks.
            boolean seedHovered = seed != null
                    && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth
                    && mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight;
            if (seedHovered) {
                graphics.fill(seedValueX - 1, seedValueY - 1, seedValueX + seedClickableWidth + 1, seedValueY + seedClickableHeight + 1, 0x33FFFFFF);
                // The copy hint appears only after the seed has been revealed, since only then
                // does a click copy.
                if (seedVisible) {
                    graphics.setTooltipForNextFrame(font, Component.translatable("text.bkups.detail.seed_copy_hint"), mouseX, mouseY);
                }
            }
            graphics.text(font, seedDisplay, seedValueX, seedValueY, seedColor);
            seedY += lineH + gap;

            graphics.text(font, Component.translatable("text.bkups.detail.dimensions").withStyle(s -> s.withColor(0xFFFFAA)), rightCol, seedY, 0xFFFFFFFF);
            seedY += lineH;
            // Dimension lines are drawn 9 px apart below the heading.
            for (int i = 0; i < dimensionLines.size(); i++) {
                graphics.text(font, dimensionLines.get(i), rightCol, seedY + i * lineH, 0xFFCCFFCC);
            }
        }

        if (isRestoring) {
            graphics.centeredText(font, Component.translatable("text.bkups.gui.restoring_overlay"), cx, this.height / 2, 0xFFFFFF55);
        }
    }

    // ===== INTERAÇÃO =====

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean consumed) {
        // Clicks inside the seed box are consumed here and never reach the buttons.
        double mouseX = event.x();
        double mouseY = event.y();
        if (seed != null
                && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth
                && mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight) {
            if (!seedVisible) {
                seedVisible = true;
            } else {
                // With the seed already visible, later clicks copy the number to the system
                // clipboard.
                minecraft.keyboardHandler.setClipboard(seed);
            }
            return true;
        }
        return super.mouseClicked(event, consumed);
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        return super.keyPressed(event);
    }

    // ===== AÇÃO: RESTAURAR =====

    private void startRestore(Button button) {
        // State and button are changed before the worker starts, so a second click in between is
        // ignored.
        isRestoring = true;
        button.active = false;
        button.setMessage(Component.translatable("text.bkups.gui.restoring_btn"));

        // On success the button is re-enabled; on failure the button is reset too and an error
        // screen is shown.
        Thread t = new Thread(() -> {
            try {
                performRestore();
                minecraft.execute(() -> {
                    isRestoring = false;
                    button.active = true;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                });
            } catch (Exception e) {
                // Exceptions without a message are described by their class name.
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                minecraft.execute(() -> {
                    isRestoring = false;
                    button.active = true;
                    button.setMessage(Component.translatable("text.bkups.gui.restore"));
                    // Both buttons of the error screen read OK and lead back to this screen.
                    minecraft.gui.setScreen(new ConfirmScreen(
                            b -> minecraft.gui.setScreen(this),
                            Component.translatable("text.bkups.gui.error_title"),
                            Component.translatable("text.bkups.gui.error_restore", msg),
                            CommonComponents.GUI_OK, CommonComponents.GUI_OK));
                });
            }
        }, "bkups-detail-restore");
        t.setDaemon(true);
        t.start();
    }

    // Extracts the backup into a new "[R<n>]_<name><suffix>" folder under saves.
    private void performRestore() throws Exception {
        // Example: "[Fav][R2]_bk_MyWorld_Auto.zip" becomes "[R2]_bk_MyWorld_Auto", giving R level
        // 2, suffix "_Auto", base name "MyWorld" and target folder "[R2]_MyWorld_Auto".
        String filename = backupFile.getName().replace(".zip", "").replace("[Fav]", "");
        int rLevelInZip = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) rLevelInZip = Integer.parseInt(m.group(1));
        // A name without an [R<n>]_ prefix starts at R1.
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        // Removes a trailing _dddd-dd-dd_dd-dd-dd timestamp before looking for the tag.
        String baseName = filename.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        String extractedSuffix = "_Restored";
        if (baseName.endsWith("_Manual")) extractedSuffix = "_Manual";
        else if (baseName.endsWith("_Auto"))   extractedSuffix = "_Auto";
        else if (baseName.endsWith("_Exit"))   extractedSuffix = "_Exit";
        else if (filename.contains("_Manual")) extractedSuffix = "_Manual";
        else if (filename.contains("_Auto"))   extractedSuffix = "_Auto";
        else if (filename.contains("_Exit"))   extractedSuffix = "_Exit";

        // Strips the tag and an optional "_<number>" after it, so the suffix is not doubled in the
        // folder name.
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(minecraft.gameDirectory, "saves");
        int check = targetR;
        File targetDir;
        // Raises the R number until the folder name is unused, e.g. when [R2] exists, [R3] is
        // tried.
        do {
            String folderName = String.format("[R%d]_%s%s", check, baseName, extractedSuffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) check++;
        } while (targetDir.exists());

        // Extraction runs before the structure fix, and any session.lock taken from the backup is
        // then removed; the result of that delete is ignored.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        new File(targetDir, "session.lock").delete();
    }

    // ===== AÇÃO: EXCLUIR =====

    private void confirmDelete() {
        // Moves to trash only when the option is on and the file is not already in a folder named
        // "trash"; otherwise deletes it permanently, with text that matches.
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        boolean isInTrash = backupFile.getParentFile().getName().equals("trash");

        Component msg = (trashEnabled && !isInTrash)
                ? Component.translatable("text.bkups.gui.confirm_delete_trash_desc", backupFile.getName())
                : Component.translatable("text.bkups.gui.confirm_delete_desc", backupFile.getName());

        minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                if (trashEnabled && !isInTrash) {
                    // The trash folder sits under the configured backup path, not under the file's
                    // current parent.
                    File trashDir = new File(BkupsMod.resolvePath(minecraft.gameDirectory, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    File dest = new File(trashDir, backupFile.getName());
                    // A file of the same name already in trash is replaced.
                    if (dest.exists()) dest.delete();
                    backupFile.renameTo(dest);
                } else {
                    backupFile.delete();
                }
                // After deleting, the user returns to the parent; cancelling reopens this screen,
                // which runs init again.
                minecraft.gui.setScreen(parent);
            } else {
                minecraft.gui.setScreen(this);
            }
        }, Component.translatable("text.bkups.gui.confirm_delete_title"), msg, CommonComponents.GUI_YES, CommonComponents.GUI_NO));
    }

    // ===== CLEANUP =====

    @Override
    public void onClose() {
        // Frees the icon texture before returning to the parent screen.
        if (iconDynTex != null) { iconDynTex.close(); iconDynTex = null; }
        minecraft.gui.setScreen(parent);
    }
}
