/*
 * Reduces a typed server address to a lowercase ASCII hostname that may be shown publicly. The
 * port is appended only when it is not 25565. It returns empty for malformed input, for
 * single-label hosts and for hosts under a reserved or private suffix.
 */
package gg.sybemex.core;

import java.net.IDN;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public final class ServerPrivacy {
    private static final Set<String> PRIVATE_SUFFIXES = Set.of(
            "localhost", "local", "localdomain", "lan", "internal", "intranet", "home", "home.arpa",
            "corp", "test", "invalid", "example", "onion", "i2p", "arpa", "nip.io", "sslip.io", "localtest.me");

    private ServerPrivacy() {}

    public static Optional<String> publicHost(String address) {
        if (address == null || address.length() > 300) return Optional.empty();
        var value = address.strip();
        // Rejects whitespace, control characters and URL characters, so paths, user info and
        // bracketed IPv6 addresses never pass.
        if (value.isEmpty() || value.codePoints().anyMatch(c -> Character.isWhitespace(c) || Character.isISOControl(c))
                || value.chars().anyMatch(c -> "/@?#\\[]".indexOf(c) >= 0)) {
            return Optional.empty();
        }

        var host = value;
        var port = 25565;
        var colon = value.indexOf(':');
        if (colon >= 0) {
            // More than one colon, as in a bare IPv6 address, is rejected.
            if (colon != value.lastIndexOf(':')) return Optional.empty();
            host = value.substring(0, colon);
            var number = value.substring(colon + 1);
            if (!number.matches("[0-9]{1,5}")) return Optional.empty();
            port = Integer.parseInt(number);
            if (port < 1 || port > 65535) return Optional.empty();
        }

        try {
            // Converts Unicode labels to punycode under STD3 rules; an invalid name throws and
            // gives empty.
            host = IDN.toASCII(host, IDN.USE_STD3_ASCII_RULES).toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
        // A trailing root dot is dropped, so "mc.server.de." becomes "mc.server.de".
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        if (host.length() > 253 || !host.contains(".")) return Optional.empty();
        var labels = host.split("\\.", -1);
        for (var label : labels) {
            if (!label.matches("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?")) return Optional.empty();
        }
        // The last label must be letters or punycode, so numeric IPv4 addresses fail here.
        if (!labels[labels.length - 1].matches("(?:[a-z]{2,63}|xn--[a-z0-9-]{2,59})")) return Optional.empty();
        for (var suffix : PRIVATE_SUFFIXES) {
            // Matches the whole host or a suffix after a dot, so "box.lan" and "a.nip.io" are
            // rejected.
            if (host.equals(suffix) || host.endsWith("." + suffix)) return Optional.empty();
        }
        // "Play.Server.De:25565" gives "play.server.de"; port 25566 gives "play.server.de:25566".
        return Optional.of(host + (port == 25565 ? "" : ":" + port));
    }
}
