package gg.sybemex.accounts.session;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_310;
import net.minecraft.class_320;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;
import standin.Sessions;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Behind the licence check: switching to an account the session server already knows. */
class MinecraftSessionSwitcherTest {
    @Test
    void prepareAndApplySwitchTheSession(@TempDir Path run) throws Exception {
        Main host = Main.boot(run, "Steve", UUID.nameUUIDFromBytes("Steve".getBytes()));
        class_310 client = host.client();
        UUID id = UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        Sessions.service().grant(new GameProfile(id, "Alex"), token);
        class_320 session = new class_320("Alex", id, token, Optional.empty(), Optional.empty());
        MinecraftSessionSwitcher.Prepared prepared = CompletableFuture.supplyAsync(() -> {
            try { return MinecraftSessionSwitcher.prepare(client, session); } catch (Exception error) { throw new IllegalStateException(error); }
        }).get();
        assertTrue(prepared.multiplayerAllowed());
        host.command("join");
        assertFalse(MinecraftSessionSwitcher.canApply(client));
        assertThrows(IllegalStateException.class, () -> MinecraftSessionSwitcher.apply(client, prepared));
        host.command("leave");
        MinecraftSessionSwitcher.apply(client, prepared);
        assertEquals(session, client.method_1548());
        assertEquals(new GameProfile(id, "Alex"), client.method_53462());
    }
}
