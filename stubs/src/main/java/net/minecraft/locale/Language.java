package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Stand-in: en_us translations read from assets/<ns>/lang/en_us.json on the classpath. */
public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    private Language() {
    }

    public static void load(ClassLoader loader, Iterable<String> namespaces) {
        TABLE.clear();
        for (String namespace : namespaces) {
            try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) {
                    continue;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(entry -> TABLE.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (Exception exception) {
                // The game logs an unreadable language file and keeps loading the rest, while this
                // stub stops with an exception.
                throw new IllegalStateException("Bad language file of " + namespace, exception);
            }
        }
    }

    public static String getOrDefault(String key) {
        return TABLE.getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return TABLE.containsKey(key);
    }
}
