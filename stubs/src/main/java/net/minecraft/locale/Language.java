// Stand-in for Minecraft's Language: the texts of every assets/*/lang/en_us.json in the class path's folders.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only folders on the class path are read, since a jar entry has no assets folder to
            // list, and English is always loaded; Minecraft instead loads texts through its
            // resource packs for the selected language.
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) instance.loadFrom(new File(entry));
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    private void loadFrom(File entry) {
        File[] namespaces = new File(entry, "assets").listFiles();
        for (File ns : namespaces == null ? new File[0] : namespaces) {
            File f = new File(ns, "lang/en_us.json");
            if (f.isFile()) try (InputStream in = new FileInputStream(f)) {
                read(in);
            } catch (IOException ignored) {
            }
        }
    }

    private void read(InputStream in) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
            .entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
    }
}
