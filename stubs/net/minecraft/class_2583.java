// Stand-in for Minecraft's Style (class_2583): colour, bold and italic, inherited from the parent text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);
    private final Integer color;
    private final Boolean bold, italic;

    private class_2583(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, bold, italic); }
    public class_2583 method_10982(Boolean value) { return new class_2583(color, value, italic); }
    public class_2583 method_10978(Boolean value) { return new class_2583(color, bold, value); }

    /** The RGB colour, or null when the style leaves it to the caller's colour. */
    public Integer color() { return color; }
    public boolean bold() { return Boolean.TRUE.equals(bold); }
    public boolean italic() { return Boolean.TRUE.equals(italic); }
    /** Fills what this style leaves unset from the parent's style. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic);
    }
}
