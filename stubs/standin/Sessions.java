// Stand-in of Mojang's session server: knows profiles and access tokens, records joins (loopback, in-process).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Sessions implements MinecraftSessionService {
    private static final Sessions SERVICE = new Sessions();
    private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();
    private final Map<String, UUID> tokens = new ConcurrentHashMap<>();
    private final Map<String, UUID> joins = new ConcurrentHashMap<>();

    public static Sessions service() { return SERVICE; }

    /** Makes a profile known to fetchProfile. */
    public void know(GameProfile profile) { profiles.put(profile.id(), profile); }
    /** Makes a profile known and lets this access token act for it. */
    public void grant(GameProfile profile, String accessToken) { know(profile); tokens.put(accessToken, profile.id()); }

    /** The profile this access token acts for, or null. */
    public GameProfile profileOf(String accessToken) { UUID id = accessToken == null ? null : tokens.get(accessToken); return id == null ? null : profiles.get(id); }

    /**
     * The requireSecure flag is ignored here, whereas authlib's Yggdrasil service uses it to ask
     * for signed profile properties.
     */
    @Override public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) {
        GameProfile profile = profileId == null ? null : profiles.get(profileId);
        return profile == null ? null : new ProfileResult(profile);
    }

    /**
     * The access token is checked against in-memory grants here, whereas authlib sends the join to
     * Mojang's session server for checking.
     */
    @Override public void joinServer(UUID profileId, String accessToken, String serverId) throws AuthenticationException {
        if (profileId == null || accessToken == null || serverId == null || !profileId.equals(tokens.get(accessToken)))
            throw new AuthenticationException("Invalid session (Try restarting your game)");
        joins.put(serverId, profileId);
    }

    @Override public ProfileResult hasJoinedServer(String profileName, String serverId) {
        UUID id = serverId == null ? null : joins.get(serverId);
        GameProfile profile = id == null ? null : profiles.get(id);
        return profile != null && profile.name().equals(profileName) ? new ProfileResult(profile) : null;
    }
}
