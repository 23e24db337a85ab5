// Stand-in of Mojang authlib's UserApiService: the signed-in user's permissions.
package com.mojang.authlib.minecraft;

import java.util.EnumSet;
import java.util.Set;

public interface UserApiService {
    enum UserFlag { SERVERS_ALLOWED, REALMS_ALLOWED, CHAT_ALLOWED, TELEMETRY_ENABLED, PROFANITY_FILTER_ENABLED }

    record UserProperties(Set<UserFlag> flags) {
        public boolean flag(UserFlag flag) { return flags.contains(flag); }
    }

    UserApiService OFFLINE = () -> new UserProperties(EnumSet.of(UserFlag.SERVERS_ALLOWED, UserFlag.CHAT_ALLOWED));

    /**
     * Only this method is declared, unlike authlib's larger interface.
     */
    UserProperties fetchProperties();
}
