package gg.sybemex.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import gg.sybemex.core.CapeTexturePolicy;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.backend.Backend;

import static org.junit.jupiter.api.Assertions.*;

class ClayApiTest {
    static final ClayApi api = new ClayApi();
    static String origin;

    @BeforeAll static void start() { origin = Backend.start(); }
    @AfterAll static void stop() { api.close(); }

    static JsonObject user(String name) {
        return api.post(origin, "/test/users", Map.of("uuid", UUID.randomUUID().toString(), "name", name), "").join();
    }

    static int failure(CompletableFuture<?> future) {
        CompletionException error = assertThrows(CompletionException.class, future::join);
        return ClayApi.status(error);
    }

    @Test void sendsTheBearerTokenOnlyWhenThereIsOne() {
        String token = user("Alex").get("token").getAsString();
        assertTrue(api.get(origin, "/api/client/friends", token).join().getAsJsonArray("friends").isEmpty());
        assertEquals(401, failure(api.get(origin, "/api/client/friends", " ")));
    }

    @Test void keepsANullInAPostBody() {
        String token = user("Steve").get("token").getAsString();
        Map<String, Object> none = new HashMap<>();
        none.put("name", null);
        assertEquals(new JsonObject(), api.post(origin, "/api/client/cosmetics/minime-skin", none, token).join());
        // Without the key the backend refuses, so the null above really went over the wire.
        assertEquals(400, failure(api.post(origin, "/api/client/cosmetics/minime-skin", Map.of(), token)));
    }

    @Test void deletesAFriend() {
        JsonObject a = user("Ann"), b = user("Ben");
        String tokenA = a.get("token").getAsString(), tokenB = b.get("token").getAsString();
        api.post(origin, "/api/client/friends/request", Map.of("userId", b.get("userId").getAsString()), tokenA).join();
        String request = api.get(origin, "/api/client/friends", tokenB).join().getAsJsonArray("requests").get(0).getAsJsonObject().get("id").getAsString();
        api.post(origin, "/api/client/friends/accept", Map.of("requestId", request), tokenB).join();
        assertEquals(1, api.get(origin, "/api/client/friends", tokenB).join().getAsJsonArray("friends").size());

        assertEquals(new JsonObject(), api.delete(origin, "/api/client/friends/" + b.get("userId").getAsString(), tokenA).join());
        assertTrue(api.get(origin, "/api/client/friends", tokenB).join().getAsJsonArray("friends").isEmpty());
    }

    @Test void failuresCompleteExceptionallyAndNeverThrow() {
        String token = user("Cleo").get("token").getAsString();
        assertEquals(404, failure(api.delete(origin, "/api/client/friends/" + UUID.randomUUID(), token)));
        // The shop refuses a purchase the balance does not cover.
        JsonObject item = api.get(origin, "/api/client/shop/catalog", token).join().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(402, failure(api.post(origin, "/api/client/shop/purchase", Map.of("itemId", item.get("id").getAsString(),
                "expectedPrice", item.get("price").getAsInt(), "requestId", UUID.randomUUID().toString()), token)));
        assertEquals(0, failure(api.get("ftp://127.0.0.1", "/api/shop/public", "")));
        assertEquals(0, failure(api.get("https://api.product.example/path", "/api/shop/public", "")));
        ClayApi closed = new ClayApi();
        closed.close();
        assertEquals(0, failure(closed.get(origin, "/api/shop/public", "")));
    }

    @Test void downloadsACapeAndBoundsTheSize() throws Exception {
        JsonObject cape = api.get(origin, "/api/shop/public", "").join().getAsJsonArray("items").asList().stream()
                .map(e -> e.getAsJsonObject()).filter(o -> o.get("category").getAsString().equals("CAPE")).findFirst().orElseThrow();
        byte[] png = api.capePng(origin, cape.get("capeId").getAsString()).join();
        CapeTexturePolicy.validate(png, cape.get("textureHash").getAsString());

        // A server that answers more than a cape may have, and a list where an object belongs.
        HttpServer big = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        big.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/texture") ? new byte[64 * 1024 + 1] : "[]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        big.start();
        try {
            String other = "http://127.0.0.1:" + big.getAddress().getPort();
            Throwable tooBig = assertThrows(CompletionException.class, api.capePng(other, UUID.randomUUID().toString())::join);
            while (tooBig.getCause() != null) tooBig = tooBig.getCause();
            assertTrue(tooBig.getMessage().contains("exceeded 65536 bytes"), tooBig.toString());
            assertThrows(CompletionException.class, api.get(other, "/api/shop/public", "")::join);
        } finally { big.stop(0); }
    }
}
