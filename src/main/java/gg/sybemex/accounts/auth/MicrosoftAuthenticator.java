/*
 * Signs a player into a Minecraft account through the Microsoft OAuth device-code flow, or renews
 * a sign-in from a stored refresh token. It then chains the Xbox Live user token, XSTS token,
 * Minecraft login, entitlement check and profile lookup. Every HTTP call goes through request(),
 * which enforces an endpoint allow-list, a body size limit and cancellation checks. Any failure
 * surfaces as an AuthenticationException with a Reason and no transport detail. The injected Clock
 * and Sleeper drive polling deadlines, so tests can run the flow without real time passing. One
 * fixed client id hands the whole flow to MinecraftJavaAuthenticator.
 */
package gg.sybemex.accounts.auth;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gg.sybemex.accounts.auth.AuthenticationException.Reason;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Flow;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public final class MicrosoftAuthenticator implements AutoCloseable {
    private static final Gson JSON = new Gson();
    /**
     * Limit enforced twice: LimitedBody counts raw bytes while receiving, and request() checks the
     * decoded body length in chars.
     */
    private static final int MAX_BODY = 256 * 1024;
    private static final String SCOPE = "XboxLive.signin offline_access";
    private static final URI DEVICE = URI.create("https://login.microsoftonline.com/consumers/oauth2/v2.0/devicecode");
    private static final URI TOKEN = URI.create("https://login.microsoftonline.com/consumers/oauth2/v2.0/token");
    private static final URI XBOX = URI.create("https://user.auth.xboxlive.com/user/authenticate");
    private static final URI XSTS = URI.create("https://xsts.auth.xboxlive.com/xsts/authorize");
    private static final URI MINECRAFT = URI.create("https://api.minecraftservices.com/authentication/login_with_xbox");
    private static final URI ENTITLEMENTS = URI.create("https://api.minecraftservices.com/entitlements/mcstore");
    private static final URI PROFILE = URI.create("https://api.minecraftservices.com/minecraft/profile");
    private static final URI VERIFICATION = URI.create("https://microsoft.com/devicelogin");
    /**
     * request() checks this allow-list before any exchange; VERIFICATION is left out because it is
     * only shown to the user and never requested.
     */
    private static final Set<URI> ENDPOINTS = Set.of(DEVICE, TOKEN, XBOX, XSTS, MINECRAFT, ENTITLEMENTS, PROFILE);

    private final Transport transport;
    private final Clock clock;
    private final Sleeper sleeper;
    /**
     * Built from the same transport, clock and sleeper, which is why JdkTransport also admits
     * MinecraftJavaAuthenticator.ENDPOINTS.
     */
    private final MinecraftJavaAuthenticator javaAuthenticator;

    @FunctionalInterface
    public interface Transport {
        /**
         * Implementations receive the cancellation so they can abort mid-request; exceptions other
         * than AuthenticationException and InterruptedException become SERVICE_UNAVAILABLE in
         * request().
         */
        Response exchange(Request request, Cancellation cancellation) throws Exception;
    }

    @FunctionalInterface
    public interface Sleeper {
        void sleep(Duration duration, Cancellation cancellation) throws InterruptedException;
    }

    public record Request(URI uri, String method, Map<String, String> headers, String body) {
        /**
         * Map.copyOf makes the headers immutable and rejects null keys or values.
         */
        public Request { headers = Map.copyOf(headers); }

        @Override
        public String toString() {
            // Prints only host, path and method, so logging a request never exposes tokens, device
            // codes or refresh tokens in headers or body.
            return "OAuthRequest[endpoint=" + uri.getHost() + uri.getPath()
                    + ", method=" + method + ", credentials=<redacted>]";
        }
    }

    public record Response(int statusCode, String body) {
        @Override
        public String toString() {
            // The body is withheld because successful responses carry access and refresh tokens.
            return "OAuthResponse[status=" + statusCode + ", body=<redacted>]";
        }
    }

    /** Production transport is an authenticator-owned JDK client restricted to the known endpoints. */
    public MicrosoftAuthenticator() {
        this(new JdkTransport(), Clock.systemUTC(), MicrosoftAuthenticator::sleepCancellable);
    }

    public MicrosoftAuthenticator(Transport transport, Clock clock, Sleeper sleeper) {
        this.transport = Objects.requireNonNull(transport);
        this.clock = Objects.requireNonNull(clock);
        this.sleeper = Objects.requireNonNull(sleeper);
        // The delegate shares the transport, so closing this authenticator also closes the
        // delegate's transport.
        javaAuthenticator = new MinecraftJavaAuthenticator(transport, clock, sleeper);
    }

    public AuthenticatedAccount signIn(String clientId, Consumer<DevicePrompt> onPrompt, Cancellation cancellation) {
        // This exact client id skips all local validation and is handled entirely by the delegate.
        if ("00000000402b5328".equals(clientId)) {
            return javaAuthenticator.signIn(onPrompt, cancellation);
        }

        // The client id is validated before onPrompt is null-checked, so a bad configuration is
        // reported as CONFIGURATION_REQUIRED first.
        String id = clientId(clientId);
        Objects.requireNonNull(onPrompt);
        Cancellation cancel = Objects.requireNonNull(cancellation);
        cancel.check();
        // Captured before the request so the deadline counts from before the round trip; requested
        // at t=0 with expires_in 900 gives a deadline of t=900 even if the reply arrives at t=2.
        Instant requestedAt = clock.instant();

        Response started = request(form(DEVICE, Map.of("client_id", id, "scope", SCOPE)), cancel);
        JsonObject device = oauthObject(started);
        // The error field is read before requireSuccess because oauthObject lets 400 through; a
        // 400 without an error field then falls to requireSuccess as SERVICE_UNAVAILABLE.
        String startError = optional(device, "error", 100);
        if (!startError.isBlank()) throw oauthError(started, startError);
        requireSuccess(started);
        String deviceCode = opaque(device, "device_code");
        String userCode = string(device, "user_code", 32);
        // The user code is shown to the person, so it is restricted to 4 to 32 letters, digits and
        // hyphens.
        if (!userCode.matches("[A-Za-z0-9-]{4,32}")) throw new AuthenticationException(Reason.INVALID_RESPONSE);
        long expires = seconds(device, "expires_in", 3600);
        // interval is optional and defaults to 5 seconds; when present it must be 1 to 60, and
        // expires_in must be 1 to 3600.
        long interval = device.has("interval") ? seconds(device, "interval", 60) : 5;
        Instant deadline = requestedAt.plusSeconds(expires);
        // The prompt is delivered exactly once, before polling starts.
        onPrompt.accept(new DevicePrompt(userCode, VERIFICATION, deadline));

        while (true) {
            cancel.check();
            // Checked both before and after the pause, so a poll is never sent at or past the
            // deadline.
            if (!clock.instant().isBefore(deadline)) throw new AuthenticationException(Reason.EXPIRED);
            Duration pause = Duration.ofSeconds(interval);
            Duration remaining = Duration.between(clock.instant(), deadline);
            // The pause is capped at the time left: with interval 5 and 3 seconds remaining it
            // sleeps 3 seconds, and the next check throws EXPIRED.
            sleep(pause.compareTo(remaining) > 0 ? remaining : pause, cancel);
            if (!clock.instant().isBefore(deadline)) throw new AuthenticationException(Reason.EXPIRED);

            Response polled = request(form(TOKEN, Map.of(
                    "client_id", id,
                    "grant_type", "urn:ietf:params:oauth:grant-type:device_code",
                    "device_code", deviceCode)), cancel);
            JsonObject result = oauthObject(polled);
            String error = optional(result, "error", 100);
            if (error.equals("authorization_pending")) continue;
            // The increase persists for the rest of this sign-in and is not capped, so repeated
            // slow_down goes 5, 10, 15 seconds.
            if (error.equals("slow_down")) { interval += 5; continue; }
            if (error.equals("authorization_declined") || error.equals("access_denied")) {
                throw new AuthenticationException(Reason.ACCESS_DENIED);
            }
            if (error.equals("expired_token")) throw new AuthenticationException(Reason.EXPIRED);
            if (!error.isBlank()) throw oauthError(polled, error);
            requireSuccess(polled);
            // A missing refresh token becomes an empty string; expected is null because a fresh
            // sign-in accepts any account.
            return exchangeMicrosoft(id, opaque(result, "access_token"), optional(result, "refresh_token", 65536), null, cancel);
        }
    }

    public AuthenticatedAccount refresh(String clientId, String refreshToken, UUID expectedUuid, Cancellation cancellation) {
        if ("00000000402b5328".equals(clientId)) {
            // The same fixed client id as signIn routes refreshes to the delegate.
            return javaAuthenticator.refresh(refreshToken, expectedUuid, cancellation);
        }
        String id = clientId(clientId);
        Objects.requireNonNull(expectedUuid); Cancellation cancel = Objects.requireNonNull(cancellation); cancel.check();
        // Unusable stored tokens fail locally with INTERACTION_REQUIRED, without any network call.
        if (refreshToken == null || refreshToken.isBlank() || refreshToken.length() > 65536
                || refreshToken.codePoints().anyMatch(Character::isISOControl)) {
            throw new AuthenticationException(Reason.INTERACTION_REQUIRED);
        }
        Response response = request(form(TOKEN, Map.of(
                "client_id", id, "grant_type", "refresh_token", "refresh_token", refreshToken, "scope", SCOPE)), cancel);
        JsonObject result = oauthObject(response);
        String error = optional(result, "error", 100);
        if (!error.isBlank()) throw oauthError(response, error);
        requireSuccess(response);
        String next = optional(result, "refresh_token", 65536);
        // If the server does not rotate the refresh token, the one passed in is kept for the next
        // refresh.
        return exchangeMicrosoft(id, opaque(result, "access_token"), next.isBlank() ? refreshToken : next, expectedUuid, cancel);
    }

    /** Revalidates a saved Minecraft token without prompting. */
    public AuthenticatedAccount validateMinecraftToken(String token, UUID expectedUuid, Cancellation cancellation) {
        Objects.requireNonNull(expectedUuid);
        Objects.requireNonNull(cancellation).check();
        JsonObject profile = verifyMinecraft(token, expectedUuid, cancellation);
        // Only the token and profile are known on this path, so expiry is Instant.EPOCH and
        // refresh token, client id and xuid are empty.
        return new AuthenticatedAccount(profileUuid(profile), string(profile, "name", 16), token,
                Instant.EPOCH, "", "", "");
    }

    private AuthenticatedAccount exchangeMicrosoft(
            String clientId, String access, String refresh, UUID expected, Cancellation cancel) {
        // The Microsoft access token is sent as the RpsTicket with a "d=" prefix to obtain an Xbox
        // Live user token.
        JsonObject user = success(json(XBOX, Map.of(
                "Properties", Map.of("AuthMethod", "RPS", "SiteName", "user.auth.xboxlive.com",
                        "RpsTicket", "d=" + access),
                "RelyingParty", "http://auth.xboxlive.com", "TokenType", "JWT")), cancel);
        // Only checks that NotAfter lies in the future by the injected clock; the value is not
        // kept.
        futureDate(user, "NotAfter");
        String userHash = string(claims(user), "uhs", 64);

        // Trades the user token for an XSTS token addressed to the Minecraft services relying
        // party.
        JsonObject xsts = success(json(XSTS, Map.of(
                "Properties", Map.of("SandboxId", "RETAIL", "UserTokens", List.of(opaque(user, "Token"))),
                "RelyingParty", "rp://api.minecraftservices.com/", "TokenType", "JWT")), cancel);
        futureDate(xsts, "NotAfter");
        JsonObject claims = claims(xsts);
        String hash = string(claims, "uhs", 64);
        // Both hashes must match, and the charset excludes ";" and spaces, because the hash is
        // spliced into the "XBL3.0 x=hash;token" identity string.
        if (!userHash.equals(hash) || !hash.matches("[A-Za-z0-9_-]{1,64}")) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
        String xuid = optional(claims, "xid", 32);
        // xid is optional; when present it must be 1 to 32 digits.
        if (!xuid.isBlank() && !xuid.matches("[0-9]{1,32}")) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }

        Response mcResponse = request(json(MINECRAFT,
                Map.of("identityToken", "XBL3.0 x=" + hash + ";" + opaque(xsts, "Token"))), cancel);
        // 403 is inspected before requireSuccess so an unapproved app registration gets its own
        // reason instead of ACCESS_DENIED.
        if (mcResponse.statusCode() == 403) {
            throw new AuthenticationException(invalidAppRegistration(mcResponse)
                    ? Reason.APPLICATION_NOT_APPROVED : Reason.ACCESS_DENIED);
        }
        requireSuccess(mcResponse);
        JsonObject minecraft = object(mcResponse);
        String token = opaque(minecraft, "access_token");
        // expires_in must be 1 to 604800 seconds and is counted from the clock after the login
        // response.
        Instant expiry = clock.instant().plusSeconds(seconds(minecraft, "expires_in", 7 * 24 * 60 * 60));

        JsonObject profile = verifyMinecraft(token, expected, cancel);
        cancel.check();
        // Rechecked after the entitlement and profile calls; with expires_in 1 and two seconds
        // spent verifying, the result is INTERACTION_REQUIRED.
        if (!expiry.isAfter(clock.instant())) throw new AuthenticationException(Reason.INTERACTION_REQUIRED);
        return new AuthenticatedAccount(profileUuid(profile), string(profile, "name", 16),
                token, expiry, refresh, clientId, xuid);
    }

    private JsonObject verifyMinecraft(String token, UUID expected, Cancellation cancel) {
        // Applies the same token rules as refresh, so a saved token that is blank, longer than
        // 65536 or holding control characters never reaches the network.
        if (token == null || token.isBlank() || token.length() > 65536
                || token.codePoints().anyMatch(Character::isISOControl)) {
            throw new AuthenticationException(Reason.INTERACTION_REQUIRED);
        }
        JsonObject ownership = success(get(ENTITLEMENTS, token), cancel);
        boolean licensed = false;
        try {
            JsonArray items = ownership.getAsJsonArray("items");
            // A missing items array or more than 256 entries is rejected before iterating.
            if (items == null || items.size() > 256) throw new AuthenticationException(Reason.INVALID_RESPONSE);
            for (JsonElement item : items) {
                String name = string(item.getAsJsonObject(), "name", 100);
                // Either product name grants the license, but any non-object item or bad name
                // fails the whole check, even after a match.
                if (name.equals("game_minecraft") || name.equals("product_minecraft")) licensed = true;
            }
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
        if (!licensed) throw new AuthenticationException(Reason.NO_JAVA_LICENSE);

        Response profileResponse = request(get(PROFILE, token), cancel);
        // 404 is tested before requireSuccess, which would otherwise report it as
        // SERVICE_UNAVAILABLE.
        if (profileResponse.statusCode() == 404) {
            throw new AuthenticationException(Reason.NO_MINECRAFT_PROFILE);
        }
        requireSuccess(profileResponse);
        JsonObject profile = object(profileResponse);
        UUID uuid = profileUuid(profile);
        if (!string(profile, "name", 16).matches("[A-Za-z0-9_]{1,16}")) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
        // Only refresh and token validation pass an expected UUID; a different profile gives
        // ACCOUNT_MISMATCH.
        if (expected != null && !expected.equals(uuid)) throw new AuthenticationException(Reason.ACCOUNT_MISMATCH);
        return profile;
    }

    private Response request(Request request, Cancellation cancellation) {
        cancellation.check();
        // Checked here as well as in JdkTransport, so injected transports are also held to the
        // allow-list.
        if (!ENDPOINTS.contains(request.uri())) throw new AuthenticationException(Reason.INVALID_RESPONSE);
        try {
            Response response = transport.exchange(request, cancellation);
            // Rechecked after the exchange so a response that arrives after cancellation is
            // discarded.
            cancellation.check();
            if (response == null || response.body() == null || response.body().length() > MAX_BODY) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
            return response;
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before converting the interruption to CANCELLED.
            Thread.currentThread().interrupt();
            throw new AuthenticationException(Reason.CANCELLED);
        } catch (Exception ex) {
            // Transport details are not passed on to the caller.
            cancellation.check();
            // The cancellation check before this throw lets a pending cancellation win over
            // SERVICE_UNAVAILABLE when the transport failure came from cancelling.
            throw new AuthenticationException(Reason.SERVICE_UNAVAILABLE);
        }
    }

    private JsonObject success(Request request, Cancellation cancellation) {
        Response response = request(request, cancellation);
        requireSuccess(response);
        return object(response);
    }

    /**
     * Maps statuses outside 2xx: 429 rate limited, 401 needs interaction, 403 denied, anything
     * else such as 404 or 500 is SERVICE_UNAVAILABLE.
     */
    private static void requireSuccess(Response response) {
        if (response.statusCode() >= 200 && response.statusCode() < 300) return;
        if (response.statusCode() == 429) throw new AuthenticationException(Reason.RATE_LIMITED);
        if (response.statusCode() == 401) throw new AuthenticationException(Reason.INTERACTION_REQUIRED);
        if (response.statusCode() == 403) throw new AuthenticationException(Reason.ACCESS_DENIED);
        throw new AuthenticationException(Reason.SERVICE_UNAVAILABLE);
    }

    private static AuthenticationException oauthError(Response response, String error) {
        // Unknown OAuth error codes fall back to the HTTP status, so an unrecognised error on a
        // 429 still reports RATE_LIMITED.
        Reason reason = switch (error) {
            case "invalid_grant", "interaction_required", "login_required" -> Reason.INTERACTION_REQUIRED;
            case "unauthorized_client", "invalid_client", "invalid_scope" -> Reason.CONFIGURATION_REQUIRED;
            default -> response.statusCode() == 429 ? Reason.RATE_LIMITED : Reason.SERVICE_UNAVAILABLE;
        };
        return new AuthenticationException(reason);
    }

    private static JsonObject object(Response response) {
        // Malformed JSON or a top-level array or primitive is turned into INVALID_RESPONSE.
        try { return JsonParser.parseString(response.body()).getAsJsonObject(); }
        catch (RuntimeException ex) { throw new AuthenticationException(Reason.INVALID_RESPONSE); }
    }

    private static JsonObject oauthObject(Response response) {
        // OAuth endpoints put codes like authorization_pending in 400 bodies, so 400 is parsed
        // instead of rejected.
        if (response.statusCode() != 400) requireSuccess(response);
        return object(response);
    }

    /**
     * Parse failures return false, so an unreadable 403 body is reported as ACCESS_DENIED.
     */
    static boolean invalidAppRegistration(Response response) {
        try {
            JsonObject error = object(response);
            String code = optional(error, "error", 100);
            String message = optional(error, "errorMessage", 1024);
            // The message must be the phrase alone or followed by ".", "," or ":"; "Invalid app
            // registration: x" matches, "Invalid app registrations" does not.
            return code.equalsIgnoreCase("InvalidAppRegistration")
                    || message.equalsIgnoreCase("InvalidAppRegistration")
                    || message.matches("(?i)Invalid app registration(?:[.,:].*)?");
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static String string(JsonObject object, String key, int max) {
        try {
            JsonElement element = object.get(key);
            // Only JSON strings are accepted; a number or boolean under the key is
            // INVALID_RESPONSE even though Gson could render it as text.
            if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
            String value = element.getAsString();
            // Blank values, values over max and values with control characters are all rejected.
            if (value.isBlank() || value.length() > max || value.codePoints().anyMatch(Character::isISOControl)) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
            return value;
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
    }

    private static String optional(JsonObject object, String key, int max) {
        // A missing key or JSON null gives "", but a present blank string still throws through
        // string().
        return object.has(key) && !object.get(key).isJsonNull() ? string(object, key, max) : "";
    }
    /**
     * Used for tokens and codes, which are passed on as-is apart from the generic string checks.
     */
    private static String opaque(JsonObject object, String key) { return string(object, key, 65536); }

    private static long seconds(JsonObject object, String key, long max) {
        try {
            long value = object.get(key).getAsLong();
            // The digit-only text check rejects forms such as 900.5 or -5 that getAsLong would
            // otherwise convert; a missing key fails with a runtime exception that becomes
            // INVALID_RESPONSE.
            if (value <= 0 || value > max || !object.get(key).getAsString().matches("[0-9]+")) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
            return value;
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
    }

    private void futureDate(JsonObject object, String key) {
        try {
            // Instant.parse needs an ISO-8601 instant; parse failures are runtime exceptions and
            // become INVALID_RESPONSE.
            if (!Instant.parse(string(object, key, 100)).isAfter(clock.instant())) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
    }

    private static JsonObject claims(JsonObject response) {
        try {
            JsonArray xui = response.getAsJsonObject("DisplayClaims").getAsJsonArray("xui");
            // Exactly one xui claim entry is required; zero or several are treated as invalid.
            if (xui.size() != 1) throw new AuthenticationException(Reason.INVALID_RESPONSE);
            return xui.get(0).getAsJsonObject();
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
    }

    private static UUID profileUuid(JsonObject profile) {
        String id = string(profile, "id", 36);
        // An undashed 32-hex id is split 8-4-4-4-12 into the dashed form before the final pattern
        // check.
        if (id.matches("[a-fA-F0-9]{32}")) {
            id = id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16)
                    + "-" + id.substring(16, 20) + "-" + id.substring(20);
        }
        if (!id.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}")) {
            throw new AuthenticationException(Reason.INVALID_RESPONSE);
        }
        return UUID.fromString(id);
    }

    private static String clientId(String value) {
        // Requires a dashed GUID that is not all zeros; uppercase hex is accepted and lowercased.
        if (value == null || !value.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}")
                || value.equals("00000000-0000-0000-0000-000000000000")) {
            throw new AuthenticationException(Reason.CONFIGURATION_REQUIRED);
        }
        return value.toLowerCase(Locale.ROOT);
    }

    private static Request form(URI uri, Map<String, String> values) {
        // Keys and values are UTF-8 URL-encoded and joined with "&"; pair order follows the Map.of
        // iteration, which the form format does not depend on.
        String body = values.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .reduce((a, b) -> a + "&" + b).orElse("");
        return new Request(uri, "POST", Map.of(
                "Content-Type", "application/x-www-form-urlencoded", "Accept", "application/json"), body);
    }

    private static Request json(URI uri, Object body) {
        // Gson serialises the nested maps and lists; the Xbox contract-version header is also sent
        // on the Minecraft login call.
        return new Request(uri, "POST", Map.of("Content-Type", "application/json",
                "Accept", "application/json", "x-xbl-contract-version", "1"), JSON.toJson(body));
    }

    private static Request get(URI uri, String token) {
        // The token goes in a bearer header, and the empty body is replaced by no body in
        // JdkTransport.
        return new Request(uri, "GET", Map.of("Accept", "application/json", "Authorization", "Bearer " + token), "");
    }

    private void sleep(Duration duration, Cancellation cancellation) {
        // Checks cancellation again after the sleeper returns, in case it was cancelled during the
        // final step.
        try { sleeper.sleep(duration, cancellation); cancellation.check(); }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new AuthenticationException(Reason.CANCELLED);
        }
    }

    private static void sleepCancellable(Duration duration, Cancellation cancellation) throws InterruptedException {
        // Sleeps in slices of at most 100 ms so cancellation is seen quickly; 250 ms runs as 100,
        // 100 and 50, and zero or negative only runs the final check.
        long remaining = duration.toMillis();
        while (remaining > 0) {
            cancellation.check();
            long step = Math.min(100, remaining);
            Thread.sleep(step);
            remaining -= step;
        }
        cancellation.check();
    }

    @Override
    public void close() {
        // Injected transports are closed too if they are AutoCloseable; close errors are
        // discarded.
        if (transport instanceof AutoCloseable closeable) {
            try { closeable.close(); } catch (Exception ignored) {}
        }
    }

    private static final class JdkTransport implements Transport, AutoCloseable {
        // Requests run on a small dedicated pool of daemon threads.
        private final ExecutorService workers = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "Clay-Microsoft-HTTP");
            thread.setDaemon(true);
            return thread;
        });
        /**
         * Redirects are refused so a response can never lead the client to a host outside the
         * allow-list.
         */
        private final HttpClient client = HttpClient.newBuilder()
                .executor(workers)
                .followRedirects(HttpClient.Redirect.NEVER)
                .connectTimeout(Duration.ofSeconds(4))
                .build();
        @Override public Response exchange(Request request, Cancellation cancellation) throws Exception {
            // Admits the delegate's endpoints because both authenticators share this transport.
            if (!ENDPOINTS.contains(request.uri()) && !MinecraftJavaAuthenticator.ENDPOINTS.contains(request.uri())) {
                throw new AuthenticationException(Reason.INVALID_RESPONSE);
            }
            HttpRequest.Builder builder = HttpRequest.newBuilder(request.uri())
                    .timeout(Duration.ofSeconds(8));
            request.headers().forEach(builder::header);
            // GET sends no body; every other method sends the body as UTF-8 text.
            builder.method(request.method(), request.method().equals("GET")
                    ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofString(request.body(), StandardCharsets.UTF_8));
            CompletableFuture<HttpResponse<String>> pending = client.sendAsync(builder.build(),
                    response -> new LimitedBody(HttpResponse.BodySubscribers.ofString(StandardCharsets.UTF_8)));
            // Its own 8-second deadline is polled in 100 ms waits so cancellation is checked
            // between waits; comparing nanoTime differences stays correct across overflow.
            long deadline = System.nanoTime() + Duration.ofSeconds(8).toNanos();
            try {
                while (true) {
                    cancellation.check();
                    if (System.nanoTime() - deadline >= 0) throw new HttpTimeoutException("Authentication request timed out");
                    try {
                        HttpResponse<String> response = pending.get(100, TimeUnit.MILLISECONDS);
                        return new Response(response.statusCode(), response.body());
                    } catch (TimeoutException ignored) {}
                }
            } finally {
                // On timeout, cancellation or any exception the in-flight future is cancelled so
                // it does not run on unobserved.
                if (!pending.isDone()) pending.cancel(true);
            }
        }

        @Override
        public void close() {
            // Stops the client and its worker threads; this transport cannot be used afterwards.
            client.shutdownNow();
            workers.shutdownNow();
        }
    }

    /**
     * Wraps the string subscriber to abort a download as soon as the received bytes pass MAX_BODY.
     */
    private static final class LimitedBody implements HttpResponse.BodySubscriber<String> {
        private final HttpResponse.BodySubscriber<String> delegate;
        private Flow.Subscription subscription;
        private long received;

        private LimitedBody(HttpResponse.BodySubscriber<String> delegate) {
            this.delegate = delegate;
        }

        @Override public CompletionStage<String> getBody() { return delegate.getBody(); }
        @Override public void onSubscribe(Flow.Subscription subscription) {
            this.subscription = subscription;
            delegate.onSubscribe(subscription);
        }
        @Override public void onNext(List<ByteBuffer> item) {
            // The count accumulates across calls; two 200 KiB chunks reach 400 KiB, past the 256
            // KiB limit, and the second is never forwarded.
            for (ByteBuffer buffer : item) received += buffer.remaining();
            if (received > MAX_BODY) {
                // Cancels the upstream first, then fails the delegate so getBody completes
                // exceptionally; the failed future reaches request() as SERVICE_UNAVAILABLE.
                subscription.cancel();
                delegate.onError(new IOException("Authentication response exceeded size limit"));
                return;
            }
            delegate.onNext(item);
        }
        @Override public void onError(Throwable throwable) { delegate.onError(throwable); }
        @Override public void onComplete() { delegate.onComplete(); }
    }

}
