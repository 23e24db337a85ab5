/*
 * Returns true only when the account's uuid and username both equal the given values exactly;
 * missing fields or null inputs give false.
 */
package gg.sybemex.core;

import com.google.gson.JsonObject;

public final class MinecraftProfilePolicy {
    private MinecraftProfilePolicy() {}

    public static boolean matches(String uuid, String name, JsonObject account) {
        try {
            return uuid.equals(account.get("uuid").getAsString())
                    && name.equals(account.get("username").getAsString());
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
