/*
 * Holds a validated reference to a server asset: a hash plus a revision number.
 */
package gg.sybemex.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record AssetRef(String hash, int revision) {
    public AssetRef {
        // The hash must be exactly 64 lowercase hex characters, and the revision must be 0 or
        // more.
        if (hash == null || !hash.matches("[a-f0-9]{64}") || revision < 0) throw new IllegalArgumentException("Invalid asset reference");
    }

    /**
     * Returns null for JSON null, a missing field, a protocol other than 1 or a url not ending in
     * the hash. The constructor's IllegalArgumentException is caught the same way.
     */
    public static AssetRef parse(JsonElement value) {
        try {
            if (value == null || value.isJsonNull()) return null;
            JsonObject o = value.getAsJsonObject();
            String hash = o.get("hash").getAsString();
            if (o.get("protocol").getAsInt() != 1 || !o.get("url").getAsString().equals("/api/assets/v1/" + hash)) return null;
            return new AssetRef(hash, o.get("revision").getAsInt());
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
