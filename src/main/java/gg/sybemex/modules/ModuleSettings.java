/*
 * Holds the user's module toggles and options, and `sanitize` repairs them after loading. It
 * clamps numbers into range, normalises and caps id lists, and forces colours to full alpha. It
 * also migrates old fixed-slot chat messages into shortcut rows. `highlights` and `itemStyle` are
 * then used at render time; `itemStyle` creates missing styles on demand, so lookups also write to
 * `itemStyles`.
 */
package gg.sybemex.modules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ModuleSettings {
    public boolean itemHighlighter = false, chatKeybinds = false, zoom = true, freelook = false,
    noFog = false, timeChanger = false, weatherChanger = false;
    public boolean clearFluids = false, lowFire = false, noHurtCam = false, particles = false;
    public boolean blockHighlighter = false, focusHighlighter = false;
    public boolean clearWater = true, clearLava = true, disableAllParticles = false,
    colorSaturation = false;
    public double saturation = 1.25, fireHeight = 0.35;
    public int blockRange = 24;
    public Set<String> hiddenParticles = new LinkedHashSet<>();
    public Map<String, HighlightStyle> highlightedBlocks = new LinkedHashMap<>();
    public HighlightStyle focusStyle = new HighlightStyle();
    public int timeOfDay = 6000; public String weather = "CLEAR"; public double weatherStrength = 1;
    public double zoomFactor = 4; public int highlightColor = 0xff9ccbe0;
    public List<String> highlightedItems = new ArrayList<>(List.of("minecraft:diamond", "minecraft:ancient_debris", "minecraft:netherite_ingot"));
    public List<String> chatMessages;
    public List<ChatShortcut> chatShortcuts = new ArrayList<>();
    public boolean legacyChatKeysImported = false;
    public Map<String, ItemHighlightStyle> itemStyles = new LinkedHashMap<>();
    /**
     * Builds new collections instead of editing the old ones in place, so invalid or duplicate
     * entries disappear and the insertion order of the survivors is kept. Non-finite doubles fall
     * back to their defaults rather than being clamped.
     */
    public void sanitize() {
        saturation = Double.isFinite(saturation) ? Math.clamp(saturation, 0, 2) : 1.25;
        zoomFactor = Double.isFinite(zoomFactor) ? Math.clamp(zoomFactor, 2, 8) : 4;
        // floorMod keeps the result in 0..23999 even for negative input; -1000 becomes 23000 and
        // 30000 becomes 6000.
        timeOfDay = Math.floorMod(timeOfDay, 24000);
        // A null weather is tested as an empty string, which is not in the set, so it resets to
        // CLEAR without a NullPointerException.
        if (!Set.of("CLEAR","RAIN","THUNDER").contains(weather == null ? "" : weather)) weather = "CLEAR";
        weatherStrength = Double.isFinite(weatherStrength) ? Math.clamp(weatherStrength, 0, 1) : 1;
        fireHeight = Double.isFinite(fireHeight) ? Math.clamp(fireHeight, 0.05, 1) : 0.35;
        blockRange = Math.clamp(blockRange, 8, 32);
        LinkedHashSet<String> particleIds = new LinkedHashSet<>();
        if (hiddenParticles != null) for (String value : hiddenParticles) {
            // Ids that fail `normalizeId` are dropped, spellings that normalise to the same id
            // collapse into one, and the set stops growing at 512 entries.
            String id = normalizeId(value); if (id != null && particleIds.size() < 512) particleIds.add(id);
        }
        hiddenParticles = particleIds;
        LinkedHashMap<String, HighlightStyle> blocks = new LinkedHashMap<>();
        if (highlightedBlocks != null) highlightedBlocks.forEach((key, style) -> {
            // If two keys normalise to the same id, the later entry replaces the earlier one; the
            // 128 cap counts distinct ids only.
            String blockId = normalizeId(key); if (blockId != null && style != null && blocks.size() < 128) { style.sanitize(); blocks.put(blockId, style); }
        });
        highlightedBlocks = blocks;
        // A null focus style is replaced with a default one before it is sanitized.
        if (focusStyle == null) focusStyle = new HighlightStyle(); focusStyle.sanitize();
        // Keeps the low 24 RGB bits and forces the alpha byte to 0xff; 0x00123456 becomes
        // 0xff123456.
        highlightColor = 0xff000000 | (highlightColor & 0x00ffffff);
        LinkedHashSet<String> items = new LinkedHashSet<>();
        if (highlightedItems != null) for (String value : highlightedItems) {
            String id = normalizeId(value); if (id != null && items.size() < 128) items.add(id);
        }
        highlightedItems = new ArrayList<>(items);
        if (chatShortcuts == null) chatShortcuts = new ArrayList<>();
        // Migrate the old fixed-slot chat messages into shortcuts
        if (chatMessages != null) {
            // Only the first 16 old slots are read, and blank messages are skipped. Each row's id
            // and `legacySlot` record the slot index, such as "legacy-3" for slot 3. Nulling
            // `chatMessages` afterwards keeps the migration from running again on the next
            // sanitize.
            for (int i = 0; i < Math.min(16, chatMessages.size()); i++) {
                String message = normalizeMessage(chatMessages.get(i));
                if (!message.isBlank()) {
                    ChatShortcut row = new ChatShortcut();
                    row.id = "legacy-" + i; row.message = message; row.legacySlot = i; chatShortcuts.add(row);
                }
            }
            chatMessages = null;
        }
        ArrayList<ChatShortcut> shortcuts = new ArrayList<>(); HashSet<String> ids = new HashSet<>();
        // Null rows are skipped. Each row is sanitized before its id is checked, so an invalid id
        // is first swapped for a random UUID; a later row repeating an id is dropped. Rows past
        // the 256 cap are neither kept nor sanitized.
        for (ChatShortcut row : chatShortcuts) if (row != null && shortcuts.size() < MAX_SHORTCUTS) { row.sanitize(); if (ids.add(row.id)) shortcuts.add(row); }
        chatShortcuts = shortcuts;
        LinkedHashMap<String, ItemHighlightStyle> styles = new LinkedHashMap<>();
        if (itemStyles != null) itemStyles.forEach((key, style) -> {
            String itemId = normalizeId(key);
            // A style survives only if its normalised key is in the cleaned highlighted-item set,
            // so removing an item from the list also drops its style here.
            if (itemId != null && style != null && items.contains(itemId)) { style.sanitize(); styles.put(itemId, style); }
        });
        itemStyles = styles;
        // Called for its side effect: each highlighted item without a style gets a default one
        // coloured with `highlightColor`.
        for (String id : highlightedItems) itemStyle(id);
    }
    /**
     * Trims and lowercases the value, then adds the "minecraft:" namespace when no colon is
     * present. " Diamond " becomes "minecraft:diamond". An id with spaces or other characters
     * outside the pattern, or longer than 160 characters, gives null.
     */
    public static String normalizeId(String value) {
        if (value == null) return null;
        String id = value.strip().toLowerCase(Locale.ROOT);
        if (!id.contains(":")) id = "minecraft:" + id;
        return id.length() <= 160 && id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? id : null;
    }
    public static String normalizeMessage(String value) {
        if (value == null) return "";
        // Removes control characters, format characters and the section sign before trimming, then
        // cuts the text to at most 256 characters; null becomes an empty string.
        String text = value.replaceAll("[\\p{Cc}\\p{Cf}§]", "").strip();
        return text.substring(0, Math.min(256, text.length()));
    }
    /**
     * All three checks must pass. Because `itemStyle` runs last, a missing style for a listed item
     * is created here as a side effect.
     */
    public boolean highlights(String id) { return itemHighlighter && highlightedItems.contains(id) && itemStyle(id).enabled; }
    /**
     * New styles take `highlightColor` for both outline and overlay, so colour changes made
     * afterwards do not reach styles that already exist.
     */
    public ItemHighlightStyle itemStyle(String id) { return itemStyles.computeIfAbsent(id, key -> {
        ItemHighlightStyle s = new ItemHighlightStyle(); s.outlineColor = highlightColor; s.overlayColor = highlightColor; return s;
    }); }
    public void removeItem(String id) { highlightedItems.remove(id); itemStyles.remove(id); }
    public static final int MAX_SHORTCUTS = 256;
    public ChatShortcut addShortcut() {
        // Returns null once 256 rows exist; callers must handle that case.
        if (chatShortcuts.size() >= MAX_SHORTCUTS) return null;
        ChatShortcut row = new ChatShortcut(); chatShortcuts.add(row); return row;
    }
    public static final class ChatShortcut {
        public String id = UUID.randomUUID().toString(), message = "";
        public int keyCode = -1, legacySlot = -1;
        public void sanitize() {
            // Accepts 1 to 64 letters, digits, underscores or hyphens; a random UUID string
            // matches this pattern, so a replacement id passes on the next sanitize.
            if (id == null || !id.matches("[a-zA-Z0-9_-]{1,64}")) id = UUID.randomUUID().toString();
            message = normalizeMessage(message);
            // Key codes outside 32..348 are stored as -1, as are slots outside 0..15.
            if (keyCode < 32 || keyCode > 348) keyCode = -1;
            if (legacySlot < 0 || legacySlot >= 16) legacySlot = -1;
        }
    }
    public static final class ItemHighlightStyle {
        public boolean enabled = true, outline = true, overlay = false, glint = false;
        public int outlineColor = 0xff9ccbe0, overlayColor = 0xff9ccbe0;
        public double lineWidth = 1, opacity = 0.18;
        public void sanitize() {
            // OR sets the alpha byte to 0xff while leaving the RGB bits as they are.
            outlineColor |= 0xff000000; overlayColor |= 0xff000000;
            // Item outlines are held to 1..3 with a fallback of 1; block styles allow 1..4 and
            // fall back to 2.
            lineWidth = Double.isFinite(lineWidth) ? Math.clamp(lineWidth,1,3) : 1;
            opacity = Double.isFinite(opacity) ? Math.clamp(opacity,0.02,0.70) : 0.18;
        }
    }
    public static final class HighlightStyle {
        public boolean outline = true, overlay = false; public int outlineColor = 0xff9ccbe0, overlayColor = 0xff9ccbe0;
        public double lineWidth = 2, opacity = 0.18;
        public void sanitize() {
            outlineColor |= 0xff000000; overlayColor |= 0xff000000;
            lineWidth = Double.isFinite(lineWidth) ? Math.clamp(lineWidth,1,4) : 2;
            opacity = Double.isFinite(opacity) ? Math.clamp(opacity,0.02,0.70) : 0.18;
        }
        /**
         * Copies all six fields into a fresh instance, so editing the copy leaves the original
         * unchanged.
         */
        public HighlightStyle copy(){HighlightStyle s=new HighlightStyle(); s.outline=outline; s.overlay=overlay; s.outlineColor=outlineColor;
            s.overlayColor=overlayColor; s.lineWidth=lineWidth; s.opacity=opacity; return s; }
    }
    /**
     * `disableAllParticles` hides every id, but only while the `particles` toggle is on.
     */
    public boolean hidesParticle(String id) { return particles && (disableAllParticles || hiddenParticles.contains(id)); }
}
