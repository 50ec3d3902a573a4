// Stand-in for Minecraft's Language: the texts of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) instance.loadFrom(new File(entry));
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    private void loadFrom(File entry) {
        try {
            if (entry.isDirectory()) {
                File[] namespaces = new File(entry, "assets").listFiles();
                if (namespaces == null) return;
                for (File ns : namespaces) {
                    File f = new File(ns, "lang/en_us.json");
                    if (f.isFile()) try (InputStream in = new java.io.FileInputStream(f)) { read(in); }
                }
            } else if (entry.isFile()) {
                try (ZipFile zip = new ZipFile(entry)) {
                    for (var e : java.util.Collections.list(zip.entries()))
                        if (LANG_FILE.matcher(e.getName()).matches()) try (InputStream in = zip.getInputStream(e)) { read(in); }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void read(InputStream in) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
            .entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
    }
}
