// Stand-in of the Discord client's local IPC (Unix-domain socket discord-ipc-0) for core/DiscordRichPresence.
package standin.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Frames: 8-byte little-endian header (opcode, length), then a JSON body. 0 handshake, 1 frame, 2 close, 3 ping, 4 pong. */
public final class DiscordStandIn {
    private DiscordStandIn() {}

    public static void start(Path xdgRuntimeDir) {
        try {
            Files.createDirectories(xdgRuntimeDir);
            Path socket = xdgRuntimeDir.resolve("discord-ipc-0");
            Files.deleteIfExists(socket);
            ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(UnixDomainSocketAddress.of(socket));
            daemon("discord-standin-accept", () -> {
                while (server.isOpen()) {
                    try {
                        SocketChannel client = server.accept();
                        daemon("discord-standin-conn", () -> serve(client));
                    } catch (IOException e) {
                        log("accept failed: " + e.getMessage());
                        return;
                    }
                }
            });
            log("listening on " + socket);
        } catch (IOException e) {
            throw new IllegalStateException("Discord stand-in could not listen in " + xdgRuntimeDir, e);
        }
    }

    private static void serve(SocketChannel client) {
        try (client) {
            int[] op = new int[1];
            JsonObject hello = parse(read(client, op));
            if (op[0] != 0 || !hello.has("client_id") || !hello.has("v") || hello.get("v").getAsInt() != 1) {
                log("bad handshake " + hello);
                send(client, 2, error(4000, "Invalid handshake"));
                return;
            }
            log("handshake " + hello);
            JsonObject data = new JsonObject();
            data.addProperty("v", 1);
            send(client, 1, frame("DISPATCH", data, "READY", null));
            while (true) {
                byte[] body = read(client, op);
                switch (op[0]) {
                    case 1 -> {
                        JsonObject command = parse(body);
                        String cmd = command.has("cmd") ? command.get("cmd").getAsString() : "";
                        log(cmd + " " + command);
                        String nonce = command.has("nonce") ? command.get("nonce").getAsString() : null;
                        JsonObject args = command.has("args") ? command.getAsJsonObject("args") : new JsonObject();
                        if (cmd.equals("SET_ACTIVITY") && args.has("activity")) send(client, 1, frame(cmd, args.getAsJsonObject("activity"), null, nonce));
                        else send(client, 1, frame(cmd, error(4000, "Unknown command " + cmd), "ERROR", nonce));
                    }
                    case 2 -> { log("close " + new String(body, StandardCharsets.UTF_8)); return; }
                    case 3 -> send(client, 4, body);
                    case 4 -> {}
                    default -> { send(client, 2, error(4000, "Invalid opcode " + op[0])); return; }
                }
            }
        } catch (EOFException e) {
            log("disconnected");
        } catch (Exception e) {
            log("connection ended: " + e);
        }
    }

    private static byte[] read(SocketChannel channel, int[] opcode) throws IOException {
        ByteBuffer header = fill(channel, ByteBuffer.allocate(8)).order(ByteOrder.LITTLE_ENDIAN);
        opcode[0] = header.getInt(0);
        int length = header.getInt(4);
        if (length < 0 || length > 1_048_576) throw new IOException("Invalid frame length " + length);
        return fill(channel, ByteBuffer.allocate(length)).array();
    }

    private static ByteBuffer fill(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) if (channel.read(buffer) < 0) throw new EOFException();
        return buffer;
    }

    private static void send(SocketChannel channel, int opcode, Object body) throws IOException {
        byte[] data = body instanceof byte[] bytes ? bytes : body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(opcode).putInt(data.length).put(data);
        out.flip();
        while (out.hasRemaining()) channel.write(out);
    }

    private static JsonObject frame(String cmd, JsonObject data, String evt, String nonce) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.add("data", data);
        frame.addProperty("evt", evt);
        frame.addProperty("nonce", nonce);
        return frame;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void log(String line) {
        System.out.println("[discord] " + line);
    }
}
