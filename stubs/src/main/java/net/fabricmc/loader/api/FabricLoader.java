// Stand-in for Fabric Loader's FabricLoader: the game and config folders, and the start of the mods' entrypoints.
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

    /** Called once by the game: runs every "main", then every "client" entrypoint named by each fabric.mod.json. */
    public void startMods(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        List<JsonObject> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject e = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (e != null) entrypoints.add(e);
                }
            }
            for (JsonObject e : entrypoints) for (JsonElement name : list(e, "main")) ((ModInitializer) create(name)).onInitialize();
            for (JsonObject e : entrypoints) for (JsonElement name : list(e, "client")) ((ClientModInitializer) create(name)).onInitializeClient();
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException("Failed to start mods", e);
        }
    }

    private static Iterable<JsonElement> list(JsonObject entrypoints, String key) {
        return entrypoints.has(key) ? entrypoints.getAsJsonArray(key) : List.of();
    }

    private Object create(JsonElement name) throws ReflectiveOperationException {
        // Each entry must be a plain class name with a no-argument constructor; Fabric also
        // accepts object entries with an adapter, and Class::member references, which getAsString
        // cannot read here.
        return Class.forName(name.getAsString(), true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
    }
}
