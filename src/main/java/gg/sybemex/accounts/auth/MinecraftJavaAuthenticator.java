/*
 * Signs a user into a Minecraft Java account through the Microsoft device-code flow, or renews one
 * from a stored refresh token, and returns an AuthenticatedAccount. Each public call creates its
 * own Operation, which resets the library's static clock offset and builds an HTTP client whose
 * executor sends every library request through the injected Transport, and which checks and
 * rewrites each response before the library parses it. As a side effect the executor records the
 * device-code expiry, the Minecraft token expiry and the Xbox user id on the Operation, and
 * Operation.finish reads these after the library's login chain has run. Every failure reaches the
 * caller as an AuthenticationException carrying a reason.
 */
package gg.sybemex.accounts.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.lenni0451.commons.httpclient.HttpClient;
import net.lenni0451.commons.httpclient.HttpResponse;
import net.lenni0451.commons.httpclient.executor.RequestExecutor;
import net.lenni0451.commons.httpclient.requests.HttpContentRequest;
import net.lenni0451.commons.httpclient.requests.HttpRequest;
import net.lenni0451.commons.httpclient.requests.impl.GetRequest;
import net.lenni0451.commons.httpclient.retry.RetryConfig;
import net.raphimc.minecraftauth.MinecraftAuth;
import net.raphimc.minecraftauth.java.JavaAuthManager;
import net.raphimc.minecraftauth.java.model.MinecraftProfile;
import net.raphimc.minecraftauth.java.model.MinecraftToken;
import net.raphimc.minecraftauth.msa.exception.MsaRequestException;
import net.raphimc.minecraftauth.msa.model.MsaApplicationConfig;
import net.raphimc.minecraftauth.msa.model.MsaDeviceCode;
import net.raphimc.minecraftauth.msa.model.MsaToken;
import net.raphimc.minecraftauth.msa.request.MsaDeviceCodeTokenRequest;
import net.raphimc.minecraftauth.msa.service.impl.DeviceCodeMsaAuthService;
import net.raphimc.minecraftauth.util.TimeUtil;

public final class MinecraftJavaAuthenticator {
    public static final String CLIENT_ID = "00000000402b5328";
    /**
     * Byte cap of 262,144, measured in UTF-8, applied both to outgoing request bodies and to
     * incoming response bodies.
     */
    private static final int MAX_BODY = 256 * 1024;
    private static final URI DEVICE = URI.create("https://login.live.com/oauth20_connect.srf");
    private static final URI TOKEN = URI.create("https://login.live.com/oauth20_token.srf");
    private static final URI DEVICE_AUTH = URI.create("https://device.auth.xboxlive.com/device/authenticate");
    private static final URI SISU = URI.create("https://sisu.xboxlive.com/authorize");
    private static final URI LOGIN = URI.create("https://api.minecraftservices.com/launcher/login");
    private static final URI ENTITLEMENTS = URI.create("https://api.minecraftservices.com/entitlements/mcstore");
    private static final URI PROFILE = URI.create("https://api.minecraftservices.com/minecraft/profile");
    /** The only endpoints the library's HTTP client is allowed to request. */
    static final Set<URI> ENDPOINTS = Set.of(DEVICE, TOKEN, DEVICE_AUTH, SISU, LOGIN, ENTITLEMENTS, PROFILE);
    /**
     * One config is shared by the device-code service, the token poll and the auth manager
     * builder, so every step uses the same client id and scope.
     */
    private static final MsaApplicationConfig CONFIG = new MsaApplicationConfig(
            CLIENT_ID, "service::user.auth.xboxlive.com::MBI_SSL");

    /**
     * Performs the real network exchange; the executor installed in Operation hands every library
     * request to it.
     */
    private final MicrosoftAuthenticator.Transport transport;
    /**
     * Source of every current instant used for expiry arithmetic and request timestamps.
     */
    private final Clock clock;
    /**
     * Waits between token polls and is given the operation's cancellation.
     */
    private final MicrosoftAuthenticator.Sleeper sleeper;

    public MinecraftJavaAuthenticator(MicrosoftAuthenticator.Transport transport, Clock clock,
                                      MicrosoftAuthenticator.Sleeper sleeper) {
        this.transport = Objects.requireNonNull(transport);
        this.clock = Objects.requireNonNull(clock);
        this.sleeper = Objects.requireNonNull(sleeper);
    }

    /**
     * Requests a device code, checks it, shows it through onPrompt, then polls the token endpoint
     * until it gets a token, a terminal error or expiry. AuthenticationException passes through
     * unchanged; interruption becomes CANCELLED with the interrupt flag restored; MSA errors go
     * through msaError; other IOExceptions become SERVICE_UNAVAILABLE and other runtime exceptions
     * become INVALID_RESPONSE, each after a cancellation check.
     */
    public AuthenticatedAccount signIn(Consumer<DevicePrompt> onPrompt, Cancellation cancellation) {
        Objects.requireNonNull(onPrompt);
        Operation operation = new Operation(Objects.requireNonNull(cancellation));
        try {
            operation.cancel.check();
            // The request runs through operation.http, so the executor sets operation.deviceExpiry
            // and supplies a default interval before the library builds the code object.
            MsaDeviceCode code = new DeviceCodeMsaAuthService(operation.http, CONFIG, request -> {}).requestDeviceCode();
            URI verification = URI.create(code.getVerificationUri());
            // Nothing is shown to the user unless the verification URI passes DevicePrompt's check
            // and the user code is 4 to 32 letters, digits or hyphens.
            if (!DevicePrompt.isAllowedVerificationUri(verification)
                    || !code.getUserCode().matches("[A-Za-z0-9-]{4,32}")) {
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            }
            // Used only as a check; the returned value is discarded.
            opaque(code.getDeviceCode());
            long interval = code.getIntervalMs();
            // The interval must be between 1 and 60 seconds. deviceExpiry is set only when the
            // executor handles a successful device response, so null means that did not happen.
            if (interval < 1000L || interval > 60_000L || operation.deviceExpiry == null) {
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            }
            operation.cancel.check();
            onPrompt.accept(new DevicePrompt(code.getUserCode(), verification, operation.deviceExpiry));
            // Each round checks cancellation, stops with EXPIRED once the deadline is reached,
            // sleeps, checks again, then asks for the token.
            for (;;) {
                operation.cancel.check();
                Duration remaining = Duration.between(clock.instant(), operation.deviceExpiry);
                if (remaining.isNegative() || remaining.isZero()) {
                    throw new AuthenticationException(AuthenticationException.Reason.EXPIRED);
                }
                Duration delay = Duration.ofMillis(interval);
                // Sleeps the shorter of the interval and the time left. Example: with a 5,000 ms
                // interval and 3 s left it sleeps 3 s, and the check below then finds the deadline
                // reached and throws EXPIRED without sending another request.
                sleeper.sleep(delay.compareTo(remaining) > 0 ? remaining : delay, operation.cancel);
                operation.cancel.check();
                if (!clock.instant().isBefore(operation.deviceExpiry)) {
                    throw new AuthenticationException(AuthenticationException.Reason.EXPIRED);
                }
                try {
                    MsaToken token = operation.http.executeAndHandle(
                            new MsaDeviceCodeTokenRequest(CONFIG, code));
                    // A null expected UUID accepts whichever account signed in. The empty fallback
                    // means opaque rejects the result if the library returns no refresh token.
                    return operation.finish(operation.builder().login(token), null, "");
                } catch (MsaRequestException error) {
                    String kind = error.getError();
                    if ("authorization_pending".equals(kind)) continue;
                    // slow_down raises the interval for all later rounds, e.g. 5,000 ms becomes
                    // 10,000 ms.
                    if ("slow_down".equals(kind)) { interval += 5_000L; continue; }
                    // Any other error code, including denial or expiry reported by the server,
                    // ends the loop.
                    throw msaError(kind);
                }
            }
        } catch (AuthenticationException error) {
            throw error;
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            throw new AuthenticationException(AuthenticationException.Reason.CANCELLED);
        } catch (MsaRequestException error) {
            // Reached when the device-code request itself fails with an OAuth error.
            throw msaError(error.getError());
        } catch (IOException ignored) {
            // Checking cancellation first lets a cancelled operation be reported by check() rather
            // than as SERVICE_UNAVAILABLE.
            operation.cancel.check();
            throw new AuthenticationException(AuthenticationException.Reason.SERVICE_UNAVAILABLE);
        } catch (RuntimeException ignored) {
            operation.cancel.check();
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
    }

    /**
     * Logs in again from a stored refresh token and requires the profile UUID to equal
     * expectedUuid. The old token is passed as the fallback, so it is kept when the service
     * returns no new one. Exceptions are mapped the same way as in signIn.
     */
    public AuthenticatedAccount refresh(String refreshToken, UUID expectedUuid, Cancellation cancellation) {
        Objects.requireNonNull(expectedUuid);
        Operation operation = new Operation(Objects.requireNonNull(cancellation));
        try {
            operation.cancel.check();
            // A null, blank, oversized or control-character token fails here before any request is
            // sent.
            opaque(refreshToken);
            return operation.finish(operation.builder().login(refreshToken), expectedUuid, refreshToken);
        } catch (AuthenticationException error) {
            throw error;
        } catch (MsaRequestException error) {
            throw msaError(error.getError());
        } catch (IOException ignored) {
            operation.cancel.check();
            throw new AuthenticationException(AuthenticationException.Reason.SERVICE_UNAVAILABLE);
        } catch (RuntimeException ignored) {
            operation.cancel.check();
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
    }

    /**
     * Maps OAuth error codes to reasons. A null code becomes "" and, like any unknown code, maps
     * to SERVICE_UNAVAILABLE.
     */
    private static AuthenticationException msaError(String error) {
        return switch (error == null ? "" : error) {
            case "authorization_declined", "access_denied" -> new AuthenticationException(
                    AuthenticationException.Reason.ACCESS_DENIED);
            case "expired_token", "expired_device_code" -> new AuthenticationException(
                    AuthenticationException.Reason.EXPIRED);
            case "invalid_grant", "interaction_required", "login_required" -> new AuthenticationException(
                    AuthenticationException.Reason.INTERACTION_REQUIRED);
            case "unauthorized_client", "invalid_client", "invalid_scope" -> new AuthenticationException(
                    AuthenticationException.Reason.CONFIGURATION_REQUIRED);
            default -> new AuthenticationException(AuthenticationException.Reason.SERVICE_UNAVAILABLE);
        };
    }

    /**
     * Accepts a non-blank string of at most 65,536 chars with no ISO control characters and
     * returns it unchanged. Most callers use it only as a check.
     */
    private static String opaque(String value) {
        if (value == null || value.isBlank() || value.length() > 64 * 1024
                || value.codePoints().anyMatch(Character::isISOControl)) {
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
        return value;
    }

    /**
     * Malformed JSON and a root that is not an object, such as an array, both become
     * INVALID_RESPONSE.
     */
    private static com.google.gson.JsonObject object(String body) {
        try { return JsonParser.parseString(body).getAsJsonObject(); }
        catch (RuntimeException ignored) {
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
    }

    /**
     * A missing member causes a NullPointerException and a nested object fails getAsJsonPrimitive,
     * and both are caught as INVALID_RESPONSE. A number fails the isString test. The string must
     * then pass opaque and be at most max chars.
     */
    private static String string(com.google.gson.JsonObject object, String name, int max) {
        try {
            if (!object.get(name).getAsJsonPrimitive().isString())
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            String result = opaque(object.get(name).getAsString());
            if (result.length() > max)
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            return result;
        } catch (AuthenticationException error) {
            throw error;
        } catch (RuntimeException ignored) {
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
    }

    /**
     * expires_in may be a JSON number or a string, since getAsString renders either as text. Only
     * plain digits are accepted, so 3600 and "3600" pass while -1, 3600.5 or 1e3 fail. The value
     * must be 1 to max seconds, and digits too long for a long fail in parseLong and are caught.
     */
    private static long lifetime(com.google.gson.JsonObject object, long max) {
        try {
            String value = object.get("expires_in").getAsString();
            if (!value.matches("[0-9]+"))
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            long seconds = Long.parseLong(value);
            if (seconds <= 0L || seconds > max)
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            return seconds;
        } catch (AuthenticationException error) {
            throw error;
        } catch (RuntimeException ignored) {
            throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
        }
    }

    /** Resets the library's static client time offset to zero; only library version 5.0.0 is accepted. */
    static void initializeLibraryClock() {
        // Locking on TimeUtil.class stops two Operations from resetting the shared static field at
        // the same time.
        synchronized (TimeUtil.class) {
            try {
                // Any other version value, or a missing VERSION field, ends the method with
                // CONFIGURATION_REQUIRED.
                if (!"5.0.0".equals(MinecraftAuth.class.getField("VERSION").get(null)))
                    throw new ReflectiveOperationException();
                // The field must be a static, non-final Duration that can be made accessible
                // before it is written.
                Field field = TimeUtil.class.getDeclaredField("CLIENT_TIME_OFFSET");
                if (field.getType() != Duration.class || !Modifier.isStatic(field.getModifiers())
                        || Modifier.isFinal(field.getModifiers()) || !field.trySetAccessible())
                    throw new ReflectiveOperationException();
                field.set(null, Duration.ZERO);
                // Reading the value back confirms that the write took effect.
                if (!Duration.ZERO.equals(field.get(null))) throw new ReflectiveOperationException();
            } catch (ReflectiveOperationException | SecurityException ignored) {
                throw new AuthenticationException(AuthenticationException.Reason.CONFIGURATION_REQUIRED);
            }
        }
    }

    /**
     * State for one signIn or refresh call: the cancellation, a dedicated client, expiries and
     * xuid captured by its executor, and a count of executed requests.
     */
    private final class Operation {
        private final Cancellation cancel;
        private final HttpClient http;
        private Instant deviceExpiry;
        private Instant minecraftExpiry;
        private String xuid = "";
        /**
         * Counts every request this operation sends, polls included, and is capped at 2,048.
         */
        private int requests;

        Operation(Cancellation cancel) {
            this.cancel = cancel;
            // The offset is reset before each operation's client is built.
            initializeLibraryClock();
            // Redirects, cookies and retries are turned off, so a failed exchange surfaces at once
            // instead of being repeated or followed elsewhere.
            http = MinecraftAuth.createHttpClient("SybeMex/0.3.0")
                    .setConnectTimeout(4_000).setReadTimeout(8_000)
                    .setFollowRedirects(false).setCookieManager(null)
                    .setRetryHandler(new RetryConfig(0, 0))
                    .setExecutor(client -> new RequestExecutor(client) {
                        @Override
                        public HttpResponse execute(HttpRequest request) throws IOException {
                            // Runs for every library request, in order: cancellation, endpoint
                            // allow-list and request cap, header and body copy, exchange, status
                            // mapping, then per-endpoint checks.
                            cancel.check();
                            URI uri;
                            try { uri = request.getURL().toURI(); }
                            catch (Exception ignored) {
                                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                            }
                            // URIs are compared for exact equality, so an added query string or a
                            // different path is rejected.
                            if (!ENDPOINTS.contains(uri) || ++Operation.this.requests > 2_048)
                                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                            Map<String, String> headers = new HashMap<>();
                            // Content-Length is left out. Multi-valued headers are joined with ",
                            // " and empty ones are skipped.
                            getHeaders(request, null).forEach((name, values) -> {
                                if (!name.equalsIgnoreCase("content-length") && !values.isEmpty())
                                    headers.put(name, String.join(", ", values));
                            });
                            // Requests without content, such as GETs, are sent with an empty body.
                            String body = request instanceof HttpContentRequest content
                                    && content.getContent() != null
                                    ? content.getContent().getAsString(StandardCharsets.UTF_8) : "";
                            if (body.getBytes(StandardCharsets.UTF_8).length > MAX_BODY)
                                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                            // Taken before the exchange, so expiries computed from expires_in
                            // count from when the request was sent and err early.
                            Instant requestedAt = clock.instant();
                            MicrosoftAuthenticator.Response response;
                            try {
                                response = transport.exchange(
                                        new MicrosoftAuthenticator.Request(uri, request.getMethod(), headers, body),
                                        cancel);
                            } catch (AuthenticationException error) {
                                throw error;
                            } catch (InterruptedException ignored) {
                                Thread.currentThread().interrupt();
                                throw new AuthenticationException(AuthenticationException.Reason.CANCELLED);
                            } catch (Exception ignored) {
                                cancel.check();
                                throw new AuthenticationException(AuthenticationException.Reason.SERVICE_UNAVAILABLE);
                            }
                            // A response that arrives after cancellation is discarded.
                            cancel.check();
                            if (response == null || response.body() == null
                                    || response.body().getBytes(StandardCharsets.UTF_8).length > MAX_BODY)
                                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                            int status = response.statusCode();
                            if (status == 429)
                                throw new AuthenticationException(AuthenticationException.Reason.RATE_LIMITED);
                            if (status == 401)
                                throw new AuthenticationException(AuthenticationException.Reason.INTERACTION_REQUIRED);
                            if (status == 403) {
                                // A 403 counts as an unapproved application only at the launcher
                                // login endpoint and only when the body marks the app registration
                                // as invalid.
                                throw new AuthenticationException(LOGIN.equals(uri)
                                        && MicrosoftAuthenticator.invalidAppRegistration(response)
                                        ? AuthenticationException.Reason.APPLICATION_NOT_APPROVED
                                        : AuthenticationException.Reason.ACCESS_DENIED);
                            }
                            if (status == 404 && PROFILE.equals(uri))
                                throw new AuthenticationException(AuthenticationException.Reason.NO_MINECRAFT_PROFILE);
                            // 1xx, 3xx and 5xx fail here. Other 4xx responses reach the library
                            // with their bodies unchanged, except a 400 from the token or device
                            // endpoint.
                            if (status < 200 || status >= 500 || (status >= 300 && status < 400))
                                throw new AuthenticationException(AuthenticationException.Reason.SERVICE_UNAVAILABLE);
                            String parsedBody = response.body();
                            // Every 2xx body must be a JSON object, whatever the endpoint.
                            if (status >= 200 && status < 300) {
                                com.google.gson.JsonObject json = object(response.body());
                                if (DEVICE.equals(uri)) {
                                    // Example: expires_in 900 gives requestedAt plus 15 minutes;
                                    // anything over 3,600 s is rejected. A missing interval
                                    // defaults to 5, and the body is reserialized so the library
                                    // sees it.
                                    deviceExpiry = requestedAt.plusSeconds(lifetime(json, 3_600L));
                                    if (!json.has("interval")) json.addProperty("interval", 5);
                                    parsedBody = json.toString();
                                }
                                // The token lifetime, at most 604,800 s, is only validated; its
                                // value is not kept.
                                if (TOKEN.equals(uri)) lifetime(json, 604_800L);
                                if (LOGIN.equals(uri))
                                    minecraftExpiry = requestedAt.plusSeconds(lifetime(json, 604_800L));
                                if (SISU.equals(uri)) validateSisu(json);
                                if (PROFILE.equals(uri)) {
                                    String id = string(json, "id", 36);
                                    // Accepts the 32-hex form or the dashed 36-char UUID form in
                                    // either letter case.
                                    if (!id.matches("[a-fA-F0-9]{32}") && !id.matches(
                                            "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-"
                                                    + "[a-fA-F0-9]{4}-[a-fA-F0-9]{12}"))
                                        throw new AuthenticationException(
                                                AuthenticationException.Reason.INVALID_RESPONSE);
                                }
                            } else if (status == 400 && (TOKEN.equals(uri) || DEVICE.equals(uri))) {
                                // The body must carry a string error of at most 100 chars. The
                                // server's description is replaced with fixed text, while the
                                // error code stays for the library to report.
                                com.google.gson.JsonObject json = object(response.body());
                                string(json, "error", 100);
                                json.addProperty("error_description",
                                        "Microsoft authorization request was not completed.");
                                parsedBody = json.toString();
                            }
                            // Original headers are dropped, and every response is labelled as
                            // JSON.
                            return new HttpResponse(request.getURL(), status,
                                    parsedBody.getBytes(StandardCharsets.UTF_8),
                                    Map.of("Content-Type", List.of("application/json")));
                        }
                    });
        }

        /**
         * Each call makes a new manager on this operation's client, so all its requests pass
         * through the executor above.
         */
        JavaAuthManager.Builder builder() {
            return JavaAuthManager.create(http).msaApplicationConfig(CONFIG).deviceType("Win32");
        }

        /**
         * Both the user token and the authorization token need a first xui claim with the same uhs
         * of 1 to 64 letters, digits, underscores or hyphens, and NotAfter must be an ISO instant
         * in the future. A missing object or array ends as INVALID_RESPONSE. xid is optional, but
         * if present it must be 1 to 32 digits and it replaces xuid.
         */
        void validateSisu(com.google.gson.JsonObject json) {
            try {
                com.google.gson.JsonObject user = json.getAsJsonObject("UserToken");
                com.google.gson.JsonObject auth = json.getAsJsonObject("AuthorizationToken");
                com.google.gson.JsonObject uc = user.getAsJsonObject("DisplayClaims")
                        .getAsJsonArray("xui").get(0).getAsJsonObject();
                com.google.gson.JsonObject ac = auth.getAsJsonObject("DisplayClaims")
                        .getAsJsonArray("xui").get(0).getAsJsonObject();
                String uhs = string(ac, "uhs", 64);
                if (!uhs.matches("[A-Za-z0-9_-]{1,64}") || !uhs.equals(string(uc, "uhs", 64))
                        || !Instant.parse(string(auth, "NotAfter", 100)).isAfter(clock.instant()))
                    throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                if (ac.has("xid")) {
                    xuid = string(ac, "xid", 32);
                    if (!xuid.matches("[0-9]{1,32}"))
                        throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
                }
            } catch (AuthenticationException error) {
                throw error;
            } catch (RuntimeException ignored) {
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            }
        }

        /**
         * getUpToDate runs the library's login chain through the executor, which fills in
         * minecraftExpiry and xuid. The method then checks the Bearer token, requires a Java
         * entitlement, validates the profile and UUID, picks the refresh token, and checks the
         * expiry one more time before building the account.
         */
        AuthenticatedAccount finish(JavaAuthManager manager, UUID expectedUuid, String fallbackRefresh)
                throws IOException {
            cancel.check();
            MinecraftToken minecraft = manager.getMinecraftToken().getUpToDate();
            if (!"Bearer".equalsIgnoreCase(minecraft.getType()))
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            opaque(minecraft.getToken());
            List<String> items = new java.util.ArrayList<>();
            // The entitlement request also goes through the executor. A missing items array or an
            // item without a name throws a runtime exception, which signIn and refresh report as
            // INVALID_RESPONSE.
            object(http.execute(new GetRequest(ENTITLEMENTS.toURL()).setHeader("Authorization",
                    minecraft.getAuthorizationHeader())).getContentAsString()).getAsJsonArray("items")
                    .forEach(item -> items.add(item.getAsJsonObject().get("name").getAsString()));
            if (items.size() > 256)
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            // Either entitlement name is enough; an empty list gives NO_JAVA_LICENSE.
            if (!items.contains("game_minecraft") && !items.contains("product_minecraft"))
                throw new AuthenticationException(AuthenticationException.Reason.NO_JAVA_LICENSE);
            MinecraftProfile profile = manager.getMinecraftProfile().getUpToDate();
            UUID id = profile.getId();
            // Names must be 1 to 16 letters, digits or underscores.
            if (id == null || !profile.getName().matches("[A-Za-z0-9_]{1,16}"))
                throw new AuthenticationException(AuthenticationException.Reason.INVALID_RESPONSE);
            if (expectedUuid != null && !expectedUuid.equals(id))
                throw new AuthenticationException(AuthenticationException.Reason.ACCOUNT_MISMATCH);
            String refresh = manager.getMsaToken().getCached().getRefreshToken();
            // When the library returns no refresh token, the fallback is used: the caller's old
            // token on refresh, or "" on sign-in, which opaque then rejects.
            if (refresh == null || refresh.isBlank()) refresh = fallbackRefresh;
            opaque(refresh);
            cancel.check();
            // minecraftExpiry stays null unless this operation handled a login response. A token
            // that has already expired here also means the user must sign in again.
            if (minecraftExpiry == null || !minecraftExpiry.isAfter(clock.instant()))
                throw new AuthenticationException(AuthenticationException.Reason.INTERACTION_REQUIRED);
            return new AuthenticatedAccount(id, profile.getName(), minecraft.getToken(),
                    minecraftExpiry, refresh, CLIENT_ID, xuid);
        }
    }
}
