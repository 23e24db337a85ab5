/*
 * Computes the header button rectangle and popup placement from screen size and title width. Popup
 * content uses local units multiplied by scale; popup and localX/localY convert between local and
 * screen space.
 */
package gg.sybemex.accounts.ui;

/**
 * Pure geometry for the account switcher. Coordinates are in screen pixels;
 * popup content uses the uniformly scaled local coordinate space below.
 */
public record AccountSwitcherLayout(
    Rect header,
    int popupX,
    int popupY,
    float scale,
    int popupWidth,
    int maxPopupHeight
) {
    public record Rect(double x, double y, double width, double height) {
        public boolean contains(double mouseX, double mouseY) {
            // Half-open: the right and bottom edges are outside.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    public static AccountSwitcherLayout calculate(int width, int height, int titleWidth) {
        int availableRight = width / 2 - titleWidth / 2 - 16;
        // When little room remains beside the title, the header shrinks to a 24-pixel button, and
        // below 24 pixels it moves down to y 34.
        int headerWidth = availableRight < 42 ? 24 : Math.min(164, availableRight);
        int headerY = availableRight < 24 ? 34 : 5;
        int headerX = Math.max(4, width - headerWidth - 8);
        int popupY = headerY + 28;
        int availableHeight = Math.max(80, height - popupY - 8);
        // Example 400x300, title 100: availableRight 134, header at 258,5 width 134, popupY 33,
        // availableHeight 259, scale 1, popupWidth 292, popupX 100.
        float scale = Math.min(1.0F, availableHeight / 208.0F);
        scale = Math.min(scale, Math.max(80, width - 16) / 240.0F);
        // Width in local units, clamped to 100 to 292.
        int popupWidth = Math.min(292, Math.max(100, (int) ((width - 16) / scale)));
        int popupX = Math.max(4, width - 8 - Math.round(popupWidth * scale));
        return new AccountSwitcherLayout(
            new Rect(headerX, headerY, headerWidth, 24),
            popupX,
            popupY,
            scale,
            popupWidth,
            (int) Math.floor(availableHeight / scale));
    }

    public Rect popup(int contentHeight) {
        return new Rect(
            popupX, popupY, popupWidth * scale, contentHeight * scale);
    }

    public double localX(double screenX) {
        // Inverse of the popup mapping: screen pixels to local units.
        return (screenX - popupX) / scale;
    }

    public double localY(double screenY) {
        return (screenY - popupY) / scale;
    }
}
