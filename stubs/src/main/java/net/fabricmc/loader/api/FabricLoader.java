// Stand-in for Fabric Loader's FabricLoader: game/config directories and start-up of mod entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();
    private boolean started;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        try {
            return Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Called once by the host game: sets the game dir and runs all "main", then all "client" entrypoints. */
    public synchronized void startMods(Path gameDir) {
        if (started) throw new IllegalStateException("Mods already started");
        started = true;
        this.gameDir = gameDir.toAbsolutePath().normalize();
        ClassLoader loader = getClass().getClassLoader();
        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(r).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null) continue;
                addAll(entrypoints, "main", main);
                addAll(entrypoints, "client", client);
            }
            for (String name : main) ((ModInitializer) create(loader, name)).onInitialize();
            for (String name : client) ((ClientModInitializer) create(loader, name)).onInitializeClient();
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException("Failed to start mods", e);
        }
    }

    private static void addAll(JsonObject entrypoints, String key, List<String> out) {
        if (!entrypoints.has(key)) return;
        for (JsonElement e : entrypoints.getAsJsonArray(key)) out.add(e.getAsString());
    }

    private static Object create(ClassLoader loader, String name) throws ReflectiveOperationException {
        return Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
    }
}
