// Stand-in for Minecraft's TextRenderer (class_327): a Java2D font that measures, trims and wraps the text class_332 draws.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures with a 9-point Java2D sans-serif font instead of the game's glyph fonts. As a result,
 * method_1727, method_27525 and width give rounded-up Java2D widths that can differ from the
 * game's for the same text.
 */
public class class_327 {
    /** A run of text in one style; an object run (an inline sprite) is one box of OBJECT_WIDTH. */
    public record Run(String text, class_2583 style, boolean object) {}

    public static final int OBJECT_WIDTH = 8;
    static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);
    private static final Font PLAIN = new Font(Font.SANS_SERIF, Font.PLAIN, 9), BOLD = PLAIN.deriveFont(Font.BOLD),
            ITALIC = PLAIN.deriveFont(Font.ITALIC), BOLD_ITALIC = PLAIN.deriveFont(Font.BOLD | Font.ITALIC);
    public final int field_2000 = 9;

    public Font font(class_2583 style) {
        return style.bold() ? style.italic() ? BOLD_ITALIC : BOLD : style.italic() ? ITALIC : PLAIN;
    }

    private double advance(String text, class_2583 style) {
        return text.isEmpty() ? 0 : font(style).getStringBounds(text, FRC).getWidth();
    }

    private double advance(List<Run> runs) {
        double width = 0;
        for (Run run : runs) width += run.object ? OBJECT_WIDTH : advance(run.text, run.style);
        return width;
    }

    public int method_1727(String text) { return (int) Math.ceil(advance(text, class_2583.field_24360)); }
    public int method_27525(class_5348 text) { return (int) Math.ceil(advance(runs((class_2561) text))); }
    public int width(class_5481 line) { return (int) Math.ceil(advance(line.runs())); }

    /** The longest start of the text that fits into the width. */
    public String method_27523(String text, int width) {
        if (advance(text, class_2583.field_24360) <= width) return text;
        int end = 0;
        while (end < text.length() && advance(text.substring(0, end + 1), class_2583.field_24360) <= width) end++;
        return text.substring(0, end);
    }

    public static List<Run> runs(class_2561 text) {
        List<Run> runs = new ArrayList<>();
        text.visit((content, style) -> {
            if (content instanceof class_11723) runs.add(new Run("", style, true));
            else if (!content.string().isEmpty()) runs.add(new Run(content.string(), style, false));
        }, class_2583.field_24360);
        return runs;
    }

    public static class_5481 line(List<Run> runs) { return () -> runs; }

    /** Wraps at spaces (a word wider than the line is cut by characters) and at line breaks; styles stay with their runs. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        List<Run> line = new ArrayList<>();
        double used = 0;
        for (Run run : runs((class_2561) text)) {
            if (run.object) {
                if (used + OBJECT_WIDTH > width && !line.isEmpty()) { lines.add(line(line)); line = new ArrayList<>(); used = 0; }
                line.add(run);
                used += OBJECT_WIDTH;
                continue;
            }
            String rest = run.text;
            while (!rest.isEmpty()) {
                int newline = rest.indexOf('\n');
                String part = newline < 0 ? rest : rest.substring(0, newline);
                int fit = fit(part, run.style, width - used);
                if (fit == part.length()) {
                    if (!part.isEmpty()) line.add(new Run(part, run.style, false));
                    used += advance(part, run.style);
                    if (newline < 0) break;
                    lines.add(line(line)); line = new ArrayList<>(); used = 0;
                    rest = rest.substring(newline + 1);
                    continue;
                }
                int space = part.lastIndexOf(' ', fit);
                int cut = space > 0 ? space : line.isEmpty() || used == 0 ? Math.max(1, fit) : 0;
                if (cut > 0) line.add(new Run(part.substring(0, cut), run.style, false));
                lines.add(line(line)); line = new ArrayList<>(); used = 0;
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) rest = rest.substring(1);
            }
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(line(line));
        return lines;
    }

    private int fit(String text, class_2583 style, double width) {
        int end = 0;
        while (end < text.length() && advance(text.substring(0, end + 1), style) <= width) end++;
        return end;
    }
}
