package gg.sybemex.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Complete, immutable description of what Clay may publish to the website.
 *
 * <p>A sanitized server host is present only when multiplayer context is active,
 * the local publish switch is enabled and the separate privacy setting permits it.</p>
 */
public record ActivitySnapshot(
    boolean playing,
    boolean publish,
    String activity,
    String serverAddress
) {
    /**
     * Only multiplayer in a world, with both publishing and address sharing enabled, gets a host;
     * ServerPrivacy may still reduce it to none.
     */
    public static ActivitySnapshot capture(
        boolean inWorld,
        boolean singleplayer,
        boolean publishActivity,
        boolean shareServerAddress,
        String rawServerAddress
    ) {
        String activity = !inWorld ? "MENU" : singleplayer ? "SINGLEPLAYER" : "MULTIPLAYER";
        String publicHost = inWorld && !singleplayer && publishActivity && shareServerAddress
            ? ServerPrivacy.publicHost(rawServerAddress).orElse(null)
            : null;
        return new ActivitySnapshot(inWorld, publishActivity, activity, publicHost);
    }

    /**
     * Returns an immutable map; serverAddress is left out entirely rather than sent as null, and
     * Map.copyOf would reject a null value anyway.
     */
    public Map<String, Object> body() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("playing", playing);
        body.put("publish", publish);
        body.put("activity", activity);
        if (serverAddress != null) body.put("serverAddress", serverAddress);
        return Map.copyOf(body);
    }
}
