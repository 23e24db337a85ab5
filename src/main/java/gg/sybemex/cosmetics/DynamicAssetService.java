/*
 * Loads cosmetic assets by content hash and keeps at most 64 decoded ones with their textures,
 * evicting the least recently used. request() adds a hash to a bounded queue. tick() starts up to
 * four background loads, each of which reads a checksum-verified disk cache or downloads the
 * asset, then parses and decodes it. The result is handed to client.execute, where the shared maps
 * are updated. A generation counter, bumped by clear() and close(), makes results from older loads
 * be dropped.
 */
package gg.sybemex.cosmetics;

import gg.sybemex.api.ClayApi;
import gg.sybemex.config.ClayConfig;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class DynamicAssetService implements AutoCloseable {
    private final ClayApi api;
    private final ClayConfig config;
    /**
     * Access-ordered (third argument true), so get() in loaded() refreshes an entry and
     * pollFirstEntry() later evicts the least recently read one; containsKey() does not refresh.
     */
    private final LinkedHashMap<String, Loaded> loaded = new LinkedHashMap<>(64, 0.75f, true);
    private final LinkedHashMap<String, AssetRef> queue = new LinkedHashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final Map<String, Long> retry = new HashMap<>();
    /**
     * Incremented by clear(); each load captures it and its result is applied only if it still
     * matches.
     */
    private int generation;
    private boolean closed;

    public DynamicAssetService(ClayApi api, ClayConfig config) {
        this.api = api;
        this.config = config;
    }

    public Loaded loaded(AssetRef ref) {
        return ref == null ? null : loaded.get(ref.hash());
    }

    public void request(AssetRef ref) {
        if (ref == null || closed || loaded.containsKey(ref.hash()) || pending.contains(ref.hash())
                || retry.getOrDefault(ref.hash(), 0L) > System.currentTimeMillis() || queue.size() >= 256) return;
        queue.put(ref.hash(), ref);
    }

    public void tick() {
        // At most four loads are in flight at once; queued refs wait for later ticks.
        while (!closed && pending.size() < 4 && !queue.isEmpty()) {
            AssetRef ref = queue.pollFirstEntry().getValue();
            // A ref can be queued again before an earlier load of it finishes and populates
            // loaded, so this check is repeated when it is taken from the queue.
            if (loaded.containsKey(ref.hash())) continue;
            pending.add(ref.hash());
            int current = generation;
            String origin = config.apiUrl;
            class_310 client = class_310.method_1551();
            CompletableFuture.supplyAsync(() -> {
                try {
                    Path directory = client.field_1697.toPath().resolve(".clay/assets-v1");
                    Path file = directory.resolve(ref.hash() + ".json");
                    boolean disk = safe(directory);
                    byte[] bytes = null;
                    // A cached file is used only if it is a regular file of at most 750,000 bytes
                    // whose SHA-256 equals the requested hash; otherwise it is treated as missing
                    // and the asset is fetched.
                    if (disk && Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)
                            && Files.size(file) <= 750_000L) {
                        byte[] cached = Files.readAllBytes(file);
                        if (hash(cached).equals(ref.hash())) bytes = cached;
                    }
                    if (bytes == null) {
                        bytes = api.assetBytes(origin, ref.hash()).join();
                        if (!hash(bytes).equals(ref.hash())) throw new IllegalArgumentException("Asset checksum");
                    }
                    // Parsing happens before the cache write, so bytes that fail to parse throw
                    // here and are never stored.
                    DynamicAsset asset = DynamicAsset.parse(bytes);
                    if (disk) {
                        if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
                            // Write to a unique temporary file first so the cache entry appears atomically
                            Path temporary = directory.resolve(ref.hash() + "-" + UUID.randomUUID() + ".tmp");
                            try {
                                Files.write(temporary, bytes, StandardOpenOption.CREATE_NEW);
                                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
                            } finally { Files.deleteIfExists(temporary); }
                        }
                        prune(directory);
                    }
                    class_1011 image = asset.texture() == null ? null : class_1011.method_49277(asset.texture());
                    // For energy materials every pixel is premultiplied on the worker, before the
                    // image reaches the client thread.
                    if (image != null && asset.material().energy()) for (int y = 0; y < image.method_4323(); y++)
                        for (int x = 0; x < image.method_4307(); x++)
                            image.method_61941(x, y, DynamicMaterialAlpha.premultiply(image.method_61940(x, y)));
                    return new Decoded(asset, image);
                } catch (Exception e) { throw new CompletionException(e); }
            }, class_156.method_27958()).whenComplete((decoded, error) -> client.execute(() -> {
                // Results from before a clear() or an API origin change are discarded. After an
                // origin change alone the hash leaves pending, so it can be requested again.
                if (current == generation) pending.remove(ref.hash());
                if (current != generation || closed || !origin.equals(config.apiUrl)) {
                    if (decoded != null && decoded.image != null) decoded.image.close();
                    return;
                }
                // A failed load sets a back-off deadline 30 seconds ahead, during which request()
                // ignores the hash; the queue itself is not touched.
                if (error != null) {
                    retry.put(ref.hash(), System.currentTimeMillis() + 30_000L);
                    return;
                }
                class_2960 texture = class_2960.method_60655("sybemex", "dynamic/" + ref.hash());
                class_1011 image = decoded.image;
                // An asset without a texture still gets a 1x1 opaque white image, so every Loaded
                // entry has a texture id.
                if (image == null) {
                    image = new class_1011(1, 1, false);
                    image.method_61941(0, 0, 0xFFFFFFFF);
                }
                client.method_1531().method_4616(texture, new class_1043(() -> "Clay dynamic asset", image));
                loaded.put(ref.hash(), new Loaded(decoded.asset, texture,
                        DynamicAssetRenderer.bake(decoded.asset), DynamicAssetRenderer.bakeAvatars(decoded.asset)));
                // The cap is 64; the entry just added is the most recent, so the evicted one is
                // always older, and its texture goes through the same call clear() uses.
                if (loaded.size() > 64) {
                    var old = loaded.pollFirstEntry();
                    client.method_1531().method_4615(old.getValue().texture);
                }
            }));
        }
    }

    public record Loaded(DynamicAsset asset, class_2960 texture, List<DynamicAssetRenderer.BakedBone> bones,
            List<DynamicAssetRenderer.BakedAvatar> avatars) {}

    private record Decoded(DynamicAsset asset, class_1011 image) {}

    private static String hash(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /** Creates the directory inside the game directory, refusing symbolic links on the way. */
    private static boolean safe(Path directory) throws Exception {
        // Checked against the normalized absolute game directory, so a path resolving outside it
        // is refused before anything is created.
        Path root = class_310.method_1551().field_1697.toPath().toAbsolutePath().normalize();
        Path target = directory.toAbsolutePath().normalize();
        if (!target.startsWith(root)) return false;
        Path current = root;
        // For ".clay/assets-v1" this visits "<root>/.clay" and then "<root>/.clay/assets-v1",
        // creating each missing level and failing on a link or non-directory.
        for (Path part : root.relativize(target)) {
            current = current.resolve(part);
            if (Files.isSymbolicLink(current)) return false;
            if (!Files.exists(current, LinkOption.NOFOLLOW_LINKS)) Files.createDirectory(current);
            if (!Files.isDirectory(current, LinkOption.NOFOLLOW_LINKS)) return false;
        }
        return true;
    }

    /** Deletes the oldest cached assets until count and total size are within limits. */
    private static void prune(Path directory) throws Exception {
        try (Stream<Path> files = Files.list(directory)) {
            List<Path> entries = files
                    .filter(path -> path.getFileName().toString().matches("[a-f0-9]{64}\\.json")
                            && Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .sorted(Comparator.comparingLong(path -> {
                        // A file whose time cannot be read sorts as oldest and is deleted first.
                        try { return Files.getLastModifiedTime(path).toMillis(); }
                        catch (Exception e) { return 0L; }
                    }))
                    .toList();
            long total = 0;
            for (Path p : entries) total += Files.size(p);
            int count = entries.size();
            for (Path p : entries) {
                // Files go oldest first until at most 96 remain and their total is at most 64 MiB;
                // 100 files of 10 KB lose the four oldest.
                if (count <= 96 && total <= 64L * 1024 * 1024) return;
                long bytes = Files.size(p);
                Files.deleteIfExists(p);
                total -= bytes;
                count--;
            }
        }
    }

    public void clear() {
        // Bumping the generation makes in-flight loads discard their result and leaves pending
        // alone, since it is cleared here.
        generation++;
        queue.clear();
        pending.clear();
        retry.clear();
        class_310 client = class_310.method_1551();
        for (Loaded value : loaded.values()) client.method_1531().method_4615(value.texture);
        loaded.clear();
    }

    @Override
    public void close() {
        // Set before clear() so request() and tick() refuse work and late completions close their
        // images.
        closed = true;
        clear();
    }
}
