/*
 * Lists the fixed accessory meshes, each with the slot it occupies and a display label, and maps
 * loose server codes onto them.
 */
package gg.sybemex.cosmetics;

import java.util.Locale;
import java.util.Optional;

public enum AccessoryModel {
    CAP("HAT", "Slate Cap"),
    CROWN("HAT", "Clay Crown"),
    BUCKET("HAT", "Bucket Hat"),
    GLASSES("GLASSES", "Slate Glasses"),
    MINI_ME("COMPANION", "MiniMe");

    public final String slot, label;
    AccessoryModel(String slot, String label) { this.slot = slot; this.label = label; }

    /**
     * Matching is case-insensitive under Locale.ROOT, so "clay_cap" gives CAP. Null or unknown
     * codes give empty.
     */
    public static Optional<AccessoryModel> parse(String value) {
        if (value == null) return Optional.empty();
        return switch (value.toUpperCase(Locale.ROOT)) {
            case "CAP", "CLAY_CAP", "CAP_SLATE" -> Optional.of(CAP);
            case "CROWN", "CLAY_CROWN", "CROWN_CLAY" -> Optional.of(CROWN);
            case "BUCKET", "CLAY_BUCKET", "HAT_BUCKET" -> Optional.of(BUCKET);
            case "GLASSES", "SLATE_GLASSES", "GLASSES_SLATE" -> Optional.of(GLASSES);
            case "MINI_ME", "MINIME_HUG", "MINI_ME_HUG" -> Optional.of(MINI_ME);
            default -> Optional.empty();
        };
    }
}
