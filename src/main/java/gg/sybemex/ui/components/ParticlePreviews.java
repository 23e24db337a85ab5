/*
 * Builds and draws small animated previews of particle types for a 36-pixel preview cell. load
 * turns a particle id into an immutable Preview: a few vanilla ids get a fixed block or item
 * sprite, and all others read the texture list from the particle JSON or fall back to a single
 * generic frame. draw then picks a frame from the clock, sprite resolves it through the Preview's
 * atlas, and tint colours it by the id path. name gives the display label and does not depend on
 * load.
 */
package gg.sybemex.ui.components;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.SybeMex;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1074;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_4730;
import net.minecraft.class_9848;

public final class ParticlePreviews {
    public record Preview(class_2960 id, List<class_2960> frames, class_2960 atlas, String example, boolean generic) { }

    private ParticlePreviews() { }

    /**
     * Tries the mod's own key first, then the plain particle key, and only then builds a label
     * from the path. For example, "dust_color_transition" becomes "Dust Color Transition". A
     * leading "_" leaves an empty first word from split, which the isBlank check skips, and an
     * empty path yields "".
     */
    public static String name(class_2960 id) {
        String own = "particle.sybemex." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        String supplied = "particle." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        if (class_1074.method_4663(own)) return class_1074.method_4662(own);
        if (class_1074.method_4663(supplied)) return class_1074.method_4662(supplied);

        String[] words = id.method_12832().replace('_', ' ').replace('/', ' ').split(" +");
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) continue;
            if (!text.isEmpty()) text.append(' ');
            text.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return text.toString();
    }

    public static Preview load(class_2960 id) {
        String path = id.method_12832();
        class_2960 atlas = class_1059.field_17898;
        // Only the minecraft namespace gets these shortcuts and aliases, so a modded particle with
        // the same path always goes through the JSON lookup below.
        if (id.method_12836().equals("minecraft")) {
            if (Set.of("block", "block_crumble", "dust_pillar", "falling_dust", "item_cobweb", "block_marker").contains(path)) {
                // item_cobweb and block_marker each get their own block state, and the other four
                // block-style ids share field_10340.
                class_2680 state = path.equals("item_cobweb") ? class_2246.field_10343.method_9564()
                    : path.equals("block_marker") ? class_2246.field_10499.method_9564()
                        : class_2246.field_10340.method_9564();
                class_1058 sprite = class_310.method_1551().method_1541().method_3351().method_3339(state);
                // The atlas comes from the block sprite, not field_17898, so draw treats this
                // preview as fragments and renders it as two smaller copies.
                return new Preview(id, List.of(sprite.method_45851().method_45816()), sprite.method_45852(),
                    "Beispiel: " + state.method_26204().method_9518().getString(), false);
            }
            if (Set.of("item", "item_slime", "item_snowball").contains(path)) {
                String item = path.equals("item_slime") ? "slime_ball" : path.equals("item_snowball") ? "snowball" : "diamond";
                return new Preview(id, List.of(class_2960.method_60656("item/" + item)), class_1059.field_64467,
                    path.equals("item") ? "Beispiel: " + class_1802.field_8477.method_63680().getString() : "", false);
            }
            // The aliases only change which JSON file is read below. The example check at the end
            // still uses the unaliased id path.
            path = switch (path) {
                case "explosion_emitter" -> "explosion";
                case "gust_emitter_large" -> "gust";
                case "gust_emitter_small" -> "small_gust";
                default -> path;
            };
            if (path.equals("elder_guardian")) {
                // An empty frame list must never reach sprite, because floorMod by zero throws.
                // draw avoids this by handling the elder_guardian id before it calls sprite.
                return new Preview(id, List.of(), atlas, "Wächter-Erscheinung", false);
            }
        }

        class_2960 resource = class_2960.method_60655(id.method_12836(), "particles/" + path + ".json");
        ArrayList<class_2960> frames = new ArrayList<>();
        Optional<class_3298> optional = class_310.method_1551().method_1478().method_14486(resource);
        if (optional.isPresent()) {
            try (InputStreamReader reader = new InputStreamReader(optional.get().method_14482(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray textures = root.getAsJsonArray("textures");
                // Entries that method_12829 rejects are skipped, and at most 128 frames are kept.
                // If parsing throws partway through, the catch keeps whatever frames were added
                // before the failure.
                if (textures != null) for (var value : textures) {
                    class_2960 texture = class_2960.method_12829(value.getAsString());
                    if (texture != null && frames.size() < 128) frames.add(texture);
                }
            } catch (Exception ignored) { }
        }

        // A missing file, a missing textures array or no usable entries all end here, with the
        // single generic_0 frame, so frames is never empty past this point.
        boolean generic = frames.isEmpty();
        if (generic) frames.add(class_2960.method_60656("generic_0"));

        String example = Set.of("dust", "dust_color_transition", "entity_effect", "effect", "instant_effect", "tinted_leaves", "trail").contains(id.method_12832())
            ? "Beispielfarbe" : "";
        return new Preview(id, List.copyOf(frames), atlas, example, generic);
    }

    public static class_1058 sprite(Preview preview, int frame) {
        return class_310.method_1551().method_72703().method_73030(
            new class_4730(preview.atlas(), preview.frames().get(Math.floorMod(frame, preview.frames().size()))));
    }

    public static void draw(class_332 c, Preview preview, int x, int y) {
        // Fills a 36x36 dark background and then two lighter 18x18 squares on the top-left and
        // bottom-right quarters, which makes a checkerboard.
        c.method_25294(x, y, x + 36, y + 36, 0xFF3A414D);
        c.method_25294(x, y, x + 18, y + 18, 0xFF454D5C);
        c.method_25294(x + 18, y + 18, x + 36, y + 36, 0xFF454D5C);

        if (preview.id().equals(class_2960.method_60656("elder_guardian"))) {
            // Draws the 12x12 region at (16,16) of the 64x64 guardian texture, scaled to 26x26 and
            // inset by 5 pixels.
            c.method_25302(class_10799.field_56883, class_2960.method_60656("textures/entity/guardian_elder.png"),
                x + 5, y + 5, 16.0F, 16.0F, 26, 26, 12, 12, 64, 64);
            return;
        }

        SybeMex clay = SybeMex.instance();
        boolean reduced = clay != null && clay.config().reduceAnimations;
        // With reduced animations, time stays at 0, so the drift and the note and
        // dust_color_transition tints do not move.
        double time = reduced ? 0 : class_156.method_658() / 1000.0;
        // The hash gives an offset from 0 to 1023, so different particles start at different
        // frames and drift phases. Frames advance 9 per second. With reduced animations the frame
        // is fixed at a third of the count, so 8 frames show frame 2.
        int seed = preview.id().hashCode() & 0x3FF;
        int frame = reduced ? preview.frames().size() / 3 : (int) (time * 9) + seed;
        class_1058 sprite = sprite(preview, frame);
        int tint = tint(preview.id().method_12832(), time);
        int drift = (int) Math.round(Math.sin(time * 2.0 + seed) * 2.0);
        boolean fragments = !preview.atlas().equals(class_1059.field_17898);

        if (fragments) {
            c.method_52710(class_10799.field_56883, sprite, x + 5, y + 5 + drift, 13, 13, tint);
            c.method_52710(class_10799.field_56883, sprite, x + 21, y + 21 - drift, 9, 9, tint);
        } else {
            // 6 + 24 + 6 fills the 36-pixel cell, and the two fragment copies instead drift in
            // opposite directions.
            c.method_52710(class_10799.field_56883, sprite, x + 6, y + 6 + drift, 24, 24, tint);
        }
    }

    /**
     * Matches on the path alone, so the namespace is ignored. Unlisted paths get opaque white.
     */
    private static int tint(String path, double time) {
        // Each of the three varying channels swings between 0.4 and 1.0, with phases 2 radians
        // apart, so the colour slowly cycles.
        if (path.equals("note")) return class_9848.method_61318(1.0F,
            (float) (0.7 + 0.3 * Math.sin(time * 1.3)),
            (float) (0.7 + 0.3 * Math.sin(time * 1.3 + 2.0)),
            (float) (0.7 + 0.3 * Math.sin(time * 1.3 + 4.0)));
        // The blend factor goes from 0 to 1 and back every π seconds.
        if (path.equals("dust_color_transition")) return ClayTheme.blend(0xFFE66D8D, 0xFF7ABEDB, (float) (0.5 + 0.5 * Math.sin(time * 2.0)));
        return switch (path) {
            case "dust" -> 0xFFE75151;
            case "electric_spark", "glow_squid_ink", "glow", "firefly" -> 0xFFBFF5CF;
            case "squid_ink" -> 0xFF161A23;
            case "portal", "reverse_portal", "dragon_breath" -> 0xFFBD77DF;
            case "happy_villager", "composter" -> 0xFF83D66C;
            case "angry_villager" -> 0xFFE2D8BD;
            case "splash", "fishing", "rain", "dripping_water", "falling_water", "underwater", "dripping_dripstone_water", "falling_dripstone_water" -> 0xFF84BCE9;
            case "smoke", "large_smoke", "ash" -> 0xFF93989F;
            // These two colours have a D0 alpha instead of FF, so the campfire smoke is drawn
            // partly transparent.
            case "campfire_cosy_smoke", "campfire_signal_smoke" -> 0xD0B6B6B6;
            case "enchanted_hit" -> 0xFF88D4DF;
            case "crit", "damage_indicator" -> 0xFFD0B495;
            case "totem_of_undying" -> 0xFFB9D665;
            case "mycelium" -> 0xFFB49DD0;
            case "sneeze", "infested" -> 0xFF9AC887;
            case "soul", "sculk_soul", "sculk_charge", "sculk_charge_pop", "sonic_boom" -> 0xFF84E1E0;
            case "effect", "instant_effect", "entity_effect", "witch" -> 0xFFB48BE0;
            case "tinted_leaves" -> 0xFF8EBE62;
            default -> 0xFFFFFFFF;
        };
    }
}
