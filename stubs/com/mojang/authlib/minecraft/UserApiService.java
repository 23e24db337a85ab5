// Stand-in of Mojang authlib's UserApiService (the client holds one per session).
package com.mojang.authlib.minecraft;

public interface UserApiService {
    record UserProperties(boolean chatAllowed, boolean serversAllowed, boolean realmsAllowed) {}
    UserApiService OFFLINE = () -> new UserProperties(true, true, false);
    UserProperties fetchProperties();
}
