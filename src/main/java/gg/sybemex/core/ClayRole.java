/*
 * Lists account roles, each with a display color value and a German label. parse maps an exact
 * constant name to a role and returns empty for null or unknown names instead of throwing.
 */
package gg.sybemex.core;

import java.util.Optional;

public enum ClayRole {
    PLAYER(0xFFFFFF, "Spieler"),
    PARTNER(0xEAA4F5, "Partner"),
    TEAM(0xA8DCFF, "Team"),
    ADMIN(0xFF9292, "Admin");
    public final int color;
    public final String label;

    ClayRole(int color, String label) {
        this.color = color;
        this.label = label;
    }

    public static Optional<ClayRole> parse(String value) {
        try {
            return Optional.of(valueOf(value));
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return Optional.empty();
        }
    }
}
