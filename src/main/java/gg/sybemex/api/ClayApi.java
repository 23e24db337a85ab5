package gg.sybemex.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.CapeTexturePolicy;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The mod's one HTTP client for the Clay backend. Every call names its origin, so one client serves any
 * origin; every future ends, by answer, error, time-out or close, and no call throws.
 */
public final class ClayApi implements AutoCloseable {
    /** Nulls are kept, because some bodies carry a deliberate null (e.g. {"name": null}). */
    private static final Gson JSON = new GsonBuilder().serializeNulls().create();
    private final ExecutorService workers = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Clay-API-HTTP");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpClient client = HttpClient.newBuilder().executor(workers)
            .followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(4)).build();
    private final Set<CompletableFuture<byte[]>> open = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    /** A failure with an HTTP status: anything but 2xx. */
    public static final class ApiException extends IOException {
        private final int status;
        ApiException(int status) { super("HTTP " + status); this.status = status; }
    }

    /** The HTTP status carried by a failed call's error (through CompletionException wrappers), or 0. */
    public static int status(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) if (cause instanceof ApiException api) return api.status;
        return 0;
    }

    public CompletableFuture<JsonObject> get(String origin, String path, String token) { return json(origin, path, "GET", null, token); }
    public CompletableFuture<JsonObject> post(String origin, String path, Object body, String token) { return json(origin, path, "POST", JSON.toJson(body), token); }
    public CompletableFuture<JsonObject> delete(String origin, String path, String token) { return json(origin, path, "DELETE", null, token); }

    /** Cape and asset downloads carry no token. */
    public CompletableFuture<byte[]> capePng(String origin, String capeId) {
        try { return send(origin, CapeTexturePolicy.path(capeId), "GET", null, null, "image/png"); }
        catch (RuntimeException invalid) { return CompletableFuture.failedFuture(invalid); }
    }

    public CompletableFuture<byte[]> assetBytes(String origin, String hash) {
        if (hash == null || !hash.matches("[a-f0-9]{64}")) return CompletableFuture.failedFuture(new IllegalArgumentException("Invalid asset hash"));
        return send(origin, "/api/assets/v1/" + hash, "GET", null, null, "application/json");
    }

    private CompletableFuture<JsonObject> json(String origin, String path, String method, String body, String token) {
        return send(origin, path, method, body, token, "application/json").thenApply(bytes -> {
            String text = new String(bytes, StandardCharsets.UTF_8);
            // An empty 2xx body is an empty object; anything else must be a JSON object.
            if (text.isBlank()) return new JsonObject();
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) throw new CompletionException(new IOException("Clay API answer is not an object"));
            return parsed.getAsJsonObject();
        });
    }

    private CompletableFuture<byte[]> send(String origin, String path, String method, String body, String token, String accept) {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        try {
            if (closed) throw new IllegalStateException("Clay API closed");
            URI uri = ClayConfig.validateEndpoint(origin).resolve(path);
            HttpRequest.Builder builder = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(8)).header("Accept", accept);
            if (token != null && !token.isBlank()) builder.header("Authorization", "Bearer " + token);
            if (body != null) builder.header("Content-Type", "application/json");
            builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            HttpRequest request = builder.build();
            open.add(result);
            // close() may have run between the check above and the add; it ends what it finds in open.
            if (closed) throw new IllegalStateException("Clay API closed");
            CompletableFuture<HttpResponse<byte[]>> pending = client.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray());
            pending.whenComplete((response, error) -> {
                if (error != null) result.completeExceptionally(error);
                else if (response.statusCode() / 100 != 2) result.completeExceptionally(new ApiException(response.statusCode()));
                else result.complete(response.body());
            });
            // The request time-out does not cover a body that trickles in, so the whole exchange has
            // its own deadline; whatever ends the result first cancels the exchange.
            result.orTimeout(10, TimeUnit.SECONDS).whenComplete((ignored, error) -> { open.remove(result); if (!pending.isDone()) pending.cancel(true); });
        } catch (RuntimeException error) {
            open.remove(result);
            result.completeExceptionally(error);
        }
        return result;
    }

    @Override
    public void close() {
        closed = true;
        // Callers clear their in-flight flags only in callbacks, so nothing is left unanswered.
        for (CompletableFuture<byte[]> future : List.copyOf(open)) future.completeExceptionally(new IOException("Clay API closed"));
        client.shutdownNow();
        workers.shutdownNow();
    }
}
