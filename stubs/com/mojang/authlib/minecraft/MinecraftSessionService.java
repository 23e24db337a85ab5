// Stand-in of Mojang authlib's MinecraftSessionService: profile lookup and the server-join handshake.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.UUID;

public interface MinecraftSessionService {
    /** The profile known under this id, or null. */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
    /** Records that the player holding this access token joins the server identified by serverId. */
    void joinServer(UUID profileId, String accessToken, String serverId) throws AuthenticationException;
    /** The profile of the player who joined serverId under this name, or null. */
    ProfileResult hasJoinedServer(String profileName, String serverId);
}
