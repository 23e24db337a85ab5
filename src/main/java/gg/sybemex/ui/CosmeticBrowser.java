/*
 * Drives the cosmetic shop panel. It loads a catalog from the API, filters it by category,
 * ownership and search text, lays the results out as a three-column scrolled grid, and sends
 * purchase or equip requests for the selected entry. The host calls init to recreate the widgets
 * whenever rebuild runs, and tick on every tick to follow account and revision changes, reload the
 * catalog and request assets. It calls render to draw, and click and enter for input. Network
 * callbacks run on the client thread through execute. Each callback is dropped unless the
 * generation counter and the token it captured are still current. No load starts while another
 * load or a purchase/equip request is pending.
 */
package gg.sybemex.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.sybemex.SybeMex;
import gg.sybemex.core.ClayRole;
import gg.sybemex.cosmetics.AccessoryModel;
import gg.sybemex.cosmetics.AssetRef;
import gg.sybemex.cosmetics.CosmeticItem;
import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.EmotePlayback;
import gg.sybemex.cosmetics.EmoteType;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClayDropdown;
import gg.sybemex.ui.components.ClayPlayerPreview;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_8685;

import org.lwjgl.glfw.GLFW;

public final class CosmeticBrowser {
    /**
     * CATEGORIES and SLOTS are parallel. Dropdown index i keeps entries whose category equals
     * SLOTS[i]. Index 0 pairs with the empty slot and means every category; read rejects blank
     * categories, so no item carries it.
     */
    private static final List<String> CATEGORIES = List.of("Alle Cosmetics", "Capes", "Hüte", "Brillen", "Begleiter", "Wings", "Glint / Overlay", "Shoes", "Aura", "Back", "Emotes");
    private static final String[] SLOTS = {"", "CAPE", "HAT", "GLASSES", "COMPANION", "WINGS", "OVERLAY", "SHOES", "AURA", "BACK", "EMOTE"};
    private final class_310 client = class_310.method_1551();
    /**
     * Skin source for the previews when client.field_1724 is null.
     */
    private final Supplier<class_8685> skin = client.method_1582().method_73544(client.method_53462(), true);
    private final BooleanSupplier visible;
    private final Runnable rebuild;
    private final Runnable resetScroll;

    /**
     * items holds the whole catalog from the last successful read. shown is the filtered subset
     * built in init, indexed by grid position in tick, render and click.
     */
    private List<Item> items = List.of();
    private List<Item> shown = List.of();
    private Item selected;
    private int category;
    private int filter;
    /**
     * Incremented by every load, every purchase or equip, and every account change. A callback
     * applies its response only if the value it captured is still current.
     */
    private int generation;
    private int balance;
    /**
     * Starting at -1 makes the first tick treat any other revision as new.
     */
    private int cosmeticRevision = -1;
    /**
     * Earliest time in milliseconds at which tick may start an automatic load; 0 makes the next
     * tick load.
     */
    private long next;
    private long previewStart;
    private boolean loading;
    /**
     * True while a purchase or equip request is pending. It blocks refreshes and further actions,
     * and disables the grid buttons.
     */
    private boolean mutation;
    private String query = "";
    /**
     * API URL and client token concatenated as of the last tick. A change resets all
     * account-dependent state.
     */
    private String identity = "";
    private String notice = "";
    /** Set when a refused purchase reloads the shop, so that reload keeps the refusal's notice. */
    private boolean keepNotice;
    /**
     * Unsaved text of the MiniMe name field, kept across rebuilds. Null means the field shows the
     * stored name.
     */
    private String miniDraft;
    /**
     * The scroll offset last passed to render. tick and click reuse it so that culling and hit
     * testing match what was drawn.
     */
    private float offset;
    private ClayTextField search;

    public CosmeticBrowser(BooleanSupplier visible, Runnable rebuild, Runnable resetScroll) {
        this.visible = visible;
        this.rebuild = rebuild;
        this.resetScroll = resetScroll;
    }

    private SybeMex clay() { return SybeMex.instance(); }

    /**
     * Only clamps and clears the selection. Unlike the dropdown, it neither resets the scroll nor
     * rebuilds.
     */
    public void previewCategory(int value) { category = Math.clamp(value, 0, CATEGORIES.size() - 1); selected = null; }
    public int categoryIndex() { return category; }
    /**
     * Rows of 192 px, rounded up. For example, 7 items give (7 + 2) / 3 = 3 rows, so 576 px.
     */
    public int contentHeight() { return ((shown.size() + 2) / 3) * 192; }

    public String notice() { return notice; }

    /**
     * Runs on every rebuild. Besides adding widgets, it recomputes shown, so filter, category and
     * query changes take effect only when this method runs again.
     */
    public void init(Consumer<class_339> add, BiConsumer<class_339, Integer> addScrolled) {
        add.accept(new ClayDropdown(214, 142, 222, 32, CATEGORIES, () -> category, value -> {
            category = value;
            selected = null;
            resetScroll.run();
            rebuild.run();
        }));
        add.accept(new ClayDropdown(448, 142, 174, 32, List.of("Alle", "Mein Inventar", "Noch nicht gekauft"), () -> filter, value -> {
            filter = value;
            resetScroll.run();
            rebuild.run();
        }));
        add.accept(new ClayButton("Aktualisieren", 634, 142, 144, 32, () -> {
            // Clearing next resets the 15 s throttle. refresh still returns early while a load or
            // change is pending.
            next = 0;
            refresh();
        }));
        search = new ClayTextField(client.field_1772, 222, 208, 328, 20, class_2561.method_43470("Cosmetics suchen"));
        search.method_1852(query);
        search.method_1880(80);
        // Typing updates query live, but the grid is re-filtered only on the next rebuild, for
        // example through Suchen or Enter.
        search.method_1863(value -> query = value);
        add.accept(search);
        add.accept(new ClayButton("Suchen", 560, 202, 138, 32, () -> {
            query = search.method_1882().trim();
            resetScroll.run();
            rebuild.run();
        }));

        // For example, category 1 with filter 2 and query "red" keeps unowned capes whose
        // lowercased name contains "red". An empty query matches every name.
        String q = query.toLowerCase(Locale.ROOT);
        shown = items.stream()
                .filter(entry -> category == 0 || entry.category.equals(SLOTS[category]))
                .filter(entry -> filter == 0 || filter == 1 && entry.owned || filter == 2 && !entry.owned)
                .filter(entry -> entry.name.toLowerCase(Locale.ROOT).contains(q))
                .toList();
        // A selection survives rebuilds. Only when none exists is the first shown item picked and
        // the preview clock restarted.
        if (selected == null && !shown.isEmpty()) {
            selected = shown.getFirst();
            previewStart = System.currentTimeMillis();
        }

        add.accept(new ClayPlayerPreview(708, 238, 188, 172, () -> {
            class_8685 base = client.field_1724 != null ? client.field_1724.method_52814() : skin.get();
            // The large preview wears the selected cape, otherwise the first equipped cape,
            // otherwise the plain skin.
            Item cape = selected != null && selected.cape() ? selected : items.stream().filter(e -> e.cape() && e.equipped).findFirst().orElse(null);
            return cape == null ? base : clay().capes().previewSkin(cape.hash, base);
        }, this::preview));
        // The label is "Cosmetic wählen" without a selection, "Ablegen" or "Anziehen" for owned
        // items depending on whether they are equipped, and otherwise the price with a buy label.
        add.accept(new ClayButton(selected == null ? "Cosmetic wählen" : selected.owned ? selected.equipped ? "Ablegen" : "Anziehen" : selected.price + " Clays · Kaufen", 710, 472, 184, 32, this::action).tone(ClayButton.Tone.PRIMARY));
        if (selected != null && selected.category.equals("EMOTE")) {
            ClayButton play = new ClayButton("Emote starten", 710, 510, 184, 25, () -> { notice = ""; clay().cosmetics().playCode(client, selected.code); });
            // Enabled only if the emote is owned, client.field_1687 is non-null, and the cosmetics
            // catalog has an available entry with the same code.
            play.field_22763 = selected.owned && client.field_1687 != null && clay().cosmetics().catalog().stream().anyMatch(e -> e.available() && e.code().equals(selected.code));
            add.accept(play);
        }
        // The name field appears for the MINI_ME model or for codes starting with CUSTOM_MINIME_.
        // Typed text goes to miniDraft so a rebuild does not lose it.
        if (selected != null && (selected.model.equals("MINI_ME") || selected.code.startsWith("CUSTOM_MINIME_"))) {
            ClayTextField name = new ClayTextField(client.field_1772, 714, 422, 118, 18, class_2561.method_43470("MiniMe Minecraft-Name"));
            name.method_1880(16);
            name.method_47404(class_2561.method_43470("Skinname"));
            name.method_1852(miniDraft == null ? clay().cosmetics().miniMeName() : miniDraft);
            name.method_1863(value -> miniDraft = value);
            add.accept(name);
            ClayButton save = new ClayButton("OK", 840, 416, 54, 28, () -> { notice = ""; clay().cosmetics().chooseMiniSkin(client, name.method_1882().trim()); });
            save.field_22763 = clay().presence().authenticated() && selected.owned;
            add.accept(save);
        }

        for (int i = 0; i < shown.size(); i++) {
            Item item = shown.get(i);
            // The grid constants must stay identical in tick, render and click. For example, i = 4
            // gives column 1 and row 1, so x = 374 and y = 446.
            int x = 214 + (i % 3) * 160;
            int y = 254 + (i / 3) * 192;
            // Capes get no player thumbnail; render draws their cape texture in the tile instead.
            if (!item.cape()) {
                ClayPlayerPreview thumb = new ClayPlayerPreview(x + 19, y + 4, 112, 112, () -> client.field_1724 != null ? client.field_1724.method_52814() : skin.get(), () -> preview(item, true));
                addScrolled.accept(thumb, y + 4);
            }
            ClayButton button = new ClayButton(item.owned ? item.equipped ? "Ablegen" : "Anziehen" : item.price + " · Kaufen", x + 10, y + 146, 130, 30, () -> {
                selected = item;
                previewStart = System.currentTimeMillis();
                action();
            }).tone(item.equipped ? ClayButton.Tone.PRIMARY : ClayButton.Tone.QUIET);
            // Disabled while a change is pending or the user is not authenticated. action checks
            // both again.
            button.field_22763 = !mutation && clay().presence().authenticated();
            addScrolled.accept(button, y + 146);
        }
    }

    private CosmeticRenderData preview() { return preview(selected, false); }

    /**
     * Builds render data from the player's current cosmetics with the candidate swapped in.
     * Equipped accessory assets in the candidate's slot are left out. The candidate's asset and
     * accessory model replace whatever occupies their slot. A null candidate shows the current
     * look.
     */
    private CosmeticRenderData preview(Item candidate, boolean thumbnail) {
        CosmeticRenderData own = clay().cosmetics().forPlayer(client.method_1548().method_44717());
        Set<AccessoryModel> accessories = EnumSet.noneOf(AccessoryModel.class);
        accessories.addAll(own.accessories());
        List<AssetRef> dynamic = new ArrayList<>();
        for (CosmeticItem equipped : clay().cosmetics().catalog()) {
            if (!equipped.available() || !equipped.equipped() || !equipped.kind().equals("ACCESSORY") || equipped.asset() == null) continue;
            // Leaving out equipped accessories in the candidate's slot keeps two items from
            // stacking in one slot.
            if (candidate == null || !equipped.slot().equals(candidate.category)) dynamic.add(equipped.asset());
        }
        EmotePlayback emote = null;
        if (candidate != null && !candidate.cape()) {
            // Never null here, because capes were excluded above.
            CosmeticItem item = candidate.nativeItem();
            if (item.asset() != null && item.kind().equals("ACCESSORY")) {
                accessories.removeIf(old -> old.slot.equals(item.slot()));
                dynamic.add(item.asset());
            }
            item.accessory().ifPresent(model -> { accessories.removeIf(old -> old.slot.equals(model.slot)); accessories.add(model); });
            if (item.emote().isPresent()) {
                long now = System.currentTimeMillis();
                EmoteType type = item.emote().get();
                // DYNAMIC emotes use the duration sent by the server; the other types carry a
                // fixed duration.
                int duration = type == EmoteType.DYNAMIC ? item.durationMs() : type.durationMs;
                // Thumbnails start partway in, at most 1.5 s or half the duration, so the grid
                // shows motion rather than the first frame. For example, a 2000 ms emote starts at
                // now - 1000.
                long start = thumbnail ? now - Math.min(1_500, duration / 2) : previewStart;
                // loop the preview with a short pause between runs
                if (now - start > duration) start = now - ((now - previewStart) % (duration + 700));
                emote = new EmotePlayback(type, start, start + duration, item.asset(), item.code());
            }
        }
        return new CosmeticRenderData(client.method_1548().method_44717(), accessories, emote, true, own.miniMeUuid(), own.miniMeName(), dynamic);
    }

    /**
     * Called every tick. It rebuilds on a cosmetics revision change, resets on an account change,
     * starts an automatic load when one is due, and requests assets for visible tiles.
     */
    public void tick() {
        int revision = clay().cosmetics().revision();
        if (cosmeticRevision != revision) {
            cosmeticRevision = revision;
            if (visible.getAsBoolean()) rebuild.run();
        }
        String key = clay().config().apiUrl + clay().config().clientToken;
        // Incrementing generation makes any in-flight response stale. next = 0 makes the load
        // below run on this same tick.
        if (!key.equals(identity)) {
            identity = key;
            generation++;
            items = List.of();
            selected = null;
            balance = 0;
            loading = false;
            mutation = false;
            next = 0;
            miniDraft = null;
            if (visible.getAsBoolean()) rebuild.run();
        }
        if (visible.getAsBoolean() && !loading && !mutation && System.currentTimeMillis() >= next) refresh();
        for (int i = 0; i < shown.size(); i++) {
            Item item = shown.get(i);
            int y = 254 + (i / 3) * 192 - Math.round(offset);
            // Same visibility test as render, against the 244 to 534 band. For example, at offset
            // 0 the third row has y = 638 and is skipped.
            if (y > 534 || y + 184 < 244) continue;
            if (item.cape()) clay().capes().requestPreview(item.capeId, item.hash);
            else clay().cosmetics().assets().request(item.asset);
        }
        if (selected != null) clay().cosmetics().assets().request(selected.asset);
    }

    private void refresh() {
        if (loading || mutation) return;
        loading = true;
        // The throttle is set before the request, so a failed load also waits 15 s before the
        // automatic retry.
        next = System.currentTimeMillis() + 15_000;
        int request = ++generation;
        String token = clay().config().clientToken;
        // Authenticated users get their personal catalog; everyone else gets the public one.
        clay().api().get(clay().config().apiUrl, clay().presence().authenticated() ? "/api/client/shop/catalog" : "/api/shop/public", token).whenComplete((response, error) -> client.execute(() -> {
            // ignore responses that belong to an older request or account
            if (request != generation || !token.equals(clay().config().clientToken)) return;
            loading = false;
            // keepNotice is consumed by the first response that passes the check, whether it
            // succeeded or failed.
            boolean keep = keepNotice;
            keepNotice = false;
            if (error != null) notice = "Der Shop lädt gerade nicht. Versuche es noch einmal.";
            else try {
                read(response);
                if (!keep) notice = "";
                if (visible.getAsBoolean()) rebuild.run();
            } catch (RuntimeException invalid) {
                notice = "Der Shop konnte nicht gelesen werden.";
            }
        }));
    }

    /**
     * Keeps at most 256 entries. Entries with an unknown category, an out-of-range price or a bad
     * cape hash are skipped, while a malformed id or UUID throws and aborts the whole read.
     */
    private void read(JsonObject catalog) {
        List<Item> list = new ArrayList<>();
        for (JsonElement value : catalog.getAsJsonArray("items")) {
            if (list.size() >= 256) break;
            JsonObject o = value.getAsJsonObject();
            String cat = o.get("category").getAsString();
            if (!Arrays.asList(SLOTS).contains(cat) || cat.isBlank()) continue;
            // Parsing through UUID rejects a malformed id with an exception.
            String id = UUID.fromString(o.get("id").getAsString()).toString();
            String cape = text(o, "capeId");
            String cosmetic = text(o, "cosmeticId");
            String hash = text(o, "textureHash");
            if (cat.equals("CAPE")) {
                // The parse is for validation only; its result is discarded.
                UUID.fromString(cape);
                // A cape needs exactly 64 lowercase hex characters in its hash, otherwise it is
                // skipped.
                if (!hash.matches("[a-f0-9]{64}")) continue;
            } else {
                UUID.fromString(cosmetic);
            }
            int price = o.get("price").getAsInt();
            if (price < 0 || price > 1_000_000) continue;
            // A null durationMs becomes 0. A missing field makes o.get return null and the read
            // throws.
            list.add(new Item(id, o.get("name").getAsString(), cat, o.get("code").getAsString(), o.get("model").getAsString(), cosmetic, cape, hash, price, o.get("durationMs").isJsonNull() ? 0 : o.get("durationMs").getAsInt(), o.get("owned").getAsBoolean(), o.get("equipped").getAsBoolean(), AssetRef.parse(o.get("asset"))));
        }
        items = List.copyOf(list);
        balance = catalog.get("balance").getAsInt();
        // The selection is re-found by id in the new list. If it is gone, it becomes null and the
        // next init picks the first shown item.
        if (selected != null) {
            String id = selected.id;
            selected = items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
        }
    }

    /**
     * Returns "" when the key is absent or JSON null.
     */
    private static String text(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private void action() {
        // The same notice covers no selection and a pending change, not just a missing login.
        if (selected == null || mutation || !clay().presence().authenticated()) {
            notice = "Verbinde zuerst deinen Minecraft-Account.";
            return;
        }
        Item item = selected;
        // Client-side balance check against the last loaded balance; owned items skip it because
        // they are only equipped or removed.
        if (!item.owned && balance < item.price) {
            notice = "Nicht genug Clays. Clays erhältst du derzeit von Admins.";
            return;
        }
        mutation = true;
        // Raises the generation so a load still in flight discards its older answer; a later
        // refresh or account change discards this one.
        loading = false;
        int request = ++generation;
        String token = clay().config().clientToken;
        // An equip request toggles the current state. A purchase sends the price the client saw
        // plus a new random requestId for each click.
        Object body = item.owned ? Map.of("itemId", item.id, "equip", !item.equipped) : Map.of("itemId", item.id, "expectedPrice", item.price, "requestId", UUID.randomUUID().toString());
        clay().api().post(clay().config().apiUrl, item.owned ? "/api/client/shop/equip" : "/api/client/shop/purchase", body, token).whenComplete((response, error) -> client.execute(() -> {
            if (request != generation || !token.equals(clay().config().clientToken)) return;
            mutation = false;
            if (error != null) {
                notice = "Nicht gespeichert. Bitte Guthaben und aktuellen Preis prüfen.";
                // After a failure the shop is reloaded on the next tick to show the real balance
                // and price; that reload keeps this notice.
                next = 0;
                keepNotice = true;
                return;
            }
            // The equip response is itself a catalog; the purchase response nests the catalog
            // under "shop".
            read(item.owned ? response : response.getAsJsonObject("shop"));
            notice = item.owned ? "Dein Look wurde gespeichert." : "Gekauft! Das Cosmetic gehört jetzt dir.";
            clay().cosmetics().inventoryChanged(client);
            clay().presence().refresh();
            if (visible.getAsBoolean()) rebuild.run();
        }));
    }

    /**
     * The offset is stored first so that tick and click use what this frame drew.
     */
    public void render(class_332 graphics, float offset) {
        this.offset = offset;
        ClayTheme.text(graphics, balance + " Clays", 792, 154, ClayTheme.ACCENT);
        ClayTheme.panel(graphics, 704, 202, 200, 330, 10, 0xFF1C212B);
        ClayTheme.text(graphics, "DEINE VORSCHAU", 721, 216, ClayTheme.SUBTLE);
        if (selected != null) {
            ClayTheme.trim(graphics, selected.name, 716, 454, 174, ClayTheme.TEXT);
            if (!selected.category.equals("COMPANION")) ClayTheme.text(graphics, selected.owned ? "In deinem Inventar" : selected.price + " Clays", 716, 438, ClayTheme.MUTED);
        }
        // These bounds match the culling band used below, in tick and in click.
        graphics.method_44379(204, 244, 700, 534);
        for (int i = 0; i < shown.size(); i++) {
            Item item = shown.get(i);
            int x = 214 + (i % 3) * 160;
            int y = 254 + (i / 3) * 192 - Math.round(offset);
            if (y > 534 || y + 184 < 244) continue;
            // The selected tile is matched by id, so it stays highlighted after a reload replaces
            // the Item objects.
            ClayTheme.panel(graphics, x, y, 150, 184, 8, selected != null && selected.id.equals(item.id) ? 0xFF2D3543 : ClayTheme.SURFACE);
            if (item.cape()) {
                class_2960 texture = clay().capes().previewTexture(item.hash);
                // Passes the region from (1, 1), 10 by 16 in a 64 by 32 texture, scaled to 64 by
                // 102.
                if (texture != null) graphics.method_25293(class_10799.field_56883, texture, x + 43, y + 12, 1.0F, 1.0F, 64, 102, 10, 16, 64, 32, -1);
                else ClayTheme.icon(graphics, ClayTheme.Glyph.CAPE, x + 57, y + 42, 35, ClayTheme.SUBTLE);
            } else {
                // Four slots get fixed singular labels; any other category uses its CATEGORIES
                // name in upper case, found through its SLOTS index.
                ClayTheme.trim(graphics, item.category.equals("EMOTE") ? "EMOTE" : item.category.equals("COMPANION") ? "BEGLEITER" : item.category.equals("GLASSES") ? "BRILLE" : item.category.equals("HAT") ? "HUT" : CATEGORIES.get(Arrays.asList(SLOTS).indexOf(item.category)).toUpperCase(Locale.ROOT), x + 24, y + 100, 110, ClayTheme.SUBTLE);
            }
            ClayTheme.trim(graphics, item.name, x + 10, y + 124, 130, ClayTheme.TEXT);
            ClayTheme.text(graphics, item.equipped ? "Angezogen" : item.owned ? "Gehört dir" : item.price + " Clays", x + 10, y + 136, item.owned ? ClayTheme.SUCCESS : ClayTheme.MUTED);
        }
        graphics.method_44380();
        if (shown.isEmpty()) ClayTheme.trim(graphics, loading ? "Dein Shop wird geladen …" : "Keine Cosmetics für diese Auswahl.", 214, 268, 475, ClayTheme.MUTED);
        // This panel's own notice takes precedence; otherwise the cosmetics notice is shown.
        String message = notice.isBlank() ? clay().cosmetics().notice() : notice;
        if (!message.isBlank()) ClayTheme.trim(graphics, message, 214, 540, 690, ClayTheme.MUTED);
    }

    public boolean click(double x, double y) {
        // Clicks outside the grid band are not consumed.
        if (x < 214 || x > 698 || y < 244 || y > 534) return false;
        for (int i = 0; i < shown.size(); i++) {
            int ix = 214 + (i % 3) * 160;
            int iy = 254 + (i / 3) * 192 - Math.round(offset);
            // Only the top 144 px of each 184 px tile select it, leaving the button at y + 146 to
            // handle its own clicks.
            if (x >= ix && x < ix + 150 && y >= iy && y < iy + 144) {
                selected = shown.get(i);
                // Dropping the draft makes the MiniMe field of a newly selected item show the
                // stored name.
                miniDraft = null;
                previewStart = System.currentTimeMillis();
                rebuild.run();
                return true;
            }
        }
        return false;
    }

    public boolean enter(int key) {
        // Enter in the focused search field applies the query the same way the Suchen button does.
        if (search != null && search.method_25370() && key == GLFW.GLFW_KEY_ENTER) {
            query = search.method_1882().trim();
            resetScroll.run();
            rebuild.run();
            return true;
        }
        return false;
    }

    /**
     * One catalog entry as read from the server. capeId and hash are used only for capes, and
     * cosmeticId and asset for the other categories.
     */
    private record Item(String id, String name, String category, String code, String model, String cosmeticId, String capeId, String hash, int price, int duration, boolean owned, boolean equipped, AssetRef asset) {
        boolean cape() { return category.equals("CAPE"); }

        CosmeticItem nativeItem() {
            // Returns null for capes; other items map to kind EMOTE or ACCESSORY with role PLAYER.
            return cape() ? null : new CosmeticItem(cosmeticId, code, name, category.equals("EMOTE") ? "EMOTE" : "ACCESSORY", category, model, ClayRole.PLAYER, owned, equipped, duration, asset);
        }
    }
}
