// Stand-in of the Microsoft, Xbox Live and Minecraft services sign-in endpoints: HTTPS on loopback port 443.
package standin.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all the fixed sign-in hosts. start makes a certificate for them with keytool, writes
 * the trust store and the hosts file that the JVM was started with (-Djavax.net.ssl.trustStore,
 * -Djdk.net.hosts.file; both are read only when first used) and listens on port 443 of a loopback
 * address of its own, so several runs on one machine do not collide. The licence check is never
 * granted: every account owns no game.
 */
public final class SignIn {
    static final List<String> HOSTS = List.of("login.microsoftonline.com", "login.live.com", "microsoft.com",
            "user.auth.xboxlive.com", "xsts.auth.xboxlive.com", "device.auth.xboxlive.com", "sisu.xboxlive.com",
            "api.minecraftservices.com");
    static final String VERIFICATION = "https://microsoft.com/devicelogin";
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Account(String gamertag, String uhs, String xid) {}
    private record Grant(Account account, String clientId) {}
    private static final class Device {
        final String code = token(), userCode = userCode(), clientId, scope;
        final Instant expires = Instant.now().plusSeconds(900);
        Account approved;
        boolean redeemed;
        Device(String clientId, String scope) { this.clientId = clientId; this.scope = scope; }
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>(), USER_CODES = new ConcurrentHashMap<>();
    private static final Map<String, Grant> ACCESS = new ConcurrentHashMap<>(), REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, Account> XBOX_USER = new ConcurrentHashMap<>(), XSTS = new ConcurrentHashMap<>(),
            MINECRAFT = new ConcurrentHashMap<>();
    private static final Map<String, String> XBOX_DEVICE = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private SignIn() {}

    public static synchronized void start(Path runDir) {
        if (server != null) return;
        try {
            Path dir = Files.createDirectories(runDir.toAbsolutePath().resolve("signin"));
            Path hosts = Path.of(property("jdk.net.hosts.file", dir.resolve("hosts")));
            Path trust = Path.of(property("javax.net.ssl.trustStore", dir.resolve("truststore.p12")));
            char[] trustPassword = property("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            char[] password = token().toCharArray();
            Path keys = dir.resolve("server.p12");
            Files.deleteIfExists(keys);
            StringBuilder names = new StringBuilder();
            for (String host : HOSTS) names.append(names.isEmpty() ? "SAN=" : ",").append("dns:").append(host);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", new String(password),
                    "-alias", "signin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "7",
                    "-dname", "CN=Sign-in stand-in", "-ext", names.toString())
                    .redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0)
                throw new IOException("keytool failed, see " + dir.resolve("keytool.log"));
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) { store.load(in, password); }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("signin", store.getCertificate("signin"));
            Path next = trust.resolveSibling(trust.getFileName() + ".tmp");
            Files.createDirectories(trust.toAbsolutePath().getParent());
            try (OutputStream out = Files.newOutputStream(next)) { trusted.store(out, trustPassword); }
            Files.move(next, trust, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer https = bind();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(Executors.newFixedThreadPool(4, task -> { Thread thread = new Thread(task, "SignIn-StandIn"); thread.setDaemon(true); return thread; }));
            https.createContext("/", SignIn::handle);
            String address = https.getAddress().getAddress().getHostAddress();
            StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
            for (String host : HOSTS) lines.append(address).append(' ').append(host).append('\n');
            Files.createDirectories(hosts.toAbsolutePath().getParent());
            Files.writeString(hosts, lines);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(https::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = https;
            System.out.println("[signin] stand-in on " + address + ":443 (hosts file " + hosts + ", trust store " + trust + ")");
        } catch (Exception error) {
            throw new IllegalStateException("Sign-in stand-in could not start", error);
        }
    }

    private static String property(String name, Object fallback) {
        String value = System.getProperty(name);
        if (value == null || value.isBlank()) System.setProperty(name, value = fallback.toString());
        return value;
    }

    /** Port 443 of a loopback address of its own (127.x.y.z). */
    private static HttpsServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            byte[] address = {127, (byte) (1 + RANDOM.nextInt(254)), (byte) RANDOM.nextInt(256), (byte) (1 + RANDOM.nextInt(254))};
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(address), 443), 0);
            } catch (BindException busy) {
                if (attempt == 20) throw busy;
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            route(exchange);
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":443$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readNBytes(256 * 1024);
            String text = new String(body, StandardCharsets.UTF_8);
            switch (host + path) {
                case "login.microsoftonline.com/consumers/oauth2/v2.0/devicecode", "login.live.com/oauth20_connect.srf" ->
                        deviceCode(exchange, method, form(text));
                case "login.microsoftonline.com/consumers/oauth2/v2.0/token", "login.live.com/oauth20_token.srf" ->
                        token(exchange, method, form(text));
                case "microsoft.com/devicelogin" -> page(exchange, method, exchange.getRequestURI().getRawQuery(), text);
                case "user.auth.xboxlive.com/user/authenticate" -> xboxUser(exchange, method, text);
                case "device.auth.xboxlive.com/device/authenticate" -> xboxDevice(exchange, method, text);
                case "xsts.auth.xboxlive.com/xsts/authorize" -> xsts(exchange, method, text);
                case "sisu.xboxlive.com/authorize" -> sisu(exchange, method, text);
                case "api.minecraftservices.com/authentication/login_with_xbox" -> minecraftLogin(exchange, method, text, "identityToken");
                case "api.minecraftservices.com/launcher/login" -> minecraftLogin(exchange, method, text, "xtoken");
                case "api.minecraftservices.com/entitlements/mcstore" -> entitlements(exchange, method);
                case "api.minecraftservices.com/minecraft/profile" -> profile(exchange, method);
                default -> send(exchange, 404, error("NOT_FOUND", "No such endpoint"));
            }
        } catch (RuntimeException malformed) {
            send(exchange, 400, error("invalid_request", "Malformed request"));
        }
    }

    // ---- Microsoft accounts (both the v2.0 endpoints and login.live.com)

    private static void deviceCode(HttpExchange exchange, String method, Map<String, String> form) throws IOException {
        String client = form.getOrDefault("client_id", "");
        if (!method.equals("POST") || client.isBlank() || form.getOrDefault("scope", "").isBlank()) {
            send(exchange, 400, error("invalid_request", "client_id and scope are required"));
            return;
        }
        Device device = new Device(client, form.get("scope"));
        DEVICES.put(device.code, device);
        USER_CODES.put(device.userCode, device);
        JsonObject answer = new JsonObject();
        answer.addProperty("device_code", device.code);
        answer.addProperty("user_code", device.userCode);
        answer.addProperty("verification_uri", VERIFICATION);
        answer.addProperty("expires_in", 900);
        answer.addProperty("interval", 1);
        answer.addProperty("message", "To sign in, use a web browser to open the page " + VERIFICATION + " and enter the code " + device.userCode + " to authenticate.");
        send(exchange, 200, answer);
    }

    private static void token(HttpExchange exchange, String method, Map<String, String> form) throws IOException {
        String client = form.getOrDefault("client_id", "");
        String grantType = form.getOrDefault("grant_type", "");
        if (!method.equals("POST") || client.isBlank()) {
            send(exchange, 400, error("invalid_request", "client_id is required"));
            return;
        }
        Grant grant;
        String scope;
        if (grantType.equals("urn:ietf:params:oauth:grant-type:device_code") || grantType.equals("device_code")) {
            Device device = DEVICES.get(form.getOrDefault("device_code", ""));
            if (device == null || !device.clientId.equals(client)) {
                send(exchange, 400, error("invalid_grant", "Unknown device code"));
                return;
            }
            synchronized (device) {
                if (!Instant.now().isBefore(device.expires)) {
                    send(exchange, 400, error("expired_token", "The device code has expired"));
                    return;
                }
                if (device.approved == null) {
                    send(exchange, 400, error("authorization_pending", "The user has not yet approved the code"));
                    return;
                }
                if (device.redeemed) {
                    send(exchange, 400, error("invalid_grant", "The device code was already redeemed"));
                    return;
                }
                device.redeemed = true;
                USER_CODES.remove(device.userCode);
                grant = new Grant(device.approved, client);
                scope = device.scope;
            }
        } else if (grantType.equals("refresh_token")) {
            // Refresh tokens rotate: the one used is spent.
            grant = REFRESH.get(form.getOrDefault("refresh_token", ""));
            if (grant == null || !grant.clientId().equals(client)
                    || !REFRESH.remove(form.get("refresh_token"), grant)) {
                send(exchange, 400, error("invalid_grant", "The refresh token is not valid"));
                return;
            }
            scope = form.getOrDefault("scope", "");
        } else {
            send(exchange, 400, error("unsupported_grant_type", "Unsupported grant type"));
            return;
        }
        String access = token(), refresh = token();
        ACCESS.put(access, grant);
        REFRESH.put(refresh, grant);
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "bearer");
        answer.addProperty("scope", scope);
        answer.addProperty("expires_in", 3600);
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        send(exchange, 200, answer);
    }

    /** The device-login page: the user types the code shown by the app (or opens it with ?otc=CODE). */
    private static void page(HttpExchange exchange, String method, String query, String body) throws IOException {
        if (method.equals("GET")) {
            String code = form(query == null ? "" : query).getOrDefault("otc", "").replaceAll("[^A-Za-z0-9-]", "");
            html(exchange, 200, "Enter code", "<p>Enter the code displayed on your app or device.</p>"
                    + "<form method=\"post\" action=\"/devicelogin\"><input name=\"otc\" value=\"" + code
                    + "\" autocomplete=\"off\" autofocus> <button type=\"submit\">Next</button></form>");
            return;
        }
        String code = form(body).getOrDefault("otc", "").trim().toUpperCase(Locale.ROOT);
        Device device = USER_CODES.get(code);
        if (device == null || !Instant.now().isBefore(device.expires)) {
            html(exchange, 400, "Enter code", "<p>That code didn't work. Check the code and try again.</p>"
                    + "<form method=\"post\" action=\"/devicelogin\"><input name=\"otc\" autofocus> <button type=\"submit\">Next</button></form>");
            return;
        }
        synchronized (device) {
            if (device.approved == null) {
                device.approved = new Account("Player" + digits(4), digits(19), "2535" + digits(12));
            }
        }
        html(exchange, 200, "You're signed in", "<p>You have signed in to the application on your device. You may now close this window.</p>");
    }

    // ---- Xbox Live

    private static void xboxUser(HttpExchange exchange, String method, String body) throws IOException {
        JsonObject request = json(method, body);
        String ticket = request.getAsJsonObject("Properties").get("RpsTicket").getAsString();
        Grant grant = ACCESS.get(ticket.replaceFirst("^[dt]=", ""));
        if (grant == null) { send(exchange, 401, new JsonObject()); return; }
        String token = token();
        XBOX_USER.put(token, grant.account());
        send(exchange, 200, xboxToken(token, "xui", claims(grant.account(), false)));
    }

    private static void xboxDevice(HttpExchange exchange, String method, String body) throws IOException {
        JsonObject properties = json(method, body).getAsJsonObject("Properties");
        String id = properties.get("Id").getAsString().replaceAll("[{}]", "");
        UUID.fromString(id);
        properties.getAsJsonObject("ProofKey").get("x").getAsString();
        String token = token();
        XBOX_DEVICE.put(token, id);
        JsonObject claims = new JsonObject();
        claims.addProperty("did", "F" + id.replace("-", "").substring(0, 15).toUpperCase(Locale.ROOT));
        send(exchange, 200, xboxToken(token, "xdi", claims));
    }

    private static void xsts(HttpExchange exchange, String method, String body) throws IOException {
        JsonObject request = json(method, body);
        Account account = XBOX_USER.get(request.getAsJsonObject("Properties").getAsJsonArray("UserTokens").get(0).getAsString());
        if (account == null) { send(exchange, 401, new JsonObject()); return; }
        if (!request.get("RelyingParty").getAsString().equals("rp://api.minecraftservices.com/")) {
            send(exchange, 400, new JsonObject());
            return;
        }
        String token = token();
        XSTS.put(token, account);
        send(exchange, 200, xboxToken(token, "xui", claims(account, false)));
    }

    private static void sisu(HttpExchange exchange, String method, String body) throws IOException {
        JsonObject request = json(method, body);
        Grant grant = ACCESS.get(request.get("AccessToken").getAsString().replaceFirst("^t=", ""));
        String device = request.get("DeviceToken").getAsString();
        if (grant == null || !XBOX_DEVICE.containsKey(device) || !grant.clientId().equals(request.get("AppId").getAsString())) {
            send(exchange, 401, new JsonObject());
            return;
        }
        if (!request.get("RelyingParty").getAsString().equals("rp://api.minecraftservices.com/")) {
            send(exchange, 400, new JsonObject());
            return;
        }
        String user = token(), title = token(), authorization = token();
        XBOX_USER.put(user, grant.account());
        XSTS.put(authorization, grant.account());
        JsonObject titleClaims = new JsonObject();
        titleClaims.addProperty("tid", "1794566092");
        JsonObject answer = new JsonObject();
        answer.addProperty("DeviceToken", device);
        answer.add("TitleToken", xboxToken(title, "xti", titleClaims));
        answer.add("UserToken", xboxToken(user, "xui", claims(grant.account(), false)));
        answer.add("AuthorizationToken", xboxToken(authorization, "xui", claims(grant.account(), true)));
        answer.addProperty("WebPage", "");
        answer.addProperty("Sandbox", "RETAIL");
        answer.addProperty("UseModernGamertag", true);
        send(exchange, 200, answer);
    }

    private static JsonObject claims(Account account, boolean identity) {
        JsonObject claims = new JsonObject();
        claims.addProperty("uhs", account.uhs());
        if (identity) {
            claims.addProperty("xid", account.xid());
            claims.addProperty("gtg", account.gamertag());
        }
        return claims;
    }

    private static JsonObject xboxToken(String token, String kind, JsonObject claims) {
        Instant now = Instant.now();
        JsonObject answer = new JsonObject();
        answer.addProperty("IssueInstant", now.toString());
        answer.addProperty("NotAfter", now.plusSeconds(16 * 3600).toString());
        answer.addProperty("Token", token);
        JsonObject display = new JsonObject();
        if (kind.equals("xui")) { JsonArray list = new JsonArray(); list.add(claims); display.add(kind, list); }
        else display.add(kind, claims);
        answer.add("DisplayClaims", display);
        return answer;
    }

    // ---- Minecraft services

    private static void minecraftLogin(HttpExchange exchange, String method, String body, String field) throws IOException {
        String identity = json(method, body).get(field).getAsString();
        String[] parts = identity.replaceFirst("^XBL3\\.0 x=", "").split(";", 2);
        Account account = parts.length == 2 && identity.startsWith("XBL3.0 x=") ? XSTS.get(parts[1]) : null;
        if (account == null || !account.uhs().equals(parts[0])) {
            send(exchange, 401, error("UNAUTHORIZED", "Invalid identity token"));
            return;
        }
        String token = token();
        MINECRAFT.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("username", UUID.nameUUIDFromBytes(account.xid().getBytes(StandardCharsets.UTF_8)).toString());
        answer.add("roles", new JsonArray());
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 86400);
        send(exchange, 200, answer);
    }

    /** The licence check: no account of this stand-in owns the game. */
    private static void entitlements(HttpExchange exchange, String method) throws IOException {
        if (minecraftAccount(exchange, method) == null) return;
        JsonObject answer = new JsonObject();
        answer.add("items", new JsonArray());
        answer.addProperty("requestId", UUID.randomUUID().toString());
        send(exchange, 200, answer);
    }

    /** Without the game an account has no Java profile. */
    private static void profile(HttpExchange exchange, String method) throws IOException {
        if (minecraftAccount(exchange, method) == null) return;
        JsonObject answer = error("NOT_FOUND", "The server has not found anything matching the request URI");
        answer.addProperty("path", "/minecraft/profile");
        answer.addProperty("errorType", "NOT_FOUND");
        send(exchange, 404, answer);
    }

    private static Account minecraftAccount(HttpExchange exchange, String method) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Account account = method.equals("GET") && authorization.startsWith("Bearer ")
                ? MINECRAFT.get(authorization.substring(7)) : null;
        if (account == null) send(exchange, 401, error("UNAUTHORIZED", "Invalid or missing token"));
        return account;
    }

    // ---- helpers

    private static JsonObject json(String method, String body) {
        if (!method.equals("POST")) throw new IllegalArgumentException();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int split = pair.indexOf('=');
            values.put(URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), StandardCharsets.UTF_8),
                    split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("error_description", description);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        write(exchange, status, "application/json; charset=utf-8", body.toString());
    }

    private static void html(HttpExchange exchange, int status, String title, String content) throws IOException {
        write(exchange, status, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
    }

    private static void write(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String token() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String digits(int count) {
        StringBuilder digits = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (digits.length() < count) digits.append(RANDOM.nextInt(10));
        return digits.toString();
    }

    private static String userCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return code.toString();
    }
}
