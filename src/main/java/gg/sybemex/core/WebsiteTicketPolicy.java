/*
 * Accepts a login URL only when its scheme, host and port match the configured website, its path
 * is /login, and it has no user info or query. Its fragment must be exactly "ticket=" followed by
 * 43 base64url characters. Anything else throws IllegalArgumentException.
 */
package gg.sybemex.core;

import gg.sybemex.config.ClayConfig;

import java.net.URI;
import java.util.Objects;

public final class WebsiteTicketPolicy {
    private WebsiteTicketPolicy() {}

    public static URI validate(String website, String value) {
        var base = ClayConfig.validateEndpoint(website);
        // URI.create also throws IllegalArgumentException for malformed text, so callers handle a
        // single exception type.
        var uri = URI.create(value);
        if (!Objects.equals(base.getScheme(), uri.getScheme())
                || !Objects.equals(base.getHost(), uri.getHost())
                || base.getPort() != uri.getPort()
                || uri.getUserInfo() != null
                || uri.getQuery() != null
                || !"/login".equals(uri.getPath())
                || uri.getFragment() == null
                || !uri.getFragment().matches("ticket=[A-Za-z0-9_-]{43}")) {
            throw new IllegalArgumentException("Untrusted website login URL");
        }
        return uri;
    }
}
