/*
 * Tests the account list and switching with a provider that hands back an already verified
 * account, and the message shown when the app id is a placeholder. The first test builds its own
 * AccountManager over the running client's session bridge and a vault in its own temp dir. It then
 * adds, switches to and forgets one account, waiting after each step for the manager to go idle
 * with the expected message.
 */
package gg.sybemex.accounts.ui;

import com.mojang.authlib.GameProfile;
import gg.sybemex.SybeMex;
import gg.sybemex.accounts.AccountManager;
import gg.sybemex.accounts.AccountRepository;
import gg.sybemex.accounts.auth.AuthenticatedAccount;
import gg.sybemex.accounts.auth.Cancellation;
import gg.sybemex.accounts.auth.DevicePrompt;
import gg.sybemex.accounts.storage.CredentialVault;
import net.minecraft.class_310;
import net.minecraft.class_500;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;
import standin.Sessions;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Behind the licence check (an account that is already verified), and the placeholder app id. */
class AccountSwitchTest {
    static Main host;
    static class_310 client;

    @BeforeAll
    static void boot(@TempDir Path run) {
        host = Main.boot(run, "Steve", UUID.nameUUIDFromBytes("Steve".getBytes()));
        client = host.client();
    }

    /** An account the session server knows, as sign-in hands it over after the licence check. */
    static AuthenticatedAccount verified(String name) {
        UUID id = UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        // Registers the profile and token with Sessions.service(), so the token is one it knows.
        Sessions.service().grant(new GameProfile(id, name), token);
        // Valid for one hour, with a refresh token built from the access token.
        return new AuthenticatedAccount(id, name, token, Instant.now().plusSeconds(3600), "refresh-" + token,
                "3f2a9c1e-5b7d-4e8f-9a0b-1c2d3e4f5a6b", "");
    }

    /** A signed-in account is stored, listed, switched to (not in a world) and removed through the client's own session bridge. */
    @Test
    void storedAccountIsListedSwitchedToAndRemoved(@TempDir Path config) throws Exception {
        AuthenticatedAccount sam = verified("Sam");
        AccountManager.IdentityProvider verifiedOnly = new AccountManager.IdentityProvider() {
            public AuthenticatedAccount signIn(String clientId, Consumer<DevicePrompt> prompt, Cancellation cancel) { return sam; }
            public AuthenticatedAccount refresh(String clientId, String token, UUID expected, Cancellation cancel) { return sam; }
            // validate is never expected here; it throws so that any call to it fails the test.
            public AuthenticatedAccount validate(String token, UUID expected, Cancellation cancel) { throw new UnsupportedOperationException(); }
        };
        // The bridge is read by reflection from the running instance's manager, so this second
        // manager changes the real client's session.
        Field bridge = AccountManager.class.getDeclaredField("bridge");
        bridge.setAccessible(true);
        try (AccountManager accounts = new AccountManager((AccountManager.SessionBridge) bridge.get(SybeMex.instance().accounts()),
                verifiedOnly, new AccountRepository(CredentialVault.forCurrentUser(config.resolve("accounts.vault"))), sam.clientId())) {
            // Waits for the start to settle: the manager is not busy and its message is empty.
            awaitMessage(accounts, "");
            accounts.add();
            awaitMessage(accounts, "Account hinzugefügt. Wähle ihn zum Wechseln aus.");
            AccountManager.View stored = accounts.views().stream().filter(view -> view.uuid().equals(sam.uuid())).findFirst().orElseThrow();
            // A freshly added account is neither the launcher account, the active one, nor
            // persistent.
            assertFalse(stored.launcher() || stored.active() || stored.persistent());
            // In a world the switch is refused.
            host.command("join");
            accounts.select(stored.key());
            awaitMessage(accounts, "Trenne zuerst die Serververbindung.");
            host.command("leave");
            accounts.select(stored.key());
            awaitMessage(accounts, "Du spielst jetzt als Sam.");
            // The switch took effect in the client: method_1548 now reports Sam's name.
            assertEquals("Sam", client.method_1548().method_1676());
            accounts.forget(stored.key());
            awaitMessage(accounts, "Account aus der Liste entfernt.");
            assertTrue(accounts.views().stream().noneMatch(view -> view.key().equals(stored.key())));
        }
    }

    /** With the placeholder app id the popup says that sign-in is not set up. */
    @Test
    void placeholderIdSaysSignInIsNotSetUp() {
        client.method_1507(new class_500(client.field_1755));
        AccountSignInTest.openPopup(host);
        // The same Shift+Tab and Enter as startSignIn, but here the wait is for the not-set-up
        // message rather than a device code.
        host.command("key 258 1");
        AccountSignInTest.keys(host, 257);
        AccountSignInTest.await(host, dump -> dump.replace("\ntext: ", " ")
                .contains("Die Microsoft-Anmeldung ist für diese Clay-Version noch nicht eingerichtet."));
    }

    static void awaitMessage(AccountManager accounts, String message) {
        // Done when the manager is not busy and its message equals the given text exactly.
        AccountSignInTest.await(host, dump -> !accounts.state().busy() && accounts.state().message().equals(message));
    }
}
