// Stand-in of the Clay backend's shop data: items, prices, cape PNGs and dynamic assets, made at start.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/** The shop: each item sells one cosmetic or one cape; assets and capes are served by their id or hash. */
final class Catalog {
    /** A wearable or playable thing; capes have kind CAPE and slot CAPE. */
    record Cosmetic(String id, String code, String name, String kind, String slot, String model, Integer durationMs, String assetHash, String textureHash) {
        boolean cape() { return kind.equals("CAPE"); }
        boolean emote() { return kind.equals("EMOTE"); }
    }
    record Item(String id, Cosmetic thing, int price) {}

    final List<Item> items = new ArrayList<>();
    /** Cosmetics every user has without buying them (not sold). */
    final List<Cosmetic> starter = new ArrayList<>();
    final Map<String, Cosmetic> cosmetics = new LinkedHashMap<>();
    final Map<String, byte[]> capePngs = new HashMap<>(), assets = new HashMap<>();

    Catalog() {
        starter.add(add(cosmetic("WAVE", "Winken", "EMOTE", "EMOTE", "WAVE", null, null)));
        starter.add(add(cosmetic("CHEER", "Jubeln", "EMOTE", "EMOTE", "CHEER", null, null)));
        sell(cosmetic("TPOSE", "T-Pose", "EMOTE", "EMOTE", "TPOSE", null, null), 150);
        sell(cosmetic("DANCE", "Tanzen", "EMOTE", "EMOTE", "DANCE", null, null), 200);
        sell(cosmetic("MINI", "Mini", "EMOTE", "EMOTE", "MINI", null, null), 400);
        sell(cosmetic("CAP", "Slate Cap", "ACCESSORY", "HAT", "CAP", null, null), 300);
        sell(cosmetic("CROWN", "Clay Crown", "ACCESSORY", "HAT", "CROWN", null, null), 900);
        sell(cosmetic("BUCKET", "Bucket Hat", "ACCESSORY", "HAT", "BUCKET", null, null), 250);
        sell(cosmetic("GLASSES", "Slate Glasses", "ACCESSORY", "GLASSES", "GLASSES", null, null), 200);
        sell(cosmetic("MINI_ME", "MiniMe", "ACCESSORY", "COMPANION", "MINI_ME", null, null), 1000);
        sell(cosmetic("CUSTOM_HALO", "Halo", "ACCESSORY", "AURA", "DYNAMIC", null, asset(halo())), 600);
        sell(cosmetic("CUSTOM_SALUTE", "Salut", "EMOTE", "EMOTE", "DYNAMIC", 2000, asset(salute())), 300);
        sell(cape("Clay Cape", 0xFFB5835A, 0xFF7A5236), 500);
        sell(cape("Slate Cape", 0xFF5F6B7A, 0xFF39414C), 800);
        sell(cape("Ember Cape", 0xFFE0612D, 0xFF8E2A12), 1200);
    }

    Item item(String id) { return items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null); }

    private Cosmetic cosmetic(String code, String name, String kind, String slot, String model, Integer duration, String asset) {
        return new Cosmetic(UUID.randomUUID().toString(), code, name, kind, slot, model, duration, asset, null);
    }
    private Cosmetic add(Cosmetic c) { cosmetics.put(c.id, c); return c; }
    private void sell(Cosmetic c, int price) { add(c); items.add(new Item(UUID.randomUUID().toString(), c, price)); }

    private Cosmetic cape(String name, int main, int edge) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        // Cape layout: front 1,1 10x16, back 12,1 10x16; the rest stays transparent.
        for (int y = 0; y < 17; y++) for (int x = 0; x < 22; x++)
            image.setRGB(x, y, x == 0 || x == 11 || x == 21 || y == 0 || y == 16 || (x + y) % 7 == 0 ? edge : main);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(image, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        byte[] png = out.toByteArray();
        String id = UUID.randomUUID().toString();
        capePngs.put(id, png);
        return new Cosmetic(id, name.toUpperCase().replace(' ', '_'), name, "CAPE", "CAPE", "CAPE", null, null, sha256(png));
    }

    /** Content addressed: the hash of the bytes is the only name. */
    private String asset(JsonObject json) {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        String hash = sha256(bytes);
        assets.put(hash, bytes);
        return hash;
    }

    private static JsonObject halo() {
        JsonObject cube = new JsonObject();
        cube.add("from", vec(-4, -11, -4)); cube.add("size", vec(8, 1, 8)); cube.addProperty("color", "#FFD966");
        JsonObject bone = new JsonObject();
        bone.addProperty("name", "halo"); bone.addProperty("parent", "head");
        bone.add("pivot", vec(0, 0, 0)); bone.add("rotation", vec(0, 0, 0));
        JsonArray cubes = new JsonArray(); cubes.add(cube); bone.add("cubes", cubes);
        JsonObject root = header("MODEL");
        JsonArray bones = new JsonArray(); bones.add(bone); root.add("bones", bones);
        return root;
    }

    private static JsonObject salute() {
        JsonArray frames = new JsonArray();
        int[][] keys = {{0, 0}, {600, -150}, {1400, -150}, {2000, 0}};
        for (int[] key : keys) {
            JsonObject frame = new JsonObject();
            frame.addProperty("timeMs", key[0]); frame.addProperty("interpolation", "linear");
            frame.add("rotation", vec(key[1], 0, -20)); frame.add("position", vec(0, 0, 0));
            frames.add(frame);
        }
        JsonObject track = new JsonObject();
        track.addProperty("target", "rightArm"); track.add("frames", frames);
        JsonArray tracks = new JsonArray(); tracks.add(track);
        JsonObject animation = new JsonObject();
        animation.addProperty("durationMs", 2000); animation.addProperty("loop", false); animation.add("tracks", tracks);
        JsonObject root = header("EMOTE");
        root.addProperty("durationMs", 2000); root.add("bones", new JsonArray()); root.add("animation", animation);
        return root;
    }

    private static JsonObject header(String type) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "clay.asset"); root.addProperty("version", 1); root.addProperty("type", type);
        return root;
    }

    private static JsonArray vec(float x, float y, float z) { JsonArray a = new JsonArray(); a.add(x); a.add(y); a.add(z); return a; }

    static String sha256(byte[] bytes) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
}
