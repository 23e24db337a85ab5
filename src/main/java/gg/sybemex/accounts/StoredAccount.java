/*
 * A saved account whose constructor rejects any invalid field, so neither load nor updated can
 * produce an invalid entry. toString hides the refresh token.
 */
package gg.sybemex.accounts;

import java.util.UUID;

/** A saved account: its identity plus its Microsoft refresh token. */
public record StoredAccount(UUID uuid, String name, String clientId, String refreshToken) {
    public StoredAccount {
        // The name must be 1–16 letters, digits or underscores ("Steve_1" passes, "a-b" fails).
        // The clientId must pass validClientId, and the refresh token needs 16–32768 characters
        // with no control characters.
        if (
            uuid == null
                || name == null
                || !name.matches("[A-Za-z0-9_]{1,16}")
                || !MicrosoftAppConfig.validClientId(clientId)
                || refreshToken == null
                || refreshToken.length() < 16
                || refreshToken.length() > 32768
                || refreshToken.chars().anyMatch(Character::isISOControl)
        ) {
            throw new IllegalArgumentException("Invalid stored Microsoft account");
        }
    }

    @Override
    public String toString() {
        return "StoredAccount[uuid=" + uuid + ", name=" + name + ", credentials=<redacted>]";
    }
}
