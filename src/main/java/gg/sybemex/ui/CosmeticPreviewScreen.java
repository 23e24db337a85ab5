/*
 * Builds a development-only wardrobe screen that previews accessories and emotes on a player
 * model, using either generated fixtures or items read from a JSON file named by a system
 * property. The constructor checks the environment, loads the skin and fixtures and picks the
 * first selection. method_25426 builds tab, item, paging and action buttons from the tab, page and
 * selected fields; the button actions change those fields and call method_41843. method_25393
 * repeats that when the cosmetics revision changes and otherwise refreshes button states, while
 * previewData gives the player preview its accessories and looping emote on each call.
 */
package gg.sybemex.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.SybeMex;
import gg.sybemex.core.ClayRole;
import gg.sybemex.cosmetics.AccessoryModel;
import gg.sybemex.cosmetics.CosmeticCodec;
import gg.sybemex.cosmetics.CosmeticItem;
import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.EmotePlayback;
import gg.sybemex.cosmetics.EmoteType;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClayPanelScreen;
import gg.sybemex.ui.components.ClayPlayerPreview;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_437;
import net.minecraft.class_8685;

/**
 * Development-only wardrobe preview screen.
 */
public final class CosmeticPreviewScreen extends ClayPanelScreen {
    private final class_437 parent;
    private final Supplier<class_8685> skin;
    /**
     * True when either skin property is set; the preview then always uses skin, even while a world
     * player exists.
     */
    private final boolean customSkin;
    private final String fixture;
    /**
     * Holds every widget added through add so method_25394 can draw them with canvas-local mouse
     * coordinates; method_25426 clears it first.
     */
    private final List<net.minecraft.class_339> widgets = new ArrayList<>();
    private final List<CosmeticItem> fixtures;
    /**
     * Items of the current tab, recomputed in method_25426 and read again by method_25394 for the
     * card detail lines.
     */
    private List<CosmeticItem> shown = List.of();
    private CosmeticItem selected;
    private String tab = "HAT";
    private int page;
    /**
     * Overwritten with the catalog revision on each method_25426; method_25393 compares against it
     * to decide whether to call method_41843.
     */
    private int revision = -1;
    /**
     * Emote playback in previewData is timed from this moment; it is reset whenever a new item is
     * selected.
     */
    private long previewStart = System.currentTimeMillis();
    private ClayButton equip;
    private ClayButton play;
    /**
     * Text typed into the MiniMe field, kept here so it survives widget rebuilds; null means the
     * stored MiniMe name is shown instead.
     */
    private String miniDraft;
    private int fixtureIndex;

    public CosmeticPreviewScreen(class_437 parent) {
        this(parent, "");
    }

    /**
     * Throws unless running in a Fabric development environment with a non-blank fixture; asset
     * fixtures may replace the configured API URL, which ClayConfig.validateEndpoint checks first.
     */
    public CosmeticPreviewScreen(class_437 parent, String fixture) {
        super(net.minecraft.class_2561.method_43470("Clay Kleiderschrank"));
        this.parent = parent;
        if (!net.fabricmc.loader.api.FabricLoader.getInstance().isDevelopmentEnvironment() || fixture.isBlank())
            throw new IllegalStateException("Development preview only");
        this.fixture = fixture;
        if (fixture.startsWith("asset")) {
            String endpoint = System.getProperty("clay.preview.assetApi", "");
            if (!endpoint.isBlank())
                clay().config().apiUrl = gg.sybemex.config.ClayConfig.validateEndpoint(endpoint).toString();
        }
        // When the session reports no UUID, a fixed UUID is used so the GameProfile is built
        // either way.
        java.util.UUID uuid = field_22787.method_1548().method_44717() == null
                ? new java.util.UUID(0, 0) : field_22787.method_1548().method_44717();
        com.mojang.authlib.GameProfile ordinary = new com.mojang.authlib.GameProfile(uuid,
                field_22787.method_1548().method_1676());
        Supplier<class_8685> ordinarySkin = field_22787.method_1582()
                .method_73544(ordinary, true);
        customSkin = !System.getProperty("clay.preview.skinFile", "").isBlank()
                || !System.getProperty("clay.preview.skinModel", "").isBlank();
        skin = developmentSkin(ordinarySkin);
        fixtures = this.fixture.isBlank() ? List.of() : previewItems(this.fixture);
        if (!this.fixture.isBlank()) {
            // Example: fixture "lookglasses" gives key "GLASSES", compared with accessory names
            // stripped of underscores or with exact emote names; with no match the first fixture
            // is selected.
            String key = this.fixture.replace("look", "").replace("emote", "").toUpperCase(Locale.ROOT);
            selected = fixtures.stream().filter(i -> i.accessory().map(a -> a.name().replace("_","").equals(key))
                    .orElse(false) || i.emote().map(e -> e.name().equals(key)).orElse(false)).findFirst()
                    .orElse(fixtures.get(0));
            // The opening tab follows the selected item's slot so its card is visible.
            tab = selected.slot();
        }
    }

    private SybeMex clay() { return SybeMex.instance(); }
    /**
     * Falls back to the raw fixture string only while nothing is selected.
     */
    public String fixtureCode() { return selected == null ? fixture : selected.code(); }
    /**
     * Only the "assetgallery" fixture advances; each step resets page and emote clock, and false
     * at the last item tells the caller the gallery is done.
     */
    public boolean nextFixture() {
        if (fixture.equals("assetgallery") && fixtureIndex + 1 < fixtures.size()) {
            selected = fixtures.get(++fixtureIndex); tab = selected.slot(); page = 0;
            previewStart = System.currentTimeMillis(); method_41843(); return true;
        }
        return false;
    }

    /**
     * The model property must be blank, wide or slim. Without a skin file, a blank model returns
     * the fallback unchanged; otherwise the fallback's first three components are copied with the
     * model type forced. A skin file is size-checked, validated, registered as a texture and
     * returned as a constant.
     */
    private Supplier<class_8685> developmentSkin(Supplier<class_8685> fallback) {
        String model = System.getProperty("clay.preview.skinModel", "");
        if (!model.isBlank() && !Set.of("wide", "slim").contains(model))
            throw new IllegalArgumentException("Development skin model must be wide or slim");
        // Any value other than "slim", blank included, selects field_41123.
        net.minecraft.class_7920 type = model.equals("slim")
                ? net.minecraft.class_7920.field_41122 : net.minecraft.class_7920.field_41123;
        String file = System.getProperty("clay.preview.skinFile", "");
        if (file.isBlank())
            return model.isBlank() ? fallback : () -> {
                var base = fallback.get();
                return new class_8685(base.comp_1626(), base.comp_1627(), base.comp_1628(),
                        type, false);
            };
        try {
            var path = Path.of(file);
            // The size is checked before reading so an oversized file is never loaded into memory.
            if (Files.size(path) > 280_000)
                throw new IllegalArgumentException("Development skin too large");
            byte[] bytes = Files.readAllBytes(path);
            // PNG signature plus 64x64 width and height from the IHDR chunk
            if (bytes.length < 33 || !java.util.HexFormat.of().formatHex(java.util.Arrays.copyOf(bytes, 8))
                    .equals("89504e470d0a1a0a") || java.nio.ByteBuffer.wrap(bytes, 16, 8).getInt() != 64
                    || java.nio.ByteBuffer.wrap(bytes, 20, 4).getInt() != 64)
                throw new IllegalArgumentException("Development skin must be a 64x64 PNG");
            var image = net.minecraft.class_1011.method_49277(bytes);
            var id = net.minecraft.class_2960.method_60655("sybemex", "development/preview_skin");
            field_22787.method_1531().method_4616(id,
                    new net.minecraft.class_1043(() -> "Clay development skin", image));
            var value = new class_8685(new net.minecraft.class_12079.class_10726(id, id),
                    null, null, type, false);
            // The texture is registered once here, so every call of the supplier returns the same
            // value.
            return () -> value;
        } catch (java.io.IOException exception) {
            // I/O failures surface as IllegalStateException so screen construction stops.
            throw new IllegalStateException("Development skin could not be loaded", exception);
        }
    }

    /**
     * Blank gives the fallback; non-numeric text throws from Float.parseFloat, and non-finite
     * values or magnitudes above 360 are rejected, so "90" passes but "-400" throws.
     */
    private static float previewNumber(String name, float fallback) {
        String value = System.getProperty(name, "");
        if (value.isBlank()) return fallback;
        var parsed = Float.parseFloat(value);
        if (!Float.isFinite(parsed) || Math.abs(parsed) > 360)
            throw new IllegalArgumentException("Invalid development view");
        return parsed;
    }

    /**
     * The live catalog is used only when there are no fixtures.
     */
    private List<CosmeticItem> items() { return fixtures.isEmpty() ? clay().cosmetics().catalog() : fixtures; }
    private <T extends net.minecraft.class_339> T add(T w) { widgets.add(w); return method_37063(w); }

    @Override
    protected void method_25426() {
        widgets.clear();
        // Recording the revision here means method_25393 rebuilds only after the catalog changes.
        revision = clay().cosmetics().revision();
        add(new ClayButton("Zurück", 22, 24, 116, 34, this::method_25419).glyph(ClayTheme.Glyph.ARROW));
        add(new ClayButton("Capes", 808, 24, 108, 34, () -> field_22787.method_1507(
                new ClayScreen(this, "cosmetics")))
                .glyph(ClayTheme.Glyph.CAPE));
        String[][] tabs = {{"HAT", "Kopfbedeckung"}, {"GLASSES", "Brillen"},
                {"COMPANION", "Begleiter"}, {"EMOTE", "Emotes"}};
        for (int i = 0; i < tabs.length; i++) {
            var target = tabs[i][0];
            add(new ClayButton(tabs[i][1], 350 + i * 142, 102, 134, 34, () -> {
                // Switching tabs resets both page and selection so no item from another slot stays
                // highlighted.
                tab = target; page = 0; selected = null; method_41843();
            }).selected(tab.equals(target)));
        }
        shown = items().stream().filter(candidate -> candidate.slot().equals(tab)).toList();
        // Example: 13 items give a last page of (13-1)/6 = 2; an empty list gives 0, so page stays
        // at zero.
        page = Math.clamp(page, 0, Math.max(0, (shown.size() - 1) / 6));
        if (selected != null) {
            String id = selected.id();
            // Re-resolves the selection by id so its equipped and available flags come from the
            // refreshed list; the old object is kept if the id is gone.
            selected = items().stream().filter(candidate -> candidate.id().equals(id)).findFirst()
                    .orElse(selected);
        }
        // Uses the in-world player's value unless a custom skin is set or no player exists; view
        // angles default to yaw 25 and pitch -5, framing to 0 by 0.
        add(new ClayPlayerPreview(42, 132, 268, 301,
                () -> !customSkin && field_22787.field_1724 != null ? field_22787.field_1724.method_52814()
                : skin.get(), this::previewData)
                .initialAngle(previewNumber("clay.preview.yaw", 25),
                        previewNumber("clay.preview.pitch", -5)).framing(
                        previewNumber("clay.preview.envelopeWidth", 0),
                        previewNumber("clay.preview.envelopeHeight", 0)));
        int start = page * 6;
        for (int i = start; i < Math.min(start + 6, shown.size()); i++) {
            CosmeticItem item = shown.get(i);
            // Two columns 282 apart, rows 98 apart: the fourth card on a page (offset 3) lands in
            // column 1, row 1, at x 632, y 252.
            int x = 350 + ((i - start) % 2) * 282, y = 154 + ((i - start) / 2) * 98;
            add(new ClayButton(item.name(), x, y, 268, 84, () -> {
                selected = item; previewStart = System.currentTimeMillis(); method_41843();
            }).selected(selected != null && selected.id().equals(item.id()))
                    .glyph(item.emote().isPresent() ? ClayTheme.Glyph.USER : ClayTheme.Glyph.SHIRT));
        }
        // The COMPANION tab has no paging; "previous" is enabled only past the first page.
        if (!tab.equals("COMPANION"))
            add(new ClayButton("‹", 350, 458, 32, 28, () -> { page--; method_41843(); })).field_22763 = page > 0;
        // "Next" is enabled while another page exists: page 0 with 7 items gives 6 < 7, so it is
        // enabled.
        if (!tab.equals("COMPANION"))
            add(new ClayButton("›", 886, 458, 32, 28, () -> { page++; method_41843(); })).field_22763
                    = (page + 1) * 6 < shown.size();
        // The label set here is replaced by updateButtons, which also covers the emote wording.
        equip = add(new ClayButton(selected != null && selected.equipped() ? "Ausziehen" : "Anziehen",
                350, 504, 274, 34, () -> {
            if (selected != null)
                clay().cosmetics().equip(field_22787, selected, selected.equipped());
        }).tone(ClayButton.Tone.PRIMARY));
        // For emotes this plays the selected item; otherwise it clears the selection, so
        // previewData falls back to the player's own accessories.
        play = add(new ClayButton(tab.equals("EMOTE") ? "Im Spiel abspielen" : "Vorschau zurücksetzen",
                638, 504, 280, 34, () -> {
            if (selected != null && selected.emote().isPresent())
                clay().cosmetics().play(field_22787, selected);
            else { selected = null; method_41843(); }
        }).glyph(ClayTheme.Glyph.USER));
        if (tab.equals("COMPANION")) {
            var name = add(new ClayTextField(field_22793, 350, 304, 410, 22,
                    net.minecraft.class_2561.method_43470("Minecraft-Skinname")));
            // The name is limited to 16 characters; the placeholder says an empty value means the
            // player's own skin.
            name.method_1880(16); name.method_47404(net.minecraft.class_2561.method_43470("Leer = eigener Skin"));
            name.method_1852(miniDraft == null ? clay().cosmetics().miniMeName() : miniDraft);
            name.method_1863(value -> miniDraft = value);
            // The entered name is trimmed before saving; saving requires no fixture, an
            // authenticated presence and an idle cosmetics service.
            add(new ClayButton("Skin speichern", 772, 300, 146, 30,
                    () -> clay().cosmetics().chooseMiniSkin(field_22787, name.method_1882().trim())))
                    .field_22763 = fixture.isBlank() && clay().presence().authenticated() && !clay().cosmetics().busy();
        }
        updateButtons();
    }

    /**
     * Equip needs a selection that is available, an idle service and authentication; non-emote
     * items can always use the reset button, while emotes also need a loaded world and an idle
     * service.
     */
    private void updateButtons() {
        equip.field_22763 = fixture.isBlank() && selected != null && selected.available()
                && !clay().cosmetics().busy() && clay().presence().authenticated();
        play.field_22763 = fixture.isBlank() && selected != null && (selected.emote().isEmpty()
                || selected.available() && field_22787.field_1687 != null && !clay().cosmetics().busy());
        equip.method_25355(net.minecraft.class_2561.method_43470(tab.equals("EMOTE")
                ? selected != null && selected.equipped() ? "Emote abwählen" : "Emote auswählen"
                : selected != null && selected.equipped() ? "Ausziehen" : "Anziehen"));
    }

    @Override public void method_25393() {
        // A changed revision rebuilds everything, which already ends with updateButtons.
        if (revision != clay().cosmetics().revision()) method_41843(); else updateButtons();
        if (selected != null) clay().cosmetics().assets().request(selected.asset());
        // The "assetmodel" fixture renders every accessory asset at once, so all of them are
        // requested each tick.
        if (fixture.equals("assetmodel")) fixtures.forEach(i -> clay().cosmetics().assets().request(i.asset()));
    }
    /**
     * Starts from the player's own accessories; non-asset fixtures replace them with GLASSES and
     * MINI_ME, and a selected accessory replaces whatever shares its slot.
     */
    private CosmeticRenderData previewData() {
        var accessories = java.util.EnumSet.noneOf(AccessoryModel.class);
        accessories.addAll(clay().cosmetics().ownAccessories());
        EmotePlayback emote = null; long now = System.currentTimeMillis();
        if (!fixture.isBlank() && !fixture.startsWith("asset")) {
            accessories.clear(); accessories.add(AccessoryModel.GLASSES);
            accessories.add(AccessoryModel.MINI_ME);
        }
        if (selected != null) {
            selected.accessory().ifPresent(model -> {
                accessories.removeIf(old -> old.slot.equals(model.slot)); accessories.add(model);
            });
            if (selected.emote().isPresent()) {
                var type = selected.emote().get();
                long start = previewStart;
                // Asset fixtures loop with a period of at least 500 ms: a 2000 ms emote 4500 ms
                // after selection restarts at now-500. Other fixtures freeze 1500 ms into the
                // emote. Live items play once, then loop with a 700 ms gap: 3000 ms duration and
                // 5000 ms elapsed gives 5000 % 3700 = 1300, so start = now-1300.
                if (fixture.startsWith("asset"))
                    start = now - Math.floorMod(now - previewStart, Math.max(500, selected.durationMs()));
                else if (!fixture.isBlank()) start = now - 1500;
                else if (now - start > type.durationMs)
                    start = now - (now - previewStart) % (type.durationMs + 700);
                // DYNAMIC emotes take their length from the item, all other types from the enum.
                emote = new EmotePlayback(type, start,
                        start + (type == EmoteType.DYNAMIC ? selected.durationMs() : type.durationMs),
                        selected.asset(), selected.code());
            }
        }
        var own = clay().cosmetics().forPlayer(field_22787.method_1548().method_44717());
        // Asset list: every accessory asset for "assetmodel", otherwise only the selected
        // accessory's asset, else empty.
        return new CosmeticRenderData(field_22787.method_1548().method_44717(), accessories, emote,
                true, own.miniMeUuid(), own.miniMeName(),
                fixture.equals("assetmodel") ? fixtures.stream()
                        .filter(i -> i.kind().equals("ACCESSORY") && i.asset() != null)
                        .map(CosmeticItem::asset).toList()
                        : selected != null && selected.kind().equals("ACCESSORY")
                        && selected.asset() != null ? List.of(selected.asset()) : List.of());
    }

    @Override public void method_25394(net.minecraft.class_332 g, int mx, int my, float delta) {
        beginCanvas(g, clay().config().reduceAnimations);
        // Widgets are drawn with these canvas-local coordinates rather than raw screen ones.
        int x = localX(mx), y = localY(my);
        ClayTheme.scaledText(g, "Dein Kleiderschrank", 350, 44, 1.7f, ClayTheme.TEXT);
        ClayTheme.text(g, "Ein Look. Dein Minecraft-Skin. Überall Clay.", 350, 76, ClayTheme.MUTED);
        if (tab.equals("COMPANION"))
            ClayTheme.text(g, "MiniMe: Minecraft-Name (kein Clay-Account nötig)", 350, 276, ClayTheme.MUTED);
        ClayTheme.panel(g, 22, 102, 306, 436, 10, ClayTheme.BG);
        ClayTheme.text(g, fixture.isBlank() ? "VORSCHAU" : "ENTWICKLUNGSVORSCHAU", 42, 119, ClayTheme.SUBTLE);
        ClayTheme.text(g, field_22787.method_1548().method_1676(), 42, 452, ClayTheme.TEXT);
        ClayTheme.text(g, "Ziehen zum Drehen · Original-Spielermodell", 42, 472, ClayTheme.MUTED);
        ClayTheme.trim(g, selected == null ? "Wähle rechts deinen nächsten Look." : selected.name(),
                42, 502, 264, ClayTheme.TEXT);
        for (var widget : widgets) widget.method_25394(g, x, y, delta);
        for (int i = page * 6; i < Math.min(page * 6 + 6, shown.size()); i++) {
            CosmeticItem item = shown.get(i);
            int ix = 350 + ((i - page * 6) % 2) * 282, iy = 154 + ((i - page * 6) / 2) * 98;
            // Priority: equipped, then a missing role, then emote hints (whole seconds by integer
            // division, so 4500 ms shows 4), then the MiniMe skin name, else the default label.
            String detail = item.equipped() ? "Angezogen"
                    : !item.available() ? item.requiredRole().label + " erforderlich"
                    : item.emote().isPresent() ? item.emote().get() == EmoteType.MINI
                    ? "Schlagen / Schaden beendet"
                    : item.emote().get().durationMs / 1000 + " Sekunden · Bewegung beendet"
                    : item.model().equals("MINI_ME")
                    ? clay().cosmetics().miniMeName().isBlank() ? "Dein eigener Skin" : "Skin: "
                    + clay().cosmetics().miniMeName() : "Clay Original";
            ClayTheme.trim(g, detail, ix + 44, iy + 59, 210, item.available() ? ClayTheme.MUTED : ClayTheme.DANGER);
        }
        if (shown.isEmpty())
            ClayTheme.text(g, clay().presence().authenticated() ? "Dein Kleiderschrank wird geladen."
                    : "Verbinde Minecraft, um deinen Look zu laden.", 366, 212, ClayTheme.MUTED);
        // The page count rounds up with at least one page: 13 items give (13+5)/6 = 3; an empty
        // list shows "0 / 1".
        if (!tab.equals("COMPANION")) ClayTheme.text(g, (shown.isEmpty() ? 0 : page + 1) + " / " + Math.max(1, (shown.size() + 5) / 6),
                612, 468, ClayTheme.SUBTLE);
        // Fixture previews show a fixed notice instead of the service notice, since nothing is
        // equipped or sent.
        String notice = fixture.isBlank() ? clay().cosmetics().notice()
                : "Echte Render-Vorschau · keine Ausrüstung oder Serverdaten geändert";
        ClayTheme.trim(g, notice, 350, 490, 562, ClayTheme.MUTED);
        endCanvas(g);
    }

    /**
     * Closing returns to the screen that opened this one.
     */
    @Override public void method_25419() { field_22787.method_1507(parent); }

    /**
     * Asset fixtures read the JSON file named by clay.preview.assetFile, capped at 100,000 bytes;
     * any failure, including a missing property, parse error or empty result, becomes
     * IllegalStateException. Other fixtures generate one item per accessory model and per
     * non-DYNAMIC emote type.
     */
    private static List<CosmeticItem> previewItems(String fixture) {
        if (fixture.startsWith("asset")) {
            try {
                Path path = Path.of(System.getProperty("clay.preview.assetFile"));
                if (Files.size(path) > 100_000) throw new IllegalArgumentException();
                JsonObject source = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                ArrayList<CosmeticItem> result = new ArrayList<>();
                String code = System.getProperty("clay.preview.assetCode", "");
                for (JsonElement value : source.getAsJsonArray("items")) {
                    JsonObject data = value.getAsJsonObject().deepCopy();
                    // Each copy is forced available and unequipped, and gets a null requiredRole
                    // when absent, so CosmeticCodec sees a complete object.
                    data.addProperty("available", true); data.addProperty("equipped", false);
                    if (!data.has("requiredRole")) data.add("requiredRole", JsonNull.INSTANCE);
                    CosmeticItem item = CosmeticCodec.item(data);
                    // Items the codec rejects are skipped; a non-blank clay.preview.assetCode
                    // keeps only that code, and "assetemote" keeps only EMOTE items while other
                    // asset fixtures keep only non-EMOTE ones.
                    if (item == null || !(code.isBlank() || item.code().equals(code))
                            || fixture.equals("assetemote") != item.kind().equals("EMOTE")) continue;
                    result.add(item);
                }
                if (result.isEmpty()) throw new IllegalArgumentException("Missing asset fixture");
                return List.copyOf(result);
            } catch (Exception exception) {
                throw new IllegalStateException("Invalid development asset fixture", exception);
            }
        }
        List<CosmeticItem> result = new ArrayList<>();
        // Ids count up from 1 across both loops, so every generated item gets a distinct UUID.
        int id = 1;
        for (AccessoryModel model : AccessoryModel.values())
            result.add(new CosmeticItem(new java.util.UUID(0, id++).toString(), model.name(),
                    model.label, "ACCESSORY", model.slot, model.name(), ClayRole.PLAYER, true, false, 0));
        for (EmoteType type : EmoteType.values())
            if (type != EmoteType.DYNAMIC)
                result.add(new CosmeticItem(new java.util.UUID(0, id++).toString(), type.name(),
                        type.label, "EMOTE", "EMOTE", type.name(), ClayRole.PLAYER, true, false,
                        type.durationMs));
        return List.copyOf(result);
    }
}
