/*
 * Describes one catalogue entry and resolves its kind and codes into an accessory mesh or emote
 * type.
 */
package gg.sybemex.cosmetics;

import gg.sybemex.core.ClayRole;

import java.util.Optional;

public record CosmeticItem(String id, String code, String name, String kind, String slot, String model, ClayRole requiredRole,
                           boolean available, boolean equipped, int durationMs, AssetRef asset) {
    public CosmeticItem(String id, String code, String name, String kind, String slot, String model, ClayRole role, boolean available, boolean equipped, int durationMs) {
        // This shorter form leaves asset null.
        this(id, code, name, kind, slot, model, role, available, equipped, durationMs, null);
    }

    public Optional<AccessoryModel> accessory() {
        // model is tried first and code second. Non-accessory kinds give empty.
        return kind.equals("ACCESSORY") ? AccessoryModel.parse(model).or(() -> AccessoryModel.parse(code)) : Optional.empty();
    }

    public Optional<EmoteType> emote() {
        // An item counts as DYNAMIC only with both an asset and model "DYNAMIC"; otherwise model
        // and then code are parsed.
        return kind.equals("EMOTE") ? asset != null && model.equals("DYNAMIC") ? Optional.of(EmoteType.DYNAMIC)
                : EmoteType.parse(model).or(() -> EmoteType.parse(code)) : Optional.empty();
    }
}
