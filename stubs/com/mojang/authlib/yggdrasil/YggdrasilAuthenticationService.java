// Stand-in of Mojang authlib's YggdrasilAuthenticationService: user API services for access tokens standin.Sessions knows.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.UserApiService;
import java.net.Proxy;
import java.util.EnumSet;

public class YggdrasilAuthenticationService {
    /**
     * Ignores the proxy, which authlib routes its requests through.
     */
    public YggdrasilAuthenticationService(Proxy proxy) { }

    /** A service for the account this token belongs to; an unknown token is refused. */
    public UserApiService createUserApiService(String accessToken) throws AuthenticationException {
        if (standin.Sessions.service().profileOf(accessToken) == null) throw new AuthenticationException("Invalid token");
        var properties = new UserApiService.UserProperties(EnumSet.of(UserApiService.UserFlag.SERVERS_ALLOWED, UserApiService.UserFlag.CHAT_ALLOWED, UserApiService.UserFlag.REALMS_ALLOWED));
        return () -> properties;
    }
}
