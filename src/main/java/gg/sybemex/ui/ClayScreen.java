/*
 * Builds the main menu as a fixed sidebar of page buttons plus a content area, whose widgets
 * method_25426 rebuilds for the current Page. The friends, cosmetics and modules pages hand their
 * widgets back through add callbacks and can ask for a rebuild through method_41843. Every widget
 * passes through add, so the widgets list drives drawing order, clipping and the temporary
 * deactivation of clicks. A tick polls friend counts every 30 seconds, and replies are checked
 * against a generation counter that method_25432 increments. Two development-only routines drive
 * the screen with synthetic clicks and keys and throw on the first failed expectation.
 */
package gg.sybemex.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import gg.sybemex.SybeMex;
import gg.sybemex.core.ClayRole;
import gg.sybemex.modules.ModuleSettings;
import gg.sybemex.render.ClayBall;
import gg.sybemex.render.ClientBranding;
import gg.sybemex.ui.components.ClayAnimation;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClayCard;
import gg.sybemex.ui.components.ClayDropdown;
import gg.sybemex.ui.components.ClayPanelScreen;
import gg.sybemex.ui.components.ClayPlayerPreview;
import gg.sybemex.ui.components.ClayScrollContainer;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;
import gg.sybemex.ui.components.ClayToggle;
import gg.sybemex.ui.components.ClayTooltip;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.minecraft.client.ClientBrandRetriever;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/**
 * The canvas helpers beginCanvas, endCanvas, localX, localY and the canvasX, canvasY and
 * canvasScale mapping used below are inherited through ClayPanelScreen.
 */
public final class ClayScreen extends ClayPanelScreen {
    /**
     * Screen that method_25419 shows again after saving the config.
     */
    private final class_437 parent;
    private final FriendsPanel friendsPanel;
    private final CosmeticBrowser cosmeticBrowser;
    private final ModulesPanel modulesPanel;

    /**
     * Declaration order is sidebar order, and navigate opens HudEditorScreen for HUD instead of
     * storing it in page.
     */
    private enum Page {
        OVERVIEW("Übersicht", ClayTheme.Glyph.HOME),
        HUD("HUD Editor", ClayTheme.Glyph.HUD),
        COSMETICS("Cosmetics", ClayTheme.Glyph.SHIRT),
        FRIENDS("Freunde", ClayTheme.Glyph.FRIENDS),
        MODULES("Module", ClayTheme.Glyph.MODULES),
        SETTINGS("Einstellungen", ClayTheme.Glyph.SETTINGS);

        final String label;
        final ClayTheme.Glyph icon;
        Page(String label, ClayTheme.Glyph icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    private Page page = Page.OVERVIEW;
    /**
     * Holds every widget registered through add, in insertion order; later entries are drawn over
     * earlier ones.
     */
    private final List<class_339> widgets = new ArrayList<>();
    /**
     * Subset of widgets whose y follows the scroll offset; baseY is the unscrolled y handed over
     * by the cosmetics browser.
     */
    private final List<Scrolled> scrollWidgets = new ArrayList<>();
    private record Scrolled(class_339 widget, int baseY) {}
    private final ClayScrollContainer scroll = new ClayScrollContainer();
    private final Supplier<class_8685> skin;
    private ClayButton websiteButton;
    /**
     * Drawn at y 540; when blank, clay().configError is shown instead. navigate clears it.
     */
    private String notice = "";
    /**
     * The value -1 means no friends reply has arrived yet, and renderOverview hides the online
     * line until friends is at least 0.
     */
    private int friends = -1;
    private int onlineFriends = -1;
    private int requests = -1;
    /**
     * Scrollable height passed to scroll.offset; only initCosmetics sets it, so every other page
     * keeps 0.
     */
    private int contentHeight;
    /**
     * nanoTime of the last page change; the heading slide-in is measured from it.
     */
    private long tabChanged = System.nanoTime();
    /**
     * Millisecond deadline for the next friends request; the initial 0 lets the first
     * authenticated tick fetch at once.
     */
    private long nextCounts;
    private long nextCosmeticsRefresh;
    /**
     * Incremented in method_25432; a friends reply captured under an older value is discarded.
     */
    private int generation;

    public ClayScreen(class_437 parent) {
        super(class_2561.method_43470("Clay Client"));
        this.parent = parent;
        // Both panel suppliers report true only while their page is selected and field_1755 is
        // this screen, so the panels can tell whether they are visible; method_41843 is their way
        // to ask for a rebuild.
        this.friendsPanel = new FriendsPanel(
                () -> page == Page.FRIENDS && field_22787.field_1755 == this,
                this::method_41843);
        this.cosmeticBrowser = new CosmeticBrowser(
                () -> page == Page.COSMETICS && field_22787.field_1755 == this,
                this::method_41843, scroll::reset);
        this.modulesPanel = new ModulesPanel(this::method_41843);
        // Fallback skin, read whenever field_1724 is null, in both the sidebar and the player
        // preview.
        this.skin = field_22787.method_1582().method_73544(field_22787.method_53462(), true);
    }

    /**
     * page must be set here, before method_25426 runs, because that method builds widgets from it;
     * initial must not be null since equals is called on it, and unmatched values keep OVERVIEW.
     */
    public ClayScreen(class_437 parent, String initial) {
        this(parent);
        // Any "shop" prefix opens cosmetics; only "shophats" and "shopemotes" choose categories 2
        // (Hüte) and 10 (Emotes, the last), everything else starts at category 0.
        if (initial.equals("cosmetics") || initial.startsWith("shop")) {
            page = Page.COSMETICS;
            cosmeticBrowser.previewCategory(initial.equals("shophats") ? 2 : initial.equals("shopemotes") ? 10 : 0);
        } else if (initial.startsWith("modules")) {
            page = Page.MODULES;
            // The seven characters of "modules" are cut off, so "modulesitems" passes "items" to
            // previewView, while plain "modules" passes nothing.
            if (initial.length() > 7) modulesPanel.previewView(initial.substring(7));
        }
        else if (initial.equals("settings")) page = Page.SETTINGS;
        else if (initial.equals("friends")) page = Page.FRIENDS;
    }

    private SybeMex clay() { return SybeMex.instance(); }

    @Override
    protected void method_25426() {
        // Both lists and contentHeight start empty on each rebuild, so widgets of the previous
        // page are no longer drawn or hit-tested through these lists.
        widgets.clear();
        scrollWidgets.clear();
        contentHeight = 0;
        // Button i sits at y = 92 + i * 45, so the six buttons land at 92, 137, 182, 227, 272 and
        // 317; the one matching page is drawn selected.
        for (int i = 0; i < Page.values().length; i++) {
            Page target = Page.values()[i];
            add(new ClayButton(target.label, 14, 92 + i * 45, 152, 36, () -> navigate(target))
                    .glyph(target.icon).selected(page == target));
        }
        // Kept in a field because method_25394 checks it for hover to show the still-connecting
        // tooltip.
        websiteButton = add(new ClayButton(
                "Auf Website anmelden", 14, 500, 152, 38,
                () -> clay().presence().websiteLogin(field_22787)).tone(ClayButton.Tone.PRIMARY));
        // Close button; method_25419 saves the config before leaving.
        add(new ClayButton("", 894, 20, 28, 28, this::method_25419).glyph(ClayTheme.Glyph.CLOSE));

        // Page widgets are added after the sidebar, so they draw on top of it. Friends and modules
        // receive add as their sink, which puts their widgets under the same routing.
        switch (page) {
            case OVERVIEW -> initOverview();
            case HUD -> initHud();
            case COSMETICS -> initCosmetics();
            case FRIENDS -> friendsPanel.init(this::add);
            case MODULES -> modulesPanel.init(this::add);
            case SETTINGS -> initSettings();
        }
    }

    /**
     * Dropdowns get manageOverlay before registration. Each widget is recorded in widgets and
     * registered through method_37063, and the result comes back typed as T so callers can keep a
     * reference.
     */
    private <T extends class_339> T add(T widget) {
        if (widget instanceof ClayDropdown dropdown) dropdown.manageOverlay();
        widgets.add(widget);
        return method_37063(widget);
    }

    /**
     * modulesPanel.leave runs for every target, HUD included. For HUD, page stays unchanged;
     * otherwise the tab timer, scroll position and notice reset before the rebuild.
     */
    private void navigate(Page target) {
        modulesPanel.leave();
        if (target == Page.HUD) { field_22787.method_1507(new HudEditorScreen(this)); return; }
        page = target;
        tabChanged = System.nanoTime();
        scroll.reset();
        notice = "";
        method_41843();
    }

    /**
     * The four cards form a two-by-two grid at x 214 and 463 and y 332 and 432, left of the
     * preview column at x 724.
     */
    private void initOverview() {
        add(new ClayCard("HUD anpassen", "Alles an deinem Platz.", ClayTheme.Glyph.HUD,
                214, 332, 235, 86, () -> field_22787.method_1507(new HudEditorScreen(this))));
        add(new ClayCard("Dein Look", "Accessoires, Capes und Emotes.", ClayTheme.Glyph.SHIRT,
                463, 332, 235, 86, () -> navigate(Page.COSMETICS)));
        add(new ClayCard("Deine Freunde", "Bleibt in Verbindung.", ClayTheme.Glyph.FRIENDS,
                214, 432, 235, 86, () -> navigate(Page.FRIENDS)));
        add(new ClayCard("Deine Einstellungen", "So fühlt sich Clay nach dir an.", ClayTheme.Glyph.SETTINGS,
                463, 432, 235, 86, () -> navigate(Page.SETTINGS)));
        playerPreview(724, 166, 174, 270);
        add(new ClayButton("Cosmetics ändern", 730, 472, 164, 32, () -> navigate(Page.COSMETICS))
                .glyph(ClayTheme.Glyph.SHIRT));
    }

    private void initHud() {
        add(new ClayCard("HUD Editor öffnen", "Elemente hinzufügen, verschieben und gestalten.",
                ClayTheme.Glyph.HUD, 214, 164, 680, 90, () -> field_22787.method_1507(new HudEditorScreen(this))));
    }

    /**
     * Each toggle reads its flag through the first lambda and flips it in the second, which also
     * saves, so every click writes the config.
     */
    private void initSettings() {
        add(new ClayToggle("Animationen reduzieren", 214, 154, 680, 44,
                () -> clay().config().reduceAnimations,
                () -> { clay().config().reduceAnimations = !clay().config().reduceAnimations; clay().saveConfig(); }));
        add(new ClayToggle("HUD im Spiel anzeigen", 214, 206, 680, 44,
                () -> clay().config().hudEnabled,
                () -> { clay().config().hudEnabled = !clay().config().hudEnabled; clay().saveConfig(); }));
        add(new ClayButton("Module verwalten", 214, 258, 680, 44,
                () -> navigate(Page.MODULES)).glyph(ClayTheme.Glyph.MODULES));
        add(new ClayToggle("Capes anzeigen", 214, 318, 216, 40,
                () -> clay().config().capesEnabled,
                () -> { clay().config().capesEnabled = !clay().config().capesEnabled; clay().saveConfig(); }));
        add(new ClayToggle("Mein Cape", 444, 318, 216, 40,
                () -> clay().config().ownCapeEnabled,
                () -> { clay().config().ownCapeEnabled = !clay().config().ownCapeEnabled; clay().saveConfig(); }));
        add(new ClayToggle("Andere Capes", 674, 318, 220, 40,
                () -> clay().config().otherCapesEnabled,
                () -> { clay().config().otherCapesEnabled = !clay().config().otherCapesEnabled; clay().saveConfig(); }));
        add(new ClayButton("Mein Profil auf der Website", 214, 394, 330, 48,
                () -> clay().presence().websiteLogin(field_22787)).glyph(ClayTheme.Glyph.WEB));
        add(new ClayButton("Minecraft neu verbinden", 560, 394, 334, 48,
                () -> clay().presence().retry()).glyph(ClayTheme.Glyph.RESET));
        add(new ClayToggle("Discord Rich Presence", 214, 454, 680, 44,
                () -> clay().config().discordRichPresence,
                () -> { clay().config().discordRichPresence = !clay().config().discordRichPresence; clay().saveConfig(); }));
    }

    /**
     * The supplier chooses on every read: the live player's skin through method_52814 once
     * field_1724 exists, otherwise the fallback profile skin.
     */
    private void playerPreview(int x, int y, int w, int h) {
        ClayPlayerPreview player = new ClayPlayerPreview(
                x, y, w, h,
                () -> field_22787.field_1724 != null ? field_22787.field_1724.method_52814() : skin.get());
        add(player);
    }

    /**
     * The browser gets two sinks: plain add for fixed widgets, and one that also records base y so
     * method_25394 can shift the widget by the scroll offset. contentHeight is read only after
     * init, once the rows are laid out.
     */
    private void initCosmetics() {
        cosmeticBrowser.init(this::add, (widget, y) -> {
            add(widget);
            scrollWidgets.add(new Scrolled(widget, y));
        });
        contentHeight = cosmeticBrowser.contentHeight();
    }

    @Override
    public void method_25393() {
        // The friends panel ticks only on its page, but cosmeticBrowser.tick runs on every page.
        if (page == Page.FRIENDS) friendsPanel.tick();
        super.method_25393();
        cosmeticBrowser.tick();
        // At most one request per 30000 ms while authenticated: a tick at 1000 ms sets the next
        // deadline to 31000. The deadline moves before the request is sent, so a failed call also
        // waits the full interval.
        if (System.currentTimeMillis() >= nextCounts && clay().presence().authenticated()) {
            nextCounts = System.currentTimeMillis() + 30_000;
            // Token and generation are captured now, so the reply can be matched against the state
            // at send time.
            String token = clay().config().clientToken;
            int request = generation;
            // The reply is handled inside field_22787.execute, so the count fields are written
            // from that executor and not directly in the completion callback.
            clay().api().get(clay().config().apiUrl, "/api/client/friends", token).whenComplete((response, error) -> field_22787.execute(() -> {
                // Drop answers that arrive after the screen closed or the account changed
                if (error != null || request != generation || !token.equals(clay().config().clientToken)) return;
                // A malformed reply throws and is ignored; fields set before the throw keep their
                // new values. With three friends of whom two are online, the overview reads "2 von
                // 3 Freunden online".
                try {
                    JsonArray entries = response.getAsJsonArray("friends");
                    friends = entries.size();
                    onlineFriends = 0;
                    for (JsonElement item : entries) if (item.getAsJsonObject().get("online").getAsBoolean()) onlineFriends++;
                    requests = response.getAsJsonArray("requests").size();
                } catch (RuntimeException ignored) {}
            }));
        }
    }

    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        // All drawing runs between beginCanvas and endCanvas in canvas units; the mouse is
        // converted once into mx and my for every widget.
        beginCanvas(c, clay().config().reduceAnimations);
        int mx = localX(mouseX), my = localY(mouseY);
        renderSidebar(c);
        // The elapsed nanoseconds are divided by 2.2e8 before easing. shift is 10 pixels when
        // enter is 0 and 0 when enter is 1, and reduceAnimations forces enter to 1.
        float enter = clay().config().reduceAnimations ? 1 : ClayAnimation.easeOut((System.nanoTime() - tabChanged) / 2.2e8);
        int shift = (int) ((1 - enter) * 10);
        ClayTheme.text(c, "CLAY / " + page.label.toUpperCase(Locale.ROOT), 214 + shift, 32, ClayTheme.SUBTLE);
        String heading = switch (page) {
            case OVERVIEW -> "Hey, " + field_22787.method_1548().method_1676() + ".";
            case HUD -> "Alles an deinem Platz.";
            case COSMETICS -> "Zeig deinen Style.";
            case FRIENDS -> "Deine Freunde. Immer dabei.";
            case MODULES -> "Dein Spiel. Deine Module.";
            case SETTINGS -> "So spielt sich dein Clay.";
        };
        ClayTheme.scaledText(c, heading,
                214 + shift, 76, 2.0f, ClayTheme.TEXT);
        String sub = switch (page) {
            case OVERVIEW -> "Bereit für deine nächste Runde?";
            case HUD -> "Deine Anzeigen. Direkt im HUD Editor.";
            case COSMETICS -> "Dein nächster Look wartet auf dich.";
            case FRIENDS -> "Sucht euch. Spielt zusammen. Bleibt in Kontakt.";
            case MODULES -> "15 Erweiterungen. Deine Einstellungen. Deine Tasten.";
            case SETTINGS -> "Dein Look, dein HUD und deine Privatsphäre.";
        };
        ClayTheme.text(c, sub, 214 + shift, 110, ClayTheme.MUTED);
        if (page == Page.OVERVIEW) renderOverview(c);
        if (page == Page.FRIENDS) friendsPanel.render(c);
        if (page == Page.MODULES) modulesPanel.render(c);
        if (page == Page.SETTINGS) {
            ClayTheme.text(c, "Clay-Erkennung ist immer aktiv.", 228, 372, ClayTheme.SUBTLE);
            ClayTheme.text(c, clay().presence().status, 228, 510, ClayTheme.MUTED);
        }
        // Viewport height is 280 on cosmetics and 370 elsewhere; the offset is computed before the
        // scroll rows are positioned below.
        float offset = scroll.offset(contentHeight, page == Page.COSMETICS ? 280 : 370, clay().config().reduceAnimations);
        if (page == Page.COSMETICS) {
            renderCosmetics(c, offset);
        }
        // A row with baseY 300 and offset 100.4 moves to y 200. It stays visible only while
        // method_55443 exceeds 160 and its y is below 532.
        for (Scrolled row : scrollWidgets) {
            row.widget.method_46419(row.baseY - Math.round(offset));
            row.widget.field_22764 = row.widget.method_55443() > 160 && row.widget.method_46427() < 532;
        }
        // Module rows are clipped to x 210 to 906 between the panel's clip bounds. Cosmetic scroll
        // rows are clipped to x 204 to 700 from y 244, other scroll rows to x 204 to 906 from y
        // 154, both down to 534. Each clip is opened with method_44379 and closed with
        // method_44380 around one widget.
        for (class_339 widget : widgets) {
            if (page == Page.MODULES && modulesPanel.scrolling(widget)) {
                c.method_44379(210, modulesPanel.clipTop(), 906, modulesPanel.clipBottom());
                widget.method_25394(c, mx, my, delta);
                c.method_44380();
                continue;
            }
            if (scrollWidgets.stream().anyMatch(row -> row.widget == widget)) {
                int right = page == Page.COSMETICS ? 700 : 906;
                int top = page == Page.COSMETICS ? 244 : 154;
                c.method_44379(204, top, right, 534);
                widget.method_25394(c, mx, my, delta);
                c.method_44380();
            } else widget.method_25394(c, mx, my, delta);
        }
        // Popups are drawn in a second pass after every widget, so an open list covers widgets
        // that were added after its dropdown.
        for (class_339 widget : widgets) if (widget instanceof ClayDropdown dropdown) dropdown.renderPopup(c, mx, my, delta);
        // The notice line also tells of a config that could not be loaded or saved.
        String shown = notice.isBlank() ? clay().configError : notice;
        if (!shown.isBlank()) ClayTheme.text(c, shown, 214, 540, ClayTheme.MUTED);
        // The hover check runs on every page, since the website button is always present.
        if (websiteButton.method_49606() && !clay().presence().authenticated())
            ClayTooltip.draw(c, "Dein Minecraft verbindet sich noch.", mx, my, CANVAS_WIDTH, CANVAS_HEIGHT);
        endCanvas(c);
    }

    /**
     * The profile box at y 425 shows head, name, role ball and role label; the square at 158,477
     * uses SUCCESS when authenticated and SUBTLE otherwise.
     */
    private void renderSidebar(class_332 c) {
        ClayTheme.panel(c, 0, 0, 180, CANVAS_HEIGHT, 12, ClayTheme.BG);
        c.method_25294(179, 16, 180, 544, -14078405);
        ClientBranding.logo(c, 15, 23, 150, 51);
        ClayTheme.panel(c, 12, 425, 156, 64, 8, -14868181);
        class_8685 current = field_22787.field_1724 == null ? skin.get()
                : field_22787.field_1724.method_52814();
        class_7532.method_52722(c, current, 22, 440, 27);
        ClayTheme.trim(c, field_22787.method_1548().method_1676(), 58, 440, 102, ClayTheme.TEXT);
        ClayBall.draw(c, 58, 456, 9, clay().presence().role());
        ClayTheme.text(c, clay().presence().authenticated() ? clay().presence().role().label : "Minecraft", 72, 457, ClayTheme.MUTED);
        c.method_25294(158, 477, 161, 480, clay().presence().authenticated() ? ClayTheme.SUCCESS : ClayTheme.SUBTLE);
    }

    /**
     * Static hero panel on the left; the connection label picks one of three states:
     * authenticated, connecting, offline.
     */
    private void renderOverview(class_332 c) {
        ClayTheme.panel(c, 214, 142, 484, 174, 10, -14407114);
        ClayTheme.outline(c, 214, 142, 484, 174, -13155758);
        ClayTheme.text(c, "DEIN MINECRAFT. DEIN CLAY.", 234, 164, ClayTheme.SUBTLE);
        ClayTheme.scaledText(c, "Spiel, wie du willst.", 234, 190, 1.55f, ClayTheme.TEXT);
        ClayTheme.text(c, "Dein Look. Deine Freunde.", 234, 224, ClayTheme.MUTED);
        ClayTheme.text(c, "Alles direkt in deinem Spiel.", 234, 241, ClayTheme.MUTED);
        ClayTheme.panel(c, 234, 275, 202, 23, 6, -13616825);
        ClayTheme.text(c, clay().presence().authenticated() ? "Mit Minecraft verbunden"
                : clay().presence().connecting() ? "Minecraft wird verbunden …"
                : "Minecraft: offline", 245, 283, ClayTheme.ACCENT);
        ClayBall.draw(c, 574, 186, 74, ClayRole.PLAYER);
        ClayTheme.panel(c, 714, 142, 190, 376, 10, -14867924);
        ClayTheme.text(c, "DEIN LOOK", 730, 159, ClayTheme.SUBTLE);
        ClayTheme.text(c, clay().presence().selectedCape().isBlank() ? "Ganz du." : "Cape angezogen.",
                730, 447, ClayTheme.MUTED);
        // Skipped until the first friends reply sets friends to at least 0.
        if (friends >= 0)
            ClayTheme.text(c, onlineFriends + " von " + friends + " Freunden online", 730, 528, ClayTheme.SUBTLE);
    }

    private void renderCosmetics(class_332 c, float offset) {
        cosmeticBrowser.render(c, offset);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int x = localX(click.comp_4798()), y = localY(click.comp_4799());
        // An open dropdown takes every click until it is closed
        for (class_339 widget : widgets)
            if (widget instanceof ClayDropdown dropdown && dropdown.isExpanded()) {
                // Inside the dropdown, the click is rebuilt with canvas x and y; outside, it only
                // closes the popup. Either way the click is consumed.
                if (dropdown.method_25405(x, y)) dropdown.method_25402(new class_11909(x, y, click.comp_4800()), doubled);
                else dropdown.closePopup();
                return true;
            }
        if (page == Page.COSMETICS && cosmeticBrowser.click(x, y)) return true;
        // Scrolled widgets outside their visible area are disabled for this click and restored afterwards
        Map<class_339, Boolean> old = new IdentityHashMap<>();
        // Bounds match the scroll clip in method_25394. A click at y 100 clears field_22763 on
        // every scroll row, so hidden rows cannot take it.
        if (y < (page == Page.COSMETICS ? 244 : 154) || y > 534
                || x < 204 || x > (page == Page.COSMETICS ? 700 : 906)) {
            for (Scrolled row : scrollWidgets) {
                old.put(row.widget, row.widget.field_22763);
                row.widget.field_22763 = false;
            }
        }
        // Scrolling module rows are deactivated when the point lies outside the panel viewport.
        if (page == Page.MODULES && !modulesPanel.inViewport(x, y)) {
            for (class_339 w : widgets) if (modulesPanel.scrolling(w)) {
                old.put(w, w.field_22763); w.field_22763 = false;
            }
        }
        boolean result = super.method_25402(click, doubled);
        // Restored once super returns, so the deactivation covers this click only.
        old.forEach((widget, active) -> widget.field_22763 = active);
        return result;
    }

    /**
     * Wheel input is swallowed while a dropdown is open. On modules the panel decides; on HUD or
     * cosmetics, any wheel right of x 200 and below y 145 moves the shared container by v.
     */
    @Override public boolean method_25401(double x, double y, double h, double v) {
        if (widgets.stream().anyMatch(w -> w instanceof ClayDropdown d && d.isExpanded())) return true;
        if (page == Page.MODULES && modulesPanel.scroll(localX(x), localY(y), v)) return true;
        if ((page == Page.HUD || page == Page.COSMETICS) && localX(x) > 200 && localY(y) > 145) { scroll.scroll(v); return true; }
        return super.method_25401(x, y, h, v);
    }

    /**
     * Development-only walk through the modules page by label clicks, typing and key presses. Text
     * fields are looked up again after each view change, because the panel rebuilds the widget
     * list.
     */
    public void runModulePreviewChecks() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()
                || page != Page.MODULES) throw new IllegalStateException("Development only");
        // The HUD config is serialized with Gson first and compared at the end to confirm the
        // module editor left it unchanged.
        String oldHud = new Gson().toJson(clay().config().hud);
        ClayTextField search = widgets.stream().filter(w -> w instanceof ClayTextField)
                .map(w -> (ClayTextField) w).findFirst().orElseThrow();
        search.method_1852("color saturation");
        // With the search applied, a visible widget labelled Fullbright fails the check.
        if (widgets.stream().anyMatch(w -> w.field_22764 && w.method_25369().getString().equals("Fullbright")))
            throw new IllegalStateException("Module search left unrelated rows");
        previewClick("Color Saturation einstellen");
        boolean enabled = clay().config().modules.colorSaturation;
        // Clicked twice, so the flag ends at its starting value.
        previewClick("Color Saturation aktivieren");
        if (clay().config().modules.colorSaturation == enabled)
            throw new IllegalStateException("Toggle failed");
        previewClick("Color Saturation aktivieren");
        previewClick("Zurück zu Modulen");
        search = widgets.stream().filter(w -> w instanceof ClayTextField)
                .map(w -> (ClayTextField) w).findFirst().orElseThrow();
        search.method_1852("");
        previewClick("Chat-Keybinds bearbeiten");
        int count = clay().config().modules.chatShortcuts.size();
        // Adds 20 rows; the size must then be exactly count + 20, and the 20 Entfernen clicks
        // below must bring it back to count.
        for (int i = 0; i < 20; i++) previewClick("Keybind hinzufügen");
        if (clay().config().modules.chatShortcuts.size() != count + 20)
            throw new IllegalStateException("Dynamic chat rows limited to sixteen");
        ClayTextField field = widgets.stream().filter(w -> w instanceof ClayTextField)
                .map(w -> (ClayTextField) w).findFirst().orElseThrow();
        field.method_1852("/spawn");
        // The first text field of the chat view must edit the first shortcut, read with
        // List.getFirst.
        ModuleSettings.ChatShortcut row = clay().config().modules.chatShortcuts.getFirst();
        if (!row.message.equals("/spawn")) throw new IllegalStateException("Chat edit failed");
        previewClick(clay().modules().shortcutLabel(row));
        // Binding F7 makes the button label checked next read "F7"; Delete then clears the binding
        // to -1.
        method_25404(new class_11908(GLFW.GLFW_KEY_F7, 0, 0));
        if (row.keyCode != GLFW.GLFW_KEY_F7) throw new IllegalStateException("Chat bind failed");
        previewClick("F7");
        method_25404(new class_11908(GLFW.GLFW_KEY_DELETE, 0, 0));
        if (row.keyCode != -1) throw new IllegalStateException("Chat unbind failed");
        for (int i = 0; i < 20; i++) previewClick("Entfernen");
        if (clay().config().modules.chatShortcuts.size() != count) throw new IllegalStateException("Chat deletion failed");
        previewClick("Zurück zu Modulen");
        previewClick("Items anpassen");
        previewClick("Items auswählen");
        ClayTextField itemSearch = widgets.stream().filter(w -> w instanceof ClayTextField)
                .map(w -> (ClayTextField) w).findFirst().orElseThrow();
        // The diamond sword's display name serves as the search text and in the label "<name>
        // markieren". It is clicked only when the item is not yet highlighted, so a run never
        // removes an existing mark.
        String name = class_1802.field_8802.method_63680().getString();
        itemSearch.method_1852(name);
        if (!clay().config().modules.highlightedItems.contains("minecraft:diamond_sword"))
            previewClick(name + " markieren");
        previewClick("Fertig");
        ClayTextField itemListSearch = widgets.stream().filter(w -> w instanceof ClayTextField)
                .map(w -> (ClayTextField) w).findFirst().orElseThrow();
        itemListSearch.method_1852(name);
        previewClick("Anpassen");
        ModuleSettings.ItemHighlightStyle style =
                clay().config().modules.itemStyle("minecraft:diamond_sword");
        // Overlay and Glint are each clicked twice, so the item style ends as it began.
        boolean overlay = style.overlay;
        previewClick("Overlay");
        if (style.overlay == overlay) throw new IllegalStateException("Per item overlay failed");
        previewClick("Overlay");
        boolean glint = style.glint;
        previewClick("Glint");
        if (style.glint == glint) throw new IllegalStateException("Per item glint failed");
        previewClick("Glint");
        previewClick("Zurück zur Itemliste");
        previewClick("Zurück zu Modulen");
        if (!oldHud.equals(new Gson().toJson(clay().config().hud)))
            throw new IllegalStateException("Module editor changed HUD settings");
        LoggerFactory.getLogger("SybeMex").info(
                "Clay module checks passed: searchable scrolling list, 20 dynamic chat rows, edit/rebind/unbind/remove, per-item effects, HUD isolation.");
    }

    /**
     * Takes the first widget with field_22763 set whose message equals label, and throws
     * NoSuchElementException if none matches. reveal runs first because method_25402 deactivates
     * module rows when the point lies outside the viewport.
     */
    private void previewClick(String label) {
        class_339 widget = widgets.stream().filter(w -> w.field_22763
                && w.method_25369().getString().equals(label)).findFirst().orElseThrow();
        if (page == Page.MODULES) modulesPanel.reveal(widget);
        class_11910 left = new class_11910(0, 0);
        // Convert the widget centre from canvas space back to screen coordinates
        method_25402(new class_11909(
                canvasX + (widget.method_46426() + widget.method_25368() / 2.0) * canvasScale,
                canvasY + (widget.method_46427() + widget.method_25364() / 2.0) * canvasScale, left), false);
    }

    /**
     * Opens the category dropdown at canvas 250,156, then clicks 250,325 over the cosmetic cards;
     * the open dropdown must take that click and select category 5. It then resets to category 0,
     * rebuilds, clicks the dropdown spot again and checks the client brand name.
     */
    public void runDropdownPreviewChecks() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()
                || page != Page.COSMETICS) throw new IllegalStateException("Dropdown check outside fixture");
        class_11910 left = new class_11910(0, 0);
        method_25402(new class_11909(canvasX + 250 * canvasScale, canvasY + 156 * canvasScale, left), false);
        if (widgets.stream().noneMatch(w -> w instanceof ClayDropdown d && d.isExpanded()))
            throw new IllegalStateException("Category popup did not open");
        method_25402(new class_11909(canvasX + 250 * canvasScale, canvasY + 325 * canvasScale, left), false);
        if (cosmeticBrowser.categoryIndex() != 5) throw new IllegalStateException("Cosmetic card intercepted category selection");
        cosmeticBrowser.previewCategory(0);
        method_41843();
        method_25402(new class_11909(canvasX + 250 * canvasScale, canvasY + 156 * canvasScale, left), false);
        if (!ClientBrandRetriever.getClientModName().equals("sybemex"))
            throw new IllegalStateException("Wrong client brand");
        LoggerFactory.getLogger("SybeMex").info("Clay dropdown priority and client-brand checks passed.");
    }

    /**
     * Any friends reply still in flight now fails its generation check.
     */
    @Override
    public void method_25432() {
        generation++;
        modulesPanel.leave();
    }

    /**
     * The modules panel sees keys first, then the cosmetics browser gets the key code from
     * comp_4795, and only then the default handling.
     */
    @Override
    public boolean method_25404(class_11908 key) {
        if (page == Page.MODULES && modulesPanel.keyPressed(key)) return true;
        if (page == Page.COSMETICS && cosmeticBrowser.enter(key.comp_4795())) return true;
        return super.method_25404(key);
    }

    /**
     * Saves the config before showing the parent, so the close button and this path both persist
     * changes.
     */
    @Override
    public void method_25419() {
        clay().saveConfig();
        field_22787.method_1507(parent);
    }
}
