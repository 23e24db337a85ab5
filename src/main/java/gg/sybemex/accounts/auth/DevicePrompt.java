/*
 * Holds the code, verification address and expiry that are shown to the user during a device-code
 * sign-in.
 */
package gg.sybemex.accounts.auth;

import java.net.URI;
import java.time.Instant;

public record DevicePrompt(String userCode, URI verificationUri, Instant expiresAt) {
    /**
     * Accepts only exact matches against the two fixed addresses; any other URI, including null,
     * yields false.
     */
    public static boolean isAllowedVerificationUri(final URI verificationUri) {
        return URI.create("https://microsoft.com/devicelogin").equals(verificationUri)
                || URI.create("https://www.microsoft.com/link").equals(verificationUri);
    }

    @Override
    public String toString() {
        return "DevicePrompt[verificationUri=" + verificationUri + ", expiresAt=" + expiresAt + ", code=<redacted>]";
    }
}
