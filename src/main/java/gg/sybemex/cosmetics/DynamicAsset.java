/*
 * Parses and validates a JSON cosmetic description into an immutable record of bones with cubes,
 * an optional keyframe clip, an optional PNG texture, miniature avatars and material flags, and
 * samples that clip over time. parse runs a raw nesting scan, then reads each section in turn
 * through the text, number, integer and vector helpers, which throw IllegalArgumentException on a
 * missing, mistyped or out-of-range value. Later sections check against earlier ones: cube UVs
 * need the texture already read, and track and avatar targets need the set of bone names. sample
 * is the runtime query and returns per-target poses for a time in milliseconds.
 */
package gg.sybemex.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public record DynamicAsset(String type, int durationMs, List<Bone> bones, Clip animation, byte[] texture, int width,
                           int height, List<Avatar> avatars, Material material) {
    /**
     * Fixed attachment names usable as a bone parent, track target or avatar parent; anything else
     * must take the form bone:name, as target() checks.
     */
    public static final Set<String> ANCHORS = Set.of("root", "head", "body", "leftArm", "rightArm", "leftLeg", "rightLeg");

    public record Vec(float x, float y, float z) {
        public static final Vec ZERO = new Vec(0, 0, 0);

        public Vec add(Vec other) {
            return new Vec(x + other.x, y + other.y, z + other.z);
        }

        public Vec multiply(float value) {
            return new Vec(x * value, y * value, z * value);
        }

        /**
         * Linear interpolation: t of 0 gives a, 1 gives b, and 0.25 moves a quarter of the way
         * from a to b.
         */
        public static Vec mix(Vec a, Vec b, float t) {
            return new Vec(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
        }
    }

    /**
     * u and v are texel offsets that parse sets only for textured cubes, and color holds the ARGB
     * value parse builds from the hex string.
     */
    public record Cube(Vec from, Vec size, int u, int v, int color, boolean textured, float uvScale) {
    }

    public record Bone(String name, String parent, Vec pivot, Vec rotation, List<Cube> cubes) {
    }

    /**
     * step marks a frame whose value is held until the next frame instead of being blended toward
     * it.
     */
    public record Frame(int timeMs, Vec rotation, Vec position, boolean step) {
    }

    public record Track(String target, List<Frame> frames) {
    }

    public record Material(boolean energy, boolean emissive, boolean rainbow, float uSpeed, float vSpeed, boolean skinFit) {
        public static final Material DEFAULT = new Material(false, false, false, 0, 0, false);
    }

    public record Pose(Vec rotation, Vec position) {
        public static final Pose ZERO = new Pose(Vec.ZERO, Vec.ZERO);
    }

    public record Avatar(String parent, Vec pivot, Vec rotation, float scale, String pose) {
    }

    public record Clip(int durationMs, boolean loop, List<Track> tracks) {
    }

    /**
     * Returns one pose per track target; an asset with no clip yields an empty map, and callers
     * use getOrDefault for targets that are missing.
     */
    public Map<String, Pose> sample(double timeMs) {
        Map<String, Pose> result = new HashMap<>();
        if (animation == null) {
            return result;
        }
        // Looping clips floor negative times to zero and then wrap into [0, duration), so 2300 ms
        // in a 1000 ms loop samples 300; non-looping clips clamp, holding their ends.
        double time = animation.loop ? Math.max(0, timeMs) % animation.durationMs : Math.clamp(timeMs, 0, animation.durationMs);
        for (Track track : animation.tracks) {
            // getFirst cannot fail because parse rejects empty tracks.
            Frame before = track.frames.getFirst();
            Frame after = before;
            // Frame times rise strictly (parse enforces it), so before ends as the last frame at
            // or before time and after as the first at or after it. With frames at 0, 500 and 1000
            // and time 700, before is 500 and after is 1000; past the last frame both become the
            // last, and before the first both stay the first.
            for (Frame frame : track.frames) {
                if (frame.timeMs <= time) {
                    before = frame;
                }
                if (frame.timeMs >= time) {
                    after = frame;
                    break;
                }
                after = frame;
            }
            // Weight is zero when the pair collapses to one frame or the earlier frame steps;
            // otherwise it is the fraction of the gap, so the example above gives
            // (700-500)/(1000-500) = 0.4.
            float weight = after.timeMs <= before.timeMs || before.step ? 0 : (float) Math.clamp((time - before.timeMs) / (after.timeMs - before.timeMs), 0, 1);
            result.put(track.target, new Pose(Vec.mix(before.rotation, after.rotation, weight), Vec.mix(before.position, after.position, weight)));
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException for any broken rule; every list in the result is an
     * unmodifiable copy.
     */
    public static DynamicAsset parse(byte[] bytes) {
        if (bytes.length > 750_000) {
            throw new IllegalArgumentException("Asset too large");
        }
        String json = new String(bytes, StandardCharsets.UTF_8);
        // Counts bracket nesting outside string literals before the text reaches Gson, so deeply
        // nested input fails here first; inside a string a backslash skips the next character, so
        // an escaped quote does not end the string.
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : json.toCharArray()) {
            if (quoted) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                if (++depth > 20) {
                    throw new IllegalArgumentException("Asset nesting");
                }
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }

        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // The version must be 1 or 2; features that need version 2 are checked near the end.
        if (!text(root, "format").equals("clay.asset") || integer(root, "version", 1, 2) < 1) {
            throw new IllegalArgumentException("Asset protocol");
        }
        String type = text(root, "type");
        if (!Set.of("MODEL", "EMOTE").contains(type)) {
            throw new IllegalArgumentException("Asset type");
        }
        // Only emotes carry a top-level duration; models keep 0.
        int duration = type.equals("EMOTE") ? integer(root, "durationMs", 500, 60_000) : 0;
        byte[] png = null;
        // Without a texture block, width and height stay 1 and png stays null, which later makes
        // any cube uv fail.
        int width = 1;
        int height = 1;
        if (root.has("texture")) {
            JsonObject t = root.getAsJsonObject("texture");
            width = integer(t, "width", 16, 512);
            height = integer(t, "height", 16, 512);
            // Each side must be a power of two from 16 to 512; the integer range check alone would
            // let through a value such as 100.
            if (!Set.of(16, 32, 64, 128, 256, 512).contains(width) || !Set.of(16, 32, 64, 128, 256, 512).contains(height)) {
                throw new IllegalArgumentException("Texture size");
            }
            String encoded = text(t, "png");
            // Caps the Base64 text before decoding; malformed Base64 makes the decoder throw
            // IllegalArgumentException as well.
            if (encoded.length() > 400_000) {
                throw new IllegalArgumentException("Texture too large");
            }
            png = Base64.getDecoder().decode(encoded);
            // The decoded bytes must meet a minimum and maximum length, start with a fixed
            // eight-byte signature, and hold big-endian ints at offsets 16 and 20 equal to the
            // declared width and height.
            if (png.length < 33 || png.length > 280_000
                    || !HexFormat.of().formatHex(Arrays.copyOf(png, 8)).equals("89504e470d0a1a0a")
                    || ByteBuffer.wrap(png, 16, 8).getInt() != width
                    || ByteBuffer.wrap(png, 20, 4).getInt() != height) {
                throw new IllegalArgumentException("Texture header");
            }
        }

        List<Bone> bones = new ArrayList<>();
        // names collects bone names, both to detect duplicates and for the later track and avatar
        // target checks.
        Set<String> names = new HashSet<>();
        // cubeCount runs across all bones, so the 128-cube cap applies to the whole asset, not to
        // each bone.
        int cubeCount = 0;
        JsonArray boneArray = root.getAsJsonArray("bones");
        if (boneArray.size() > 48) {
            throw new IllegalArgumentException("Bone limit");
        }
        for (JsonElement value : boneArray) {
            JsonObject b = value.getAsJsonObject();
            String name = text(b, "name");
            String parent = text(b, "parent");
            // A name is lowercase, starts with a letter and has 1 to 32 characters; the parent
            // must be an anchor or a bone: reference, but whether that bone exists is checked only
            // after all bones are read.
            if (!name.matches("[a-z][a-z0-9_]{0,31}") || !names.add(name) || !target(parent)) {
                throw new IllegalArgumentException("Bone name");
            }
            List<Cube> cubes = new ArrayList<>();
            for (JsonElement cubeValue : b.getAsJsonArray("cubes")) {
                if (++cubeCount > 128) {
                    throw new IllegalArgumentException("Cube limit");
                }
                JsonObject c = cubeValue.getAsJsonObject();
                Vec size = vector(c, "size", 0.01f, 32);
                boolean textured = c.has("uv");
                // uvScale must lie in [1, 16] and is allowed only together with uv.
                float uvScale = c.has("uvScale") ? number(c.get("uvScale"), 1, 16, false).floatValue() : 1;
                if (c.has("uvScale") && !textured) {
                    throw new IllegalArgumentException("UV scale requires texture");
                }
                int u = 0;
                int v = 0;
                if (textured) {
                    JsonArray uv = c.getAsJsonArray("uv");
                    // uv needs exactly two entries and a texture already parsed, which is why the
                    // texture section comes first.
                    if (uv.size() != 2 || png == null) {
                        throw new IllegalArgumentException("UV");
                    }
                    u = number(uv.get(0), 0, 511, true).intValue();
                    v = number(uv.get(1), 0, 511, true).intValue();
                    // The unwrapped box must fit the texture: its layout spans 2*x+2*z wide and
                    // y+z tall, times uvScale. A 4x8x2 cube at u 0 with scale 2 needs (8+4)*2 = 24
                    // texels of width.
                    if (u + (2 * size.x + 2 * size.z) * uvScale > width || v + (size.y + size.z) * uvScale > height) {
                        throw new IllegalArgumentException("UV bounds");
                    }
                }
                String color = text(c, "color");
                if (!color.matches("#[a-fA-F0-9]{6}([a-fA-F0-9]{2})?")) {
                    throw new IllegalArgumentException("Color");
                }
                long n = Long.parseLong(color.substring(1), 16);
                // Six hex digits get full alpha; eight are read as RRGGBBAA and rotated to ARGB,
                // so #11223380 becomes 0x80112233.
                int argb = color.length() == 7 ? (int) (0xff000000L | n) : (int) (((n & 0xffL) << 24) | (n >>> 8));
                cubes.add(new Cube(vector(c, "from", -64, 64), size, u, v, argb, textured, uvScale));
            }
            bones.add(new Bone(name, parent, vector(b, "pivot", -64, 64), vector(b, "rotation", -360, 360), List.copyOf(cubes)));
        }
        Map<String, Bone> byName = new HashMap<>();
        bones.forEach(bone -> byName.put(bone.name, bone));
        // Follows each bone's bone: parents upward until an anchor is reached; a missing bone or a
        // name met twice means a dangling reference or a cycle, such as a parented to b and b
        // parented to a.
        for (Bone b : bones) {
            Set<String> seen = new HashSet<>();
            seen.add(b.name);
            String parent = b.parent;
            while (parent.startsWith("bone:")) {
                String id = parent.substring(5);
                Bone next = byName.get(id);
                if (next == null || !seen.add(id)) {
                    throw new IllegalArgumentException("Bone hierarchy");
                }
                parent = next.parent;
            }
        }

        Clip animation = null;
        if (root.has("animation")) {
            JsonObject anim = root.getAsJsonObject("animation");
            // The clip has its own duration, separate from the emote's top-level one, and it
            // bounds every keyframe time.
            int length = integer(anim, "durationMs", 100, 60_000);
            int framesCount = 0;
            List<Track> tracks = new ArrayList<>();
            Set<String> targets = new HashSet<>();
            JsonArray trackArray = anim.getAsJsonArray("tracks");
            if (trackArray.size() > 55) {
                throw new IllegalArgumentException("Track limit");
            }
            for (JsonElement value : trackArray) {
                JsonObject t = value.getAsJsonObject();
                String target = text(t, "target");
                // A target must be a valid anchor or reference and unique within the clip, and a
                // bone: target must name an existing bone; models may animate bones only, not
                // anchors.
                if (!target(target) || !targets.add(target) || target.startsWith("bone:") && !names.contains(target.substring(5)) || type.equals("MODEL") && !target.startsWith("bone:")) {
                    throw new IllegalArgumentException("Track target");
                }
                List<Frame> frames = new ArrayList<>();
                int previous = -1;
                for (JsonElement frameValue : t.getAsJsonArray("frames")) {
                    JsonObject f = frameValue.getAsJsonObject();
                    int time = integer(f, "timeMs", 0, length);
                    // Frame times must rise strictly, with at most 128 frames per track and 1024
                    // across the clip.
                    if (time <= previous || ++framesCount > 1024 || frames.size() >= 128) {
                        throw new IllegalArgumentException("Keyframe limit");
                    }
                    previous = time;
                    String interpolation = text(f, "interpolation");
                    if (!Set.of("linear", "step").contains(interpolation)) {
                        throw new IllegalArgumentException("Interpolation");
                    }
                    frames.add(new Frame(time, vector(f, "rotation", -360, 360), vector(f, "position", -64, 64), interpolation.equals("step")));
                }
                if (frames.isEmpty()) {
                    throw new IllegalArgumentException("Empty track");
                }
                tracks.add(new Track(target, List.copyOf(frames)));
            }
            // loop must be a real JSON boolean, because getAsBoolean on its own would coerce other
            // primitives.
            if (!anim.get("loop").isJsonPrimitive() || !anim.get("loop").getAsJsonPrimitive().isBoolean()) {
                throw new IllegalArgumentException("Loop");
            }
            animation = new Clip(length, anim.get("loop").getAsBoolean(), List.copyOf(tracks));
        }
        List<Avatar> avatars = new ArrayList<>();
        if (root.has("avatars")) {
            JsonArray list = root.getAsJsonArray("avatars");
            if (list.size() > 8) {
                throw new IllegalArgumentException("Avatar limit");
            }
            for (JsonElement value : list) {
                JsonObject avatar = value.getAsJsonObject();
                String parent = text(avatar, "parent");
                String pose = text(avatar, "pose");
                // Avatar parents follow the same anchor-or-existing-bone rule as track targets,
                // and pose must be one of the four names the renderer branches on.
                if (!target(parent) || parent.startsWith("bone:") && !names.contains(parent.substring(5)) || !Set.of("STAND", "SIT", "HUG", "WAVE").contains(pose)) {
                    throw new IllegalArgumentException("Avatar anchor or pose");
                }
                // scale is read through number() directly, so a missing scale fails as a mistyped
                // number.
                avatars.add(new Avatar(parent, vector(avatar, "pivot", -64, 64), vector(avatar, "rotation", -360, 360), number(avatar.get("scale"), 0.05f, 0.8f, false).floatValue(), pose));
            }
        }
        Material material = Material.DEFAULT;
        if (root.has("material")) {
            JsonObject m = root.getAsJsonObject("material");
            String effect = text(m, "effect");
            if (!Set.of("SOLID", "ENERGY").contains(effect)) {
                throw new IllegalArgumentException("Material effect");
            }
            JsonArray uv = m.getAsJsonArray("uvSpeed");
            // uvSpeed needs two entries and emissive and rainbow must be booleans; skinFit is
            // optional and counts as false when absent.
            if (uv.size() != 2 || !m.get("emissive").getAsJsonPrimitive().isBoolean() || !m.get("rainbow").getAsJsonPrimitive().isBoolean()
                    || m.has("skinFit") && !m.get("skinFit").getAsJsonPrimitive().isBoolean()) {
                throw new IllegalArgumentException("Material flags");
            }
            material = new Material(effect.equals("ENERGY"), m.get("emissive").getAsBoolean(), m.get("rainbow").getAsBoolean(),
                    number(uv.get(0), -0.5f, 0.5f, false).floatValue(), number(uv.get(1), -0.5f, 0.5f, false).floatValue(),
                    m.has("skinFit") && m.get("skinFit").getAsBoolean());
        }
        // Avatars and a material block are accepted only with version 2.
        if (integer(root, "version", 1, 2) == 1 && (!avatars.isEmpty() || root.has("material"))) {
            throw new IllegalArgumentException("Format 2 required");
        }
        // A model needs at least one cube or avatar, and an emote needs a clip with at least one
        // track.
        if ((type.equals("MODEL") && cubeCount == 0 && avatars.isEmpty()) || (type.equals("EMOTE") && (animation == null || animation.tracks.isEmpty()))) {
            throw new IllegalArgumentException("Empty asset");
        }
        return new DynamicAsset(type, duration, List.copyOf(bones), animation, png, width, height, List.copyOf(avatars), material);
    }

    /**
     * Accepts the fixed anchors or bone: followed by a valid bone name; it does not check that the
     * bone exists.
     */
    private static boolean target(String value) {
        return ANCHORS.contains(value) || value.matches("bone:[a-z][a-z0-9_]{0,31}");
    }

    /**
     * An absent key, a JSON null and a non-string value all throw.
     */
    private static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("String");
        }
        return v.getAsString();
    }

    /**
     * Rejects non-numbers, non-finite values, values outside [min, max] and, when integer is set,
     * fractions such as 2.5.
     */
    private static Number number(JsonElement value, float min, float max, boolean integer) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Number");
        }
        double n = value.getAsDouble();
        if (!Double.isFinite(n) || n < min || n > max || integer && n != Math.rint(n)) {
            throw new IllegalArgumentException("Number bounds");
        }
        return n;
    }

    /**
     * Because it goes through number(), 3.0 passes as 3 while 3.5 throws.
     */
    private static int integer(JsonObject o, String key, int min, int max) {
        return number(o.get(key), min, max, true).intValue();
    }

    /**
     * Requires exactly three numbers, each within the same range.
     */
    private static Vec vector(JsonObject o, String key, float min, float max) {
        JsonArray a = o.getAsJsonArray(key);
        if (a.size() != 3) {
            throw new IllegalArgumentException("Vector");
        }
        return new Vec(number(a.get(0), min, max, false).floatValue(), number(a.get(1), min, max, false).floatValue(), number(a.get(2), min, max, false).floatValue());
    }
}
