/*
 * Turns server JSON into CosmeticItem and EmotePlayback values, rejecting shapes that do not match
 * known accessories, emotes or dynamic assets.
 */
package gg.sybemex.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.sybemex.core.ClayRole;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;

public final class CosmeticCodec {
    private CosmeticCodec() {}

    public static CosmeticItem item(JsonObject item) {
        // UUID.fromString normalises the id and throws on a malformed one. text throws when a key
        // is absent or too long; item() does not catch, so callers must.
        String id = UUID.fromString(item.get("id").getAsString()).toString(), code = text(item, "code", 40), name = text(item, "name", 60),
                kind = text(item, "kind", 16), slot = text(item, "slot", 16), model = text(item, "model", 40);
        // An explicit JSON null means PLAYER. An unknown role makes orElseThrow fail.
        ClayRole role = item.has("requiredRole") && item.get("requiredRole").isJsonNull() ? ClayRole.PLAYER : ClayRole.parse(text(item, "requiredRole", 16)).orElseThrow();
        // Missing available or equipped flags read as false, and a missing or null durationMs
        // reads as 0.
        CosmeticItem parsed = new CosmeticItem(id, code, name, kind, slot, model, role,
                item.has("available") && item.get("available").getAsBoolean(), item.has("equipped") && item.get("equipped").getAsBoolean(),
                item.has("durationMs") && !item.get("durationMs").isJsonNull() ? item.get("durationMs").getAsInt() : 0);
        AssetRef ref = AssetRef.parse(item.get("asset"));
        // A dynamic item needs an asset and a CUSTOM_ code. It must be either an accessory in a
        // listed slot or an emote lasting 500 to 60000 ms.
        if (model.equals("DYNAMIC")) {
            if (ref == null || !code.matches("CUSTOM_[A-Z0-9_]{1,30}") || !(kind.equals("ACCESSORY") && Set.of("HAT", "GLASSES", "COMPANION", "WINGS", "OVERLAY", "SHOES", "AURA", "BACK").contains(slot)
                    || kind.equals("EMOTE") && slot.equals("EMOTE") && parsed.durationMs() >= 500 && parsed.durationMs() <= 60_000)) return null;
            return new CosmeticItem(id, code, name, kind, slot, model, role, parsed.available(), parsed.equipped(), parsed.durationMs(), ref);
        }
        // A built-in accessory is kept only when the declared slot matches its enum's slot.
        // Non-dynamic results carry no asset.
        if (parsed.accessory().isPresent()) return parsed.accessory().get().slot.equals(slot) ? parsed : null;
        return parsed.emote().isPresent() && slot.equals("EMOTE") ? parsed : null;
    }

    private static String text(JsonObject item, String key, int max) {
        String value = item.get(key).getAsString(); if (value.length() > max) throw new IllegalArgumentException(); return value;
    }

    /**
     * Any parse failure, and any overflow from addExact or subtractExact, returns null.
     */
    public static EmotePlayback emote(JsonElement value, long now) {
        try {
            if (value == null || value.isJsonNull()) return null;
            JsonObject e = value.getAsJsonObject();
            String code = e.get("code").getAsString();
            AssetRef ref = AssetRef.parse(e.get("asset"));
            EmoteType type = ref != null && code.matches("CUSTOM_[A-Z0-9_]{1,30}") ? EmoteType.DYNAMIC : EmoteType.parse(code).orElseThrow();
            long start = Instant.parse(e.get("startedAt").getAsString()).toEpochMilli();
            long end = Instant.parse(e.get("expiresAt").getAsString()).toEpochMilli();
            // Duration comes from the unshifted timestamps, so the shift below does not change it.
            long duration = Math.subtractExact(end, start);
            // Shift server timestamps onto the local clock
            if (e.has("serverTime")) {
                // Example: a server start 2000 ms before serverTime becomes now-2000 on the local
                // clock.
                long reference = Instant.parse(e.get("serverTime").getAsString()).toEpochMilli();
                start = Math.addExact(now, Math.subtractExact(start, reference));
                end = Math.addExact(now, Math.subtractExact(end, reference));
            }
            EmotePlayback playback = new EmotePlayback(type, start, end, ref, code);
            // Up to one second of extra duration is allowed, and the playback must already be
            // active at now.
            return duration <= type.durationMs + 1000 && playback.active(now) ? playback : null;
        } catch (RuntimeException invalid) { return null; }
    }
}
