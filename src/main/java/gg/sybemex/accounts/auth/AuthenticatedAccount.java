/*
 * Carries a signed-in account's identity together with its access token, token expiry, refresh
 * token, client id and xuid.
 */
package gg.sybemex.accounts.auth;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record AuthenticatedAccount(
        UUID uuid,
        String name,
        String minecraftAccessToken,
        Instant minecraftExpiresAt,
        String refreshToken,
        String clientId,
        String xuid) {

    /**
     * Every component must be non-null; a null throws NullPointerException before the record
     * exists.
     */
    public AuthenticatedAccount {
        Objects.requireNonNull(uuid);
        Objects.requireNonNull(name);
        Objects.requireNonNull(minecraftAccessToken);
        Objects.requireNonNull(minecraftExpiresAt);
        Objects.requireNonNull(refreshToken);
        Objects.requireNonNull(clientId);
        Objects.requireNonNull(xuid);
    }

    @Override
    public String toString() {
        // Only uuid and name are printed, which keeps the tokens, client id and xuid out of logs.
        return "AuthenticatedAccount[uuid=" + uuid + ", name=" + name + ", credentials=<redacted>]";
    }
}
