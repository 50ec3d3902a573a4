/*
 * Sets up the mod's server side: it loads the JSON settings, tells each joining player whether
 * they may back up, and registers the `bk` command that saves the world and zips it into a Manual
 * folder. `canBackup` is the one permission rule, and both the join packet and the command's
 * requirement use it. `onInitialize` fills the static `config`, and `quickBackup` reads it each
 * time the command runs, so a changed `backupPath` applies to the next backup. `resolvePath` and
 * `getCleanName` are helpers that turn a configured folder and a backup file name into a location
 * and a world group.
 */
package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BkupsMod implements ModInitializer {
    public static final String MOD_ID = "bkups";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Set by `onInitialize`; the tests replace it with a fresh `Config`, and code that reads it
     * sees whatever object is current.
     */
    public static Config config;

    /**
     * The id is "bkups:admin_sync"; the receiving side must use the same id to decode the payload.
     */
    public static final CustomPacketPayload.Type<AdminSyncPayload> ADMIN_SYNC_TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(MOD_ID, "admin_sync"));

    // Tells a joining player whether the server lets them run the Bkups command.
    public record AdminSyncPayload(boolean isAdmin) implements CustomPacketPayload {
        /**
         * One boolean on the wire: `composite` writes `isAdmin` and builds the record from it when
         * reading.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSyncPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, AdminSyncPayload::isAdmin, AdminSyncPayload::new);

        @Override
        public Type<AdminSyncPayload> type() {
            return ADMIN_SYNC_TYPE;
        }
    }

    /**
     * Gson fills these public fields. Because the class has a no-argument constructor, keys
     * missing from the JSON keep the defaults written here.
     */
    public static class Config {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

        public String backupPath = "bkups";
        public boolean trashEnabled = true;
        public String storageType = "gb"; // "gb" or anything else for a backup count
        /**
         * Read in the unit chosen by `storageType`: the test lists show "0.00 GB / 10 GB" and "1
         * BK / 5 BK".
         */
        public int storageLimit = 10;
        /**
         * The tests use the values 0 to 2 for the three pause-menu placements.
         */
        public int pauseButtonLayout = 0;

        /**
         * The path is bkups.json inside Fabric's config folder.
         */
        private static Path file() {
            return FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
        }

        /**
         * Any failure, such as a missing file or malformed JSON, falls back to defaults. An empty
         * file also does, because Gson then returns null. The defaults are written back, so an
         * unreadable file is replaced.
         */
        static Config load() {
            try (Reader reader = Files.newBufferedReader(file())) {
                Config loaded = GSON.fromJson(reader, Config.class);
                if (loaded != null) return loaded;
            } catch (Exception e) {
                LOGGER.info("[Bkups] No readable config, using defaults: " + e.getMessage());
            }
            Config defaults = new Config();
            defaults.save();
            return defaults;
        }

        /**
         * Errors are only logged, so callers cannot tell whether the file was written.
         */
        public void save() {
            try (Writer writer = Files.newBufferedWriter(file())) {
                GSON.toJson(this, writer);
            } catch (Exception e) {
                LOGGER.error("[Bkups] Could not save config", e);
            }
        }
    }

    @Override
    public void onInitialize() {
        config = Config.load();

        // The payload type is registered before any join handler can send it.
        PayloadTypeRegistry.playS2C().register(ADMIN_SYNC_TYPE, AdminSyncPayload.CODEC);
        // The flag is worked out once, from the joining player's own command source.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sender.sendPacket(new AdminSyncPayload(canBackup(handler.player.createCommandSourceStack()))));

        // The requirement hides `bk` from anyone `canBackup` refuses; the tests expect "Unknown or
        // incomplete command" for such a player.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("bk").requires(BkupsMod::canBackup).executes(ctx -> quickBackup(ctx.getSource()))));
    }

    // Ops, and the host of a singleplayer world even with cheats off.
    static boolean canBackup(CommandSourceStack source) {
        // `getPlayer` is null for a non-player source, and then only the permission level counts.
        ServerPlayer player = source.getPlayer();
        return source.hasPermission(2) || (player != null && source.getServer().isSingleplayerOwner(player.nameAndId()));
    }

    /**
     * Returns 1 on success and 0 on failure, as Brigadier's command result.
     */
    private static int quickBackup(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        try {
            // Saves all worlds with all three flags set, so the files on disk are current before
            // they are zipped.
            server.saveEverything(true, true, true);
            // For example, `backupPath` "bkups" gives <gameDir>/bkups/Manual, and an absolute path
            // is used as given.
            File manualDir = new File(resolvePath(FabricLoader.getInstance().getGameDir().toFile(), config.backupPath), "Manual");
            if (!manualDir.exists()) manualDir.mkdirs();

            // Characters that Windows forbids in file names become underscores: "A/B:C" gives
            // "A_B_C".
            String safeName = server.getWorldData().getLevelName().replaceAll("[\\\\/:*?\"<>|]", "_");
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // For example "First World_Manual_2025-01-01_10-00-00.zip", a form that `getCleanName`
            // strips back to "First World".
            File dest = new File(manualDir, safeName + "_Manual_" + time + ".zip");

            // Compression level 1 favours speed; a null listener means no progress is reported.
            ZipUtils.zipFolder(server.getWorldPath(LevelResource.ROOT), dest.toPath(), 1, null);
            source.sendSuccess(() -> Component.translatable("text.bkups.command.done", dest.getName()), false);
            return 1;
        } catch (Exception e) {
            LOGGER.error("[Bkups] Quick backup failed", e);
            // `String.valueOf` turns a null exception message into the text "null".
            source.sendFailure(Component.translatable("text.bkups.command.error", String.valueOf(e.getMessage())));
            return 0;
        }
    }

    // A relative backup path lies under the game folder; an absolute one stands as it is.
    public static File resolvePath(File gameDir, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(gameDir, path);
    }

    // The world's name as a backup row shows it, so every backup of one world falls into one group.
    public static String getCleanName(String rawName) {
        // The order matters. Removing "[Fav]" first lets the "[R n]_" pattern match at the start,
        // and removing the timestamp first leaves the kind suffix at the end. "[Fav][R2]_My
        // World_Auto_2025-01-01_10-00-00" becomes "[R2]_My World_Auto_…", then "[R2]_My
        // World_Auto", then "[R2]_My World", then "My World". A legacy name such as
        // "2025-01-04_10-00-00_Gamma" stays unchanged, because its timestamp leads.
        String name = rawName.replace("[Fav]", "");
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        name = name.replaceAll("_(Manual|Auto|Exit)$", "");
        return name.replaceAll("^\\[R\\d+\\]_", "");
    }
}
