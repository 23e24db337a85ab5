// Stand-in of Minecraft's I18n (class_1074): en_us translations from assets/<namespace>/lang on the classpath.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1074 {
    private static Map<String, String> translations;

    private class_1074() {}

    /**
     * Loads only en_us, once, and never reloads it, unlike the game, which uses the selected
     * language and reloads it with resources.
     */
    private static synchronized Map<String, String> translations() {
        if (translations != null) return translations;
        Map<String, String> map = new HashMap<>();
        var loader = net.fabricmc.loader.api.FabricLoader.getInstance();
        for (String namespace : new String[] {"minecraft", loader.getModContainer("sybemex").map(m -> m.getMetadata().getId()).orElse("sybemex")}) {
            Optional<class_3298> resource = new class_3300().method_14486(class_2960.method_60655(namespace, "lang/en_us.json"));
            if (resource.isPresent()) try (var reader = new InputStreamReader(resource.get().method_14482(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException | RuntimeException error) { System.err.println("[i18n] " + namespace + ": " + error); }
        }
        return translations = map;
    }

    /** translate */
    public static String method_4662(String key, Object... args) {
        String format = translations().getOrDefault(key, key);
        try { return args.length == 0 ? format : String.format(format, args); } catch (RuntimeException badFormat) { return format; }
    }
    /** hasTranslation */
    public static boolean method_4663(String key) { return translations().containsKey(key); }
}
