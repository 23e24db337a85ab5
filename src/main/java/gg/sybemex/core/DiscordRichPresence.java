/*
 * Keeps a Discord Rich Presence activity published over local IPC while the supplied switch is on.
 * start launches a daemon worker that calls tick once a second. tick opens the first reachable
 * endpoint from paths, sends the opening frame and starts a reader thread for that connection. The
 * reader answers pings and, once READY arrives, sends the activity. The volatile connection field
 * is shared state: a reader stops when the field no longer points at its own connection, and
 * failed or stalled attempts wait 15 seconds.
 */
package gg.sybemex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Publishes a Discord Rich Presence activity over the local Discord IPC
 * named pipe (Windows) or Unix domain socket.
 */
public final class DiscordRichPresence implements AutoCloseable {
    /**
     * Sent as client_id in the opening frame of every connection.
     */
    private static final String APPLICATION = "YOUR_DISCORD_APPLICATION_ID";

    private final BooleanSupplier enabled;
    private final String version;
    /**
     * Epoch seconds fixed at construction and reused in every activity sent, so reconnects report
     * the same start time.
     */
    private final long started = System.currentTimeMillis() / 1000L;
    private volatile boolean closed;
    private volatile Connection connection;
    /**
     * Read and written only on the worker thread, by tick and by the worker's exception handler.
     */
    private long retryAt;

    public DiscordRichPresence(BooleanSupplier enabled, String version) {
        this.enabled = enabled;
        this.version = version;
    }

    /**
     * Any failure other than interruption drops the connection and postpones the next attempt by
     * 15 seconds; the loop ends once close sets closed.
     */
    public void start() {
        Thread worker = new Thread(() -> {
            while (!closed) {
                try {
                    tick();
                    Thread.sleep(1_000L);
                } catch (InterruptedException error) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception ignored) {
                    disconnect();
                    retryAt = System.currentTimeMillis() + 15_000L;
                }
            }
        }, "Clay-Discord-Presence");
        worker.setDaemon(true);
        worker.start();
    }

    private void tick() throws IOException {
        // Turning the switch off drops the connection at once; after it is turned back on,
        // reconnecting still waits for retryAt.
        if (!enabled.getAsBoolean()) {
            disconnect();
            return;
        }
        Connection current = connection;
        if (current != null) {
            // A connection that has not received READY within 5 seconds of opening is dropped.
            if (!current.ready && System.currentTimeMillis() - current.openedAt > 5_000L) disconnect();
            return;
        }
        if (System.currentTimeMillis() < retryAt) return;

        // Set before trying any path, so a round in which every path fails waits 15 seconds before
        // the next round.
        retryAt = System.currentTimeMillis() + 15_000L;
        for (String path : paths()) {
            try {
                Connection next = Connection.open(path);
                // Published before the first send so the reader's ownership check holds, and so
                // disconnect in the catch closes this connection if the send fails.
                connection = next;
                JsonObject hello = new JsonObject();
                hello.addProperty("v", 1);
                hello.addProperty("client_id", APPLICATION);
                next.send(0, hello.toString().getBytes(StandardCharsets.UTF_8));
                Thread reader = new Thread(() -> read(next), "Clay-Discord-IPC");
                reader.setDaemon(true);
                reader.start();
                return;
            } catch (IOException ignored) {
                disconnect();
            }
        }
    }

    /**
     * On Windows, returns pipe names discord-ipc-0 to 9. Elsewhere it returns those ten socket
     * names under each distinct non-blank directory from XDG_RUNTIME_DIR, TMPDIR, TMP and TEMP,
     * then /tmp. The set drops duplicates: with only TMPDIR=/tmp set, there are ten candidates,
     * not twenty.
     */
    private static List<String> paths() {
        List<String> result = new ArrayList<>();
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            for (int i = 0; i < 10; i++) result.add("\\\\.\\pipe\\discord-ipc-" + i);
            return result;
        }
        Set<String> roots = new LinkedHashSet<>();
        for (String name : List.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP")) {
            String value = System.getenv(name);
            if (value != null && !value.isBlank()) roots.add(value);
        }
        roots.add("/tmp");
        for (String root : roots) {
            for (int i = 0; i < 10; i++) {
                result.add(Path.of(root, "discord-ipc-" + i).toString());
            }
        }
        return result;
    }

    /**
     * Runs on its own thread until the connection is replaced or closed, a close frame arrives, or
     * any error occurs.
     */
    private void read(Connection source) {
        try {
            while (!closed && connection == source) {
                byte[] header = source.read(8);
                // Each frame starts with two little-endian ints, the opcode and the body length.
                ByteBuffer frame = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int opcode = frame.getInt();
                int length = frame.getInt();
                // The length is bounded before allocating, so a corrupt header cannot request more
                // than 1 MiB.
                if (length < 0 || length > 1_048_576) throw new IOException("Invalid Discord frame");
                byte[] body = source.read(length);
                if (opcode == 3) {
                    // Opcode 3 frames are answered with opcode 4 carrying the same body.
                    source.send(4, body);
                } else if (opcode == 2) {
                    return;
                } else if (opcode == 1) {
                    JsonObject value = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (value.has("evt") && !value.get("evt").isJsonNull()
                        && "READY".equals(value.get("evt").getAsString())) {
                        // Setting ready stops tick's 5-second timeout for this connection before
                        // the activity is sent.
                        source.ready = true;
                        source.send(1, activity().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Clears the shared field only if it still holds this connection, so a stale reader
            // cannot drop a newer one.
            if (connection == source) disconnect();
            else source.close();
        }
    }

    /**
     * Each call wraps the activity in a SET_ACTIVITY command with a fresh random nonce and this
     * process's pid.
     */
    private JsonObject activity() {
        JsonObject activity = new JsonObject();
        activity.addProperty("type", 0);
        activity.addProperty("details", "Ingame");
        activity.addProperty("state", "Minecraft 1.21.11");

        JsonObject time = new JsonObject();
        time.addProperty("start", started);
        activity.add("timestamps", time);

        JsonObject assets = new JsonObject();
        assets.addProperty("large_image", "https://product.example/brand/discord-presence.png");
        assets.addProperty("large_text", "Clay Client · Dein Minecraft. Dein Clay.");
        activity.add("assets", assets);

        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", activity);

        JsonObject command = new JsonObject();
        command.addProperty("cmd", "SET_ACTIVITY");
        command.addProperty("nonce", UUID.randomUUID().toString());
        command.add("args", args);
        return command;
    }

    /**
     * Clears the shared field before closing, so tick and the reader loop stop treating the old
     * connection as current.
     */
    private void disconnect() {
        Connection current = connection;
        connection = null;
        if (current != null) current.close();
    }

    @Override
    public void close() {
        // Setting closed first ends the worker loop and the reader loops, then the current
        // connection is closed.
        closed = true;
        disconnect();
    }

    /**
     * Wraps exactly one transport: a Windows named pipe opened as a file channel, or a Unix domain
     * socket; the other field is null.
     */
    private static final class Connection implements AutoCloseable {
        final AsynchronousFileChannel pipe;
        final SocketChannel socket;
        final long openedAt = System.currentTimeMillis();
        volatile boolean ready;

        private Connection(AsynchronousFileChannel pipe, SocketChannel socket) {
            this.pipe = pipe;
            this.socket = socket;
        }

        static Connection open(String path) throws IOException {
            if (path.startsWith("\\\\.\\pipe\\")) {
                return new Connection(
                    AsynchronousFileChannel.open(Path.of(path), StandardOpenOption.READ, StandardOpenOption.WRITE),
                    null
                );
            }
            SocketChannel socket = SocketChannel.open(StandardProtocolFamily.UNIX);
            try {
                socket.connect(UnixDomainSocketAddress.of(path));
                return new Connection(null, socket);
            } catch (IOException error) {
                // The socket is closed here because no Connection owns it yet when connect fails.
                socket.close();
                throw error;
            }
        }

        /**
         * Blocks until exactly size bytes have arrived. Pipe reads have no timeout, and end of
         * stream raises EOFException.
         */
        byte[] read(int size) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            while (buffer.hasRemaining()) {
                int count;
                if (pipe != null) {
                    try {
                        count = pipe.read(buffer, 0L).get();
                    } catch (Exception error) {
                        throw new IOException(error);
                    }
                } else {
                    count = socket.read(buffer);
                }
                if (count < 0) throw new EOFException();
            }
            return buffer.array();
        }

        /**
         * Synchronized because tick and the reader thread can both write to the same connection;
         * pipe writes give up after 5 seconds.
         */
        synchronized void send(int opcode, byte[] data) throws IOException {
            ByteBuffer bytes = ByteBuffer.allocate(8 + data.length)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(opcode)
                .putInt(data.length)
                .put(data);
            bytes.flip();
            while (bytes.hasRemaining()) {
                if (pipe != null) {
                    try {
                        pipe.write(bytes, 0L).get(5L, TimeUnit.SECONDS);
                    } catch (Exception error) {
                        throw new IOException(error);
                    }
                } else {
                    socket.write(bytes);
                }
            }
        }

        @Override
        public void close() {
            try {
                if (pipe != null) pipe.close();
                else socket.close();
            } catch (IOException ignored) {}
        }
    }
}
