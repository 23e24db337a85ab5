// Stand-in of Fabric Loader's runtime: reads fabric.mod.json from the classpath and holds the run folder.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class Loader implements FabricLoader {
    private static Loader instance;
    private final Path gameDir;
    private final String modId, version;
    private final List<String> clientEntrypoints = new ArrayList<>(), mixinConfigs = new ArrayList<>();

    private Loader(Path gameDir, JsonObject mod) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        modId = mod.get("id").getAsString();
        version = mod.get("version").getAsString();
        var entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has("client"))
            for (var entry : entrypoints.getAsJsonArray("client"))
                clientEntrypoints.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
        if (mod.has("mixins")) for (var entry : mod.getAsJsonArray("mixins"))
            mixinConfigs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
    }

    public static FabricLoader instance() {
        if (instance == null) throw new IllegalStateException("Fabric Loader stand-in not started");
        return instance;
    }

    /** Reads /fabric.mod.json from the classpath and creates the game and config directories. */
    static Loader start(Path gameDir) throws IOException {
        try (InputStream in = Loader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IOException("fabric.mod.json not on the classpath");
            instance = new Loader(gameDir, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        Files.createDirectories(instance.getConfigDir());
        return instance;
    }

    List<String> clientEntrypoints() { return clientEntrypoints; }
    List<String> mixinConfigs() { return mixinConfigs; }
    String modId() { return modId; }
    String version() { return version; }

    @Override public Path getConfigDir() { return gameDir.resolve("config"); }
    @Override public Path getGameDir() { return gameDir; }
    @Override public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }
    @Override public Optional<ModContainer> getModContainer(String id) {
        // Only the mod from fabric.mod.json is found. Built-in mods that Fabric Loader reports,
        // such as minecraft, java and fabricloader, give empty here.
        if (!modId.equals(id)) return Optional.empty();
        Version v = () -> version;
        ModMetadata metadata = new ModMetadata() {
            @Override public String getId() { return modId; }
            @Override public Version getVersion() { return v; }
        };
        return Optional.of(() -> metadata);
    }
}
