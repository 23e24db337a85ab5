/*
 * Lets the user hide or show each registry id of class_7923.field_41180 through a searchable,
 * paged grid of nine buttons, storing the result in ModuleSettings. init builds one Choice per id
 * with a display name, a normalised search string and a preview, adds the widgets through the
 * given consumer, then calls refresh. refresh filters by the query, clamps the page and fills the
 * buttons; it runs after every search edit, page change and visibility change. Visibility changes
 * write the supplied settings and call save first. init must run before refresh, render or any
 * click, because it creates previous and next.
 */
package gg.sybemex.ui.components;

import gg.sybemex.modules.ModuleSettings;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

import org.slf4j.LoggerFactory;

public final class ParticlePicker {
    private final Supplier<ModuleSettings> settings;
    private final Runnable save;
    /**
     * One entry per registry id; search holds the normalised name and id so that a query can match
     * either one.
     */
    private record Choice(String id, String name, String search, ParticlePreviews.Preview preview) {}
    private final List<ParticleButton> buttons = new ArrayList<>();
    private List<Choice> choices = List.of();
    private List<Choice> filtered = List.of();
    private String query = "";
    private int page;
    private ClayButton previous;
    private ClayButton next;

    public ParticlePicker(Supplier<ModuleSettings> settings, Runnable save) {
        this.settings = settings;
        this.save = save;
    }

    /**
     * NFD splits accented letters into a base letter plus a mark, and the regex drops the marks,
     * so "Écho_Flame" becomes "echo flame".
     */
    private static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT).replace('_', ' ').strip();
    }

    /**
     * Sets the query and returns to the first page without refreshing. The change shows up at the
     * next init, which copies query into the field, or at the next refresh. Throws outside a
     * development environment.
     */
    public void previewSearch(String value) {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) throw new IllegalStateException("Development only");
        query = value;
        page = 0;
    }

    public void init(Consumer<class_339> add) {
        // Sorted by name ignoring case, with the id breaking ties, which gives the filtered
        // results a stable alphabetical order.
        choices = class_7923.field_41180.method_10235().stream().map(id -> {
            String name = ParticlePreviews.name(id);
            return new Choice(id.toString(), name, normalize(name + " " + id), ParticlePreviews.load(id));
        }).sorted(Comparator.comparing(Choice::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Choice::id)).toList();

        ClayTextField field = new ClayTextField(class_310.method_1551().field_1772, 224, 208, 558, 22,
                class_2561.method_43470("Partikel suchen …"));
        field.method_1880(120);
        field.method_1852(query);
        add.accept(field);
        add.accept(new ClayButton("Leeren", 802, 200, 92, 30, () -> field.method_1852("")));
        add.accept(new ClayButton("Alle anzeigen", 214, 244, 332, 28, () -> {
            ModuleSettings s = settings.get(); s.disableAllParticles = false; s.hiddenParticles.clear();
            save.run(); refresh();
        }));
        // Only sets the flag and keeps hiddenParticles, unlike the button above, which clears
        // both.
        add.accept(new ClayButton("Alle deaktivieren", 562, 244, 332, 28, () -> {
            settings.get().disableAllParticles = true; save.run(); refresh();
        }));
        buttons.clear();
        for (int slot = 0; slot < 9; slot++) {
            // Three columns 232 pixels apart and rows 64 pixels apart; slot 4 sits at (446, 350).
            ParticleButton button = new ParticleButton(slot, 214 + slot % 3 * 232, 286 + slot / 3 * 64);
            buttons.add(button); add.accept(button);
        }
        previous = new ClayButton("Vorherige", 214, 500, 116, 28, () -> {page--; refresh();});
        add.accept(previous);
        next = new ClayButton("Weitere", 778, 500, 116, 28, () -> {page++; refresh();});
        add.accept(next);
        // The listener is attached only after previous and next exist, because refresh uses them;
        // setting the initial text above therefore triggers no refresh.
        field.method_1863(value -> {query = value; page = 0; refresh();});
        refresh();
    }

    private boolean visible(String id) {
        ModuleSettings s = settings.get();
        // disableAllParticles overrides the per-id set, so while it is true every id counts as
        // hidden.
        return !s.disableAllParticles && !s.hiddenParticles.contains(id);
    }

    private void toggle(String id) {
        ModuleSettings s = settings.get();
        // When everything is disabled, the flag is replaced by a set holding every registry id, so
        // the flip below leaves only the clicked id shown.
        if (s.disableAllParticles) {
            s.hiddenParticles = new LinkedHashSet<>(class_7923.field_41180.method_10235().stream()
                    .map(Object::toString).toList());
            s.disableAllParticles = false;
        }
        // remove returns false when the id was absent, and the id is then added, which flips it
        // between hidden and shown.
        if (!s.hiddenParticles.remove(id)) s.hiddenParticles.add(id);
        save.run(); refresh();
    }

    private void refresh() {
        String normalized = normalize(query);
        // A blank query gives no terms, and allMatch over no terms is true, so every choice
        // passes.
        String[] terms = normalized.isBlank() ? new String[0] : normalized.split("\\s+");
        // Every term must match; an exact name match is listed first
        filtered = choices.stream().filter(c -> Arrays.stream(terms).allMatch(c.search()::contains))
                .sorted(Comparator.comparingInt(c -> normalize(c.name()).equals(normalized) ? 0 : 1)).toList();
        // Ceiling division with at least one page: 19 matches give (19 + 8) / 9 = 3 pages, and 0
        // matches give 1. Clamping keeps page valid after the results shrink.
        int pages = Math.max(1, (filtered.size() + 8) / 9);
        page = Math.clamp(page, 0, pages - 1);
        for (int slot = 0; slot < buttons.size(); slot++) {
            ParticleButton button = buttons.get(slot);
            int index = page * 9 + slot;
            button.choice = index < filtered.size() ? filtered.get(index) : null;
            // Slots past the end of the results are hidden and made inactive, so they cannot be
            // clicked.
            button.field_22764 = button.field_22763 = button.choice != null;
            if (button.field_22763) {
                Choice choice = button.choice;
                button.method_25355(class_2561.method_43470(choice.name() + (visible(choice.id()) ? " ausblenden" : " anzeigen")));
                String detail = choice.preview().generic() ? "Allgemeine Vorschau" : choice.preview().example();
                button.method_47400(class_7919.method_47407(class_2561.method_43470(choice.name()
                        + (detail.isBlank() ? "" : "\n" + detail)
                        + "\nKlicken: " + (visible(choice.id()) ? "ausblenden" : "anzeigen"))));
            }
        }
        // Each paging button is enabled only when a page exists in its direction.
        previous.field_22763 = page > 0; next.field_22763 = page < pages - 1;
    }

    public void render(class_332 c) {
        ClayTheme.text(c, "Klicke einen Effekt zum Ein-/Ausschalten. Die Vorschau bleibt immer sichtbar.", 226, 185, ClayTheme.MUTED);
        if (filtered.isEmpty()) {
            ClayTheme.text(c, "Keine Partikel gefunden.", 436, 340, ClayTheme.TEXT);
            ClayTheme.text(c, "Versuche einen anderen Namen oder leere die Suche.", 354, 360, ClayTheme.MUTED);
        }
        // Counts visible types across all choices, not only the search results.
        long count = choices.stream().filter(choice -> visible(choice.id())).count();
        ClayTheme.trim(c, count + " / " + choices.size() + " sichtbar · "
                + (settings.get().particles ? "Änderungen gelten sofort." : "Filter ausgeschaltet · Auswahl gespeichert."), 226, 482, 660, ClayTheme.MUTED);
        // Uses the same page formula as refresh.
        ClayTheme.text(c, filtered.size() + " Treffer · Seite " + (page + 1) + " / " + Math.max(1, (filtered.size() + 8) / 9),
                390, 510, ClayTheme.MUTED);
    }

    private final class ParticleButton extends ClayButton {
        private Choice choice;
        ParticleButton(int slot, int x, int y) {
            super("", x, y, 216, 58, () -> {
                // The choice is read from the slot at click time, so the action uses whatever
                // refresh last put there.
                Choice selected = ParticlePicker.this.buttons.get(slot).choice;
                if (selected != null) ParticlePicker.this.toggle(selected.id());
            });
        }

        @Override
        protected void method_48579(class_332 c, int mx, int my, float delta) {
            // Empty slots draw nothing.
            if (choice == null) return;
            boolean shown = visible(choice.id());
            // Hovered or focused buttons get the HOVER fill. Shown types get a coloured outline,
            // and focused hidden types get the border colour.
            ClayTheme.panel(c, method_46426(), method_46427(), this.field_22758, this.field_22759, 6,
                    !field_22762 && !method_25370() ? ClayTheme.SURFACE : ClayTheme.HOVER);
            if (method_25370() || shown) ClayTheme.outline(c, method_46426(), method_46427(), this.field_22758, this.field_22759,
                    shown ? 0xff526881 : ClayTheme.BORDER);
            ParticlePreviews.draw(c, choice.preview(), method_46426() + 8, method_46427() + 10);
            class_327 font = class_310.method_1551().field_1772;
            // The name wraps at 152 pixels, and at most two lines are drawn, 11 pixels apart.
            List<class_5481> lines = font.method_1728(class_2561.method_43470(choice.name()), 152);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                c.method_51430(font, lines.get(i), method_46426() + 52, method_46427() + 9 + i * 11, ClayTheme.TEXT, false);
            }
            String example = choice.preview().generic() ? "Allgemeine Vorschau" : choice.preview().example();
            // The example sits at y + 23, where a second name line at y + 20 would overlap it, so
            // it is drawn only when the name fits on one line.
            if (lines.size() == 1 && !example.isBlank()) ClayTheme.trim(c, example, method_46426() + 52, method_46427() + 23, 148, ClayTheme.SUBTLE);
            ClayTheme.text(c, shown ? "Sichtbar" : "Ausgeblendet", method_46426() + 52, method_46427() + 42,
                    shown ? ClayTheme.ACCENT : ClayTheme.SUBTLE);
            ClayTheme.icon(c, shown ? ClayTheme.Glyph.CHECK : ClayTheme.Glyph.CLOSE,
                    method_46426() + this.field_22758 - 22, method_46427() + 39, 12, shown ? ClayTheme.ACCENT : ClayTheme.SUBTLE);
        }
    }

    /**
     * Checks only minecraft: ids. Each needs a translation under particle.sybemex.minecraft plus
     * its preview id path, a non-generic preview, and no frame whose sprite path is missingno. The
     * first failure throws; otherwise the number of all choices is logged. Throws outside a
     * development environment.
     */
    public void runAssetChecks() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) throw new IllegalStateException("Development only");
        for (Choice choice : choices) {
            if (!choice.id().startsWith("minecraft:")) continue;
            String key = "particle.sybemex.minecraft." + choice.preview().id().method_12832();
            if (!class_1074.method_4663(key)) {
                throw new IllegalStateException("Particle name missing: " + choice.id());
            }
            if (choice.preview().generic()) {
                throw new IllegalStateException("Vanilla preview missing: " + choice.id());
            }
            for (int frame = 0; frame < choice.preview().frames().size(); frame++) {
                if (ParticlePreviews.sprite(choice.preview(), frame).method_45851().method_45816().method_12832()
                        .equals("missingno")) {
                    throw new IllegalStateException("Missing particle preview sprite: " + choice.id());
                }
            }
        }
        LoggerFactory.getLogger("SybeMex").info(
                "Particle names and native preview assets verified for {} registered types.", choices.size());
    }
}
