/*
 * Shows a searchable, paged grid of up to twelve choices in which clicking toggles an id in an
 * external selection. init sorts the supplied choices and creates the widgets; refresh filters by
 * the query, clamps the page and fills the button slots. select enforces the 128-entry limit,
 * passes the id to toggle, runs save and then refreshes. The selection itself stays with the
 * caller, is read through selected and is changed only through toggle.
 */
package gg.sybemex.ui.components;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;

public final class RegistryPicker {
    public record Choice(String id, String name, class_1799 icon, String search) {
        public Choice(String id, String name, class_1799 icon) {
            // The search text joins the name and id and normalizes them, so a query can match
            // either one.
            this(id, name, icon, normalize(name + " " + id));
        }
    }

    private final String title;
    private final String placeholder;
    private final String footer;
    private final Supplier<List<Choice>> source;
    private final Supplier<? extends Collection<String>> selected;
    private final Consumer<String> toggle;
    private final Runnable save;
    private final Runnable back;

    private String query = "";
    private String message = "";
    private int page;
    private List<Choice> choices = List.of();
    private List<Choice> filtered = List.of();
    private final List<ChoiceButton> buttons = new ArrayList<>();
    private ClayButton previous;
    private ClayButton next;

    public RegistryPicker(String title, String placeholder, String footer, Supplier<List<Choice>> source,
            Supplier<? extends Collection<String>> selected, Consumer<String> toggle, Runnable save, Runnable back) {
        this.title = title;
        this.placeholder = placeholder;
        this.footer = footer;
        this.source = source;
        this.selected = selected;
        this.toggle = toggle;
        this.save = save;
        this.back = back;
    }

    /**
     * Drops accents after NFD decomposition and turns underscores into spaces, so "Wächter"
     * searches as "wachter" and "oak_log" as "oak log".
     */
    private static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
            .toLowerCase(Locale.ROOT).replace('_', ' ').strip();
    }

    public void init(Consumer<class_339> add) {
        choices = source.get().stream()
            .sorted(Comparator.comparing(Choice::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Choice::id))
            .toList();
        ClayTextField field = new ClayTextField(class_310.method_1551().field_1772, 224, 208, 558, 22,
            class_2561.method_43470(placeholder));
        field.method_1880(120);
        // The query is kept across init calls, so rebuilding the screen keeps the search. The
        // change listener is only set up further down, after this text is set.
        field.method_1852(query);
        add.accept(field);
        add.accept(new ClayButton("Leeren", 802, 200, 92, 30, () -> field.method_1852("")));

        // Clearing first stops repeated init calls from leaving old buttons in the list, where the
        // click handlers would find them by slot index.
        buttons.clear();
        for (int slot = 0; slot < 12; slot++) {
            // Three columns by four rows: slot 5 sits at x 214 + 2*232 = 678 and y 250 + 54 = 304.
            ChoiceButton button = new ChoiceButton(slot, 214 + slot % 3 * 232, 250 + slot / 3 * 54);
            buttons.add(button);
            add.accept(button);
        }
        previous = new ClayButton("Vorherige", 214, 492, 116, 28, () -> { page--; refresh(); });
        add.accept(previous);
        next = new ClayButton("Weitere", 778, 492, 116, 28, () -> { page++; refresh(); });
        add.accept(next);
        add.accept(new ClayButton("Fertig", 778, 146, 116, 30, back).glyph(ClayTheme.Glyph.CHECK));
        field.method_1863(value -> { query = value; page = 0; message = ""; refresh(); });
        // This has to run after previous and next exist, because refresh sets whether they are
        // active.
        refresh();
    }

    private void refresh() {
        String normalized = normalize(query);
        // A blank query gives no terms, and allMatch over an empty stream is true, so every choice
        // is shown.
        String[] terms = normalized.isBlank() ? new String[0] : normalized.split("\\s+");
        filtered = choices.stream()
            .filter(c -> Arrays.stream(terms).allMatch(c.search()::contains))
            .sorted(Comparator.comparingInt(c -> normalize(c.name()).equals(normalized) ? 0 : 1))
            .toList();
        // This rounds up with a minimum of one page: 0 or 12 matches give 1 page and 13 give 2.
        // The clamp also undoes a page step that would go out of range.
        int pages = Math.max(1, (filtered.size() + 11) / 12);
        page = Math.clamp(page, 0, pages - 1);
        for (int slot = 0; slot < buttons.size(); slot++) {
            ChoiceButton button = buttons.get(slot);
            int index = page * 12 + slot;
            button.choice = index < filtered.size() ? filtered.get(index) : null;
            // Slots past the last match are hidden and inactive, so the click handler and render
            // never see them with a stale choice.
            button.field_22764 = button.choice != null;
            button.field_22763 = button.field_22764;
            if (button.field_22764) {
                button.method_25355(class_2561.method_43470(button.choice.name()
                    + (selected.get().contains(button.choice.id()) ? " entfernen" : " markieren")));
            }
        }
        previous.field_22763 = page > 0;
        next.field_22763 = page < pages - 1;
    }

    private void select(Choice choice) {
        // New ids are refused once 128 are selected. Removing an already selected id is always
        // allowed.
        if (!selected.get().contains(choice.id()) && selected.get().size() >= 128) {
            message = "Bis zu 128 Typen sind möglich. Entferne zuerst eine Auswahl.";
            return;
        }
        toggle.accept(choice.id());
        message = "";
        save.run();
        // Refreshing afterwards updates the remove and mark labels to match the new selection.
        refresh();
    }

    public void render(class_332 c) {
        ClayTheme.text(c, title, 430, 156, ClayTheme.TEXT);
        ClayTheme.text(c, "Nach Namen suchen und anklicken. Erneut anklicken entfernt die Auswahl.",
            226, 185, ClayTheme.MUTED);
        if (filtered.isEmpty()) {
            ClayTheme.text(c, "Keine Treffer gefunden.", 436, 330, ClayTheme.TEXT);
            ClayTheme.text(c, "Versuche einen anderen Namen oder leere die Suche.", 354, 350, ClayTheme.MUTED);
        }
        // A non-empty message, such as the limit warning, replaces the counter line until the
        // query changes or a select succeeds.
        ClayTheme.trim(c, message.isBlank() ? selected.get().size() + " / 128 ausgewählt · " + footer : message,
            226, 474, 660, ClayTheme.ACCENT);
        ClayTheme.text(c, filtered.size() + " Treffer · Seite " + (page + 1) + " / "
            + Math.max(1, (filtered.size() + 11) / 12), 390, 502, ClayTheme.MUTED);
    }

    private final class ChoiceButton extends ClayButton {
        private Choice choice;

        ChoiceButton(int slot, int x, int y) {
            // The handler cannot use this button's own field before the superclass constructor has
            // run, so it looks the button up by slot. This only works because init adds the
            // buttons in slot order.
            super("", x, y, 216, 46, () -> {
                Choice choice = buttons.get(slot).choice;
                if (choice != null) RegistryPicker.this.select(choice);
            });
        }

        @Override
        protected void method_48579(class_332 c, int mx, int my, float delta) {
            if (choice == null) return;
            boolean chosen = RegistryPicker.this.selected.get().contains(choice.id());
            ClayTheme.panel(c, method_46426(), method_46427(), field_22758, field_22759, 6,
                !field_22762 && !method_25370() ? (chosen ? 0xFF303C4D : ClayTheme.SURFACE) : ClayTheme.HOVER);
            if (chosen || method_25370()) ClayTheme.outline(c, method_46426(), method_46427(),
                field_22758, field_22759, chosen ? ClayTheme.ACCENT : ClayTheme.BORDER);
            c.method_51427(choice.icon(), method_46426() + 12, method_46427() + 15);
            ClayTheme.trim(c, choice.name(), method_46426() + 40, method_46427() + 10, field_22758 - 68, ClayTheme.TEXT);
            ClayTheme.text(c, chosen ? "Ausgewählt" : "Zum Markieren anklicken", method_46426() + 40,
                method_46427() + 27, chosen ? ClayTheme.ACCENT : ClayTheme.SUBTLE);
            if (chosen) ClayTheme.icon(c, ClayTheme.Glyph.CHECK, method_46426() + field_22758 - 24,
                method_46427() + 10, 14, ClayTheme.ACCENT);
        }
    }
}
