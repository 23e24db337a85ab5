// Stand-in of Minecraft's MinecraftClient (class_310): the client's parts, the task queue, screens, session and world; implements the mod's session accessor as its mixin would.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import gg.sybemex.mixin.MinecraftClientSessionAccessor;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Holds the client's parts, made in the constructor and handed out by getters, but runs no game
 * loop: queued tasks wait for runTasks, screens change only through method_1507, and a world
 * exists only between joinWorld and leaveWorld.
 */
public class class_310 implements Executor, MinecraftClientSessionAccessor {
    private static class_310 instance;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final File field_1697;
    public final class_315 field_1690;
    private final class_1041 window;
    public final class_327 field_1772;
    private final class_1060 textures = new class_1060();
    public final class_309 field_1774 = new class_309();
    public final class_329 field_1705 = new class_329();
    public final class_702 field_1713 = new class_702();
    public final class_757 field_1773;
    private final class_1071 skins = new class_1071();
    private final class_3300 resources = new class_3300();
    private final class_776 blockRenderManager = new class_776();
    private final class_10151 shaderLoader = new class_10151(resources);
    private final Atlases atlases = new Atlases();
    private class_276 framebuffer;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_239 field_1765;
    private class_634 networkHandler;
    private class_642 serverEntry;
    private class_1132 server;
    private class_320 field_1726;
    private CompletableFuture<ProfileResult> field_45899;
    private UserApiService field_26902 = UserApiService.OFFLINE;
    private CompletableFuture<UserApiService.UserProperties> field_47680 = CompletableFuture.completedFuture(UserApiService.OFFLINE.fetchProperties());
    private class_5520 field_26842;
    private class_7594 field_39770;
    private class_6628 field_41331;
    private class_7853 field_39068;
    private class_7574 field_39492;
    private class_7578 field_39718;
    private final class_4008 splashTexts;
    /**
     * Always true here, while the game works out from the account's properties whether multiplayer
     * is allowed.
     */
    private final boolean field_25033 = true;
    private boolean field_46551, running = true;

    public class_310(Path runDir, class_320 session, int width, int height) {
        instance = this;
        field_1697 = runDir.toFile();
        field_1690 = new class_315(runDir);
        window = new class_1041(field_1690, width, height);
        field_1726 = session;
        // The profile is fetched at once on the calling thread and wrapped in a completed future,
        // where the game fetches it in the background.
        field_45899 = CompletableFuture.completedFuture(method_73361().comp_837().fetchProfile(session.method_44717(), true));
        field_26842 = new class_5520(this, field_26902);
        field_39770 = new class_7594(this);
        field_41331 = new class_6628(this, field_26902, session);
        field_39068 = class_7853.method_46532(field_26902, session, runDir);
        field_39492 = class_7574.method_44599(class_7569.method_44586(), field_26902);
        class_4341.field_57916 = class_4341.method_20989(this);
        field_39718 = new class_7578(class_4341.field_57916);
        splashTexts = new class_4008(session);
        field_1772 = new class_327();
        field_1773 = new class_757(this);
        method_24288();
    }

    public static class_310 method_1551() { return instance; }

    /** Queues a task for the next tick (the client thread). */
    @Override public void execute(Runnable task) { tasks.add(task); }
    /** Runs the queued tasks, including those they queue for themselves (one round). */
    public void runTasks() { for (int n = tasks.size(); n > 0; n--) { Runnable task = tasks.poll(); if (task == null) break; task.run(); } }

    /** setScreen: the old screen is removed, the new one initialised at the scaled size; null without a world is the title screen. */
    public void method_1507(class_437 screen) {
        // A null screen with a world open leaves no screen here, whereas the game opens the death
        // screen when the player is dead.
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && old != screen) { old.method_25432(); ScreenEvents.remove(old).invoker().onRemove(old); }
        field_1755 = screen;
        if (screen != null) { class_304.method_1437(); screen.method_25423(this, window.method_4486(), window.method_4502()); }
    }

    /** onResolutionChanged: a new framebuffer; the open screen is laid out again. */
    public void method_15993() {
        // The game resizes its framebuffer here, but this stub drops it, so method_1522 builds a
        // new one at the window's current size on its next call.
        framebuffer = null;
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_276 method_1522() {
        if (framebuffer == null) framebuffer = new class_276(window.method_4480(), window.method_4507());
        return framebuffer;
    }

    public class_1041 method_22683() { return window; }
    public class_1060 method_1531() { return textures; }
    public class_3300 method_1478() { return resources; }
    public class_776 method_1541() { return blockRenderManager; }
    public class_10151 method_62887() { return shaderLoader; }
    public Atlases method_72703() { return atlases; }
    public class_1071 method_1582() { return skins; }
    public class_320 method_1548() { return field_1726; }
    /** getSplashTextLoader */
    public class_4008 method_18095() { return splashTexts; }
    /**
     * The game takes the profile from the result of field_45899 and falls back to the session.
     * This stub always builds a new profile from the session's UUID and name, so it carries no
     * fetched properties.
     */
    public GameProfile method_53462() { return new GameProfile(field_1726.method_44717(), field_1726.method_1676()); }
    public class_7497 method_73361() { return new class_7497(standin.Sessions.service()); }
    public class_634 method_1562() { return networkHandler; }
    public class_642 method_1558() { return serverEntry; }
    public class_1132 method_1576() { return server; }
    /**
     * Always the player here, while the game returns its camera entity, which can be another
     * entity while spectating.
     */
    public class_1297 method_1560() { return field_1724; }
    /**
     * Always null, as if no overlay were shown, where the game returns its current overlay, such
     * as the loading one.
     */
    public class_4071 method_18506() { return null; }
    public class_7196 method_41735() { return new class_7196(this); }
    /** The loop draws one frame a tick. */
    public int method_47599() { return 20; }
    /** isHudEnabled */
    public static boolean method_1498() { return instance != null && !instance.field_1690.field_1842; }
    /** reloadResources: drops the loaded post effects; the reload completes on the next tick. */
    public CompletableFuture<Void> method_1521() { shaderLoader.reload(); CompletableFuture<Void> done = new CompletableFuture<>(); execute(() -> done.complete(null)); return done; }
    /** getWindowTitle */
    public String method_24287() { return "Minecraft 1.21.11" + (server != null ? " - Singleplayer" : serverEntry != null ? " - Multiplayer (3rd-party Server)" : ""); }
    /** updateWindowTitle: there is no native window to title. */
    public void method_24288() { }
    /** scheduleStop */
    public void method_1592() { running = false; }
    public boolean running() { return running; }

    /** A client world with the local player and these other players, and a tab list of all of them (the join command). */
    public void joinWorld(List<GameProfile> others, boolean integrated) {
        if (field_1687 != null) leaveWorld();
        var sessions = standin.Sessions.service();
        class_638 world = new class_638();
        class_634 handler = new class_634();
        GameProfile own = method_53462();
        sessions.know(own);
        class_746 player = new class_746(own, handler);
        player.method_5814(0.5, 64, 0.5);
        player.method_31548().method_5447(0, damaged(new class_1799(class_1802.field_8377), 100));
        player.method_31548().method_5447(1, new class_1799(class_1802.field_8802));
        player.method_31548().method_5447(9, new class_1799(class_1802.field_8107, 32));
        player.method_31548().method_5447(10, new class_1799(class_1802.field_8229, 12));
        player.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        player.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
        player.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058));
        player.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8348));
        player.method_5673(class_1304.field_6166, damaged(new class_1799(class_1802.field_8285), 200));
        player.effects.add(new class_1293(class_1294.field_5904, 1200));
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) world.method_8501(new class_2338(x, 63, z), class_2246.field_10219.method_9564());
        world.method_8501(new class_2338(0, 64, 2), class_2246.field_10205.method_9564());
        world.add(player);
        handler.add(new class_640(own, integrated ? 0 : 12));
        int i = 0;
        for (GameProfile profile : others) {
            sessions.know(profile);
            class_742 other = new class_742(profile);
            double angle = i++ * 2.39996;
            other.method_5814(0.5 + Math.cos(angle) * (2 + i), 64, 0.5 + Math.sin(angle) * (2 + i));
            other.yaw = (float) Math.toDegrees(angle) + 90F;
            world.add(other);
            handler.add(new class_640(profile, 20 + 15 * i));
        }
        field_1765 = new class_3965(new class_243(0.5, 64.5, 2.0), class_2350.field_11043, new class_2338(0, 64, 2), false);
        field_1687 = world;
        field_1724 = player;
        networkHandler = handler;
        serverEntry = integrated ? null : new class_642("127.0.0.1:25565");
        if (integrated) { class_3222 host = new class_3222(own); server = new class_1132(this, host); }
        method_24288();
        method_1507(null);
    }

    /** Singleplayer: the integrated server's world with the local player only. */
    public void startIntegratedServer() { joinWorld(List.of(), true); }

    /** Disconnects: no world, player, tab list or server; back to the title screen. */
    public void leaveWorld() {
        field_46551 = true;
        field_1687 = null; field_1724 = null; field_1765 = null; networkHandler = null; serverEntry = null; server = null;
        field_46551 = false;
        method_24288();
        method_1507(null);
    }

    private static class_1799 damaged(class_1799 stack, int damage) { stack.method_7974(damage); return stack; }

    /** The sprite atlases: a sprite for every id asked for. */
    public static final class Atlases {
        public class_1058 method_73030(class_4730 id) { return new class_1058(id.atlas(), id.texture()); }
    }

    @Override public void clay$setSession(class_320 session) { field_1726 = session; }
    @Override public CompletableFuture<ProfileResult> clay$getGameProfileFuture() { return field_45899; }
    @Override public void clay$setGameProfileFuture(CompletableFuture<ProfileResult> future) { field_45899 = future; }
    @Override public UserApiService clay$getUserApiService() { return field_26902; }
    @Override public void clay$setUserApiService(UserApiService service) { field_26902 = service; }
    @Override public CompletableFuture<UserApiService.UserProperties> clay$getUserPropertiesFuture() { return field_47680; }
    @Override public void clay$setUserPropertiesFuture(CompletableFuture<UserApiService.UserProperties> future) { field_47680 = future; }
    @Override public void clay$setSocialInteractionsManager(class_5520 manager) { field_26842 = manager; }
    @Override public void clay$setMessageHandler(class_7594 handler) { field_39770 = handler; }
    @Override public void clay$setTelemetryManager(class_6628 manager) { field_41331 = manager; }
    @Override public void clay$setProfileKeys(class_7853 keys) { field_39068 = keys; }
    @Override public void clay$setAbuseReportContext(class_7574 context) { field_39492 = context; }
    @Override public void clay$setRealmsPeriodicCheckers(class_7578 checkers) { field_39718 = checkers; }
    @Override public boolean clay$getMultiplayerEnabled() { return field_25033; }
    @Override public boolean clay$isDisconnecting() { return field_46551; }
}
