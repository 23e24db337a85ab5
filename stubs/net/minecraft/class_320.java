// Stand-in of Minecraft's Session (class_320): the signed-in player's name, UUID and access token.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_320 {
    private final String username, accessToken;
    private final UUID uuid;
    private final Optional<String> xuid, clientId;

    public class_320(String username, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId) {
        this.username = username; this.uuid = uuid; this.accessToken = accessToken; this.xuid = xuid; this.clientId = clientId;
    }

    public String method_1674() { return accessToken; }
    public String method_1676() { return username; }
    public Optional<String> method_38740() { return clientId; }
    public Optional<String> method_38741() { return xuid; }
    public UUID method_44717() { return uuid; }
}
