/*
 * Keeps the list of HUD modules, samples their display values on client ticks, and draws each
 * enabled module at a position taken from config.hud. The constructor registers every module and
 * seeds a default HudPosition for any id the config does not already hold. tick refreshes the
 * shared values map, the click windows, the speed and the effect rows. render reads that state,
 * sizes each module, places it with HudLayout and HudContentLayout, and records Bounds for hit
 * tests, so bounds() reflects only the most recent render call.
 */
package gg.sybemex.hud;

import gg.sybemex.config.ClayConfig;
import gg.sybemex.ui.components.ClayTheme;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_10799;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** HUD module registration, sampling, layout, hit bounds, and rendering. */
public final class HudRegistry {
    /**
     * The id keys both config.hud and the values map, and name is the header label, which is
     * upper-cased when it is shown.
     */
    public record Module(String id, String name, ClayTheme.Glyph glyph) {}
    /**
     * A screen-space box for one drawn module after its scale is applied. contains is inclusive on
     * all four edges, so a point exactly at x + width still counts as inside.
     */
    public record Bounds(String id, int x, int y, int width, int height) {
        public boolean contains(double mx, double my) {
            return mx >= x && mx <= x + width && my >= y && my <= y + height;
        }
    }

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Index order here must line up with PREVIEW_ARMOR, because the armor loop reads both lists
     * with the same i from 0 to 3.
     */
    private static final List<class_1304> ARMOR = List.of(class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166);
    private static final List<class_1799> PREVIEW_ARMOR = List.of(
            new class_1799(class_1802.field_8805), new class_1799(class_1802.field_8058),
            new class_1799(class_1802.field_8348), new class_1799(class_1802.field_8285));
    /**
     * The equipment and durability modules draw these two stacks whenever no world is present.
     */
    private static final class_1799 PREVIEW_TOOL = new class_1799(class_1802.field_8377);
    private static final class_1799 PREVIEW_SHIELD = new class_1799(class_1802.field_8255);

    private final ClayConfig config;
    private final List<Module> modules = new ArrayList<>();
    private final List<Bounds> bounds = new ArrayList<>();
    /**
     * Holds the last sampled display string for each module id. tick writes it and value() reads
     * it, so text can lag by up to five ticks.
     */
    private final Map<String, String> values = new HashMap<>();
    /**
     * Holds nanoTime stamps. tick drops entries older than one second, so size() gives the clicks
     * made in the last second.
     */
    private final Deque<Long> clicks = new ArrayDeque<>();
    private final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * Holds one eased glow level from 0 to 1 for each entry of KEYS, advanced once per render
     * frame.
     */
    private final float[] keyGlow = new float[6];
    private final long startedAt = System.nanoTime();
    /**
     * Holds up to eight rows, rebuilt on each sampling tick and emptied whenever the in-world
     * check fails.
     */
    private List<EffectRow> effects = List.of();
    private long worldStartedAt = startedAt;
    private long previousFrame = System.nanoTime();
    /**
     * Acts as an edge flag: the first in-world tick after it was false reseeds lastX and lastZ, so
     * speed starts at 0 and not at a jump from stale coordinates.
     */
    private boolean inWorld;
    private int ticks;
    private double lastX, lastZ, speed;

    /**
     * Registration order sets the draw order and also each module's index for the default grid
     * placement.
     */
    public HudRegistry(ClayConfig config) {
        this.config = config;
        add("fps", "FPS", ClayTheme.Glyph.MODULES);
        add("ping", "Ping", ClayTheme.Glyph.WEB);
        add("cps", "Klicks", ClayTheme.Glyph.PLUS);
        add("coordinates", "Koordinaten", ClayTheme.Glyph.GRID);
        add("biome", "Biom", ClayTheme.Glyph.HOME);
        add("clock", "Uhrzeit", ClayTheme.Glyph.CLOCK);
        add("playtime", "Spielzeit", ClayTheme.Glyph.CLOCK);
        add("compass", "Richtung", ClayTheme.Glyph.ARROW);
        add("armor", "Rüstung", ClayTheme.Glyph.SHIRT);
        add("effects", "Effekte", ClayTheme.Glyph.HEART);
        add("keystrokes", "Tasten", ClayTheme.Glyph.GRID);
        add("sprint", "Sprint", ClayTheme.Glyph.ARROW);
        add("sneak", "Schleichen", ClayTheme.Glyph.USER);
        add("server", "Server", ClayTheme.Glyph.WEB);
        add("players", "Spieler", ClayTheme.Glyph.FRIENDS);
        add("memory", "Speicher", ClayTheme.Glyph.MODULES);
        add("durability", "Haltbarkeit", ClayTheme.Glyph.SLIDERS);
        add("equipment", "Ausrüstung", ClayTheme.Glyph.SHIRT);
        add("speed", "Tempo", ClayTheme.Glyph.ARROW);
        add("session", "Diese Runde", ClayTheme.Glyph.CLOCK);
        add("inventory", "Inventar", ClayTheme.Glyph.GRID);
    }

    /**
     * modules.size() - 1 is the index of the module just added, and computeIfAbsent keeps any
     * saved position untouched.
     */
    private void add(String id, String name, ClayTheme.Glyph glyph) {
        modules.add(new Module(id, name, glyph));
        config.hud.computeIfAbsent(id, key -> defaults(id, modules.size() - 1));
    }

    /**
     * Every default starts disabled. Index 4 gives x = 0.025 + 1 * 0.15 = 0.175 and y = 0.06 + 1 *
     * 0.11 = 0.17, so modules fill three columns per row. The switch then moves a few ids to fixed
     * spots.
     */
    public static ClayConfig.HudPosition defaults(String id, int index) {
        ClayConfig.HudPosition position = new ClayConfig.HudPosition();
        position.enabled = false;
        position.x = 0.025 + (index % 3) * 0.15;
        position.y = 0.06 + (index / 3) * 0.11;
        switch (id) {
            case "keystrokes" -> { position.x = .025; position.y = .70; }
            case "armor" -> { position.x = .5; position.y = .89; position.alignment = "CENTER"; }
            case "effects" -> { position.x = .98; position.y = .12; position.alignment = "RIGHT"; }
            case "coordinates" -> { position.x = .025; position.y = .18; }
            case "inventory" -> { position.x = .50; position.y = .66; position.alignment = "CENTER"; }
            default -> {}
        }
        return position;
    }

    /**
     * Callers get a read-only view of the live list, not a copy.
     */
    public List<Module> modules() { return Collections.unmodifiableList(modules); }
    public List<Bounds> bounds() { return List.copyOf(bounds); }
    public void click() { clicks.addLast(System.nanoTime()); }
    public void rightClick() { rightClicks.addLast(System.nanoTime()); }

    /** Called once per client tick; sampled values refresh every fifth tick. */
    public void tick(class_310 client) {
        // One timestamp serves click pruning, session reset and both timers, so they all agree
        // within a tick.
        long now = System.nanoTime();
        while (!clicks.isEmpty() && clicks.peekFirst() < now - 1_000_000_000L) clicks.removeFirst();
        while (!rightClicks.isEmpty() && rightClicks.peekFirst() < now - 1_000_000_000L) rightClicks.removeFirst();

        // Clearing inWorld when either field is null makes the next entry restart the session
        // timer and reseed the position.
        if (client.field_1724 == null || client.field_1687 == null) inWorld = false;
        else {
            if (!inWorld) {
                worldStartedAt = now;
                lastX = client.field_1724.method_23317(); lastZ = client.field_1724.method_23321(); inWorld = true;
            }
            // Blocks per tick to blocks per second.
            speed = Math.hypot(client.field_1724.method_23317() - lastX, client.field_1724.method_23321() - lastZ) * 20;
            lastX = client.field_1724.method_23317(); lastZ = client.field_1724.method_23321();
        }

        // ticks increments on every call. Ticks 1 to 4 return here and tick 5 samples, except that
        // an empty map forces a sample on the very first call.
        if (++ticks % 5 != 0 && !values.isEmpty()) return;
        values.put("fps", Integer.toString(client.method_47599()));
        values.put("clock", LocalTime.now().format(CLOCK));
        // playtime counts from construction of this registry, while session below counts from the
        // latest world entry.
        values.put("playtime", duration((now - startedAt) / 1_000_000_000L));
        Runtime r = Runtime.getRuntime();
        // Used memory is total minus free. Both figures are divided by 1048576, so they are whole
        // MiB.
        values.put("memory", ((r.totalMemory() - r.freeMemory()) / 1048576L) + " / " + (r.maxMemory() / 1048576L) + " MB");
        values.put("cps", clicks.size() + " / " + rightClicks.size());
        values.put("session", duration((now - worldStartedAt) / 1_000_000_000L));
        // World-only values are written only in this branch. After leaving a world, the old
        // strings stay in the map, but value() hides them.
        if (client.field_1724 != null && client.field_1687 != null && client.method_1562() != null) {
            var entry = client.method_1562().method_2871(client.field_1724.method_5667());
            // A null entry shows a dash instead of a ping number.
            values.put("ping", entry == null ? "—" : entry.method_2959() + " ms");
            values.put("coordinates", client.field_1724.method_24515().method_10263() + "   " + client.field_1724.method_24515().method_10264() + "   " + client.field_1724.method_24515().method_10260());
            values.put("biome", client.field_1687.method_23753(client.field_1724.method_24515()).method_40230().map(k -> k.method_29177().method_12832().replace('_', ' ')).orElse("—"));
            // The rotation is rounded, then floorMod wraps it into 0 to 359. For example, -90.4
            // rounds to -90 and shows as 270°.
            values.put("compass", client.field_1724.method_5735().method_15434().toUpperCase(Locale.ROOT) + "  " + Math.floorMod(Math.round(client.field_1724.method_36454()), 360) + "°");
            values.put("sprint", client.field_1724.method_5624() ? "Aktiv" : "Aus");
            values.put("sneak", client.field_1724.method_5715() ? "Aktiv" : "Aus");
            values.put("server", client.method_1558() == null ? "Einzelspieler" : client.method_1558().field_3761);
            values.put("players", Integer.toString(client.method_1562().method_2880().size()));
            values.put("speed", String.format(Locale.ROOT, "%.1f", speed) + " m/s");
            // Rows follow the natural sort order and are cut at eight. The icon id gets the prefix
            // "mob_effect/", falling back to the speed icon. If method_48559 is true the value
            // shows ∞; otherwise the tick count divided by 20 becomes mm:ss.
            effects = client.field_1724.method_6026().stream().sorted().limit(8)
                    .map(e -> new EffectRow(e.method_5579().method_40230().map(k -> k.method_29177().method_45138("mob_effect/")).orElse(class_2960.method_60656("mob_effect/speed")),
                            e.method_5579().comp_349().method_5560().getString(),
                            e.method_48559() ? "∞" : duration(e.method_5584() / 20L))).toList();
        } else effects = List.of();
    }

    /**
     * Negative input shows 00:00, and minutes do not wrap into hours. For example, 3725 seconds
     * gives "62:05".
     */
    private static String duration(long seconds) { return "%02d:%02d".formatted(Math.max(0, seconds) / 60, Math.max(0, seconds) % 60); }

    /**
     * bounds is cleared before any early return, so a skipped frame leaves no stale hit boxes.
     * Preview mode draws even outside a world and ignores the enable flags.
     */
    public void render(class_332 context, boolean preview) {
        class_310 client = class_310.method_1551();
        bounds.clear();
        boolean world = client.field_1724 != null && client.field_1687 != null;
        if (!preview && (!world || !config.hudEnabled || client.field_1690.field_1842 || client.field_1755 != null)) return;
        int sw = client.method_22683().method_4486(), sh = client.method_22683().method_4502();
        long now = System.nanoTime();
        // A long gap is capped at 0.1 s, so one frame moves the glow at most 1 - e^-1.8, about
        // 83.5%, of the way to its target.
        float dt = Math.min(.1f, (now - previousFrame) / 1_000_000_000f);
        previousFrame = now;
        // Index i here feeds keyGlow[i], which drawKeys pairs with KEYS[i], so this order must
        // match that array.
        boolean[] keys = {client.field_1690.field_1894.method_1434(), client.field_1690.field_1913.method_1434(),
                client.field_1690.field_1881.method_1434(), client.field_1690.field_1849.method_1434(),
                client.field_1690.field_1886.method_1434(), client.field_1690.field_1904.method_1434()};
        for (int i = 0; i < 6; i++) {
            float target = keys[i] ? 1f : 0f;
            // This is frame-rate independent exponential easing. At 60 fps, dt is about 0.0167 and
            // the step is about 1 - e^-0.3, roughly 26% of the remaining gap.
            keyGlow[i] += (target - keyGlow[i]) * (1f - (float) Math.exp(-dt * 18f));
        }
        for (Module module : modules) {
            ClayConfig.HudPosition position = config.hud.get(module.id());
            if (position == null || !position.enabled) continue;
            Size size = size(client, module, position, world);
            // Scaled sizes round up. For example, a width of 70 at scale 1.25 gives 87.5 and
            // becomes 88, so the hit box covers every drawn pixel.
            int bw = (int) Math.ceil(size.width * position.scale), bh = (int) Math.ceil(size.height * position.scale);
            int x = HudLayout.left(position.x, position.alignment, bw, sw);
            // Unlike x, y takes no alignment offset: the saved fraction is the top edge, clamped
            // so the box stays on screen.
            int y = Math.clamp((int) (position.y * sh), 0, Math.max(0, sh - bh));
            // Bounds hold the scaled screen box, while drawing below happens in unscaled local
            // pixels after translate and scale.
            bounds.add(new Bounds(module.id, x, y, bw, bh));
            context.method_51448().pushMatrix();
            context.method_51448().translate(x, y);
            context.method_51448().scale((float) position.scale, (float) position.scale);
            background(context, position, size);
            drawModule(context, client, module, position, size, world);
            context.method_51448().popMatrix();
        }
    }

    private Size size(class_310 client, Module module, ClayConfig.HudPosition p, boolean world) {
        Size content = bodySize(client, module, p, world);
        // The extra 14 covers the icon and its gap, matching the x + 14 text offset in label().
        int header = p.showLabel ? 14 + client.field_1772.method_1727(module.name.toUpperCase(Locale.ROOT)) : 0;
        // Width is the widest of header, body and 58, plus padding on both sides. With padding 6,
        // a header of 50 and a body of 40, this gives 12 + 58 = 70.
        return new Size(HudContentLayout.width(p.padding, header, content.width, 58),
                HudContentLayout.height(p.padding, p.showLabel ? 16 : 0, content.height));
    }

    /**
     * size() and drawModule both call this method, so it must return the same Size within one
     * frame for centering to line up.
     */
    private Size bodySize(class_310 client, Module module, ClayConfig.HudPosition p, boolean world) {
        return switch (module.id) {
            case "keystrokes" -> new Size(78 + 2 * p.spacing, 72 + 2 * p.spacing);
            case "armor" -> p.layout.equals("VERTICAL") ? new Size(78, 88) : new Size(160, 32);
            // Rows are 24 tall minus a trailing gap of 4. The preview reserves two rows, giving
            // 44. An empty live list still reserves one row, giving 20, for the "Keine Effekte"
            // text.
            case "effects" -> new Size(152, Math.max(1, world ? effects.size() : 2) * 24 - 4);
            case "inventory" -> new Size(162, 54);
            case "equipment" -> new Size(130, 32);
            case "durability" -> new Size(112, 28);
            // Text width is scaled and capped at 230, and coordinates get at least 134. Height is
            // the font's field_2000 minus 1, times the value scale.
            default -> { float scale = valueScale(module, p); yield new Size(Math.max(module.id.equals("coordinates") ? 134 : 0, Math.min(230, (int) Math.ceil(client.field_1772.method_1727(value(client, module.id, world)) * scale))), (int) Math.ceil((client.field_1772.field_2000 - 1) * scale)); }
        };
    }

    private static float valueScale(Module module, ClayConfig.HudPosition p) {
        // The fps value draws larger than the other text modules at the same textScale.
        return (float) p.textScale * (module.id.equals("fps") ? 1.6f : 1.1f);
    }

    private void background(class_332 context, ClayConfig.HudPosition p, Size size) {
        switch (p.style) {
            case "MINIMAL" -> {}
            case "MINECRAFT" -> context.method_25294(0, 0, size.width, size.height, p.background);
            case "GLASS" -> {
                // GLASS caps the alpha at 145 while keeping the RGB. For example, an alpha of 204
                // drops to 145.
                int alpha = Math.min(145, p.background >>> 24);
                ClayTheme.panel(context, 0, 0, size.width, size.height, p.radius, alpha << 24 | (p.background & 0xFFFFFF));
            }
            default -> ClayTheme.panel(context, 0, 0, size.width, size.height, p.radius, p.background);
        }
        if (p.outline) ClayTheme.outline(context, 0, 0, size.width, size.height, p.accent);
    }

    private String value(class_310 client, String id, boolean world) {
        // Out of a world, only these five ids have live values. The coordinates placeholder keeps
        // its three-column spacing.
        if (!world && !Set.of("fps", "clock", "playtime", "memory", "cps").contains(id)) {
            return id.equals("coordinates") ? "—   —   —" : "—";
        }
        // Before the first sample, fps falls back to a live reading rather than a dash.
        return values.getOrDefault(id, id.equals("fps") ? Integer.toString(client.method_47599()) : "—");
    }

    private void label(class_332 context, Module module, ClayConfig.HudPosition p, Size size) {
        if (!p.showLabel) return;
        String label = module.name.toUpperCase(Locale.ROOT);
        // The header is centered across the full module width, padding included.
        int width = 14 + class_310.method_1551().field_1772.method_1727(label), x = HudContentLayout.center(size.width, width);
        ClayTheme.icon(context, module.glyph, x, p.padding, 9, p.accent);
        ClayTheme.text(context, label, x + 14, p.padding + 1, p.accent);
    }

    private void drawModule(class_332 context, class_310 client, Module module, ClayConfig.HudPosition p, Size size, boolean world) {
        Size content = bodySize(client, module, p, world);
        // The body starts below the padding and, when labels are shown, below the 16-pixel header.
        int x = HudContentLayout.center(size.width, content.width), y = p.padding + (p.showLabel ? 16 : 0);
        label(context, module, p, size);
        switch (module.id) {
            case "keystrokes" -> drawKeys(context, p, x, y);
            case "armor" -> {
                for (int i = 0; i < 4; i++) {
                    boolean vertical = p.layout.equals("VERTICAL");
                    int iy = y + (vertical ? i * 24 : 0);
                    // In a world the item comes from method_6118 for the matching ARMOR slot;
                    // otherwise the preview stack at the same index is used.
                    class_1799 item = world ? client.field_1724.method_6118(ARMOR.get(i)) : PREVIEW_ARMOR.get(i);
                    String text = item.method_7960() ? "—" : p.durabilityPercent ? percent(item) : Integer.toString(remaining(item));
                    int tw = client.field_1772.method_1727(text);
                    if (vertical) {
                        int ix = x + HudContentLayout.center(content.width, 26 + tw);
                        context.method_51427(item, ix, iy);
                        ClayTheme.text(context, text, ix + 26, iy + 4, p.color);
                    } else {
                        // Four cells of 40 make the 160 width that bodySize reports, and the 12
                        // offset roughly centers a 16-pixel item within each cell.
                        int cell = x + i * 40;
                        context.method_51427(item, cell + 12, iy);
                        ClayTheme.text(context, text, cell + HudContentLayout.center(40, tw), iy + 24, p.color);
                    }
                }
            }
            case "effects" -> drawEffects(context, p, x, y, world);
            case "inventory" -> {
                // Main inventory slots 9..35, without the hotbar.
                for (int i = 0; i < 27; i++) {
                    // Nine columns and three rows of 18 give the 162 by 54 size that bodySize
                    // reports.
                    int ix = x + (i % 9) * 18, iy = y + (i / 9) * 18;
                    ClayTheme.panel(context, ix, iy, 18, 18, 2, 0x4020232D);
                    if (world) {
                        class_1799 item = client.field_1724.method_31548().method_5438(9 + i);
                        context.method_51427(item, ix + 1, iy + 1);
                        context.method_51431(client.field_1772, item, ix + 1, iy + 1);
                    }
                }
            }
            case "equipment" -> {
                // Two cells of 65 make the 130 width that bodySize reports.
                class_1799[] hands = {world ? client.field_1724.method_6047() : PREVIEW_TOOL, world ? client.field_1724.method_6079() : PREVIEW_SHIELD};
                String[] labels = {"HAND", "NEBENHAND"};
                for (int i = 0; i < 2; i++) {
                    int cell = x + i * 65;
                    context.method_51427(hands[i], cell + 24, y);
                    ClayTheme.text(context, labels[i], cell + HudContentLayout.center(65, client.field_1772.method_1727(labels[i])), y + 24, p.accent);
                }
            }
            case "durability" -> {
                class_1799 item = world ? client.field_1724.method_6047() : PREVIEW_TOOL;
                context.method_51427(item, x, y + 6);
                String text = item.method_7960() ? "—" : p.durabilityPercent ? percent(item) : Integer.toString(remaining(item));
                ClayTheme.text(context, text, x + 24 + HudContentLayout.center(88, client.field_1772.method_1727(text)), y + 3, p.color);
                // Items without durability show a full bar. For example, 30 remaining of 250 gives
                // 0.12, which is under 0.2, so the bar uses DANGER.
                float fraction = item.method_7963() ? (float) remaining(item) / item.method_7936() : 1f;
                ClayTheme.panel(context, x + 24, y + 20, 88, 4, 1, 0x55343A48);
                ClayTheme.panel(context, x + 24, y + 20, Math.round(88 * fraction), 4, 1, fraction < .2 ? ClayTheme.DANGER : p.accent);
            }
            default -> {
                float scale = valueScale(module, p);
                // The trim width is divided by the scale, because the font measures unscaled text.
                // For example, width 100, padding 6 and scale 1.6 give 88 / 1.6, which is 55.
                String v = client.field_1772.method_27523(value(client, module.id, world), Math.max(1, (int) ((size.width - 2 * p.padding) / scale)));
                int tx = HudContentLayout.center(size.width, (int) Math.ceil(client.field_1772.method_1727(v) * scale));
                ClayTheme.scaledText(context, v, tx, y, scale, p.color);
            }
        }
    }

    /**
     * For damageable items this is max minus damage, never below 0; for other items it is the
     * stack count.
     */
    private static int remaining(class_1799 item) { return item.method_7963() ? Math.max(0, item.method_7936() - item.method_7919()) : item.method_7947(); }
    /**
     * A non-empty item without durability reads 100%.
     */
    private static String percent(class_1799 item) { return item.method_7963() ? Math.round(100f * remaining(item) / item.method_7936()) + "%" : item.method_7960() ? "—" : "100%"; }
    private record EffectRow(class_2960 icon, String name, String value) {}
    /**
     * Preview mode draws the same two sample rows that bodySize reserves for it.
     */
    private void drawEffects(class_332 context, ClayConfig.HudPosition p, int x, int y, boolean world) {
        if (!world) {
            drawEffectRow(context, p, x, y, class_2960.method_60656("mob_effect/speed"), "Tempo", "Vorschau");
            drawEffectRow(context, p, x, y + 24, class_2960.method_60656("mob_effect/regeneration"), "Regeneration", "Vorschau");
            return;
        }
        if (effects.isEmpty()) { String text = "Keine Effekte"; ClayTheme.text(context, text, x + HudContentLayout.center(152, class_310.method_1551().field_1772.method_1727(text)), y + 6, p.accent); return; }
        int row = 0;
        for (EffectRow effect : effects) drawEffectRow(context, p, x, y + row++ * 24, effect.icon, effect.name, effect.value);
    }

    private void drawEffectRow(class_332 context, ClayConfig.HudPosition p, int x, int y, class_2960 icon, String name, String detail) {
        class_327 font = class_310.method_1551().field_1772;
        // Names are cut to the 128-pixel text column beside the 16-pixel icon.
        name = font.method_27523(name, 128);
        context.method_52706(class_10799.field_56883, icon, x, y + 2, 16, 16);
        ClayTheme.text(context, name, x + 24 + HudContentLayout.center(128, font.method_1727(name)), y, p.color);
        ClayTheme.text(context, detail, x + 24 + HudContentLayout.center(128, font.method_1727(detail)), y + 11, p.accent);
    }
    private static final String[] KEYS = {"W", "A", "S", "D", "LMB", "RMB"};
    private void drawKeys(class_332 context, ClayConfig.HudPosition p, int x, int y) {
        // With gap 4, the width is 86 and each mouse key is 41 wide. The rows sit at 0, 24 + gap
        // and 48 + 2 * gap, matching the 78 + 2 * spacing by 72 + 2 * spacing from bodySize.
        int gap = p.spacing, keyW = 26, width = 3 * keyW + 2 * gap, mouseW = (width - gap) / 2;
        for (int i = 0; i < 6; i++) {
            int w = i >= 4 ? mouseW : keyW;
            int kx = x + (i == 0 ? (width - keyW) / 2 : i < 4 ? (i - 1) * (keyW + gap) : i == 4 ? 0 : width - mouseW);
            int ky = y + (i == 0 ? 0 : i < 4 ? 24 + gap : 48 + gap * 2);
            // The background blends toward the accent by at most 80%, while the text fully reaches
            // BG at full glow.
            int bg = ClayTheme.blend(0x99303643, p.accent, keyGlow[i] * .8f);
            int fg = ClayTheme.blend(p.color, ClayTheme.BG, keyGlow[i]);
            ClayTheme.panel(context, kx, ky, w, 24, Math.min(5, p.radius), bg);
            int tw = class_310.method_1551().field_1772.method_1727(KEYS[i]);
            ClayTheme.text(context, KEYS[i], kx + (w - tw) / 2, ky + 8, fg);
        }
    }

    /**
     * Sizes are in local pixels before the module's scale.
     */
    private record Size(int width, int height) {}
}
