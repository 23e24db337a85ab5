// Stand-in host start: plays Fabric Loader's and Minecraft's part (run folder, entrypoint, 20-ticks/s loop) and reads input commands.
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_1299;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3675;
import net.minecraft.class_3887;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5617;
import net.minecraft.class_591;

public final class Main {
    private static final int WIDTH = Integer.getInteger("standin.width", 1920), HEIGHT = Integer.getInteger("standin.height", 1080);
    private final class_310 client;
    private final Path runDir;
    private boolean stopped, crashed;

    private Main(Path runDir, String name, UUID uuid) throws IOException {
        this.runDir = runDir.toAbsolutePath().normalize();
        Loader loader = Loader.start(this.runDir);
        for (String config : loader.mixinConfigs()) Accessors.install(config);
        startOutside(loader);
        String token = UUID.randomUUID().toString().replace("-", "");
        Sessions.service().grant(new GameProfile(uuid, name), token);
        client = new class_310(this.runDir, new class_320(name, uuid, token, Optional.empty(), Optional.empty()), WIDTH, HEIGHT);
        Keys.flush(client);
        // Only client entrypoints run. Fabric Loader runs the main entrypoints first. A missing
        // class is logged and skipped here, where Fabric Loader would fail the launch.
        for (String entrypoint : loader.clientEntrypoints()) {
            try {
                ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
                Log.out("[standin] loaded " + loader.modId() + " " + loader.version() + " (" + entrypoint + ")");
            } catch (ClassNotFoundException | NoClassDefFoundError missing) {
                Log.out("[standin] entrypoint missing: " + entrypoint + " (" + missing.getMessage() + ")");
            } catch (ReflectiveOperationException failed) {
                throw new IllegalStateException("Entrypoint " + entrypoint + " could not be created", failed);
            }
        }
        registerRenderers();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        client.method_1507(new class_442());
        Gui.frame(client);
    }

    /** In-process start for tests: no loop thread; command() runs the same language as standard input. */
    public static Main boot(Path runDir, String name, UUID uuid) {
        try { return new Main(runDir, name, uuid); }
        catch (IOException failure) { throw new IllegalStateException("Stand-in could not start", failure); }
    }

    public class_310 client() { return client; }
    public boolean stopped() { return stopped; }

    /** Runs one command line and returns what it printed. */
    public String command(String line) {
        Log.begin();
        try { run(line.strip()); }
        finally { if (!stopped && !client.running()) stop(); }
        return Log.end();
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of("run");
        String name = "Player";
        UUID uuid = null;
        for (int i = 0; i < args.length; i++) switch (args[i]) {
            case "--run" -> run = Path.of(args[++i]);
            case "--name" -> name = args[++i];
            case "--uuid" -> uuid = UUID.fromString(args[++i]);
            default -> throw new IllegalArgumentException("Unknown argument " + args[i] + " (use --run DIR, --name NAME, --uuid UUID)");
        }
        if (uuid == null) uuid = offline(name);
        Main host = boot(run, name, uuid);
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) { }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!host.stopped) {
            for (String line; !host.stopped && (line = input.poll()) != null; ) {
                if (line.isBlank()) continue;
                try { host.run(line.strip()); }
                catch (RuntimeException | Error failure) { failure.printStackTrace(System.out); }
                if (!host.client.running() && !host.stopped) host.stop();
            }
            if (host.stopped) break;
            try { host.crashingTick(); }
            catch (RuntimeException | Error failure) { failure.printStackTrace(System.out); }
            if (!host.client.running() && !host.stopped) host.stop();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            // A late tick restarts the schedule from now, so missed ticks are dropped. The game
            // instead runs up to ten ticks in one frame to catch up.
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); else next = System.nanoTime();
        }
        System.out.flush();
        System.exit(host.crashed ? 1 : 0);
    }

    /** As in the game, an uncaught failure in a tick crashes the client: the client stops and the failure goes on to the caller, which prints it. */
    private void crashingTick() {
        try { tick(); }
        catch (RuntimeException | Error failure) { Log.out("[standin] crashed in a tick"); client.method_1592(); crashed = true; throw failure; }
    }

    /** One client tick (queued tasks, the screen's tick, END_CLIENT_TICK) and then a frame. */
    public void tick() {
        // START_CLIENT_TICK and the world tick events are never fired here. Fabric fires them
        // around every tick.
        client.runTasks();
        class_437 screen = client.field_1755;
        if (screen != null) { screen.method_25393(); ScreenEvents.afterTick(screen).invoker().afterTick(screen); }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // Fired once per tick with an empty context. The game fires it while rendering the world
        // in each frame.
        if (client.field_1687 != null) WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(new WorldRenderContext());
        // One frame follows each tick. The game renders frames apart from ticks, often several per
        // tick.
        Gui.frame(client);
    }

    private void stop() {
        stopped = true;
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        Log.out("[standin] stopped");
    }

    private void run(String line) {
        if (line.isEmpty()) return;
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "key" -> { key(i(a, 1), i(a, 2, 0), true); key(i(a, 1), i(a, 2, 0), false); }
            case "keydown" -> key(i(a, 1), i(a, 2, 0), true);
            case "keyup" -> key(i(a, 1), 0, false);
            case "type" -> Gui.type(client, line.length() > 5 ? line.substring(5) : "");
            case "click" -> { mouse("press", a, 3); mouse("release", a, 3); }
            case "press", "release" -> mouse(a[0], a, 3);
            case "drag" -> { if (a.length < 5) throw new IllegalArgumentException("drag <x> <y> <dx> <dy> [button]"); Gui.mouse(client, "drag", d(a, 1), d(a, 2), i(a, 5, 0), d(a, 3), d(a, 4)); }
            case "scroll" -> Gui.mouse(client, "scroll", d(a, 1), d(a, 2), 0, 0, d(a, 3));
            case "tick" -> { for (int n = i(a, 1, 1); n > 0 && client.running(); n--) crashingTick(); }
            case "join" -> join(a);
            case "leave" -> { client.leaveWorld(); Log.out("[world] left"); }
            case "screenshot" -> { if (a.length < 2) throw new IllegalArgumentException("screenshot <name>"); Gui.screenshot(client, a[1]); }
            case "dump" -> { Gui.frame(client); Log.out(Gui.dump(client)); }
            case "quit" -> client.method_1592();
            default -> Log.out("[standin] unknown command: " + a[0] + " (key, keydown, keyup, type, click, press, release, drag, scroll, tick, join, leave, screenshot, dump, quit)");
        }
    }

    /** A key goes to the open screen; with none open it drives the key bindings (Escape in a world opens the pause menu). */
    private void key(int key, int mods, boolean press) {
        Keys.held(key, press);
        if (Gui.key(client, key, 0, mods, press)) { if (!press) Keys.input(class_3675.class_307.field_1668, key, false); return; }
        Keys.input(class_3675.class_307.field_1668, key, press);
        if (press && key == 256 && client.field_1687 != null) client.method_1507(new class_433(true));
    }

    private void mouse(String action, String[] a, int buttonIndex) {
        if (a.length < 3) throw new IllegalArgumentException(action + " <x> <y> [button]");
        int button = i(a, buttonIndex, 0);
        if (client.field_1755 == null) Keys.input(class_3675.class_307.field_1672, button, action.equals("press"));
        else Gui.mouse(client, action, d(a, 1), d(a, 2), button, 0, 0);
    }

    private void join(String[] a) {
        List<GameProfile> others = new ArrayList<>();
        for (int k = 1; k < a.length; k++) {
            String[] p = a[k].split(":", 2);
            others.add(new GameProfile(p.length > 1 ? UUID.fromString(p[1]) : offline(p[0]), p[0]));
        }
        client.joinWorld(others, false);
        Log.out("[world] joined with " + others.size() + " other player" + (others.size() == 1 ? "" : "s"));
    }

    /** The entity renderers are built: player renderers (wide and slim) get their features from the registration callback. */
    private void registerRenderers() {
        // Only the two player renderers reach the callback. The game invokes it for every living
        // entity renderer.
        for (boolean slim : new boolean[] {false, true}) {
            class_1007 renderer = new class_1007(new class_5617.class_5618(), slim);
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097, renderer, feature -> add(renderer, feature), new class_5617.class_5618());
        }
    }

    @SuppressWarnings("unchecked")
    private static void add(class_1007 renderer, class_3887<?, ?> feature) { renderer.method_4046((class_3887<class_10055, class_591>) feature); }

    /**
     * Starts whichever outside stand-ins are present. The backend's origin goes into clay-client.json where unset, or where an earlier
     * run's backend (an http loopback origin, its port now gone) was written. A file that is no JSON object is left untouched.
     */
    private void startOutside(Loader loader) throws IOException {
        Object origin = optional("standin.backend.Backend", "start", new Class<?>[0]);
        if (origin instanceof String url) {
            Path file = loader.getConfigDir().resolve("clay-client.json");
            JsonObject config;
            try { config = Files.isRegularFile(file) ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject(); }
            catch (RuntimeException unreadable) { config = null; }
            boolean changed = false;
            if (config != null) for (String key : new String[] {"apiUrl", "websiteUrl"})
                if (!config.has(key) || !config.get(key).isJsonPrimitive() || config.get(key).getAsString().startsWith("http://127.0.0.1:") && !config.get(key).getAsString().equals(url)) { config.addProperty(key, url); changed = true; }
            if (changed) Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(config), StandardCharsets.UTF_8);
            Log.out("[standin] backend " + url + (config == null ? " (config/clay-client.json unreadable: left as it is)" : ""));
        }
        optional("standin.signin.SignIn", "start", new Class<?>[] {Path.class}, runDir);
        String runtime = System.getenv("XDG_RUNTIME_DIR");
        Path xdg = runtime == null || runtime.isBlank() ? runDir.resolve("xdg") : Path.of(runtime);
        Files.createDirectories(xdg);
        optional("standin.discord.DiscordStandIn", "start", new Class<?>[] {Path.class}, xdg);
    }

    private static Object optional(String type, String method, Class<?>[] parameters, Object... args) {
        try { return Class.forName(type).getMethod(method, parameters).invoke(null, args); }
        catch (ClassNotFoundException absent) { return null; }
        catch (InvocationTargetException failed) { throw new IllegalStateException(type + "." + method + " failed", failed.getCause()); }
        catch (ReflectiveOperationException wrong) { throw new IllegalStateException(type + "." + method + " has an unexpected shape", wrong); }
    }

    static UUID offline(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    private static int i(String[] a, int index) { if (index >= a.length) throw new IllegalArgumentException(a[0] + ": missing argument"); return Integer.parseInt(a[index]); }
    private static int i(String[] a, int index, int fallback) { return index < a.length ? Integer.parseInt(a[index]) : fallback; }
    private static double d(String[] a, int index) { if (index >= a.length) throw new IllegalArgumentException(a[0] + ": missing argument"); return Double.parseDouble(a[index]); }
}
